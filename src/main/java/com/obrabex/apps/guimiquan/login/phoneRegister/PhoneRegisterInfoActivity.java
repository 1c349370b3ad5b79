/*
 * Collects optional profile details after phone registration, a short text of at most twenty
 * characters and a birth date picked from a date dialog, and submits them before moving on to the
 * label screen. A single request map is created on first use, seeded with the account's auth and
 * pauth values, and filled in as the user picks a birth date and submits. The submit button sends
 * that map through HttpRequestHelper to the save_info endpoint and only moves on when the request
 * succeeds. One DatePickerDialog is built lazily and reused, with a flag shared between its key
 * listener and its date callback. The back key and the header back button both return to
 * LoginAppActivity.
 */
package com.obrabex.apps.guimiquan.login.phoneRegister;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.LoginAppActivity;
import com.obrabex.apps.guimiquan.login.label.IndividualLabelActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Limit handed to MaxInputTextWatcher for the text field; reaching it shows a tip that
     * includes this number.
     */
    private static final int SIGN_MAX_LEN = 20;
    
    private static final String URL_SAVE_INFO = ServerCfg.HOST + "/mobi/v2/user/save_info.json";
    
    private static final String SUBMIT_PARAMS_BIRTH = "birth";
    
    private EditText _wordsEdt;
    private EditText _birthEdt;
    
    private DatePickerDialog _dateDialog;
    /**
     * Set by the dialog's key listener when back is pressed; onDateSet reads and clears it so that
     * dismissing with back does not write a date.
     */
    private boolean isDatePickerCancel = false;
    
    /**
     * Null until setInfoParams first runs; after that it holds auth, pauth and any birth and about
     * values, and it is passed to the request as is.
     */
    private Map<String,String> _params;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register_info);
            
        init();
    }
    
    private void init() {
        initView();
    }
    
    private void initView() {
        initHead();
        initBirthView();
        initSoftInput();        
        _wordsEdt = (EditText)findViewById(R.id.phone_register_info_edt_words);        
        _wordsEdt.addTextChangedListener(new MaxInputTextWatcher(_wordsEdt, SIGN_MAX_LEN , new MaxInputTextWatcher.Callback() {
            @Override
            public void onMaxInputReached(int maxInput) {
                Tip.show(PhoneRegisterInfoActivity.this, "你只能输入"+ maxInput +"个字");
            }

            @Override
            public void onTextChanged(String currentText, int maxInput) {
                // Only a newline at the very end of the text is checked, and deleting that last
                // character keeps the field on a single line as the user types.
                if(currentText.endsWith("\n")){ //屏蔽回车
                    _wordsEdt.getEditableText().delete(currentText.length()-1,currentText.length());
                }
            }
        }));
        
    }
    
    private void initSoftInput(){
        RelativeLayout hideInputLayout = (RelativeLayout)findViewById(R.id.phone_register_info_layout);
        hideInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.hideInputPanel(PhoneRegisterInfoActivity.this);
            }
        });
    }
    
    private void initHead() {
        //left
        ImageButton backTxt = (ImageButton)findViewById(R.id.head_title_btn_back);
        backTxt.setOnClickListener(this);
        
        //center
        TextView head = (TextView)findViewById(R.id.head_title_txt);
        head.setText("个人资料");
        
        //right        
        ImageButton nextTxt = (ImageButton)findViewById(R.id.head_title_btn_submit);
        nextTxt.setImageResource(R.drawable.title_btn_ok_selector);
        nextTxt.setOnClickListener(this);
    }
    
    private void initBirthView() {
        _birthEdt = (EditText)findViewById(R.id.phone_register_info_edt_birth);
        _birthEdt.setOnClickListener(this);
    }
    
    private void showDatePickerDialog() {
        // Guards against opening a second dialog while one is visible; the dialog is built on
        // first use and reused after that.
        if(_dateDialog == null || !_dateDialog.isShowing()) {
            if(_dateDialog == null) {
                Calendar currentDate = Calendar.getInstance();
                // Clearing first leaves no time-of-day fields over from now; month 0 is January in
                // Calendar, so the picker opens on 1 January 1990.
                currentDate.clear();
                currentDate.set(1990, 0, 1);
                _dateDialog = new DatePickerDialog(
                        this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                    int dayOfMonth) {
                                if(isDatePickerCancel) {//按返回键取消时不设置日期
                                    isDatePickerCancel = false;
                                }else {
                                    setBirth(year, monthOfYear, dayOfMonth);
                                }
                            }
                        }, 
                        currentDate.get(Calendar.YEAR),
                        currentDate.get(Calendar.MONTH),
                        currentDate.get(Calendar.DAY_OF_MONTH)
                    );
                    
                _dateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if(keyCode == KeyEvent.KEYCODE_BACK) {
                            isDatePickerCancel = true;
                        }
                        // Returning false leaves the back key to the dialog's normal handling, so
                        // it still closes.
                        return false;
                    }
                });
            }else {
                // On reuse, moves the picker to the date already shown in the birth field.
                updateDatePickDialog();
            }
            // Reset before every show so that a back press from an earlier session cannot cancel
            // the next pick.
            isDatePickerCancel = false;
            _dateDialog.show();
        }
        
    }
    
    private void updateDatePickDialog(){    
        if(_dateDialog == null) {
            return;
        }
        String showBirth =  _birthEdt.getText().toString();
        // An empty field means no date has been chosen yet, so the picker keeps its current
        // values.
        if(null == showBirth || showBirth.length() <= 0){//未设置过出生日期
            return;
        }
                
        int year = 0,month = 0,day = 0;
        boolean isError = false;
        
        try{
            // For "1995-03-07" this gives 1995, 3 and 7; a missing piece comes back as "", so
            // parseInt throws and the dialog is left unchanged.
            year = Integer.parseInt(getSplitFromString(0,showBirth,"-"));
            month = Integer.parseInt(getSplitFromString(1,showBirth,"-"));
            day = Integer.parseInt(getSplitFromString(2,showBirth,"-"));
        }catch(Exception e){
            isError = true;
        }
        if(isError){
            return;
        }
        
        // The text holds a 1-based month but updateDate takes 0-11, so 3 becomes 2.
        month = month - 1;//int(0-11)
        _dateDialog.updateDate(year, month, day);
    }
    
    /**
     * Returns the piece at the given index after splitting on the separator, or "" when the input
     * is null or empty or has too few pieces.
     */
    private String getSplitFromString(int index,String data,String internal){
        String sp ="";
        if(data != null && data.length() > 0){
            String[] birthDate= data.split(internal);
            if(birthDate.length >= index + 1){
                try{
                    sp = birthDate[index];
                }catch (Exception e) {
                }
            }           
        } 
        
        return sp;
    }
    
    /**
     * Compares year, then month, then day against the current date, with month 0-based as in
     * Calendar.MONTH. If today is month 5 day 10, day 11 of month 5 gives true and day 10 gives
     * false, so today itself counts as allowed.
     */
    private boolean isAfterToday(int year,int month,int day){    
        Calendar cl = Calendar.getInstance();
        cl.clear();
        cl.setTime(new Date());
            
        if(year > cl.get(Calendar.YEAR)){
            return true;
        }else if(year == cl.get(Calendar.YEAR)){
            if(month > cl.get(Calendar.MONTH)){
                return true;
            }else if(month == cl.get(Calendar.MONTH)){
                if(day > cl.get(Calendar.DAY_OF_MONTH)){
                    return true;
                }
            }
        }
        
        return false;
    }
    
    private void setBirth(int year,int month,int day) {
        // A future date shows a tip and leaves both the field and the request map unchanged.
        if(isAfterToday(year, month, day)){            
            Tip.show(this, R.string.info_birth_future_tips);
            return;
        }
           
        String internalString = "-";
        // Year 1990, month 0 and day 1 produce "1990-01-01"; adding one returns the month to
        // 1-based, and this is the form updateDatePickDialog splits on "-".
        String birthInfo = year + internalString + 
                String.format("%02d", month+1) + internalString +
                String.format("%02d", day);
        _birthEdt.setText(birthInfo);
        setInfoParams(SUBMIT_PARAMS_BIRTH, birthInfo);
    }
    
    /**
     * The first call builds the map with the public fields so they are always present; a later
     * call with the same key overwrites the earlier value.
     */
    private void setInfoParams(String key, String value) {
        if(null == _params) {
            _params = getPublicPrams();
        }
        
        _params.put(key, value);
    }
    
    /**
     * Adds "about" only when the text is non-empty and returns the shared map, which other code
     * may already have filled.
     */
    private Map<String,String> getInfoParams(){

        String words = _wordsEdt.getText().toString();
        if(null != words && words.length() > 0) {
            setInfoParams("about", words);
        }

        return _params;
    }
    
    /**
     * Without an account, auth and pauth are still sent, as empty strings.
     */
    private Map<String,String> getPublicPrams() {
        String auth = "";
        String pauth = "";
        if(null != GmqApplication.account) {
            auth = GmqApplication.account.getAuth();
            pauth = GmqApplication.account.getPauth();
        }
     
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);

        return params;
    }
    
    private void toNext() {
        
        String words = _wordsEdt.getText().toString();        
        // Put unconditionally, so the map exists and "about" is sent even when the field is empty.
        setInfoParams("about", words);
        
        Map<String,String> params = getInfoParams();
        if(null == params) {
            end();
            return;
        }
        
        // The network is checked before the loading dialog is created, so no dialog is left
        // showing when offline.
        if(!NetUtil.isConnected(PhoneRegisterInfoActivity.this)) {
            Tip.show(PhoneRegisterInfoActivity.this, R.string.network_not_connected);
            return;
        }
        
        GmqLoadingDialog.create(this);
        HttpRequestHelper requestHelper = new HttpRequestHelper(this, new HttpRequestHelper.Callback() {
            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                // The response body is not parsed, so onSuccess receives null.
                return null;
            }
            
            @Override
            public void onError(int ret) {                  
                GmqLoadingDialog.cancel();
                // 73 and 75 each show their own message; any other code shows the generic
                // save-failure tip, and 17 shows one more tip before it.
                if(73 == ret) {
                    Tip.show(PhoneRegisterInfoActivity.this, R.string.submit_info_fail_sign_fail);
                }else if(75 == ret){
                    Tip.show(PhoneRegisterInfoActivity.this, R.string.fuction_disable);
                }else{
                    if(17 == ret){
                        Tip.show(PhoneRegisterInfoActivity.this, "未登陆哟！");
                    }
                  
                    Tip.show(PhoneRegisterInfoActivity.this, R.string.info_save_fail);
                }                
                
            }

            @Override
            public void onSuccess(Object object) {
                GmqLoadingDialog.cancel();
                // The screen moves on only after the server accepts the data; errors leave the
                // user here to retry.
                end();                
            }
        });
        
        requestHelper.startGetting(URL_SAVE_INFO, params);
    }
    
    /**
     * Hides the keyboard, then opens the label screen and finishes this one.
     */
    private void end() {
        ActivityUtil.hideInputPanel(this);
        startLabelActivity();
    }

    private void startAppLogin() {
        Intent intent = new Intent(this, LoginAppActivity.class);
        // CLEAR_TOP reuses an existing LoginAppActivity in the task and removes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    private void startLabelActivity() {
        Intent intent = new Intent(this, IndividualLabelActivity.class);
        startActivity(intent);
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it goes to the login screen rather than just closing this
        // one.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            startAppLogin();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.phone_register_info_edt_birth:
            showDatePickerDialog();
            break;
        case R.id.head_title_btn_back:
            // The header back button also finishes this activity after starting the login screen.
            startAppLogin();
            finish();
            break;
        case R.id.head_title_btn_submit:
            toNext();
            break;
        default:
            break;
        }
    }
}
