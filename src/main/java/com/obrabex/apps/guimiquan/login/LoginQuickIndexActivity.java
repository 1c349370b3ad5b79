/*
 * Runs a login screen that signs in with a phone number and a code: the user fetches a code for a
 * number, then submits that number with the code, and the server reply decides where the user goes
 * next. fetchCode stores the requested number in phoneNumber. After the user confirms, it calls
 * fetchLoginQuickCode, whose success starts RefetchCounter to lock the refetch button for a
 * minute. login requires the typed number to equal that stored phoneNumber before calling
 * PhoneCodeBusiness.validate, and loginComplete then routes to label setup or the main screen. The
 * isFetchCode and isValidate flags make repeat taps return early while a fetch or validation
 * request is pending, and a launch carrying REGISTER_QUICK_LOGIN_PHONENUMBER_KEY arrives with the
 * number prefilled and locked and the countdown already running.
 */
package com.obrabex.apps.guimiquan.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PhoneCodeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInputActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterSetPasswdActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginQuickIndexActivity extends BaseActivity implements View.OnClickListener {
    private final String LOG_TAG = LoginQuickIndexActivity.class.getSimpleName();
    public static final int LOGIN_QUICK_REQUEST_CODE = 0x1001;
    
    /**
     * Length of the refetch lock: 60 000 ms counted in 1 000 ms ticks, so the seconds figure on
     * the button drops by about one per tick until onFinish re-enables it.
     */
    private final static int COUNT_DOWN_TIME = 60 * 1000;
    private final static int COUNT_DOWN_INTERVAL = 1000;
	
    private EditText numberText = null;
    private EditText codeText = null;
    private Button _refetchBtn = null;
    
    /**
     * Number a code was last requested for, or the one passed in from the register extra; login
     * proceeds only when the typed number equals its trimmed form.
     */
    private String phoneNumber = null;
    /**
     * Number read from the input at login time, also forwarded by toSetPasswd.
     */
    private String phoneNumberLogin = null;
    /**
     * Trimmed code from the last login attempt, forwarded to the set-password screen.
     */
    private String code = null;
    
    /**
     * True from the user confirming a fetch until that request calls back; fetchCode returns early
     * meanwhile.
     */
    private boolean isFetchCode = false;
    /**
     * True while a validate request is pending; both callbacks reset it, so a failed attempt can
     * be retried.
     */
    private boolean isValidate = false;
    
    /**
     * Extra key whose presence switches the screen into register mode: the number comes from it,
     * the field is locked, and the countdown starts at once.
     */
    public static final String REGISTER_QUICK_LOGIN_PHONENUMBER_KEY  = "register_quick_login_phonenumber_key";
    private boolean isFromRegister = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_login_quick);
        
        // initIntent must run before initView, which reads phoneNumber and isFromRegister to fill
        // and lock the number field.
        initIntent();
        initView();
    }
    
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(REGISTER_QUICK_LOGIN_PHONENUMBER_KEY)) {
            phoneNumber = intent.getStringExtra(REGISTER_QUICK_LOGIN_PHONENUMBER_KEY);
            isFromRegister = true;
        }
    }
    
    
    
    private void initView(){
        ImageButton back = (ImageButton)findViewById(R.id.login_quick_title_btn_back);
        ImageButton submit = (ImageButton)findViewById(R.id.login_quick_title_btn_register);
        TextView tips =(TextView) findViewById(R.id.login_quick_tips);
        numberText = (EditText)findViewById(R.id.login_quick_number_input);
        codeText = (EditText)findViewById(R.id.login_quick_validate_number_input);
        _refetchBtn = (Button)findViewById(R.id.login_quick_validate_refetch_code);
        Button loginBtn = (Button)findViewById(R.id.login_quick_btn_login);
        
        _refetchBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        
        // On a plain launch phoneNumber is null and the field stays empty; in register mode it
        // shows the number from the extra.
        numberText.setText(phoneNumber);
        if (isFromRegister) {
            tips.setVisibility(View.VISIBLE);
            numberText.setEnabled(false);
            // The refetch button is locked for the full countdown right away, and because
            // phoneNumber is already set, login can proceed without calling fetchCode.
            startCounter();
        } else {
            numberText.setEnabled(true);
            tips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.login_quick_title_btn_back:
            finish();
            break;
        case R.id.login_quick_title_btn_register:
            startRegisterActivity();
            break;
        case R.id.login_quick_validate_refetch_code:
            fetchCode();
            break;
        case R.id.login_quick_btn_login:
            login();
            break;
        default:
            break;
        }
    }
    
    private void startRegisterActivity() {
        MtaNewCfg.count(this, "v120_register_click");
        Intent intent = new Intent(this, PhoneRegisterInputActivity.class);
        intent.putExtra("start_type", 1);
        // Request code 27 is never checked on return: onActivityResult closes this screen on any
        // RESULT_OK.
        startActivityForResult(intent, 27);
    }
    
    /*
     * 登录
     */
    private void login(){
        //若正在登录，直接返回，登录请求只能发送一个
        if (isValidate) {
            return;
        }
        
        // 检查网络
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.connect_failed);
            return;
        }
        // 检查手机号是否合法
        phoneNumberLogin = numberText.getText().toString();
        phoneNumberLogin = (phoneNumberLogin == null) ? "" : phoneNumberLogin;
        if (!StringUtil.isLegalPhoneNumber(phoneNumberLogin)) {
            Tip.show(this, R.string.login_bind_phone_input_error);
            return;
        }
        // 检查是否输入验证码
        code = codeText.getText().toString();
        code = (code == null) ? "" : code.trim();

        if (code.equals("")) {
            Tip.show(this, "你还没有输入验证码哦");
            return;
        }

        // phoneNumber is empty only when no code was fetched in this session and none came from
        // the register extra.
        phoneNumber = (phoneNumber == null) ? "" : phoneNumber.trim();
        if(phoneNumber.equals("")) {
            Tip.show(this, "请先获取验证码");
            return;
        }
        // An exact match is required. For example, fetching for one number and then editing the
        // field to another stops here. The typed value is untrimmed, while phoneNumber was trimmed
        // just above.
        if(!phoneNumberLogin.equals(phoneNumber)) {
            Tip.show(this, "请正确输入手机号");
            return;
        }
        
        //若  判断条件都获取，设置  正在登录状态为true
        isValidate = true;
        
        MtaNewCfg.count(this, "v120_login_click");
        // Each callback below cancels this loading dialog before doing anything else.
        GmqLoadingDialog.create(this);
        // The 3 matches the value fetchLoginQuickCode passes to PhoneCodeBusiness.fetch.
        PhoneCodeBusiness.validate(this, 3, phoneNumberLogin, code, new PhoneCodeBusiness.Callback() {
            
            @Override
            public void onError(int ret) {
                GmqLoadingDialog.cancel();
                isValidate = false;
                // ret 28 shows the blocking dialog, 48 opens the set-password screen with the
                // current code and number, and any other value goes to LoginResponseRetTip.
                if(ret == 28){
                    userInBalckList(LoginQuickIndexActivity.this);
                } else if (ret == 48) {
                    toSetPasswd();
                } else {
                    LoginResponseRetTip.responseRetTis(LoginQuickIndexActivity.this, ret);
                }
            }
            
            @Override
            public void onComplete(JSONObject jsonObject) {
                isValidate = false;
                GmqLoadingDialog.cancel();
                // The flag and the dialog are cleared before routing, so a JSON failure inside
                // loginComplete still leaves login retryable.
                loginComplete(jsonObject);
            }
        });
    }
    
    /**
     * 
     * 提示  该账号  已在黑名单列表
     * 
     */
    private void userInBalckList(final Activity activity){
        String errorMsg = "你已经被系统拉黑，不能再登录！";
        // The cancel text is empty and setCancelble(false) follows; onOk finishes this activity
        // unless the passed activity is already finishing.
        GmqAlertDialog alertDialog = new GmqAlertDialog(LoginQuickIndexActivity.this, errorMsg, "确 定", "", new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                if(!activity.isFinishing()){
                    LoginQuickIndexActivity.this.finish();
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
    
    private void loginComplete(JSONObject jsonObject){
        try {
            // Any JSONException from these reads skips all routing below; the exception is only
            // printed, and the screen stays open.
            boolean isSetLabel = JsonParamAnalyze.getBoolean(jsonObject, "isLabelExists");
            boolean isSetFocus = JsonParamAnalyze.getBoolean(jsonObject, "isFocusTopics");
            String uid = JsonParamAnalyze.getString(jsonObject, "userid");
            String auth = JsonParamAnalyze.getString(jsonObject, "auth");
            String pauth = JsonParamAnalyze.getString(jsonObject, "pauth");
            
            //登录成功后，获取userid并更新当前帐户信息
            Account account = new Account(uid, auth, pauth, 1);
            // Labels count as set only when both flags are true; for example, isLabelExists true
            // with isFocusTopics false gives false and leads to the label screen.
            boolean isSetLabelSuccess = ((isSetFocus && isSetLabel) ? true : false);
            SwitchLogger.d(LOG_TAG, LOG_TAG + " isSetLabelSuccess :" + isSetLabelSuccess);
            SharedPerferencesUtils.initPerferencesUtils(this).setUserLabelTag(isSetLabelSuccess);
            
            MtaNewCfg.count(this, "v120_login_suc");
            
            // 1 标签未设置
            if (!isSetLabelSuccess) {
                // This account takes auth and pauth from the response, as on the main-screen path.
                GmqApplication.account = new Account(account.getUid(), account.getAuth(), pauth, 1);
                // On this path, saveLoginInfo, device reporting and onLogon are not called; only
                // the in-memory GmqApplication.account is set before the label screen opens.
                ActivityJump.startLabelActivity(this);
                setResult(Activity.RESULT_OK);
                finish();
                
            // 2 标签已设置,进入主页
            } else {
                // Persists the account, binds device info, then calls onLogon, all before the main
                // screen opens.
                LoginBusiness loginBusiness = new LoginBusiness(this);
                loginBusiness.saveLoginInfo(this, account);
                //上传device信息
                ReportDeviceInfo.initDeviceInfo().bindDeviceInfo(this, null);
                loginBusiness.onLogon();
                
                startMainActivity();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void startMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // RESULT_OK tells the caller that login succeeded before this screen closes.
        setResult(Activity.RESULT_OK);
        finish();
    }
    
    private void toSetPasswd(){
        Intent intent = new Intent(this, PhoneRegisterSetPasswdActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("phone", phoneNumberLogin);
        intent.putExtra("start_type", 1);
        // Started without a result request, so its outcome never reaches onActivityResult and this
        // screen stays underneath.
        startActivity(intent);
    }
    
    /**
     * 获取验证码
     */
    public void fetchCode() {
        if (isFetchCode) {
            return;
        }
        // 检查网络
        if (!NetUtil.isConnected(LoginQuickIndexActivity.this)) {
            Tip.show(LoginQuickIndexActivity.this, R.string.connect_failed);
            return ;
        }
        // 检查手机号是否合法
        phoneNumber = numberText.getText().toString();
        phoneNumber = (phoneNumber == null) ? "" : phoneNumber;
        if (!StringUtil.isLegalPhoneNumber(phoneNumber)) {
            Tip.show(LoginQuickIndexActivity.this, R.string.login_bind_phone_input_error);
            return ;
        }
        
        PhoneCodeBusiness.showComfirmDialog(this, phoneNumber, new PhoneCodeBusiness.ConfirmCallback() {
            
            @Override
            public void onComplete() {
                // The flag is set only after confirmation, so cancelling the dialog leaves
                // fetching available.
                isFetchCode = true;
                fetchLoginQuickCode();
            }
            
            @Override
            public void onCancel() {
                
            }
        });
        
    }
    
    private void fetchLoginQuickCode() {
        GmqLoadingDialog.create(this);
        PhoneCodeBusiness.fetch(this, 3, phoneNumber, new PhoneCodeBusiness.Callback() {
            @Override
            public void onError(int ret) {
                isFetchCode = false;
                GmqLoadingDialog.cancel();
                LoginResponseRetTip.responseRetTis(LoginQuickIndexActivity.this, ret);
            }
            
            @Override
            public void onComplete(JSONObject jsonObject) {
                // The flag clears before startCounter; after that, the disabled button rather than
                // the flag blocks refetching.
                isFetchCode = false;
                GmqLoadingDialog.cancel();
                startCounter();
            }
        });
    }
    
    /**
     * 开启计数
     */
    private void startCounter() {
        String btnText = getResources().getString(R.string.phone_code_refetch);
        // Each call creates a new, unreferenced timer, and its constructor disables the button
        // immediately.
        new RefetchCounter(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL, btnText).start();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result of RESULT_OK, whatever the request code, closes this screen and passes
        // RESULT_OK up to its caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 
     * 重新获取验证码倒计时 
     */
    private class RefetchCounter extends CountDownTimer {
        /**
         * Base label without the count, restored by onFinish.
         */
        private String _btnText = null;
        
        public RefetchCounter(long millisInFuture, long countDownInterval, String btnText) {
            super(millisInFuture, countDownInterval);
            _btnText = btnText;
            _refetchBtn.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 42 300 ms left gives 42, shown as the label followed by "(42)"; the
            // disabled colour is reapplied on every tick.
            int sec = (int)(millisUntilFinished / 1000);
            _refetchBtn.setTextColor(getResources().getColor(R.color.register_validate_refresh_btn_disable));
            _refetchBtn.setText(_btnText + "(" + String.valueOf(sec) + ")");
        }

        @Override
        public void onFinish() {
            _refetchBtn.setTextColor(getResources().getColor(R.color.register_validate_refresh_btn_enable));
            _refetchBtn.setText(_btnText);
            _refetchBtn.setEnabled(true);
        }
    }

}
