/*
 * Shows one user's profile page. It reads the target uid, opening source and chat flag from the
 * launching intent, then builds the title bar, head view, two tabs and a two-page pager. It
 * requests the profile from the server while a loading animation runs. On success the parsed
 * ZoneEntity and the remaining friend-request count are stored, and refresh() derives the title,
 * menu visibility, action button behaviour and menu dialog from them; refresh() runs again after a
 * friend request succeeds. Tab clicks and pager swipes both go through setCurrentPage, which keeps
 * the sliding cursor, the pager and the radio buttons in step, and page views are counted on every
 * resume.
 */
package com.obrabex.apps.guimiquan.zone;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqFragmentPagerAdapter;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.topictrend.MineTopicTrendFragment;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.view.SlidingCursorImageView;
import com.obrabex.apps.guimiquan.view.TouchViewPager;
import com.obrabex.apps.guimiquan.zone.dialog.ZoneAddFriendDialog;
import com.obrabex.apps.guimiquan.zone.dialog.ZoneMenuDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneMainActivity extends BaseActivity implements OnClickListener {

	/**
	 * 个人主页从聊天打开引用此常量
	 */
	public static final String NAME_ISCHATENTER = "isChatEnter";
	/**
	 * 个人主页打开
	 */
	public static final String NAME_UID = "uid";
	/**
	 * 个人主页打开来源
	 */
	public static final String NAME_FROM = "from";
	
	
	/** 从私信列表打开 */
	public static final int FROM_ACTIVITY_SECRET = 1;
	/** 从帖子详情打开 */
	public static final int FROM_ACTIVITY_POSTDETAIL = 2;
	/** 从帖子列表打开 */
	public static final int FROM_ACTIVITY_POSTLIST = 3;
	/** 从话题详情打开 */
	public static final int FROM_ACTIVITY_TOPICDETAIL = 4;
	/** 从话题关注列表打开 */
	public static final int FROM_ACTIVITY_TOPIC_CARELIST = 5;
	/** 从话题喜欢列表打开 */
	public static final int FROM_ACTIVITY_FAVLIST = 6;
	/** 从女友列表 */
	public static final int FROM_ACTIVITY_GIRLSLIST = 7;
	/** 从 附近女友打开 */
	public static final int FROM_ACTIVITY_NEARGIRLS = 8;
	/** 从 搜索女友打开 */
	public static final int FROM_ACTIVITY_SEARCHGIRLS = 9;
	/** 从 我的消息打开 */
	public static final int FROM_ACTIVITY_MYNEWS = 10;
	/** 从 我的对外打开 */
	public static final int FROM_ACTIVITY_MYDUIWAI = 11;
	
	//fragment对应索引
	/** topic trend fragment */
	private static final int TAB_INDEX_TOPIC_TREND = 0;
	/** topic fragment */
	private static final int TAB_INDEX_TOPIC = 1;
	
	//data
	/** 用户ID */
	private String uid;
	/** 从聊天打开 */
	private boolean isChatEnter = false;
	/** 从哪个页面打开 */
	private int from = 0;
	/** 当前页 */
	private int currentIndex = 0;
	/**
	 * Null until the profile request succeeds; refresh() skips everything that depends on it, and
	 * the menu dialog is not built, until then.
	 */
	private ZoneEntity zoneEntity;
	/** 加好友剩余次数 */
	private int addFriendLeftTime;
	/** 我UID */
	private String myUid;
	private RadioGroup radioGroup = null;
	private GmqFragmentPagerAdapter fragmentPagerAdapter;
	/**
	 * Only its visibility is set in initHeadView; refresh() later swaps its label and click
	 * listener according to login state and friendship.
	 */
	private Button actionBtn;
	
	//views
	private View loadingLayout;
	private TextView titleView;
	private TouchViewPager viewPager;
	private ZoneHeadView zoneHeadView;
	/** 滑动标示 */
	private SlidingCursorImageView cursorImageView;
	/**
	 * Starts invisible and is shown by refresh() only for another user's profile while logged in.
	 */
	private ImageButton menuButton;
	
	//dialogs
	private ZoneMenuDialog zoneDialog;
	
	//fragments
	private ArrayList<Fragment> fragmentList = null;
	private ZoneTopicFragment topicFragment;
	private MineTopicTrendFragment topicTrendFragment;
	
	/** 滑动条移动距离 */
	private int cursorWidth;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_zone_main);
		
		// Intent data must be read first, because initView compares uid with the logged-in uid and
		// hands it to the fragments, and getInfoData requests it.
		getIntentData();
		initView();
		getInfoData(this.uid);
	}

	/**
	 * 获取意图附加
	 */
	private void getIntentData(){
		Intent intent = this.getIntent();
		this.uid = intent.getStringExtra(ZoneMainActivity.NAME_UID);
		this.isChatEnter = intent.getBooleanExtra(ZoneMainActivity.NAME_ISCHATENTER, false);
		this.from = intent.getIntExtra(ZoneMainActivity.NAME_FROM, 0);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		// 头部视图需要先知道当前登录用户
		this.myUid = (new LoginBusiness(this)).getAccount().getUid();
		initTitleView();
		initHeadView();
		initLoadView();
		// Tabs and cursor must be set up before initViewPagerAndFragment, whose setCurrentPage(0)
		// uses radioGroup, cursorWidth and cursorImageView.
		initTabs();
		initCursor();
		initViewPagerAndFragment();
	}
	
	private void initLoadView(){
		this.loadingLayout = findViewById(R.id.zone_main_layout_loading);
		// The loading layer stays up until the request succeeds or reports the blacklist error.
		showLoading();
	}
	
	/**
	 * 初始化标题视图
	 */
	private void initTitleView(){
		this.titleView = (TextView)this.findViewById(R.id.zone_main_title_txt);
		this.titleView.setText("");
		this.menuButton = (ImageButton)this.findViewById(R.id.zone_main_title_btn_more);
		menuButton.setVisibility(View.INVISIBLE);
		
		ImageButton backButton = (ImageButton)this.findViewById(R.id.zone_main_title_btn_back);
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
	}
	
	private void initCursor(){
		cursorImageView = (SlidingCursorImageView) findViewById(R.id.zone_main_imgv_cursor);
		// Each tab owns an equal slice of the screen width. For example, 720 px with a count of 2
		// gives 360, so page 1 sits at x=360. currentIndex is still 0 here, so the initial
		// translation is 0.
		cursorWidth = DeviceInfo.getScreenWidth(this) / cursorImageView.getCount();
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorWidth * currentIndex, 0);
		cursorImageView.setImageMatrix(matrix);
	}
	
	private void initHeadView(){
		View headView = this.findViewById(R.id.zone_main_headview_msg);
		this.actionBtn = (Button)this.findViewById(R.id.homeinfo_action_btn);
		actionBtn.setOnClickListener(this);
		
		// On the user's own profile the action button is hidden. Otherwise it stays visible until
		// refresh() sets its label, or hides it when the other user has refused.
		if(this.uid.equals(this.myUid)){
			this.actionBtn.setVisibility(View.INVISIBLE);
		}else{
			this.actionBtn.setVisibility(View.VISIBLE);
		}
		
		//zone head view
		this.zoneHeadView = new ZoneHeadView(this, headView);
	}
	
	private void initTabs(){
		this.radioGroup = (RadioGroup)this.findViewById(R.id.zone_main_slipping);
		
		this.findViewById(R.id.zone_main_tab_follow).setOnClickListener(this);
		this.findViewById(R.id.zone_main_tab_topic).setOnClickListener(this);
	}
	
	private void initViewPagerAndFragment(){
		viewPager = (TouchViewPager)this.findViewById(R.id.zone_main_viewpager_slipping);
		this.fragmentList = new ArrayList<Fragment>();
		
		topicFragment = new ZoneTopicFragment();
		topicTrendFragment = new MineTopicTrendFragment();
		
		Bundle bundle = new Bundle();
		// One bundle serves both fragments: each receives the profile uid and a from value of 1.
		bundle.putString(ZoneTopicFragment.INTENT_KEY_ID, this.uid);
		bundle.putInt(ZoneTopicFragment.INTENT_KEY_FROM, 1);

		topicFragment.setArguments(bundle);
		topicTrendFragment.setArguments(bundle);
		
		this.fragmentList.add(topicTrendFragment);
		this.fragmentList.add(topicFragment);
		
		fragmentPagerAdapter = new GmqFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(fragmentPagerAdapter);
		// Retaining every page offscreen keeps both fragments alive, so switching tabs does not
		// recreate them.
		viewPager.setOffscreenPageLimit(fragmentList.size());
		
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setCurrentPage(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int position) {}
		};
		viewPager.setOnPageChangeListener(listener);
		// currentIndex is still 0, so cursorMoving skips its animation and this call only syncs
		// the pager and the radio button.
		this.setCurrentPage(0);
		
		// setOverScrollMode exists from API 9, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= 9) {
			viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	/**
	 * 设置当前显示页
	 * @param page 0,1
	 */
	private void setCurrentPage(int page){
		// Must run before currentIndex is updated, because cursorMoving animates from the old
		// index to the new one.
		this.cursorMoving(page);
		this.currentIndex = page;
		// Radio buttons are taken from even child positions of the group, so page 0 checks child 0
		// and page 1 checks child 2.
		this.viewPager.setCurrentItem(page, false);
		((RadioButton)this.radioGroup.getChildAt(page * 2)).setChecked(true);
	}
	
	
	/**
	 * 移动滑动条
	 */
	private void cursorMoving(int position){
		// Equal indexes skip the animation. Going from 0 to 1 with cursorWidth 360 slides from 0
		// to 360 over 200 ms, and setFillAfter leaves the cursor at 360 afterwards.
		if (currentIndex != position) {
			float fromXDelta = cursorWidth * currentIndex;
			float toXDelta = cursorWidth * position;
			Animation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursorImageView.startAnimation(animation);
		}
	}
	
	/**
	 * 获取用户信息
	 */
	private void getInfoData(String uid){
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object result) {
				// The result is the ZoneEntity returned by doParse below.
				getInfoSuccess((ZoneEntity)result);
			}
			
			@Override
			public void onError(int errorCode) {
				// 28: 被对方拉黑
				if (28 == errorCode) {
					hideLoading();
					showUserInBlack();
				} else {
					// Any other error closes the page and shows a failure tip, since nothing can
					// be displayed without the profile.
					finish();
					Tip.show(ZoneMainActivity.this, R.string.zone_tip_failed);
				}
			}
			
			@Override
			public Object doParse(JSONObject jo) throws JSONException {
				// Expects data.user to be present; getJSONObject throws JSONException when either
				// object is missing.
				JSONObject jo_data = jo.getJSONObject("data");
				JSONObject jo_user = jo_data.getJSONObject("user");
				
				// The remaining friend-request count arrives as a string. When the key is absent
				// the field keeps its previous value, which is 0 before any load. Both addFriend
				// and the menu dialog read it.
				if(jo_data.has("requestLeft")){
					addFriendLeftTime = Integer.parseInt(jo_data.getString("requestLeft"));
				}
				ZoneEntity zenity = MainParser.parseZoneEntity(jo_user);
				// The requested uid is stamped onto the entity; addFriend later sends
				// zoneEntity.uid.
				zenity.uid = uid;
				
				return zenity;
			}
		};
		
		ZoneDataMaker dataMaker = new ZoneDataMaker();
		dataMaker.getZoneInfo(this, uid, listener);
	}
	
	private void showUserInBlack() {
		View inBlackLayout = this.findViewById(R.id.zone_main_tips_in_black_layout);
		inBlackLayout.setVisibility(View.VISIBLE);
		// The empty listener makes the overlay consume taps, so views beneath it cannot be
		// clicked.
		inBlackLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// do nothing
			}
		});
		
		// menu
		this.findViewById(R.id.zone_main_title_btn_more).setVisibility(View.INVISIBLE);
	}

	private void getInfoSuccess(ZoneEntity zenity){
		this.zoneEntity = zenity;
		// The plain name is shown first; refresh() then replaces it with the remark name when one
		// exists.
		titleView.setText(zenity.name);
		this.hideLoading();
		refresh();
	}
	
	private void showLoading(){
		this.loadingLayout.setVisibility(View.VISIBLE);
		ImageView loadingImg = (ImageView)this.loadingLayout.findViewById(R.id.loading_img_loading);
		AnimationDrawable an = (AnimationDrawable)loadingImg.getBackground();
		an.start();
	}
	
	private void hideLoading(){
		this.loadingLayout.setVisibility(View.GONE);
		ImageView loadingImg = (ImageView)this.loadingLayout.findViewById(R.id.loading_img_loading);
		AnimationDrawable an = (AnimationDrawable)loadingImg.getBackground();
		// The animation is stopped only if it is still running.
		if(an.isRunning()){
			an.stop();
		}
	}
	
	/**
	 * 设置标题
	 */
	private void setTitle(){
		// A non-empty remark name wins over the user's own name; null and empty both fall back to
		// name.
		if(this.zoneEntity.reMarkName != null && ! this.zoneEntity.reMarkName.equals("") ){
			this.titleView.setText(this.zoneEntity.reMarkName);
		}else{
			this.titleView.setText(this.zoneEntity.name);
		}
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so returning from a child screen counts another page view.
		reportMta();
		super.onResume();
	}

	private void reportMta(){
		MtaNewCfg.count(this, "v180_allProfile_pv");
		// The user's own profile adds a second count on top of the general one.
		if(this.myUid.equals(this.uid)){
			MtaNewCfg.count(this,"v180_myprofile_pv");
		}
		
		// A from of 0 (no extra) or any value outside 1 to 11 records no source-specific count.
		switch(this.from){
		case ZoneMainActivity.FROM_ACTIVITY_SECRET:
			//从私信列表打开
			MtaNewCfg.count(this, "v180_allProfile_pv","v190_chat_pv");
			break;
		case ZoneMainActivity.FROM_ACTIVITY_POSTDETAIL:
			//从帖子详情打开
			MtaNewCfg.count(this, "v180_allProfile_pv","v190_postDetail_pv");
			break;
		case ZoneMainActivity.FROM_ACTIVITY_POSTLIST:
			//从帖子列表打开
			MtaNewCfg.count(this, "v180_allProfile_pv","v190_postList_pv");
			break;
		case ZoneMainActivity.FROM_ACTIVITY_TOPICDETAIL:
			//从话题详情打开
			MtaNewCfg.count(this, "v180_allProfile_pv","v190_topicDetail_pv");
			break;
		case ZoneMainActivity.FROM_ACTIVITY_TOPIC_CARELIST:
			//从话题关注列表打开
			MtaNewCfg.count(this, "v180_allProfile_pv","v190_topic_careList_pv");
			break;
		case ZoneMainActivity.FROM_ACTIVITY_FAVLIST:
			//从话题赞过列表打开
			MtaNewCfg.count(this, "v180_allProfile_pv","v190_favList_pv");
			break;
		case ZoneMainActivity.FROM_ACTIVITY_GIRLSLIST:
			//从女友列表打开
			MtaNewCfg.count(this, "v180_allProfile_pv","v190_girlsList_pv");
			break;
		case ZoneMainActivity.FROM_ACTIVITY_NEARGIRLS:
			//附近女友
			MtaNewCfg.count(this, "v180_allProfile_pv","v190_nearGirls_pv");
			break;
		case ZoneMainActivity.FROM_ACTIVITY_SEARCHGIRLS:
			//搜索女友
			MtaNewCfg.count(this, "v180_allProfile_pv","v190_searchGirls_pv");
			break;
		case ZoneMainActivity.FROM_ACTIVITY_MYNEWS:
			//个人消息
			MtaNewCfg.count(this, "v180_allProfile_pv","v190_v190_myNews_pv");
			break;
		case ZoneMainActivity.FROM_ACTIVITY_MYDUIWAI:
			//对外
			MtaNewCfg.count(this, "v180_allProfile_pv","v190_myDuiwai_pv");
			break;
		}
	}
	
	public void refresh(){
		
		// The menu shows only for another user's profile while logged in.
		if(this.myUid.equals(this.uid)){
			this.menuButton.setVisibility(View.INVISIBLE);
		}else{
			LoginBusiness loginBusiness = new LoginBusiness(this);
			if(loginBusiness.isLogon()){
				this.menuButton.setVisibility(View.VISIBLE);
			}else{
				this.menuButton.setVisibility(View.INVISIBLE);
			}
		}
		
		
		// Before the profile loads, only menu visibility is set; everything below needs
		// zoneEntity.
		if(zoneEntity != null){
			setTitle();
			LoginBusiness loginBusiness = new LoginBusiness(this);
			if(loginBusiness.isLogon()){
				// Flags are checked in the order friend, pending, refused, then otherwise. For
				// example, an entity that is both friend and waiting shows 悄悄话.
				if(this.zoneEntity.isMyFriend){
					actionBtn.setText("悄悄话");
					actionBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(from == ZoneMainActivity.FROM_ACTIVITY_SECRET){
								//从私信列表打开,则返回
								finish();
							}else{
								goToTalk();
							}
						}
					});
				} else if(zoneEntity.isWaiting) {
					this.actionBtn.setText("等待验证");
					// Clearing the listener makes the pending label inert.
					this.actionBtn.setOnClickListener(null);
				} else if(zoneEntity.isRefuseFriend) {
					this.actionBtn.setVisibility(View.INVISIBLE);
				} else {
					actionBtn.setText("加蜜友");
					actionBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							addFriend();
						}
					});
				}
			}else{
				// Logged-out users see the add button, but tapping it opens the login dialog
				// instead of a request.
				actionBtn.setText("加蜜友");
				actionBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LoginBusiness loginBusiness = new LoginBusiness(ZoneMainActivity.this);
						loginBusiness.showLoginDialog(new LoginBusiness.Callback() {
							
							@Override
							public void onError(int errorCode) {
							}
							
							@Override
							public void onComplete() {
								// 登录后关闭界面
								finish();
							}
							
							@Override
							public void onCancel() {
							}
						});
					}
				});
			}
			zoneHeadView.setView(zoneEntity);
			// The menu dialog is rebuilt on each refresh so it reflects the latest entity, chat
			// flag and remaining request count.
			this.zoneDialog = new ZoneMenuDialog(ZoneMainActivity.this,zoneEntity,this.isChatEnter, this.myUid, this.addFriendLeftTime);
			
		}
	}
	
	/**
	 * 添加好友
	 */
	private void addFriend(){	
		// Checks run in order: own profile, then no requests left (count of 0 or less), and only
		// then the request dialog.
		if(this.myUid.equals(this.uid)){
			Tip.show(this, R.string.zone_tip_add_friend_addself);
		}else if(this.addFriendLeftTime <= 0){
			Tip.show(this, R.string.zone_tip_add_friend_no_chance);
		}else{
			MtaNewCfg.count(ZoneMainActivity.this, "v180_addgirls_click","from_zone");
			ZoneAddFriendDialog dialog = new ZoneAddFriendDialog(this, this.zoneEntity.uid, 1, new ZoneAddFriendDialog.Callback() {
				
				@Override
				public void onFail(int error) {
					
				}
				
				@Override
				public void onSucc() {
					// Marking the entity as pending locally and refreshing changes the button to
					// 等待验证 without refetching the profile.
					zoneEntity.isWaiting = true;
					refresh();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * 微聊
	 */
	private void goToTalk(){
		LoginBusiness loginBusiness = new LoginBusiness(this);
		
		// Guards run in order: own profile, opened from chat, not a friend, then blocked by the
		// other user. TalkActivity starts only when all of them pass.
		if(this.myUid.equals(this.uid)){
			Tip.show(this, R.string.zone_tip_speek_toself);
		}else if(this.isChatEnter){
			//如果由聊天打开的个人主页，需要返回
			finish();
		}else if(! this.zoneEntity.isMyFriend){
			Tip.show(this, R.string.zone_tip_speek_not_friend);
		}else if(this.zoneEntity.isInHisBlackList){
			Tip.show(this, R.string.zone_tip_speek_in_other_black_list);
		}else{
			
			Intent intent = new Intent();
			intent.setClass(this, TalkActivity.class);
			intent.putExtra("friend_id", this.uid);
			if(this.zoneEntity != null){
				String name = null;
				// The display name follows the same remark-first rule as setTitle.
				if(this.zoneEntity.reMarkName != null && ! this.zoneEntity.reMarkName.equals("")){
					name = this.zoneEntity.reMarkName;
				}else{
					name = this.zoneEntity.name;
				}
				intent.putExtra("friend_name", name);
			}
			intent.putExtra("friend_icon", this.zoneEntity.icon);
			intent.putExtra("logon_uid", loginBusiness.getAccount().getUid());
			intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.zone_main_title_btn_back:
				finish();
				break;
			case R.id.zone_main_title_btn_more:
				// The dialog is null until the first successful load, so earlier taps do nothing.
				if(this.zoneDialog != null){
					this.zoneDialog.show();
				}
				break;
			case R.id.zone_main_tab_follow:
				this.setCurrentPage(TAB_INDEX_TOPIC_TREND);
				break;
			case R.id.zone_main_tab_topic:
				this.setCurrentPage(TAB_INDEX_TOPIC);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results of activities started through this activity's startActivityForResult arrive here
		// rather than in the fragments, so both fragments get them forwarded.
		if (topicFragment != null)
			topicFragment.onActivityResult(requestCode, resultCode, data);

		if (topicTrendFragment != null)
			topicTrendFragment.onActivityResult(requestCode, resultCode, data);
	}
}
