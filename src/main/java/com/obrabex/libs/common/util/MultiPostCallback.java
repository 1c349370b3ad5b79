/*
 * Receives progress counts and either a response string or a failure notice.
 */
package com.obrabex.libs.common.util;

public interface MultiPostCallback {
    public void onProgress(long count, long allCount);
    public void onSucc(String resStr);
    public void onFail();
}
