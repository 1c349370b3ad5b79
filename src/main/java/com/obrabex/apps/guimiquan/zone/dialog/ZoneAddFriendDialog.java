/*
 * Shows a friend-request dialog for the user in uid, sent either as a short text or as a
 * push-to-talk voice clip. Touch events on the record checkbox drive MediaRecorderHelper, which
 * writes one fixed .amr file on external storage; MediaPlayerHelper replays that same file. On
 * send, a voice request first uploads the file with FileUploader and passes the returned key to
 * the request endpoint, while a text request goes straight to the endpoint. The
 * isEventDownToRecorde flag is read by the touch listener, the dialog buttons, the back key and
 * the click handler, so other actions are blocked while a finger is held on the record button.
 */
package com.obrabex.apps.guimiquan.zone.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.common.MediaRecorderHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqCommitDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.blackList.MBILModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the two mode-switch icons and the play checkbox; the record
 * checkbox uses a separate touch listener.
 */
public class ZoneAddFriendDialog implements View.OnClickListener {
    /**
     * onSucc runs only after the server accepts the request and the activity is not finishing;
     * onFail receives the server's ret code after the matching tip has been shown.
     */
    public static interface Callback{
        public void onSucc();
        public void onFail(int ret);
    }

    /**
     * Both request types hit this endpoint through HttpRequestHelper.startGetting with the
     * parameters from getPublicParams plus their own fields.
     */
    private static final String SEND_REQUEST_URL = ServerCfg.HOST + "/mobi/v3/friend/vali_request.json";
    
    /**
     * Request modes; currentRequestType starts as FLAG_REQUEST_VOICE, so the voice layout is shown
     * first.
     */
    private static final int FLAG_REQUEST_TXT = 1;
    private static final int FLAG_REQUEST_VOICE = 2;
    
    /**
     * fromFlag only selects the analytics label counted when send is pressed; any other value
     * counts nothing.
     */
    public static final int FLAG_FROM_ZONE = 1;
    public static final int FLAG_FROM_POST = 2;
    
    /**
     * Durations in milliseconds handed to MediaRecorderHelper; the maximum also drives the
     * countdown tips and the over-length tip in the recorder callback.
     */
    private static final int RECORDER_MAX_DURATION = 30 * 1000;
    private static final int RECORDER_MIN_DURATION = 2 * 1000;
    
    private Activity activity;
    private String uid;
    private Callback callback;
    
    /**
     * Character limit for the text message, enforced by the EditTextWatcher in initView.
     */
    private final int maxLength = 20;
    private TextView titleTxt;
    private EditText msgEdit;
    private GmqCommitDialog dialog;

    private CheckBox recordeCheckBox;
    private CheckBox playCheckbox;
    private View textContent;
    private View voiceContent;
    private ProgressBar recordePgb;
    
    private int currentRequestType = FLAG_REQUEST_VOICE;
    /**
     * True from an accepted ACTION_DOWN on the record button until ACTION_UP or loss of window
     * focus.
     */
    private boolean isEventDownToRecorde = false;
    private int fromFlag = 0;
    private MediaRecorderHelper mediaRecorderHelper;
    private MediaPlayerHelper mediaPlayerHelper;
    /**
     * isRecorded and recordeLength are set only in the recorder's onSucc and cleared together by
     * resetInfo.
     */
    private boolean isRecorded = false;
    private long recordeLength = 0;
    /**
     * Caches the uploaded file's remote path so a repeated send of the same recording skips the
     * upload.
     */
    private String remoteAudioPath = null;
    
    /**
     * Builds the whole dialog immediately, but nothing appears until show() is called.
     */
    public ZoneAddFriendDialog(Activity activity, String uid, int fromFlag, Callback callback) {
        this.dialog = null;
        this.activity = activity;
        this.uid = uid;
        this.fromFlag = fromFlag;
        this.callback = callback;
        mediaRecorderHelper = new MediaRecorderHelper(activity, RECORDER_MAX_DURATION, RECORDER_MIN_DURATION);
        mediaPlayerHelper = new MediaPlayerHelper(activity);
        init();
    }

    private void init() {
        View contentView = LayoutInflater
                .from(activity)
                .inflate(R.layout.dialog_zone_addfriend, null);
        // initView must run before initRecorder, because recordeCheckBox is assigned at the end of
        // initView and initRecorder attaches its touch listener to it.
        initView(contentView);

        initRecorder();
        
        dialog = new GmqCommitDialog(activity)
            .setOkText("发送", new GmqCommitDialog.ActionCallBack() {
                @Override
                public boolean onAction() {
                    // While the record button is held the send button does nothing.
                    if(isEventDownToRecorde) {
                        logMsg("okCommit when isEventDownToRecorde true");
                        return false;
                    }
                    // Counts the send under the label that matches fromFlag.
                    if (FLAG_FROM_POST == fromFlag) {
                        MtaNewCfg.count(activity, "v180_addgirlsec", "from_post");
                    } else if (FLAG_FROM_ZONE == fromFlag) {
                        MtaNewCfg.count(activity, "v180_addgirlsec", "from_zone");
                    }
                    cancelPlayer();
                    // Returns false in every branch; on success the dialog is closed explicitly by
                    // dialog.cancel() in submitRequest.
                    addFriend();
                    return false;
                }
            })
            .setCancelText("取消", new GmqCommitDialog.ActionCallBack() {
                @Override
                public boolean onAction() {
                    if(isEventDownToRecorde) {
                        logMsg("cancelCommit when isEventDownToRecord true");
                        return false;
                    }
                    cancelPlayer();
                    // Removes the fixed recording file so it does not outlive the dialog.
                    deleteLocalAudio();
                    return true;
                }
            })
            .setKeyEventListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is swallowed while recording; otherwise it stops playback, deletes the
                    // file and cancels the dialog itself.
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if(isEventDownToRecorde) {
                            logMsg("key back down when isEventDownToRecorde true");
                            return true;
                        }
                        cancelPlayer();
                        deleteLocalAudio();
                        dialog.cancel();
                    }
                    return false;
                }
            })
            .setWindowFocusChangeCallback(new GmqCommitDialog.WindowFocusChangeCallback() {
                @Override
                public boolean onChange(boolean hasFocus) {
                    // The touch listener handles only DOWN and UP, so this focus-loss branch is
                    // the only other place that ends a recording and clears isEventDownToRecorde.
                    if(!hasFocus) {
                        recordeCheckBox.setChecked(false);
                        endRecorde();
                        cancelPlayer();
                        isEventDownToRecorde = false;
                    }
                    return false;
                }
            })
            .setCancelble(false)
            .setContent(contentView);
        // Applies the initial mode, which is voice because of the field's default.
        refreshWithType();
    }

    private void initView(View contentView) {
        textContent = contentView.findViewById(R.id.zone_addfriend_layout_txt);
        voiceContent = contentView.findViewById(R.id.zone_addfriend_layout_voice);
        msgEdit = (EditText) contentView.
                findViewById(R.id.zone_addfriend_edit_msg);
        ImageView voiceChangeImg = (ImageView)contentView.
                findViewById(R.id.zone_addfriend_igv_voice);
        ImageView textChangeImg = (ImageView)contentView.
                findViewById(R.id.zone_addfriend_igv_txt);
        playCheckbox = (CheckBox)contentView.findViewById(R.id.zone_addfriend_chb_play);
        titleTxt = (TextView)contentView.findViewById(R.id.zone_addfriend_txt_title);
        recordePgb = (ProgressBar)contentView.findViewById(R.id.zone_addfriend_pgb_record);
        // The progress bar is shown only from the start of a recording until the first audible
        // callback, a success or a failure.
        recordePgb.setVisibility(View.GONE);
        
        voiceChangeImg.setOnClickListener(this);
        textChangeImg.setOnClickListener(this);
        playCheckbox.setOnClickListener(this);
        // Durations are shown as whole seconds followed by a double quote, e.g. 12" for 12
        // seconds.
        playCheckbox.setText("0\"");
        
        msgEdit.addTextChangedListener(new EditTextWatcher(maxLength,new EditTextWatcher.Callback() {
            @Override
            public void onMaxLength(String maxString, int num) {
                // Cuts the text to its first 20 characters and puts the cursor at the end; pasting
                // 25 characters leaves the first 20.
                msgEdit.setText(msgEdit.getText().toString().subSequence(0, maxLength));
                msgEdit.setSelection(msgEdit.getText().toString().length());
                Tip.show(activity, activity.getString(R.string.post_surpass_limit));
            }
            
            @Override
            public void onInput(String msg, int num) {
            }
        }));

        //按住说话按钮
        recordeCheckBox = (CheckBox)contentView.findViewById(R.id.zone_addfriend_chb_record);
    }
    
    private void initRecorder() {
        recordeCheckBox.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // ACTION_MASK strips the pointer-index bits so multi-touch events still compare
                // equal to DOWN and UP.
                int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                logMsg("recorder btn ontouch with action:" + action);
                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        // A second DOWN while already recording is ignored, so recording is never
                        // started twice.
                        if(isEventDownToRecorde) {
                            logMsg("event down when isEventDownToRecorde true");
                            break;
                        }
                        isEventDownToRecorde = true;
                        startRecorde();
                        recordeCheckBox.setChecked(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // An UP without a matching DOWN, for example after focus loss already
                        // reset the flag, is ignored.
                        if(!isEventDownToRecorde) {
                            logMsg("event up when isEventDownToRecorde false");
                            break;
                        }
                        isEventDownToRecorde = false;
                        endRecorde();
                        recordeCheckBox.setChecked(false);
                        break;
                }
                // Consuming every event keeps the checkbox from toggling itself on click; its
                // checked state is set only by this listener and the failure and focus handlers.
                return true;
            }
        });
    }
    
    public void show(){
        if(dialog != null){
            dialog.show();
        }
    }

    /**
     * Selecting the mode already shown is a no-op.
     */
    private void changeRequestType(int requestType) {
        if (currentRequestType == requestType) {
            logMsg("changeRequestType : " + requestType + ", when currentRequestType is :" + currentRequestType);
            return;
        }
        currentRequestType = requestType;
        refreshWithType();
    }
    
    private void refreshWithType() {
        if(currentRequestType == FLAG_REQUEST_TXT) {
            showTxtRequest();
        } else if(currentRequestType == FLAG_REQUEST_VOICE) {
            showVoiceRequest();
        }
    }
    
    private void showTxtRequest() {
        titleTxt.setText(R.string.mfr_send_txt_title);
        textContent.setVisibility(View.VISIBLE);
        voiceContent.setVisibility(View.GONE);
        // Leaving voice mode stops any playback, since the play control is hidden in text mode.
        if(mediaPlayerHelper.isPlaying()) {
            cancelPlayer();
        }
    }
    
    private void showVoiceRequest() {
        titleTxt.setText(R.string.mfr_send_recorde_title);
        textContent.setVisibility(View.GONE);
        voiceContent.setVisibility(View.VISIBLE);
    }
    
    private String getAudioAbsFilePath() {
        // Every recording, playback, upload and deletion uses this single path, <external
        // storage>/data/<package>/talk_audio/friend_request.amr, creating the directory when it is
        // missing.
        File file = new File(Environment.getExternalStorageDirectory(), "data/" + activity.getPackageName() + "/talk_audio");
        if(!file.exists())
            file.mkdirs();
        return file.getAbsolutePath() + "/friend_request" + ".amr";
    }
    
    private boolean isRecordeAvail() {
        if(!FileUtil.isSDCardReady()) {
            Tip.show(activity, "请插入SD卡");
            return false;
        }
        
        long availdableSize = DeviceInfo.getSDCardAvailableSize();
        logMsg("availdableSize：" + availdableSize);
        // The threshold is 150 * 1024 = 153600, in whatever unit DeviceInfo.getSDCardAvailableSize
        // returns.
        long limitSize = 150 * 1024;
        if(availdableSize < limitSize){
            Tip.show(activity, "SD卡存储空间不够，请清理");
            return false;
        }
        return true;
    }
    
    private void startRecorde() {
        if(!isRecordeAvail()) {
            logMsg("startRecorde when isRecordeAvail false");
            return;
        }
        MediaRecorderHelper.CallBack recorderCallBack;
        
        // Before a new take, playback is stopped, the previous state including the cached remote
        // path is cleared and the old file is deleted.
        if(mediaPlayerHelper.isPlaying()) {
            mediaPlayerHelper.cancelPlaying();
        }
        resetInfo();
        deleteLocalAudio();
        
        // Playback is disabled while recording; onSucc and onFail enable it again.
        playCheckbox.setEnabled(false);
        playCheckbox.setClickable(false);
        recordePgb.setVisibility(View.VISIBLE);
        
        recorderCallBack = new MediaRecorderHelper.CallBack() {
            
            @Override
            public void onSucc(String filePath, long time) {
                playCheckbox.setClickable(true);
                recordePgb.setVisibility(View.GONE);
                isRecorded = true;
                recordeLength = time;
                recordeCheckBox.setText(R.string.mfr_send_recorde_again);
                // Integer division truncates, so 29800 ms shows as 29"; the over-length tip
                // appears once the result reaches 30.
                long durSecond = recordeLength / 1000;
                playCheckbox.setText(durSecond + "\"");
                playCheckbox.setEnabled(true);
                if(durSecond >= RECORDER_MAX_DURATION / 1000) {
                    Tip.show(activity, R.string.mfr_send_recorde_over_length);
                }
                logMsg("onSucc with second:" + durSecond);
                Tip.showAndCoverIfNeed(activity, R.string.mfr_send_recorde_succ);
            }
            
            @Override
            public void onRecorde(long startTime, long duration, float volume) {
                // Callbacks with zero or negative volume are treated as the recorder not yet
                // running and change nothing.
                if(volume <= 0) {
                    logMsg("onRecord with volume : " + volume + ",recorder has not start");
                    return;
                }
                // The first audible callback shows the speak tip while the progress bar is still
                // visible, then hides the bar so the tip appears once.
                if(recordePgb.getVisibility() == View.VISIBLE) {
                    Tip.showAndCoverIfNeed(activity, R.string.mfr_send_recorde_say);
                }
                recordePgb.setVisibility(View.GONE);
                if(startTime > 0) {
                    long durSecond = duration / 1000;
                    playCheckbox.setText(durSecond + "\"");
                    // Seconds left until the 30 s limit; for a duration of 26400 ms, durSecond is
                    // 26 and lastTime is 4, so the tip shows. Only values 1 to 5 produce a tip.
                    long lastTime = RECORDER_MAX_DURATION / 1000 - durSecond;
                    if(lastTime <= 5 && lastTime > 0)
                        Tip.showAndCoverIfNeed(activity, "还剩" + lastTime + "秒");
                    logMsg("onRecord with second:" + duration);
                }
            }
            
            @Override
            public void onFail(int ret) {
                logMsg("on record fail:ret" + ret);
                playCheckbox.setEnabled(true);
                playCheckbox.setClickable(true);
                recordePgb.setVisibility(View.GONE);
                playCheckbox.setChecked(false);
                // 3: recording was shorter than the minimum duration
                if(ret == 3) {
                    Tip.showAndCoverIfNeed(activity, R.string.mfr_send_recorde_short);
                } else {
                    Tip.show(activity, R.string.talk_audio_record_unsurpport);
                }
                // Clears the recording state and file so a failed take cannot be played or sent.
                onRecordeFail();
            }
        };
        mediaRecorderHelper.startRecord(getAudioAbsFilePath(), recorderCallBack);
    }
    
    /**
     * Clearing remoteAudioPath here forces a new upload for each new recording.
     */
    private void resetInfo() {
        isRecorded = false;
        recordeLength = 0;
        remoteAudioPath = null;
    }
    
    private void endRecorde() {
        mediaRecorderHelper.endRecord();
    }
    
    private void onRecordeFail() {
        resetInfo();
        deleteLocalAudio();
        playCheckbox.setText("0\"");
        recordeCheckBox.setChecked(false);
    }
    
    private void startPlayer() {
        // Playback needs a successful recording with a positive length.
        if(!isRecorded || recordeLength <= 0) {
            logMsg("startPlayer when has not recorder succ");
            return;
        }
        MediaPlayerHelper.CallBack playerCallBack = new MediaPlayerHelper.CallBack() {
            
            @Override
            public void onPrepared() {
            }
            
            @Override
            public void onPlaying(long currentPosition, long allDuration) {
                // The play label tracks the playback position in whole seconds; onComplete and
                // onCancel restore the total length and uncheck the control.
                long durSecond = currentPosition / 1000;
                playCheckbox.setText(durSecond + "\"");
            }
            
            @Override
            public void onComplete() {
                long durSecond = recordeLength / 1000;
                playCheckbox.setText(durSecond + "\"");
                playCheckbox.setChecked(false);
            }
            
            @Override
            public void onCancel() {
                long durSecond = recordeLength / 1000;
                playCheckbox.setText(durSecond + "\"");
                playCheckbox.setChecked(false);
            }
        };
        mediaPlayerHelper.startPlaying(getAudioAbsFilePath(), playerCallBack);
    }

    private void stopPlayer() {
        mediaPlayerHelper.cancelPlaying();
    }

    private void cancelPlayer() {
        mediaPlayerHelper.cancelPlaying();
    }
    
    private void upLoadAudioAndSendRequest() {
        if (!NetUtil.isConnected(activity)) {
            Tip.show(activity, R.string.mfr_send_recorde_connect_fail);
            return;
        }
        // The loading dialog opened here is closed on upload failure, or later by submitRequest on
        // success, error or lost connection.
        GmqLoadingDialog.create(activity);
        File audioFile = new File(getAudioAbsFilePath());
        FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {
            
            @Override
            public void onSuccess(int index, String key, String response) {
                // The key is prefixed with a slash, e.g. key abc.amr becomes /abc.amr, and cached
                // before the voice request is sent.
                remoteAudioPath = "/" + key;
                logMsg("upload succ remote path : " + remoteAudioPath);
                sendVoiceRequest(remoteAudioPath, recordeLength);
            }
            
            @Override
            public void onProgress(int index, long current, long total) { }
            
            @Override
            public void onFailed(int index, int code) {
                GmqLoadingDialog.cancel();
                Tip.show(activity, "发送失败;code=" + code);
            }
            
            @Override
            public void onCancel(int index) {
            }
        };
        FileUploader fileUploader = new FileUploader(activity, "chat", Uri.fromFile(audioFile), uploadCallback);
        fileUploader.execute();
    }
    
    /**
     * auth and pauth come from the logged-in account and uid is the target user; both request
     * types start from these three parameters.
     */
    private HashMap<String, String> getPublicParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        LoginBusiness loginBusiness = new LoginBusiness(activity);
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("uid", uid);
        return params;
    }
    
    private void sendVoiceRequest(String remotePath, long recordeLength) {
        HashMap<String, String> params = getPublicParams();
        params.put("voice", remotePath);
        // The length is sent in milliseconds as a decimal string, e.g. 12345 ms becomes "12345".
        params.put("voiceLength", recordeLength + "");
        submitRequest(params, "v181_send_voice");
    }
    
    private void sendTxtRequest(String textMsg) {
        HashMap<String, String> params = getPublicParams();
        params.put("msg", textMsg);
        submitRequest(params, "v181_send_word");
    }
    
    /**
     * mtaMsg is counted as an analytics event only when the server reports success.
     */
    private void submitRequest(HashMap<String, String> params, final String mtaMsg) {
        // Checked again because the text path reaches this point without the upload path's check;
        // the loading dialog is closed before returning.
        if (!NetUtil.isConnected(activity)) {
            GmqLoadingDialog.cancel();
            Tip.show(activity, R.string.mfr_send_recorde_connect_fail);
            return;
        }
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            
            @Override
            public Object doParse(JSONObject data) throws JSONException {
                // The response body is not parsed; onSuccess ignores its argument.
                return null;
            }
            
            @Override
            public void onSuccess(Object data) {
                GmqLoadingDialog.cancel();
                MtaNewCfg.count(activity, "v181_send_request", mtaMsg);
                // On success the dialog is closed and the file deleted first; the tip and callback
                // are skipped if the activity is finishing.
                dialog.cancel();
                deleteLocalAudio();
                if(!activity.isFinishing()) {
                    Tip.show(activity, R.string.zone_tip_add_friend_success);
                    if(callback != null) {
                        callback.onSucc();
                    }
                }
            }
            
            @Override
            public void onError(int ret) {
                GmqLoadingDialog.cancel();
                // Each listed server code gets its own tip and any other code gets the generic
                // failure string; onFail is called with ret in every case.
                switch (ret) {
                case 59:
                    Tip.show(activity, "已经是蜜友");
                    break;
                case 58:
                    Tip.show(activity, "对方拒绝了你的蜜友请求");
                    break;
                case 54:
                    Tip.show(activity, "你的蜜友人数已经达到上限");
                    break;
                case 57:
                    Tip.show(activity, "今天蜜友请求数已达上限");
                    break;
                case 36:
                    Tip.show(activity, "您已被禁言，请到个人中心查看发言规范！");
                    break;
                case 28:
                    Tip.show(activity, "您已被加入系统黑名单，请到个人中心查看发言规范！");
                    break;
                case 62:
                    Tip.show(activity, "你的请求已经发出，正在等待对方验证");
                    break;
                case 61:
                    Tip.show(activity, "你已经把对方加入黑名单，请删除后再添加");
                    break;
                default:
                    Tip.show(activity, R.string.zone_tip_add_friend_failed);
                    break;
                }
                if(callback != null) {
                    callback.onFail(ret);
                }
            }
        };
        new HttpRequestHelper(activity, listener).startGetting(SEND_REQUEST_URL, params);
    }
    
    /**
     * Deletes the fixed recording file if it exists.
     */
    private void deleteLocalAudio() {
        File audioFile = new File(getAudioAbsFilePath());
        if(audioFile != null && audioFile.exists()) {
            audioFile.delete();
        }
    }
    
    private void addFriend() {
        // The local blacklist check runs only when the model has been initialised; otherwise the
        // request is sent without it.
        if(MBILModel.instance().isInited()) {
            boolean inBlackList = MBILModel.instance().inBlackList(uid);
            if(inBlackList) {
                Tip.show(activity, "你已经把对方加入黑名单，请删除后再添加");
                return;
            }
        }
        if (currentRequestType == FLAG_REQUEST_TXT) {
            String text = msgEdit.getText().toString();
            if (text == null) {
                Tip.show(activity, R.string.zone_not_input);
                return;
            }
            // Trims surrounding whitespace, so "  hi " is sent as "hi" and input made only of
            // spaces is refused.
            String msg = new StringBuilder(text).toString().trim();
            if (msg == null || msg.equals("")) {
                Tip.show(activity, R.string.zone_not_input);
                return;
            }
            sendTxtRequest(msg);
        } else if (currentRequestType == FLAG_REQUEST_VOICE) {
            // Voice mode requires a completed recording before anything is sent.
            if (!isRecorded || recordeLength <= 0) {
                Tip.show(activity, R.string.mfr_send_recorde_not_done);
                return;
            }
            // Uploads only when no remote path is cached; after an earlier upload, for example
            // when the request then failed, the cached path is sent again.
            if (remoteAudioPath == null || remoteAudioPath.length() < 0) {
                upLoadAudioAndSendRequest();
            } else {
                sendVoiceRequest(remoteAudioPath, recordeLength);
            }
        }
    }
    
    /**
     * Joins each argument's toString() with a trailing comma, so logMsg("a", 3) logs "a,3,".
     */
    private void logMsg(Object ... objects) {
        StringBuffer logtips = new StringBuffer();
        for (int i = 0; i < objects.length; i++) {
            logtips.append(objects[i].toString());
            logtips.append(",");
        }
        SwitchLogger.d("ZoneAddFriendDialog",logtips.toString());
    }
    
    @Override
    public void onClick(View v) {
        // Clicks are ignored while the record button is held.
        if(isEventDownToRecorde) {
            logMsg("onclick when isEventDownToRecord true");
            return;
        }
        switch (v.getId()) {
        case R.id.zone_addfriend_igv_voice:
            changeRequestType(FLAG_REQUEST_VOICE);
            break;
        case R.id.zone_addfriend_igv_txt:
            changeRequestType(FLAG_REQUEST_TXT);
            break;
        case R.id.zone_addfriend_chb_play:
            // Without a recording the click's automatic check is undone and a tip is shown.
            if(!isRecorded || recordeLength <= 0) {
                Tip.show(activity, R.string.mfr_send_recorde_not_done);
                playCheckbox.setChecked(false);
                return;
            }
            // A tap while playing stops playback; otherwise it starts playing the recorded file.
            if(mediaPlayerHelper.isPlaying()) {
                stopPlayer();
                return;
            }
            startPlayer();
            break;
        }
    }
}
