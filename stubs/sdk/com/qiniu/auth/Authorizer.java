// Stand-in for the Qiniu storage SDK's Authorizer: holds the upload token an upload is made with.
package com.qiniu.auth;

public class Authorizer {

    private String uploadToken;

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public String getUploadToken() {
        return uploadToken;
    }
}
