/*
 * Handles the verification-code step of phone registration. It shows the phone number from the
 * launching intent, takes a 4-character code and checks it with PhoneCodeBusiness.validate, using
 * type 1 for both fetch and validate. A 60-second CountDownTimer keeps the refetch button disabled
 * and counts down on its label; pressing refetch restarts the timer and asks for a new code. A
 * valid code opens PhoneRegisterSetPasswdActivity with request code 27, and when that returns
 * RESULT_OK this activity passes RESULT_OK back and finishes. The back key and the title back
 * button both go through a give-up confirmation.
 */
package com.obrabex.apps.guimiquan.login.phoneRegister;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.LoginResponseRetTip;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONObject;

public class PhoneRegisterValidateActivity extends BaseActivity {

    private static final String LOG_TAG                     = PhoneRegisterValidateActivity.class.getSimpleName();

    /**
     * The countdown lasts 60,000 ms in total and ticks every 1,000 ms.
     */
    private static final int    COUNT_DOWN_TIME             =  60 * 1000;
    private static final int    COUNT_DOWN_INTERVAL         =  1000;

    private Button              _refetchBtn;
    private       String          _phone              = null;
    private       String          _code               = null;
    /**
     * Read from the "start_type" extra, with 0 as the default, and passed unchanged to the
     * password step.
     */
    private       int             _startType          = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register_validate);
        getPhone();
        initView();
    }

    private void toSetPasswd() {
        Intent intent               = new Intent(this, PhoneRegisterSetPasswdActivity.class);
        intent.putExtra("code", _code);
        intent.putExtra("phone", _phone);
        intent.putExtra("start_type", _startType);
        SwitchLogger.d(LOG_TAG, LOG_TAG + " toSetPasswd _startType :" +_startType);
        // Request code 27 is matched in onActivityResult so this step closes once the password
        // step succeeds.
        startActivityForResult(intent, 27);
    }

    private void getPhone() {
        Intent intent       = getIntent();
        _phone              = intent.getStringExtra("phone");
        _startType          = intent.getIntExtra("start_type", 0);
        SwitchLogger.d(LOG_TAG, "your input phone number is " + _phone);
    }

    private void initView() {
        initBackBtn();
        initValidateTip();
        initRefetch();
        initSubmit();
        // The counter starts as soon as the views are ready, so refetch stays disabled for the
        // first 60 seconds after opening.
        startCounter();
    }

    private void startCounter() {
        String btnText      = getResources().getString(R.string.phone_code_refetch);
        new RefetchCounter(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL, btnText).start();
    }
    
    /**
     * The constructor disables _refetchBtn and only onFinish enables it again. Because of this,
     * refetch clicks only arrive after the previous counter has finished, and a single counter
     * drives the label at a time.
     */
    private class RefetchCounter extends CountDownTimer {
        
        private String      _btnText;
        
        public RefetchCounter(long millisInFuture, long countDownInterval, String btnText) {
            super(millisInFuture, countDownInterval);
            
            this._btnText    = btnText;
            _refetchBtn.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division turns milliseconds into whole seconds. For example, 59,998 ms left
            // shows as "(59)".
            int count   = (int)(millisUntilFinished / 1000);
            
            _refetchBtn.setTextColor(getResources().getColor(R.color.register_validate_refresh_btn_disable));
            
            _refetchBtn.setText(_btnText + "(" + String.valueOf(count) + ")");
        }

        @Override
        public void onFinish() {
            
            _refetchBtn.setTextColor(getResources().getColor(R.color.register_validate_refresh_btn_enable));
            
            _refetchBtn.setText(_btnText);
            _refetchBtn.setEnabled(true);
        }
    };
    
    private void initRefetch() {
        _refetchBtn = (Button)findViewById(R.id.phone_register_validate_refetch_code);
        
        _refetchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer restarts before the request is sent, so the button is disabled again
                // even if the fetch fails.
                startCounter();
                PhoneCodeBusiness.fetch(PhoneRegisterValidateActivity.this, 1, _phone, new PhoneCodeBusiness.Callback() {

                    @Override
                    public void onError(int ret) {
                        // Error code 45 shows the "too frequent" tip; any other code shows server
                        // busy.
                        if (45 == ret) {
                            Tip.show(PhoneRegisterValidateActivity.this, R.string.phone_code_too_frequent);
                        } else {
                            Tip.show(PhoneRegisterValidateActivity.this, R.string.server_busy);
                        }
                    }

                    @Override
                    public void onComplete(JSONObject jsonObject) {
                        Tip.show(PhoneRegisterValidateActivity.this, R.string.phone_refetch_code_succ);
                    }
                });
            }
        });
    }

    private void initSubmit() {
        OnSubmitClickListener submitListener    = new OnSubmitClickListener();
        ImageButton registerValidate    = (ImageButton) findViewById(R.id.phone_register_validate_title_btn_submit);
        registerValidate.setOnClickListener(submitListener);
    }

    private void initValidateTip() {
        TextView tip            = (TextView)findViewById(R.id.phone_register_validate_tip);
        // The tip view shows only the phone number itself.
        tip.setText(_phone);
    }

    private void tryToQuit() {
        Resources res       = getResources();
        String tip          = res.getString(R.string.phone_register_validate_give_up_confirm);
        String okText       = res.getString(R.string.ok);
        String cancelText   = res.getString(R.string.cancel);
        GmqAlertDialog dialog   = new GmqAlertDialog(this, tip, okText, cancelText, new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                // Confirming only closes this page and sends no result, so the caller gets no
                // RESULT_OK.
                PhoneRegisterValidateActivity.this.finish();
                return true;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    private void initBackBtn() {
        ImageButton backBtn = (ImageButton)findViewById(R.id.phone_register_validate_title_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                tryToQuit();
            }
        });

    }

    private class OnSubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            _code       = getInput(R.id.phone_register_validate_number_input);
            // Any code that is not exactly 4 characters is rejected here before a request is sent.
            // For example, "123" or "12345" shows the wrong-code tip.
            if(_code == null || 4 != _code.length()){
                Tip.show(PhoneRegisterValidateActivity.this, R.string.phone_input_code_wrong);
                return ;
            }
            validateCode();
        }
    }
    private void validateCode() {

        // The loading dialog is cancelled in both callbacks, so it closes whether validation
        // succeeds or fails.
        GmqLoadingDialog.create(PhoneRegisterValidateActivity.this, R.string.loading);
        PhoneCodeBusiness.validate(PhoneRegisterValidateActivity.this, 1, _phone, _code, new PhoneCodeBusiness.Callback() {
            @Override
            public void onError(int ret) {
                GmqLoadingDialog.cancel();
                LoginResponseRetTip.responseRetTis(PhoneRegisterValidateActivity.this, ret);
            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                GmqLoadingDialog.cancel();
                toSetPasswd();
            }
        });
    }

    private String getInput(int inputId) {
        EditText et     = (EditText)findViewById(inputId);
        return et.getText().toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;

        // The back key goes to the give-up confirmation instead of super, and false is returned
        // for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tryToQuit();
            result= false;
        } else {
            result= super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SwitchLogger.d(LOG_TAG, LOG_TAG + " requestCode :" +requestCode + ",resultCode:" + resultCode);
        // Only RESULT_OK for request 27 is handled. It passes success up the chain and closes this
        // step; any other result leaves the page open.
        if (resultCode == Activity.RESULT_OK) {
            switch ( requestCode) {
            case 27:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
