/*
 * Handles requests from a page shown in a WebView: each public method takes a JSON string argument
 * and a numeric callback id. Most methods post their work through a new Handler. There they parse
 * the JSON and show a toast, dialog, share popup or activity, or send an integer message to the
 * handler given to the constructor. Replies go through callJsFunction, which runs
 * NativeBridge.returnFromNative with the callback id and a JSON text built from the shared _map.
 * Several methods cast the context to Activity, so it must be one. Where a method parses its
 * argument, a JSONException is printed and the method stops without replying.
 */
package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.ExitDialog;
import com.obrabex.apps.guimiquan.download.FileLoader;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.share.ShareParam;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllJavaScriptInterface {
	private Context _context;
	private WebView _webView;
	/**
	 * Receives integer messages from GoLogin (0), ControleBack (1 or 2) and HideRefresh (4); what
	 * each means is up to the handler's owner.
	 */
	private Handler _handler;
	/**
	 * Reused reply buffer: each reply clears and refills it. It is turned into a string before
	 * callJsFunction is called, so later reuse cannot change a reply already sent.
	 */
	private Map<String, String> _map;
	/**
	 * Created lazily by ToggleLoading and kept for every later toggle.
	 */
	private ProgressDialog _progressDialog;
	/**
	 * Replaced by a new popup on every Share call.
	 */
	private SharePopupWindow _popWindow;
	
	private static final String TAG = AllJavaScriptInterface.class.getSimpleName(); 
	
	public AllJavaScriptInterface(Context context, WebView webView, SharePopupWindow popWindow, Handler handler) {
		_context = context;
		_webView = webView;
		_handler = handler;
		_popWindow = popWindow;
		
		_map = new HashMap<String, String>();
	}
	
	/**
	 * 分享参数说明：
	 * title：标题
	 * desc：描述
	 * image：图片
	 * link：链接
	 * */
	public void Share(final String arg, final int callbackId) {
		SwitchLogger.d(TAG, "call share:" + arg);
	
		if (_context != null) {
			Activity activity = (Activity)_context;
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						SwitchLogger.d(TAG, "called share");
						JSONObject data;
						try {
							data = new JSONObject(arg);							
							ShareParam shareParam = new ShareParam();
							// desc, title, link and image are all required: getString throws for a
							// missing key, the catch below absorbs it and no popup appears.
							shareParam.setContent(data.getString("desc"));
							shareParam.setTitle(data.getString("title"));
							shareParam.setTargetUrl(data.getString("link"));
							shareParam.setImgUrl(data.getString("image"));
							
							// The check is a substring test on the raw argument text, not a key
							// lookup.
							if (arg.contains("mtaId")) {
								shareParam.setMtaId(data.getString("mtaId"));
							}
							
							ULog.d("link:" + shareParam.getTargetUrl());
							_popWindow = new SharePopupWindow(_context, shareParam, "2", "v190_meiliShare");
							// gmqLink is optional; optString passes an empty string when it is
							// absent.
							_popWindow.setPostType(3, data.optString("gmqLink"));
							_popWindow.setHasShareToFriendsItem(true);
							_popWindow.showPopWindow();
						} catch (JSONException e) {
							e.printStackTrace();
						}						
					}
				});
			}
		}		
		
	}
	
	/**
	 * Runs directly on the calling thread and ignores both arguments.
	 */
	public void ShowExitDialog(final String arg, final int callbackId){
		Activity activity = (Activity)_context;
		new ExitDialog(activity).show();
	}
	
	/**
	 * tip显示，参数说明：
	 * msg：要显示的信息
	 * */
	public void MakeToast(final String arg, final int callbackId) {
		SwitchLogger.d(TAG, "called tipShow,data:" + arg);
		// new Handler() binds to the looper of the calling thread, so the work runs later on that
		// same thread rather than inside this call; the other posting methods below follow the
		// same pattern.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject data;
				try {
					data = new JSONObject(arg);				
					
					SwitchLogger.d(TAG, "show tip");
					Tip.show(_context, data.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * 点击打开时间选择日期时间选择器,返回时间
	 */
	public void ShowDatePickerDialog(final String arg, final int callbackId){
		SwitchLogger.d(TAG, "called showTimePickerDialog ");
		Handler handler = new Handler();
		
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The picker opens on the current day.
				Calendar cd = Calendar.getInstance();
				
			    DatePickerDialog dialog = new DatePickerDialog(_context, 
			    		new DatePickerDialog.OnDateSetListener(){
			    			@Override
							public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			    				SimpleDateFormat sddf = new SimpleDateFormat("yyyy-MM-dd");
			    				// Picker months are zero-based, hence the +1. The first day of
			    				// January gives year-1-1, which the yyyy-MM-dd pattern still
			    				// parses without zero padding.
			    				String time = new StringBuilder().append(String.valueOf(year)).append("-").
			    						append(String.valueOf(monthOfYear+1)).append("-").append(String.valueOf(dayOfMonth)).toString();
			    				try {
									Date d = sddf.parse(time);
									
									_map.clear();
									// The reply is the chosen day's local midnight in whole
									// seconds, sent as a quoted string under the key time.
									_map.put("time", String.valueOf(d.getTime()/1000));
									callJsFunction(_webView, callbackId, simpleMapToJsonStr(_map));
								} catch (ParseException e) {
									e.printStackTrace();
								}
			    				SwitchLogger.d(TAG, "year:" + year + ",month:" + monthOfYear + ",day:" + dayOfMonth);
							}
			    			
			    		}, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
			    
			    dialog.show();
				
			}

		});
	    
	}
	
	/**
	 * mta
	 */
	public void MtaReport(final String arg, final int callbackId){
	
	    SwitchLogger.d(TAG, "h5 h5 h5 h5 h5 h5 h5 h5 mtaReport :" + arg);
		
		Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				JSONObject obj;
						
					try {
						obj = new JSONObject(arg);
						String id = obj.getString("id");
		                //acs_testNum每天只上报一次
		                if (id.equals("acs_testNum") && !isReport()) {
		                	SwitchLogger.d(TAG, "h5 h5 h5 h5 h5 h5 h5 h5  no mtareport");
		    				return;
		    			}
						
		                
	                    //call mta 
		                if(!obj.has("url")){
		                	MtaNewCfg.count(_context, id);
		                }else{
		                	String url = obj.getString("url");
		                	Properties prop = new Properties();
					    	prop.put("url", url);
		                	MtaNewCfg.count(_context, id, prop);
		                }
					} catch (JSONException e) {
						e.printStackTrace();
					}

	    			
			}

			
		});
	    
	}
	
	/*
	  弹出dialog显示提示
	 	content:提示信息
	    affirm:返回选择（确定，取消）bool: true false
	 */
	public void HintDialog(final String arg, final int callbackId){
		SwitchLogger.d(TAG, "call hintDialog");
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
				try {
					JSONObject json = new JSONObject(arg);
					String msg = json.getString("content");
					dialog.setMessage(msg);
					dialog.setTitle("提示");
					dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirm replies affirm "true" and cancel replies affirm "false",
							// both as strings; closing the dialog without a button sends no reply.
							_map.clear();
							_map.put("affirm", "true");
							callJsFunction(_webView, callbackId, simpleMapToJsonStr(_map));
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_map.clear();
							_map.put("affirm", "false");
							callJsFunction(_webView, callbackId, simpleMapToJsonStr(_map));
							dialog.dismiss();
						}
					});
					dialog.create().show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/*
	  同步数据模型
	 */
	public void SyncModel(final String arg, final int callbackId){
		// Runs synchronously on the calling thread and replies on every call, logged in or not.
		SwitchLogger.d(TAG, "call SyncModel:" + arg);
		LoginBusiness lb = new LoginBusiness(_context);
		// The app object always carries the install channel and server host.
		Map<String, String> appMap = new HashMap<String, String>();
        String channel = GmqUtil.getInstallChannel(_context);
        appMap.put("app", channel);
        appMap.put("host", ServerCfg.HOST);
        
		if(lb.isLogon()){ //是否登录
			SwitchLogger.d(TAG, "login success");
			
			Account account = lb.getAccount();
			String auth = account.getAuth();
			String pauth = account.getPauth();
			String uId = account.getUid();
			
			_map.clear();
			_map.put("auth", auth);
			_map.put("pauth", pauth);
			_map.put("uId", uId);
			
			
			SwitchLogger.d(TAG, TAG + " start to call js function--------------------------");
			callJsFunction(_webView, callbackId, loginInfoToJsonStr("user", _map, "app", appMap));
		} else {
			SwitchLogger.d(TAG, "login fail");
			// With the map empty the reply is {"user":{},"app":{...}}, so the page can tell there
			// is no login.
			_map.clear();
			//此时并没有登录
			callJsFunction(_webView, callbackId, loginInfoToJsonStr("user", _map, "app", appMap)); 
		}
	}
	
	public void GoLogin(final String arg, final int callbackId) {
		SwitchLogger.d(TAG, "call GoLogin");
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				LoginBusiness loginBusiness = new LoginBusiness(_context);
				// Message 0 reaches the host handler before the login dialog opens; the page gets
				// no reply.
				_handler.sendEmptyMessage(0);
				loginBusiness.showLoginDialog(null);
			}
		});
	}
	
	public void GoBack(final String arg, final int callbackId) {
		SwitchLogger.d(TAG, "call finishActivity");
		
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The context must be the Activity that should close.
				Activity instance = (Activity)_context;
				instance.finish();
			}
		});
	}
	
	public void ShowActionSheet(String arg, final int callbackId){
		SwitchLogger.d(TAG, "call showChoiceBox");
		// Unlike most methods this builds the dialog directly on the calling thread; a null
		// argument does nothing.
		if(arg != null){
			AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
			JSONObject json;
			try {
				json = new JSONObject(arg);
				dialog.setTitle(json.getString("title"));
				JSONArray options = json.getJSONArray("options");
				// The array is created as String[] so the cast in setItems succeeds, and toString
				// turns non-string options into text.
				Object[] items = new String[options.length()];
				for(int i = 0; i < options.length(); i++){
					items[i] = options.get(i).toString();
				}
				dialog.setItems((String[])items, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_map.clear();
						// which is the zero-based position of the tapped option, so the second
						// item replies {"index":"1"}.
						_map.put("index", String.valueOf(which));
						callJsFunction(_webView, callbackId, simpleMapToJsonStr(_map));
						dialog.dismiss();
					}
				});
				dialog.create().show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ;
		}
	}
	
	//返回是否拦截返回键
	public void ControleBack(final String arg, final int callbackId){
		SwitchLogger.d(TAG, "call ControleBack:" + arg);
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject json;
				try {
					json = new JSONObject(arg);
			        // isControle true sends message 2 and false sends 1; a missing key sends
			        // nothing.
			        if (json.getBoolean("isControle")) {
						_handler.sendEmptyMessage(2);
					}else {
						_handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//收藏详情页
	public void ShowCollectionDetail(final String arg, final int callbackId){
		SwitchLogger.d(TAG, "call ShowCollectionDetail:" + arg);
		Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				JSONObject json;
				try {
					json = new JSONObject(arg);
					// Both url and name are required; they become the URL and title extras of a
					// new H5Activity.
					String url = json.getString("url");
					String name = json.getString("name");
		            Intent _i = new Intent();
		            _i.setClass(_context, H5Activity.class);
		            _i.putExtra(H5Activity.INTENT_URL, url);
		            _i.putExtra(H5Activity.INTENT_TITLE, name);
		            _context.startActivity(_i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void ToggleLoading(String arg, final int callbackId) {
		SwitchLogger.d(TAG, "call ToggleLoading" + _context);
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Each call flips one shared dialog, hiding it if shown and showing it otherwise.
				// The first call creates and shows it, so a later call is needed to hide it.
				if (_progressDialog != null) {
					SwitchLogger.d(TAG, " ToggleLoading is show:" + _progressDialog.isShowing());
					if (_progressDialog.isShowing()) {
						_progressDialog.cancel();
					}else {
						_progressDialog.setMessage("正在加载...");
						_progressDialog.show();
					}
				}else {
					SwitchLogger.d(TAG, " ToggleLoading is null");					
					_progressDialog = new ProgressDialog(_context);
					// The back key cannot dismiss it; within this class only another ToggleLoading
					// call hides it.
					_progressDialog.setCancelable(false);
					_progressDialog.setMessage("正在加载...");
					_progressDialog.show();
				}					
			}
		});
	}

	public void HideRefresh(String arg, int callbackId) {
		SwitchLogger.d(TAG, "call HideRefresh:" + arg);
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Only forwards message 4; the argument is logged but never read.
				_handler.sendEmptyMessage(4);
			}
		});		
	}
	
	private void callJsFunction(final WebView webView, final int callbackId, final String param) {
		// Needs an Activity context. The script runs via loadUrl on the UI thread whichever thread
		// calls this. param is spliced in raw as a JavaScript expression, so it must be a valid
		// literal such as a JSON object or null.
		Activity activity = (Activity)_context;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl("javascript:NativeBridge.returnFromNative(" + callbackId + "," + param + ")");				
			}
		});
		
		// Logged right after scheduling, possibly before the script has run.
		SwitchLogger.d(TAG, "callJsFunction==>" + ("javascript:NativeBridge.returnFromNative(" + callbackId + "," + param + ")"));
	}
	
	private String simpleMapToJsonStr(Map<String,String> map){
		// A null or empty map becomes the literal null, which the page receives as its argument.
		if(map == null || map.isEmpty()){
			return "null";
		}
		String result = "{";
		Set<?> set = map.keySet();
		for(Object key:set){
			// Keys and values are quoted as they stand, so every value arrives as a string: a map
			// of index to 2 gives {"index":"2"}.
			result += "\"" + key + "\":" + "\"" + map.get(key) + "\",";
		}
		// Drops the comma left after the last entry.
		result = result.substring(0, result.length()-1);
		return result + "}";
	}
	
	/**
	 * Nests each map under its own key. Both maps must be non-null, since keySet is called on
	 * each.
	 */
	public static String loginInfoToJsonStr(String object, Map<String,String> user, String object1, Map<String,String> app){
		Log.e("tag", app.toString());
		String result = "{\"" + object + "\":{";
		Set<?> userSet = user.keySet();
		
		for(Object key:userSet){
			result += "\"" + key + "\":" + "\"" + user.get(key) + "\",";
		}
		// The trim is skipped for an empty map; otherwise it would cut off the opening brace.
		if(userSet.size() > 0){
			result = result.substring(0, result.length()-1);
		}
		result += "},\"" + object1 + "\":{";
		Set<?> appSet = app.keySet();
		for(Object key:appSet){
			result += "\"" + key + "\":" + "\"" + app.get(key) + "\",";
		}
		if(appSet.size() > 0){
			result = result.substring(0, result.length()-1);
		}
		return result + "}}";
	}
	


    /**
     * Returns false only when the stored month and day equal today's. Otherwise it stores today
     * and returns true, so the first call on a given day returns true and later ones that day
     * return false.
     */
    private boolean isReport(){
        boolean result = true;

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based; after +1 the stored range is 1 to 12, so the default 0
        // never matches and the very first call returns true.
        int mMonth = calendar.get(Calendar.MONTH) + 1;// 0-11
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        String fileName = _context.getPackageName() + "_jsMTAReport";
        SharedPreferences sp = _context.getSharedPreferences(fileName,
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int month = sp.getInt("last_report_month", 0);

        int day = sp.getInt("last_report_day", 0);
        if (mMonth == month) {
            if (mDay == day) {
                result = false;
            } else {
                editor.putInt("last_report_month", mMonth);
                editor.putInt("last_report_day", mDay);
                // new_life is written as true on every new-day update.
                editor.putBoolean("new_life", true);

                editor.commit();
            }
        } else {
            editor.putInt("last_report_month", mMonth);
            editor.putInt("last_report_day", mDay);
            editor.putBoolean("new_life", true);

            editor.commit();
        }

        return result;

    }
    
    public void Download(String arg, final int callbackId) {
    	SwitchLogger.d(TAG, "call Download:" + arg);
    	final String jsonData = arg;
    	Handler handler = new Handler();
    	handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(jsonData);
					String url = json.getString("url");
					String title = json.getString("title");
					String desc = json.getString("desc");
					// The event is counted with the url before loading starts; url, title and desc
					// are all required.
					MtaNewCfg.count(_context, "v180_jingpin_download", url);
					// From API level 9 the file goes to FileLoader.load with title and
					// description; below that only the URL is opened.
					if(Build.VERSION.SDK_INT >= 9){
						FileLoader.load(_context, url, title, desc);
					}else{
						FileLoader.openUrl(_context, url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }
	
}
