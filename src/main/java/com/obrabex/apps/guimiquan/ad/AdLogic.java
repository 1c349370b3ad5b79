/*
 * Loads the splash-screen image. A singleton asks AdModel for the image URL and saves a non-empty
 * URL in shared preferences, or falls back to the saved one. It then fetches the file through a
 * web cache and sizes the ImageView to the screen width. The Activity passed to the first
 * initAdLogic call is kept in static state and used by every later step, so initAdLogic must run
 * before adMessageRequest.
 */
package com.obrabex.apps.guimiquan.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;

public class AdLogic {
	private final String TAG = AdLogic.class.getSimpleName();
	/**
	 * Endpoint that AdModel posts to, built from the configured server host.
	 */
	private final String adRequestUrl = ServerCfg.HOST
			+ "/mobi/v4/config/splash_screen.json";
	private static AdLogic adLogic = null;
	private static WebCache webCache = null;
	private static Activity context = null;

	private AdLogic() {
	}

	/**
	 * Only the first call stores the activity, creates the instance and opens the cache; later
	 * calls return that instance and ignore their argument.
	 */
	public static AdLogic initAdLogic(Activity activity) {
		if (adLogic == null) {
			context = activity;
			adLogic = new AdLogic();
			webCache = WebCacheCfg.getInstance().getWebCache(context,
					"type_ad_icon");
		}
		return adLogic;
	}

	/** 请求开屏图片url */
	public void adMessageRequest(ImageView adImageView) {
		// The callback keeps the target view so the asynchronous result can be applied to it when
		// AdModel reports back.
		AdModel.initAdModel().requestAdParam(context, adRequestUrl,
				new AdImgCallback(adImageView));
	}

	private class AdImgCallback implements AdModel.AdCallback {
		private SharedPerferencesUtils utils;
		private ImageView adImageView = null;

		public AdImgCallback(ImageView adImageView) {
			this.adImageView = adImageView;
			utils = SharedPerferencesUtils.initPerferencesUtils(context);
		}

		@Override
		public void onSuccess(AdEntity entity) {
			String msgUrl = entity.getMsgUrl();
			SwitchLogger.d("ulex", "msgUrl:" + msgUrl);
			// A non-empty URL from the response is saved and then shown; a null or empty one shows
			// the URL saved by an earlier successful request instead.
			if (msgUrl != null && !msgUrl.equals("")) {
				// 缓存
				utils.saveSplashScreenImgUrl(msgUrl);
				setAdImg(msgUrl, adImageView);
			} else {
				String defaultImg = utils.getSplashScreenImgUrl();
				setAdImg(defaultImg, adImageView);
			}
		}

		@Override
		public void onFail() {
			SwitchLogger.d(TAG, TAG + "  AdImgCallback" + "  onSuccess");
			// With no usable response the last saved URL is used, so a previously seen splash
			// image can still appear offline.
			String defaultImg = utils.getSplashScreenImgUrl();
			setAdImg(defaultImg, adImageView);
		}

	}


	public void cacheAdImg(final String imageUrl, final ImageView adImageView,
			final AdShowImgCallback callback) {
		// With no cache the request is dropped and the callback is never called.
		if (webCache != null) {
			webCache.get(imageUrl, new WebCache.GetCallback() {

				@Override
				public void onFail(String url, int reason, Object extra) {
					SwitchLogger.d(TAG, TAG + " cacheAdImg onFail ");
				}

				@Override
				public void onDone(String url, File file, Object extra) {
					SwitchLogger.d(TAG, TAG + " cacheAdImg ondone ");
					if (callback == null) {
						SwitchLogger.d(TAG, TAG + " cacheAdImg ondone callback is null ");
						return;
					}

					if (file == null) {
						SwitchLogger.d(TAG, TAG + " cacheAdImg ondone file is null ");
						return;
					}

					// The cached file is decoded with the screen width passed in, then handed to
					// the callback; cache failures never reach the callback.
					Bitmap bitmap = BitmapUtil.getBitmapForWelcome(
							file.getAbsolutePath(), DeviceInfo.getScreenWidth(context));

					callback.onShow(bitmap);
				}

				@Override
				public void onProgress(String url, int progress, Object extra) {

				}
			}, adImageView, false);
		}
	}

	private void setAdImg(String imageUrl, final ImageView adImageView) {
		cacheAdImg(imageUrl, adImageView, new AdShowImgCallback() {

			@Override
			public void onShow(Bitmap bitmap) {
				if (context == null || adImageView == null || bitmap == null) {
					SwitchLogger.d("ulex", "null");
					return;
				}
				SwitchLogger.d("ulex", "bitmap.width:" + bitmap.getWidth());
				SwitchLogger.d("ulex", "bitmap.height:" + bitmap.getHeight());
				ViewGroup.LayoutParams params = adImageView.getLayoutParams();

				// Keeps the image's aspect ratio at full screen width. For example, a 720x1280
				// bitmap on a 1080-pixel-wide screen gives 1080*1280/720 = 1920; multiplying
				// before dividing keeps integer precision.
				int newHeight = DeviceInfo.getScreenWidth(context)
						* bitmap.getHeight() / bitmap.getWidth();

				params.height = newHeight;
	
				adImageView.setLayoutParams(params);
				adImageView.setImageBitmap(bitmap);
			}
		});
	}

	public interface AdShowImgCallback {
		void onShow(Bitmap bitmap);
	}
}
