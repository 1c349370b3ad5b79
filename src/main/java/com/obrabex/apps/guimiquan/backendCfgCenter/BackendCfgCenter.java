/*
 * Serves parsed backend configurations by type, choosing between a copy cached by CfgMgr and a
 * network fetch. get builds the type's URL with the install channel, parses the cached JSON, and
 * uses a per-URL timestamp map to decide among three paths: return the cache, return it while
 * refreshing in the background, or wait for a fetch. Every fetch response passes through
 * cfgMgrOnResponse. A parsed fetch records the fetch time, and when CfgMgr reports a change and
 * the old copy also parses, it notifies the handler registered for that URL.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter;

import android.content.Context;

import com.obrabex.apps.guimiquan.backendCfgCenter.extent.BackendCfgExtent;
import com.obrabex.apps.guimiquan.backendCfgCenter.functionControl.BackendCfgFC;
import com.obrabex.apps.guimiquan.backendCfgCenter.group.BackendCfgGroup;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.task.CfgMgr;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendCfgCenter {
    private static final String LOG_TAG = BackendCfgCenter.class.getSimpleName();
    /**
     * Type codes accepted by get, createUrl and parse; for any other value both helpers return
     * null.
     */
    public static final int TYPE_CFG_MIX = 1;
    public static final int TYPE_CFG_EXTENT = 2;
    public static final int TYPE_CFG_FC = 3;
    public static final int TYPE_CFG_GROUP = 4;
    /**
     * Created by the first getInstance call and reused by every later call.
     */
    private static BackendCfgCenter _instance = null;
    /**
     * Minimum age of the last successful fetch before get refreshes a URL again: 600000 ms, or ten
     * minutes.
     */
    private static final int CFG_UPDATE_INTERVAL = 1000 * 60 * 10;
    
    private Context _context;
    private CfgMgr _cfgMgr;
    /**
     * Time of the last successful fetch for each full URL; a URL missing from the map counts as
     * due for update.
     */
    private Map<String, Long> _lastUpdateTimeMap;
    /**
     * Update handlers keyed by full URL, channel included, so a lookup must use exactly the string
     * createUrl builds.
     */
    private Map<String, IBackendCfgUpdatedHandler> _cfgUpdatedHandlerMap;
    
    public interface Callback {
        public void onSucc(int type, IBackendCfg cfg);
        public void onFail(int type);
    }

    private BackendCfgCenter (Context context) {
        _context = context;
        
        _lastUpdateTimeMap = new HashMap<String, Long>();
        // CfgMgr gets the application context, while _context keeps the caller's context for the
        // install-channel lookups in createUrl.
        _cfgMgr = CfgMgr.getInstance(_context.getApplicationContext());
        _cfgUpdatedHandlerMap = new HashMap<String, IBackendCfgUpdatedHandler>();
    }
    
    /**
     * Only the first call's context is kept and handlers are registered only then; later calls
     * ignore their argument and return the existing instance.
     */
    public static BackendCfgCenter getInstance(Context context) {
        if (null == _instance) {
            _instance = new BackendCfgCenter(context);
            _instance.initCfgUpdatedHandler();
        }
        return _instance;
    }
    
    /**
     * Handlers are keyed by the full request URL, as the fetch callbacks look them up; no handler
     * is registered for the group type.
     */
    private void initCfgUpdatedHandler() {
        addCfgUpdatedHandler(createUrl(TYPE_CFG_MIX), BackendCfgMix.createCfgUpdatedHandler());
        addCfgUpdatedHandler(createUrl(TYPE_CFG_EXTENT), BackendCfgExtent.createCfgUpdatedHandler());
        addCfgUpdatedHandler(createUrl(TYPE_CFG_FC), BackendCfgFC.createCfgUpdatedHandler());
    }
    
    /**
     * Appends the install channel to each type's base URL with '&', so the base must already carry
     * a query string; an unknown type yields null.
     */
    private String createUrl(int type) {
        String url = null;
        switch (type) {
        case TYPE_CFG_MIX:
            url = BackendCfgMix.createUrl() + "&channel=" + GmqUtil.getInstallChannel(_context);
            break;
        case TYPE_CFG_EXTENT:
            url = BackendCfgExtent.createUrl() + "&channel=" + GmqUtil.getInstallChannel(_context);
            break;
        case TYPE_CFG_FC:
            url = BackendCfgFC.createUrl() + "&channel=" + GmqUtil.getInstallChannel(_context);
            break;
        case TYPE_CFG_GROUP:
            url = BackendCfgGroup.createUrl() + "&channel=" + GmqUtil.getInstallChannel(_context);
            break;
        default:
            break;
        }
        return url;
    }
    
    /**
     * Delegates to the type's parser; callers treat a null result as no valid config, and an
     * unknown type also gives null.
     */
    private IBackendCfg parse(int type, JSONObject jsonData) {
        IBackendCfg cfg = null;
        switch (type) {
        case TYPE_CFG_MIX:
            cfg = BackendCfgMix.parse(jsonData);
            break;
        case TYPE_CFG_EXTENT:
            cfg = BackendCfgExtent.parse(jsonData);
            break;
        case TYPE_CFG_FC:
            cfg = BackendCfgFC.parse(jsonData);
            break;
        case TYPE_CFG_GROUP:
            cfg = BackendCfgGroup.parse(jsonData);
            break;
        default:
            break;
        }
        return cfg;
    }
    
    /**
     * The first handler stored for a URL stays; null handlers and later duplicates are ignored.
     */
    private void addCfgUpdatedHandler(String url, IBackendCfgUpdatedHandler handler) {
        if (null != handler && !_cfgUpdatedHandlerMap.containsKey(url)) {
            _cfgUpdatedHandlerMap.put(url, handler);
        }
    }
    
    /**
     * Reports whether the cached JSON for url parses into a config of the given type.
     */
    @Deprecated
    private boolean localCfgValid(int type, String url) {
        JSONObject jsonData = _cfgMgr.getLocal(url);
        IBackendCfg cfg = parse(type, jsonData);
        
        return null != cfg;
    }

    /**
     * True when url has no recorded fetch; otherwise true only if strictly more than
     * CFG_UPDATE_INTERVAL has passed: a fetch 300000 ms ago gives false, one exactly 600000 ms ago
     * still gives false, and 600001 ms gives true.
     */
    private boolean updateTimeReached(String url) {
        boolean reached = true;
        if (_lastUpdateTimeMap.containsKey(url)) {
            long lastUpdateTime = _lastUpdateTimeMap.get(url);
            long updateInterval = System.currentTimeMillis() - lastUpdateTime;
            reached = updateInterval > CFG_UPDATE_INTERVAL;
        }
        return reached;
    }
    
    /**
     * Background refresh that get starts after answering from the cache; its result reaches only
     * the update handler and the timestamp map, never the caller's callback.
     */
    private void updateCfgSilently(final int type, final String url, JSONObject localCfg) {
        _cfgMgr.get(url, localCfg, new CfgMgr.GetCallback() {
            
            @Override
            public void onSucc(String url, boolean cfgUpdated, JSONObject latestCfgJson, JSONObject oldCfgJson) {
                SwitchLogger.d(LOG_TAG, "update cfg silently onSucc, cfgUpdated=" + cfgUpdated + ",url=" + url + ",latest=" + latestCfgJson.toString());
                IBackendCfg latestCfg = parse(type, latestCfgJson);
                // An unparsable response is dropped without recording a time, so the next get
                // finds the URL still due and refreshes again.
                if (null == latestCfg) {
                    SwitchLogger.e(LOG_TAG, "update cfg silently, parse latestCfgJson fail");
                    return;
                }
                IBackendCfg oldCfg = null;
                if (null != oldCfgJson) {
                    oldCfg = parse(type, oldCfgJson);
                }
                // The handler runs only when CfgMgr flags a change and the previous copy also
                // parses, so a fetch with no old copy notifies nobody.
                if (cfgUpdated && null != oldCfg && _cfgUpdatedHandlerMap.containsKey(url)) {
                    IBackendCfgUpdatedHandler handler = _cfgUpdatedHandlerMap.get(url);
                    handler.onCfgUpdated(latestCfg, oldCfg);
                }
                
                _lastUpdateTimeMap.put(url, new Long(System.currentTimeMillis()));
                SwitchLogger.d(LOG_TAG, "update cfg silently succ, all things done");
            }
            
            @Override
            public JSONObject onResponse(String url, String response) {
                return cfgMgrOnResponse(url, response);
            }
            
            @Override
            public void onFail(String url) {
                SwitchLogger.e(LOG_TAG, "update cfg silently onFail, url=" + url);
            }
        });
    }
    
    /**
     * Unwraps the server envelope: returns the 'data' object when 'ret' is 0, and null when ret is
     * nonzero or when the body is not JSON or lacks either key.
     */
    private JSONObject cfgMgrOnResponse(String url, String response) {
        JSONObject object = null;

        try {
            JSONObject responsejson = new JSONObject(response);
            int ret = responsejson.getInt("ret");
            if (ret == 0) {
                JSONObject dataJson = responsejson.getJSONObject("data");
                object = dataJson;
            }
        } catch (JSONException e) {
            SwitchLogger.e(e);
            object = null;
        }

        return object;
    }
    
    /**
     * For example, the first get after startup with a good cache finds no timestamp, so it takes
     * the second branch: it answers from the cache at once and refreshes in the background.
     */
    public void get(final int type, final Callback callback) { 
        String url = createUrl(type);
        boolean timeReached = updateTimeReached(url);
        JSONObject localCfgJson = _cfgMgr.getLocal(url);
        IBackendCfg localCfg = parse(type, localCfgJson);
        boolean localValid = null != localCfg ? true : false;
        if (!timeReached && localValid) {
            callback.onSucc(type, localCfg);
            SwitchLogger.d(LOG_TAG, "return local backend cfg, no need to update, type=" + type + ",url=" + url);
        } else if (timeReached && localValid) {
            // The refresh starts before the callback fires, but the caller still receives the
            // cached object, not the refreshed one.
            updateCfgSilently(type, url, localCfgJson);
            callback.onSucc(type, localCfg);
            SwitchLogger.d(LOG_TAG, "return local backend cfg and start to update,,type=" + type + ",url=" + url);
        } else {
            // No usable cache, so localCfgJson, which may be null, is passed along and the caller
            // waits for this fetch to settle.
            _cfgMgr.get(url, localCfgJson, new CfgMgr.GetCallback() {
                
                @Override
                public void onSucc(String url, boolean cfgUpdated, JSONObject latestCfgJson, JSONObject oldCfgJson) {
                    SwitchLogger.d(LOG_TAG, "get backend cfg onSucc, cfgUpdated=" + cfgUpdated + ",url=" + url + ",latest=" + latestCfgJson.toString());
                    IBackendCfg latestCfg = parse(type, latestCfgJson);
                    // A response that does not parse fails the caller and records no timestamp.
                    if (null == latestCfg) {
                        callback.onFail(type);
                        return;
                    }
                    IBackendCfg oldCfg = null;
                    if (null != oldCfgJson) {
                        oldCfg = parse(type, oldCfgJson);
                    }
                    if (cfgUpdated && null != oldCfg && _cfgUpdatedHandlerMap.containsKey(url)) {
                        IBackendCfgUpdatedHandler handler = _cfgUpdatedHandlerMap.get(url);
                        handler.onCfgUpdated(latestCfg, oldCfg);
                    }
                    
                    // The caller gets the newly parsed config; the fetch time is recorded only
                    // after the callback returns.
                    callback.onSucc(type, latestCfg);
                    _lastUpdateTimeMap.put(url, new Long(System.currentTimeMillis()));
                }
                
                @Override
                public JSONObject onResponse(String url, String response) {
                    return cfgMgrOnResponse(url, response);
                }
                
                @Override
                public void onFail(String url) {
                    SwitchLogger.e(LOG_TAG, "get backend cfg onFail, url=" + url);
                    // Unlike the silent path, failure reaches the caller here because there is no
                    // cached config to fall back on.
                    callback.onFail(type);
                }
            });
        }
    }

}
