/*
 * Hosts the app's four main tabs as fragments in a pager that cannot be swiped, driven by a row of
 * radio-button tabs. The message and mine tabs require login; when the user is logged out, the
 * click falls back to the tab shown before. After creation, initData schedules staggered delayed
 * work: an upgrade check, friend, group and blocked-id syncs, and a backend config fetch. On every
 * resume, intentDispatch reads the launch intent once and then drops it by setting mIntent to
 * null. Activity results are forwarded to all four fragments.
 */
package com.obrabex.apps.guimiquan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.GmqTalkBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.MaintenceBusiness;
import com.obrabex.apps.guimiquan.dialog.ExitDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.MenuDialog;
import com.obrabex.apps.guimiquan.find.FindFragment;
import com.obrabex.apps.guimiquan.guimishuo.GmsFragment;
import com.obrabex.apps.guimiquan.login.LoginAppActivity;
import com.obrabex.apps.guimiquan.message.pillowTalk.MPTFragment;
import com.obrabex.apps.guimiquan.mine.MineFragment;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.blackList.MBILModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.TalkWordChecker;
import com.obrabex.apps.guimiquan.view.NonSwipeableViewPager;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener{
	
	
	/**
	 * Tag for SwitchLogger output, which onCreate turns off with setPrintLog(false).
	 */
	private static final String LOG_TAG = "MainActivity";
	/**
	 * The tab indices serve as positions in fragmentList and as child positions of the tab
	 * RadioGroup in setCurrentPage, so the layout's tab order must match 0 to 3.
	 */
	public static final int TAB_INDEX_GMS = 0;
	public static final int TAB_INDEX_FIND = 1;
	public static final int TAB_INDEX_MSG = 2;
	public static final int TAB_INDEX_MINE = 3;
	public static final String INTENT_IS_FINISH = "isFinish";
	/**
	 * Offsets in milliseconds from initData, so upgrade check, friend sync, blocked-id sync and
	 * config fetch each start at a different time (1, 2, 3 and 4 seconds).
	 */
	private static final int DELAY_CHECK_UPGRADE = 1000;
    private static final int DELAY_SYNC_FRIEND = 2000;
    private static final int DELAY_SYNC_BLACK_ID_LIST = 3000;
    private static final int DELAY_SYNC_BACKEND_CFG = 4000;
	private MenuDialog _menuDialog;
	private LoginBusiness _loginBusiness;
	private GmsFragment gmsFragment;
	private FindFragment findFragment;
	private MPTFragment mptFragment;
	private MineFragment mineFragment;
	public MainLogic _mainLogic;
	public List<Activity> _sonActivity = new ArrayList<Activity>();
	private RadioGroup tabGroup;
	private TextView mineTipTextView;
	private TextView gmsTipTextView;
	private TextView msgTipTextView;
    private TextView findTipTextView;
	public static final int UPDATA_CHECK_MSG_NUM = 1000;
	private NonSwipeableViewPager viewPager;
	private ArrayList<Fragment> fragmentList;
	private GmqFragmentPagerAdapter fragmentPagerAdapter;
	/**
	 * onActivityResult checks this request code together with RESULT_CODE_SETTING_LOGOUT to send
	 * the user back to the login screen.
	 */
	public static final int REQUEST_CODE_SETTING = 0x1001;
	public static final int RESULT_CODE_SETTING_LOGOUT = 0x1002;
	/**
	 * Stays true only until the first onResume of this instance; every later resume reports
	 * "return_app".
	 */
	private boolean isFirstOpenAppToday = true; 
	private Intent mIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    mIntent = getIntent();
		SwitchLogger.setPrintLog(false);
        // The static reference is set before super.onCreate, so it is already in place while the
        // activity is being created.
        GmqApplication.mainActivity = this;
		super.onCreate(savedInstanceState);
        if(mIntent != null){
            // finish() does not return early, so the rest of onCreate still builds views and runs
            // initData.
            if(mIntent.getBooleanExtra(INTENT_IS_FINISH, false)){
                finish();
            }
        }
		setContentView(R.layout.activity_main);
		SharedPerferencesUtils.initPerferencesUtils(this).saveEnterMainTime(System.currentTimeMillis());
		SharedPerferencesUtils.initPerferencesUtils(this).saveWakeupSilenceUserFlag(0);
		initViews();
		initData();
	}
	
	
	
	@Override
	public void onClick(View v) {
		// The current page is read before any switch, so the gms case can tell the tab was already
		// shown and the login-gated cases can restore it.
		int currTab = viewPager.getCurrentItem();
		switch (v.getId()) {
		case R.id.main_tab_gms:
            if ( _loginBusiness.isLogon() ) {
                MineGroupModel.getInstance(this).synRealTimeDataIfNeed();
            }
			MtaNewCfg.count(this, "v180_nav_gms");    // 广米说（圈圈）点击
			setCurrentPage(TAB_INDEX_GMS);
			//如果用户已经停留在“广米说”页，点击“广米说”按钮，返回到顶部
			if (currTab == TAB_INDEX_GMS) {
				gmsFragment.moveToTop();
			}
			break;
        case R.id.main_tab_find:
		    MtaNewCfg.count(this, "v180_nav_find");
            setCurrentPage(TAB_INDEX_FIND);
            findTipTextView.setVisibility(View.GONE);
            break;
		case R.id.main_tab_msg:
			MtaNewCfg.count(this, "v180_nav_chat");    //广米消息按钮事件（枕头说）点击
			// The radio button is already checked by the click, so setCurrentPage(currTab)
			// re-checks the previous tab after the login dialog is shown.
			if (!_loginBusiness.isLogon()) {
				_loginBusiness.showLoginDialog(null);
				setCurrentPage(currTab);
				break;
			}
            MineGroupModel.getInstance(this).synRealTimeDataIfNeed();
			MtaNewCfg.count(this, "v180_chatclick_times");   //“广米消息”点击数
			setCurrentPage(TAB_INDEX_MSG);
			break;
        case R.id.main_tab_mine:
            MtaNewCfg.count(this, "v180_nav_me");   //我的点击
            // The mine tab's tip is hidden and the hidden state saved before the login check, so
            // it goes away even if the user is not logged in.
            mineTipTextView.setVisibility(View.GONE);
            SharedPerferencesUtils.initPerferencesUtils(this).hideTipsMineTab();
            if (!_loginBusiness.isLogon()) {
                _loginBusiness.showLoginDialog(null);
                setCurrentPage(currTab);
                break;
            }
            setCurrentPage(TAB_INDEX_MINE);
            break;
		default:
			break;
		}
	}
	
	
	private void initViews() {
		initTabs();
		initViewPagerAndFragments();
		initNewTips();
	}
	
	
	private void initTabs() {
		tabGroup = (RadioGroup) findViewById(R.id.main_layout_tab);
		findViewById(R.id.main_tab_gms).setOnClickListener(this);
		findViewById(R.id.main_tab_msg).setOnClickListener(this);
        findViewById(R.id.main_tab_find).setOnClickListener(this);
		findViewById(R.id.main_tab_mine).setOnClickListener(this);
		
	}
	
	@SuppressLint("InlinedApi")
	private void initViewPagerAndFragments() {
		viewPager = (NonSwipeableViewPager)findViewById(R.id.main_viewpager);
		fragmentList = new ArrayList<Fragment>();
		gmsFragment = new GmsFragment();
		mptFragment = new MPTFragment();
        findFragment = new FindFragment();
		mineFragment = new MineFragment();
		fragmentList.add(TAB_INDEX_GMS, gmsFragment);
        fragmentList.add(TAB_INDEX_FIND, findFragment);
		fragmentList.add(TAB_INDEX_MSG, mptFragment);
		fragmentList.add(TAB_INDEX_MINE, mineFragment);
		fragmentPagerAdapter = new GmqFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(fragmentPagerAdapter);
		// A limit of 4 is above the 3 off-screen pages that four fragments can have, so all
		// fragments stay alive once created.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setCurrentItem(0);
		// OVER_SCROLL_NEVER is only available from API level 9, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	private void setCurrentPage(int pageTab){
		// The false argument switches pages without the scroll animation; the matching radio
		// button is checked by the same index.
		viewPager.setCurrentItem(pageTab, false);
		((RadioButton)tabGroup.getChildAt(pageTab)).setChecked(true);
	}
	
	private void initNewTips() {
		// 小红点放在屏幕宽度1/8处，再增加10 dp
		final int screenWidth = DeviceInfo.getScreenWidth(this);
		// Example: a 1080 px wide screen with density 3 gives 1080/8 + 10*3 = 165 px, truncated by
		// the int cast.
		final int leftMargin = (int)(screenWidth/8.0f + 10.0f * DeviceInfo.getDensity(this));
		
		gmsTipTextView = (TextView) findViewById(R.id.main_new_tip_gms);
		msgTipTextView = (TextView) findViewById(R.id.main_new_tip_msg);
        findTipTextView = (TextView) findViewById(R.id.main_new_tip_find);
		mineTipTextView = (TextView) findViewById(R.id.main_new_tip_mine);
		
		initTipTextView(gmsTipTextView, leftMargin);
		initTipTextView(msgTipTextView, leftMargin);
        initTipTextView(findTipTextView, leftMargin);
		initTipTextView(mineTipTextView, leftMargin);
				
		if (SharedPerferencesUtils.initPerferencesUtils(this).showTipsMineTab()) {
			mineTipTextView.setVisibility(View.VISIBLE);		
		} else {
			mineTipTextView.setVisibility(View.GONE);
		}	
	}

	private void initTipTextView(TextView textView, int leftMargin) {
		// The cast requires each tip view to sit inside a RelativeLayout, or it throws
		// ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)textView.getLayoutParams();
		params.leftMargin = leftMargin;
		textView.setLayoutParams(params);
		textView.setVisibility(View.GONE);
	}
	
	
	/**
	 * 隐藏指定tab的new标志
	 * @param index tab索引，见MainActivity.TAB_INDEX_xxx
	 */
	public void hideTipTextView(int index) {
		// An index outside the four tab constants is ignored.
		switch (index) {
		case TAB_INDEX_GMS:
			gmsTipTextView.setVisibility(View.GONE);
			break;
        case TAB_INDEX_FIND:
            findTipTextView.setVisibility(View.GONE);
            break;
		case TAB_INDEX_MSG:
			msgTipTextView.setVisibility(View.GONE);
			break;
		case TAB_INDEX_MINE:
			mineTipTextView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
	}
	
	
	private void initData() {
		SwitchLogger.d(LOG_TAG, "initData");
		_loginBusiness = new LoginBusiness(this);
		_mainLogic = new MainLogic(this);
		// A missing start_type reads as 0 and runs the full startup sequence; only the value 2
		// skips it and shows the login dialog alone.
		int startType = 0;
		if( null != mIntent ){
			startType = mIntent.getIntExtra("start_type", 0);
		}
		// 启动类型为2时只弹出登录框
		if( 2 == startType ) {
			_loginBusiness.showLoginDialog(null);
		} else {
			MaintenceBusiness.check(this);
			
			checkAppState();
			
			checkUpgrade();
			
			initAppGlobal();
			
			initUserGlobal();
			
			// Runs last in the full startup path and resets this flag to false.
			_mainLogic.saveJumpBoolInfo("life_is_jump", false);
		}
	}
	
	private void initUserGlobal() {
    	// User-level setup runs only if logged on when the activity is created; a later login does
    	// not rerun it from here.
    	if ( _loginBusiness.isLogon() ) {
    		// 自己的资料
    	    Account account = _loginBusiness.getAccount();
    		MineInfoModel.instance().init(getApplicationContext(), account.getUid(), account.getPauth(), account.getAuth());
    		MineInfoModel.instance().syncInfoFromNetwork(null);
    		
            // init GmqTalkBusiness
            GmqTalkBusiness.instance().init(getApplicationContext(), account);

    		// 好友列表和群列表
    		if( !MineFriendModel.instance().isInited() ) {
    			MineFriendModel.instance().init(getApplicationContext(), account);
    		}
    		
    		new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
		    		// The friend sync runs without a login check. A new LoginBusiness checks again
		    		// before the group sync, because the state can change during the delay.
		    		MineFriendModel.instance().syncFromNet(true);
		    		
		    		LoginBusiness loginBizess = new LoginBusiness(MainActivity.this);
					if (loginBizess.isLogon()) {
						// sync my group
		    			MineGroupModel.getInstance(MainActivity.this).getFromNetWork(null);
					}
					
				}
			}, DELAY_SYNC_FRIEND);
        	
            // 初始化屏蔽用户列表
            if (!MBILModel.instance().isInited()) {
                MBILModel.instance().init(getApplicationContext(), account);
            }
            
            // Handlers built here use the main thread's looper, so both delayed syncs run on the
            // UI thread.
            new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					MBILModel.instance().syncIdListFromNetwork(true);					
				}
			}, DELAY_SYNC_BLACK_ID_LIST);

    		_loginBusiness.sendLocated();
    	}
    }
	
    private void checkUpgrade() {
    	// 推迟1秒钟后检查升级
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				SwitchLogger.d(LOG_TAG, "delay to check upgrade---------------------------");
				_mainLogic.checkUpgrade();				
			}
		}, DELAY_CHECK_UPGRADE);
    }
    
    private void initAppGlobal() {
    	new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Three config types are requested. Only a successful mix result is used, to load
				// the chat keyword list and tip into TalkWordChecker; the other callbacks do
				// nothing.
				BackendCfgCenter bcc = BackendCfgCenter.getInstance(MainActivity.this);
				bcc.get(BackendCfgCenter.TYPE_CFG_MIX, new BackendCfgCenter.Callback() {

					@Override
					public void onSucc(int index, IBackendCfg backendCfg) {
						// The cast assumes the center returns a BackendCfgMix for TYPE_CFG_MIX.
						BackendCfgMix bcm = (BackendCfgMix) backendCfg;
						BackendCfgMix.Chat chatBcm = bcm.getChat();
						TalkWordChecker wordChecker = TalkWordChecker.instance();
						wordChecker.init(chatBcm.keyWord, chatBcm.tip);
					}

					@Override
					public void onFail(int index) {
						
					}
					
				});
				bcc.get(BackendCfgCenter.TYPE_CFG_EXTENT, new BackendCfgCenter.Callback() {
					
					@Override
					public void onSucc(int index, IBackendCfg backendCfg) {
						
					}
					
					@Override
					public void onFail(int index) {
						
					}
				});
		    	bcc.get(BackendCfgCenter.TYPE_CFG_FC, new BackendCfgCenter.Callback() {
					
					@Override
					public void onSucc(int index, IBackendCfg backendCfg) {
						
					}
					
					@Override
					public void onFail(int index) {
						
					}
				});
			}
    		
    	}, DELAY_SYNC_BACKEND_CFG);
    }

    private void checkAppState(){
		// Only state 1 is moved to 2; any other stored value is left as it is.
		int appState = AppState.get(this);
		if(1 == appState){
			AppState.put(this, 2);
		}
	}
    
	@Override
	protected void onDestroy() {
		// The online time and the message poll are handled before super.onDestroy, while the
		// activity is still valid.
		_mainLogic.saveOnlineTime(this, 0L);
		MessageData.instance().cancel();
		super.onDestroy();
	}
	

    @Override
    protected void onResume() {
    	// The first resume of this instance only clears the flag; every later resume reports the
    	// device info with "return_app".
    	if(!isFirstOpenAppToday){
    		ReportDeviceInfo.initDeviceInfo().reportDeviceInfo(this, "return_app");
    	}
    	if(isFirstOpenAppToday){
    		isFirstOpenAppToday = false;
    	}
		// The poll and intent dispatch run on every resume. After the first dispatch mIntent is
		// null, so later resumes only reach the gesture-check step.
		MessageData.instance().getDataPoll(this);
		intentDispatch();
		super.onResume();
		StatService.onResume(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
        StatService.onPause(this);
        // isFinishing separates a real exit from being sent to the background, so
        // LoginBusiness.onQuit runs only on exit.
        if ( isFinishing() ) {
        	SwitchLogger.d(LOG_TAG, "mainActivity is going to finish");
    		LoginBusiness.onQuit();
    	}
    	// The static flag is one-shot: the slide animation is applied once, then the flag is
    	// cleared.
    	if(MainLogic.getSpecailSlide()){
    		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    		MainLogic.setSpecialSlide(false);
    	}
    }

	/**
	 * Duplicates are skipped by contains. The argument is cast to Activity, so passing any other
	 * type throws ClassCastException.
	 */
	public void register(Object activity) {
		SwitchLogger.d(LOG_TAG, "register" + _sonActivity.contains(activity));
		if (!_sonActivity.contains(activity)) {
			_sonActivity.add((Activity) activity);
		}
	}
	
	/**
	 * Example: 150 shows "99+" on the message_circle background, 5 shows "5" on navi_new_tip_big,
	 * and 0 or a negative count hides the tip.
	 */
	public void setMsgTabNewNum(int num) {
		msgTipTextView.setVisibility(View.VISIBLE);
		if (num > 99) {
			msgTipTextView.setBackgroundResource(R.drawable.message_circle);
			msgTipTextView.setText("99+");
		} else if (num > 0) {
			msgTipTextView.setBackgroundResource(R.drawable.navi_new_tip_big);
			msgTipTextView.setText(String.valueOf(num));
		} else {
			//隐藏红点
			msgTipTextView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SwitchLogger.d(LOG_TAG, "onActivityResult,requestCode=" + requestCode + ",resultCode=" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Every fragment receives every result, whichever one started the request, so each must
		// filter by its own request code.
		if(gmsFragment != null)
			gmsFragment.onActivityResult(requestCode, resultCode, data);
		if(mptFragment != null)
			mptFragment.onActivityResult(requestCode, resultCode, data);
        if(findFragment != null)
            findFragment.onActivityResult(requestCode, resultCode, data);
		if(mineFragment != null)
			mineFragment.onActivityResult(requestCode, resultCode, data);
		
		
		// The login screen is started with CLEAR_TOP and this activity finishes, so the main
		// screen is not left behind it.
		if (requestCode == REQUEST_CODE_SETTING && resultCode == RESULT_CODE_SETTING_LOGOUT) {	
			Intent intent = new Intent(this, LoginAppActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        finish();         
	    }

		
	}
	
	
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN of menu and back is consumed and returns true; their ACTION_UP and all
		// other keys go to the default dispatch.
		boolean need = true;
		SwitchLogger.d(LOG_TAG,"mainactivity, dispatchKeyEvent");
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			SwitchLogger.d(LOG_TAG,"mainactivity, click menu");
			if (_menuDialog != null) {
				if (_menuDialog._isVisible) {
					_menuDialog.dismiss();
				} else {
					_menuDialog.show();					
				}
			} else {
				// The menu dialog is created lazily on the first menu press, then toggled by its
				// _isVisible flag.
				_menuDialog = new MenuDialog(this);
				_menuDialog.show();
			}	
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back first closes a visible menu dialog; otherwise it opens the exit dialog instead
			// of finishing directly.
			if (_menuDialog != null && _menuDialog._isVisible) {
				_menuDialog.dismiss();
			} else {
				new ExitDialog(this).show();
			}
		} else {
			need = super.dispatchKeyEvent(event);
		}	

		return need;
	}


	private void intentDispatch(){
		if(null != mIntent){
			// "from" values are checked in order. Each matched one consumes the intent and
			// returns; an unknown or empty value falls through to the data URI.
			String value = mIntent.getStringExtra("from");
	    	if( !TextUtils.isEmpty(value) ){
	    		if (value.equals("login_state_invalid")) {
	    			showLogoutDialog();
	    			mIntent = null;
					return;
				}
	    		if( value.equals("push") ){
	    			String link = mIntent.getStringExtra("link");
	    			int type = mIntent.getIntExtra("type", 0);
	    			// The link is executed before the gesture screen is opened, so the gesture
	    			// activity starts after the link's target.
	    			boolean showGuesture = mIntent.getBooleanExtra("show_guesture", false);
	    			link(type,link);
	    			if(showGuesture){
	    				showGuesture();
	    			}
	    			mIntent = null;
		        	return;
	    		}
	    		if(value.equals("call_friend")){
	    			String groupID = mIntent.getStringExtra("group_id");
	    			Intent intent = new Intent(this, GroupTalkActivity.class);
	    			intent.putExtra("group_id", groupID);
	    			intent.putExtra("group_type_init", 1);
	    			startActivity(intent);
	    			mIntent = null;
	    			return;
	    		}
	    	}	
			Uri uri = mIntent.getData();
			SwitchLogger.d("webEnterDispatch", "uri = " + uri);
	        if (uri != null) {
	        	// URIs whose host is "app" are not passed to LinkFactory, but they still trigger
	        	// the gesture check and consume the intent.
	        	if(!uri.getHost().equals("app")){
	        		LinkFactory.execute(this, uri.toString());
	        	}
	        	if(GuestureCreateActivity.isOpenGuesture(this)){
	        		showGuesture();
	        	}
	        	mIntent = null;
	        	return;
	        }	
		}
		// Reached only when no intent branch returned. The flag is cleared before showing, so the
		// check fires once, and it is skipped while the gesture screen is already running.
		if(GuestureCreateActivity.isNeedShowCheck(this)){
			GuestureCreateActivity.clearNeedShowCheck(this);
			if( !GuestureCreateActivity.isRunning && GuestureCreateActivity.isOpenGuesture(this)){
				showGuesture();
			}
		}
	}
	
	private void link(int type , String link){
		if(!TextUtils.isEmpty(link) && !"gmq://upgrade".equals(link)){
    		if(link.startsWith("gmq://chat_list")){
    			setCurrentPage(TAB_INDEX_MSG);
    		}
			LinkFactory.execute(this , link);
		}
	}
	private void showGuesture(){
		Intent intent = new Intent();
		intent.setClass(this, GuestureCreateActivity.class); 
		// Opens GuestureCreateActivity with type 4.
		intent.putExtra("type", 4);
		startActivity(intent);
	}

	
	private void showLogoutDialog() {
		// Tells the user the account was logged in on another device, and that they can change the
		// password from the login page's forgot-password option.
		String msg = "亲，你的帐号已在另一台设备登录。如非本人操作，"
				+ "则密码可能已泄露，可退出到登录页-点击[忘记密码]进行修改。";
		GmqAlertDialog alertDialog = new GmqAlertDialog(this, msg, "确定", null,
				new GmqAlertDialog.Callback() {

					@Override
					public boolean onOk() {
						return true;
					}

					@Override
					public void onCancel() {
					}
				});
		// The dialog cannot be cancelled, so it is dismissed only through its single confirm
		// button.
		alertDialog.setCancelble(false);
		alertDialog.show();
	}
    
}
