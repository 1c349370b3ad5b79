/*
 * Form screen where the user enters a shop name, phone, QQ and words, either to register a shop or
 * to change existing shop details; the EDIT_FLAG extra picks the mode. onCreate builds the
 * business object for that mode before the views, and the form is pre-filled from the same intent
 * extras. Submit checks the network, empty fields and the phone format, passes the trimmed values
 * to the business object and shows a loading dialog until a callback ends it. On success the typed
 * values are written back into the launching intent as RESULT_OK, and in register mode an optional
 * PendingIntent target is fired. Static factory methods build the launch intents for each mode.
 */
package com.obrabex.apps.guimiquan.mine.shop;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.shop.business.MineInfoShopChangeBussiness;
import com.obrabex.apps.guimiquan.mine.shop.business.MineInfoShopEditBaseBussiness;
import com.obrabex.apps.guimiquan.mine.shop.business.MineInfoShopRegisterBussiness;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;

public class MineInfoShopEditActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Length caps enforced by MaxInputTextWatcher on the name, QQ and words fields; the phone
     * field has no cap here.
     */
    private static final int MAX_NAME_NUM = 10;
    private static final int MAX_QQ_NUM = 11;
    private static final int MAX_WORDS_NUM = 140;
    
    /**
     * Any EDIT_FLAG value other than EDIT_FLAG_CHANGE, including a missing extra, is handled as
     * register mode.
     */
    public static final String EDIT_FLAG = "edit_flag";
    public static final String EDIT_FLAG_REGISTER = "edit_flag_register";
    public static final String EDIT_FLAG_CHANGE = "edit_flag_change";
    
    /**
     * These keys both pre-fill the form on start and carry the submitted values back in the result
     * intent.
     */
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_PHONE = "extra_phone";
    public static final String EXTRA_QQ = "extra_qq";
    public static final String EXTRA_WORDS = "extra_words";
    
    /**
     * Key for an optional PendingIntent that register mode sends after a successful submit.
     */
    private static final String EXTRA_TARGET = "target";
    
    /**
     * Assigned by initBussiness in onCreate, before any view exists; submit uses it without a null
     * check.
     */
    private MineInfoShopEditBaseBussiness _bussiness = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info_shop_edit);
        initBussiness();
        initView();
    }
    
    /**
     * Returns false when the extra is absent, so the flow falls back to register mode.
     */
    private boolean isShowChangeEdit(Intent intent) {
        String flag = intent.getStringExtra(EDIT_FLAG);
        return (flag != null && flag.equals(EDIT_FLAG_CHANGE));
    }
    
    private void initBussiness() {            
        Intent intent = getIntent();
        
        if (null != intent) {
            if (isShowChangeEdit(intent)) {
                initChangeBussiness();
            } else {
                initRegisterBussiness();
            }            
        }
    }
    
    private void initRegisterBussiness() {
        _bussiness = new MineInfoShopRegisterBussiness(this);
    }
    
    /**
     * The change business object receives the same values the form opens with, read from the
     * launch intent.
     */
    private void initChangeBussiness() {
        String name = getLocalShopName();
        String phone = getLocalShopPhone();
        String qq = getLocalShopQQ();
        String words = getLocalShopWords();
        _bussiness = new MineInfoShopChangeBussiness(this, name, phone, qq, words);
    }
    
    private void initView() {
        initTitleView();
        initContentView();
    }
    
    private void initTitleView() {
        ImageButton leftBtn = (ImageButton)findViewById(R.id.head_title_btn_back);
        ImageButton rightBtn = (ImageButton)findViewById(R.id.head_title_btn_submit);
        TextView titleTxt = (TextView)findViewById(R.id.head_title_txt);
        
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        rightBtn.setImageResource(R.drawable.title_btn_ok_selector);
        titleTxt.setText(R.string.personal_info_shop_edit_title);
    }
    
    /**
     * The watchers are attached before setText, so the pre-filled values also pass through them;
     * only the words watcher gets its EditText, so only that field has newlines stripped.
     */
    private void initContentView() {
        EditText nameInput = (EditText)findViewById(R.id.info_shop_edit_name_input);
        EditText phoneInput = (EditText)findViewById(R.id.info_shop_edit_phone_input);
        EditText qqInput = (EditText)findViewById(R.id.info_shop_edit_qq_input);
        EditText wordsInput = (EditText)findViewById(R.id.info_shop_edit_words_input);
        nameInput.addTextChangedListener(new MaxInputTextWatcher(nameInput, MAX_NAME_NUM, 
                new InfoMaxInputTextWatcherCallback()));
        
        qqInput.addTextChangedListener(new MaxInputTextWatcher(qqInput, MAX_QQ_NUM, 
                new InfoMaxInputTextWatcherCallback()));
        
        wordsInput.addTextChangedListener(new MaxInputTextWatcher(wordsInput, MAX_WORDS_NUM, 
                new InfoMaxInputTextWatcherCallback(wordsInput)));
        
        // In register mode these extras are normally absent, and setText(null) leaves the field
        // empty.
        nameInput.setText(getLocalShopName());
        phoneInput.setText(getLocalShopPhone());
        qqInput.setText(getLocalShopQQ());
        wordsInput.setText(getLocalShopWords());
    
    }
    
    private String getLocalShopName() {
        return getIntent().getStringExtra(EXTRA_NAME);
    }
    
    private String getLocalShopPhone() {
        return getIntent().getStringExtra(EXTRA_PHONE);
    }
    
    private String getLocalShopQQ() {
        return getIntent().getStringExtra(EXTRA_QQ);
    }
    
    private String getLocalShopWords() {
        return getIntent().getStringExtra(EXTRA_WORDS);
    }
    
    /**
     * The checks run in order: network, empty fields, phone format; each shows one tip and
     * returns, so only the first problem is reported.
     */
    private void submit() {
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.connect_failed);
            return;
        }
        if (checkNull()) {
            return;
        }

        // check phone format
        String phone = getPhone();
        // An empty phone skips the format check here, but checkNull has already rejected an empty
        // phone before this point.
        if (null != phone && phone.length() > 0 && !StringUtil.isLegalPhoneNumber(phone)) {
            Tip.show(this, R.string.input_correct_phone);
            return;
        }
                
        // init bussiness data
        _bussiness.setName(getName());
        _bussiness.setPhone(phone);
        _bussiness.setQQ(getQQ());
        _bussiness.setWords(getWords());
        
        ActivityUtil.hideInputPanel(this);
        
        // The loading dialog stays up until a callback cancels it; in register mode a success
        // keeps it showing until the user confirms the alert.
        GmqLoadingDialog.create(this);

        _bussiness.submit(new MineInfoShopEditBaseBussiness.SubmitCB() {
            
            @Override
            public void onSucc() {
                // In change mode afterSubmitSucc calls onOk at once; in register mode onOk runs
                // only when the non-cancelable alert is confirmed.
                afterSubmitSucc(new GmqAlertDialog.Callback() {
                    
                    @Override
                    public boolean onOk() {
                        GmqLoadingDialog.cancel();
                        afterSubmitSucc();
                        return false;
                    }
                    
                    @Override
                    public void onCancel() {
                        
                    }
                });
            }
            
            @Override
            public void onFail(int ret) {
                // Each known code shows its own tip, and any other code falls back to the
                // connect_failed tip; code 72 also continues as a success, so the screen finishes
                // with RESULT_OK and may fire the target.
                GmqLoadingDialog.cancel();
                if (63 == ret) {
                    Tip.show(MineInfoShopEditActivity.this, R.string.submit_info_fail_name_fail);
                    return;                
                }
                if (28 == ret) {
                    Tip.show(MineInfoShopEditActivity.this, R.string.submit_info_fail_in_black);
                    return;
                }
                if (73 == ret) {
                	Tip.show(MineInfoShopEditActivity.this, R.string.submit_info_fail_sign_fail);
                	return;
                }
                if (72 == ret) {
                	Tip.show(MineInfoShopEditActivity.this, R.string.personal_info_shop_edit_registered);
                	afterSubmitSucc();
                	return;
                }
                Tip.show(MineInfoShopEditActivity.this, R.string.connect_failed);
            }
            
            @Override
            public void onCancel() {
                GmqLoadingDialog.cancel();
            }

            // The business object reports a submit with nothing changed; the loading dialog is
            // closed and a tip is shown instead of a result.
            @Override
            public void onNullChange() {
                GmqLoadingDialog.cancel();
                Tip.show(MineInfoShopEditActivity.this, R.string.submit_change_null);
            }
        });
    
    }
    
    /**
     * Returns true as soon as one field is empty after trimming, checking name, phone, QQ and
     * words in that order. Example: a name of "  " trims to "", so the name tip is shown and true
     * is returned.
     */
    private boolean checkNull() {
        boolean isNull = true;
        String name = getName();
        if (null == name || name.length() <= 0) {           
            Tip.show(this, R.string.personal_info_shop_edit_name_null);
            return isNull;
        }
        String phone = getPhone();
        if (null == phone || phone.length() <= 0) {           
            Tip.show(this, R.string.personal_info_shop_edit_phone_null);
            return isNull;
        }
        String qq = getQQ();
        if (null == qq || qq.length() <= 0) {           
            Tip.show(this, R.string.personal_info_shop_edit_qq_null);
            return isNull;
        }
        String words = getWords();
        if (null == words || words.length() <= 0) {           
            Tip.show(this, R.string.personal_info_shop_edit_words_null);
            return isNull;
        }
        isNull = false;
        return isNull;
        
    }
    
    /**
     * Register mode shows a success alert built with a null cancel label and cancel turned off, so
     * the user's only way on is OK, which reaches callback.onOk.
     */
    private void afterSubmitSucc(GmqAlertDialog.Callback callback) {
        Intent intent = getIntent();
        if (isShowChangeEdit(intent)) {
            callback.onOk();
        } else {
            String tips = getString(R.string.personal_info_shop_edit_register_succ_tips);
            String ok = getString(R.string.ok);                    
            GmqAlertDialog alertDialog = new GmqAlertDialog(this, tips, ok, null, callback);
            alertDialog.setCancelble(false);            
            alertDialog.show();
        }
    }
    
    /**
     * The target is sent before finish, so the next screen is launched while this one is closing.
     */
    private void afterSubmitSucc() {
        goNext();
        endAfterSubmitSucc();
    }    
    
    /**
     * Only register mode with a target extra sends the PendingIntent; if it has been cancelled,
     * the exception is printed and the flow still goes on to finish.
     */
    private void goNext() {
        Intent intent = getIntent();
        if (!isShowChangeEdit(intent) && intent.hasExtra(EXTRA_TARGET)) {
            PendingIntent pIntent = (PendingIntent)getIntent().getParcelableExtra(EXTRA_TARGET);
            if (null != pIntent) {
                try {                
                    pIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Reuses the launching intent as result data and overwrites the EXTRA_* values with the
     * trimmed submitted text, so the caller reads the results with the same keys it sent.
     */
    private void endAfterSubmitSucc() {
        Intent intent = getIntent();
        intent.putExtra(EXTRA_NAME, getName());
        intent.putExtra(EXTRA_PHONE, getPhone());
        intent.putExtra(EXTRA_QQ, getQQ());
        intent.putExtra(EXTRA_WORDS, getWords());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Trims the text currently in the field; the null branch yields "", so callers only check for
     * an empty string. The phone, QQ and words getters work the same way.
     */
    private String getName() {
        EditText nameInput = (EditText)findViewById(R.id.info_shop_edit_name_input);
        String name = nameInput.getEditableText().toString();
        if (null == name) {
            name = "";
        } else {
            name = name.trim();
        }
        return name;
    }
    
    private String getPhone() {
        EditText phoneInput = (EditText)findViewById(R.id.info_shop_edit_phone_input);
        String phone = phoneInput.getEditableText().toString();
        if (null == phone) {
            phone = "";
        } else {
            phone = phone.trim();
        }
        return phone;
    }
    
    private String getQQ() {
        EditText qqInput = (EditText)findViewById(R.id.info_shop_edit_qq_input);
        String qq = qqInput.getEditableText().toString();
        if (null == qq) {
            qq = "";
        } else {
            qq = qq.trim();
        }
        return qq;
    }
    
    private String getWords() {
        EditText wordsInput = (EditText)findViewById(R.id.info_shop_edit_words_input);
        String words = wordsInput.getEditableText().toString();
        if (null == words) {
            words = "";
        } else {
            words = words.trim();
        }
        return words;
    }
    
    /**
     * Wraps the target class in an explicit intent; a null target gives a register intent with no
     * EXTRA_TARGET, so goNext does nothing.
     */
    public static Intent getJumpRegisterIntentWithTagetClass(Context context, Class<?> tartget) {
        Intent intent = null;
        if (null != tartget) {
            Intent targetIntent = new Intent(context, tartget);
            intent = getJumpRegisterIntentWithTargetIntent(context, targetIntent);
        } else {
            intent = getJumpRegisterIntentWithTargetIntent(context, null);
        }
        
        return intent;
    }
    
    /**
     * The PendingIntent uses request code 0 and no flags, so a target that matches an existing one
     * reuses that PendingIntent as it is.
     */
    public static Intent getJumpRegisterIntentWithTargetIntent(Context context, Intent targetIntent) {
        Intent intent = new Intent(context, MineInfoShopEditActivity.class);
        intent.putExtra(EDIT_FLAG, EDIT_FLAG_REGISTER);
        
        if (null != targetIntent) {
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, targetIntent, 0);
            intent.putExtra(EXTRA_TARGET, pIntent);
        }
        
        return intent;
    }

    /**
     * The values passed in both pre-fill the form and become the change business object's starting
     * values.
     */
    public static Intent getJumpChangeIntent(Context context, String name, String phone, String qq, String words) {
        Intent intent = new Intent(context, MineInfoShopEditActivity.class);
        intent.putExtra(EDIT_FLAG, EDIT_FLAG_CHANGE);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_QQ, qq);
        intent.putExtra(EXTRA_WORDS, words);
        
        return intent;
    }
    
    /**
     * Back hides the keyboard and finishes without calling setResult, so the caller gets the
     * default cancelled result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_title_btn_back: {
                ActivityUtil.hideInputPanel(this);
                finish();
                break;
            }
            case R.id.head_title_btn_submit: {
                submit();
                break;
            }
        }
    }
    
    /**
     * Shows a tip when a field reaches its cap; the variant built with an EditText also removes
     * newlines from that field.
     */
    private class InfoMaxInputTextWatcherCallback implements MaxInputTextWatcher.Callback {        
        
        private EditText _filterEdit = null;
        
        private InfoMaxInputTextWatcherCallback() {
            _filterEdit = null;
        }
        
        private InfoMaxInputTextWatcherCallback(EditText filterEdit) {
            _filterEdit = filterEdit;
        }
            
        @Override
        public void onMaxInputReached(int maxLen) {
            // The tip names the field's cap, for example 140 for the words field.
            Tip.show(MineInfoShopEditActivity.this, "你只能输入" + maxLen + "个字");            
        }
        
        @Override
        public void onTextChanged(String currentStr, int maxLen) {
            // Deletes one character at the first "\n" on each change. Example: "ab\ncd" gives
            // index 2, so delete(2, 3) leaves "abcd".
            if (null != _filterEdit) { 
                int index = currentStr.indexOf("\n");
                if (index >= 0 && index <= currentStr.length() - 1) {
                    _filterEdit.getEditableText().delete(index, index + 1);
                }
            }
        }
    }

}
