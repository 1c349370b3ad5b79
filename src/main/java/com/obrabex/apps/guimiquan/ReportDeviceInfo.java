/*
 * Sends app usage events and device details to the server as HTTP GET requests, through one shared
 * instance obtained from initDeviceInfo. Both public methods first call isReady, which reloads the
 * logged-in account's uid, auth and pauth into fields and reports whether the network is
 * connected; nothing is sent while offline. The return_app event is limited per account and per
 * calendar day by a SharedPreferences entry written only after the server call succeeds.
 * bindDeviceInfo passes the response to the caller's callback, while reportDeviceInfo handles its
 * own response.
 */
package com.obrabex.apps.guimiquan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDeviceInfo {
    
	/**
	 * Values sent as the "action" parameter of reportDeviceInfo; only report_return_app gets
	 * special handling in this class.
	 */
	public static final String report_open_app = "open_app";
	public static final String report_return_app = "return_app";

	public static final String report_clk_4th_pic = "clk_4th_pic";
	public static final String report_prompt_upgrade_layer = "prompt_upgrade_layer";  //弹提示升级用户 
	public static final String report_clk_upgrade_btn = "clk_upgrade_btn";       //点击弹提示升级用户 
    
    /**
     * Created on the first initDeviceInfo call and returned unchanged on every later call.
     */
    public static ReportDeviceInfo deviceInfo = null;
    
    private final String TAG = ReportDeviceInfo.class.getSimpleName();
    /**
     * Built from ServerCfg.HOST when the single instance is constructed, so a later change to HOST
     * does not reach this URL, unlike reportUrl, which is rebuilt on each call.
     */
    private final String BIND_DEVICE_INFO = ServerCfg.HOST + "/mobi/v1/user/bind_device.json";
    private final String DATE_FORMATE = "yyyy-MM-dd";
    private String auth = null;
    private String pauth = null;
    /**
     * uid starts empty and auth and pauth start null; isReady overwrites all three on every call.
     */
    private String uid = "";

    private ReportDeviceInfo() {}
    
    public static ReportDeviceInfo initDeviceInfo(){
         if(deviceInfo==null){
        	 deviceInfo =  new ReportDeviceInfo();
         }
         return deviceInfo;
     }    

    
    /**
     * Credentials are refreshed even when the result is false, and the result reflects
     * connectivity only, not whether an account is logged in.
     */
    private boolean isReady(Context context) {
    	LoginBusiness loginBusiness = new LoginBusiness(context);
    	uid = loginBusiness.getAccount().getUid();
    	auth = loginBusiness.getAccount().getAuth();
    	pauth = loginBusiness.getAccount().getPauth();
    	
    	return NetUtil.isConnected(context);    	
    }   
    
    //上报应用行为统计
    public synchronized void reportDeviceInfo(final Activity activity,final String actionEvent){
      	
    	if(!isReady(activity)){
            SwitchLogger.d(TAG, TAG + "====not valid net ====");
    		return;
    	}
    	
        // return_app 每天只上报一次
        if (actionEvent.equals(report_return_app)) {
            // Must run after isReady, because the preference key is built from the uid that
            // isReady just loaded.
            boolean isSendeed = isReportReturnAppTimeToday(activity);
            if (isSendeed) {
                return;
            }
        }
    	
    	String deviceId = IdUtil.getDeviceUniqueId(activity);
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("udid", deviceId);
    	params.put("client", "android");
    	params.put("action", actionEvent);
    	// The version name is sent as text, and String.valueOf turns a null name into "null"
    	// rather than failing.
    	params.put("version", String.valueOf(ActivityUtil.getCurrentVersionName(activity)));
    	
    	String reportUrl = ServerCfg.HOST + "/report/app_action.json";
    	// Only onSuccess does any work, so a failed request leaves the day unmarked and the next
    	// return_app on the same day is sent again; the day is also not marked if the activity is
    	// already finishing.
    	HttpRequestHelper requestHelper = new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {	
			@Override
			public void onSuccess(Object obj) {
				// 记录 return_app 当天已上报
				if (actionEvent.equals(report_return_app) && activity!=null && !activity.isFinishing()) {
					saveReportReturnAppTimeToday(activity);
				}
			}
			@Override
			public void onError(int ret) {
			}
			@Override
			public Object doParse(JSONObject obj) throws JSONException {
				return null;
			}
		});
    	requestHelper.startGetting(reportUrl, params);
    	
    }
    
    
    /**
     * Calls isReady again only to reload uid and ignores its connectivity result; with uid "42"
     * the key is "return_app_42" and the value is the current day as a yyyy-MM-dd string, written
     * synchronously by commit.
     */
    private void saveReportReturnAppTimeToday(Context context) {
    	isReady(context);
        SharedPreferences shardPref = context.getSharedPreferences(
        		"post_shared_preferences",
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = shardPref.edit();
        SimpleDateFormat sd = new SimpleDateFormat(DATE_FORMATE, Locale.getDefault());
        String nowTime = sd.format(new Date());
        editor.putString("return_app_"+uid, nowTime);
        editor.commit();
        SwitchLogger.d(TAG, TAG+" saveReportReturnAppTimeToday nowTime："+nowTime);
    }
    
    /**
     * Compares day strings in the same format the save uses, so an entry from an earlier day, or
     * from another account's key, gives false and the event is sent.
     */
    private boolean isReportReturnAppTimeToday(Context context){
        SharedPreferences shardPref = context.getSharedPreferences(
        		"post_shared_preferences",
                Context.MODE_PRIVATE
        );
        String saveReportTime = shardPref.getString("return_app_"+uid, "");
        SimpleDateFormat sd = new SimpleDateFormat(DATE_FORMATE, Locale.getDefault());
        String nowTime = sd.format(new Date());
        SwitchLogger.d(TAG, TAG+" isReportReturnAppTimeToday saveReportTime:"+saveReportTime+",nowTime:"+nowTime);
        return nowTime.equals(saveReportTime);
    }
    
    //上报终端信息
    public synchronized void bindDeviceInfo(Activity activity,HttpRequestHelper.Callback dataResponse) {
        
        // auth and pauth sent below come from this isReady call; when offline, dataResponse is
        // never invoked.
        if (isReady(activity)) {
            
            String deviceId = IdUtil.getDeviceUniqueId(activity);
            String systemVersion = Build.VERSION.RELEASE;
            String deviceModel = Build.MODEL;
            int width = DeviceInfo.getScreenWidth(activity);
            int height = DeviceInfo.getScreenHeight(activity);
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceid",deviceId);
            // The client is sent as "0" here but as "android" in reportDeviceInfo.
            params.put("client","0");
            params.put("auth",auth);
    		params.put("pauth",pauth);
            params.put("system",systemVersion);
            params.put("model",deviceModel);
            // For example, a width of 1080 and a height of 1920 give "1080x1920".
            params.put("screen",width + "x" + height);
            
            SwitchLogger.d(TAG, TAG+" bind client device information deviceId：" + deviceId+"，deviceModel："+deviceModel+"，systemVersion："+ systemVersion+"，width * height："+width+" * "+height);
            
            HttpRequestHelper requestHelper = new HttpRequestHelper(activity, dataResponse);
            requestHelper.startGetting(BIND_DEVICE_INFO, params);
        } 
        else {
            SwitchLogger.d(TAG, TAG + "====not valid net ====");
        }
    }   
    
  
}
