/*
 * Hosts a web page in a WebView, taking the URL and title from intent extras, with a back button,
 * a refresh button and a loading indicator. onCreate picks a cache mode by network state and calls
 * init, which shows the loading view and wires up the WebView, its clients and a script interface
 * named "Life" that receives this activity's handler. Messages posted to that handler change
 * shared state. They decide whether back presses close the screen or go to page script, mark a
 * pending login callback for onResume, reload without cache, or hide the refresh button. Any load
 * error shows a tip and closes the activity.
 */
package com.obrabex.apps.guimiquan.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.AllJavaScriptInterface;
import com.obrabex.apps.guimiquan.common.WebViewSetting;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class H5Activity extends BaseActivity implements View.OnClickListener {

	private static String _url = null;
	private static String titleName = null;
	/**
	 * Set by a LOGIN_CALLBACK message and consumed once in onResume, which then pushes login data
	 * into the page.
	 */
	private boolean _isLoginCallback = false;
	/**
	 * When true, back presses and the back button close the screen; when false, they call the
	 * page's App.TriggerBack script. It starts true until a message changes it.
	 */
	private boolean _isTakeOverBack = true;
	private WebView _webView = null;
	private ImageButton _backBtn = null;
	private ImageButton _refreshBtn = null;
	private TextView _title = null;
	private WebViewSetting _setting = null;
	private SharePopupWindow _popWindow = null;
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness = null;
	private static final String TAG = H5Activity.class.getSimpleName();
	
	public static String INTENT_URL = "url";
	public static String INTENT_TITLE = "title";
	public final static int LOGIN_CALLBACK = 0;
	public final static int TAKEOVER_BACK_TRUE = 1;
	public final static int TAKEOVER_BACK_FALSE = 2;
	public final static int REFRESH_WEBVIEW = 3;
	public final static int HIDE_REFRESH = 4;
	@SuppressLint("HandlerLeak") 
	Handler _handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_CALLBACK:
				_isLoginCallback = true;
				break;
			case TAKEOVER_BACK_TRUE:
				_isTakeOverBack = true;
				break;
			case TAKEOVER_BACK_FALSE:
				_isTakeOverBack = false;
				break;
			case REFRESH_WEBVIEW:
				// With zero days the age cutoff is the current time, so the prune removes nearly
				// every cached file before the page reloads with LOAD_NO_CACHE. init also re-runs
				// the whole view and WebView setup.
				clearCache(H5Activity.this,0);
				init(WebSettings.LOAD_NO_CACHE);
				break;
			case HIDE_REFRESH:
				if (_refreshBtn != null) {
					_refreshBtn.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);        
        initDataTips();
		// When offline, the page is served from cache where possible instead of going straight to
		// the network.
		if(NetUtil.isConnected(this)) {
			init(WebSettings.LOAD_DEFAULT);
		}else {
			init(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    	}
    }
	
	private void initDataTips() {
		View view = findViewById(R.id.h5_layout_tips);
		// If the tips view cannot be built, the field stays null, and showLoading and hideLoading
		// then do nothing.
		try {
			_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void  showLoading() {
		if (_pageDataTipsViewBusiness != null) {
			_pageDataTipsViewBusiness.showLoading();
		}
	}
	
	private void hideLoading() {
		if (_pageDataTipsViewBusiness != null) {
			_pageDataTipsViewBusiness.hide();			
		}
	}
	
	private void init(int loadMode){
		showLoading();
		initView(loadMode);
	}
	@SuppressLint("JavascriptInterface") private void initView(int loadMode){
		_backBtn = (ImageButton) findViewById(R.id.h5_title_btn_back);
		_refreshBtn = (ImageButton) findViewById(R.id.h5_title_btn_refresh);
		_title = (TextView) findViewById(R.id.h5_title_txt);
		_webView = (WebView) findViewById(R.id.mine_privacy_content);
		_popWindow = new SharePopupWindow(this, null, null,"H5_Activity");
		Intent intent = getIntent();
		// Both extras must be present and the URL must be non-null; otherwise the activity
		// finishes at once and shows a network error tip.
		if (intent.hasExtra(INTENT_URL) && intent.hasExtra(INTENT_TITLE)) {
			_url = getIntent().getExtras().getString(INTENT_URL);
			titleName = getIntent().getExtras().getString(INTENT_TITLE);
			SwitchLogger.d(TAG, "load url:" + _url + ",title name:" + titleName);
			if (_url != null) {
				_setting = new WebViewSetting(this, _webView, _url);
				_setting.initWebView(loadMode);
				AllJavaScriptInterface _lifeJSInterface = new AllJavaScriptInterface(this,_webView,_popWindow,_handler);
				_webView.addJavascriptInterface(_lifeJSInterface, "Life");
				_webView.getSettings().setBuiltInZoomControls(false);
				_webView.setWebViewClient(new WebViewClient() {
					public void onLoadResource(WebView view, String url) {
						SwitchLogger.d(TAG, "onLoadResource, url=" + url);
						super.onLoadResource(view, url);
					};
					
					public void onPageFinished(WebView view, String url) {
						SwitchLogger.d(TAG, "onPageFinished, url=" + url);
						_title.setText(view.getTitle());
						super.onPageFinished(view, url);
					}
					
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						SwitchLogger.d(TAG, "onPageStarted, url=" + url);
						super.onPageStarted(view, url, favicon);
					};
					
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						SwitchLogger.d(TAG, "onReceivedError, errorCode=" + errorCode + ",desc=" + description + ",failingUrl=" + failingUrl);
						// Connect and host lookup errors also hide the WebView. Each error shows
						// its own tip, and the activity then finishes in every case.
						if (errorCode == ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP) {
							_webView.setVisibility(View.GONE);						
						}
						switch(errorCode) {
						case ERROR_CONNECT:
							Tip.show(H5Activity.this, "连接服务器错误，请确保网络正常~");
							break;
						case ERROR_HOST_LOOKUP:
							Tip.show(H5Activity.this, "域名无法解析，请确保网络正常~");
							break;
						default:
							Tip.show(H5Activity.this, R.string.network_exception);							
						};
						
						super.onReceivedError(view, errorCode, description, failingUrl);
						finish();
					};
				});
				_webView.setWebChromeClient(new WebChromeClient() {
	                @Override               
	                public void onProgressChanged(WebView view, int newProgress) {
	                    SwitchLogger.e(TAG, "progress:" + newProgress);
	                    super.onProgressChanged(view, newProgress);
						// The loading view stays up until the page reports full progress.
						if (newProgress == 100) {
							hideLoading();
						}
	                }
				});
				_backBtn.setOnClickListener(this);
				_refreshBtn.setOnClickListener(this);
				_title.setText(titleName);
			} else {
				finish();
				Tip.show(this, R.string.network_exception);
			}
		} else {
			finish();
			Tip.show(this, R.string.network_exception);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared first, so the data is pushed only once per login callback.
		// Credentials go into the user map only when the account is logged on; otherwise the map
		// is sent empty. The app map always carries the install channel and the server host.
		if(_isLoginCallback){
			_isLoginCallback = false;
			LoginBusiness business = new LoginBusiness(this);
			Account account = business.getAccount();
			Map<String, String> userMap = new HashMap<String, String>();
	    	Map<String, String> appMap = new HashMap<String, String>();
	    	String channel = String.valueOf(ActivityUtil.getMetaValue(H5Activity.this, "InstallChannel"));
	    	appMap.put("app", channel);
	    	appMap.put("host", ServerCfg.HOST);
			if(account.isLogon()){
				userMap.put("auth", account.getAuth());
		    	userMap.put("pauth",account.getPauth());
		    	userMap.put("uId", account.getUid());
			}
			_webView.loadUrl("javascript:WebviewBridge.activate(" + AllJavaScriptInterface.loginInfoToJsonStr("user", userMap, "app", appMap) + ")");
		}
	}
	
	static int clearCacheFolder(File dir, int numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// Subfolders are pruned first so that an emptied old folder can then be deleted,
				// since File.delete removes a directory only when it is empty. For example,
				// numDays 2 deletes children last modified more than 48 hours ago. The returned
				// count includes deletions at every depth, and any exception is logged, after
				// which the count reached so far is returned.
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}

					if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}

	/*
	 * Delete the files older than numDays days from the application cache
	 */
	public static void clearCache(Context context, int numDays) {
		Log.i(TAG, String.format("Starting cache prune, deleting files older than %d days", numDays));
		int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
		Log.i(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			SwitchLogger.d(TAG, "click back button");
			// With takeover on, default key handling applies, which closes the activity; otherwise
			// the key is consumed and the page's script handles it.
			if (_isTakeOverBack) {
				return super.onKeyDown(keyCode, event);
			} else {
				_webView.loadUrl("javascript:App.TriggerBack()");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SwitchLogger.d(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Halts any load still in progress as the activity goes away.
		if (_webView != null) {
			_webView.stopLoading();
		}
		hideLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.h5_title_btn_back:
			// Mirrors onKeyDown, except that it finishes directly instead of going through default
			// key handling.
			if (_isTakeOverBack) {
				finish();
			} else {
				_webView.loadUrl("javascript:App.TriggerBack()");
			}
			break;
		case R.id.h5_title_btn_refresh:
			// The refresh goes through the handler, so it takes the same REFRESH_WEBVIEW path that
			// the handler exposes to the script interface.
			_handler.sendEmptyMessage(REFRESH_WEBVIEW);
			break;
		default:
			break;
		}
	}
}
