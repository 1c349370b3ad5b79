/*
 * Loads a QR code image for the about screen. A worker thread fetches the latest config JSON,
 * takes the QR image URL from it and hands that URL to a Handler, which downloads the image
 * through WebCache into the given ImageView. On success the URL is saved to shared preferences,
 * and a failed fetch falls back to the saved URL. The isTryLoad flag limits that fallback so a
 * failing saved URL ends in a tip instead of endless retries. Callers build the object, which
 * sizes the image view, and then call setQRCodeView.
 */
package com.obrabex.apps.guimiquan.mine;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MineAboutLogic {
	
	private static final int LOAD_SUCC = 1;
	private static final int LOAD_FAIL = 2;

	/**
	 * Cleared when a WebCache download fails; once false, the next LOAD_FAIL shows the tip instead
	 * of trying the saved URL again.
	 */
	private boolean isTryLoad = true;
	private Activity activity;
	private ImageView qRCodeImageView;
	private TextView qRCodeTextView;
	private SharedPerferencesUtils sharedPerferencesUtils;
	
	public MineAboutLogic(Activity activity,ImageView qRCodeImageView,TextView qRCodeTextView){
		this.activity = activity;
		this.qRCodeImageView = qRCodeImageView;
		this.qRCodeTextView = qRCodeTextView;
		sharedPerferencesUtils = SharedPerferencesUtils.initPerferencesUtils(activity);
		initView();
	}
	
	/**
	 * Makes the image a square half the screen width, e.g. 540x540 on a 1080-pixel-wide screen.
	 */
	private void initView() {
		ViewGroup.LayoutParams params = qRCodeImageView.getLayoutParams();
		params.width = DeviceInfo.getScreenWidth(activity) / 2;
		params.height = DeviceInfo.getScreenWidth(activity) / 2;
		qRCodeImageView.setLayoutParams(params);
	}
	
	public void setQRCodeView(){
		// Goes ahead when the network is up or a URL was saved earlier, because a failed fetch can
		// still show the saved code.
		if(NetUtil.isConnected(activity) || !sharedPerferencesUtils.getQRCodeUrl().equals("")){
			new Thread(){
				public void run() {
					String url = ServerCfg.HOST + "/mobi/v3/config/latest.json";
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", "10");
					String response = GmqHttpUtil.get(activity, url, params);
					if(response == null){
						handler.sendEmptyMessage(LOAD_FAIL);
						return;
					}
					try {
						JSONObject json = new JSONObject(response);
						int ret = json.getInt("ret");
						if(ret != 0){
							handler.sendEmptyMessage(LOAD_FAIL);
							return;
						}
						JSONObject data = json.getJSONObject("data");
						JSONObject feed = data.getJSONObject("feed");
						String qRCodeUrl = feed.getString("twodcode_url");
						// Parsing runs on this worker thread; only the URL is passed on, so view
						// work happens on the handler's thread.
						Message message = handler.obtainMessage(LOAD_SUCC, qRCodeUrl);
						message.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(LOAD_FAIL);
					}
				};
			}.start();
		}else{
			Tip.show(activity, R.string.network_not_connected);
		}
	}
		
	/**
	 * Created with no Looper argument, so it handles messages on the thread that built this
	 * object.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_SUCC:
				String qRCodeUrl = (String) msg.obj;
				// An empty URL from the server shows the tip directly and does not fall back to
				// the saved URL.
				if(qRCodeUrl == null || "".equals(qRCodeUrl)){
					Tip.show(activity, "二维码加载失败");
					return;
				}
				setView(qRCodeUrl);
				break;
			case LOAD_FAIL:
				// Example: the config fetch fails, so the saved URL is loaded; if that download
				// also fails, onFail clears isTryLoad and this branch then shows the tip.
				String url = sharedPerferencesUtils.getQRCodeUrl();
				if(url == null || "".equals(url) || !isTryLoad){
					Tip.show(activity, "二维码加载失败");
					return;
				}
				setView(url);
				break;
			}
		}
	};
	
	private void setView(String url){
		WebCache.GetCallback callback = new WebCache.GetCallback() {
			
			@Override
			public void onProgress(String key, int percents, Object param) {
				
			}
			
			@Override
			public void onFail(String key, int error, Object param) {
				isTryLoad = false;
				handler.sendEmptyMessage(LOAD_FAIL);
			}
			
			@Override
			public void onDone(String key, File file, Object param) {
				qRCodeTextView.setVisibility(View.VISIBLE);
				// param is the qRCodeImageView passed as the third argument to webCache.get below.
				ImageView imageView = (ImageView)param;
				imageView.setImageBitmap(BitmapUtil.getSuitableBitmap(file));
				//保存二维码url
				sharedPerferencesUtils.saveQRCodeUrl(key);
			}
		};
		WebCache webCache=WebCache.getInstance(activity, "type_cache_system_icon");
		webCache.get(url, callback, qRCodeImageView, true);
	}
}
