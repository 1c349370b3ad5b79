/*
 * Loads a configured web page into a WebView, showing a progress bar and percentage text while it
 * loads and a tap-to-retry tip if loading fails. The isFail flag is shared by the error callback,
 * the page-finished callback and the retry click, so the tip stays up even though the
 * page-finished callback also fires after an error. Resume and pause events and a page-view count
 * are reported to statistics services. The page gets JavaScript, DOM storage, a database
 * directory, an application cache and a JavaScript bridge object.
 */
package com.obrabex.apps.guimiquan.mine.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.AllJavaScriptInterface;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class AppWallActivity extends Activity {
    
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, the upper bound passed to the WebView's application
     * cache.
     */
    private static final int WEB_VIEW_CACHE_SIZE = 100 * 1024 * 1024;

    private WebView webView;
    private ProgressBar progressBar;
    private TextView progressTxt;
    private TextView resultNullTipsTxt;
    /**
     * Set by onReceivedError and cleared only by the retry tap; while it is true, onPageFinished
     * leaves the error layout in place.
     */
    private boolean isFail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appwall);
        initView();
    }

    @Override
    protected void onResume() {
        // Counted on every resume, so each return to this screen adds one view.
        MtaNewCfg.count(AppWallActivity.this, "v180_recommend_pv");
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.appwall_prgeressbar);
        progressTxt = (TextView) findViewById(R.id.appwall_progress_txt);
        webView = (WebView) findViewById(R.id.appwall_webview);
        resultNullTipsTxt = (TextView) findViewById(R.id.appwall_result_null_tips);
        // The tip text is set once here; after this only its visibility changes.
        resultNullTipsTxt.setText(R.string.network_exception);
        resultNullTipsTxt.setVisibility(View.GONE);
        
        findViewById(R.id.appwall_title_btn_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        
        resultNullTipsTxt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The flag must be cleared before reloading; otherwise a successful reload would
                // leave the progress views showing and the WebView hidden.
                isFail = false;
                progressBar.setVisibility(View.VISIBLE);
                progressTxt.setVisibility(View.VISIBLE);
                resultNullTipsTxt.setVisibility(View.GONE);
                loadData();
                
            }
        });

        // The WebView is configured before the first load so the cache mode, bridge and clients
        // apply to it.
        initWebView();
        loadData();
        
    }
    
    private void onBack(){

        webView.stopLoading();
        finish();
    }
    
    private void loadData(){
        webView.loadUrl(H5URLConfig.APP_WALL_URL);
    }
    
    /**
     * 初始化 web view
     */
    private void initWebView(){
            WebSettings settings = webView.getSettings();
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setJavaScriptEnabled(true); 
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDatabaseEnabled(true);
            // getDir creates the private directory when it is absent and returns it; its path
            // holds the web database.
            String dir = this.getDir("database",android.content.Context.MODE_PRIVATE).getPath();
            settings.setDatabasePath(dir);
            settings.setDomStorageEnabled(true);
            //缓存
            settings.setAppCacheMaxSize(WEB_VIEW_CACHE_SIZE);
            String appCachePath = this.getDir("cache",android.content.Context.MODE_PRIVATE).getPath();        
            settings.setAppCachePath(appCachePath);
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
            // The cache mode is chosen once, at setup. When online the normal HTTP cache rules
            // apply; when offline, cached copies are used even if expired, and the network is
            // tried only for pages that are not cached.
            if(NetUtil.isConnected(this)){
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }else{
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            // Exposes the bridge to page scripts under the global name Life.
            webView.addJavascriptInterface(new AllJavaScriptInterface(this,webView,null,null),"Life");
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // Example: a progress of 45 shows as "45%".
                    progressTxt.setText(new StringBuilder(String.valueOf(newProgress)).append("%"));
                }
            });
            
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // onPageFinished also fires after a failed load, so this flag keeps it from
                    // hiding the error tip and showing an empty WebView.
                    if(!AppWallActivity.this.isFail){
                        progressBar.setVisibility(View.GONE);
                        progressTxt.setVisibility(View.GONE);
                        resultNullTipsTxt.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
                
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Shows the tip and hides both the page and the progress views; tapping the
                    // tip starts the retry.
                    resultNullTipsTxt.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    progressTxt.setVisibility(View.GONE);
                    isFail = true;
                }
            });
            
            // Downloads requested by the page are only logged; no file is fetched here.
            webView.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent,
                        String contentDisposition, String mimetype, long contentLength) {
                    SwitchLogger.d("ulex", "url:" + url);
                    SwitchLogger.d("ulex", "userAgent:" + userAgent);
                    SwitchLogger.d("ulex", "contentDisposition:" + contentDisposition);
                    SwitchLogger.d("ulex", "mimetype:" + mimetype);
                    SwitchLogger.d("ulex", "contentLength:" + contentLength);
                }
            });


    }
}
