/*
 * Shows a user's profile (avatar, id, nickname, signature, birth date) from the launch intent's
 * extras and lets the user change each field. Tapping a text field opens a separate edit screen
 * with startActivityForResult, and editInfoResult writes the returned text back into the field. A
 * new avatar comes from ImageLoader, is scaled, saved to a private temp file, uploaded with
 * FileUploader, and the returned key is sent with InfoSetter. A birth date picked in a
 * DatePickerDialog is formatted and sent through InfoSetter as well. The back and submit buttons
 * either finish the screen or go to the login index, depending on the flag that
 * getJumpIntentFromRegister adds.
 */
package com.obrabex.apps.guimiquan.mine;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.BottomListDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoEditIntentBuilder;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoSetter;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.ImgUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.imageLoader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = MineInfoEditActivity.class.getSimpleName();
    /**
     * Extra keys written by getJumpIntent and read back by the getLocal* methods and isShop, so
     * both sides must keep using these same constants.
     */
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_GM_ID = "gm_id";
    private static final String EXTRA_SIGN = "sign";
    private static final String EXTRA_ICON = "icon";
    private static final String EXTRA_BIRTH = "birth";
    private static final String EXTRA_HOMETOWN = "hometown";
    private static final String EXTRA_ISSHOP = "isShop";
    private static final String EXTRA_SHOP_NAME = "shop_name";
    private static final String EXTRA_SHOP_PHONE = "shop_phone";
    private static final String EXTRA_SHOP_QQ = "shop_qq";
    private static final String EXTRA_SHOP_WORDS = "shop_words";
    /**
     * When the FLAG_FROM extra holds FLAG_FROM_REGISTER, back() jumps to the login index instead
     * of finishing.
     */
    private static final String FLAG_FROM = "flag_from";
    private static final String FLAG_FROM_REGISTER = "flag_from_register";
    /**
     * Request codes 1 to 3 are consumed by editInfoResult and 100 by the shop branch of
     * onActivityResult; a result with any other code is handed to the image loader.
     */
    private static final int REQUEST_CODE_EDIT_INFO_GM_NAME = 1;
    private static final int REQUEST_CODE_EDIT_INFO_NAME = 2;
    private static final int REQUEST_CODE_EDIT_INFO_SIGN = 3;
    private static final int REQUEST_CODE_EDIT_SHOP = 100;
    
    /**
     * Only the signature read from the launch intent is cut to this length; text returned by the
     * edit screen goes through setSign uncut.
     */
    private static final int SIGN_MAX_LEN = 20;
    
    private ImageLoader _imgLoader;
    private ImgUtil _imgUtil;
    
    private ImageView _avatar;
    private EditText _idText;
    private EditText _nameText;
    private EditText _signText;
    private EditText _birthEdt;
    private DatePickerDialog _dateDialog;
    /**
     * Set when the back key is pressed in the date dialog so the next onDateSet is skipped;
     * showDatePickerDialog clears it before each show.
     */
    private boolean _isDatePickerCancel = false;
    
    private ImageButton _backBtn;
    
    private MineInfoModel _mineInfoModel = null;
    
    // for register
    private String from = "";
    
    /**
     * Shop values from the shop edit result; while a value is still null, its getLocalShop* getter
     * falls back to the launch extra.
     */
    private String _shopName;
    private String _shopPhone;
    private String _shopQQ;
    private String _shopWords;
    
    int lineCnt = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ImgUtil must exist before initView, because getInfoFromIntentAndDisplay uses it to load
        // the avatar URL.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info_edit);
        _imgUtil = new ImgUtil(this);
        initImgLoader();
        initView();
    }    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        if (requestCode == REQUEST_CODE_EDIT_SHOP) {
            // The shop values are replaced only on RESULT_OK with a non-null intent; a cancelled
            // shop edit keeps the earlier values.
            if (resultCode == RESULT_OK && intent != null) {
                _shopName = intent.getStringExtra("extra_name");
                _shopPhone = intent.getStringExtra("extra_phone");
                _shopQQ = intent.getStringExtra("extra_qq");
                _shopWords = intent.getStringExtra("extra_words");
            }
        }
        else if (!editInfoResult(requestCode, resultCode, intent)) {
            _imgLoader.onActivityResult(requestCode, resultCode, intent);
        }
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The hardware back key finishes directly and does not go through back(), so after
        // registration it does not open the login index.
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        if (_mineInfoModel != null) {
            _mineInfoModel.close();
        }
        super.onDestroy();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.info_edit_name_input:
            editNickName();
            break;
        case R.id.info_edit_id_input:
            editGmName();
            break;
        case R.id.info_edit_birth_input:
            showDatePickerDialog();
            break;
        case R.id.info_edit_sign_input:
            editSign();
            break;
        // Both header buttons only leave the screen; the birth date and avatar have already been
        // sent when they were changed.
        case R.id.head_title_btn_back:
        case R.id.head_title_btn_submit:
            back();
            break;
        default:
            break;
        }
    }

    /**
     * Returns true when the request code belongs to one of the three text editors, whatever the
     * result code. A cancel, a null intent or a missing "edit_result" extra leaves the field
     * unchanged.
     */
    private boolean editInfoResult(int requestCode, int resultCode, Intent intent) {
        boolean ret = false;
        switch (requestCode) {
        case REQUEST_CODE_EDIT_INFO_GM_NAME: {
            ret = true;
            if (RESULT_OK == resultCode) {
                if(intent != null){
                    String result = intent.getStringExtra("edit_result");
                    if(result != null){
                        // setGmId also swaps the field's click listener, so after a successful id
                        // edit the id editor can no longer be opened.
                        setGmId(result);
                    } 
                }   
              }
            break;
        }
        case REQUEST_CODE_EDIT_INFO_NAME: {
            ret = true;
            if(RESULT_OK == resultCode){
              if(intent != null){
                    String result = intent.getStringExtra("edit_result");
                    if(result != null){
                        _nameText.setText(result);
                    }
              }
            }
            break;
        }
        case REQUEST_CODE_EDIT_INFO_SIGN: {
            ret = true;
            if(RESULT_OK == resultCode){
              if(intent != null){
                    String result = intent.getStringExtra("edit_result");
                    if(result != null){
                        setSign(result);
                    }
              }
            }

            break;
        }
        default: {
            break;
        }
        }

        return ret;
    }

    /**
     * Replaces the listener that initInfo set to this activity with one that only shows a tip.
     * Once an id is shown, tapping the field no longer opens the id editor. This runs at startup
     * for a non-empty id and after a successful id edit.
     */
    private void setGmId(String id) {
        _idText.setText(id);
        _idText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tip.show(MineInfoEditActivity.this, R.string.personal_info_edit_gmname_set_again);
            }
        });
    }
    
    private void back() {
        if (from.equals(FLAG_FROM_REGISTER)) {
            LoginBusiness.jumpToLoginIndexAndDestroy(this);
        }
        else {
            finish();
        }
    }
    
    /**
     * The path sits in the app's private files directory. The image listener writes to this path
     * and upLoadAvatar reads from it, so each new pick overwrites the previous file.
     */
    private String getTmpIconFilePath() {
        File dir = getFilesDir();
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir.getAbsolutePath() + "/tmp_mine_icon.jpg";
    }
    
    private void initImgLoader() {
        _imgLoader = new ImageLoader(this);
        _imgLoader.setListener(new ImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess(File bmpFile) {
                // Decodes the picked file, scales it with BitmapUtil to 200 by 200 and shows it.
                // It then writes the result to the temp path before upLoadAvatar runs, because the
                // upload reads that file rather than the bitmap.
                String filePath = getTmpIconFilePath();
                Bitmap bitmap = BitmapUtil.getSuitableBitmap(bmpFile);
                Bitmap bmp = BitmapUtil.compressBitmapByResolution(bitmap, 200, 200);
                _avatar.setImageBitmap(bmp);
                BitmapUtil.saveBitmapToFile(bmp, filePath);
                SwitchLogger.d(LOG_TAG, "save icon file to " + filePath);
                upLoadAvatar();
            }
            @Override
            public void onFailed(String errMsg) {
                Tip.show(MineInfoEditActivity.this, R.string.change_icon_fail);
            }
        });
    }
    
    private void initView() {
        // initIntent runs first so that from is set before any button can call back(). initInfo
        // binds the fields and fills them from the extras.
        initIntent();
        initInfo();
        initHead();
        
        initAvatarContainer();
    }
    
    private void initIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(FLAG_FROM)) {
            from = intent.getStringExtra(FLAG_FROM);
            // An extra that is present but null becomes "", keeping from non-null.
            from = from == null ? "" : from;
        }
    }
    
    private ProgressDialog createUploadDialog() {
        ProgressDialog metaUploader = new ProgressDialog(this);
        String progressTip = getString(R.string.personal_info_save_in_progress);
        String progressMsgSuffix = "%";
        // The dialog starts at 0 with a "%" suffix. onProgress in upLoadAvatar raises it to below
        // 99, submitAvatar and submitInfo set it to 99, and the InfoSetter success callback sets
        // it to 100.
        metaUploader.updateProgress(0, progressTip, progressMsgSuffix);
        return metaUploader;
    }
    
    private void initAvatarContainer() {
        RelativeLayout avatarContainer = (RelativeLayout)findViewById(R.id.info_edit_avatar_container);
        avatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> btnList = new ArrayList<String>();
                Resources resources = getResources();
                btnList.add(resources.getString(R.string.dialog_menu_camera));
                btnList.add(resources.getString(R.string.dialog_menu_pic));
                new BottomListDialog(MineInfoEditActivity.this, btnList, new BottomListDialog.Callback() {
                    @Override
                    public void onClick(int which) {
                        // The indexes follow the order of btnList: 0 is the camera entry and 1 is
                        // the gallery entry.
                        switch (which) {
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
                }
                ).show();
            }
        });
    }
    
    private void initHead() {
        initBack();
        ((TextView) findViewById(R.id.head_title_txt))
        .setText(R.string.personal_info);
        initSubmitSaveInfo();
    }
    
    private void initBack() {
        _backBtn = (ImageButton) findViewById(R.id.head_title_btn_back);
        _backBtn.setOnClickListener(this);
    }
    
    private void initSubmitSaveInfo() {
        ImageButton submitBtn = (ImageButton) findViewById(R.id.head_title_btn_submit);
        submitBtn.setOnClickListener(this);
    }
    
    private void initInfo() {
        _avatar = (ImageView) findViewById(R.id.info_edit_avatar);
        _idText = (EditText) findViewById(R.id.info_edit_id_input);
        _idText.setOnClickListener(this);
        // Long press is turned off on each field; a tap goes to onClick, which opens the matching
        // editor or the date picker.
        _idText.setLongClickable(false);
        _nameText = (EditText) findViewById(R.id.info_edit_name_input);
        _nameText.setOnClickListener(this);
        _nameText.setLongClickable(false);
        _signText = (EditText) findViewById(R.id.info_edit_sign_input);
        _signText.setOnClickListener(this);
        _signText.setLongClickable(false);
        _birthEdt = (EditText) findViewById(R.id.info_edit_birth_input);
        _birthEdt.setOnClickListener(this);
        _birthEdt.setLongClickable(false);
        getAndDisplayInfo();
    }
    
    /**
     * Empty nickname and birth values are shown as the literal text "未设置", not as a hint.
     * updateDatePickDialog later reads that text, fails to parse it and leaves the dialog's date
     * unchanged.
     */
    private void getInfoFromIntentAndDisplay() {
        String gmId = getLocalGmName();
        String nickName = getLocalNickName();
        String sign = getLocalSign();
        String icon = getLocalIcon();
        String birth = getLocalBirth();
        
        _avatar = (ImageView) findViewById(R.id.info_edit_avatar);
        if(icon != null && !icon.equals("")){
            _imgUtil.asyncSetImg(_avatar, icon);
        }
        
        // With no id, the field keeps the listener from initInfo, so a tap opens the id editor.
        if (gmId.length() > 0) {
            setGmId(gmId);
        }

        if (!nickName.equals("")) {
            _nameText.setText(nickName);
        } else {
            _nameText.setText("未设置");
        }
        
        if (!birth.equals("")) {
            _birthEdt.setText(birth);
        } else {
            _birthEdt.setText("未设置");
        }
        setSign(sign);
    }

    /**
     * An empty signature only sets the hint; text already in the field is not cleared, so an empty
     * edit result leaves the earlier signature showing.
     */
    private void setSign(String sign) {
        if (!sign.equals("")) {
            _signText.setText(sign);
        }else{
            String hint = getResources().getString(R.string.personal_info_introduce);
            _signText.setHint(hint);
        }
    }
    
    private String getLocalNickName() {
        String name = getIntent().getStringExtra(EXTRA_NAME);
        name = (null == name ? "" : name);
        return name;
    }

    private String getLocalGmName() {
        String gmId = getIntent().getStringExtra(EXTRA_GM_ID);
        gmId = (null == gmId ? "" : gmId);
        return gmId;
    }

    private String getLocalSign() {
        String sign = getIntent().getStringExtra(EXTRA_SIGN);
        // For example, a 25-character signature becomes its first 20 characters; a null extra
        // becomes "".
        if(null != sign && sign.length() > SIGN_MAX_LEN){
            sign = sign.substring(0,SIGN_MAX_LEN);
        }
        sign = (null == sign ? "" : sign);
        return sign;
    }

    private String getLocalIcon() {
        String icon = getIntent().getStringExtra(EXTRA_ICON);
        icon = (null == icon ? "" : icon);
        return icon;
    }

    private String getLocalBirth() {
        String birth = getIntent().getStringExtra(EXTRA_BIRTH);
        birth = (null == birth ? "" : birth);
        return birth;
    }
    
    private boolean isShop() {
        boolean isShop = getIntent().getBooleanExtra(EXTRA_ISSHOP, false);
        return isShop;
    }
    
    /**
     * The four shop getters share one rule: a field that holds any non-null value, even "", wins
     * over the launch extra, and a missing extra yields "".
     */
    private String getLocalShopName() {
        String shopName = "";
        if (_shopName != null) {
            shopName = _shopName;
        }
        else {
            shopName = getIntent().getStringExtra(EXTRA_SHOP_NAME);
            shopName = (null == shopName ? "" : shopName);
        }
        return shopName;
    }
    
    private String getLocalShopPhone() {
        String shopPhone = "";
        if (_shopPhone != null) {
            shopPhone = _shopPhone;
        }
        else {
            shopPhone = getIntent().getStringExtra(EXTRA_SHOP_PHONE);
            shopPhone = (null == shopPhone ? "" : shopPhone);
        }
        return shopPhone;
    }
    
    private String getLocalShopQQ() {
        String shopQQ = "";
        if (_shopQQ != null) {
            shopQQ = _shopQQ;
        }
        else {
            shopQQ = getIntent().getStringExtra(EXTRA_SHOP_QQ);
            shopQQ = (null == shopQQ ? "" : shopQQ);
        }
        return shopQQ;
    }
    
    private String getLocalShopWords() {
        String shopWords = "";
        if (_shopWords != null) {
            shopWords = _shopWords;
        }
        else {
            shopWords = getIntent().getStringExtra(EXTRA_SHOP_WORDS);
            shopWords = (null == shopWords ? "" : shopWords);
        }
        return shopWords;
    }
    
    private int getLocalBirthYear() {
        return getindexFromBirthString(0);
    }
    
    private int getLocalBirthMonth() {
        return getindexFromBirthString(1);
    }
    
    private int getLocalBirthDay() {
        return getindexFromBirthString(2);
    }
    
    /**
     * Splits the launch birth string on "-" and parses the part at index; a missing part or a
     * non-number gives 0. For example, "1995-07-03" with index 1 gives 7, and "1995" with index 1
     * gives 0 because split returns only one part.
     */
    private int getindexFromBirthString(int index) {
        int data = 0;
        String birth = getLocalBirth();
        if (birth != null && birth.length() > 0) {
            String[] dates = birth.split("-");
            if (dates.length >= index + 1) {
                try {
                    data = Integer.parseInt(dates[index]);
                } catch (Exception e) {
                }
            }
        }
        return data;
    }
    
    private String getSplitFromString(int index, String src, String split) {
        String sp = "";
        if (src != null && src.length() > 0) {
            // String.split takes a regular expression; "-" matches itself, and an index past the
            // last part returns "".
            String[] dates = src.split(split);
            if (dates.length >= index + 1) {
                try {
                    sp = dates[index];
                } catch (Exception e) {
                }
            }
        }
        return sp;
    }
    
    private void getAndDisplayInfo() {
        SwitchLogger.d(LOG_TAG, "get info from intent and display");
        getInfoFromIntentAndDisplay();
    }
    
    /**
     * The dialog is built once. On the first show its date comes from the launch extras, and on
     * later shows updateDatePickDialog takes it from the text currently in the birth field.
     */
    private void showDatePickerDialog() {
        if (_dateDialog != null && _dateDialog.isShowing()) {
            return;
        }
        if (_dateDialog == null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            // Calendar months are zero-based, so 0 is January; the "- 1" below turns the one-based
            // month of the birth string into that form.
            c.set(1990, 0, 1);
            if (getLocalBirth() != null && getLocalBirth().length() > 0) {
                c.set(getLocalBirthYear(), getLocalBirthMonth() - 1, getLocalBirthDay());
            }
            
            _dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // After the back key sets the flag, this callback skips setBirth once and
                    // clears the flag.
                    if (_isDatePickerCancel) {
                        _isDatePickerCancel = false;
                        return;
                    }
                    setBirth(year, monthOfYear, dayOfMonth);
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            _dateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        _isDatePickerCancel = true;
                    }
                    return false;
                }
            });
        }
        else {
            updateDatePickDialog();
        }
        // Clearing the flag here stops a back press left over from an earlier show from swallowing
        // the next real pick.
        _isDatePickerCancel = false;
        _dateDialog.show();
    }
    
    private void updateDatePickDialog() {
        if (_dateDialog == null) {
            return;
        }
        // The field text holds the last date set on this screen. A part that is missing yields ""
        // and makes parseInt throw, and so does text such as "未设置"; either way the method returns
        // and the dialog keeps its previous date.
        String birth = _birthEdt.getText().toString();
        if (birth != null && birth.length() > 0) {
            int year = 1990, month = 1, day = 1;
            try {
                year = Integer.parseInt(getSplitFromString(0, birth, "-"));
                month = Integer.parseInt(getSplitFromString(1, birth, "-"));
                day = Integer.parseInt(getSplitFromString(2, birth, "-"));
            } catch (Exception e) {
                return;
            }
            // The stored text has a one-based month and DatePickerDialog expects a zero-based one,
            // so "2001-03-09" becomes updateDate(2001, 2, 9).
            _dateDialog.updateDate(year, month - 1, day);
        }
    }    
    
    /**
     * The id editor always opens with empty text, unlike the nickname and signature editors, which
     * start from the current field text.
     */
    private void editGmName() {
        Intent intent = (new InfoEditIntentBuilder(this))
        .setEditHint(getString(R.string.personal_info_edit_gmname_hint))
        .setEditText("")
        .setRules(getString(R.string.personal_info_edit_gmname_rules))
        .setTitle(getString(R.string.personal_info_edit_gmname))
        .create(2);
        startActivityForResult(intent, REQUEST_CODE_EDIT_INFO_GM_NAME);
    }

    private void editNickName() {
        String nickName = _nameText.getText().toString();
        Intent intent = (new InfoEditIntentBuilder(this))
        .setEditHint("")
        .setEditText(nickName)
        .setRules("")
        .setTitle(getString(R.string.personal_info_edit_nickname))
        .create(0);
        startActivityForResult(intent, REQUEST_CODE_EDIT_INFO_NAME);    
    }

    private void editSign() {
        String sign = _signText.getText().toString();
        Intent intent = (new InfoEditIntentBuilder(this))
        .setEditHint("")
        .setEditText(sign)
        .setRules("")
        .setTitle(getString(R.string.personal_info_edit_sign))
        .create(1);
        startActivityForResult(intent, REQUEST_CODE_EDIT_INFO_SIGN);
    }

    /**
     * Future dates only show a tip. monthOfYear from the picker is zero-based, so (2001, 0, 5)
     * becomes "2001-01-05". The date is sent only when this text differs from the field, so
     * picking the same date again sends nothing.
     */
    private void setBirth(int year, int monthOfYear, int dayOfMonth) {
        if (isAfterToday(year, monthOfYear, dayOfMonth) == true) {
            Tip.show(this, R.string.info_birth_future_tips);
            return;
        }
        
        String intenalString = "-";
        String birthInfo = year + intenalString
                + String.format("%02d", monthOfYear + 1) + intenalString
                + String.format("%02d", dayOfMonth);
        
        String original = _birthEdt.getText().toString();
        if (birthInfo.equals(original) == false) {
            _birthEdt.setText(birthInfo);
            submitBirth(birthInfo);
        }
    }
    
    /**
     * Compares the year, then the zero-based month, then the day with the current date; today
     * itself returns false.
     */
    private boolean isAfterToday(int year, int monthOfYear, int dayOfMonth) {
        
        Calendar cl = Calendar.getInstance();
        cl.clear();
        Date date = new Date();
        cl.setTime(date);
        
        if (year > cl.get(Calendar.YEAR)) {
            return true;
        } else {
            if (year == cl.get(Calendar.YEAR)) {
                if (monthOfYear > cl.get(Calendar.MONTH)) {
                    return true;
                } else {
                    if (monthOfYear == cl.get(Calendar.MONTH)) {
                        if (dayOfMonth > cl.get(Calendar.DAY_OF_MONTH)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Without a network connection only a tip is shown. The new avatar is already displayed from
     * the local file but is not uploaded.
     */
    private void upLoadAvatar() {
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.connect_failed);
            return;
        }
        final ProgressDialog uploadDialog = createUploadDialog();
        uploadDialog.show();

        String filePath = getTmpIconFilePath();
        FileUploader.UploadCallback callback = new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(int id, String key, String rsp) {
                submitAvatar(uploadDialog, key);
            }

            @Override
            public void onFailed(int id, int errno) {
                Tip.show(MineInfoEditActivity.this, "图片上传失败;code=" + errno);
                uploadDialog.dismiss();
            }

            @Override
            public void onProgress(int id, long progress, long total) {
                // The multiplication is done in long before the cast; for example, 512 of 1024
                // bytes gives 50. Values of 99 and above are not shown here, leaving 99 and 100
                // for the submit steps.
                int percente = (int) (100 * progress / total);
                if (percente < 99) {
                    uploadDialog.updateProgress(percente);
                }
            }

            @Override
            public void onCancel(int id) {
            }
        };

        Uri uri = Uri.fromFile(new File(filePath));
        FileUploader imageUploader = new FileUploader(this, "avatar",
                uri, callback);
        imageUploader.execute();
    }
    
    private void submitAvatar(ProgressDialog uploadDialog, String data) {
        // An empty upload key dismisses the dialog without sending anything and without a tip.
        if(data == null || data.length() <= 0){
            uploadDialog.dismiss();
            return;
        }
        uploadDialog.updateProgress(99);
        
        String key = "avatar";
        String value = data;
        submitInfo(uploadDialog, key, value);
    }
    
    private void submitBirth(String birth) {
        if (birth != null && birth.length() > 0) {
            String key = "birth";
            String value = birth;
            submitInfo(key, value);
        }
    }
    
    private void submitInfo(String key, String value) {
        submitInfo(null, key, value);
    }
    
    /**
     * Sends one key and value pair. If the caller passes a progress dialog, it is kept and set to
     * 99; otherwise the shared GmqLoadingDialog is shown and later cancelled. Both callbacks
     * return at once if the activity is finishing.
     */
    private void submitInfo(final ProgressDialog dialog, final String key, String value) {
        final InfoSetter infoSetter = new InfoSetter(this);
        infoSetter.setParams(key, value);
        
        if (dialog != null) {
            dialog.updateProgress(99);
        } else{
            GmqLoadingDialog.create(this);
        }
        infoSetter.start(new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object obj) {
                if (MineInfoEditActivity.this == null || MineInfoEditActivity.this.isFinishing()) {
                    return;
                }
                if(dialog != null){
                  dialog.updateProgress(100);
                  dialog.dismiss();
                }else{
                  GmqLoadingDialog.cancel();
                }
                onSucc(key);
                infoSetter.mtaSucc();
                Tip.show(MineInfoEditActivity.this, R.string.submit_succ);
                
            }
            @Override
            public void onError(int ret) {
                if (MineInfoEditActivity.this == null ||
                     MineInfoEditActivity.this.isFinishing()) {
                    return;
                }
                if(dialog != null){
                    dialog.dismiss();
                }else{
                    GmqLoadingDialog.cancel();
                }
                // A few specific return codes pick their own failure messages, and any other code
                // shows the generic submit failure.
                if (28 == ret) {
                    Tip.show(MineInfoEditActivity.this, R.string.submit_info_fail_in_black);
                }
                else if (63 == ret) {
                    Tip.show(MineInfoEditActivity.this, R.string.submit_info_fail_name_fail);
                } 
                else if (73 == ret) {
                    Tip.show(MineInfoEditActivity.this, R.string.submit_info_fail_sign_fail);
                }
                else if (75 == ret) {
                    Tip.show(MineInfoEditActivity.this, R.string.fuction_disable);
                }
                else {
                    Tip.show(MineInfoEditActivity.this, R.string.submit_fail);
                }
            }
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                // The response body is not parsed; onSuccess ignores the object it receives.
                return null;
            }
        });
    }

    private void onSucc(String key) {
    }

    /**
     * Copies the model's fields into extras; getLocal* and isShop read them back when the screen
     * fills its fields.
     */
    public static Intent getJumpIntent(Context context, MineInfoModel model) {
        Intent intent = new Intent(context, MineInfoEditActivity.class);
        intent.putExtra(MineInfoEditActivity.EXTRA_NAME, model.getName());
        intent.putExtra(MineInfoEditActivity.EXTRA_GM_ID, model.getGmId());
        intent.putExtra(MineInfoEditActivity.EXTRA_SIGN, model.getSign());
        intent.putExtra(MineInfoEditActivity.EXTRA_ICON, model.getIcon());
        intent.putExtra(MineInfoEditActivity.EXTRA_BIRTH, model.getBirth());
        intent.putExtra(MineInfoEditActivity.EXTRA_HOMETOWN, model.getHometown());
        intent.putExtra(EXTRA_ISSHOP, model.isShop());
        
        intent.putExtra(EXTRA_SHOP_NAME, model.getShopName());
        intent.putExtra(EXTRA_SHOP_PHONE, model.getShopPhone());
        intent.putExtra(EXTRA_SHOP_QQ, model.getShopQQ());
        intent.putExtra(EXTRA_SHOP_WORDS, model.getShopWords());
        return intent;
    }
    
    /**
     * Adds the register flag to the normal extras, so back() and the submit button lead to the
     * login index.
     */
    public static Intent getJumpIntentFromRegister(Context context, MineInfoModel model) {
        Intent intent = getJumpIntent(context, model);
        intent.putExtra(FLAG_FROM, FLAG_FROM_REGISTER);
        return intent;
    }
}
