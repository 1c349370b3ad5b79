/*
 * Runs a one-to-one chat screen between the logged-on user and one other user. onCreate reads the
 * ids from the intent, builds the views, TalkLogic, TalkAdapter, the pull-to-refresh list and the
 * reply panel, registers three callbacks on the shared GmqTalkClient, and then loads the newest
 * page of history. The one _tliList instance is handed to both TalkLogic and TalkAdapter: the
 * logic adds items at the head or tail, the adapter renders them, and refreshListView notifies the
 * adapter. Messages are sent from TalkReplyLogic callbacks to GmqTalkClient, and echoes, send
 * results and upload results come back through the registered callbacks, which update message
 * state and refresh the list. onDestroy removes those callbacks.
 */
package com.obrabex.apps.guimiquan.talk;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.UserModel;
import com.obrabex.apps.guimiquan.common.business.GmqTalkBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.talk.logic.AbsTalkLogic;
import com.obrabex.apps.guimiquan.talk.logic.MediaPlayerLogic;
import com.obrabex.apps.guimiquan.talk.logic.MediaRecorderLogic;
import com.obrabex.apps.guimiquan.talk.logic.TalkLogic;
import com.obrabex.apps.guimiquan.talk.logic.TalkReplyLogic;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkSystemData;
import com.obrabex.apps.guimiquan.talk.view.ResourceAnimation;
import com.obrabex.apps.guimiquan.talk.view.TalkMenuDialog;
import com.obrabex.apps.guimiquan.talk.view.TalkMoreDialog;
import com.obrabex.apps.guimiquan.talk.view.TalkReplyView;
import com.obrabex.apps.guimiquan.talk.view.top.TopViewAdapter;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class TalkActivity extends BaseActivity{
    /**
     * Keys read by getIntentData. The friend id is required. The friend name is required unless
     * the friend is the assistant. Logon uid and icon fall back to the login account and
     * MineInfoModel. The friend icon, top view and user type are optional.
     */
    public static final  String EXTRA_LOGON_UID     = "logon_uid";          //登录用户的uid
    public static final  String EXTRA_LOGON_ICON    = "logon_icon";         //登录用户的icon
    public static final  String EXTRA_FRIEND_ID     = "friend_id";          //对方用户的uid
    public static final  String EXTRA_FRIEND_NAME   = "friend_name";        //对方用户的名称
    public static final  String EXTRA_FRIEND_ICON   = "friend_icon";        //对方用户的图标
    public static final  String EXTRA_TOP_VIEW      = "top_view";
    public static final  String EXTRA_USER_TYPE    = "friend_type";        //好友类型
    /**
     * setUserType resolves these values and may change the one passed in. UNDEFINE stops
     * onIconClicked from opening any profile but the user's own.
     */
    public static final  int   USER_TYPE_UNDEFINE   = 0;//未定义
    public static final  int   USER_TYPE_FRIEND     = 1;//和自己是好友关系
    public static final  int   USER_TYPE_SHOP       = 2;//不是好友，但是是网站商家
    /**
     * Paging cursor for getAndShowList. The first query uses Long.MAX_VALUE so it returns the
     * newest messages. When a query returns nothing, the cursor becomes -1 for good, and pulling
     * down then only shows the no-more tip.
     */
    private static final long  BEFORE_CREATE_TIME_INIT = Long.MAX_VALUE;
    private static final long  BEFORE_CREATE_TIME_NULL = -1;
    /**
     * Upper bound passed to _logic.getMsgList for each page, both the first load and every
     * pull-to-refresh.
     */
    private static final int   EACH_GET_NUM         = 10;
    
    private static final String LOG_TAG             = TalkActivity.class.getSimpleName();
    
    /**
     * Overlay that the MediaPlayerLogic callbacks show or hide. It is created hidden in
     * initStethocope.
     */
    private View                    _stethoscopeView;
    private ResourceAnimation       _waterfallView;
    /**
     * Shared with TalkLogic and TalkAdapter through their constructors, so additions made by the
     * logic show up as soon as the adapter is notified.
     */
    private LinkedList<TalkListItem>_tliList        = new LinkedList<TalkListItem>();
    private String                  _friendId       = null;
    private String                  _friendName     = null;
    private String                  _friendIcon     = null;
    private String                  _logonUid       = null;
    private String                  _logonIcon      = null;
    private TopViewAdapter          _topViewAdapter = null;
    private int                     _userType       = USER_TYPE_UNDEFINE;
    private long                    _beforeCreateTime = BEFORE_CREATE_TIME_INIT;
    private TalkAdapter             _adapter        = null;    
    private ScrollListView          _listView       = null;
    private TalkReplyView           _replyView      = null;
    private TalkReplyLogic          _replyLogic     = null;
    /**
     * Kept in fields so onDestroy can unregister exactly these instances from the singleton
     * client. The null checks there cover an init that stopped early.
     */
    private GmqTalkClient.Callback  _gmqTalkClientCallback = null;
    private GmqTalkClient.UploadPicCallback _gmpTalkClientUploadPicCallback = null;
    private GmqTalkClient.UPloadFileCallback _gmqTalkClientUploadAudioCallback = null;
    private TalkLogic               _logic          = null;
    /**
     * Read once during init and not refreshed later. checkUserForTalk consults it before every
     * send.
     */
    private int                     _punishStatus   = 0;//0:正常; 1:禁止聊天; 2:黑名单
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk);
        
        // init calls finish() and returns false when the intent data is incomplete. check and
        // start are then skipped, so no history is queried with missing ids.
        if (init()) {
            check();
            start();
        }
        
        initStethocope();
        // The player is a singleton and is given callbacks only when it is not yet initialized.
        // Entering stethoscope mode shows the overlay and closes all input panels. Switching back
        // to media mode, or leaving playback, hides it again.
        if(!MediaPlayerLogic.getInstance().isInitailized()){
            MediaPlayerLogic.getInstance().init(this, new MediaPlayerLogic.StethoscopeCallback() {

                @Override
                public void onStethoscope() {
                    _stethoscopeView.setVisibility(View.VISIBLE);
                    hideAllInput();
                }

                @Override
                public void onMedia() {
                    _stethoscopeView.setVisibility(View.GONE);
                    Tip.show(TalkActivity.this, "切换到播放器模式");
                }

                @Override
                public void onOutPlay() {
                    _stethoscopeView.setVisibility(View.GONE);                    
                }

            });
        }
    }
    
    @Override
    protected void onPause() {
        // The talking-friend id is cleared here and set again in onResume, so TalkModel records
        // this friend only while the screen is in the foreground.
        _logic.clearUnreadCount();
        TalkModel.instance().setTalkingFriendId(null);
        ActivityUtil.hideInputPanel(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        TalkModel.instance().setTalkingFriendId(_friendId);
        _replyView.hideRecordView();//录音视图可能还在，需要手动隐藏
        super.onResume();
    }
    
    @Override
    protected void onStop(){
        super.onStop();
        // Audio is stopped when the screen is no longer visible. Each singleton is touched only if
        // it was initialized, so a conversation that never played or recorded skips these calls.
        if(MediaPlayerLogic.getInstance().isInitailized()){
            SwitchLogger.d(LOG_TAG, "cancel mediaPlayer");
            MediaPlayerLogic.getInstance().cancelPlaying();
        }
        if(MediaRecorderLogic.getInstance().isInitailized()){
            MediaRecorderLogic.getInstance().cancelRecord();
            SwitchLogger.d(LOG_TAG, "cancel mediaRecorder");
        }
    }
    
    @Override
    protected void onDestroy() {
        // Tears down the player singleton. A later TalkActivity finds it uninitialized and passes
        // it its own callbacks in onCreate.
        MediaPlayerLogic.destroy();
        // Without these removals the client would keep calling into this finished activity and its
        // list.
        if (null != _gmqTalkClientCallback) {
            GmqTalkClient.instance().removeCallback(_gmqTalkClientCallback);            
        }
        if (null != _gmpTalkClientUploadPicCallback) {
            GmqTalkClient.instance().removeUploadPicCallback(_gmpTalkClientUploadPicCallback);
        }
        if (null != _gmqTalkClientUploadAudioCallback) {
            GmqTalkClient.instance().removeUploadAudioCallback(_gmqTalkClientUploadAudioCallback);
        }
        if (null != _logic) {
            _logic.cleanUp();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results go to the image loader and then to the reply logic, but only when the
        // whole chain exists. Otherwise the result is dropped.
        if (null != _replyLogic && null != _replyLogic.getPostLogic()
                && null != _replyLogic.getPostLogic().getImgLoader()) {
            _replyLogic.getPostLogic().getImgLoader().onActivityResult(requestCode, resultCode, data);
            _replyLogic.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private void initStethocope(){
        _stethoscopeView = findViewById(R.id.talk_txt_stethoscope);
        _stethoscopeView.setVisibility(View.GONE);
        // 拦截点击事件
        _stethoscopeView.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
            }
        });
    }
    private void start() {
        // bottom=true sets ALWAYS_SCROLL mode, so the first page opens at the newest message.
        getAndShowList(true);
    }
    
    private void initPunishStatus() {
        _punishStatus = MineInfoModel.instance().getPunishStatus();
    }
    
    /**
     * The order matters. getIntentData fills the ids that every later step uses. _adapter must
     * exist before initList attaches it. The client callbacks are registered last because they
     * call refreshListView and _logic, which need _listView, _adapter and _logic in place.
     */
    private boolean init() {
        if (false == getIntentData()) {
            Tip.show(this, R.string.talk_user_data_error);
            finish();
            return false;
        }
        initTalkBusiness();
        initTopView();
        initWaterFallView();
        initPunishStatus();
        initLogic();        
        initAdapter();
        initBack();
        initTitle();
        initSetting();
        initList();
        initReply();
        addGmqTalkClientCallback();
        addGmqTalkClientUploadPicCallback();
        addGmqTalkClientUploadAudioCallback();
        return true;
    }
    
    private void initWaterFallView() {
        // The rose animation plays once on opening when the habit model has a pending flag for
        // this friend. The flag is then cleared so the next visit does not replay it.
        _waterfallView = (ResourceAnimation)findViewById(R.id.talk_view_waterflow);
        _waterfallView.setResouceId(R.drawable.rose);
        TalkUserHabitModel talkHabitModel = TalkUserHabitModel.getInstance(this, _logonUid);
        if (talkHabitModel.getDelayUserFlowerShow(_friendId)) {
            showWaterFallAnimation();
            talkHabitModel.setDelayUserFlowerShow(_friendId, false);
        }
    }
    
    private void showWaterFallAnimation() {
        _waterfallView.startResAnimation();
    }
    
    private void initTalkBusiness() {
        LoginBusiness loginBusiness = new LoginBusiness(this);
        // Without a logged-on account GmqTalkBusiness is left uninitialized and only an error is
        // logged. The rest of init still goes on.
        if (!loginBusiness.isLogon()) {
            SwitchLogger.e(LOG_TAG, "has not logon");
            return;
        }
        GmqTalkBusiness.instance().init(this, loginBusiness.getAccount());
    }
    
    private void initTopView() {
        final LinearLayout topLayout = (LinearLayout)findViewById(R.id.talk_top_layout);
        // The top layout is shown only when the intent carried a TopViewAdapter and it returns a
        // view. Its close button hides the layout for this visit only.
        if (_topViewAdapter == null) {
            topLayout.setVisibility(View.GONE);
        } else {
            View topView = _topViewAdapter.getView(this);
            if (topView != null) {
                topLayout.removeAllViews();
                topLayout.addView(topView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                topLayout.setVisibility(View.VISIBLE);
                topView.findViewById(R.id.talk_top_goods_btn_close)
                        .setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                               topLayout.setVisibility(View.GONE); 
                            }
                        });
            }
        } 
    }
    
    private void initLogic() {
        // The logged-on user is given an empty display name. Only the friend carries a name.
        TalkUser logonUser = new TalkUser(_logonUid, _logonIcon, "");
        TalkUser friend = new TalkUser(_friendId, _friendIcon, _friendName);
        // Every TalkLogic callback refreshes with bottom=false, in NORMAL transcript mode, so a
        // reader scrolled up through history is not moved.
        _logic = new TalkLogic(this, logonUser, friend, _tliList, new AbsTalkLogic.Callback() {
            
            @Override
            public void onCheckMsgDone() {
                refreshListView(false);
            }

            @Override
            public void onResent(TalkListItem tli) {
                refreshListView(false);
            }

            @Override
            public void onClearMsgDone() {
                refreshListView(false);
            }
            
        });
    }
    
    private void initAdapter() {
        _adapter = new TalkAdapter(this, _tliList, new TalkAdapter.Callback() {
            
            @Override
            public void onResendClicked(TalkListItem tli) {
                _logic.handleResendClicked(tli);
            }
            
            @Override
            public void onIconClicked(String uid) {
                // An undefined user type blocks viewing anyone's page except the logged-on user's
                // own. Friends and shops go through _logic.handleIconClicked.
                if(USER_TYPE_UNDEFINE == _userType && !uid.equals(_logonUid)){
                    Tip.show(TalkActivity.this, "无法查看非好友非商家用户的个人主页");
                }else{
                    _logic.handleIconClicked(uid);
                }
            }

            @Override
            public void onAudioPlayed(TalkListItem tli) {
                _logic.handleAudioPlay(tli);                
            }
        });
    }
    
    /**
     * Stops playback of a deleted audio message. States 3 and 4 use the path stored in the message
     * (4 is the state the upload-failure callbacks set). Any other state builds the CDN url, and
     * playback is cancelled only if AudioModel already holds that url, using the resolved file's
     * absolute path. If it does not, nothing is stopped.
     */
    private void cancelAudioIfNeed(final TalkListItem tli){
        final TalkAudioData talkAudioData = TalkAudioData.create(tli.tmi.msg);
        if(null == talkAudioData) {
            SwitchLogger.e(LOG_TAG, "cancelAudioIfneed error to create talkaudiodata");
            return;
        }
        if(3 == tli.tmi.msgState
                || 4 == tli.tmi.msgState){
            //这两种状态下直接用消息中记录的路径取消播放
            MediaPlayerLogic.getInstance().cancelIfPlaying(talkAudioData.getPath());           
        } else{ 
            String url =  ServerCfg.CDN + talkAudioData.getPath();
            if(AudioModel.getInstance(this).hasAudio(url)){            
                AudioModel.getInstance(this).getAudio(url, new AudioModel.Callback() {                    
                    @Override
                    public void onSucc(String url, File file) {
                        MediaPlayerLogic.getInstance().cancelIfPlaying(file.getAbsolutePath());
                    }
                    
                    @Override
                    public void onFail(String url, int reason) {
                        SwitchLogger.e(LOG_TAG, "cancelAudioIfneed error to cancel with null audio");
                    }
                });
            }
        }
    }
    
    private void initSetting() {
        ImageButton settingBtn = (ImageButton)findViewById(R.id.talk_title_btn_setting);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SwitchLogger.d(LOG_TAG, "_friendId:"+ _friendId);
                // Either assistant id opens the assistant page from chat instead of the menu.
                // Other friends get TalkMoreDialog, whose clear action runs _logic.clearMsg. The
                // list is then refreshed through onClearMsgDone.
                if(_friendId.equals(GmqConst.GMQ_ASSISTANT_ID)
                        || _friendId.equals(GmqConst.GMQ_ASSISTANT_USER_ID)){
                    Intent intent = new Intent(TalkActivity.this, AssistantIndexActivity.class);
                    intent.putExtra(AssistantIndexActivity.ASSISTANT_SOURCE_KEY, AssistantIndexActivity.ASSISTANT_SOURCE_FROM_CHAT);
                    startActivity(intent);
                } else {
                    TalkMoreDialog dialog = new TalkMoreDialog(TalkActivity.this, _friendId,
                            new TalkMoreDialog.Callback() {
                        public void onClearMsgClicked() {
                            _logic.clearMsg();
                        }
                    });
                    dialog.show();
                    hideAllInput();
                }
            }
        });
    }
    
    private void initBack() {
        ImageButton backBtn = (ImageButton)findViewById(R.id.talk_title_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The keyboard is hidden and the draft saved before finishing, so text typed but
                // not sent is back on the next visit.
                ActivityUtil.hideInputPanel(TalkActivity.this, _replyView.getSmileEditText());
                saveMsgDraftIfNeed();
                TalkActivity.this.finish();
            }
        });
    }
    
    private void initTitle() {
        TextView title = (TextView)findViewById(R.id.talk_title_txt);
        // For the assistant, getIntentData has already replaced the name with the fixed assistant
        // title.
        title.setText(_friendName);
    }
    
    /**
     * 如果需要滚动至某个地方，请调用此函数
     * @param position 列表内容刷新后将停留在position处
     */
    private void refreshListView(int position, boolean bottom) {
        // Every position gets an offset of one. After 10 older messages are prepended,
        // getAndShowList passes 10 and the selection becomes 11, so the view stays near what the
        // reader was looking at instead of jumping to the oldest item.
        refreshListView(bottom);
        _listView.getRefreshableView().setSelection(position + 1);
    }
    
    private void refreshListView(boolean bottom) {
        // ALWAYS_SCROLL jumps to the last item on every data change. NORMAL scrolls only when the
        // last item is already visible.
        setAlwaysBottom(bottom);
        _adapter.notifyDataSetChanged();
        // Called on every refresh, so any pull-to-refresh indicator is always ended, including
        // when no new page was loaded.
        _listView.onRefreshComplete();
    }
    
    private void setAlwaysBottom(boolean bottom) {
        if (bottom) {
            _listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            _listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }
    
    /**
     * 检测聊天信息是否需要提示，只检测类型为0和4的消息
     */
    private void showTipIfNeed(TalkMsgItem tmi) {
        if (0 == tmi.msgType || 4 == tmi.msgType) {
            String msg = tmi.msg;
            SwitchLogger.d(LOG_TAG, "check sensitive word of talked msg=" + msg);
            // The checker returns tip text or null. A non-null tip becomes a local tip item
            // appended after the message, and the caller's refresh shows it. Both the user's own
            // messages and received ones are checked.
            String tip = TalkWordChecker.instance().check(msg);
            if (null != tip) {
                TalkMsgItem tipTmi = GmqTalkClient.createTipTmi(_friendId, tip);
                _logic.addToTliListTail(tipTmi);                
            }
        }
    }
    
    private void addGmqTalkClientUploadPicCallback() {
        _gmpTalkClientUploadPicCallback = new GmqTalkClient.UploadPicCallback() {
            
            @Override
            public void onSucc(String msgId, String remotePicPath) {
                SwitchLogger.d(LOG_TAG, "upload pic succ, msgId=" + msgId + ",remotePicPath=" + remotePicPath);
                _logic.updateMsg(msgId, remotePicPath, 2);
            }
            
            @Override
            public void onProgress(String msgId, int progress) {

            }
            
            @Override
            public void onFail(String msgId) {
                SwitchLogger.e(LOG_TAG, "upload pic fail, msgId=" + msgId);                
                _logic.updateMsgState(msgId, 4);
                refreshListView(false);
            }
        };
        GmqTalkClient.instance().addUploadPicCallback(_gmpTalkClientUploadPicCallback);
    }
    
    private void addGmqTalkClientUploadAudioCallback() {
        _gmqTalkClientUploadAudioCallback = new GmqTalkClient.UPloadFileCallback() {
            
            @Override
            public void onSucc(String msgId, String audioMsg) {
                SwitchLogger.d(LOG_TAG, "upload audio succ, msgId=" + msgId + ",audioMsg=" + audioMsg);
                _logic.updateMsg(msgId, audioMsg, 2);
            }
            
            @Override
            public void onProgress(String msgId, int progress) {

            }
            
            @Override
            public void onFail(String msgId) {
                SwitchLogger.e(LOG_TAG, "upload audio fail, msgId=" + msgId);                
                _logic.updateMsgState(msgId, 4);
                refreshListView(false);
            }
        };
        GmqTalkClient.instance().addUploadAudioCallback(_gmqTalkClientUploadAudioCallback);
    }
    
    private void addGmqTalkClientCallback () {        
        _gmqTalkClientCallback = new GmqTalkClient.Callback() {
            
            @Override
            public void onTalked(TalkMsgItem tmi) {
                // The client sends back every message this user sends, whatever the chat. Only
                // echoes from the logged-on user to this friend are appended here; incoming
                // messages arrive through onRecvMsg instead.
                if (tmi.fromUid.equals(_logonUid) && _friendId.equals(tmi.toUid)) {//只处理自己发出的消息
                    // bottom=true, so the user's own new message always scrolls into view.
                    _logic.addToTliListTail(tmi);
                    showTipIfNeed(tmi);
                    refreshListView(true);
                }                
            }
            
            @Override
            public void onTalkSucc(String msgId) {
                // Only sends to the assistant user id are counted in statistics.
                if(_friendId.equals(GmqConst.GMQ_ASSISTANT_USER_ID)){
                    MtaNewCfg.count(TalkActivity.this, "v191_secretary_send");                
                }
                
                // Marks the message sent (state 0) once the client confirms it.
                _logic.updateMsgState(msgId, 0);
                refreshListView(false);
            }
            
            @Override
            public void onRecvMsg(List<TalkMsgItem> tmiList) {
                // Only messages from this friend are shown, and items from other senders in the
                // batch are ignored here. A batch of 3 with 2 from this friend appends 2 items and
                // refreshes once, with bottom=false so a reader looking at history stays in place.
                boolean isChange = false;
                for (int i = 0; i < tmiList.size(); ++i) {
                    TalkMsgItem tmi = tmiList.get(i);
                    if (tmi.fromUid.equals(_friendId)) {
                        doBeforeShowNewMsg(tmi);
                        _logic.addToTliListTail(tmi);
                        showTipIfNeed(tmi);
                        isChange = true;
                    }
                }
                if (isChange) {
                    refreshListView(false);
                }
            }
            
            @Override
            public void onStopped() {
                SwitchLogger.d(LOG_TAG, "onStopped");
            }
            
            @Override
            public void onLogon() {
                SwitchLogger.d(LOG_TAG, "onLogon");
            }
            
            @Override
            public void onGroupTalkSucc(String groupId) {
                
            }
            
            @Override
            public void onGroupTalk(TalkMsgItem tmi) {
                
            }
            
            @Override
            public void onGroupRecvMsg(List<TalkMsgItem> tmi) {
                
            }
            
            @Override
            public void onError(int reason) {
                SwitchLogger.e(LOG_TAG, "onError, reason=" + reason);
                switch(reason) {
                default:
                    break;                
                }
            }
        };
        GmqTalkClient.instance().addCallback(_gmqTalkClientCallback);
    }
    
    /**
     * A type 5 message carrying system data with the waterfall flag plays the rose animation at
     * once. Unlike initWaterFallView, the habit flag is not touched.
     */
    private void doBeforeShowNewMsg(TalkMsgItem tmi){
        switch(tmi.msgType) {
        case 5:
            TalkSystemData talkSystemData = TalkSystemData.create(tmi.msg);
            if(talkSystemData != null && talkSystemData.isShowWaterFall()) {
                showWaterFallAnimation();
            }
            break;
        default:
            break;
        }    
    }
    
    private void initReply() {
        _replyView = new TalkReplyView(this);
        // The draft is restored right after the reply view exists, before TalkReplyLogic wraps it.
        initMsgDraftToEdtView();
        _replyView.getSmileEditText().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Tapping the input box forces bottom mode so the newest messages stay visible
                // while the keyboard opens.
                refreshListView(true);
            }
        });
        _replyLogic = new TalkReplyLogic(this, _replyView, new TalkReplyLogic.Callback() {
            
            @Override
            public void onSendGif(String gif) {
                SwitchLogger.d(LOG_TAG, "talk to friend, _logonUid=" + _logonUid + ",_friendId=" + _friendId
                        + ",_friendName=" + _friendName);
                // The punishment check comes before any send. The gif is handed to the client even
                // when offline, and the network tip only informs.
                if (!checkUserForTalk()) {
                    return;
                }
                TalkGifData talkGifData = TalkGifData.createFromGif(gif);
                GmqTalkClient.instance().talkGif(_friendId, talkGifData);
                if (!NetUtil.isConnected(TalkActivity.this)) {
                    Tip.show(TalkActivity.this, R.string.network_not_connected);
                }
            }
            
            @Override
            public void onSendCall() {
                
            }
            
            @Override
            public void onSendAudio(File audioFile, long time) {
                // A missing file or failed audio data both end with the same tip, before the
                // punishment check, so nothing is sent.
                if (null == audioFile || !audioFile.exists()) {
                    Tip.show(TalkActivity.this, "未成功录音");
                    return;
                }
                TalkAudioData talkAudioData = 
                        TalkAudioData.create(audioFile.getPath(), time);
                if(null == talkAudioData) {
                    Tip.show(TalkActivity.this, "未成功录音");
                    return;
                }
                
                if (!checkUserForTalk()) {
                    return;
                }
                GmqTalkClient.instance().talkLocalAudio(_friendId, talkAudioData);
                MtaNewCfg.count(TalkActivity.this, "v180_chat", "chat_voiceMessage");
                if (!NetUtil.isConnected(TalkActivity.this)) {
                    Tip.show(TalkActivity.this, R.string.network_not_connected);
                }
            }
            
            @Override
            public void onPicSuccess(File picFile) {
                if (null == picFile || !picFile.exists()) {
                    Tip.show(TalkActivity.this, "未成功获取图片");
                    return;
                }
                // The face and more panels close even if the punishment check then blocks the
                // send.
                _replyLogic.hideFaceAndMoreInput();
                if (!checkUserForTalk()) {
                    return;
                }
                GmqTalkClient.instance().talkLocalPic(_friendId, picFile);
                MtaNewCfg.count(TalkActivity.this, "v180_chat", "chat_picture");
            }
            
            @Override
            public void onPicFail() {
                Tip.show(TalkActivity.this, "未成功获取图片");                
            }
            
            @Override
            public void onMessage(String msg) {
                SwitchLogger.d(LOG_TAG, "talk to friend, _logonUid=" + _logonUid + ",_friendId=" + _friendId
                        + ",_friendName=" + _friendName);
                if (!checkUserForTalk()) {
                    return;
                }
                // The box is cleared only after the check passes, so a blocked user keeps the
                // typed text.
                _replyLogic.chatTextClear();
                GmqTalkClient.instance().talkText(_friendId, msg);
                if (!NetUtil.isConnected(TalkActivity.this)) {
                    Tip.show(TalkActivity.this, R.string.network_not_connected);
                }
                MtaNewCfg.count(TalkActivity.this, "v180_chat", "chat_wzbq");
            }
        });
    }
    
    /**
     * Status 1 blocks sending to everyone except the two assistant ids. Status 2 blocks everyone,
     * the assistant included. For example, status 1 with the assistant as friend returns true, and
     * status 2 returns false.
     */
    private boolean checkUserForTalk() {
        if (1 == _punishStatus 
                && !_friendId.equals(GmqConst.GMQ_ASSISTANT_ID)
                && !_friendId.equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {
            Tip.show(this, R.string.talk_punish_disable);
            return false;
        }
        if (2 == _punishStatus) {
            Tip.show(this, R.string.talk_punish_in_black_list);
            return false;
        }
        return true;
    }
    
    private void initList() {
        _listView = (ScrollListView) findViewById(R.id.talk_msg_list);
        // The list has no footer. Pulling from the top loads the next older page through
        // onTopAction.
        _listView.setNoFoot();
        _listView.getRefreshableView().setAdapter(_adapter);
        _listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            
            @Override
            public void onTopAction() {
                // Once history is exhausted, the refresh only ends the pull indicator and shows
                // the no-more tip, without querying again.
                if (BEFORE_CREATE_TIME_NULL == _beforeCreateTime) {
                    refreshListView(false);
                    Tip.show(TalkActivity.this, R.string.talk_no_more_msg);
                } else {
                    getAndShowList(false);
                }
            }
            
            @Override
            public void onBottomAction() {
                
            }
        });
        _listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes the input panels. Returning false lets the list still
                // scroll and handle clicks.
                hideAllInput();
                return false;
            }
        });
        _listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // An out-of-range position is only logged. Only items of type 0 or 1 get the menu.
                // Returning false leaves the long click unconsumed.
                if (position >= _adapter.getCount()) {
                    SwitchLogger.e(LOG_TAG, "onItemLongClick, position=" + position + ",count=" + _adapter.getCount());
                } else {
                    SwitchLogger.d(LOG_TAG, "onItemLongClick, position=" + position);
                    final TalkListItem tli = (TalkListItem)_adapter.getItem(position);
                    if (0 == tli.type || 1 == tli.type) {
                        TalkMenuDialog dialog = new TalkMenuDialog(TalkActivity.this, _logic, tli, new TalkMenuDialog.Callback() {
                            
                            @Override
                            public void onDeleted() {
                                SwitchLogger.d(LOG_TAG, "msg deleted");
                                // If the deleted item's audio is playing, it is stopped before the
                                // list redraws without it.
                                cancelAudioIfNeed(tli);
                                refreshListView(false);
                            }
                        });
                        dialog.show();
                    }
                }
                return false;
            }
        });
    }
    
    private void hideAllInput() {
        _replyView.hideAllInput();
        // The face checkbox is unchecked so its state matches the panels that were just hidden.
        _replyView.getFaceCheckBox().setChecked(false);        
    }
    
    private void getAndShowList(boolean bottom) {
        SwitchLogger.d(LOG_TAG, "getAndShowList bottom=" + bottom);
        // When the cursor is -1, nothing happens. Otherwise up to 10 messages older than the
        // cursor are fetched. For a non-empty result, the createTime of its last element becomes
        // the next cursor and the items go to the head of the list. An empty result sets the
        // cursor to -1.
        if (BEFORE_CREATE_TIME_NULL != _beforeCreateTime) {
            List<TalkMsgItem> tmiList = _logic.getMsgList(_beforeCreateTime, EACH_GET_NUM);
            if (tmiList.size() <= 0) {
                SwitchLogger.d(LOG_TAG, "no msg of this friend");
                _beforeCreateTime = BEFORE_CREATE_TIME_NULL;
                refreshListView(false);
            } else {
                _beforeCreateTime = tmiList.get(tmiList.size() - 1).createTime;
                _logic.addToTliListHead(tmiList);
                refreshListView(tmiList.size(), bottom);                
            }
        }
    }    
    
    private boolean getIntentData() {
        Intent intent = getIntent();
        _friendId = intent.getStringExtra(EXTRA_FRIEND_ID);
        _friendName = intent.getStringExtra(EXTRA_FRIEND_NAME);
        // Either assistant id gets the fixed title whatever name was passed, so a null name is
        // accepted only for the assistant.
        if (null != _friendId && (_friendId.equals(GmqConst.GMQ_ASSISTANT_ID)
                || _friendId.equals(GmqConst.GMQ_ASSISTANT_USER_ID))) {
            _friendName = "小秘书";
        }
        _logonUid = intent.getStringExtra(EXTRA_LOGON_UID);
        _logonIcon = intent.getStringExtra(EXTRA_LOGON_ICON);
        // A missing or empty logon uid falls back to the login account. A missing or empty icon
        // falls back to MineInfoModel.
        if ((null == _logonUid || _logonUid.length() <= 0)) {
            LoginBusiness loginBussiness = new LoginBusiness(this);
            _logonUid = loginBussiness.getAccount().getUid();
        }
        if (null == _logonIcon || _logonIcon.length() <= 0) {
            _logonIcon = MineInfoModel.instance().getIcon();
        }
        // The logon uid must also be non-empty. An empty logon icon passes, because only null is
        // rejected.
        if (null == _friendId 
            || null == _friendName 
            || null == _logonUid 
            || null == _logonIcon 
            || _logonUid.length() <= 0 )  {
            return false;
        }
        
        
        _friendIcon = intent.getStringExtra(EXTRA_FRIEND_ICON);
        if (_friendId.equals(GmqConst.GMQ_ASSISTANT_ID)
                || _friendId.equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {
            // The assistant always uses the fixed CDN icon. Other friends default to an empty
            // string when no icon was passed.
            _friendIcon = ServerCfg.CDN + "/images/admin.png";
        }
        if (null == _friendIcon) {
            _friendIcon = "";
        }
        Serializable topView = intent.getSerializableExtra(EXTRA_TOP_VIEW);
        // Anything other than a TopViewAdapter is ignored, which leaves the top layout hidden.
        if (topView != null && topView instanceof TopViewAdapter) {
            _topViewAdapter = (TopViewAdapter)topView;
        }
        final int userType = intent.getIntExtra(EXTRA_USER_TYPE, USER_TYPE_UNDEFINE);
        setUserType(userType);
        SwitchLogger.d(LOG_TAG, "_friendId="+_friendId+",_friendName"+_friendName+",_logonUid="+_logonUid+"_userType"+_userType);
        return true;
    }
    
    private void setUserType(int userType) {
        // 未传类型时，先判断是否是好友，如果不是好友，再判断是否是商家
        // 传了商家类型时，仍先判断是否是好友
        switch(userType){
        // Values other than 0, 1 and 2 leave _userType at UNDEFINE. A passed FRIEND is trusted
        // without a lookup. A passed SHOP becomes FRIEND if the friend list contains the id.
        case USER_TYPE_UNDEFINE:
            if(isFriendType()){
                _userType = USER_TYPE_FRIEND;
            }else if(isShopType()){
                _userType = USER_TYPE_SHOP;
            }
            break;
        case USER_TYPE_FRIEND:
            _userType = USER_TYPE_FRIEND;
            break;
        case USER_TYPE_SHOP:
            if(isFriendType()){
                _userType = USER_TYPE_FRIEND;
            }else{
                _userType = USER_TYPE_SHOP;
            }
            break;
        }
    }
    
    private boolean isFriendType(){
        boolean isFriend = false;
        if(_friendId != null ){
            MineFriendModel friendModel = MineFriendModel.instance();
            // Returns false while the friend model is not yet initialized, so an early open may
            // fall through to the shop check.
            isFriend = friendModel.isInited() && friendModel.isFriend(_friendId);
        }
        return isFriend;
    }
    
    private boolean isShopType(){
        boolean isShop = false;
        if(_friendId != null ){
            UserModel userModle = UserModel.getInstance(this);
            // Only a user already held by UserModel can count as a shop. An unknown id stays
            // non-shop.
            if(userModle.containUser(_friendId)){
                isShop = userModle.getUser(_friendId).isBusiness();
            }
        }
        return isShop;
    }
    
    private void check() {
        // Only shows a tip. Loading and sending still go on offline.
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_connected);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The draft is saved on every back press. When face or more panels are open, the press
            // only closes them and is consumed. Otherwise the default handling finishes the
            // screen.
            saveMsgDraftIfNeed();
            if (_replyLogic.hideFaceAndMoreInput()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /* 暂存聊天信息 */
    private void saveMsgDraftIfNeed () {
        // The text is trimmed, and an empty box is saved too, as an empty string.
        // setLatestMsgDraft returns false when the friend has no latest-message entry. In that
        // case a placeholder entry is created with a null message, the current time and a fresh
        // UUID, and the draft is stored on it.
        String msgDraft = _replyView.getSmileEditText().getText().toString().trim();
        boolean b = TalkModel.instance().setLatestMsgDraft(_friendId, msgDraft);
        if(!b) {//当消息不存在的时候需要插入一条空消息
            LatestMsgEntity lm = new LatestMsgEntity(_friendId, null, 
                                                    System.currentTimeMillis(), 0, 0, IdUtil.getUUID(),-1);
            lm.msgDraft = msgDraft;
            TalkModel.instance().setLatestMsg(lm);
        }
    }
    
    private void initMsgDraftToEdtView() {
        String msgDraft = TalkModel.instance().getLatestMsgDraft(_friendId);
        // Only a non-empty draft is restored. It is put into the box and the soft keyboard is
        // opened so typing can go on at once.
        if(null != msgDraft && !"".equals(msgDraft)) {
            _replyView.getSmileEditText().addSmile(msgDraft);
            GmqUtil.showSoftInput(TalkActivity.this, _replyView.getSmileEditText());
        }
    }
}
