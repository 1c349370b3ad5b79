// Stand-in for the Qiniu storage SDK's CallRet: the HTTP status and body of an upload answer, or the
// exception that stopped it (status -1).
package com.qiniu.rs;

public class CallRet {

    protected final int statusCode;
    protected final String response;
    protected final Exception exception;

    public CallRet(int statusCode, String response) {
        this.statusCode = statusCode;
        this.response = response;
        this.exception = null;
    }

    public CallRet(int statusCode, Exception exception) {
        this.statusCode = statusCode;
        this.response = null;
        this.exception = exception;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[statusCode=" + statusCode + ", response=" + response
                + ", exception=" + exception + "]";
    }
}
