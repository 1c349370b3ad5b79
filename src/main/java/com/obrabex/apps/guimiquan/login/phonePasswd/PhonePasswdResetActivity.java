/*
 * Final step of phone password recovery. It takes the phone and code passed on by the validate
 * screen and checks the new password locally. It then sends phone, code and password to the server
 * on a background thread. The worker thread reports only success or failure, by posting
 * RESET_PASSWD_SUCC or RESET_PASSWD_FAIL to _handler. The handler dismisses the loading dialog,
 * then either shows a success tip and jumps to the login index or shows a server-busy tip.
 */
package com.obrabex.apps.guimiquan.login.phonePasswd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.FilterInputTextWatcher;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonePasswdResetActivity extends BaseActivity {
	
	private static final String LOG_TAG = PhonePasswdResetActivity.class.getSimpleName();
	/**
	 * Message codes for _handler; the worker sends only these two, and any other value falls to
	 * the empty default branch.
	 */
	private static final int RESET_PASSWD_SUCC = 0;
	private static final int RESET_PASSWD_FAIL = 1;
	private static final String PHONE_PASSWD_RESET_URL = ServerCfg.HOST + "/mobi/account/phone_setpwd.json";
	
	/**
	 * Filled from the "phone" and "code" intent extras in onCreate; getStringExtra yields null
	 * when an extra is absent.
	 */
	private String _phone = null;
	private String _code = null;
	private String _passwd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_passwd_reset);
		getPhoneAndCode();
		initView();
	}
	
	private void getPhoneAndCode() {
		Intent intent = this.getIntent();
		_phone = intent.getStringExtra("phone");
		_code = intent.getStringExtra("code");
	}

	private void initView() {
		initBackBtn();
		initPasswd();
		initSubmit();
	}
	
	private void initPasswd() {
		EditText passwd = (EditText)findViewById(R.id.phone_passwd_reset_passwd_input);
		// The watcher is given a limit of 16; its callback shows a tip that names that limit.
		passwd.addTextChangedListener(new MaxInputTextWatcher(passwd, 16, new MaxInputTextWatcher.Callback() {
			
			@Override
			public void onTextChanged(String currentStr, int maxLen) {
				
			}
			
			@Override
			public void onMaxInputReached(int maxLen) {
				Tip.show(PhonePasswdResetActivity.this, "密码不能超过" + maxLen + "个字符");
			}
			
		}));
		// Given a single space as the filter string; when the watcher reports filtered text, it is
		// logged and a tip about spaces is shown.
		passwd.addTextChangedListener(new FilterInputTextWatcher(passwd, " ", new FilterInputTextWatcher.Callback() {
			
			@Override
			public void onFiltered(String filteredStr) {
				SwitchLogger.d(LOG_TAG, "filteredStr=[" + filteredStr +"]");
				Tip.show(PhonePasswdResetActivity.this, R.string.passwd_contain_space);
			}
		}));
	}
	
	private void initBackBtn() {
		ImageButton backBtn = (ImageButton)findViewById(R.id.phone_passwd_reset_title_btn_back);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhonePasswdResetActivity.this.finish();				
			}
		});
	}
	
	private void initSubmit() {
		ImageButton resetSubmit = (ImageButton)findViewById(R.id.phone_passwd_reset_title_btn_submit);
		resetSubmit.setOnClickListener(new OnSubmitClickListener());
	}
	
	private class OnSubmitClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			_passwd = getInput(R.id.phone_passwd_reset_passwd_input);
			if(_passwd == null) {
				Tip.show(PhonePasswdResetActivity.this, R.string.passwd_please_input);
			} else if(_passwd.length() < 6) {
				Tip.show(PhonePasswdResetActivity.this, R.string.passwd_too_short);
			} else {
				ActivityUtil.hideInputPanel(PhonePasswdResetActivity.this);
				resetPasswd();
			}
		}
		
	}
	
	private String getInput(int id) {
		EditText et = (EditText)this.findViewById(id);
		return et.getText().toString();
	}
	
	/**
	 * Built with the default constructor while the activity object is created, so it is bound to
	 * the looper of the UI thread. Tip and dialog calls can therefore run safely from the worker's
	 * messages. Every message cancels the loading dialog first.
	 */
	private Handler _handler = new Handler() {

		public void handleMessage(Message msg) {
			GmqLoadingDialog.cancel();
			switch(msg.what) {
				case RESET_PASSWD_SUCC:
					Tip.show(PhonePasswdResetActivity.this, R.string.passwd_reset_succ);
					LoginBusiness.jumpToLoginIndex(PhonePasswdResetActivity.this);
					break;
				case RESET_PASSWD_FAIL:
					Tip.show(PhonePasswdResetActivity.this, R.string.server_busy);
					break;
				default:
					break;
			}
		}
	};
	
	private void resetPasswd() {
		GmqLoadingDialog.create(this, R.string.passwd_reset_in_progress);
		
		// Built before the worker starts; the thread only reads the map.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", _phone);
		params.put("code", _code);
		params.put("password", _passwd);
		
		new Thread() {
			public void run() {
				// Blocks the worker thread until the request returns; a null response counts as
				// failure.
				String response = GmqHttpUtil.get(
					PhonePasswdResetActivity.this, 
					PHONE_PASSWD_RESET_URL, 
					params
				);
				if(response == null) {
					SwitchLogger.d(LOG_TAG, "reset passwd response is null");
					_handler.sendEmptyMessage(RESET_PASSWD_FAIL);
				} else {
					try {
						JSONObject obj = new JSONObject(response);
						// Only ret 0 is success: {"ret":0} posts SUCC, {"ret":5} posts FAIL. A
						// body that is not JSON or lacks "ret" throws JSONException and is also
						// reported as failure.
						int ret = obj.getInt("ret");
						if(ret == 0) {
							_handler.sendEmptyMessage(RESET_PASSWD_SUCC);							
						} else {
							_handler.sendEmptyMessage(RESET_PASSWD_FAIL);
						}
					} catch (JSONException e) {
						SwitchLogger.e(e);
						_handler.sendEmptyMessage(RESET_PASSWD_FAIL);
					}
				}
			}
		}.start();
	}
}
