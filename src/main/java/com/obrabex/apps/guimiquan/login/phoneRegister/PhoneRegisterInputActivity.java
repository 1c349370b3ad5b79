/*
 * Starts phone registration: reads the entered number, checks the network and the number's format,
 * asks for confirmation and then requests a code through PhoneCodeBusiness. The reply's
 * isPhoneExist chooses the next screen, quick login when it is 1 and validation when it is 0. Both
 * are started with request code 27 and carry start_type forward. When either returns RESULT_OK,
 * this activity passes RESULT_OK to its caller and finishes, closing the chain of registration
 * screens.
 */
package com.obrabex.apps.guimiquan.login.phoneRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.LoginQuickIndexActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterInputActivity extends BaseActivity 
{    
    private static final String LOG_TAG = PhoneRegisterInputActivity.class.getSimpleName();

    /**
     * Overwritten on every submit click and read later by toValidate and toQuickLogin.
     */
    private String _phone;
    
    /**
     * Read from the "start_type" extra, 0 when absent, and forwarded unchanged to the next screen.
     */
    private int _startType = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register_input);

        initStartType();
        // Start type 3 finishes at once without wiring up the views; the layout has already been
        // set.
        if(_startType == 3) {
            finish();
        } else {
            initView();
        }
    }
    
    private void initStartType(){
        Intent intent = getIntent();
        if(null != intent){
            _startType = intent.getIntExtra("start_type", 0);
            SwitchLogger.d(LOG_TAG, LOG_TAG + " initStartType " + _startType);
        }
    }
    
    private void initView() {
        initBackBtn();        
        initRegister();
    }
    
    private void toValidate() {
        Intent intent = new Intent(this, PhoneRegisterValidateActivity.class);
        intent.putExtra("phone", _phone);
        intent.putExtra("start_type", _startType);
        // Code 27 is the one onActivityResult checks before finishing this screen.
        startActivityForResult(intent, 27);
    }
    
    private void toQuickLogin() {
        Intent intent = new Intent(this, LoginQuickIndexActivity.class);
        intent.putExtra("start_type", _startType);
        // Forwards the number just typed so the quick login screen receives it under this key.
        intent.putExtra("register_quick_login_phonenumber_key", _phone);
        startActivityForResult(intent, 27);
    }
    
    private void initRegister() {
        OnRegisterClickListener registerListener = new OnRegisterClickListener();
        ImageButton _registerSubmit = (ImageButton) findViewById(R.id.phone_register_title_btn_submit);
        _registerSubmit.setOnClickListener(registerListener);
    }
    
    private void fetchRegisterCode() {
        GmqLoadingDialog.create(this, R.string.register_in_progress);
        
        // Asks PhoneCodeBusiness for a code for _phone with type argument 1, and the callback
        // decides what happens next.
        PhoneCodeBusiness.fetch(this, 1, _phone, new PhoneCodeBusiness.Callback() {
            @Override
            public void onError(int ret) {
                GmqLoadingDialog.cancel();
                int resourceId = R.string.register_fail;
                // For 44 the quick login screen opens and the default register_fail tip is still
                // shown; 45 and 121 swap in their own messages, and any other code keeps the
                // default.
                if(44 == ret)
                {
                    toQuickLogin();
                }else if(45 == ret) {
                    resourceId = R.string.phone_register_too_frequent;
                } else if(121 == ret) {
                    resourceId = R.string.phone_code_exceed_limit;
                }
                
                Tip.show(PhoneRegisterInputActivity.this, resourceId);
            }

            @Override
            public void onComplete(JSONObject data) {
                GmqLoadingDialog.cancel();
                try {
                    // A missing field throws JSONException, which is only printed, and values
                    // other than 0 or 1 do nothing, so in both cases the user stays on this
                    // screen.
                    int isPhoneExist = data.getInt("isPhoneExist");
                    if (isPhoneExist == 1) {
                        toQuickLogin();
                    }else if(isPhoneExist == 0) {
                        toValidate();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    private void initBackBtn() {
        ImageButton _backBtn = (ImageButton)findViewById(R.id.phone_register_title_btn_back);
        _backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.hideInputPanel(PhoneRegisterInputActivity.this);
                finish();
            }
        });
    }
    
    /**
     * Looks the view up on every call and returns its current text, which may be empty.
     */
    private String getInput(int id) {        
        EditText et = (EditText)findViewById(id);
        
        return et.getText().toString();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SwitchLogger.d(LOG_TAG, LOG_TAG + " requestCode :" + requestCode +",resultCode:" + resultCode);
        // Only RESULT_OK for request 27 is passed upward; any other result leaves this screen open
        // so the user can try again.
        if(resultCode == RESULT_OK && requestCode == 27) {
            setResult(RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Checks run in order: network first, then the number's format, and only then the confirmation
     * dialog, whose approval starts fetchRegisterCode.
     */
    private class OnRegisterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            _phone = getInput(R.id.phone_register_number_input);
            
            if(!NetUtil.isConnected(PhoneRegisterInputActivity.this)) {
                Tip.show(PhoneRegisterInputActivity.this, R.string.connect_failed);
            } else if(!StringUtil.isLegalPhoneNumber(_phone)) {
                Tip.show(PhoneRegisterInputActivity.this, R.string.input_correct_phone);
            } else {
                PhoneCodeBusiness.showComfirmDialog(PhoneRegisterInputActivity.this
                        , _phone
                        , new PhoneCodeBusiness.ConfirmCallback() {
                    @Override
                    public void onComplete() {
                        fetchRegisterCode();
                    }
                    
                    // Cancelling the confirmation does nothing, so the user stays here with the
                    // number still entered.
                    @Override
                    public void onCancel() {
                        
                    }
                });
            }
        }
    }

}
