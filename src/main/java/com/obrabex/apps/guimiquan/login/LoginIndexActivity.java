/*
 * Runs the credential login screen: it validates the entered id and password, posts them through
 * the account system, and routes the user on success. A start_type extra of 3 skips the layout and
 * goes straight to MainActivity. Otherwise initView wires the login, register, back,
 * forgot-password and quick-login controls, and a LoginBusiness supplies the account system used
 * by the login click. On success, loginSuccess reads two response flags to choose between
 * MainActivity and the label screen. Both routes finish with RESULT_OK, and register or
 * quick-login results with RESULT_OK likewise finish this screen.
 */
package com.obrabex.apps.guimiquan.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.ReportDeviceInfo;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.BottomListDialog;
import com.obrabex.apps.guimiquan.dialog.CantLoginDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.phonePasswd.PhonePasswdFindActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInputActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginIndexActivity extends BaseActivity {

	private static final String LOG_TAG = LoginIndexActivity.class.getSimpleName();
	
	public static final String OBRABEX_LOGIN_URL = ServerCfg.HOST + "/mobi/login/native.json";
	public static final String PHONE_LOGIN_URL = ServerCfg.HOST_GMS + "/v1/login/phone.json";
	public static final String FORGET_PASSWD_URL = ServerCfg.HOST + "/mobi/account/fogotpwd.json";
	
	private LoginBusiness _loginBusiness;
	
	private Button _registerBtn;
	private Button _loginBtn;
	private ImageButton _backBtn;
	
	/**
	 * Read from the start_type extra, defaulting to 0; only the value 3 changes behaviour here.
	 */
	private int _startType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the branch below, because it fills _startType from the intent.
		getStartType();
		if (3 == _startType) {
			startMainActivity();
			finish();
		} else {
			setContentView(R.layout.activity_login_index);
			initView();
			// Created after the views are wired; the login handler reads it only when tapped, so
			// this order is enough.
			_loginBusiness = new LoginBusiness(this);
		}
	}
	
	private void getStartType() {
		Intent intent = getIntent();
		_startType = intent.getIntExtra("start_type", 0);
		SwitchLogger.d(LOG_TAG, "start type = " + _startType);
	}
	
	private void initView() {
		initObrabexLogin();
		initObrabexRegister();
		initBackBtn();
		initForgetPasswd();
		loginQuick();
	}
	private void findPhonePasswd(){
		Intent intent = new Intent(this, PhonePasswdFindActivity.class);
		// Started without a request code, so finishing that screen never closes this one.
		startActivity(intent);
	}
	private void initForgetPasswd() {
		TextView _forgetPasswd = (TextView) findViewById(R.id.login_forget_passwd);
		// setFlags replaces all paint flags with underline alone, so anti-aliasing is turned back
		// on in the next line.
		_forgetPasswd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		_forgetPasswd.getPaint().setAntiAlias(true);
		_forgetPasswd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchLogger.d(LOG_TAG, "handle forget passwd");
				List<String> btnTextList = new ArrayList<String>();
				btnTextList.add(getResources().getString(R.string.forget_passwd_find_phone));
				
				new BottomListDialog(LoginIndexActivity.this, btnTextList, new BottomListDialog.Callback() {
					@Override
					public void onClick(int index) {
						// Index 0 matches the single entry added above and opens phone password
						// recovery.
						switch (index) {
						case 0:
							SwitchLogger.d(LOG_TAG, "bottom btn, find from phone");
							findPhonePasswd();
							break;
						case 1:
							SwitchLogger.d(LOG_TAG, "bottom btn, find from email");
							break;
						default:
							break;
						}
					}
					@Override
					public void onCancel() {
						SwitchLogger.d(LOG_TAG, "bottom btn, cancel");
						
					}
				}).show();
			}
		});
	}

	private void initBackBtn() {
		_backBtn = (ImageButton) findViewById(R.id.login_title_btn_back);
		_backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before closing. No result is set, so the caller receives
				// RESULT_CANCELED and stays open.
				ActivityUtil.hideInputPanel(LoginIndexActivity.this);
				finish();
			}
		});
	}
	
	private void initBindClientDeviceInfo() {
		// Called only from a successful login, to report this device's info; the second argument
		// is passed as null.
		ReportDeviceInfo.initDeviceInfo().bindDeviceInfo(LoginIndexActivity.this, null);
	}
	
	private void initObrabexLogin() {
		_loginBtn= (Button) findViewById(R.id.login_btn_login);
		_loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchLogger.d(LOG_TAG, "do obrabex login");
				
				// Checks run in order and stop at the first failure with a tip: network, id
				// format, empty password, then password shape.
				if (!NetUtil.isConnected(LoginIndexActivity.this)) {
					Tip.show(LoginIndexActivity.this, R.string.connect_failed);
					return;
				}
				
				final String inputId = getInput(R.id.login_id_input);
				if(!StringUtil.isLegalPhoneNumber(inputId)) {
					Tip.show(LoginIndexActivity.this, R.string.input_correct_id);
					return;
				}
				String inputPasswd = getInput(R.id.login_passwd_input);
				if (null == inputPasswd || inputPasswd.length() <= 0) {
					Tip.show(LoginIndexActivity.this, R.string.login_input_password);
					return;
				}
				// Passwords must be 6 to 16 characters with no spaces. For example, 12345 fails on
				// length and abc 1234 fails on the space.
				if( inputPasswd.contains(" ") || inputPasswd.length() < 6 || inputPasswd.length() > 16)  {
					Tip.show(LoginIndexActivity.this, R.string.input_correct_passwd);
					return;
				}
				
				MtaNewCfg.count(LoginIndexActivity.this, "v120_login_click");
				ActivityUtil.hideInputPanel(LoginIndexActivity.this);
				//网络请求提示框
				GmqLoadingDialog.create(LoginIndexActivity.this, R.string.login_in_progress);
				// The loading dialog opened above is cancelled in both callbacks, so every outcome
				// of the request dismisses it.
				Map<String, String> params = new HashMap<String, String>();
				String loginUrl = OBRABEX_LOGIN_URL;
				// Email uses OBRABEX_LOGIN_URL with an "email" key; everything else uses
				// PHONE_LOGIN_URL with a "phone" key.
				if (StringUtil.isLegalEmail(inputId)) {
					params.put("email", inputId);
					loginUrl = OBRABEX_LOGIN_URL;
				} else {
					params.put("phone", inputId);
					loginUrl = PHONE_LOGIN_URL;
				}
				params.put("password", inputPasswd);
				params.put("deviceid", IdUtil.getDeviceUniqueId(LoginIndexActivity.this));

				// The map this helper returns replaces params, and that map is what gets sent.
				params = GmqUtil.appendStandardParam(LoginIndexActivity.this, params);
				AccountSystem accountSystem = _loginBusiness.getAccountSystem();
				accountSystem.login(loginUrl, params, 1, 
						new AccountSystem.Callback() {
					@Override
					public void onError(int ret) {
						SwitchLogger.e(LOG_TAG, "obrabex login failed");
						GmqLoadingDialog.cancel();
						// Each listed code has its own response. 28 opens a blocking dialog that
						// closes this screen, 39, 40 and 48 show distinct tips, 79 shows
						// CantLoginDialog, and any other code shows the generic failure tip.
						if (28 == ret) {
							userInBalckList();
						} else if (39 == ret) {
							Tip.show(LoginIndexActivity.this, R.string.email_account_not_exist);
						} else if (40 == ret) {
							Tip.show(LoginIndexActivity.this, R.string.account_passwd_wrong);
						} else if (48 == ret) {
							Tip.show(LoginIndexActivity.this, R.string.phone_account_not_exist);
						} else if (ret == 79) {
							new CantLoginDialog(LoginIndexActivity.this).show();
						} else {
							Tip.show(LoginIndexActivity.this, R.string.login_fail);
						}
					}
					@Override
					public void onComplete(JSONObject responseObj) {
						GmqLoadingDialog.cancel();
						Account account = _loginBusiness.getAccount();
						SwitchLogger.d(LOG_TAG, "obrabex login complete,uid=" + account.getUid());
						// Only non-email ids are counted under the phone login event; this uses
						// the same email check that chose the URL.
						if (!StringUtil.isLegalEmail(inputId)) {
							MtaNewCfg.count(LoginIndexActivity.this, "v180_login", "login_phone");
						}
						// Clears the first-login mark and runs the logon hook before device info
						// is bound and the user is routed.
						_loginBusiness.setFirstLogon(false);
						_loginBusiness.onLogon();
						//初始化设备信息
						initBindClientDeviceInfo();
						loginSuccess(responseObj,account);
					}
				});
			}
		});
	}
	
	private void userInBalckList() {
		// Built with an empty cancel label and made non-cancelable below, so confirming is the
		// only way to close it.
		GmqAlertDialog alertDialog = new GmqAlertDialog(this, "你已经被系统拉黑，不能再登录！", 
				"确 定", "", new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				// The isFinishing check avoids calling finish a second time while the screen is
				// already closing.
				if (!isFinishing()) {
					finish();
				}
				return false;
			}
			@Override
			public void onCancel() {
			}
		});
		alertDialog.setCancelble(false);
		alertDialog.show();
	}
	
	private void loginSuccess(JSONObject responseObj,Account account) {
		try {
			// Only when both flags are true does the user go to MainActivity; if either is false,
			// the label screen follows. The combined value is also stored as the user label tag.
			boolean isLabelExits =  JsonParamAnalyze.getBoolean(responseObj, "isLabelExists");
			boolean focusTopics =  JsonParamAnalyze.getBoolean(responseObj, "isFocusTopics");
			boolean isSetLabelSuccess = false;
			if( focusTopics && isLabelExits ) {
				isSetLabelSuccess = true;
			}
			SwitchLogger.d(LOG_TAG, LOG_TAG+" isSetLabelSuccess :"+isSetLabelSuccess);
			SharedPerferencesUtils.initPerferencesUtils(this).setUserLabelTag(isSetLabelSuccess);
			MtaNewCfg.count(this, "v120_login_suc");
			if( isSetLabelSuccess ) {
				startMainActivity();
			} else {
				// Copies the uid, auth and pauth into a new GmqApplication.account with a final
				// argument of 1, then logs the account system out before opening the label screen.
				GmqApplication.account = new Account(account.getUid(), account.getAuth(), account.getPauth(), 1);
				AccountSystem.instance(getApplicationContext()).logout();
				ActivityJump.startLabelActivity(this);
				// RESULT_OK lets the caller close too, just as startMainActivity does.
				setResult(RESULT_OK);
				finish();
			}
		} catch (JSONException e) {
			// A parse failure only prints the trace. The loading dialog is already gone, and the
			// screen stays open with no navigation.
			e.printStackTrace();
		}

	}
	
	private void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Setting RESULT_OK before finishing is what makes LoginAppActivity close itself when it
		// started this screen.
		setResult(RESULT_OK);
		finish();
	}
	
	private void initObrabexRegister() {
		_registerBtn = (Button) findViewById(R.id.login_btn_register);
		_registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchLogger.d(LOG_TAG, "do obrabex register");
				MtaNewCfg.count(LoginIndexActivity.this, "v120_register_click");
				Intent intent = new Intent(LoginIndexActivity.this, PhoneRegisterInputActivity.class);
				// The register screen receives start_type 1. Its RESULT_OK on request 27 closes
				// this screen in onActivityResult.
				intent.putExtra("start_type", 1);
				startActivityForResult(intent, 27);
			}
		});
		
	}
	
	private String getInput(int id) {
		EditText et = (EditText) findViewById(id);
		// The id must name an EditText in this layout; the raw text is returned untrimmed and may
		// be empty.
		return et.getText().toString();
		
	}
	
	private void loginQuick() {
		TextView loginFast = (TextView) findViewById(R.id.login_fast_by_phone);
		loginFast.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		loginFast.getPaint().setAntiAlias(true);
		loginFast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MtaNewCfg.count(LoginIndexActivity.this, "v181_quicksign");
				Intent intent = new Intent(LoginIndexActivity.this, LoginQuickIndexActivity.class);  
				// Uses the quick-login screen's own request code, which onActivityResult accepts
				// alongside 27 and 28.
				startActivityForResult(intent,LoginQuickIndexActivity.LOGIN_QUICK_REQUEST_CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		SwitchLogger.d(LOG_TAG, LOG_TAG+" requestCode :"+requestCode+",resultCode:"+resultCode);
		// 27 is register and 28 is also accepted, as is quick login; a success from any of them
		// passes RESULT_OK up and closes this screen.
		if( resultCode == RESULT_OK ) {
			switch (requestCode) {
			case 27:
			case 28:
			case LoginQuickIndexActivity.LOGIN_QUICK_REQUEST_CODE:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}	
		}
		// Other request codes, and any result other than RESULT_OK, leave this screen open.
		super.onActivityResult(requestCode, resultCode, intent);
		
	}
	
	
	
}
