/*
 * Shows a city-scoped list of stream threads from the geo threads endpoint. The city comes either
 * from an incoming cityCode extra or from the device location. setData creates one params map, and
 * getLocationSuccess and toCity rewrite that same map before each dataRefresh, so a request
 * carries either a city name or a city code, never both. A located city name is sent first and
 * then resolved asynchronously into MyCityCode. toCity uses MyCityCode to decide whether the
 * title-bar button posts or jumps back to the located city.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonListActivity;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackLocation;
import com.obrabex.apps.guimiquan.commonList.MainEntityAdapter;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.locationChange.LocationChangeActivity;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.GetAddressUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CityTrendsActivity extends CommonListActivity {
	
	/**
	 * Created in setBackLayout; getLocationSuccess, getLocationFailed and toCity all switch its
	 * state.
	 */
	private CommonLoadingBackLocation commonLoadingBackLocation;
	/**
	 * True while a location attempt is running; the retry click returns early while it is set.
	 */
	private boolean isOnLocation = false;
	private Map<String,String> params;
	/**
	 * Filled only by the getCityCode callback and reset to null on error; it stays null when the
	 * screen opened from an intent code or locating failed.
	 */
	private String MyCityCode;//定位城市的cityCode
	/**
	 * Intent extra key; a non-empty value skips locating and opens that city directly.
	 */
	public static final String NAME_CITY_CODE = "cityCode";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		MtaNewCfg.count(this,"v180_tongcheng_pv") ;
		super.onResume();
	}
	
	@Override
	protected void setData() {
		titleTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_city, 0 );//显示小箭头
		titleTxt.setVisibility( View.GONE );//默认隐藏  先获取位置才能显示
		menuButton.setVisibility(View.GONE);//隐藏发帖按钮
		//设置stream post参数
		int tag	= 17;
		String url = ServerCfg.HOST + "/mobi/v5/stream/threads_geo.json" ;
		// Left empty here; the same map object is filled by getLocationSuccess or toCity before
		// they call dataRefresh.
		params = new HashMap<String, String>();
		super.setData(url, true, "", params, tag);
		String inComingCityCode = getIntent().getStringExtra(NAME_CITY_CODE);
		// isEmpty covers both a missing extra and an empty string, so either falls back to
		// locating.
		if(TextUtils.isEmpty(inComingCityCode)){
			//获取位置（可用上次位置）
			getLocation(true);
		} else {
			toCity(inComingCityCode);
		}
	}
	
	
	private void getLocation(boolean useLastLocation) {
		// Each path below ends in getLocationSuccess or getLocationFailed once a callback fires,
		// and both clear this flag.
		isOnLocation = true;
		LocationManager locationManager = LocationManager.getInstance();
		locationManager.init(getApplicationContext());
		
		//可用上次位置
		if(useLastLocation){
			VLocation lastlLocation = locationManager.getLastLocation();
			if(null != lastlLocation) {
				String city = lastlLocation.getCity();
				if(null != city && !city.equals("")){
					getLocationSuccess(city);
					// Returning here keeps a fresh locate from starting once the cached city is
					// used.
					return;
				}
			}
		}
		locationManager.locate(new LocationManager.CallBack() {
			
			@Override
			public void onSucc(VLocation location) {
				String city = location.getCity();
				if(null != city && !city.equals("")){
					getLocationSuccess(city);
				}else{
					// A fix without a city name is handled like a failed fix.
					onFail();
				}
			}
			
			@Override
			public void onFail() {
				getLocationFailed();
			}
		});
	}
	
	/**
	 * 定位成功后的处理
	 */
	private void getLocationSuccess(String city) {
		isOnLocation = false;
		commonLoadingBackLocation.getlocationSuccess();
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(city);
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendCityPost();
			}
		});
		// Query by name; cityCode and loc are blanked so a code left by an earlier toCity is not
		// sent along.
		params.put("city", city);
		params.put("cityCode", "");
		params.put("loc", "");
		dataRefresh();
		// Completes later; until its callback fires, MyCityCode keeps its previous value, so
		// toCity may still see null.
		getCityCode(city);
		
	}
	
	/**
	 * 定位失败后处理
	 */
	private void getLocationFailed() {
		isOnLocation = false;
		// Retry click: ignored while a location attempt is already running, otherwise it shows the
		// loading state and locates again, still accepting the cached location.
		commonLoadingBackLocation.getlocationFailed(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isOnLocation){
					return ;
				}
				isOnLocation = true;
				commonLoadingBackLocation.beforeLoading();
				getLocation(true);
			}
		});
		titleTxt.setVisibility(View.VISIBLE);
		// Title shows a not-located label; the post button is still offered.
		titleTxt.setText("未定位");
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendCityPost();
			}
		});
	}
	
	/*获取定位城市的cityCode*/
	private void getCityCode(String cityName){
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object object) {
				// Stores the code that doParse extracted.
				MyCityCode = (String) object;
			}
			@Override
			public void onError(int ret) {
				MyCityCode = null;
			}
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				// Expects a data object holding a code string; a missing key throws JSONException
				// before onSuccess is reached.
				String code = json.getJSONObject("data").getString("code");
				return code;
			}
		};
		
		GmsDataMaker gmsDataMaker = new GmsDataMaker();
		gmsDataMaker.getCityCode(this, cityName, listener);
	}
	
	/**
	 * 标题点击
	 */
	@Override
	protected void titleClick(){
		// Request code 19 is matched in onActivityResult to read the chosen city.
		startActivityForResult(new Intent(this,LocationChangeActivity.class), 19);
		overridePendingTransition(R.anim.slide_down_in,R.anim.slide_keep_still);
	}
 
	@Override
	protected void setMainEntityAdapterActivityType(MainEntityAdapter mainEntityAdapter) {
		mainEntityAdapter.setActivityType(3);
	}
	

	@Override
	protected void setBackLayout(CommonLoadingBackBase backLayoutOld,boolean isNeedGoneListView) {
		// Replaces the layout passed in with a location-aware one and always passes true for
		// hiding the list, whatever isNeedGoneListView says.
		commonLoadingBackLocation = new CommonLoadingBackLocation(this);
		commonLoadingBackLocation.setType(1);
		commonLoadingBackLocation.setOnClickCallBack(new CommonLoadingBackLocation.Callback() {
			
			@Override
			public void onLoadingFailedClick() {
				
				// A failed-load click repeats the current request with the current params.
				dataRefresh();
			}

			@Override
			public void onLoadingEmptyClick() {
				sendCityPost();
			}
		});
		super.setBackLayout(commonLoadingBackLocation, true);
	}
	
	@Override
	protected void initLayout(int layoutId) {
		// The layoutId argument is ignored; this screen always uses common_activity_new.
		super.initLayout(R.layout.common_activity_new);
	}
	
	private void sendCityPost() {
		// Logged-in users are counted and the Runnable that opens PostIndexActivity is handed to
		// goPostGms; others get the login dialog.
		LoginBusiness loginBusiness = new LoginBusiness(this);
		if (loginBusiness.isLogon()) {
			// 记录MTA
			MtaNewCfg.count(this, "v180_post_button", "button_tuijian");
			FunctionControlBusiness.getInstance().goPostGms(this, new Runnable() {

						@Override
						public void run() {
							// 跳到发帖页面
							Intent intent = new Intent();
							intent.setClass(CityTrendsActivity.this, PostIndexActivity.class);
							startActivity(intent);
						}
					});
		} else {
			// 去登录
			loginBusiness.showLoginDialog(null);
		}
	}
	/*去城市化---就是去别的城市(含自己定位的城市)*/
	private void toCity(String cityCode){
		// Located city A and chosen city B give a location button whose click reruns toCity(A),
		// which then shows the post button because the codes now match.
		if(MyCityCode != null && !MyCityCode.equals("")){
			if(MyCityCode.equals(cityCode)){
				//定位城市，隐藏定位按钮
				menuButton.setVisibility(View.VISIBLE);
				menuButton.setImageResource(R.drawable.title_btn_post_selector);
				menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						sendCityPost();
					}
				});
			}else{//非定位城市显示定位按钮（可回到定位城市）
				menuButton.setVisibility(View.VISIBLE);
				menuButton.setImageResource(R.drawable.title_btn_location_selector);
				menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						toCity(MyCityCode);
					}
				});
			}
			
		}else{//使用者没开启定位,显示发帖
			// A null or empty MyCityCode falls back to the post button, as when the screen opened
			// with a cityCode extra and never located.
			menuButton.setVisibility(View.VISIBLE);
			menuButton.setImageResource(R.drawable.title_btn_post_selector);
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					sendCityPost();
				}
			});
		}
		// Query by code; city and loc are blanked so a name set by getLocationSuccess is not sent
		// with it.
		params.put("city", "");
		params.put("cityCode", cityCode);
		params.put("loc", "");
		commonLoadingBackLocation.getlocationSuccess();
		titleTxt.setVisibility(View.VISIBLE);
		// Title text is looked up by code in the bundled hometown.json.
		GetAddressUtil getAddressUtil = new GetAddressUtil(this,"hometown.json");
		String cityName = getAddressUtil.getCity(cityCode);
		titleTxt.setText(cityName);
		// The previous city's items are cleared before the refresh so they never show under the
		// new title.
		getDataList().clear();
		dataRefresh();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Every result goes to returnMainEntity first. Only a successful 19 result with both
		// extras switches city, and the city name is otherwise unused because toCity looks it up
		// again.
		super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
		if (RESULT_OK == resultCode && 19 == requestCode){
			String code = data.getStringExtra("code");
			String city = data.getStringExtra("city");
			if(code != null && city != null){
				toCity(code);
			}
		}
	}
}
