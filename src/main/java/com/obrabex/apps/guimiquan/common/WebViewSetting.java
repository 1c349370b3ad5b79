/*
 * Configures one WebView and loads one URL into it. The constructor only stores the context, view
 * and url. initWebView then applies settings, installs the clients and loads the page, in that
 * order, so the first load already uses the chosen cache mode, JavaScript, storage and zoom. The
 * settings turn on JavaScript, DOM storage, a database and an app cache kept in app-private
 * directories, file access, and built-in zoom, with a default zoom picked from screen density.
 */
package com.obrabex.apps.guimiquan.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrabex.libs.common.util.SwitchLogger;

/**
 * WebView配置
 */
public class WebViewSetting {
	private static final String LOG_TAG = WebViewSetting.class.getSimpleName();
	
    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes, used as the app cache maximum size.
     */
    private static final int WEB_VIEW_CACHE_SIZE = 1024 * 1024 * 100; // 100M
	
    private Context _context;
    private WebView _webView;
    private String _url;
    public WebViewSetting(Context context, WebView webView, String url) {
        _context = context;
        _webView = webView;
        _url = url;
    }
    
    /**
     * @param cacheMode WebSettings.LOAD_DEFAULT, WebSettings.LOAD_CACHE_ELSE_NETWORK,
     * WebSettings.LOAD_NO_CACHE, or WebSettings.LOAD_CACHE_ONLY 
     */
    public void initWebView(int cacheMode) {
        _webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 初始化WebView设置
        initWebViewSetting(cacheMode);
        // 初始化WebViewClient
        initWebViewClient();
        // 加载页面数据
        webViewLoadingData();
    }
    
    /**
     * 初始化WebView设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSetting(int cacheMode) {
        if(_webView == null) return;
        
        WebSettings webSetting = _webView.getSettings();
        if (webSetting == null) {
            return;
        }
        webSetting.setRenderPriority(RenderPriority.HIGH);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDatabaseEnabled(true);
        // getDir with mode 0 (MODE_PRIVATE) creates the directory if it does not exist and returns
        // it.
        String dbPath = _context.getDir("database", 0).getPath();
        webSetting.setDatabasePath(dbPath);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheMaxSize(WEB_VIEW_CACHE_SIZE);
        String cacheDirPath=_context.getDir("cache", 0).getPath();
        webSetting.setAppCachePath(cacheDirPath);
        
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);
        
        // cacheMode is passed straight through, so it must be one of the WebSettings LOAD_* values
        // listed above.
        webSetting.setCacheMode(cacheMode);
        
        webSetting.setBuiltInZoomControls(true);
        
        // DENSITY_LOW maps to CLOSE, DENSITY_MEDIUM to MEDIUM and DENSITY_HIGH to FAR. Any other
        // value, such as 320 dpi, keeps the MEDIUM default.
        int density = _context.getResources().getDisplayMetrics().densityDpi;
        ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
        switch (density) {
        case DisplayMetrics.DENSITY_LOW:
        	zoomDensity = ZoomDensity.CLOSE;
        	break;
        case DisplayMetrics.DENSITY_MEDIUM:
        	zoomDensity = ZoomDensity.MEDIUM;
        	break;
        case DisplayMetrics.DENSITY_HIGH:
        	zoomDensity = ZoomDensity.FAR;
        	break;
        default:
        	break;
        }
        
        webSetting.setDefaultZoom(zoomDensity);
    }
	
    /**
     * 初始化WebViewClient
     */
    private void initWebViewClient() {
        // Both clients only call super, so their callbacks behave as the defaults. Installing a
        // WebViewClient at all keeps link navigation inside this WebView instead of handing it to
        // another app.
        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        _webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
            
            
        });        
    }
    
    /**
     * 加载指定url
     */
    private void webViewLoadingData() {
    	SwitchLogger.d(LOG_TAG, "_webView.loadUrl, url=" + _url);
        _webView.loadUrl(_url);
    }
}
