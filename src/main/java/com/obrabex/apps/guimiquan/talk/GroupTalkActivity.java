/*
 * Runs the chat screen for one group the logged-in user belongs to. It pages stored messages into
 * a list and sends text, pictures, audio, GIFs and owner calls through the shared GmqTalkClient
 * singleton. It also reacts to incoming group broadcasts such as removal, dissolution or a new
 * announcement. `init` first checks the login, the intent and the group entity. Only if the group
 * is not blacklisted and its info is loaded does `show` build the logic, adapter and list and
 * register client callbacks, which `onDestroy` later removes. GroupTalkLogic and TalkAdapter share
 * `_tliList`: the logic mutates it and `refreshListView` makes the adapter redraw it.
 */
package com.obrabex.apps.guimiquan.talk;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.GmqTalkBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.group.announcement.AnnouncementDetailActivity;
import com.obrabex.apps.guimiquan.group.create.GroupInviteFriendsDialog;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.group.info.GroupInfoActivity;
import com.obrabex.apps.guimiquan.group.info.GroupInfoLogic;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.logic.AbsTalkLogic;
import com.obrabex.apps.guimiquan.talk.logic.GroupTalkLogic;
import com.obrabex.apps.guimiquan.talk.logic.MediaPlayerLogic;
import com.obrabex.apps.guimiquan.talk.logic.MediaRecorderLogic;
import com.obrabex.apps.guimiquan.talk.logic.TalkReplyLogic;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGroupBroadcastData;
import com.obrabex.apps.guimiquan.talk.view.ResourceAnimation;
import com.obrabex.apps.guimiquan.talk.view.TalkMenuDialog;
import com.obrabex.apps.guimiquan.talk.view.TalkReplyView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.smile.SmileTextView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupTalkActivity extends BaseActivity {
	private final static String LOG_TAG = GroupTalkActivity.class.getSimpleName();
	
	/**
	 * Intent extra keys: the group id is required by `getIntentData`; the init type picks one of
	 * the two FLAG_TYPE actions run once in `initWithType`, or neither when absent (-1).
	 */
	public final static String EXTRA_STRING_GROUP_ID = "group_id";
	public final static String EXTRA_INT_TYPE_INIT = "group_type_init";
	public final static int FLAG_TYPE_INVIT_FRIEND = 0;
	public final static int FLAG_TYPE_CALL_ACCEPT = 1;
	
	/**
	 * Page size for each `getMsgList` call made by `getAndShowList`.
	 */
	private final static int EACH_GET_NUM = 10;
	/**
	 * Sentinels for the paging cursor: INIT (Long.MAX_VALUE) makes the first page start from the
	 * newest stored messages, and NULL (-1) marks that an earlier page came back empty so no more
	 * queries are made.
	 */
	private static final long BEFORE_CREATE_TIME_NULL = -1L;
	private static final long BEFORE_CREATE_TIME_INIT = Long.MAX_VALUE;
	
	/**
	 * Single list instance handed to both `_logic` and `_adapter`; after any change through the
	 * logic, `refreshListView` must run for the change to appear.
	 */
	private LinkedList<TalkListItem> _tliList = new LinkedList<TalkListItem>();

	private String _groupId = null;
	private MineGroupEntity _groupEntity = null;

	private String _logonUid = null;
	private String _logonIcon = null;
	private String _logonName = null;
	private int _initTypt = -1;
	/**
	 * Cursor for the next older page: the createTime of the last item of the previous page, or one
	 * of the two sentinels.
	 */
	private long _beforeCreateTime = BEFORE_CREATE_TIME_INIT;
	private TalkAdapter _adapter = null;
	private ScrollListView _listView = null;
	
	private ImageButton _anounceShowIgb = null;
	private SmileTextView _anounceTxt = null;
	private ImageButton _anounceHideIgb = null;
	private View _anounceView;
	
	private TalkReplyView _replyView = null;
	private TalkReplyLogic _replyLogic = null;
	
	private GmqTalkClient.Callback _gmqTalkClientCallback = null;
	private GmqTalkClient.UploadPicCallback _gmpTalkClientUploadPicCallback = null;
	private GmqTalkClient.UPloadFileCallback _gmqTalkClientUploadAudioCallback = null;
	
	private View _dataTipsView;
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
	
	private GroupTalkLogic _logic = null;
	private TalkUserHabitModel _talkHabitModel;
	
	/**
	 * Captured once in `show` from MineInfoModel; `checkUserForTalk` blocks sending when it is 1
	 * or 2, and any other value allows sending.
	 */
	private int _punishStatus = 0;
	
	/**
	 * Endpoint `sendCall` hits with auth, pauth and groupId so that group members receive the
	 * owner's call.
	 */
	private static final String URL_CALL_MEMBER = ServerCfg.HOST + "/mobi/v6/group/call.json";
	
	private ResourceAnimation _waterflowView;
	
	private View _stethoscopeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_talk);
		
		initStethocope();
		init();
		
		// The player singleton is set up only once; its callbacks toggle the stethoscope overlay,
		// and `onStethoscope` also closes any open input panels.
		if(! MediaPlayerLogic.getInstance().isInitailized()){
			MediaPlayerLogic.getInstance().init(this, new MediaPlayerLogic.StethoscopeCallback(){
				@Override
				public void onStethoscope() {
					_stethoscopeView.setVisibility(View.VISIBLE);
					hideAllInput();
				}
				@Override
				public void onMedia() {
					_stethoscopeView.setVisibility(View.GONE);
					Tip.show(GroupTalkActivity.this, "切换到播放器模式");
				}
				@Override
				public void onOutPlay() {
					_stethoscopeView.setVisibility(View.GONE);
				}
			});
		}
	}
	

	@Override
	protected void onPause(){
		// Clears the group's unread count while leaving; `_logic` is null when `show` never ran,
		// as with a blacklisted group.
		if(null != _logic){
			_logic.clearUnreadCount();
		}
		
		// Remembers whether the announcement panel is open, so `initAnounce` can reopen it next
		// time for this group.
		if (_talkHabitModel != null && _groupId != null && _groupId.length() > 0) {
			_talkHabitModel.setGroupAnnounceShow(_groupId, isAnnounceShow());
		}
		
		// Undoes `onResume`, which marks this group as the current chat in TalkModel.
		TalkModel.instance().setTalkingFriendId(null);
		ActivityUtil.hideInputPanel(this);
		super.onPause();
	}
	
	@Override
	protected void onResume(){
    	// Marks this group as the one being viewed, then closes any leftover record panel.
    	TalkModel.instance().setTalkingFriendId(_groupId);
    	if (_replyView != null) {
    		_replyView.hideRecordView();
    	}
    	super.onResume();
    	// Leaves at once if the group was removed from the user's group list while the screen was
    	// in the background.
    	if (!MineGroupModel.getInstance(this).contain(_groupId)) {
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Stops any playback or recording when the screen is no longer visible; each singleton is
		// touched only if it was initialised.
		if (MediaPlayerLogic.getInstance().isInitailized()) {
            SwitchLogger.d(LOG_TAG, "cancel mediaPlayer");
			MediaPlayerLogic.getInstance().cancelPlaying();
		}
		if (MediaRecorderLogic.getInstance().isInitailized()) {
			MediaRecorderLogic.getInstance().cancelRecord();
			SwitchLogger.d(LOG_TAG, "cancel mediaRecorder");
		}
	}
	
	@Override
	protected void onDestroy() {
        SwitchLogger.d(LOG_TAG, "ondestroy");
		MediaPlayerLogic.destroy();
		// Each callback field is set only by its `add...` method inside `show`, so these checks
		// cover screens that never reached `show`.
		if(null != _gmqTalkClientCallback){
			GmqTalkClient.instance().removeCallback(_gmqTalkClientCallback);
		}
		if(null != _gmpTalkClientUploadPicCallback){
			GmqTalkClient.instance().removeUploadPicCallback(_gmpTalkClientUploadPicCallback);
		}
		if(null != _gmqTalkClientUploadAudioCallback){
			GmqTalkClient.instance().removeUploadAudioCallback(_gmqTalkClientUploadAudioCallback);
		}
		if (_logic != null) {
			_logic.cleanUp();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards picker results to both the image loader and the reply logic, but only when the
		// whole chain of getters is non-null.
		if (_replyLogic != null 
			&& _replyLogic.getPostLogic() != null 
			&& _replyLogic.getPostLogic().getImgLoader() != null) {
			_replyLogic.getPostLogic().getImgLoader().onActivityResult(requestCode, resultCode, data);
			_replyLogic.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void initStethocope(){
		_stethoscopeView = findViewById(R.id.group_talk_txt_stethoscope);
		_stethoscopeView.setVisibility(View.GONE);
		// swallow clicks so they do not reach the views underneath
		_stethoscopeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	private void initWaterflowView(){
		_waterflowView = (ResourceAnimation) findViewById(R.id.group_talk_view_waterflow);
		_waterflowView.setResouceId(R.drawable.rose);
		// Plays the rose animation once if a delayed show was flagged for this group, then clears
		// the flag so it does not replay.
		if (_talkHabitModel.getDealyGroupFlowerShow(_groupId)) {
			showWaterflowAnimation();
			_talkHabitModel.setDelayGroupFlowerShow(_groupId, false);
		}
	}
	
	private void showWaterflowAnimation() {
		_waterflowView.startResAnimation();
	}
	
	private void start(){
		getAndShowList(true);
	}
	
	private void initPunishStatus(){
		_punishStatus = MineInfoModel.instance().getPunishStatus();
	}

	private void init(){
		// `getIntentData` must succeed before anything reads `_groupEntity`. The title, settings,
		// back button, tips view and reply bar are built even for blacklisted groups.
		if(!getIntentData()){
			Tip.show(this, R.string.talk_user_data_error);
			finish();
		}else{
			initTitle();
			initSetting();
			initBack();
			initDataTipsView();
			initReply();
			// A blacklisted group gets only the tips page; `show` is never called, so the list,
			// logic and client callbacks stay null.
			if(_groupEntity.isInBlack()){
				showGroupBlackView();
			}else{
				// Without cached group info, the info is fetched first behind a loading dialog; on
				// failure the screen closes, because `show` reads the group info directly.
				if(_groupEntity.getGroupInfo() == null){
					GmqLoadingDialog.create(this, R.string.group_talk_entering);
					_groupEntity.getGroupInfoFromNetWork(this, new MineGroupEntity.Callback() {
						@Override
						public void onSucc(GroupInfo groupInfo) {
							if(GroupTalkActivity.this == null || GroupTalkActivity.this.isFinishing()){
								return;
							}
							GmqLoadingDialog.cancel();
							show();
						}

						@Override
						public void onFail(int ret) {
							if(GroupTalkActivity.this == null || GroupTalkActivity.this.isFinishing()){
								return;
							}
							GmqLoadingDialog.cancel();
							Tip.show(GroupTalkActivity.this, R.string.network_exception);
							finish();
						}
					});
				}else{
					show();
				}
			}
		}
	}
	
	private void show(){
		// Order matters here. The logic must exist before the adapter, whose callbacks call
		// `_logic`. The adapter must exist before `initList` attaches it. The client callbacks,
		// which refresh the list, are registered only once the list exists. `start` loads the
		// first page last.
		initWaterflowView();
		initAnounce();
		initTalkBusiness();
		initPunishStatus();
		initLogic();
		initAdapter();
		initBack();
		initList();
		addGmqTalkClientCallback();
		addGmqTalkClientUploadPicCallback();
		addGmqTalkClientUploadAudioCallback();
		checkNetWork();
		initWithType();
		start();
	}
	
	private void initAnounce() {
		_anounceView = findViewById(R.id.group_talk_layout_anounce);
		_anounceHideIgb = (ImageButton)findViewById(R.id.group_talk_igb_anounce_hide);
		_anounceShowIgb = (ImageButton)findViewById(R.id.group_talk_igb_anounce_show);
		_anounceTxt = (SmileTextView)findViewById(R.id.group_talk_txt_anounce);
		
		// Dereferences `getGroupInfo()`, which `init` guarantees is non-null before `show` runs.
		refreshAnnounce(_groupEntity.getGroupInfo().getGroupAnnouncement());
		
		_anounceShowIgb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MtaNewCfg.count(GroupTalkActivity.this,"v210_group_chat_notice");
				showAnounce();
			}
		});
		
		_anounceTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupTalkActivity.this,AnnouncementDetailActivity.class);
				intent.putExtra("intent_key_groupid", _groupEntity.getGroupId());
				intent.putExtra("from", "from_groupChat");
				startActivity(intent);
			}
		});
		
		_anounceHideIgb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MtaNewCfg.count(GroupTalkActivity.this,"v210_group_chat_notice");
				hideAnounce();
			}
		});
		
		View bottomView = findViewById(R.id.group_talk_bottom_layout);
		// Any touch on the bottom layout folds the announcement away; returning false lets the
		// touch continue to the bottom views.
		bottomView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideAnounce();
				return false;
			}
		});
		
		// The saved open state is consumed on read: the panel is reopened and the flag reset, and
		// `onPause` writes it again.
		if (_talkHabitModel.getGroupAnnounceShow(_groupId)) {
			showAnounce();
			_talkHabitModel.setGroupAnnounceShow(_groupId, false);
		}
	}
	
	private void refreshAnnounce(String text){
		_anounceTxt.bindSmileParser(SmileBusiness.getSmileParser(GroupTalkActivity.this));
		_anounceTxt.setText(text);
		_anounceTxt.showSmile();
	}
	
	private void showGroupBlackView(){
		// `initDataTipsView` leaves this null if the tips business failed to construct, and then
		// there is no way to show the blacklist page, so the screen closes.
		if(null == _pageDataTipsViewBusiness){
			finish();
			return;
		}
		final GroupInfoLogic groupInfoLogic = new GroupInfoLogic(this);
		PageDataTipsViewBusiness.StateBuilder state = new PageDataTipsViewBusiness.StateBuilder();
		state.setIconId(R.drawable.icon_group_black);
		state.setTips("该群因涉嫌违规，已被系统拉黑");
		// The owner is offered dissolving the group; any other member is offered leaving it. Both
		// actions go through GroupInfoLogic with the same "from_groupChat" source tag.
		if(_groupEntity.isMineOwn()){
			state.setActionTips("解散闺蜜群");
			state.setCallBack(new PageDataTipsViewBusiness.CallBack() {
				@Override
				public void onAction() {
					groupInfoLogic.destoryGroup(_groupId,"from_groupChat");
				}
			});
			_pageDataTipsViewBusiness.show(state.create());
		}else{
			state.setActionTips("退出闺蜜群");
			state.setCallBack(new PageDataTipsViewBusiness.CallBack() {
				@Override
				public void onAction() {
					groupInfoLogic.quitGroup(_groupId,"from_groupChat");
				}
			});
			_pageDataTipsViewBusiness.show(state.create());

		}
		// An empty click listener makes the tips view consume taps.
		if(null!= _dataTipsView){
			_dataTipsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}
	}
	
	private void showAnounce(){
		hideAllInput();
		_anounceShowIgb.setVisibility(View.GONE);
		_anounceView.setVisibility(View.VISIBLE);
		_anounceHideIgb.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Null-safe because `onPause` can call this when `initAnounce` never ran.
	 */
	private boolean isAnnounceShow(){
		return (null != _anounceView && _anounceView.getVisibility() == View.VISIBLE);
	}
	
	private void hideAnounce(){
		// Skips silently when the announcement views were never looked up, for example on a
		// blacklisted group, because list and input listeners call this too.
		if(null == _anounceView  || null == _anounceShowIgb || null == _anounceHideIgb){
			return;
		}
		_anounceShowIgb.setVisibility(View.VISIBLE);
		_anounceView.setVisibility(View.GONE);
		_anounceHideIgb.setVisibility(View.GONE);
	}
	
	private void initWithType() {
		// For FLAG_TYPE_INVIT_FRIEND, opens the invite dialog and stores a local tip message in
		// TalkModel; this runs before `start` loads the first page.
		if (_initTypt == FLAG_TYPE_INVIT_FRIEND) {
			new GroupInviteFriendsDialog(this, _groupId).show();
			TalkMsgItem tmi = GmqTalkClient.createTipTmi(_groupId, "恭喜创建闺蜜群成功，点击右上方红色绳子展开群公告，查看更多信息吧");
			TalkModel.instance().addGroupMsg(tmi);
		} else if (_initTypt == FLAG_TYPE_CALL_ACCEPT) {
			String content = MineInfoModel.instance().getName() + "响应了群主的呼唤，上线了~";
			GmqTalkClient.instance().talkGroupCallAccept(_groupId, content);
		}
	}
	
	private void initTalkBusiness(){
		LoginBusiness loginBusiness = new LoginBusiness(this);
		// Without a login, only an error is logged and GmqTalkBusiness is left uninitialised;
		// `getIntentData` has already required a login to reach this point.
		if(!loginBusiness.isLogon()){
            SwitchLogger.e(LOG_TAG, "has not logon");
		}else{
			GmqTalkBusiness.instance().init(this, loginBusiness.getAccount());
		}
	}
	
	private void initLogic(){
		// The group is modelled as the chat peer, using the group id as its uid with an empty icon
		// and name.
		TalkUser logonUser = new TalkUser(_logonUid, _logonIcon, _logonName);
		TalkUser friend = new TalkUser(_groupId, "", "");
		
		// Every logic callback redraws without forcing the list to the bottom.
		_logic = new GroupTalkLogic(this, logonUser, friend, _groupEntity, _tliList, new AbsTalkLogic.Callback() {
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
	
	private void initAdapter(){
		// Adapter row events are delegated straight to `_logic`, which is why `initLogic` must run
		// first.
		_adapter = new TalkAdapter(this, _tliList, new TalkAdapter.Callback() {
			
			@Override
			public void onResendClicked(final TalkListItem tli) {
				_logic.handleResendClicked(tli);
			}
			
			@Override
			public void onIconClicked(String uid) {
				_logic.handleIconClicked(uid);
			}
			
			@Override
			public void onAudioPlayed(TalkListItem tli) {
				_logic.handleAudioPlay(tli);
			}
		});
	}
	
	private void cancelAudioIfNeed(TalkListItem tli) {
		TalkAudioData talkAudioData = TalkAudioData.create(tli.tmi.msg);
		if (talkAudioData == null) {
            SwitchLogger.e(LOG_TAG, "cancelAudioIfneed error to create talkaudiodata");
			return;
		}
		
		// states 3 and 4 still point at the local file, the others at the remote one
		if (tli.tmi.msgState != 3 && tli.tmi.msgState != 4) {
			// For the remaining states, the playing file is the cached download of the CDN URL.
			// Only if AudioModel already holds that URL is the cached file looked up and its
			// playback cancelled; otherwise nothing is cancelled.
			String url = ServerCfg.CDN + talkAudioData.getPath();
			if (AudioModel.getInstance(GroupTalkActivity.this).hasAudio(url)) {
				AudioModel.getInstance(GroupTalkActivity.this).getAudio(url, new AudioModel.Callback(){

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
		} else {
			MediaPlayerLogic.getInstance().cancelIfPlaying(talkAudioData.getPath());
		}
	}	
	
	private void initSetting() {
		ImageButton settingBtn = (ImageButton) findViewById(R.id.group_talk_title_btn_setting);
		// Blacklisted groups hide the settings button with INVISIBLE, not GONE, so the title
		// layout keeps its space.
		if(_groupEntity.isInBlack()){
			settingBtn.setVisibility(View.INVISIBLE);
		}else{
			settingBtn.setVisibility(View.VISIBLE);
			settingBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GroupTalkActivity.this, GroupInfoActivity.class);
					intent.putExtra("intent_key_group_id", _groupId);
					intent.putExtra("from", "from_groupChat");
					startActivity(intent);
				}
			});
		}
	}
	
	private void initDataTipsView(){
		_dataTipsView = findViewById(R.id.group_talk_layout_tips);
		// A construction failure is only logged; `_pageDataTipsViewBusiness` then stays null,
		// which `showGroupBlackView` checks for.
		try{
			_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(_dataTipsView);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initBack() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.group_talk_title_btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden and the draft saved before finishing, as the hardware
				// back path does in `onKeyDown`.
				ActivityUtil.hideInputPanel(GroupTalkActivity.this,_replyView.getSmileEditText());
				saveMsgDraftIfNeed();
				finish();
			}
		});
	}
	
	private void initTitle(){
		TextView title = (TextView) findViewById(R.id.group_talk_title_txt);
		title.setText(_groupEntity.getGroupName());
	}
	
	private void refreshListView(int position, boolean bottom){
		refreshListView(bottom);
		// Selects `position + 1` after the redraw; for a page of 10 older messages, position 11 is
		// selected.
		_listView.getRefreshableView().setSelection(position + 1);
	}
	
	/**
	 * Sets the transcript mode before `notifyDataSetChanged`, so the redraw scrolls according to
	 * the new mode. It then ends any pull-to-refresh in progress.
	 */
	private void refreshListView(boolean bottom){
		setAlwaysBottom(bottom);
		_adapter.notifyDataSetChanged();
		_listView.onRefreshComplete();
	}
	
	private void setAlwaysBottom(boolean bottom){
		// ALWAYS_SCROLL jumps to the newest row on every data change; NORMAL scrolls only when the
		// last row is already visible.
		if (bottom) {
			_listView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		} else {
			_listView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		}
	}
	
	private void showTipIfNeed(TalkMsgItem tmi) {
		// Only messages of type 0 or 4 are scanned. When TalkWordChecker returns a tip, a local
		// tip message is appended after the message.
		if (0 == tmi.msgType || 4 == tmi.msgType) {
			String msg = tmi.msg;
            SwitchLogger.d(LOG_TAG, "check sensitive word of talked msg=" + msg);
			String tip = TalkWordChecker.instance().check(msg);
			if (null != tip) {
				TalkMsgItem tipTmi = GmqTalkClient.createTipTmi(_groupId, tip);
				_logic.addToTliListTail(tipTmi);
			}
		}
	}
	
	private void addGmqTalkClientUploadPicCallback(){
		_gmpTalkClientUploadPicCallback = new GmqTalkClient.UploadPicCallback() {
			
			@Override
			public void onSucc(String msgId, String remotePicPath) {
                SwitchLogger.d(LOG_TAG, "upload pic succ, msgId=" + msgId + ",remotePicPath=" + remotePicPath);
				
				// A finished upload passes the remote path to the logic with state 2. The same
				// call shape is used for audio below.
				_logic.updateMsg(msgId, remotePicPath, 2);
			}
			
			@Override
			public void onProgress(String msgId,int progress) {
			}
			
			@Override
			public void onFail(String msgId) {
                SwitchLogger.e(LOG_TAG, "upload pic fail, msgId=" + msgId);
				
				// A failed upload marks the message with state 4, one of the states
				// `cancelAudioIfNeed` treats as local, and redraws so the row shows it.
				_logic.updateMsgState(msgId, 4);
				refreshListView(false);
			}
		};
		GmqTalkClient.instance().addUploadPicCallback(_gmpTalkClientUploadPicCallback);
	}
	
	private void addGmqTalkClientUploadAudioCallback(){
		_gmqTalkClientUploadAudioCallback = new GmqTalkClient.UPloadFileCallback() {
			@Override
			public void onSucc(String msgId, String audioMsg) {
                SwitchLogger.d(LOG_TAG, "upload audio succ, msgId=" + msgId + ",audioMsg=" + audioMsg);
				
				// Passes the server's audio message text in place of the local one, with state 2.
				_logic.updateMsg(msgId, audioMsg, 2);
			}
			
			@Override
			public void onProgress(String msgId, int progress) {
			}
			
			@Override
			public void onFail(String msgId) {
                SwitchLogger.e(LOG_TAG, "upload audio fail, msgId=" + msgId);
				
				// Same failure handling as a picture: state 4, then a redraw without jumping to
				// the bottom.
				_logic.updateMsgState(msgId, 4);
				refreshListView(false);
			}
		};		
		GmqTalkClient.instance().addUploadAudioCallback(_gmqTalkClientUploadAudioCallback);
	}
	
	private void addGmqTalkClientCallback(){
		_gmqTalkClientCallback = new GmqTalkClient.Callback() {
			@Override
			public void onStopped() {
                SwitchLogger.d(LOG_TAG, "onStopped");
			}
			
			@Override
			public void onLogon() {
                SwitchLogger.d(LOG_TAG, "onLogon");
			}
			
			@Override
			public void onError(int reason) {
                SwitchLogger.e(LOG_TAG, "onError, reason=" + reason);
				switch(reason){
				default:
					break;
				}
			}
			
			@Override
			public void onGroupTalkSucc(String msgId) {
				// The server confirmed a sent message; state 0 is set and the row is redrawn.
				_logic.updateMsgState(msgId, 0);
				refreshListView(false);
			}
			
			@Override
			public void onGroupRecvMsg(List<TalkMsgItem> tmiList) {
				// Tracks whether any message in the batch belongs to this group, so the list is
				// redrawn at most once per batch and not at all for other groups' traffic.
				boolean isChange = false;
				for(int i = 0; i < tmiList.size(); i++){
					TalkMsgItem tmi = tmiList.get(i);
					if(tmi.toUid.equals(_groupId)){
						// Runs broadcast side effects before the message is added to the list.
						// Some of these close the screen or clear the group's stored messages.
						doActionBeforeShowNewMsg(tmi);
						_logic.addToTliListTail(tmi);
						showTipIfNeed(tmi);
						isChange = true;
					}
				}
				if(isChange){
					refreshListView(false);
				}
			}
			
			@Override
			public void onGroupTalk(TalkMsgItem tmi) {
				// Only echoes of the user's own messages to this group are added, and the list is
				// forced to the bottom so the sender sees them.
				if(tmi.fromUid.equals(_logonUid) && _groupId.equals(tmi.toUid)){
					_logic.addToTliListTail(tmi);
					showTipIfNeed(tmi);
					refreshListView(true);
				}
			}

			@Override
			public void onTalked(TalkMsgItem tmi) {
			}

			@Override
			public void onTalkSucc(String msgId) {
			}

			@Override
			public void onRecvMsg(List<TalkMsgItem> tmiList) {
			}
			
		};
		GmqTalkClient.instance().addCallback(_gmqTalkClientCallback);
	}
	
	private void doActionBeforeShowNewMsg(TalkMsgItem tmi){
		// type 8 is a group broadcast message
		if(8 == tmi.msgType){
			// A broadcast whose data cannot be parsed is still added to the list by the caller,
			// but it triggers no side effects. The group id is this group, because the caller
			// filters on toUid.
			TalkGroupBroadcastData data= TalkGroupBroadcastData.create(tmi.msg);
			final String groupId = tmi.toUid;
			if(null == data){
				return;
			}
			// Types 3 and 8 reload group info and refresh member data, then play the rose
			// animation. When the user is the passive party, the announcement panel is also
			// opened.
			switch (data.getType()) {
			case 3:
			case 8:
				_groupEntity.getGroupInfoFromNetWork(this, new MineGroupEntity.Callback() {
					@Override
					public void onSucc(GroupInfo groupInfo) {
                        SwitchLogger.d(LOG_TAG, "sys groupinfo after new join fail");
						_logic.refreshMemberData();
						_adapter.notifyDataSetChanged();
						
					}
					
					@Override
					public void onFail(int ret) {
                        SwitchLogger.d(LOG_TAG, "sys groupinfo after new join fail");
					}
				});
				if(data.getPassiveId().equals(_logonUid)){
					showAnounce();
					_talkHabitModel.setDelayGroupFlowerShow(_groupId, false);
					_talkHabitModel.setDelayGroupFlowerShow(_groupId, false);
				}
				showWaterflowAnimation();
				break;
			// Type 2 acts only when the user is the passive party: the group's messages and entity
			// are dropped locally before a dialog leads back to the main screen.
			case 2:
				if(data.getPassiveId().equals(_logonUid)){
					TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(groupId);
					MineGroupModel.getInstance(this).removeGroupEntity(groupId);
					showGroupOutDialog("很抱歉，你已被群主移出该群");
				}
				break;
			// Type 7 applies to everyone: the local group data is cleared and the user is sent
			// back to the main screen.
			case 7:
				TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(groupId);
				MineGroupModel.getInstance(this).removeGroupEntity(groupId);
				showGroupOutDialog("当前群已被解散");
				break;
			// Type 4 stores the new announcement text in the cached group info and shows it in the
			// panel.
			case 4:
				String annoucement = data.getAnnouncement();
				_groupEntity.getGroupInfo().setGroupAnnouncement(annoucement);
				refreshAnnounce(annoucement);
				break;
			default:
				break;
			}
		}
	}
	
	private void showGroupOutDialog(String msg){
		hideAllInput();
		// Both buttons open MainActivity with CLEAR_TOP and finish this screen, so the user cannot
		// stay in a group they are no longer part of.
		new GmqAlertDialog(GroupTalkActivity.this, msg, getString(R.string.ok),null, new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				Intent intent = new Intent(GroupTalkActivity.this,MainActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
		        finish();
				return false;
			}
			
			@Override
			public void onCancel() {
				Intent intent = new Intent(GroupTalkActivity.this,MainActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
		        finish();
			}
		}).show();
	}
	
	private void initReply(){
		_replyView = new TalkReplyView(this, false,new TalkReplyView.Callback() {
			
			@Override
			public void onMoreShow() {
				hideAnounce();
			}
			
			@Override
			public void onImeShow() {
				hideAnounce();
			}
		});
		// Only the group owner sees the call button; `ShowCallDialog` repeats this check.
		if(_groupEntity.isMineOwn()){
			_replyView.getCallView().setVisibility(View.VISIBLE);
		}else{
			_replyView.getCallView().setVisibility(View.GONE);
		}
		initMsgDraftToEdtView();
		// Tapping the input field forces the list to the bottom, so the newest messages stay
		// visible while typing.
		_replyView.getSmileEditText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshListView(true);
			}		
		});
		
		_replyLogic = new TalkReplyLogic(this, _replyView,
				new TalkReplyLogic.Callback() {
					@Override
					public void onMessage(String msg) {
                        SwitchLogger.d(LOG_TAG, "talk to group, _logonUid=" + _logonUid + ",_groupId=" + _groupId);
						
						// The punishment check runs before the input is cleared, so blocked text
						// stays in the field.
						if(! checkUserForTalk()){
							return;
						}
						
						_replyLogic.chatTextClear();
						GmqTalkClient.instance().talkGroupText(_groupId, msg);
						
						checkNetWork();
						
						MtaNewCfg.count(GroupTalkActivity.this,"v180_chat","chat_wzbq");
					}
					

					@Override
					public void onPicSuccess( File picFile ) {
						// A missing or deleted picture file only shows a tip; the panels are
						// closed only once a file exists.
						if(picFile == null || ! picFile.exists()){
							Tip.show(GroupTalkActivity.this, "未成功获取图片");
							return;
						}
						_replyLogic.hideFaceAndMoreInput();
						if(! checkUserForTalk()){
							return;
						}
				        GmqTalkClient.instance().talkGroupLocalPic(_groupId, picFile);
				        MtaNewCfg.count(GroupTalkActivity.this,"v180_chat","chat_picture");
					}

					@Override
					public void onPicFail() {
						Tip.show(GroupTalkActivity.this, "未成功获取图片");
					}
					
					@Override
					public void onSendAudio(File audioFile, long duration) {
						
						if(audioFile == null || ! audioFile.exists()){
							Tip.show(GroupTalkActivity.this, "未成功录音");
							return;
						}
						
						// The audio is wrapped with its duration before sending; a null result is
						// treated as a failed recording.
						TalkAudioData talkAudioData = TalkAudioData.create(audioFile.getPath(), duration);
						if(null == talkAudioData){
							Tip.show(GroupTalkActivity.this, "未成功录音");
							return;
						}
						if(! checkUserForTalk()){
							return;
						}
						GmqTalkClient.instance().talkGroupLocalAudio(_groupId, talkAudioData);
						MtaNewCfg.count(GroupTalkActivity.this, "v180_chat", "chat_voiceMessage");
						checkNetWork();
					}

					@Override
					public void onSendCall() {
						ShowCallDialog();
					}

					@Override
					public void onSendGif(String gif) {
						SwitchLogger.d(LOG_TAG, "talk to group, _logonUid=" + _logonUid + ",_groupId=" + _groupId + ",gif=" + gif);
						
						if(! checkUserForTalk()){
							return;
						}
						// GIFs skip the empty and existence checks that pictures and audio have,
						// and go straight to the punishment check.
						TalkGifData talkGifData = TalkGifData.createFromGif(gif);
						GmqTalkClient.instance().talkGroupGif(_groupId, talkGifData);
						
						checkNetWork();
					}
					
		});
	}
	
	private void ShowCallDialog(){
		// Refuses for non-owners, with a log line only. Confirming the dialog triggers `sendCall`.
		if(!_groupEntity.isMineOwn()){
            SwitchLogger.e(LOG_TAG, "send call when the group in not mine");
			return;
		}
		new GmqAlertDialog(GroupTalkActivity.this,
				"请确认是否要让所有群成员收到震动，接受你的呼唤？",
				"确定", "取消", new GmqAlertDialog.Callback() {
					@Override
					public boolean onOk() {
						sendCall();
						return false;
					}

					@Override
					public void onCancel() {
						
					}
				}).show();
	}
	
	private void sendCall(){
		LoginBusiness loginBusiness = new LoginBusiness(this);
		// Losing the login between opening the dialog and confirming closes the screen instead of
		// sending.
		if(!loginBusiness.isLogon()){
			finish();
		}else{
		    HashMap<String, String> params = new HashMap<String, String>();
		    params.put("auth", loginBusiness.getAccount().getAuth());
		    params.put("pauth", loginBusiness.getAccount().getPauth());
		    params.put("groupId", _groupId);
		    
		    // The loading dialog is cancelled in both result callbacks, unless the activity is
		    // already finishing.
		    GmqLoadingDialog.create(this);
		    new NHttpRequestHelper<Object>(this, new NHttpRequestHelper.Callback<Object>(){

				@Override
				public void onSuccess(Object response) {
					MtaNewCfg.count(GroupTalkActivity.this,"v210_group_huhuan_master");
					
					if(GroupTalkActivity.this == null || GroupTalkActivity.this.isFinishing()){
						return;
					}
					
					GmqLoadingDialog.cancel();
					
				}

				@Override
				public void onError(int ret, JSONObject jsonObject) {
					if(GroupTalkActivity.this == null || GroupTalkActivity.this.isFinishing()){
						return;
					}
					
					GmqLoadingDialog.cancel();
					
					String errorMsg = getString(R.string.network_exception);
					// Prefers the server's "msg" text and falls back to the generic network error
					// string.
					if(null != jsonObject && jsonObject.has("msg")){
						errorMsg = jsonObject.optString("msg", errorMsg);
					}
					Tip.show(GroupTalkActivity.this, errorMsg);
				}

				@Override
				public Object doParse(JSONObject jsonObject)
						throws JSONException {
					// The response body is not used, so parsing yields null and `onSuccess` only
					// records the event.
					return null;
				}
		    }).startGetting(URL_CALL_MEMBER, params);
		}
	}
	
	private boolean checkUserForTalk(){
		// 1: talking disabled as punishment, 2: user is in the black list
		if(1 == _punishStatus){
			Tip.show(this, R.string.talk_punish_disable);
			return false;
		}
		if(2 == _punishStatus){
			Tip.show(this, R.string.talk_punish_in_black_list);
			return false;
		}
		
		return true;
	}
	
	private void initList(){
		_listView = (ScrollListView) findViewById(R.id.group_talk_msg_list);
		_listView.setNoFoot();
		_listView.getRefreshableView().setAdapter(_adapter);

		_listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

			@Override
			public void onTopAction() {
				// After an empty page, pulling down no longer queries storage; it only ends the
				// refresh and says there are no more messages.
				if(BEFORE_CREATE_TIME_NULL == _beforeCreateTime){
					refreshListView(false);
					Tip.show(GroupTalkActivity.this, R.string.talk_no_more_msg);
				}else{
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
				// Touching the list closes the inputs and the announcement; returning false keeps
				// scrolling and clicks working.
				hideAllInput();
				hideAnounce();
				return false;
			}
		});
		
		_listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against positions past the adapter's rows, which are logged and ignored.
				if(position >= _adapter.getCount()){
                    SwitchLogger.e(LOG_TAG, "onItemLongClick, position=" + position + ",count=" + _adapter.getCount());
					return false;
				}
                SwitchLogger.d(LOG_TAG, "onItemLongClick, position=" + position);
				
				final TalkListItem tli = (TalkListItem) _adapter.getItem(position);
				// Only list items of type 0 or 1 open the message menu.
				if(tli.type != 0 && 1 != tli.type){
					return false;
				}
				new TalkMenuDialog(GroupTalkActivity.this, _logic, tli, new TalkMenuDialog.Callback() {	
					@Override
					public void onDeleted() {
                        SwitchLogger.d(LOG_TAG, "msg deleted");
						// After a delete, stops the message's audio if it is playing, then
						// redraws.
						cancelAudioIfNeed(tli); 
						refreshListView(false);
					}
				}).show();
				return false;
			}
			
		});
		
	}
	
	private void hideAllInput(){
		// Also unchecks the face toggle, so its state matches the panels just hidden.
		_replyView.hideAllInput();
		_replyView.getFaceCheckBox().setChecked(false);
	}
	
	private void getAndShowList(boolean bottom){
        SwitchLogger.d(LOG_TAG, "getAndShowList bottom=" + bottom);
        // Does nothing once the cursor is the NULL sentinel. The first call starts from
        // Long.MAX_VALUE and fetches up to 10 messages.
        if(BEFORE_CREATE_TIME_NULL != _beforeCreateTime){
        	List<TalkMsgItem> tmiList = _logic.getMsgList(_beforeCreateTime, EACH_GET_NUM);
    		if(tmiList.size() <= 0){
                SwitchLogger.d(LOG_TAG, "no msg of this friend");
    			_beforeCreateTime = BEFORE_CREATE_TIME_NULL;
    			refreshListView(false);
    			return;
    		}
    		// The last returned item's createTime becomes the cursor for the next older page.
    		_beforeCreateTime = tmiList.get(tmiList.size() - 1).createTime;
    		_logic.addToTliListHead(tmiList);
    		// New rows go to the head of the list; with `bottom` true on the first load, the view
    		// follows the newest rows.
    		refreshListView(tmiList.size(), bottom);
		}
	}
	
	private boolean getIntentData(){
		LoginBusiness loginBusiness = new LoginBusiness(this);
		// Each step of this check must pass, or `init` shows a data-error tip and closes. The
		// habit model is tied to the logged-in uid.
		if(!loginBusiness.isLogon()){
			return false;
		}
		
		_logonUid = loginBusiness.getAccount().getUid();
        _logonIcon = MineInfoModel.instance().getIcon();
        _logonName = MineInfoModel.instance().getName();
        _talkHabitModel = TalkUserHabitModel.getInstance(this, _logonUid);
		
        Intent intent = getIntent();
        _groupId = intent.getStringExtra(EXTRA_STRING_GROUP_ID);
		// A missing group id extra fails the check.
		if(null == _groupId){
            SwitchLogger.e(LOG_TAG, "groupId null");
			return false;
		}
		// The group must already be in the user's group list; unknown ids fail here too.
		_groupEntity = MineGroupModel.getInstance(this).getGroupInfo(_groupId);
		if(null == _groupEntity){
            SwitchLogger.d(LOG_TAG, "group entity null");
			return false;
		}
		// Without the extra, -1 matches neither flag, so `initWithType` does nothing.
		_initTypt = intent.getIntExtra(EXTRA_INT_TYPE_INIT, -1);
		
		return true;
	}

	private void checkNetWork() {
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.network_not_connected);
		}
	}
	
	private void saveMsgDraftIfNeed() {
		// The trimmed text is saved even when empty, replacing any older draft for this group.
		String msgDraft = _replyView.getSmileEditText().getText().toString().trim();
		boolean saved = TalkModel.instance().setLatestMsgDraft(_groupId, msgDraft);
		// When TalkModel reports the draft was not saved, a new latest-message entry of type 1
		// carrying only the draft is created and stored.
		if (!saved) {
			LatestMsgEntity lm = new LatestMsgEntity(_groupId, null, System.currentTimeMillis(), 0, 0, IdUtil.getUUID(), -1);
			lm.msgDraft = msgDraft;
			lm.type = 1;
			TalkModel.instance().setLatestMsg(lm);
		}
	}
	
	private void initMsgDraftToEdtView() {
		String msgDraft = TalkModel.instance().getLatestMsgDraft(_groupId);
		// A non-empty saved draft is put back into the input with emoticons parsed, and the soft
		// keyboard is opened.
		if (null != msgDraft && !"".equals(msgDraft)) {
			_replyView.getSmileEditText().addSmile(msgDraft);
			GmqUtil.showSoftInput(this, _replyView.getSmileEditText());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back always saves the draft first. If it only closed the face or more panel, the key is
		// consumed and the screen stays open.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			saveMsgDraftIfNeed();
			if(_replyLogic.hideFaceAndMoreInput()){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
