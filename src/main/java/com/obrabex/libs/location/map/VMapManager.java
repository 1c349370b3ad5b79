/*
 * Wraps a BMapManager built per instance and offers three asynchronous services: geocoding an
 * address, reverse-geocoding a coordinate, and centring a VMapView on a named province or city.
 * Each search builds its own MKSearch bound to a MyMKSearchListener, which releases the search on
 * its first callback and forwards address results to a ResultCallBack. City centring reads a
 * GBK-encoded JSON asset on a worker thread and caches the text in _cityCenterString. It tries the
 * municipalities, provinces and other arrays in that order and hands the centre back through a
 * Handler. start, stop and destroy pass straight through to BMapManager.
 */
package com.obrabex.libs.location.map;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VMapManager {
	/**
	 * Asset with arrays municipalities, provinces and other; each entry has a name n and a centre
	 * string g, and province entries also nest a cities array.
	 */
	private final static String CITY_CENTER_FiLE_NAME = "BDM_cityCenter.txt";
	/**
	 * Handler message codes: success carries a CityCenter in obj, error carries nothing.
	 */
	private final static int CITY_CENTER_SUCC = 0;
	private final static int CITY_CENTER_ERROR = 1;
	
	/**
	 * Instance from the latest create() call; clear() destroys and drops it.
	 */
	private static VMapManager _vMapManager = null;
	
	private BMapManager _bMapManager = null;
	/**
	 * Asset text cached after the first successful read; it stays null after a failed read, so the
	 * next lookup tries again.
	 */
	private String _cityCenterString = null;
	
	/** 城市中心点位置 */
	private class CityCenter {
		/**
		 * Filled only by getCityCenterFromJsonPojo from the g string; zoom goes unchanged to
		 * VMapView.setZoom.
		 */
		private double lat;
		private double lon;
		private int zoom;
	}
	
	/**
	 * Receives results of searchLocation and searchNearbyAddress. onFail may come synchronously
	 * from the search method when the request is refused, or later from the listener; with POI
	 * results, onLoction may come before onAddress.
	 */
	public interface ResultCallBack {
		void onLoction(double lat, double lon);
		void onAddress(List<String> addressList);
		void onFail();
	}
	
	public interface CityCenterCallBack {
		void onSucc(String province, String city);
		void onFail(String province, String city);
	}

	private VMapManager(Application application) {
		init(application);
	}
	
	/**
	 * 总是创建一个新的VMapManager，换句话说VMapManager可能会被创建多次
	 */
	public static VMapManager create(Application application) {
		// The previous instance is replaced without destroy(), so its owner has to release it, as
		// VMapActivity does in onDestroy.
		_vMapManager = null;
		if(_vMapManager == null) {
			_vMapManager = new VMapManager(application);
		}
		return _vMapManager;
	}
	
	/**
	 * Destroys only the instance kept by the latest create() call.
	 */
	public static void clear() {
		if(_vMapManager != null) {
			_vMapManager.destroy();
		}
		_vMapManager = null;
	}
	
	private void init(Application application) {
		Context applicationContext = application.getApplicationContext();
		_bMapManager = new BMapManager(applicationContext);

		// The result is only logged; the instance is built whatever init returns.
		boolean succ = _bMapManager.init(null);
		logMsg("mapManager init result:" + succ);
	}
	
	/**
	 * Package-private, so only this package, such as VMapActivity.onDestroy, can release the
	 * BMapManager.
	 */
	void destroy() {
		if(_bMapManager != null) {
			logMsg("mapManager destroy");
			_bMapManager.destroy();
		}
	}
	
	public void start() {
		if(_bMapManager != null) {
			logMsg("mapManager start");
			boolean succ = _bMapManager.start();
			logMsg("mapManager start:" + succ);
		}
	}
	
	public void stop() {
		if(_bMapManager != null) {
			logMsg("mapManager stop");
			boolean succ = _bMapManager.stop();
			logMsg("mapManager stop:" + succ);
		}
	}
	
	/**
	 * 地理编码：根据地址和城市获取位置
	 */
	public void searchLocation(String address, String city, ResultCallBack callback) {
		MKSearch mkSearch = new MKSearch();
		// isGeocode true lets a reply without POIs still report its point through onLoction.
		mkSearch.init(_bMapManager, new MyMKSearchListener(mkSearch, callback, true));
		// As in searchNearbyAddress, on an immediate failure no listener callback will arrive, so
		// the search is destroyed here and the caller is notified once.
		int result = mkSearch.geocode(address, city);
		// logMsg joins its parts with no separator, so a code of 0 logs as "searchLocation
		// result0".
		logMsg("searchLocation result", result);
		if(result != 0) {
			callback.onFail();
			mkSearch.destory();
		}
	}
	
	private MKSearch getMKSearch() {
		MKSearch mkSearch = new MKSearch();
		return mkSearch;
	}
	
	/**
	 * 通过位置lat,lon获取附近的位置（逆地理编码）
	 */
	public void searchNearbyAddress(double lat, double lon, ResultCallBack callback) {
		MKSearch mkSearch = getMKSearch();
		// isGeocode false means a reply without POIs is reported as onFail.
		mkSearch.init(_bMapManager, new MyMKSearchListener(mkSearch, callback, false));
		// Degrees are scaled to micro-degrees, and the int cast truncates toward zero; e.g. lat
		// 31.2345678 becomes 31234567.
		int result = mkSearch.reverseGeocode(
						new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6)));
		// A non-zero code means no listener callback will release the search, so it is destroyed
		// here and the caller gets one onFail.
		if(result != 0) {
			logMsg("mapManager searchNearchAddress fail");
			callback.onFail();
			mkSearch.destory();
		}
	}

	/**
	 * 定位到城市中心位置
	 * @param province 省的名称，为null的时候表示是按照直辖市和市级方式处理
	 * @param city 省里面的市级名称或者直辖市名称，为null的时候表示按照省级别处理
	 */
	public void setCityCenterInMap(final String province, final String city, 
									final VMapView vMapView, final CityCenterCallBack callback) {
		// new Handler() binds to the calling thread's Looper, so this method must be called on a
		// thread that has one, normally the UI thread; handleMessage then runs there and updates
		// vMapView from that thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case CITY_CENTER_SUCC: {
						CityCenter cityCenter = (CityCenter)msg.obj;
						double lat = cityCenter.lat;
						double lon = cityCenter.lon;
						int zoom = cityCenter.zoom;
						
						// Centre is applied before zoom, then the caller gets back the same
						// province and city it passed in.
						vMapView.setMapCenter(lat, lon);
						vMapView.setZoom(zoom);
						
						callback.onSucc(province, city);
						break;
					}
					case CITY_CENTER_ERROR: {
						callback.onFail(province, city);
						break;
					}
				}
			}
			
		};
		// Asset reading and JSON parsing run off the calling thread; each call starts a new
		// thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CityCenter cityCenter = getCityCenter(province, city);
				if(cityCenter == null) {
					handler.sendEmptyMessage(CITY_CENTER_ERROR);
				} else {
					handler.obtainMessage(CITY_CENTER_SUCC, cityCenter).sendToTarget();
				}
			}
		}).start();
	}
	
	private String getCityCenterString() {
		String result = null;
		if(_cityCenterString != null) {
			result = _cityCenterString;
		} else {
			Context context =_bMapManager.getContext();
			try {
				InputStream inStream = null;
				inStream = context.getResources().getAssets().open(CITY_CENTER_FiLE_NAME);
				if(inStream != null) {
					// available() is taken as the whole asset length, and one read() fills the
					// buffer before the bytes are decoded as GBK.
					int size = inStream.available();
					byte[] buffer = new byte[size];
					inStream.read(buffer);
					_cityCenterString = new String(buffer, "gbk");
					result = _cityCenterString;
				}
			} catch (IOException e) {
				// On failure nothing is cached and null is returned, which getCityCenter turns
				// into a null centre.
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private CityCenter getCityCenter(String province, String city) {
		CityCenter cityCenter = null;
		
		String content = getCityCenterString();
		if(content == null) {
			cityCenter = null;
		} else {
			try {
				// All three arrays must exist; a missing one throws JSONException, and the whole
				// lookup yields null.
				JSONObject json = new JSONObject(content);
				JSONArray municipalities = json.getJSONArray("municipalities");
				JSONArray provinces = json.getJSONArray("provinces");
				JSONArray other = json.getJSONArray("other");
				
				// Municipalities are checked first, so a municipality match wins over a province
				// or other entry with the same name.
				cityCenter = filterCityCenterOfMunicipalities(province, city, municipalities);
				if(cityCenter == null) {
					cityCenter = filterCityCenterOfProvinces(province, city, provinces);
					if(cityCenter == null) {
						cityCenter = filterCityCenterOfOther(province, city, other);
						if(cityCenter == null) {
							cityCenter = null;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				cityCenter = null;
			}
		}
		return cityCenter;
	}
	
	/**
	 * 根据省，市返回中心位置；省为空时在所有省的市中查找
	 */
	private CityCenter filterCityCenterOfProvinces(String province, String city, JSONArray perovinces) {
		int length = perovinces.length();
		// A null or empty province means every province's cities are searched by city name.
		boolean isPorvinceNull = (province == null) || (province.length() <= 0);
		for(int i = 0; i < length; i++) {
			try {
				JSONObject anProvince = perovinces.getJSONObject(i);
				String nString = anProvince.getString("n");
				if(isPorvinceNull || nString.equals(province)) {
					// With a province but no city, the province's own g centre is returned.
					if(!isPorvinceNull && ((city == null) || ("".equals(city)))) {
						String gString = anProvince.getString("g");
						return getCityCenterFromJsonPojo(province, city, gString);
					}
					JSONArray cities = anProvince.getJSONArray("cities");
					int len = cities.length();
					for(int j = 0; j < len; j++) {
						JSONObject anCity = cities.getJSONObject(j);
						String nString2 = anCity.getString("n");
						// Matching is by containment, so the first province in file order that
						// holds a containing city name wins.
						if( equalCityString(nString2, city) ) {
							String gString = anCity.getString("g");
							return getCityCenterFromJsonPojo(province, city, gString);
						}
					}
				}
			} catch (JSONException e) {
				// One malformed entry ends the whole search with null instead of moving on to the
				// next province.
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	private CityCenter filterCityCenterOfMunicipalities(String province, String city, JSONArray municipalities) {
		CityCenter result = null;
		int length = municipalities.length();
		for(int i = 0; i < length; i++) {
			try {
				JSONObject anMun = municipalities.getJSONObject(i);
				String nString = anMun.getString("n");
				// Province is compared exactly and city by containment; in each entry the province
				// test runs first, and the first matching entry wins.
				if( (province != null) && nString.equals(province) ) {
					String gString = anMun.getString("g");
					result = getCityCenterFromJsonPojo(province, city, gString);
					break;
				}
				if( (city != null) && equalCityString(nString, city) ) {
					String gString = anMun.getString("g");
					result = getCityCenterFromJsonPojo(province, city, gString);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed entry stops the scan and leaves the result null.
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same matching rules as filterCityCenterOfMunicipalities, applied to the other array.
	 */
	private CityCenter filterCityCenterOfOther(String province, String city, JSONArray others) {
		CityCenter result = null;
		int length = others.length();
		for(int i = 0; i < length; i++) {
			try {
				JSONObject anMun = others.getJSONObject(i);
				String nString = anMun.getString("n");
				if( (province != null) && nString.equals(province) ) {
					String gString = anMun.getString("g");
					result = getCityCenterFromJsonPojo(province, city, gString);
					break;
				}
				if( (city != null) && equalCityString(nString, city) ) {
					String gString = anMun.getString("g");
					result = getCityCenterFromJsonPojo(province, city, gString);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return result;
	}
	
	private boolean equalCityString(String localCity, String targetCity) {
		// True when the stored name contains the target; e.g. stored "Abc City" matches target
		// "Abc", and an empty target matches every name.
		return localCity.contains(targetCity);
	}
	
	/**
	 * Parses g as "lon,lat|zoom"; e.g. "1.5,2.5|10" gives lon 1.5, lat 2.5 and zoom 10. Province
	 * and city are not used.
	 */
	private CityCenter getCityCenterFromJsonPojo(String province, String city, String gString) {
		CityCenter cityCenter = null;
		if(gString == null) {
			cityCenter = null;
		} else {
			cityCenter = new CityCenter();
			int firstComma = gString.indexOf(",");
			int secondVertical = gString.indexOf("|");
			String longitude = gString.substring(0, firstComma);
			String latitude = gString.substring(firstComma + 1, secondVertical);
			String zoom = gString.substring(secondVertical + 1);
			
			cityCenter.lon = Double.parseDouble(longitude);
			cityCenter.lat = Double.parseDouble(latitude);
			cityCenter.zoom = Integer.parseInt(zoom);
		}
		return cityCenter;
	}
	
	/**
	 * Appends each part's toString with no separator and logs at info level under the tag
	 * VMapManager.
	 */
	private void logMsg(Object... msg) {
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < msg.length; i++) {
			buffer.append(msg[i].toString());
		}
		
		Log.i("VMapManager", buffer.toString());
	}
	
	/**
	 * One listener per MKSearch; every callback, whatever its type, releases that search, so a
	 * listener handles a single result.
	 */
	private class MyMKSearchListener implements MKSearchListener {
		
		private MKSearch _myMkSearch = null;
		private ResultCallBack _callback = null;
		/**
		 * True for searchLocation; it lets onGetAddrResult accept a reply with no POIs as long as
		 * the reply carries a point.
		 */
		private boolean _isGeocode = false;
		
		public MyMKSearchListener(MKSearch mkSearch, ResultCallBack callback, boolean isGeocode) {
			_myMkSearch = mkSearch;
			_callback = callback;
			_isGeocode = isGeocode;
		}
		
		/**
		 * Route, suggestion, share, POI and bus results are not forwarded to the callback; they
		 * only log and release the search.
		 */
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int error) {
			logMsg("onGetWalkingRouteResult");
			destroy();
		}
		
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int error) {
			logMsg("onGetTransitRouteResult");
			destroy();
		}
		
		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error) {
			logMsg("onGetSuggestionResult");
			destroy();
		}
		
		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int error) {
			logMsg("onGetShareUrlResult");
			destroy();
		}
		
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {
			logMsg("onGetPoiResult");
			destroy();
		}
		
		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
			logMsg("onGetPoiDetailSearchResult");
			destroy();
		}
		
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int error) {
			logMsg("onGetDrivingRouteResult");
			destroy();
		}
		
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			logMsg("onGetBusDetailResult");
			destroy();
		}

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			logMsg("onGetAddrResult");
			// The search is released before the result is read; a null result is reported as failure.
			destroy();
			if(result == null) {
				if(_callback != null) {
					_callback.onFail();
				}
				return;
			}
			
			List<MKPoiInfo> poiList = result.poiList;
			// With POIs, the location is reported before onAddress. Without POIs, a geocode's
			// returned point is still reported as the location; otherwise the search fails.
			if(poiList != null) {
				if( (result.geoPt != null) && (_callback != null) ) {
					
					// E6 integers are divided back into degrees; e.g. 31234567 becomes 31.234567.
					double lat  = result.geoPt.getLatitudeE6() / 1E6;
					double lon = result.geoPt.getLongitudeE6() / 1E6;
					_callback.onLoction(lat, lon);
				}
				// One entry per POI, in list order, holding that POI's address as is.
				List<String> addressList = new ArrayList<String>();
				for(int i = 0; i < poiList.size(); i++) {
					MKPoiInfo poiInfo = poiList.get(i);
					addressList.add(poiInfo.address);
				}
				if(_callback != null) {
					_callback.onAddress(addressList);
				}
			} else if(_isGeocode && result.geoPt != null) {
				if(_callback != null) {
					_callback.onLoction(result.geoPt.getLatitudeE6() / 1E6,
							result.geoPt.getLongitudeE6() / 1E6);
				}
			} else {
				if(_callback != null) {
					_callback.onFail();
				}
			}
		}
		
		/**
		 * Clears the reference after releasing, so the listener no longer holds the search object.
		 */
		private void destroy() {
			logMsg("mylistener mkSearch destroy");
			_myMkSearch.destory();
			_myMkSearch = null;
		}
		
	}
	
}
