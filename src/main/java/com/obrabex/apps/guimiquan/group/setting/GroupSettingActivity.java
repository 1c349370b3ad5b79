/*
 * Shows and edits one group's settings screen: per-user call and message-remind toggles, owner
 * toggles for visibility and join review, plus dismiss or quit, member list and report actions.
 * The group arrives as a serialized GroupInfo in the launching intent. Its MineGroupEntity from
 * MineGroupModel, fetched from the network when not cached, supplies the current toggle values and
 * the ownership flag that decides which rows renderView shows. Toggle taps go through edit(),
 * which schedules a single delayed commit; the two check methods then compare each toggle with the
 * entity, write changes into the entity, send them, and roll the entity back on error. Back
 * navigation flushes any pending commit before returning a result, and dismiss or quit report
 * their outcome through the result intent too.
 */
package com.obrabex.apps.guimiquan.group.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.group.BackendCfgGroup;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.ReportGroupDialog;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.group.info.GroupInfoEditor;
import com.obrabex.apps.guimiquan.group.info.GroupMemberListActivity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the four toggles, the destroy button, the member row
 * and the report text; onClick dispatches on the view id.
 */
public class GroupSettingActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String LOG_TAG = GroupSettingActivity.class.getSimpleName();
    
    /**
     * Extra key for the serialized GroupInfo this screen is launched with; initGroupData reads it
     * during onCreate.
     */
    public static final String INTENT_FLAG_SERIALIZE_GROUPINFO = "group_info";
    /**
     * Result extra keys: ISDESTROY and ISQUIT are set to true after a successful dismiss or quit,
     * and ISVISIBLE carries the entity's visibility as 1 or 0 when leaving through back().
     */
    public static final String INTENT_RESULT_ISDESTROY = "intent_result_isdestroy";
    public static final String INTENT_RESULT_ISVISIBLE = "intent_result_isvisible";
    public static final String INTENT_RESULT_ISQUIT = "intent_result_isquit";
    
    /**
     * Endpoint for the per-user call and message-remind switches; the owner settings are sent
     * through GroupInfoEditor instead.
     */
    private static final String URL_MY_GROUP_SETTING_EDIT
                = ServerCfg.HOST + "/mobi/v6/group/my_group_setting_edit.json";
    /**
     * Dismiss endpoint, passed to startGetting by dismissGroup together with auth, pauth and
     * groupId.
     */
    private static final String URL_GROUP_DESTORY = ServerCfg.HOST + "/mobi/v6/group/group_dismiss.json";
    //退群url
    private static final String URL_GROUP_QUITE = ServerCfg.HOST + "/mobi/v6/group/group_quit.json";
    
    /**
     * Group passed in by the caller; its id keys every request and every model lookup here.
     */
    private GroupInfo _groupInfo;
    /**
     * Cached settings for this group; null until loaded from MineGroupModel. The check methods
     * write new values into it before each request and restore the old ones on error.
     */
    private MineGroupEntity _mineGroupEntiry;
    
    private ToggleButton _callBtn;
    private ToggleButton _soundBtn;
    private ToggleButton _exposedBtn;
    private ToggleButton _joinNoCheckBtn;
    private Button _destroyBtn;
    
    /**
     * Starts from the intent's ownership flag and is replaced by the entity's isMineOwn once the
     * entity is available; renderView uses it to choose which rows are shown.
     */
    private boolean _isOwner = false;
    
    /**
     * Milliseconds from the first toggle tap to the commit. Taps inside this window end up in the
     * same commit, because the check methods read the toggles only when the runnable runs.
     */
    private static final int EDIT_COMMIT_DELAY = 2000;
    /**
     * True from the moment edit() posts the runnable until the runnable finishes; back() uses it
     * to tell whether a commit is still pending.
     */
    private boolean _isWaitingForCommit = false;
    /**
     * Commits user settings, then owner settings. For a non-owner the owner toggles are hidden and
     * were set from the entity, so the owner check finds no difference and returns early.
     */
    private Runnable _editRunnable = new Runnable() {
        
        @Override
        public void run() {
            checkUserSettingChangeAndCommit();
            checkOwnerSettingChangeAndCommit();
            // Reset after both checks so the next tap schedules a new delayed commit.
            _isWaitingForCommit = false;
        }
    };
    
    /**
     * Created without a Looper argument while the activity is constructed, so it posts to the main
     * thread and the runnable can read the toggle buttons directly.
     */
    private Handler _handler = new Handler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        
        // initView must come first: initGroupData can call renderView synchronously, and that
        // needs the buttons found by initContentView.
        initView();
        initGroupData();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result  = false;
        switch(keyCode) {
        // The back key is routed to back() and consumed, so a pending commit is flushed and the
        // result is set instead of the default finish.
        case KeyEvent.KEYCODE_BACK:
            back();
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    private void initGroupData() {
        _groupInfo = (GroupInfo) getIntent().getSerializableExtra(INTENT_FLAG_SERIALIZE_GROUPINFO);
        
        // Provisional ownership from the intent, used only until the entity arrives.
        _isOwner = (_groupInfo.getIsOwned() == 1);
        
        // Local cache lookup first; a network fetch happens only on a miss.
        _mineGroupEntiry = MineGroupModel.getInstance(this).getGroupInfo(_groupInfo.getGroupId());
        
        if (_mineGroupEntiry == null) {
            getMineGroupInfo();
        } else {
            // Ownership from the entity overrides the intent value, and the current GroupInfo is
            // attached to the entity before rendering.
            _isOwner = _mineGroupEntiry.isMineOwn();
            _mineGroupEntiry.setGroupInfo(_groupInfo);
            renderView();
        }
        
    }
    
    /**
     * Shows a loading dialog, refreshes the whole group list from the network, then looks this
     * group up again. A successful fetch that still lacks the group shows a tip and closes the
     * screen; a failed fetch offers a retry dialog.
     */
    private void getMineGroupInfo() {
        GmqLoadingDialog.create(this);
        final MineGroupModel mineGroupModel = MineGroupModel.getInstance(this);
        mineGroupModel.getFromNetWork(new MineGroupModel.Callback(){

            @Override
            public void onSucc(List<MineGroupEntity> entityList) {
                // The callback can arrive after the screen started finishing; rendering is skipped
                // then.
                if (isFinishing()) {
                    return;
                }
                _mineGroupEntiry = mineGroupModel.getGroupInfo(_groupInfo.getGroupId());
                if (_mineGroupEntiry == null) {
                    Tip.show(GroupSettingActivity.this, "你已不在该群");
                    finish();
                } else {
                    GmqLoadingDialog.cancel();
                    _mineGroupEntiry.setGroupInfo(_groupInfo);
                    _isOwner = _mineGroupEntiry.isMineOwn();
                    renderView();
                }
            }
            
            @Override
            public void onFail(int errCode) {
                GmqLoadingDialog.cancel();
                showMineGroupInfoNull();
            }
            
        });
    }
    
    /**
     * Retry re-enters getMineGroupInfo, which shows a new loading dialog; cancel closes the
     * screen, since nothing can be rendered without the settings.
     */
    private void showMineGroupInfoNull() {
        new GmqAlertDialog(this, 
                           "无法获取群设置信息，是否重试", 
                           "重试", 
                           "取消", 
                           new GmqAlertDialog.Callback() {
            
            @Override
            public void onCancel() {
                finish();
            }
            
            @Override
            public boolean onOk() {
                getMineGroupInfo();
                return false;
            }
        }).show();
    }
    
    private void initView() {
        initHeadView();
        initContentView();
        
    }
    
    private void initHeadView() {
        findViewById(R.id.head_title_btn_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                back();
            }
        });
        ((TextView) findViewById(R.id.head_title_txt)).setText(R.string.group_setting_title);
        // The shared header's submit button is hidden here because settings are committed
        // automatically after a delay.
        findViewById(R.id.head_title_btn_submit).setVisibility(View.GONE);
    }
    
    /**
     * Only finds the buttons and attaches listeners; their checked states are filled in by
     * renderSetting once the entity exists.
     */
    private void initContentView() {
        _callBtn = (ToggleButton) findViewById(R.id.group_setting_btn_call);
        _soundBtn = (ToggleButton) findViewById(R.id.group_setting_btn_sound);
        _exposedBtn = (ToggleButton) findViewById(R.id.group_setting_btn_expose);
        _joinNoCheckBtn = (ToggleButton) findViewById(R.id.group_setting_btn_join_no_check);
        _callBtn.setOnClickListener(this);
        _soundBtn.setOnClickListener(this);
        _exposedBtn.setOnClickListener(this);
        _joinNoCheckBtn.setOnClickListener(this);
        
        _destroyBtn = (Button) findViewById(R.id.group_setting_btn_destroy);
        _destroyBtn.setOnClickListener(this);
        
    }
    
    /**
     * An owner keeps the expose, join and member rows from the layout and gets the dismiss label;
     * a non-owner gets the call row, the report link and the quit label. Each branch attaches
     * listeners only to the rows it leaves shown.
     */
    private void renderView() {
        View reportView = findViewById(R.id.group_setting_txt_report);
        View callView = findViewById(R.id.group_setting_layout_call);
        View exposeView = findViewById(R.id.group_setting_layout_expose);
        View joinView = findViewById(R.id.group_setting_layout_join);
        View memberView = findViewById(R.id.group_setting_layout_member);
        if (_isOwner) {
            reportView.setVisibility(View.GONE);
            callView.setVisibility(View.GONE);
            
            _destroyBtn.setText(R.string.group_setting_destroy);
            memberView.setOnClickListener(this);
        } else {
            callView.setVisibility(View.VISIBLE);
            exposeView.setVisibility(View.GONE);
            joinView.setVisibility(View.GONE);
            memberView.setVisibility(View.GONE);
            _destroyBtn.setText(R.string.group_setting_out);
            reportView.setOnClickListener(this); 
        }
        if (_mineGroupEntiry != null) {
            renderSetting();            
        }
    }
    
    private void renderSetting() {
        renderUserSetting();
        renderOwnerSetting();
    }
    
    private void renderUserSetting() {
        _callBtn.setChecked(_mineGroupEntiry.isCallRecieve());
        _soundBtn.setChecked(_mineGroupEntiry.isMessageRemind());
    }
    
    private void renderOwnerSetting() {
        _exposedBtn.setChecked(_mineGroupEntiry.isVisibal());
        // The join toggle shows the inverse of isJoinCheck: checked means members join without
        // review, so an entity with join check on leaves the toggle unchecked.
        _joinNoCheckBtn.setChecked(!_mineGroupEntiry.isJoinCheck());
    }
    
    /**
     * Runs a pending commit at once instead of waiting out the delay, after removing the posted
     * copy so it cannot run a second time. Because the commits write into the entity before the
     * request returns, ISVISIBLE carries the value just sent. No result is set when the entity
     * never loaded.
     */
    private void back() {
        if (_isWaitingForCommit) {
            _handler.removeCallbacks(_editRunnable);
            _editRunnable.run();
        }
        Intent intent = new Intent();
        if (_mineGroupEntiry != null) {
            intent.putExtra(INTENT_RESULT_ISVISIBLE, _mineGroupEntiry.isVisibal() ? 1 : 0);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        // Call, sound, expose and join taps all go through edit(); their new values are read
        // later, when the commit runs.
        case R.id.group_setting_btn_call:
        case R.id.group_setting_btn_sound:
            edit();
            break;
        case R.id.group_setting_btn_destroy:
            destoryGroup();
            break;
        case R.id.group_setting_btn_expose:
        case R.id.group_setting_btn_join_no_check:
            edit();
            break;
        case R.id.group_setting_layout_member:
            showGroupMember();
            break;
        case R.id.group_setting_txt_report:

            reportGroup();
            break;
        default:
            break;
        }
    }
    
    private void showGroupMember() {
        final Intent intent = new Intent(this, GroupMemberListActivity.class);

        // The member list receives the group id under this literal key.
        intent.putExtra("intent_key_group_id", _groupInfo.getGroupId());

        startActivity(intent);
    }

    /**
     * Does nothing when the user is not logged in. Chooses between dismiss and quit from the
     * intent GroupInfo's ownership flag rather than from _isOwner, then asks for confirmation;
     * only the OK button sends the request with the current account.
     */
    private void destoryGroup() {
        final LoginBusiness loginBusiness = new LoginBusiness(this);
        if(loginBusiness.isLogon()){
            if (_groupInfo.getIsOwned() == 1) {
                new GmqAlertDialog(this,
                        getString(R.string.group_dismiss_commit),
                        "确定",
                        "取消",
                        new GmqAlertDialog.Callback(){
                    
                            @Override
                            public void onCancel() {
                                
                            }
                    
                            @Override
                            public boolean onOk() {
                                dismissGroup(loginBusiness.getAccount());
                        return false;
                            }
                    }).show();
            }else{
                new GmqAlertDialog(this,
                        getString(R.string.group_quit_commit),
                        "确定",
                        "取消",
                        new GmqAlertDialog.Callback(){
                    
                            @Override
                            public void onCancel() {
                                
                            }
                    
                            @Override
                            public boolean onOk() {
                                quitGroup(loginBusiness.getAccount());
                        return false;
                            }
                    }).show();
            }
        }
    }
    
    /**
     * 解散群
     */
    private void dismissGroup(Account accont) {
        // Connectivity is checked before the loading dialog is created, so this early return has
        // no dialog to cancel.
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_connected);
            return;
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("auth", accont.getAuth());
        paramMap.put("pauth", accont.getPauth());
        paramMap.put("groupId", _groupInfo.getGroupId());
        GmqLoadingDialog.create(this, R.string.group_dismissing);
        HttpRequestHelper.Callback callback =
                new HttpRequestHelper.Callback(){
            
                    @Override
                    public void onSuccess(Object data) {
                        // On success the chat history and the cached group entry are removed
                        // before ISDESTROY is returned, so neither TalkModel nor MineGroupModel
                        // keeps data for the dismissed group.
                        MtaNewCfg.count(GroupSettingActivity.this,
                                        "v210_group_dismiss",
                                        "from_groupSet");
                GmqLoadingDialog.cancel();
                Tip.show(GroupSettingActivity.this, R.string.group_dismiss_succ);
                       TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(_groupInfo.getGroupId());
                       MineGroupModel.getInstance(GroupSettingActivity.this).removeGroupEntity(_groupInfo.getGroupId());
                Intent intent = new Intent();
                intent.putExtra(INTENT_RESULT_ISDESTROY, true);
                setResult(RESULT_OK, intent);
                finish();
            }

                    // No response body is used, so onSuccess receives null.
                    @Override
                    public Object doParse(JSONObject response)
                            throws JSONException {
                return null;
            }

                    @Override
                    public void onError(int ret) {
                GmqLoadingDialog.cancel();
                // Three return codes get their own tips; any other code falls back to the
                // network-not-connected message.
                if (147 == ret) {
                    Tip.show(GroupSettingActivity.this, "该群已经解散 ");
                } else if (146 == ret) {
                    Tip.show(GroupSettingActivity.this, "没有权限");
                } else if (2 == ret) {
                    Tip.show(GroupSettingActivity.this, "系统繁忙");
                } else {
                    Tip.show(GroupSettingActivity.this, R.string.network_not_connected);
                }
            }
        };
        HttpRequestHelper helper = new HttpRequestHelper(this, callback);
        helper.startGetting(URL_GROUP_DESTORY, paramMap);

    }
    /**
     * 退群
     */
    private void quitGroup(Account account){
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_connected);
            return;
        }
        // Same connectivity check as dismissGroup, but the loading dialog is shown before the
        // parameters are built.
        GmqLoadingDialog.create(this, R.string.group_quiting);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("auth", account.getAuth());
        paramMap.put("pauth", account.getPauth());
        paramMap.put("groupId", _groupInfo.getGroupId());
        HttpRequestHelper.Callback callback = 
                new HttpRequestHelper.Callback() {

                    @Override
                    public void onSuccess(Object data) {
                        MtaNewCfg.count(GroupSettingActivity.this,
                                        "v210_group_quit",
                                        "from_groupSet");
                        GmqLoadingDialog.cancel();
                // Mirrors the dismiss success path but returns ISQUIT, so the caller can tell a
                // quit apart from a dismissal.
                MineGroupModel.getInstance(GroupSettingActivity.this).removeGroupEntity(_groupInfo.getGroupId());
                        TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(_groupInfo.getGroupId());
                Intent intent = new Intent();
                intent.putExtra(INTENT_RESULT_ISQUIT, true);
                        setResult(RESULT_OK, intent);
                finish();
            }
                    @Override
                    public Object doParse(JSONObject response)
                            throws JSONException {
                return null;
            }

                    @Override
                    public void onError(int ret) {
                        GmqLoadingDialog.cancel();
                // Two return codes get their own tips; any other code falls back to the
                // network-not-connected message.
                if (134 == ret) {
                    Tip.show(GroupSettingActivity.this, "没有加入该群");
                } else if (2 == ret) {
                    Tip.show(GroupSettingActivity.this, "系统繁忙 ");
                } else {
                    Tip.show(GroupSettingActivity.this, R.string.network_not_connected);
                }
            }
        };
        HttpRequestHelper helper = new HttpRequestHelper(this, callback);
        helper.startGetting(URL_GROUP_QUITE, paramMap);
    }
    
    /**
     * Fetches the group backend config for its report categories and opens ReportGroupDialog with
     * them. A null config or a finishing activity skips the dialog, and a failed fetch only shows
     * a tip.
     */
    private void reportGroup() {
        BackendCfgCenter backendCfgCenter = BackendCfgCenter.getInstance(this);
        backendCfgCenter.get(BackendCfgCenter.TYPE_CFG_GROUP, new BackendCfgCenter.Callback() {
            
            @Override
            public void onSucc(int type, IBackendCfg cfg) {
                if (cfg == null || GroupSettingActivity.this == null
                        || GroupSettingActivity.this.isFinishing()) {
                    return;
                }
                // The cast assumes that this config type always returns a BackendCfgGroup.
                BackendCfgGroup groupCfg = (BackendCfgGroup) cfg;
                new ReportGroupDialog(GroupSettingActivity.this, 
                                      _groupInfo.getGroupId(), 
                                      groupCfg.getGroupReportType()
                                      ).show();
            }
            
            @Override
            public void onFail(int type) {
                Tip.show(GroupSettingActivity.this, R.string.network_exception);
            }
        });
    }
    
    /**
     * Debounces toggle taps: the first tap posts the commit runnable, and later taps while it
     * waits are only logged. Example: tapping call at 0 ms and sound at 1500 ms produces one
     * request at 2000 ms carrying both switches.
     */
    private void edit() {
        if (_isWaitingForCommit) {
            SwitchLogger.d(LOG_TAG, "edit when isWaitingForCommit : " + _isWaitingForCommit);
            return;
        }
        _handler.postDelayed(_editRunnable, EDIT_COMMIT_DELAY);
        //在2s后提交
        _isWaitingForCommit = true;
    }
    
    /**
     * Compares each toggle with the entity using XOR, so a switch turned on and back off within
     * the delay counts as unchanged and sends nothing. Example: entity isCallRecieve true and call
     * toggle unchecked gives callSettingChange true and callSwitch "0".
     */
    private void checkUserSettingChangeAndCommit() {
        if (_mineGroupEntiry == null) {
            SwitchLogger.e(LOG_TAG, "checkUserSettingChangeAndCommit with minegroupentity null");
            return;
        }
        final boolean callCheck = _callBtn.isChecked();
        final boolean soundCheck = _soundBtn.isChecked();
        final boolean callSettingChange = (callCheck ^ _mineGroupEntiry.isCallRecieve());
        final boolean soundSettingChange = (soundCheck ^ _mineGroupEntiry.isMessageRemind());

        if (!callSettingChange && !soundSettingChange) {
            SwitchLogger.d(LOG_TAG, "checkUserSetting with none setting change");
            return;
        }
        
        Map<String, String> paramMap = new HashMap<String, String>();
        LoginBusiness loginBusiness = new LoginBusiness(this);
        Account account = loginBusiness.getAccount();
        paramMap.put("auth", account.getAuth());
        paramMap.put("pauth", account.getPauth());
        paramMap.put("groupId", _groupInfo.getGroupId());
        
        // Only changed switches go into the request, as "1" or "0". The entity is updated now,
        // before the response, so the next comparison starts from the value just sent.
        if (callSettingChange) {
            paramMap.put("callSwitch", (callCheck ? 1 : 0) + "");
            _mineGroupEntiry.setCallRecieve(callCheck);
        }
        if (soundSettingChange) {
            paramMap.put("messageRemindSwitch", (soundCheck ? 1 : 0) + "");
            _mineGroupEntiry.setMessageRemind(soundCheck);
        }
        
        HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object data) {
                // Analytics count only the switches that were turned off.
                if (callSettingChange && !callCheck) {
                    MtaNewCfg.count(GroupSettingActivity.this, 
                                    "v210_group_qunhuhuan");
                }
                if (soundSettingChange && !soundCheck) {
                    MtaNewCfg.count(GroupSettingActivity.this, 
                            "v210_group_messageMind");
                }
            }

            @Override
            public Object doParse(JSONObject response) throws JSONException {
                return null;
            }

            @Override
            public void onError(int ret) {
                SwitchLogger.w(LOG_TAG, "checkUserSettingChangeAndCommit error ret=" + ret);
                // Restores the value held before the commit, which is the negation of what was
                // sent. This runs even when the activity is finishing, so the cached entity does
                // not keep a rejected value.
                if (callSettingChange) {
                    _mineGroupEntiry.setCallRecieve(!callCheck);
                }
                if (soundSettingChange) {
                    _mineGroupEntiry.setMessageRemind((!soundCheck));
                }
                if (GroupSettingActivity.this == null || GroupSettingActivity.this.isFinishing()) {
                    return;
                }
                // Resets the toggles from the rolled-back entity. Codes 134 and 28 close the
                // screen after their tip; any other code only shows a tip and leaves the screen
                // open.
                renderUserSetting();
                if (ret == 134) {
                    Tip.show(GroupSettingActivity.this, "你还没有加入该群");
                    
                    finish();
                } else if (ret == 28) {
                    Tip.show(GroupSettingActivity.this, "你已经被系统拉黑，无法操作");
                    
                    finish();
                } else {
                    Tip.show(GroupSettingActivity.this, "设置失败，请检查网络连接");
                }
                
            }
            
        };
        
        HttpRequestHelper helper = new HttpRequestHelper(this, callback);
        helper.startGetting(URL_MY_GROUP_SETTING_EDIT, paramMap);
    }

    /**
     * Owner counterpart of checkUserSettingChangeAndCommit, sent through GroupInfoEditor instead
     * of a parameter map, with the same steps: detect changes, write them into the entity, send,
     * roll back on error.
     */
    private void checkOwnerSettingChangeAndCommit() {
        if (_mineGroupEntiry == null) {
            SwitchLogger.e(LOG_TAG, "checkOwnerSettingChangeAndCommit with minegroupentity null");
            return;
        }

        final boolean exposedCheck = _exposedBtn.isChecked();
        // Converts the no-review toggle into the entity's join-check meaning. Example: toggle
        // checked gives joinCheck false; if the entity has isJoinCheck true, XOR gives true and
        // the editor is told to turn review off.
        final boolean joinCheck = _joinNoCheckBtn.isChecked() ? false : true;
        final boolean exposeSettingChange = (exposedCheck ^ _mineGroupEntiry.isVisibal());
        final boolean joinNoCheckSettingChange = (joinCheck ^ _mineGroupEntiry.isJoinCheck());
        
        if (!exposeSettingChange && !joinNoCheckSettingChange) {
            SwitchLogger.d(LOG_TAG, "checkOnwerSetting with none setting change");
            return; 
        }

        LoginBusiness loginBusiness = new LoginBusiness(this);
        Account account = loginBusiness.getAccount();
        GroupInfoEditor editor = new GroupInfoEditor(account.getAuth(), account.getPauth(), _groupInfo.getGroupId());
        
        if (exposeSettingChange) {
            editor.setGroupVisible(exposedCheck);
            _mineGroupEntiry.setVisible(exposedCheck);
        }
        
        if (joinNoCheckSettingChange) {
            editor.setGroupJoinCheck(joinCheck);
            _mineGroupEntiry.setJoinCheck(joinCheck);
        }
        
        editor.commit(this, new NHttpRequestHelper.Callback<Object>() {
            
            @Override
            public void onSuccess(Object data) {
                // Counts join review being turned on and visibility being turned off.
                if (joinNoCheckSettingChange && joinCheck) {
                    MtaNewCfg.count(GroupSettingActivity.this, 
                                    "v210_group_shenhe",
                                    "from_setup");
                }
                if (exposeSettingChange && !exposedCheck) {
                    MtaNewCfg.count(GroupSettingActivity.this, 
                            "v210_group_duiwai_show");
                }
            }

            @Override
            public Object doParse(JSONObject response) throws JSONException {
                return null;
            }

            @Override
            public void onError(int ret, JSONObject response) {
                SwitchLogger.w(LOG_TAG, "checkOwnerSettingChangeAndCommit error ret=" + ret);
                // Same rollback as on the user path; renderOwnerSetting then applies the inversion
                // again when resetting the join toggle.
                if (exposeSettingChange) {
                    _mineGroupEntiry.setVisible(!exposedCheck);
                }
                if (joinNoCheckSettingChange) {
                    _mineGroupEntiry.setJoinCheck((!joinCheck));
                }
                if (GroupSettingActivity.this == null || GroupSettingActivity.this.isFinishing()) {
                    return;
                }
                renderOwnerSetting();
                if (ret == 134) {
                    Tip.show(GroupSettingActivity.this, "你还没有加入该群");
                    
                    finish();
                } else if (ret == 28) {
                    Tip.show(GroupSettingActivity.this, "你已经被系统拉黑,无法操作");
                    
                    finish();
                } else {
                    Tip.show(GroupSettingActivity.this, "设置失败，请检查网络连接");
                }
            }
        });
    }
}
