/*
 * Lists nearby posts from the geo stream endpoint for either the device's located city or a city
 * picked by hand. initData starts a location lookup. On success the shared params map is filled
 * with the city name and coordinates; on failure a city code saved in preferences is used, or else
 * a retry screen is shown. Picking a city in LocationChangeActivity saves its code and reloads by
 * code alone. The back layout made in setBackLayout is used on each of these paths, so it must
 * exist before any location callback or result arrives.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainSystemItemEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListFragment;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackLocation;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;
import com.obrabex.apps.guimiquan.locationChange.LocationChangeActivity;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.GetAddressUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.HashMap;
import java.util.Map;

public class GmsNearFragment extends CommonListFragment{
	private final String lOG_TAG = GmsNearFragment.class.getSimpleName();
	
	private View headView = null;
	
	private TextView nearTipsTxt = null;
	private TextView changeCityBtn = null;
	private CommonLoadingBackLocation commonLoadingBackLocation;
	/**
	 * Set while a retry started from the failure screen is locating, so repeated taps don't start
	 * another lookup; cleared on success or failure.
	 */
	private boolean isOnLocation = false;
	/**
	 * The map handed to super.setData; later steps change its entries in place before calling
	 * dataRefresh.
	 */
	private Map<String, String> params;
	
	/**
	 * City shown in the tips text; cityCode stays empty when the city came from the device
	 * location.
	 */
	private String cityName = "";
	private String cityCode = "";
	
	@Override
	protected void setData(Bundle savedInstanceState) {
		int reacheRquest = 1;
		
		String url = ServerCfg.HOST + "/mobi/v7/stream/threads_geo.json";
		params = new HashMap<String, String>();
		
		super.setData(reacheRquest, url, true, params);
	}
	
	@Override
	protected void initData() {
		super.initData();
		getLocation();
	}
	
	@Override
	protected void addHeadView(View headView) {
		// Replaces the headView argument with the inflated include_main_near_layout, whose button
		// opens the city picker.
		this.headView = LayoutInflater.from(getActivity()).inflate(R.layout.include_main_near_layout, null);
		this.nearTipsTxt = (TextView) this.headView.findViewById(R.id.near_post_change_location_txt);
		this.changeCityBtn = (TextView) this.headView.findViewById(R.id.near_post_change_location_btn);
		this.changeCityBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startLocationChangeActivity();
			}
		});
		
		super.addHeadView(this.headView);
	}
	
	private void startLocationChangeActivity(){
		MtaNewCfg.count(getActivity(), "v191_change_position");
		
		// Request code 19 must match the check in onActivityResult. Because the host activity
		// starts the picker, Android first delivers the result to the activity's onActivityResult.
		getActivity().startActivityForResult(new Intent(getActivity(), LocationChangeActivity.class), 19);
		getActivity().overridePendingTransition(R.anim.slide_down_in, R.anim.slide_keep_still);
	}
	
	@Override
	protected void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		((MainEntityItemClickListener)onItemClickListener).setOnSystemAdClick(new MainEntityItemClickListener.OnSystemAdClick() {
			
			@Override
			public void onClick(MainSystemItemEntity ad) {
				MtaNewCfg.count(getActivity(), "v180_ad_shouye","ad_near");
			}
		});
		super.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SwitchLogger.d(lOG_TAG, "GmsNearFragment.onActivityResult() resultCode:" + resultCode + ",requestCode:" + requestCode);
		// Returns before touching views or preferences once the activity is gone or finishing.
		if(getActivity() == null || getActivity().isFinishing()){
			SwitchLogger.e(lOG_TAG, " gms near fragment is finish ");
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
		
		if(resultCode == Activity.RESULT_OK && requestCode == 19){
			this.cityCode = data.getStringExtra("code");
			this.cityName = data.getStringExtra("city");
			SwitchLogger.d(this.lOG_TAG, this.lOG_TAG + "，cityCode：" + this.cityCode + "，cityName：" + this.cityName);
			
			// Nulls become empty and whitespace is trimmed, so a blank code or name aborts below
			// and leaves the list unchanged.
			this.cityCode = null == this.cityCode ? "" : this.cityCode.trim();
			this.cityName = null == this.cityName ? "" : this.cityName.trim();
			
			if(this.cityCode.equals("") || this.cityName.equals("")){
				return;
			}
			
			// Shows the city, stores its code for the fallback used when location fails, then
			// reloads by code.
			setNearLocation(true, this.cityName);
			SharedPerferencesUtils.initPerferencesUtils(getActivity()).saveNearChangeLocation(this.cityCode);
			toCity(this.cityCode);
		}
	}
	
	private void getLocation(){
		LocationManager locationManager = LocationManager.getInstance();
		locationManager.init(getActivity());
		
		locationManager.locate(new LocationManager.CallBack() {
			
			@Override
			public void onSucc(VLocation location) {
				if(getActivity() == null || getActivity().isFinishing()){
					return ;
				}
				// A success callback whose location reports !isSucc is handled the same way as a
				// failure.
				if(!location.isSucc()){
					onFail();
				}else{
					getLocationSuccess(location);
				}
			}
			
			@Override
			public void onFail() {
				if(getActivity() == null || getActivity().isFinishing()){
					return ;
				}
				
				getLocationFailed();
			}
		});
	}
	
	private void setNearLocation(boolean isSuccess,String cityName){
		String text = "";
		if(isSuccess){
			text = "当前查看的城市：" + cityName;
		}else{
			text = "定位失败！可手动切换查看";
		}
		nearTipsTxt.setText(text);
	}
	
	private void getLocationSuccess(VLocation location){
		this.isOnLocation = false;
		commonLoadingBackLocation.getlocationSuccess();

		this.cityName = location.getCity();
		this.cityCode = "";
		
		// Example: lon 116.4 and lat 39.9 give loc "116.4_39.9"; cityCode is cleared, so the
		// request carries the name and coordinates.
		params.put("city", cityName);
		params.put("cityCode", this.cityCode);
		params.put("loc", location.getLon() + "_" + location.getLat());
		
		setNearLocation(true, location.getCity());
		dataRefresh();
		showRefreshView();
	}
	
	private void getLocationFailed(){
		this.isOnLocation = false;
		
		// Fall back to the last manually chosen city, if any
		this.cityCode = SharedPerferencesUtils.initPerferencesUtils(getActivity()).getNearChangeLocation();
		this.cityCode = null == this.cityCode ? "" : this.cityCode.trim();
		if(!this.cityCode.equals("")){
			// The saved code is turned back into a name through the hometown.json lookup; a null
			// result shows as an empty city.
			this.cityName = new GetAddressUtil(getActivity(), "hometown.json").getCity(cityCode);
			this.cityName = null == this.cityName ? "" : this.cityName;
			setNearLocation(true, this.cityName);
			toCity(this.cityCode);
		}else{
			setNearLocation(false, "");
			commonLoadingBackLocation.showNearChangeLocation("定位失败！可手动切换查看");
			// The retry listener relocates only when no retry is already running, and shows the
			// loading state first.
			commonLoadingBackLocation.getlocationFailed(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!isOnLocation) {
						MtaNewCfg.count(getActivity(), "v191_relocation");
						GmsNearFragment.this.isOnLocation = true;
						commonLoadingBackLocation.beforeLoading();
						getLocation();
					}
				}}
					);
		}
		
	}
	
	/**
	 * Opposite of the device-location path: city and loc are emptied and only cityCode is set. The
	 * old list is cleared before the refresh, and the banner uses the cityName field, so callers
	 * must set it first.
	 */
	private void toCity(String cityCode){
		params.put("city", "");
		params.put("cityCode", cityCode);
		params.put("loc", "");
		this.commonLoadingBackLocation.getlocationSuccess();
		getDataList().clear();
		dataRefresh();
		showRefreshView();
		setChangeLocation(cityName);
	}
	
	@Override
	protected void setBackLayout(CommonLoadingBackBase backLayout,
			boolean showOrHide) {
		// Builds its own CommonLoadingBackLocation of type 0 and passes it up with true, whatever
		// backLayout and showOrHide were given. Tapping the failed state refreshes; tapping the
		// empty state starts the post flow.
		this.commonLoadingBackLocation =  new CommonLoadingBackLocation(getActivity());
		this.commonLoadingBackLocation.setType(0);
		this.commonLoadingBackLocation.setOnClickCallBack(new CommonLoadingBackLocation.Callback() {
			@Override
			public void onLoadingFailedClick() {
				dataRefresh();
			}
			
			@Override
			public void onLoadingEmptyClick() {
				sendCityPost();
			}
		});
		this.commonLoadingBackLocation.setChangeLocationCallback(new CommonLoadingBackLocation.ChangeLocationCallback() {
			@Override
			public void onChangeLocation() {
				startLocationChangeActivity();
			}
			
			@Override
			public void onEmptyChangeLocation() {
				setChangeLocation(cityName);
			}
		});
		
		this.commonLoadingBackLocation.beforeLoading();
		
		super.setBackLayout(this.commonLoadingBackLocation, true);
	}
	
	private void setChangeLocation(String cityName){
		if(cityName == null){
			cityName = "";
		}
		
		// A null or blank name shows nothing and leaves any earlier text in place.
		if(!cityName.trim().equals("")){
			commonLoadingBackLocation.showNearChangeLocation("当前查看的城市：" + cityName);
		}
	}
	
	private void sendCityPost(){
		LoginBusiness loginBusiness = new LoginBusiness(getActivity());
		// A user who is not logged in gets the login dialog. Otherwise goPostGms decides when the
		// Runnable runs; it rechecks the activity and opens PostIndexActivity with
		// FLAG_ACTIVITY_CLEAR_TOP, which closes any activities above an existing instance in the
		// task.
		if(loginBusiness.isLogon()){
			FunctionControlBusiness.getInstance().goPostGms(getActivity(), new Runnable() {
				
				@Override
				public void run() {
					if(getActivity() == null || getActivity().isFinishing()){
						return ;
					}
					
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(getActivity(), PostIndexActivity.class);
					startActivity(intent);
				}
			});
		}else{
			loginBusiness.showLoginDialog(null);
		}
	}
	
}
