/*
 * Performs the splash-screen config request. requestAdParam posts the app version, install channel
 * and screen width on a background thread and parses the JSON reply into an AdEntity. A Handler
 * passes the outcome back so AdCallback runs on the thread that made the request. No network, a
 * null reply, a non-zero ret or a parse error each end in onFail.
 */
package com.obrabex.apps.guimiquan.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdModel {

	private final String TAG = AdModel.class.getSimpleName();
	private static AdModel adModel = null;
	private final int request_success = 1;
	private final int request_fail = 2;

	public AdModel() {

	}

	/**
	 * Lazily creates the shared instance on the first call.
	 */
	public static AdModel initAdModel() {
		if (adModel == null) {
			adModel = new AdModel();
		}
		return adModel;
	}

	/** 请求开屏广告参数 */
	public synchronized void requestAdParam(final Context context,
			final String requestUrl, final AdCallback callback) {

		// 新建消息处理句柄
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object obj;

				// The Handler is bound to the Looper of the thread that called requestAdParam, so
				// that thread must have one, such as the UI thread. A success message carrying no
				// entity is still treated as a failure.
				switch (msg.what) {
				case request_success:
					SwitchLogger.d(TAG, TAG + " success");
					obj = msg.obj;
					if (obj == null) {
						callback.onFail();
					} else {
						AdEntity entity = (AdEntity) obj;
						callback.onSuccess(entity);
					}
					break;
				case request_fail:
					SwitchLogger.d(TAG, TAG + " fail");
					callback.onFail();
					break;
				}
			}
		};

		// 如果没有网络，直接回调
		if (!NetUtil.isConnected(context)) {
			SwitchLogger.d("ulex", "no net");
			// Even this immediate failure goes through the message queue, so onFail runs after
			// requestAdParam returns rather than inside it.
			handler.sendEmptyMessage(request_fail);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 获取请求参数
					Map<String, String> params = new HashMap<String, String>();
					String version = ActivityUtil
							.getCurrentVersionName(context); // 软件版本号
					params.put("ver", version);
					String channel = GmqUtil.getInstallChannel(context); // 安装渠道
					params.put("channel", channel);
					int width = DeviceInfo.getScreenWidth(context);
					params.put("screen_width", String.valueOf(width));

					// Runs on the worker thread; a null reply is reported as a failure.
					String responseMsg = GmqHttpUtil.post(context, requestUrl,
							params);
					SwitchLogger.d(TAG, TAG + " responseMsg :" + responseMsg);
					if (responseMsg == null) {
						handler.sendEmptyMessage(request_fail);
					} else {
						try {
							AdEntity entity = analyzeAd(responseMsg);
							if (entity == null) {
								handler.sendEmptyMessage(request_fail);
							} else {
								Message msg = handler.obtainMessage(
										request_success, entity);
								msg.sendToTarget();
							}
						} catch (Exception e) {
							// Parse errors, including a missing data object, are reported as
							// failures instead of escaping the thread.
							handler.sendEmptyMessage(request_fail);
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	private AdEntity analyzeAd(String responseMsg) throws JSONException {
		AdEntity entity = null;
		JSONObject jsonObj = new JSONObject(responseMsg);
		// ret为0时才解析data中的图片url
		int ret = JsonParamAnalyze.getInt(jsonObj, "ret");
		// Any ret other than 0 yields null, which requestAdParam reports as a failure.
		if (ret == 0) {
			entity = new AdEntity();
			JSONObject dataObj = jsonObj.getJSONObject("data");
			String url = JsonParamAnalyze.getString(dataObj, "url");
			entity.setMsgUrl(url);
		}

		return entity;
	}

	/** 广告回调接口，由使用者实现不同的回调函数 */
	public interface AdCallback {
		/** 成功回调 */
		void onSuccess(AdEntity entity);

		/** 失败回调 */
		void onFail();
	}
}
