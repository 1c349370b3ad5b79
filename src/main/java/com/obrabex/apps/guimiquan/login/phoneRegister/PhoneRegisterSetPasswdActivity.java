/*
 * Runs the second step of phone registration. It collects a nickname, a password and an optional
 * avatar, then registers the account using the phone and verification code passed in the launching
 * intent. The submit listener checks the input and then either calls submitRegister directly or
 * goes through finishRegister, which first uploads the cropped avatar from a temp file and keeps
 * the returned key in _avatar. A single ProgressDialog is shared along this path: upload progress
 * fills it below 99, the registration request sets 99 and success sets 100. On success the account
 * is copied into GmqApplication.account and the account system is logged out, then
 * PhoneRegisterInfoActivity is started with the same extras while this activity reports RESULT_OK
 * and finishes.
 */
package com.obrabex.apps.guimiquan.login.phoneRegister;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.AppState;
import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.ReportDeviceInfo;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.BottomListDialog;
import com.obrabex.apps.guimiquan.dialog.CantLoginDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.ui.FilterInputTextWatcher;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.imageLoader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PhoneRegisterSetPasswdActivity extends BaseActivity {

    private static final String LOG_TAG             = PhoneRegisterSetPasswdActivity.class.getSimpleName();
    /**
     * Endpoint passed to AccountSystem.register in submitRegister; it is built from the configured
     * host once, when the class loads.
     */
    private static final String PHONE_REGISTER_URL  = ServerCfg.HOST_GMS + "/v1/account/phone_register.json";

    private ImageLoader         _imgLoader;
    private ImageView           _photoImg;
    /**
     * Phone and code come from the "phone" and "code" extras in getPhoneAndCode and are sent
     * unchanged in every registration request.
     */
    private String              _phone              = null;
    private String              _code               = null;
    private String              _passwd             = null;
    private String              _nickName           = null;
    /**
     * Key returned by a successful avatar upload. It stays set after a failed registration so a
     * retry skips the upload, and it is reset to null whenever a new photo is picked so that photo
     * gets uploaded.
     */
    private String              _avatar             = null;
    /**
     * Becomes true only after the image loader has saved a picked photo to the temp file; it
     * decides whether submit uploads an avatar and whether the "avatar" parameter is sent.
     */
    private boolean             _isPhotoSelected    = false;
    private LoginBusiness       _loginBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register_set_passwd);
        
        _loginBusiness = new LoginBusiness(this);
        
        // The extras are read before the views are set up, so _phone and _code are already in
        // place when any listener can fire.
        getPhoneAndCode();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to _imgLoader, which started the camera or gallery request from
        // showPhotoDialog; that is how its listener in initImgLoader gets the picked image.
        _imgLoader.onActivityResult(requestCode, resultCode, data);
    }

    private void getPhoneAndCode() {
        Intent intent       = getIntent();
        _phone              = intent.getStringExtra("phone");
        _code               = intent.getStringExtra("code");
    }

    private void initView() {
        initBackBtn();
        initPhotoImage();
        initPasswd();
        initNickName();
        initSubmit();
        initSoftInput();
    }

    private void initSoftInput() {
        RelativeLayout layout   = (RelativeLayout)findViewById(R.id.phone_register_set_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtil.hideInputPanel(PhoneRegisterSetPasswdActivity.this);
            }
        });
    }

    private void initPhotoImage() {
        _photoImg   = (ImageView)findViewById(R.id.phone_register_set_passwd_img_icon);
        initImgLoader();
        
        _photoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoDialog();
            }
        });
    }
    
    private void initPasswd() {
        EditText passwd = (EditText)findViewById(R.id.phone_register_set_passwd_passwd_input);
        
        // Passes 16 as the password limit; once the watcher reports the limit was reached, a tip
        // shows that number.
        passwd.addTextChangedListener(new MaxInputTextWatcher(passwd, 16, new MaxInputTextWatcher.Callback() {
            @Override
            public void onMaxInputReached(int maxInput) {
                Tip.show(PhoneRegisterSetPasswdActivity.this, "密码不能超过" + maxInput + "个字符");
            }

            @Override
            public void onTextChanged(String newText, int maxInput) {
                
            }
        }));
        // A second watcher on the same field is given " " as the filter string; when it reports
        // filtered text, the spaces tip is shown.
        passwd.addTextChangedListener(new FilterInputTextWatcher(passwd, " ", new FilterInputTextWatcher.Callback() {
			
			@Override
			public void onFiltered(String filteredStr) {
				SwitchLogger.d(LOG_TAG, "filteredStr=[" + filteredStr+"]");
				Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.passwd_contain_space);
			}
		}));
    }

    private void initNickName() {
        EditText _nameText = (EditText)findViewById(R.id.register_set_passwd_nickname_input);
        
        // The nickname limit is 12; its callback works the same way as the password limit above.
        _nameText.addTextChangedListener(new MaxInputTextWatcher(_nameText, 12, new MaxInputTextWatcher.Callback() {
			
			@Override
			public void onTextChanged(String newText, int maxInput) {
				
			}
			
			@Override
			public void onMaxInputReached(int maxInput) {
				Tip.show(PhoneRegisterSetPasswdActivity.this, "你只能输入" + maxInput + "个字");
			}
		}));
    }

    /**
     * Shared by the title back button and the hardware back key. The page closes only if the
     * give-up dialog is confirmed.
     */
    private void tryToQuit() {
        ActivityUtil.hideInputPanel(PhoneRegisterSetPasswdActivity.this);
        Resources res       = getResources();
        String tip          = res.getString(R.string.phone_register_set_passwd_give_up_confirm);
        String okText       = res.getString(R.string.ok);
        String cancelText   = res.getString(R.string.cancel);
        GmqAlertDialog dialog       = new GmqAlertDialog(this, tip, okText, cancelText, new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                // Confirming logs the account out through LoginBusiness before this step closes.
                LoginBusiness.onLogout(PhoneRegisterSetPasswdActivity.this);
                PhoneRegisterSetPasswdActivity.this.finish();
                return true;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    private void initBackBtn() {
        ImageButton backBtn = (ImageButton)findViewById(R.id.phone_register_set_passwd_title_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                tryToQuit();
            }
        });
    }

    private void initSubmit() {
        OnSubmitClickListener   listener    = new OnSubmitClickListener();
        ImageButton registerSubmit = (ImageButton) findViewById(R.id.phone_register_set_passwd_title_btn_submit);
        registerSubmit.setOnClickListener(listener);
    }
    
    private String getInput(int inputId) {
        EditText et         = (EditText)findViewById(inputId);
        return et.getText().toString();
    }

    private ProgressDialog createUploadDialog() {
        ProgressDialog uploadDialog = new ProgressDialog(this);
        String head                 = getString(R.string.personal_info_save_in_progress);
        String tail                 = "%";
        // Starts the dialog at 0 with a "%" suffix, so later updateProgress calls only need to
        // pass the number.
        uploadDialog.updateProgress(0, head, tail);
        return uploadDialog;
    }

    /**
     * Checks the input in a fixed order and stops at the first failure with a tip. The nickname is
     * trimmed and must not be empty. The password must contain a non-space character, and its
     * untrimmed length must be at least 6.
     */
    private class OnSubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ActivityUtil.hideInputPanel(PhoneRegisterSetPasswdActivity.this);
            _passwd     = getInput(R.id.phone_register_set_passwd_passwd_input);
            
            _nickName	= getInput(R.id.register_set_passwd_nickname_input);
			_nickName	= _nickName == null ? "" : _nickName.trim();
			if (_nickName.length() <= 0) {
				Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.personal_name_empty);
				return;
            }
            _passwd = (_passwd == null) ? "" : _passwd;
            if (_passwd.trim().length() <= 0) {
                Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.passwd_please_input);
                return;
            }
            // Length is checked on the untrimmed text. For example, "  abc " has 6 characters and
            // passes, while "abc" has 3 and fails.
            if (_passwd.length() < 6) {
                Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.passwd_too_short);
                return;
            }
            // With no photo picked, registration starts right away with a fresh dialog;
            // finishRegister creates its own dialog for the avatar path.
            if(_isPhotoSelected == false){
                ProgressDialog dialog   =  createUploadDialog();
                dialog.show();
                submitRegister(dialog);
            } else {
                finishRegister();
            }
        }
    }
    
    private void submitRegister(final ProgressDialog dialog) {
        Map<String, String> params      = new HashMap<String, String>();
        params.put("phone", _phone);
        params.put("code", _code);
        params.put("password", _passwd);
        params.put("nickname", _nickName);
        params.put("deviceid",  IdUtil.getDeviceUniqueId(PhoneRegisterSetPasswdActivity.this));
        // The avatar key is sent only when a photo was picked. By then finishRegister has made
        // sure _avatar holds an upload key.
        if(_isPhotoSelected == true){
            params.put("avatar", _avatar);
        }
        // GmqUtil.appendStandardParam may return a different map, so its result replaces params
        // before sending.
        params              = GmqUtil.appendStandardParam(this, params);
        // 99 marks that the request has been sent; upload progress is held below this value.
        dialog.updateProgress(99);
        
        final AccountSystem accountSystem   = _loginBusiness.getAccountSystem();
        accountSystem.register(PHONE_REGISTER_URL, params, new AccountSystem.Callback() {
            @Override
            public void onError(int ret) {
                dialog.dismiss();
                // Error code 79 opens CantLoginDialog in place of a tip.
                if (ret == 79) {
                    new CantLoginDialog(PhoneRegisterSetPasswdActivity.this).show();
                    return;
                } else {
                    SwitchLogger.e(LOG_TAG, "obrabex phone register failed");
                    // Other codes are mapped to a message by ResponseRetTips. If the message is
                    // blank, the generic server-busy tip is shown instead.
                    String msg = ResponseRetTips.resRet(PhoneRegisterSetPasswdActivity.this, ret + "");
                    if (msg.trim().equals("")) {
                        Tip.show(PhoneRegisterSetPasswdActivity.this,
                                R.string.server_busy);
                    } else {
                        Tip.show(PhoneRegisterSetPasswdActivity.this, msg);
                    }
                }
            }
            
            @Override
            public void onComplete(JSONObject responseJson) {
                SwitchLogger.d(LOG_TAG, "obrabex phone register succ");
                Account account = accountSystem.getAccount();
                SwitchLogger.d(LOG_TAG, "uid="+account.getUid());
                dialog.updateProgress(100);
                dialog.dismiss();
                MtaNewCfg.count(PhoneRegisterSetPasswdActivity.this, "v120_register_suc");
                // On success, analytics events are counted and AppState is set to 3 before the
                // account is handed over.
                AppState.put(PhoneRegisterSetPasswdActivity.this, 3);
                MtaNewCfg.count(PhoneRegisterSetPasswdActivity.this, "v180_register", "register_phone");

                _loginBusiness.setFirstLogon(true);
                ReportDeviceInfo.initDeviceInfo().bindDeviceInfo(PhoneRegisterSetPasswdActivity.this, null);
                // A copy of the uid and auth values is kept in GmqApplication.account. After that,
                // the AccountSystem instance is logged out and the flow moves on to the info page.
                GmqApplication.account = new Account(account.getUid(), account.getAuth(), account.getPauth(), 1);
                AccountSystem.instance(getApplicationContext()).logout();
                toSetInfo();
            }
        });
    }

    private void finishRegister() {
        ProgressDialog dialog   =  createUploadDialog();
        dialog.show();
        // A key left from an earlier successful upload is reused. Otherwise the temp file written
        // in initImgLoader is uploaded first.
        if (_avatar != null && _avatar.length() > 0) {
            submitRegister(dialog);
        }else{
            String filePath = getTmpIconFilePath();
            uploadImg(filePath, dialog);
        }
    }

    private void uploadImg(String imgpath, final ProgressDialog dialog) {
        final String    type = "avatar";
        FileUploader.UploadCallback uploadCallback   = new FileUploader.UploadCallback() {

            @Override
            public void onProgress(int size, long uploadSize, long contentSize) {
                // Converts bytes into a whole percent. For example, 512 of 2048 bytes gives
                // 512*100/2048 = 25.
                int percent = (int) (uploadSize * 100 / contentSize);
                // 99 and 100 are reserved for the registration request itself
                if (percent < 99) {
                    dialog.updateProgress(percent);
                }
            }

            @Override
            public void onSuccess(int size, String key, String fileKey) {
                
                // Stores the upload key before registering, so a failed registration can be
                // retried without uploading again.
                _avatar = key;
                submitRegister(dialog);
            }

            @Override
            public void onCancel(int size) {}

            @Override
            public void onFailed(int size, int ret) {
                // The dialog is dismissed only while the activity is not finishing; the failure
                // tip is shown either way.
                if(isFinishing() == false){
                    dialog.dismiss();
                }
                Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.upload_photo_fail);
            }
            
        };
        FileUploader    uploader    = new FileUploader(this, type, Uri.parse(imgpath), uploadCallback);
        uploader.execute();
    }
    
    /**
     * Always the same path in the app files directory, so each new pick overwrites the previous
     * temp icon. Both the image loader listener and finishRegister use this path.
     */
    private String getTmpIconFilePath() {
        File dir    = this.getFilesDir();
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir.getAbsolutePath() + "/tmp_mine_icon.jpg";
    }
    
    private void showPhotoDialog() {
        List<String> btnTextList    = new ArrayList<String>();
        Resources res       = getResources();
        btnTextList.add(res.getString(R.string.dialog_menu_camera));
        btnTextList.add(res.getString(R.string.dialog_menu_pic));
        BottomListDialog dialog   = new BottomListDialog(this, btnTextList, new BottomListDialog.Callback() {
            @Override
            public void onClick(int index) {
                // Index 0 is the camera entry and 1 is the gallery entry, matching the order the
                // two labels were added to btnTextList.
                switch (index) {
                case 0:
                    _imgLoader.takeAndCutPhotoFromCamera(true);
                    break;
                case 1:
                    _imgLoader.chooseAndCutPhotoFromLocal(true);
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onCancel() {
                SwitchLogger.d(LOG_TAG, "bottom btn, cancel");
            }
        });
        dialog.show();
    }
    
    private void initImgLoader() {
        _imgLoader      = new ImageLoader(this);
        _imgLoader.setListener(new ImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess(File imageFile) {
                String tmpIconFilePath  = getTmpIconFilePath();
                Bitmap bitmap           = BitmapUtil.getSuitableBitmap(imageFile);
                // Bounds of 200 by 200 are passed in. The same resulting bitmap is shown in the
                // avatar view and saved to the temp file that will be uploaded.
                Bitmap bitmapCompressed = BitmapUtil.compressBitmapByResolution(bitmap, 200, 200);
                _photoImg.setImageBitmap(bitmapCompressed);
                BitmapUtil.saveBitmapToFile(bitmapCompressed, tmpIconFilePath);
                _isPhotoSelected    = true;
                // A new pick clears any earlier upload key, so submit uploads this photo instead
                // of reusing the old key.
                _avatar             = null;
                SwitchLogger.d(LOG_TAG, "save icon file to " + tmpIconFilePath);
            }

            @Override
            public void onFailed(String errString) {
                Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.change_icon_fail);
            }
        });
    }
    
    private void toSetInfo() {
        Intent intent   = new Intent(this, PhoneRegisterInfoActivity.class);
        // All extras of this intent, including phone, code and start_type, are passed on to the
        // info page. RESULT_OK then tells PhoneRegisterValidateActivity to finish as well.
        intent.putExtras(getIntent());
        startActivity(intent);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;
        // The back key is routed to the same give-up confirmation instead of going to super, and
        // false is returned for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tryToQuit();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
}
