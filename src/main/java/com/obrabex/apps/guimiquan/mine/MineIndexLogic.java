/*
 * Does the data and side work behind the profile header: it maps a birth date to a constellation
 * name, sends the sign-in request and parses its upgrade value, opens the sign achievement screen,
 * loads the round head image through a web cache, and resolves the current city. Each instance
 * holds the Activity for intents, dialogs and requests, plus a web cache that is created lazily
 * and then reused. Results return asynchronously through HttpRequestHelper.Callback,
 * WebCache.GetCallback and its own Callback interface. sign opens a loading dialog that it never
 * closes itself, so the caller's callback must cancel it.
 */
package com.obrabex.apps.guimiquan.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.achievement.SignAchievementActivity;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineIndexLogic {
	private Activity activity;
	private WebCache webCache;
	public MineIndexLogic(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the empty string for null or empty input; if parsing throws, date stays 0.0, matches
	 * no range and also yields an empty string. Example: "1990-07-23" becomes 7.23, the lower
	 * bound of the range that starts in July.
	 */
	public static String getConstellationByDate(String birth){
		String con = "";
		if(birth == null || "".equals(birth)){
			return con;
		}
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Double date = 0.0;
		try {
			Date d = sdf.parse(birth);
			// month.day as a number, e.g. 3.21 for March 21st
			date = Double.parseDouble((d.getMonth() + 1) + "."
					+ String.format("%02d", d.getDate()));		
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Ranges are compared as doubles, which is why the day is padded to two digits: 1.2 is
		// January 20th (1.20), and without padding January 5th would read 1.5 and land in the
		// wrong range. The sign spanning the year end needs two ranges, 12.22 to 12.31 and 1.01 to
		// 1.19.
		if (3.21 <= date && 4.19 >= date) {con = "白羊座";} //白羊
		else if (4.20 <= date && 5.20 >= date) {con = "金牛座";} //金牛
		else if (5.21 <= date && 6.21 >= date) {con = "双子座";} //双子
		else if (6.22 <= date && 7.22 >= date) {con = "巨蟹座";} //巨蟹
		else if (7.23 <= date && 8.22 >= date) {con = "狮子座";} //狮子
		else if (8.23 <= date && 9.22 >= date) {con = "处女座";} //处女
		else if (9.23 <= date && 10.23 >= date) {con = "天秤座";} //天秤
		else if (10.24 <= date && 11.22 >= date) {con = "天蝎座";} //天蝎.
		else if (11.23 <= date && 12.21 >= date) {con = "射手座";} //射手.
		else if (12.22 <= date && 12.31 >= date) {con = "摩羯座";} //摩羯.
		else if (1.01 <= date && 1.19 >= date) {con = "摩羯座";} //摩羯
		else if (1.2 <= date && 2.18 >= date) {con = "水瓶座";} //水瓶
		else if (2.19 <= date && 3.20 >= date) {con = "双鱼座";} //双鱼
		return con;
	}
	
	public void sign(HttpRequestHelper.Callback callback) {
		GmqLoadingDialog.create(activity, "正在签到...");
		// Both auth and pauth of the logged-in account are sent as GET parameters; the caller's
		// callback decides how the response is parsed.
		String SIGN = ServerCfg.HOST + "/mobi/v6/achievement/sign.json";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", (new LoginBusiness(activity)).getAccount().getAuth());
		params.put("pauth", (new LoginBusiness(activity)).getAccount().getPauth());
		HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
		helper.startGetting(SIGN, params);		
	}
	
	public int parseSign(JSONObject json) throws JSONException {
		// Throws JSONException when data or its upgrade field is missing.
		return json.getJSONObject("data").getInt("upgrade");
	}
	
	public void gotoSignAchievementActivity(int upgrade) {
		Intent intent = new Intent(activity, SignAchievementActivity.class);
		// The upgrade value travels under the key intent_key_upgrade; callers pass 0 when they
		// have no request result.
		intent.putExtra("intent_key_upgrade", upgrade);
		activity.startActivity(intent);
	}
	
	public void setHeadIcon(final ImageView imageView, String url) {
		// The cache is looked up once per instance and reused by later calls.
		if (webCache == null) {
			webCache = WebCacheCfg.getInstance().getWebCache(activity,
					"type_cache_user_head_img");
		}
		
		webCache.get(url, new WebCache.GetCallback() {

			@Override
			public void onProgress(String key, int percent, Object param) {
				
			}

			@Override
			public void onFail(String key, int reason, Object param) {
				
			}

			@Override
			public void onDone(String key, File file, Object param) {
				// The cached file is decoded, then cropped to a circle sized by the bitmap width;
				// progress and failure are ignored, so on failure the view keeps its previous
				// image.
				Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
				if (imageView != null && bitmap != null) {
			        SwitchLogger.d("ulex", "bitmap.width=" + bitmap.getWidth()+ ",bitmap.height="+bitmap.getHeight());        
					imageView.setImageBitmap(BitmapHelper.createCircleImage(bitmap, bitmap.getWidth()));
				}
			}
			
		}, imageView, false);
	}
	
	public interface Callback {
		public void locateSucc(String loc);
	}
	
	public void locate(final Callback callback) {
		LocationManager locationManager = LocationManager.getInstance();
		locationManager.init(activity);
		
		// A successful earlier fix is reused without a new request; only a missing or failed one
		// starts locating.
		VLocation lastLoc = locationManager.getLastLocation();
		
		if (lastLoc == null || !lastLoc.isSucc()) {
			locationManager.locate(new LocationManager.CallBack() {
	
				@Override
				public void onSucc(VLocation location) {
					// Results that arrive after the activity has finished are dropped.
					if (null == activity || activity.isFinishing()) {
						return;
					}	
					locateSucc(location, callback);
				}

				// Failure is silent, so the caller's callback is never called and its placeholder
				// text remains.
				@Override
				public void onFail() {
					
				}
			});
		} else {
			locateSucc(lastLoc, callback);
		}
	}
	
	private void locateSucc(VLocation location, final Callback callback) {
		// Only a non-empty city name is delivered; otherwise the callback is not called.
		String loc = location.getCity();
		if (loc != null && !"".equals(loc)) {
			callback.locateSucc(loc);
		}
	}
}
