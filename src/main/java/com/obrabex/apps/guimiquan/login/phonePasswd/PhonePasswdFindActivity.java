/*
 * First step of phone password recovery. It reads a phone number, checks its format, asks the user
 * to confirm it, checks connectivity, and then requests a verification code. On success it opens
 * PhonePasswdValidateActivity with the number. Each submit click rewrites _phone, and the later
 * dialog and network callbacks read that field, so the number passed on is the one that was just
 * checked.
 */
package com.obrabex.apps.guimiquan.login.phonePasswd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness.ConfirmCallback;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;

import org.json.JSONObject;

public class PhonePasswdFindActivity extends BaseActivity{
	
	/**
	 * Set on every submit click and read later by fetchCode and toValidate, after the confirm
	 * dialog and the network reply.
	 */
	private String _phone;
	private ImageButton _backBtn;
	private ImageButton _fetchCodeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_passwd_find);
		initView();
	}

	private void initView() {
		initBackBtn();
		initFetchCode();
	}
	
	/**
	 * The number goes under the "phone" key, which PhonePasswdValidateActivity reads back with
	 * getStringExtra.
	 */
	private void toValidate() {
		Intent intent = new Intent(this, PhonePasswdValidateActivity.class);
		intent.putExtra("phone", _phone);
		startActivity(intent);
	}
	
	private void initFetchCode() {
		ImageButton fetchCodeNext = (ImageButton)findViewById(R.id.phone_passwd_find_title_btn_submit);		
		fetchCodeNext.setOnClickListener(new OnFetchClickListener());
	}
	
	/**
	 * Both callbacks cancel the loading dialog before showing a tip or moving to the next screen.
	 */
	private void fetchCode() {		
		GmqLoadingDialog.create(this, R.string.phone_fetch_code_in_progress);
		
		PhoneCodeBusiness.fetch(this, 2, _phone, new PhoneCodeBusiness.Callback() {
			
			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				// Error code 48 gets its own not-registered message; every other code falls back
				// to the server-busy tip.
				if(48 == ret) {
					Tip.show(PhonePasswdFindActivity.this, R.string.forget_passwd_phone_not_register);
				} else {
					Tip.show(PhonePasswdFindActivity.this, R.string.server_busy);
				}				
			}
			
			@Override
			public void onComplete(JSONObject jsonObject) {
				GmqLoadingDialog.cancel();
				toValidate();
			}
		});
	}
	
	private class OnFetchClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The field is read at click time, so edits made after a rejected attempt are picked
			// up on the next click.
			_phone = getInput(R.id.phone_passwd_find_number_input);
			if(!StringUtil.isLegalPhoneNumber(_phone)) {
				Tip.show(PhonePasswdFindActivity.this, R.string.input_correct_phone);
			} else {
				PhoneCodeBusiness.showComfirmDialog(PhonePasswdFindActivity.this, _phone, new ConfirmCallback() {
					
					@Override
					public void onComplete() {
						// Connectivity is checked only after the user confirms. When offline, a
						// tip is shown and no request is made.
						if(!NetUtil.isConnected(PhonePasswdFindActivity.this)) {
							Tip.show(PhonePasswdFindActivity.this, R.string.connect_failed);		
						} else {
							fetchCode();
						}
					}
					
					@Override
					public void onCancel() {
						
					}
				});
			}
		}
		
	}
	
	private void initBackBtn() {
		_backBtn = (ImageButton)findViewById(R.id.phone_passwd_find_title_btn_back);
		_backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhonePasswdFindActivity.this.finish();				
			}
		});
	}
	
	/**
	 * Expects the id to name an EditText in the current layout, otherwise the cast or the getText
	 * call fails.
	 */
	private String getInput(int id) {
		EditText et = (EditText)this.findViewById(id);
		return et.getText().toString();
	}
}
