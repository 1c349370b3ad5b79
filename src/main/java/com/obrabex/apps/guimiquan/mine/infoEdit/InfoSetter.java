/*
 * Submits profile field changes to the server and counts which fields were sent. setParams
 * collects key/value pairs into a map that is seeded on first use with the logged-in account's
 * auth and pauth values. start sends that map to the save_info endpoint through
 * HttpRequestHelper.startGetting. mtaSucc then records one statistics event for each recognized
 * key in the map.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InfoSetter {
	/**
	 * The SUBMIT_PARAMS values are the request parameter names sent to the server, and they are
	 * also the keys that mta matches on.
	 */
	public static final String SUBMIT_PARAMS_NICKNAME = "nickname";
	public static final String SUBMIT_PARAMS_SIGN = "about";
    public static final String SUBMIT_PARAMS_AVATAR = "avatar";
	public static final String SUBMIT_PARAMS_BIRTH = "birth";
	public static final String SUBMIT_PARAMS_HOMETOWN_CODE = "hometownCode";
	public static final String SUBMIT_PARAMS_SHOP_QQ = "qq";
	public static final String SUBMIT_PARAMS_SHOP_DESC = "productDesc";
	public static final String SUBMIT_PARAMS_SHOP_BUSINESSMAN = "businessman";
	public static final String SUBMIT_PARAMS_SHOP_PHONE = "phone";
	
	
	private static final String INFO_SUBMIT_URL = ServerCfg.HOST + "/mobi/v2/user/save_info.json";
	
	
	private Context _context;
	
	private Map<String, String> _paramsMap;
	
	public InfoSetter(Context context) {
		_context = context;
	}
	
	/**
	 * The first call creates the map through getPublicParams, so auth and pauth are in it before
	 * any caller key. A repeated key replaces its earlier value, and passing "auth" would
	 * overwrite the account value.
	 */
	public void setParams(String key, String value) {
		if (_paramsMap == null) {
			_paramsMap = getPublicParams();
		}
		_paramsMap.put(key, value);
	}
	
	public void start(HttpRequestHelper.Callback callback) {
		new HttpRequestHelper(_context, callback).startGetting(INFO_SUBMIT_URL, _paramsMap);
	}
	
	private Map<String, String> getPublicParams() {
		Map<String, String> params = new HashMap<String, String>();
		LoginBusiness loginBusiness = new LoginBusiness(_context);

		String auth = loginBusiness.getAccount().getAuth();
		String pauth = loginBusiness.getAccount().getPauth();
		
		params.put("auth", auth);
		params.put("pauth", pauth);
		
		return params;
	}
	
	/**
	 * Walks every key in the map, including auth and pauth, which mta matches to no event; if
	 * setParams was never called, nothing is counted.
	 */
	public void mtaSucc() {
		if (_paramsMap != null) {
			Iterator<String> iterator = _paramsMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				mta(key);
			}
		}
	}
	
	private void mta(String key) {
		if (SUBMIT_PARAMS_NICKNAME.equals(key)) {
			MtaNewCfg.count(_context, "v180_profile", "profile_name");
		} else if (SUBMIT_PARAMS_SIGN.equals(key)) {
			MtaNewCfg.count(_context, "v180_profile", "profile_signature");
		} else if (SUBMIT_PARAMS_AVATAR.equals(key)) {
			MtaNewCfg.count(_context, "v180_profile", "profile_headPic");
		} else if (SUBMIT_PARAMS_BIRTH.equals(key)) {
			MtaNewCfg.count(_context, "v180_profile", "profile_birthday");
		} else if (SUBMIT_PARAMS_HOMETOWN_CODE.equals(key)) {
			MtaNewCfg.count(_context, "v180_profile", "profile_location");
		}else if (SUBMIT_PARAMS_SHOP_BUSINESSMAN.equals(key)) {
			
		}else if (SUBMIT_PARAMS_SHOP_PHONE.equals(key)) {
			
		}else if (SUBMIT_PARAMS_SHOP_QQ.equals(key)) {
			
		}
	}
}
