/*
 * Fetches voice-message audio files by url through one shared WebCache and hands each result to
 * every callback waiting on that url. getAudio records the caller in a per-url list and starts a
 * cache request only for the first caller; later callers join that list. When the cache reports
 * done or failure, all listed callbacks run under the object's lock and the url entry is removed,
 * so the next getAudio starts a fresh request.
 */
package com.obrabex.apps.guimiquan.talk.model;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语音消息model
 *
 */
public class AudioModel {
    private WebCache _webCache = null;
    private Context _context = null;
    /**
     * Maps a url with a pending request to the callbacks waiting on it; an entry exists only while
     * a request started with a non-null callback is pending.
     */
    private Map<String, List<Callback>> _callbacks = new HashMap<String, List<Callback>>();

    private static AudioModel _instance = null;

    /**
     * Lazily creates the single instance; the context from the first call is kept and contexts
     * passed later are ignored.
     */
    public static AudioModel getInstance(Context context) {
        if(_instance == null) {
            _instance = new AudioModel(context);
        }
        return _instance;
    }

    private AudioModel(Context context) {
        _context = context;
        _webCache = WebCacheCfg.getInstance().getWebCache(_context, "type_talk_audio");
    }

    /**
     * 将本地文件加入缓存
     * @param filePath
     * @param url
     */
    public void putLocalFile2Cache(String filePath, String url){
        _webCache.putLocalFile2Cache(filePath, url);
    }

    public static interface Callback {
        public void onSucc(String url, File audioFile);

        public void onFail(String url, int errNo);
    }

    public void getAudio(String url) {
        getAudio(url, null);
    }

    public synchronized void getAudio(String url, Callback callback) {
        if(url == null){
            logMsg("getAudio with null url");
            return;
        }

        logMsg("getAudio with url=" + url);

        // True only when no list existed for the url, so this call must start the request; false
        // means an earlier request will deliver to this callback, or there was no callback to
        // record.
        boolean isLoading = setCallback(url, callback);
        if(!isLoading) {
            return;
        }

        _webCache.get(url, new WebCache.GetCallback() {
            public void onProgress(String key, int progress, Object usrData) {
            }

            public void onFail(String key, int errNo, Object usrData) {
                resolveCallbackFail(key, errNo);
            }

            public void onDone(String key, File file, Object usrData) {
                resolveCallbackSucc(key, file);
            }
        }, null, false);
    }

    /**
     * With a null callback and no pending list, the new list is never stored, so the request still
     * starts but its result finds no entry and is dropped; with a null callback and an existing
     * list, nothing is added.
     */
    private synchronized boolean setCallback(String url, Callback callback) {
        boolean isNew = false;

        List<Callback> callbackList = _callbacks.get(url);
        if(callbackList == null) {
            callbackList = new ArrayList<AudioModel.Callback>();
            if(callback != null){
                _callbacks.put(url, callbackList);
            }
            callbackList.add(callback);
            isNew = true;
        } else if(callback != null) {
            // a request for this url is already running, wait for its result
            callbackList.add(callback);
        }

        return isNew;
    }

    private synchronized void resolveCallbackSucc(String url, File file) {
        List<Callback> callbackList = _callbacks.get(url);
        if(callbackList == null) {
            return;
        }
        int len = callbackList.size();
        for(int i = 0; i < len; i++) {
            callbackList.get(i).onSucc(url, file);
        }

        _callbacks.remove(url);
    }

    private synchronized void resolveCallbackFail(String url, int errNo) {
        List<Callback> callbackList = _callbacks.get(url);
        if(callbackList == null) {
            return;
        }
        int len = callbackList.size();
        for(int i = 0; i < len; i++) {
            callbackList.get(i).onFail(url, errNo);
        }

        _callbacks.remove(url);
    }

    public boolean hasAudio(String url) {
        return _webCache.inCache(url);
    }

    /**
     * Joins each argument's toString with a trailing comma, so logMsg("a", 5) logs "a,5,".
     */
    private void logMsg(Object ...objs) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < objs.length; i++){
            sb.append(objs[i].toString()).append(",");
        }
        SwitchLogger.d("AudioModel", sb.toString());
    }
}
