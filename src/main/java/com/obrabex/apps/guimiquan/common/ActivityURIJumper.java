/*
 * Turns app link strings into screen launches and builds such links. jumpUrl parses the string
 * with java.net.URI, splits and decodes its raw query into a map held in URLData, picks a handler
 * first by scheme and then by host, and either starts the resulting Intent or shows an
 * unsupported-link tip. Of the handlers here, only a gmq link whose host is h5 and that carries
 * both webUrl and webTitle produces an Intent. The getInternal* methods work in the other
 * direction, building gmq links either through the nested URIBuilder or through LinkFactory.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ActivityURIJumper {
    
    /*
     * 闺蜜圈内部协议:
     *
     * doc: 
     *
     *   protocol://authority/path?params
     *
     *   1. protocol: 协议格式,  gmq 是闺蜜圈内部协议, http 是外链协议
     *
     *   2. authority: 分类,  h5 指用内置浏览器打开 H5　页面, etc
     *
     *   3. path: 子分类,  这一节暂时用不到, etc
     *
     *   4. params: 参数,  每一个协议或者每一个分类，都有其一定的参数格式, etc
     *
     * example:
     *
     *   1. 电商商品:   gmq://goods?goodsId=1234567
     *
     *   2. 电商店铺:   gmq://shop?shopId=1234567
     *
     *   3. H5:        gmq://h5?webUrl=&webTitle=
     *
     */

    private static final String GMQ_PROTOCOL = "gmq";
    private static final String HTTP_PROTOCOL = "http";
    
    /**
     * Returns true only when an Intent was built and started; every parse or dispatch failure ends
     * in the tip and a false result.
     */
    public static boolean jumpUrl(Context context, String urlString) {
        boolean result = false;
        
        Intent intent = getIntentFromUrlString(context, urlString);
        if (intent == null) {
            //无效 URI
            Tip.show(context, R.string.internal_url_unsurpport);
        }
        else {
            context.startActivity(intent);
            result = true;
        }
        
        return result;
    }
    
    /**
     * Returns null for a null, empty or unparsable string, and also for a link no handler accepts.
     */
    private static Intent getIntentFromUrlString(Context context, String urlString) {
        Intent intent = null;
        
        URLData urlData = parseUrlString(urlString);
        if (urlData != null) {

            intent = getIntentFromString(context, urlData);
        }
        
        return intent;
    }
    
    private static Intent getIntentFromString(Context context, URLData urlData) {
        
        Intent intent = null;
        
        if (urlData != null) {
            String protocal = urlData.uri.getScheme();
            
            if (HTTP_PROTOCOL.equals(protocal) == true) {
                //HTTP 开头的外链
                intent = getIntentHttp(context, urlData);
            }
            else if (GMQ_PROTOCOL.equals(protocal) == true) {
                intent = getIntentInternal(context, urlData);
            }
        }
        
        return intent;
    }
    
    //GMQ 内部协议
    private static Intent getIntentInternal(Context context, URLData urlData) {
        
        Intent intent = null;
        
        String authority = urlData.uri.getHost();
        
        if (H5_HOST.equals(authority) == true && urlData.params != null) {
            //H5
            String webTitle = urlData.params.get(H5_PARAMS_TITLE);
            String webUrl = urlData.params.get(H5_PARAMS_URL);
            // Empty values never reach the map, so a link with webTitle= or webUrl= left blank
            // produces no Intent.
            if (webTitle != null && webUrl != null) {
                webUrl = ServerCfg.HOST + webUrl;
                intent = new Intent(context,H5Activity.class);
                intent.putExtra(H5Activity.INTENT_URL, webUrl);
                intent.putExtra(H5Activity.INTENT_TITLE, webTitle);
            }
        }
        
        return intent;
    }
    
    //http 链接
    private static Intent getIntentHttp(Context context, URLData urlData) {
        
        return null;
    }
    
    private static final String GOODS_HOST = "goods";
    private static final String GOODS_PARAMS_GOODS_ID = "goodsId";
    public static String getInternalShopUrl(String shopId) {
        
        URI uri = null;
        
        try {
            uri = new URIBuilder()
                    .setScheme(GMQ_PROTOCOL)
                    .setAuthority(SHOP_HOST)
                    .setParams(SHOP_PARAMS_SHOP_ID, shopId)
                    .build();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
        
        return uri.toString();
    }
    
    private static final String SHOP_HOST = "shop";
    private static final String SHOP_PARAMS_SHOP_ID = "shopId";
    public static String getInternalGoodsUrl(String goodsId) {
        
        URI uri = null;
        
        try {
            uri = new URIBuilder()
                    .setScheme(GMQ_PROTOCOL)
                    .setAuthority(GOODS_HOST)
                    .setParams(GOODS_PARAMS_GOODS_ID, goodsId)
                    .build();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
        
        return uri.toString();
    }
    
    //h5 页面 
    private static final String H5_HOST = "h5";
    private static final String H5_PARAMS_URL = "webUrl";
    private static final String H5_PARAMS_TITLE = "webTitle";
    /**
     * Uses the same two key constants that getIntentInternal reads back, so links built here keep
     * matching the reader. webUrl should be a host-relative path, because the reader prefixes it
     * with ServerCfg.HOST.
     */
    public static String getInternalH5(String webUrl, String webTitle) {
        
        Map<String, String> map = new HashMap<String, String>();
        map.put(H5_PARAMS_URL, webUrl);
        map.put(H5_PARAMS_TITLE, webTitle);
        
        return LinkFactory.create(H5_HOST, map);
    }
    
    //thread 
    public static String getInternalThreadUrl(String id) {
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        // getIntentInternal handles none of the hosts thread, topic, heart, group_info or
        // hair_style_detail used by these builders, so jumpUrl shows the tip for such links.
        return LinkFactory.create("thread", map);
    }
    
    //topic 
    public static String getInternalTopicUrl(String id) {
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        return LinkFactory.create("topic", map);
    }

    //heart
    public static String getInternalHeartUrl(String id) {
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        return LinkFactory.create("heart", map);
    }
    
    //group 
    public static String getInternalGroupUrl(String id) {
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        return LinkFactory.create("group_info", map);
    }

    //hair style
    public static String getInternalHairStyleDetailUrl(String id, String title) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("title", title);
        return LinkFactory.create("hair_style_detail", map);
    }

    //upgrade
    public static String getInternalUpgrade() {
        // Parses to host upgrade with no query, so params is null and getIntentInternal returns
        // null for it.
        return "gmq://upgrade";
    }

    /**
     * URLData 内部类
       URI uri: protocol://authority/path?params
       Map<String, String > params: params
     */
    static class URLData {
        /**
         * params is null, not empty, when the link has no query. When every pair in the query is
         * key-only or has an empty value, it is an empty map.
         */
        URI uri;
        Map<String, String > params;
        
        URLData(URI uri, Map<String, String > params) { 
            this.uri = uri; 
            this.params = params; 
        }
    }
    
    /**
     * 解析 URL String
     * @param urlString
     * @return
     */
    private static URLData parseUrlString(String urlString) {
        URLData urlData = null;
        
        // Null and empty strings return null without attempting a parse.
        if (urlString != null && urlString.length() > 0) {
            // A malformed string leaves uri null, so jumpUrl shows the unsupported tip.
            URI uri = null;
            try {
                uri = new URI(urlString);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            
            if (uri != null) {
                // getRawQuery keeps escapes, so an encoded & or = inside a value is split
                // correctly below and decoded afterwards.
                String paramsString = uri.getRawQuery();
                
                Map<String, String> map = null;
                if (paramsString != null && paramsString.length() > 0) {
                    map = parseParamsStringToMap(paramsString);
                }
                
                // The URI is kept whole so handlers can read the scheme and host from it; only the
                // query is copied into the map.
                urlData = new URLData(uri, map);
            }
        }
        
        return urlData;
    }
    
    /**
     * 解析 params String to Map 
     * @param paramsString
     * @return
     */
    private static Map<String, String> parseParamsStringToMap(String paramsString) {
        Map<String, String> params = null;
        
        if (paramsString != null) {
            params = new HashMap<String, String>();
            // A duplicate key keeps its last value because each put overwrites the previous one,
            // and a pair with no "=" is skipped.
            String[] paramsArray = paramsString.split("&");
            for (int i = 0; i < paramsArray.length; i++) {
                // Splitting on the first "=" keeps the rest of the value, e.g. "a=b=c" stores
                // "b=c". Empty values like "webTitle=" are dropped entirely.
                String[] keyValueArray = paramsArray[i].split("=", 2);
                if (keyValueArray.length >= 2 && keyValueArray[1].length() > 0) {
                    params.put(Uri.decode(keyValueArray[0]), Uri.decode(keyValueArray[1]));
                }
            }
        }
        
        return params;
    }
    
    /**
     * 解析 Map to params String 
     * @param params
     * @return
     */
    private static String parseMapToParamsString(Map<String, String> params) {
        // Writes key=value pairs joined by &, without encoding, in HashMap iteration order, so the
        // parameter order of built links is not fixed. A null value is written as the text null.
        // An empty map gives an empty string, which build treats as having no query.
        if (params != null) {
            StringBuffer paramStringBuffer = new StringBuffer();
            
            Set<String> set = params.keySet();
            Iterator<String> iterator = set.iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                
                if (paramStringBuffer.length() > 0) {
                    paramStringBuffer.append("&");
                }
                
                paramStringBuffer.append(key).append("=").append(value);
            }
            
            return paramStringBuffer.toString();
        }
        else {
            return null;
        }
    }
    
    /**
     * 用于 URL 构造工具类
        URI uri = new URIBuilder()
                .setScheme("gmq")
                .setAuthority("h5")
                .setParams("id", "1234567")
                .build();
     */
    static class URIBuilder {

        /**
         * Each value is held until build, and every setter returns this so calls can be chained.
         */
        private String _scheme; //协议
        private String _authority; //分类
        private String _path; //子分类
        private Map<String, String> _paramsMap; //参数 map
        private String _fragment;
        
        
        public URIBuilder setScheme(String scheme) {
            _scheme = scheme;
            return this;
        }
        
        public URIBuilder setAuthority(String authority) {
            _authority = authority;
            return this;
        }
        
        /**
         * A non-empty path must start with "/" whenever a scheme is set, or the URI constructor in
         * build throws URISyntaxException.
         */
        public URIBuilder setPath(String path) {
            _path = path;
            return this;
        }
        
        /**
         * Creates the map on first use; setting the same key again replaces its value.
         */
        public URIBuilder setParams(String key, String value) {
            if (_paramsMap == null) {
                _paramsMap = new HashMap<String, String>();
            }
            
            _paramsMap.put(key, value);
            
            return this;
        }
        
        public URIBuilder setFragment(String fragment) {
            _fragment = fragment;
            return this;
        }
        
        public URI build() throws URISyntaxException {
            URI uri = null;
            
            String paramsString = parseMapToParamsString(_paramsMap);
            
            if (paramsString != null && paramsString.length() > 0) {
                // This five-argument URI constructor quotes illegal characters in the query, so
                // raw values survive, but a literal & in a value will still confuse
                // parseParamsStringToMap.
                uri = new URI(_scheme, _authority, _path, paramsString, _fragment);
            }
            else {
                uri = new URI(_scheme, _authority, _path, null, _fragment);
            }
            
            return uri;
        }
        
    }
}
