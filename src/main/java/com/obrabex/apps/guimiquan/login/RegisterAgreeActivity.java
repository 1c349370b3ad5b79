/*
 * Shows an agreement page loaded from ServerCfg.HOST plus a fixed path in a WebView, with a back
 * button that closes the screen. initView hands the URL to WebViewSetting, calling initWebView(-1)
 * when NetUtil reports a connection and initWebView(1) otherwise. It registers
 * AllJavaScriptInterface under the name Life and installs a WebViewClient that logs page events. A
 * host-lookup error swaps the WebView for a text view, and onDestroy stops any load still running.
 */
package com.obrabex.apps.guimiquan.login;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.AllJavaScriptInterface;
import com.obrabex.apps.guimiquan.common.WebViewSetting;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * 注册页面的登录协议
 */
public class RegisterAgreeActivity extends BaseActivity {

    private final static String TAG = RegisterAgreeActivity.class.getSimpleName();
    private ImageButton _backBtn = null;
    private WebView _webView = null;
    private TextView _textView = null;
    private WebViewSetting _setting = null;

    /**
     * The leading slash is the only separator placed between ServerCfg.HOST and this path.
     */
    private final static String AGREE_URL = "/static/duty.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_agree);
        
        initView();
    }

    /**
     * Suppresses the lint warning for the addJavascriptInterface call below, which lets page
     * scripts reach the Life object.
     */
    @SuppressLint("JavascriptInterface")
    private void initView() {
        _backBtn = (ImageButton) findViewById(R.id.register_agree_title_btn_back);
        _webView = (WebView) findViewById(R.id.register_agree_content);
        _textView = (TextView) findViewById(R.id.register_agree_text);
        
        _setting = new WebViewSetting(this, _webView, ServerCfg.HOST + AGREE_URL);
        // The argument depends only on connectivity at creation time; what -1 and 1 do is up to
        // WebViewSetting.
        if(NetUtil.isConnected(this)) {
            _setting.initWebView(-1);
        } else {
            _setting.initWebView(1);
        }
        AllJavaScriptInterface _lifeJSInterface = new AllJavaScriptInterface(this, _webView, null, null);
        _webView.addJavascriptInterface(_lifeJSInterface, "Life");
        _webView.getSettings().setBuiltInZoomControls(false);
        
        _backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                RegisterAgreeActivity.this.finish();
            }
        });
        
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                SwitchLogger.d(TAG, "onLoadResource, url=" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                SwitchLogger.d(TAG, "onPageFinished, url=" + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                SwitchLogger.d(TAG, "onPageStarted, url=" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                SwitchLogger.d(TAG, "onPageStarted, errorCode=" + errorCode + ",desc=" + description + ",failingUrl=" + failingUrl);
                // -2 is WebViewClient.ERROR_HOST_LOOKUP; only that code hides the page and shows
                // the text view, while other errors leave the WebView visible.
                if(errorCode == -2) {
                    _webView.setVisibility(View.GONE);
                    _textView.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, stopping any page load still in progress.
        _webView.stopLoading();
    }
}
