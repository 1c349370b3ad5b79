// Stand-in for the Qiniu storage SDK's UploadCallRet: a successful upload answer with the stored key
// and hash read from its JSON body.
package com.qiniu.rs;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCallRet extends CallRet {

    private String key;
    private String hash;

    public UploadCallRet(int statusCode, String response) {
        super(statusCode, response);
        try {
            JSONObject json = new JSONObject(response);
            key = json.optString("key", null);
            hash = json.optString("hash", null);
        } catch (JSONException e) {
            // a body that is not JSON carries no key or hash
        }
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "UploadCallRet[statusCode=" + statusCode + ", key=" + key + ", hash=" + hash
                + ", response=" + response + "]";
    }
}
