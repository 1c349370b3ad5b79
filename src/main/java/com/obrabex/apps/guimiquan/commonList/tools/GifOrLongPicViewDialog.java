/*
 * Dialog that shows a GIF or long image by loading H5URLConfig.IMAGE_VIEW_ORIGIN_URL plus the
 * given URL in a WebView. The drawable that is passed in stays as a placeholder while the page
 * loads, and the chrome client updates a progress percentage. The WebView stays hidden until
 * onPageFinished reveals it and turns on zoom. If onReceivedError fired first, isFail keeps the
 * placeholder visible and a failure tip is shown. The back button stops loading and dismisses, and
 * touches outside or the back key also cancel.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

public class GifOrLongPicViewDialog extends Dialog {
	
	private View view = null;
	private WebView webView = null;
	private ImageView defImageView = null;
	private ProgressBar progressBar = null;
	private TextView progressTxt = null;
	
	private Activity activity = null;
	private String url = null;
	private Button backBtn = null;
	private Drawable detailDrawable;
	
	private int imageType = 0;
	/**
	 * Set by onReceivedError and never cleared, so after a load error the WebView stays hidden
	 * even when onPageFinished runs later.
	 */
	private boolean isFail = false;
	
	public GifOrLongPicViewDialog(Activity activity, Drawable drawable, String OriginalUrl, int imageType) {
		super(activity, R.style.nobackdialog3);
		this.activity = activity;
		this.detailDrawable = drawable;
		// The URL is built before init() because setView() loads it during construction.
		this.url = H5URLConfig.IMAGE_VIEW_ORIGIN_URL + OriginalUrl;
		this.imageType = imageType;
		init();
	}

	private void init() {
		view = LayoutInflater.from(activity).inflate(R.layout.dialog_gif_or_longpic_view, null);
		defImageView = (ImageView) view.findViewById(R.id.dialog_gif_or_longpic_def_img);
		webView = (WebView) view.findViewById(R.id.dialog_gif_or_longpic_webview);
		progressBar = (ProgressBar) view.findViewById(R.id.dialog_gif_or_longpic_progress_bar);
		progressTxt = (TextView) view.findViewById(R.id.dialog_gif_or_longpic_progress_txt);
		backBtn = (Button) view.findViewById(R.id.dialog_gif_or_longpic_back);
		// The clients and settings are set before setView() calls loadUrl, so the first load
		// already has the callbacks that hide the progress views and reveal the page.
		setWebViewConfig();
		setContentView(view);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		setView();
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SwitchLogger.d("ulex", "xxxxxxxxxxxxxxxxxxxx");
				webView.stopLoading();
				dismiss();
			}
		});
	}
	
	private void setView() {
		if (detailDrawable != null) {
			defImageView.setImageDrawable(detailDrawable);
		}
		SwitchLogger.d("ulex", "orginal..url:" + url);
		webView.loadUrl(url);
	}
	
	@SuppressLint("NewApi")
	private void setWebViewConfig() {
		// setOverScrollMode exists from API 9 and setLayerType from API 11, so each call is
		// guarded by the SDK level.
		if (Build.VERSION.SDK_INT >= 9) {
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.setVisibility(View.GONE);
		webView.setBackgroundColor(0xFF000000);
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setWebChromeClient(new CustomWebChromeClient());
		WebSettings settings = webView.getSettings();
		settings.setLoadsImagesAutomatically(true);
		settings.setAppCacheEnabled(true);
		// Uses any cached copy regardless of age and goes to the network only when none exists, so
		// reopening the same image can skip the download.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setJavaScriptEnabled(true);
		
        // 设置可开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);		
	}

	
	private class CustomWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Progress views are hidden on every finish, success or failure.
			progressBar.setVisibility(View.GONE);
			progressTxt.setVisibility(View.GONE);
			if (!isFail) {
				defImageView.setVisibility(View.GONE);
			    webView.setVisibility(View.VISIBLE);
			    webView.getSettings().setSupportZoom(true);
			    webView.getSettings().setBuiltInZoomControls(true);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
			progressTxt.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			Tip.show(activity, "加载图片失败");
			isFail = true;
		}
	}
	
	private class CustomWebChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// newProgress runs from 0 to 100 and is shown as, for example, "45%".
			progressTxt.setText(newProgress + "%");
		}
	}
	
	@Override
	public void show() {
		super.show();
		Window window = getWindow();
		// Full width, with height wrapping the content, applied to the window after super.show().
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wl = window.getAttributes();
		// A dim amount of 1.0 darkens everything behind the dialog completely.
		wl.dimAmount = 1.0f;
        window.setAttributes(wl);
	}
}
