/*
 * Uploads a file through the Qiniu IO client. Callers pack the content Uri, upload token and
 * destination key into a QiniuFile. putFile then builds an Authorizer from the token and hands the
 * key, the Uri and the caller's CallBack to IO.putFile, so the outcome of the upload reaches the
 * caller through that callback.
 */
package com.obrabex.apps.guimiquan.sdk;

import android.content.Context;
import android.net.Uri;

import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.obrabex.libs.common.util.SwitchLogger;

public class QiniuSdk {

    /**
     * Holds the inputs for one upload; the fields are package-private so putFile can read them
     * directly without getters.
     */
    public static class QiniuFile {
        String uptoken = "";
        String key = "";
        Uri uri = null;

        public QiniuFile(Uri uri, String uptoken, String key) {
            this.uri = uri;
            this.uptoken = uptoken;
            this.key = key;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("QiniuFile[");
            builder.append("uri:");
            builder.append(uri);
            builder.append(",");
            builder.append("key:");
            builder.append(key);
            builder.append(",");
            builder.append("uptoken:");
            builder.append(uptoken);
            builder.append("]");
            return builder.toString();
        }
    }

    public static void putFile(Context context, QiniuFile qiniuFile, CallBack callBack) {
        Authorizer auth = new Authorizer();
        auth.setUploadToken(qiniuFile.uptoken);
        // the upload token is a credential and is kept out of the log
        SwitchLogger.d("QiniuSdk", "qiniuFile uri = " + qiniuFile.uri + ", key = " + qiniuFile.key);
        // Runs the upload of qiniuFile's Uri under its key, authorised by the token set above;
        // callBack receives the result.
        IO.putFile(context, auth, qiniuFile.key, qiniuFile.uri, null, callBack);
    }
}
