/*
 * Requests and checks SMS verification codes for three flows (registration, password reset and
 * quick login), and shows a confirmation dialog before a code is sent. fetch and validate each
 * pick a URL from the flow type and run a blocking HTTP GET on a new thread. They parse the JSON
 * "ret" field and post the outcome through a Handler created on the calling thread, so the
 * Callback runs on that thread. A ret of 0 delivers the whole response object; any other ret, a
 * null response or unparsable JSON delivers an error code instead.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodeBusiness {

	public static final int CODE_LEN = 4;
	
	/**
	 * Flow types passed as fetchCodeType. The URL selectors compare against the literals 1 and 3,
	 * so these values must stay in step with them.
	 */
	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_PASSWD = 2;
	public static final int TYPE_LOGIN_QUICK = 3;
	
	/**
	 * Codes given to Callback.onError are either RET_FAIL, used locally for a missing or
	 * unparsable response, or the server's own nonzero ret, such as the codes below.
	 */
	public static final int RET_SUCC = 0;
	public static final int RET_FAIL = -1;
	//验证码已发送，还可等待
	public static final int RET_CODE_REGISTER_WAIT = 45;
	public static final int RET_CODE_FIND_PASSWD_WAIT = 48;
	// 达到上限
	public static final int RET_CODE_EXCEED_LIMIT = 121;
	// 未发送验证码
	public static final int RET_CODE_EXPIRED = 46;
	// 错误验证码
	public static final int RET_CODE_WRONG = 47;
	// 已注册
	public static final int RET_CODE_REGISTERED = 44;
	
	private static final String LOG_TAG = PhoneCodeBusiness.class.getSimpleName();
	
	/**
	 * Fetch endpoints sit on HOST_GMS. The register and password validate endpoints sit on HOST,
	 * while quick-login validation also goes to HOST_GMS.
	 */
	private static final String REGISTER_FETCH_CODE_URL = ServerCfg.HOST_GMS + "/v2/captcha/phone_register.json";
	private static final String REGISTER_VALIDATE_CODE_URL = ServerCfg.HOST + "/captcha/validate_phone_captcha.json";
	
	private static final String PASSWD_FETCH_CODE_URL = ServerCfg.HOST_GMS + "/v1/captcha/phone_fogotpwd.json";
	private static final String PASSWD_VALIDATE_CODE_URL = ServerCfg.HOST + "/captcha/validate_fogotpwd_captcha.json";
	
	private static final String LOGIN_QUICK_FETCH_CODE_URL = ServerCfg.HOST_GMS + "/v1/captcha/quick_login.json";
	private static final String LOGIN_QUICK_VALIDATE_CODE_URL = ServerCfg.HOST_GMS + "/v1/login/quick_login.json";
	
	/**
	 * Maps 1 to the register URL and 3 to the quick-login URL. Every other value, including 2 or
	 * an out-of-range 7, gets the password-reset URL.
	 */
	private static String getValidateUrlByType(int fetchCodeType) {
		return (1 == fetchCodeType ? REGISTER_VALIDATE_CODE_URL : ((3 == fetchCodeType)? LOGIN_QUICK_VALIDATE_CODE_URL : PASSWD_VALIDATE_CODE_URL));
	}
	
	/**
	 * Handler message kinds. They share values with FETCH_CODE_*, but each method builds its own
	 * Handler, so the two sets never meet.
	 */
	private static final int VALIDATE_CODE_SUCC = 0;
	private static final int VALIDATE_CODE_FAIL = 1;
	
	/**
	 * Sends phone and code to the validate endpoint for the flow. callback.onComplete gets the
	 * full response JSON when ret is 0; otherwise onError gets the ret.
	 */
	public static void validate(final Context context, int fetchCodeType, final String phone, final String code, final Callback callback) {
		// Built on the caller's thread, so that thread needs a Looper, and both callback methods
		// run there rather than on the worker thread.
		final Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case VALIDATE_CODE_SUCC:
					callback.onComplete((JSONObject)msg.obj);
					break;
					
				case VALIDATE_CODE_FAIL:
					callback.onError(msg.arg1);
					break;
				}
			}
		};
		
		final String validateUrl = getValidateUrlByType(fetchCodeType);
		
		new Thread() {

			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("phone", phone);
				params.put("code", code);
				
				// Blocking network call, kept on the worker thread; a null result is reported as
				// RET_FAIL.
				String response = GmqHttpUtil.get(context, validateUrl, params);
				if (null == response) {
					SwitchLogger.e(LOG_TAG, "phone validate code response == null");
					// arg1 carries the code that handleMessage passes to onError; arg2 is not
					// read.
					handler.obtainMessage(VALIDATE_CODE_FAIL, RET_FAIL, -1).sendToTarget();
					return;
				}
				
				SwitchLogger.d(LOG_TAG, "phone validate code response =" + response);
				
				try {
					JSONObject jsonData = new JSONObject(response);
					// getInt throws JSONException when "ret" is missing or not numeric, which
					// lands in the catch below and reports RET_FAIL.
					int ret = jsonData.getInt("ret");
					// Any nonzero ret fails. For example, a response with ret 47 reaches
					// callback.onError(47), the RET_CODE_WRONG value.
					if (ret != 0) {
						//验证码错误或过期
						handler.obtainMessage(VALIDATE_CODE_FAIL, ret, -1).sendToTarget();
						return;
					}
					
					handler.obtainMessage(VALIDATE_CODE_SUCC, jsonData).sendToTarget();
					
				} catch (JSONException e) {
					SwitchLogger.e(e);
					handler.obtainMessage(VALIDATE_CODE_FAIL, RET_FAIL, -1).sendToTarget();
				}
			}
		}.start();
	}
	
	private static final int FETCH_CODE_SUCC = 0;
	private static final int FETCH_CODE_FAIL = 1;
	
	private static String getFetchUrlByType(int fetchCodeType) {
		return (1 == fetchCodeType ? REGISTER_FETCH_CODE_URL : ((3 == fetchCodeType)? LOGIN_QUICK_FETCH_CODE_URL : PASSWD_FETCH_CODE_URL));
	}
	
	/**
	 * Asks the server to send a code to phone for the flow. The success and failure paths mirror
	 * validate, except that only phone is sent.
	 */
	public static void fetch(final Context context, int fetchCodeType, final String phone, final Callback callback) {
		final Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FETCH_CODE_SUCC:
					callback.onComplete((JSONObject)msg.obj);
					break;
					
				case FETCH_CODE_FAIL:
					callback.onError(msg.arg1);
					break;
				}
			}
		};
		
		final String fetchUrl = getFetchUrlByType(fetchCodeType);
		
		new Thread() {

			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("phone", phone);
				
				String response = GmqHttpUtil.get(context, fetchUrl, params);
				if (null == response) {
					SwitchLogger.e(LOG_TAG, "phone fetch code response == null");
					handler.obtainMessage(FETCH_CODE_FAIL, RET_FAIL, -1).sendToTarget();
					return;
				}
				
				SwitchLogger.d(LOG_TAG, "phone fetch code response =" + response);
				
				try {
					JSONObject jsonData = new JSONObject(response);
					int ret = jsonData.getInt("ret");
					// RET_SUCC is 0, so this is the same test as in validate, written the other
					// way round. A wait or limit code such as 45 or 121 falls through to
					// FETCH_CODE_FAIL.
					if (ret == RET_SUCC) {
						handler.obtainMessage(FETCH_CODE_SUCC, jsonData).sendToTarget();
						return;
					}
					
					handler.obtainMessage(FETCH_CODE_FAIL, ret, -1).sendToTarget();
					
				} catch (JSONException e) {
					SwitchLogger.e(e);
					handler.obtainMessage(FETCH_CODE_FAIL, RET_FAIL, -1).sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * Shows a two-button dialog whose text is the confirm string with the phone number appended
	 * directly, with no separator. Through ConfirmAdapter, OK maps to callback.onComplete and
	 * cancel to callback.onCancel.
	 */
	public static void showComfirmDialog(Context context, String phone, ConfirmCallback callback) {
		Resources resources = context.getResources();
		
		String message = resources.getString(R.string.phone_register_confirm);
		message = message + phone;
		
		String cancel = resources.getString(R.string.forget_passwd_cancel);
		String ok = resources.getString(R.string.forget_passwd_ok);
		// Arguments go in the order message, OK label, cancel label, listener.
		new GmqAlertDialog(context, 
					message, 
					ok, 
					cancel, 
					new ConfirmAdapter(callback)).show();
	}
	
	public interface ConfirmCallback {
		public void onComplete();
		public void onCancel();		
	}
	
	/**
	 * Result sink for fetch and validate; onComplete receives the parsed response including its
	 * "ret" field.
	 */
	public interface Callback {
		public void onComplete(JSONObject responseData);
		public void onError(int ret);
	}
	
	/**
	 * Adapts the dialog's callback interface to ConfirmCallback; onOk forwards and then returns
	 * true to the dialog.
	 */
	private static class ConfirmAdapter implements GmqAlertDialog.Callback {

		private ConfirmCallback _callback;
		
		public ConfirmAdapter(ConfirmCallback callback) {
			_callback = callback;
		}
		
		@Override
		public boolean onOk() {
			_callback.onComplete();
			return true;
		}
		
		@Override
		public void onCancel() {
			_callback.onCancel();
		}
		
	}
}
