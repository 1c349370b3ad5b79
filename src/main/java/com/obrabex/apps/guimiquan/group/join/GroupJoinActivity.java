/*
 * Lets a user apply to join a group by sending a camera photo, a picture from the photo wall, or a
 * recorded voice introduction. Picture paths from either source go through submitPictureMsg to
 * GroupJoinLogic. Voice goes to AudioRecordActivity, carrying a GroupRecordStragety that submits
 * the recording from there and returns the server's review flag as a result. Both routes end in
 * onJoinSucc, which reports the statistics tag kept in _mtaTag and sets per-group display flags.
 * It then either tells the user to wait for review, or adds the group locally and opens its chat.
 * _groupBaseEntity and _imgLoader are set in onCreate, before any callback can read them.
 */
package com.obrabex.apps.guimiquan.group.join;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.group.record.AudioRecordActivity;
import com.obrabex.apps.guimiquan.group.record.AudioRecordBaseStrategy;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.imageLoader.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class GroupJoinActivity extends BaseActivity implements View.OnClickListener {

    private final static String LOG_TAG = GroupJoinActivity.class.getSimpleName();
    /**
     * Required extra holding a Serializable GroupInfo; initData reads it without a null check, so
     * starting the activity without it fails at getGroupId with a NullPointerException.
     */
    public static final String INTENT_FLAG_ENTITY_GROUP = "group_entity";//实体对象
    /**
     * Optional int extra that defaults to 0; it is passed on to GroupJoinLogic and the recording
     * strategy, which send it to the server only when it is greater than 0.
     */
    public static final String INTENT_FLAG_FROM = "from";

    private GroupInfo _groupBaseEntity;
    private ImageLoader _imgLoader;
    /**
     * Statistics label for the route that produced the submission: from_picture, from_voice or
     * from_selfShot; onJoinSucc reports it only when it is non-empty.
     */
    private String _mtaTag;

    private GroupJoinLogic _groupJoinLogic;
    
    private int _from = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_join);

        // initData must run first because the click handlers and submission callbacks all read
        // _groupBaseEntity or the _groupJoinLogic it builds.
        initData();
        initView();
        initImageLoader();
    }

    private void initData() {
        Intent intent = getIntent();
        _groupBaseEntity = (GroupInfo) intent.getSerializableExtra(INTENT_FLAG_ENTITY_GROUP);
        _from = intent.getIntExtra(INTENT_FLAG_FROM, 0);
        
        // One helper for the activity's lifetime, so its cached picture upload survives a retry
        // started from the resend dialog.
        _groupJoinLogic = new GroupJoinLogic(this, _groupBaseEntity.getGroupId(), _from);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A photo-wall result with no selected path returns early and skips the record switch and
        // the image loader; a result with a path falls through to both.
        if (requestCode == PhotoWallHelper.REQUEST_CODE_PHOTOWALL) {
            ArrayList<String> paths = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
            if (paths != null && paths.size() > 0) {
                // Only the first path is used, matching the single picture requested in
                // getPicAndSend.
                String path = paths.get(0);
                submitPictureMsg(path, true);
                
                _mtaTag = "from_picture";
            } else {
                SwitchLogger.d(LOG_TAG, "选择照片失败");
                return;
            }
        }
        switch (requestCode) {
        case RECORD_REQUEST_CODE:
            resultAudioRecord(resultCode, data);
            break;
        default:
            break;
        }
        // Passed on for every request code, including those already handled above, so the loader
        // can pick out the result of its own camera capture.
        _imgLoader.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request code for AudioRecordActivity; RECORD_RESULT_JOINCHECK names the boolean extra that
     * GroupRecordStragety puts into that activity's result.
     */
    private static final int RECORD_REQUEST_CODE = 200;
    private static final String RECORD_RESULT_JOINCHECK = "joincheck";
    
    private void resultAudioRecord(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            SwitchLogger.d(LOG_TAG, "未成功录音");
        } else {
            // Falls back to the group's own setting when the result carries no flag: a GroupInfo
            // joinCheck of 1 with null data gives true, so the review message is shown.
            boolean joinCheck = _groupBaseEntity.getJoinCheck() == 1 ? true : false;
            if (data != null) {
                joinCheck = data.getBooleanExtra(RECORD_RESULT_JOINCHECK, joinCheck);
            }
            
            _mtaTag = "from_voice";
            onJoinSucc(joinCheck);
        }
    }
    
    private void submitPictureMsg(final String path, boolean isNew) {
        // Without a connection nothing is submitted and no callback runs, so the activity stays
        // open for another attempt.
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_exception);
            return ;
        }
        
        _groupJoinLogic.submitPicturePath(path, isNew, new GroupJoinLogic.Callback() {
            
            @Override
            public void onSucc(boolean joinCheck) {
                onJoinSucc(joinCheck);
            }
            
            @Override
            public void onFail(int ret, String errorMsg) {
                if (errorMsg != null && errorMsg.length() > 0) {
                    Tip.show(GroupJoinActivity.this, errorMsg);
                } else {
                    Tip.show(GroupJoinActivity.this, R.string.network_exception);
                }
                // Only a failed compression or upload is reported with RET_UPLOAD_FAIL, so only
                // those cases offer a resend; a server error just shows its message.
                if (ret == GroupJoinLogic.Callback.RET_UPLOAD_FAIL) {
                    // 上传失败
                    showReSendDialog(path);
                }
            }
        });
    }
    
    /**
     * Runs once the server has accepted the request. The activity finishes in both branches, but
     * RESULT_OK is set only when no review is needed, which lets the caller tell an immediate join
     * from a pending one.
     */
    private void onJoinSucc(boolean isNeedCheck) {
        if (_mtaTag != null && _mtaTag.length() > 0) {
            MtaNewCfg.count(this, "v210_group_join", _mtaTag);
        }
        
        // The flags are stored per logged-in account uid and per group id, and are set whether or
        // not the join still needs review.
        TalkUserHabitModel talkUserHabitModel = TalkUserHabitModel.getInstance(this, new LoginBusiness(this).getAccount().getUid());
        talkUserHabitModel.setDelayGroupFlowerShow(_groupBaseEntity.getGroupId(), true);
        talkUserHabitModel.setGroupAnnounceShow(_groupBaseEntity.getGroupId(), true);
        
        if (isNeedCheck) {
            //需要验证
            Tip.show(this, "该群设置了审核，请等待管理员通过验证");
        } else {
            setResult(Activity.RESULT_OK);
            
            MineGroupEntity entity = new MineGroupEntity(
                    _groupBaseEntity.getGroupId(), 
                    _groupBaseEntity.getGroupName(), 
                    _groupBaseEntity.getMemberNum(), 
                    _groupBaseEntity.getIconUrl(), 
                    _groupBaseEntity.getOwnId(), 
                    false, 
                    false
                    );
            // Adds the group to the local list right away, using the name, member count, icon and
            // owner copied from the GroupInfo passed in.
            MineGroupModel.getInstance(this).addGroupEntity(entity);
            
            Intent intent = new Intent(this, GroupTalkActivity.class);
            intent.putExtra("group_id", _groupBaseEntity.getGroupId());
            this.startActivity(intent);
            Tip.show(this, "加群成功");
        }
        
        finish();
    }
    
    private void showReSendDialog(final String path) {
        GmqAlertDialog dialog = new GmqAlertDialog(this, "发送失败，是否重试？", "重试", "取消", new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                // isNew false lets GroupJoinLogic reuse an image it already uploaded; after a
                // failed upload its cache is null, so this retry compresses and uploads the file
                // again.
                submitPictureMsg(path, false);
                return false;
            }
            
            @Override
            public void onCancel() {}
        });
        dialog.setCancelble(true);
        dialog.show();
    }
    
    private void initView() {
        initHeadView();
        initContentView();
    }

    private void initHeadView() {
        findViewById(R.id.head_title_btn_back).setOnClickListener(this);
        findViewById(R.id.head_title_btn_submit).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.head_title_txt)).setText(R.string.group_join_title);
    }

    private void initContentView() {
        ((ImageView)findViewById(R.id.group_join_img_camera)).setOnClickListener(this);
        ((Button)findViewById(R.id.group_join_btn_introduce_audio)).setOnClickListener(this);
        ((Button)findViewById(R.id.group_join_btn_introduce_pic)).setOnClickListener(this);
    }

    private void initImageLoader() {
        _imgLoader = new ImageLoader(this);
        _imgLoader.setListener(new ImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess(File file) {
                // The captured photo goes through the same submission path as a photo-wall pick,
                // always as a new upload.
                submitPictureMsg(file.getAbsolutePath(), true);
                
                _mtaTag = "from_selfShot";
            }

            @Override
            public void onFailed(String msg) {
                SwitchLogger.d(LOG_TAG, getString(R.string.change_icon_fail));
            }

        });
    }

    private void getCameraAndSend() {
        _imgLoader.takePhotoFromCamera();
    }
    
    private void getPicAndSend() {
        // Requests one picture; the choice comes back in onActivityResult under
        // PhotoWallHelper.REQUEST_CODE_PHOTOWALL.
        PhotoWallHelper.openPhotowall(this, 1);
    }
    
    private void getAudioAndSend() {
        Intent intent = new Intent(this, AudioRecordActivity.class);
        // Recording directory under external storage, created on demand; the same file name,
        // group_request.amr, is used for every join request.
        File dir = new File(Environment.getExternalStorageDirectory(), "data/" + getPackageName() + "/talk_audio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = dir.getAbsolutePath() + "/group_request.amr";
        GroupRecordStragety recordStragety = new GroupRecordStragety(
                getString(R.string.group_audio_record_title), 
                fileName,
                getString(R.string.group_audio_record_tips), 
                _groupBaseEntity.getGroupId(), 
                _from
            );
        // The strategy travels inside the intent, which is why GroupRecordStragety declares a
        // serialVersionUID.
        intent.putExtra("audio_record_strategy", recordStragety);
        // The outcome returns through onActivityResult to resultAudioRecord under
        // RECORD_REQUEST_CODE.
        startActivityForResult(intent, RECORD_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.group_join_img_camera:
            getCameraAndSend();
            break;
        case R.id.group_join_btn_introduce_pic:
            getPicAndSend();
            break;
        case R.id.group_join_btn_introduce_audio:
            getAudioAndSend();
            break;
        case R.id.head_title_btn_back:
            finish();
            break;
        default:
            break;
        }
    }
    
    /**
     * Runs inside AudioRecordActivity. result is called there with the finished recording and
     * submits it. On success it finishes that activity with the review flag, which
     * resultAudioRecord then reads.
     */
    static class GroupRecordStragety extends AudioRecordBaseStrategy {

        private static final long serialVersionUID = 1L;
        
        private String _groupId;
        private GroupJoinLogic _groupJoinLogic;
        private int _from;
        
        /**
         * 
         * @param title 标题
         * @param filePath 音频文件存储路径 
         * @param recordTips 录音备注
         */
        public GroupRecordStragety(String title, String filePath, String recordTips, String groupId, int from) {
            super(title, filePath, recordTips, null, 0L);
            
            _groupId = groupId;
            _from = from;
        }
        
        @Override
        public void result(final Activity activity, String audioAbsFilePath, long duration, boolean isNewRecord) {
            // Without a connection the recording activity stays open and nothing is submitted.
            if (!NetUtil.isConnected(activity)) {
                Tip.show(activity, R.string.network_exception);
                return ;
            }
            
            // Created lazily and then kept, so a later result with isNewRecord false can resend
            // the cached upload instead of uploading the file again.
            if (_groupJoinLogic == null) {
                _groupJoinLogic = new GroupJoinLogic(activity, _groupId, _from);
            }
            _groupJoinLogic.submitAudioPath(audioAbsFilePath, duration, isNewRecord, new GroupJoinLogic.Callback() {
                
                @Override
                public void onSucc(boolean joinCheck) {
                    Intent dataIntent = new Intent();
                    dataIntent.putExtra(RECORD_RESULT_JOINCHECK, joinCheck);
                    // RESULT_OK with the flag is what makes resultAudioRecord continue to
                    // onJoinSucc.
                    activity.setResult(Activity.RESULT_OK, dataIntent);
                    activity.finish();
                }
                
                @Override
                public void onFail(int ret, String errorMsg) {
                    if (errorMsg != null && errorMsg.length() > 0) {
                        Tip.show(activity, errorMsg);
                    } else {
                        Tip.show(activity, R.string.network_exception);
                    }
                }
            });
        }

        @Override
        public String getDefaultAudioAbsFilePath() {
            return null;
        }

    }
}
