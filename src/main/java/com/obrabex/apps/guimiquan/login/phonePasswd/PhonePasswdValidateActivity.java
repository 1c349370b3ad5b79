/*
 * Middle step of phone password recovery. It shows the target number, locks the refetch button
 * behind a 60-second countdown, lets the user request a new code, and checks a 4-character code
 * with the server. On success it passes phone and code on to PhonePasswdResetActivity.
 * RefetchCounter shares _refetchBtn with the activity: its constructor disables the button, each
 * tick relabels it with the seconds left, and onFinish restores the label and re-enables it.
 * initRefetch must run before startCounter, because the counter constructor touches _refetchBtn.
 */
package com.obrabex.apps.guimiquan.login.phonePasswd;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.LoginResponseRetTip;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONObject;

public class PhonePasswdValidateActivity extends BaseActivity {
	
	private static final String LOG_TAG = PhonePasswdValidateActivity.class.getSimpleName();
	/**
	 * 60,000 ms in total, with one tick every 1,000 ms, so the label counts down once per second.
	 */
	private static final int COUNT_DOWN_TIME = 60 * 1000;
	private static final int COUNT_DOWN_INTERVAL = 1000;
	
	private String _phone = null;
	private String _code = null;
	/**
	 * Assigned in initRefetch; every RefetchCounter reads and writes it.
	 */
	private Button _refetchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_passwd_validate);
		getPhone();
		initView();
	}
	
	/**
	 * Sends the code that just passed server validation, together with the phone, under the keys
	 * that PhonePasswdResetActivity reads.
	 */
	private void toSetPasswd() {
		Intent intent = new Intent(this, PhonePasswdResetActivity.class);
		intent.putExtra("code", _code);
		intent.putExtra("phone", _phone);
		startActivity(intent);
	}
	
	private void getPhone() {
		Intent intent = this.getIntent();
		_phone = intent.getStringExtra("phone");
		SwitchLogger.d(LOG_TAG, "your input phone number is " + _phone);
	}

	private void initView() {
		initBackBtn();
		initValidateTip();
		initRefetch();
		initSubmit();
		// The first countdown starts as soon as the screen opens, so the refetch button is locked
		// for the first minute.
		startCounter();
	}
	
	private void startCounter() {
		String btnText = this.getResources().getString(R.string.phone_code_refetch);
		RefetchCounter counter = new RefetchCounter(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL, btnText);
		counter.start();
	}
	
	private void initRefetch() {		
		_refetchBtn = (Button)findViewById(R.id.phone_passwd_validate_refetch_code);
		_refetchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The counter restarts before the request is sent, so the button stays disabled
				// whether the fetch succeeds or fails. The user can click again only after
				// onFinish.
				startCounter();
				PhoneCodeBusiness.fetch(PhonePasswdValidateActivity.this, 2, _phone, new PhoneCodeBusiness.Callback() {
					
					@Override
					public void onError(int ret) {
						// Error code 45 gets the too-frequent tip, and any other code gets
						// server-busy. No loading dialog is shown for a refetch.
						if(45 == ret) {
							Tip.show(PhonePasswdValidateActivity.this, R.string.phone_code_too_frequent);
						} else {
							Tip.show(PhonePasswdValidateActivity.this, R.string.server_busy);
						}
					}
					
					@Override
					public void onComplete(JSONObject jsonObject) {
						Tip.show(PhonePasswdValidateActivity.this, R.string.phone_refetch_code_succ);
					}
				});
			}
		});
	}
	
	private void initSubmit() {
		ImageButton registerNext = (ImageButton)findViewById(R.id.phone_passwd_validate_title_btn_submit);
		registerNext.setOnClickListener(new OnSubmitClickListener());
	}	
	
	private class OnSubmitClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			_code = getInput(R.id.phone_passwd_validate_number_input);
			// Any length other than 4 is rejected locally, for example "123" or "12345". The
			// characters themselves are not checked.
			if(null == _code || 4 != _code.length()) {
				Tip.show(PhonePasswdValidateActivity.this, R.string.phone_input_code_wrong);
			} else {			
				validateCode();
			}
		}
	}
	
	private void initValidateTip() {
		TextView tip = (TextView)findViewById(R.id.phone_passwd_validate_tip);
		String tipMsg = this.getResources().getString(R.string.phone_register_validate_tip_head);
		tipMsg += _phone;
		tipMsg += this.getResources().getString(R.string.phone_register_validate_tip_tail);
		tip.setText(tipMsg);
	}
	
	private void initBackBtn() {
		ImageButton back = (ImageButton)findViewById(R.id.phone_passwd_validate_title_btn_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhonePasswdValidateActivity.this.finish();
			}
		});
	}
	
	private void validateCode() {
		// Both callbacks cancel the dialog. Errors are turned into tips by LoginResponseRetTip
		// from the returned code.
		GmqLoadingDialog.create(this, R.string.phone_validate_code_in_progress);
		PhoneCodeBusiness.validate(this, 2, _phone, _code, new PhoneCodeBusiness.Callback() {
			
			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				LoginResponseRetTip.responseRetTis(PhonePasswdValidateActivity.this, ret);
			}
			
			@Override
			public void onComplete(JSONObject jsonObject) {
				GmqLoadingDialog.cancel();
				toSetPasswd();
			}
		});
	}

	private String getInput(int id) {
		EditText et = (EditText)this.findViewById(id);
		return et.getText().toString();
	}
	
	private class RefetchCounter extends CountDownTimer {
		private String _btnText;
		
		public RefetchCounter(long millisInFuture, long countDownInterval, String btnText) {
			super(millisInFuture, countDownInterval);
			_btnText = btnText;
			_refetchBtn.setEnabled(false);		
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59,400 ms left shows as 59.
			int seconds = (int)(millisUntilFinished/1000);
			_refetchBtn.setText(_btnText + "(" + String.valueOf(seconds) + ")");
		}

		@Override
		public void onFinish() {
			// Drops the count from the label and re-enables the button, which allows another
			// refetch.
			_refetchBtn.setText(_btnText);
			_refetchBtn.setEnabled(true);
		}
	}
}
