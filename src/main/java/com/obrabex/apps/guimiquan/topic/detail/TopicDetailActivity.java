/*
 * Shows one topic's detail screen: a header with title, author-prefixed content, image and follow
 * button, and below it a three-tab pager of fragments. The topic comes either whole from the
 * intent or by id through TopicDetailModel; both paths end in setHeadData, which fills the header
 * and only then builds the tabs and wires the data-dependent clicks. The _topicData field is the
 * shared state that counts, click handlers and results read. defSelectedId tracks the visible tab,
 * and the touch callback uses it to find the matching fragment's list. Leaving through back()
 * hands the possibly updated topic back to the caller as the activity result.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowFocusListener;
import com.obrabex.apps.guimiquan.dialog.BottomListDialog;
import com.obrabex.apps.guimiquan.dialog.FirstGetScoreDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.slipping.SlippingFragmentPagerAdapter;
import com.obrabex.libs.smile.SmileTextView;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailActivity extends FragmentActivity implements View.OnClickListener {
	
	private static final String TAG = TopicDetailActivity.class.getSimpleName();

	public static final String INTENT_ID = "topicId";
	
	public static final String INTENT_POST = "topicTitle";
	
	public static final String INTENT_IS_MAKE_TOPIC = "isMakeTopic";
    
    public static final String INTENT_EXTRA_KEY_TOPIC_ENTITY = "extra_topic_entity";
	
	public static final String TOPIC_ENTITY_KEY = "topicEntity";

	/**
	 * Tab indices. The fragment list, the RadioGroup child order and topicDetailTabTitle all
	 * assume this order, new then hot then focus; the size also sets the cursor width and the
	 * pager's offscreen limit.
	 */
	private final int TOPIC_DETAIL_TAB_SIZE = 3;
	private final int TOPIC_DETAIL_NEW = 0;
	private final int TOPIC_DETAIL_HOT = 1;
	private final int TOPIC_DETAIL_FOCUS = 2;
	
	private TopicDetailModel _module;
	private TopicDetailLogic _logic;
	
	private String _topicId;
	private MainTopicEntity _topicData;

	private ImageButton btnBack = null;//返回
	private ImageButton btnMore = null;//更多
	private ImageView topicImage = null;//话题图片
	private LinearLayout btnCareLayout = null;//关注按钮
	private LinearLayout btnFollowPost = null;//发帖按钮
	private TextView careTxt = null;
	private ImageView careImg = null;
	private TextView topicTitle = null;//话题标题
	private SmileTextView topicContent = null;
	private RadioGroup radioGroup = null;
	private ViewPager viewPager = null;
	private ImageView topicDetailCursor = null;//分割条
	private ImageView newTabImg = null;//最新资源
	private TextView newTabTxt = null;
	private ImageView hotTabImg = null;//热门资源
	private TextView hotTabTxt = null;
	private ImageView focusTabImg = null;//关注资源
	private TextView focusTabTxt = null;
	private View loadingView = null;
	private ImageView loadingImg = null;
	private TopicDetailLinearLayout contentParentLayout = null;
	
	/**
	 * One third of the screen width, set in initImageCursor; for example, a 1080 px screen gives a
	 * 360 px cursor.
	 */
	private int topicDetailTabWidth = 0;
	/**
	 * Index of the tab currently shown. It starts on the new tab, is updated on each page
	 * selection, and is read by GiveUpTouchClickLisnter to pick the list to inspect.
	 */
	private int defSelectedId = 0;
	/**
	 * X position the next cursor animation starts from; startAni moves it to the target button's
	 * left edge after each run.
	 */
	private int splitImageLeft = 0;


	private TopicDetailNewFragment newFragment = null;
	private TopicDetailHotFragment hotFragment = null;
	private TopicDetailFocusFragment careFragment = null;

	private SharePopupWindow sharePopWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
        init();
	}
	
	
	/**
	 * Only the back button is wired here, so the user can leave while the topic is still loading;
	 * the other header clicks are wired in setHeadData once data exists.
	 */
	private void init() {
		contentParentLayout = (TopicDetailLinearLayout) findViewById(R.id.topic_detail_content_parent_layout);
		btnBack = (ImageButton) findViewById(R.id.topic_detail_title_btn_back);
		btnMore = (ImageButton) findViewById(R.id.topic_detail_title_btn_more);
		topicImage = (ImageView) findViewById(R.id.topic_detail_image);
		btnCareLayout = (LinearLayout) findViewById(R.id.topic_detail_care_btn);
		btnFollowPost = (LinearLayout) findViewById(R.id.topic_detail_follow_post_btn);
		topicTitle = (TextView) findViewById(R.id.topic_detail_title_name);
		topicTitle.setText("");
		topicContent = (SmileTextView) findViewById(R.id.topic_detail_content);
		radioGroup = (RadioGroup) findViewById(R.id.topic_detail_radiogroup);
		viewPager = (ViewPager) findViewById(R.id.topic_detail_viewpager);
		newTabImg = (ImageView) findViewById(R.id.topic_detail_new_img);
		newTabTxt = (TextView) findViewById(R.id.topic_detail_new_text);
		hotTabImg = (ImageView) findViewById(R.id.topic_detail_hot_img);
		hotTabTxt = (TextView) findViewById(R.id.topic_detail_hot_text);
		focusTabImg = (ImageView) findViewById(R.id.topic_detail_care_img);
		focusTabTxt = (TextView) findViewById(R.id.topic_detail_care_text);
		topicDetailCursor = (ImageView) findViewById(R.id.topic_detail_cursor);
		careImg = (ImageView) findViewById(R.id.btn_topic_detail_care_img);
		careTxt = (TextView) findViewById(R.id.topic_detail_care_txt);
		loadingView = findViewById(R.id.topic_detail_loading);
		loadingImg = (ImageView) loadingView.findViewById(R.id.loading_img_loading);
		
		btnBack.setOnClickListener(this);
		
		_module = new TopicDetailModel(this);
		_logic = new TopicDetailLogic(this);
		sharePopWindow = new SharePopupWindow(this, null, "2", "v190_topicShare");
		initIntent();
	}
	
	/**
	 * Two entry paths. A serialized entity shows the header at once, while a bare id shows the
	 * spinner and waits for topicCallBack. The score dialog is shown in both cases when the flag
	 * is set.
	 */
	private void initIntent(){
		Intent intent = getIntent();
		_topicData = (MainTopicEntity) intent.getSerializableExtra(TOPIC_ENTITY_KEY);
		if (_topicData != null) {
			_topicId = _topicData.getTid();
			setHeadData();
		} else {
			showLoading();
			_topicId = intent.getStringExtra(INTENT_ID);
			_module.requestTopicData(_topicId, topicCallBack);
		}

		if (intent.getBooleanExtra(INTENT_IS_MAKE_TOPIC, false)) {
			new FirstGetScoreDialog(this).show();
		}
	}
	
	/**
	 * Assumes the loading image's background is an AnimationDrawable; the cast fails for any other
	 * drawable.
	 */
	private void showLoading(){
		loadingView.setVisibility(View.VISIBLE);
		AnimationDrawable an = (AnimationDrawable)loadingImg.getBackground();
		an.start();
	}
	
	private void hideLoading(){
		loadingView.setVisibility(View.GONE);
		AnimationDrawable an = (AnimationDrawable)loadingImg.getBackground();
		if(an.isRunning()){
			an.stop();
		}
	}
	
	/**
	 * Runs once per loaded topic, either from initIntent or from topicCallBack.onSuccess. It hides
	 * the spinner, fills the header, then builds the tabs. The author's id is read inside
	 * initFragemnt, so the entity must carry an author.
	 */
	private void setHeadData(){
		hideLoading();
		
		//设置标题
		topicTitle.setText(_topicData.getTopicTitle());
		
		//设置内容
		PostAuthorEntity authorEntity = _topicData.getAuthorEntity();
		if(authorEntity != null) {
			String authorName = authorEntity.getNickName();
			// A null nickname becomes an empty prefix, so the click listener below gets a length
			// of 0. Otherwise a full-width colon is appended, and the length passed counts that
			// colon; for "Amy" it is 4.
			if(authorName == null) {
				authorName = "";
			} else {
				authorName = authorName + "：";
			}
			topicContent.appendHtmlString("<font color='#343434'>" + authorName + "</font>");
			final String uid = authorEntity.getId();
			topicContent.setTextClickListener(authorName.length(), new SmileTextView.Callback() {
				@Override
				public void onClick(String str) {
					ActivityJump.startActivityToZoneMain(TopicDetailActivity.this, uid, ZoneMainActivity.FROM_ACTIVITY_TOPICDETAIL, false);
				}
			});
		}
		//设置内容
		topicContent.append(_topicData.getContent());
		
		//设置图片
		List<PostImgEntity> imgEntities = _topicData.getImgEntitys();
		// The check is on getImage, but the smaller image URL is the one shown. Without at least
		// one image, the header image keeps no click listener.
		if(imgEntities != null && imgEntities.size() > 0 && imgEntities.get(0).getImage() != null) {
			_logic.showImage(topicImage, _topicData.getImgEntitys().get(0).getImage_small());
			initTopicImage();
		}
		
		//设置关注
		focursClick();
		
		//创建fragment
		initFragemnt();
		
		btnFollowPost.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		topicContent.setOnClickListener(this);
		// Long-press copies the raw topic content to the clipboard, logs the stat event and
		// confirms with a tip. Returning true keeps the plain click from also firing.
		topicContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MtaNewCfg.count(TopicDetailActivity.this, "v180_copy", "copy_huati");
                GmqUtil.copy(TopicDetailActivity.this, _topicData.getContent());
                Tip.show(TopicDetailActivity.this, "复制成功");
                return true;
            }
        });
	}
	
	/**
	 * Wraps a copy of the first image in a one-element list so ImageClickListener opens it at
	 * index 0.
	 */
	private void initTopicImage(){
		PostImgEntity imgEntity = _topicData.getImgEntitys().get(0);
        PostImgEntity entity = imgEntity.copy();
        List<PostImgEntity> entityList = new ArrayList<PostImgEntity>();
        entityList.add(entity);
        ImageClickListener imageClickListener = new ImageClickListener(this, entityList, 0);
        topicImage.setOnClickListener(imageClickListener);
	}
	
	/**
	 * Counts and cursor width are set before the tabs exist, so the tab labels show numbers on
	 * first display. A null author id is passed as an empty string.
	 */
	private void initFragemnt(){
		showTopicDetailNum();
		initImageCursor();
		contentParentLayout.setOnGiveUpTouchEventListener(new GiveUpTouchClickLisnter());
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	    
		newFragment = new TopicDetailNewFragment();
		String authorId = _topicData.getAuthorEntity().getId();
		if (authorId == null) {
			authorId = "";
		}
		newFragment.setTopicId(_topicId, authorId,_topicData);
		
		hotFragment = new TopicDetailHotFragment();
		hotFragment.setTopicId(_topicId,_topicData);
		
		careFragment = new TopicDetailFocusFragment();
		careFragment.setTopicId(_topicId);
		
		// The list index is the pager position, so these adds must follow the tab constants.
		fragments.add(TOPIC_DETAIL_NEW, newFragment);
        fragments.add(TOPIC_DETAIL_HOT, hotFragment);
        fragments.add(TOPIC_DETAIL_FOCUS, careFragment);
		
		initGroup();
		SlippingFragmentPagerAdapter adapter = new SlippingFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(defSelectedId);
		// A limit of 3 keeps all three fragments alive while swiping, so their lists stay
		// available to the touch callback.
		viewPager.setOffscreenPageLimit(TOPIC_DETAIL_TAB_SIZE);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// setCurrentView moves the radio button, cursor and tab styling. defSelectedId is
				// then updated so touch handling follows the new page.
				SwitchLogger.d(TAG, TAG + "  onPageSelected position：" + position);
				setCurrentView(position);
				defSelectedId = position;
			}
			
			@Override
			public void onPageScrolled(int position,
					float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
		}
	}

	/**
	 * 初始化指示图标
	 */
	private void initImageCursor() {
		int screenWidth = DeviceInfo.getScreenWidth(this);
		topicDetailTabWidth = screenWidth / TOPIC_DETAIL_TAB_SIZE;
		topicDetailCursor.getLayoutParams().width = topicDetailTabWidth;
	}

	/**
	 * Checks the button whose index matches defSelectedId and records its left edge as the cursor
	 * origin. Each button's click jumps the pager without smooth scroll and animates the cursor.
	 */
	private void initGroup() {
		int count = radioGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			final RadioButton button = (RadioButton) radioGroup.getChildAt(i);
			if (defSelectedId == i) {
				splitImageLeft = button.getLeft();
				button.setChecked(true);
				topicDetailTabTitle(defSelectedId);
			}
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index, false);
					button.setChecked(true);
					startAni(button);
				}
			});
		}
	}

	/**
	 * Re-setting the pager item is harmless when called from onPageSelected with the same
	 * position. The bounds check skips radio updates for a position with no matching child, but
	 * the tab styling still runs.
	 */
	public void setCurrentView(int position) {
		viewPager.setCurrentItem(position, false);
		if (position < radioGroup.getChildCount()) {
			RadioButton button = (RadioButton) radioGroup.getChildAt(position);
			button.setChecked(true);
			startAni(button);
		}
		topicDetailTabTitle(position);
	}
	
	/**
	 * Animates from the last stored X to this button's X, with no vertical movement, over 500 ms.
	 * setFillAfter keeps the cursor at the end position, and saving the new left makes the next
	 * animation start there.
	 */
	private void startAni(RadioButton button){
		TranslateAnimation trAnimation = new TranslateAnimation(splitImageLeft,
				button.getLeft(), 0, 0);
		trAnimation.setDuration(500);
		trAnimation.setFillAfter(true);
		topicDetailCursor.startAnimation(trAnimation);
		splitImageLeft = button.getLeft();
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topic_detail_title_btn_back:
			back();
			break;
		// The "more" menu needs a loaded topic; before one exists, only a network-error tip is
		// shown.
		case R.id.topic_detail_title_btn_more:
			if(_topicData!=null) {
				showPopWindow(_topicData, sharePopWindow);
            }else{
                Tip.show(this, "网络错误~");
            }
			break;
		case R.id.topic_detail_follow_post_btn://话题详情 进入发帖

			if (_topicData != null) {
				MtaNewCfg.count(this, "v180_post_button", "button_topic_follow");
				_logic.followTopic(_topicData);
			}
			break;
			
		// Tapping the content opens the editor only for the topic's author. A logged-out user gets
		// the login dialog instead. Null ids are compared as empty strings, so a null author id
		// and a null uid count as equal.
		case R.id.topic_detail_content://话题详情 作者编辑话题
			if(_topicData != null) {
                String authorId = _topicData.getAuthorEntity().getId();
				LoginBusiness loginBusiness = new LoginBusiness(this);
            	if (!loginBusiness.isLogon()) {
            		loginBusiness.showLoginDialog(null);
            		break;
            	}
            	String uid = loginBusiness.getAccount().getUid();
                if (authorId == null) {
                	authorId = "";
                }
                if (uid == null) {
                	uid = "";
                }
                if (authorId.equals(uid)) {
                	_logic.editTopic(_topicData);
                }
			}
			break;
		}
	}
	
	/**
	 * The focus callbacks only refresh the count and button from _topicData, and only while the
	 * activity is not finishing. Failures and the button-click hook do nothing here.
	 */
	private void focursClick(){
		btnCareLayout.setOnClickListener(new ShowFocusListener(this, _topicData, new ShowFocusListener.Callback() {

			@Override
			public void onFocusSuccess() {
				if(!isFinishing() && _topicData != null) {
					setFocusNum();
				}
			}

			@Override
			public void onFocusFailed(int errCode) {

			}

			@Override
			public void onCancelFocusSuccess() {
				if(!isFinishing() && _topicData != null) {
					setFocusNum();
				}
			}

			@Override
			public void onCancelFocusFailed(int errCode) {

			}

            @Override
            public void onFocusBtnClick() {

            }
		}));
	}
	
	/**
	 * A focused topic shows "已关注" and hides the plus icon; otherwise "关注" with the icon visible.
	 */
	private void setFocusedView(boolean focused) {
		String txt = "关注";
		if(focused) {
			txt = "已关注";
			careImg.setVisibility(View.GONE);
		} else {
			careImg.setVisibility(View.VISIBLE);
		}
		careTxt.setText(txt);
	}
	
	/**
	 * Logs a page-view event for the chosen tab, then restyles all three tabs so exactly one looks
	 * selected. Positions outside 0–2 change nothing.
	 */
	private void topicDetailTabTitle(int position){
		switch (position) {
		case TOPIC_DETAIL_NEW:
			MtaNewCfg.count(this, "v200_topic_taball_pv");
			newTab(true);
			hotTab(false);
			focusTab(false);
			break;
		case TOPIC_DETAIL_HOT:
			MtaNewCfg.count(this, "v200_topic_tabhot_pv");
			newTab(false);
			hotTab(true);
			focusTab(false);
			break;
		case TOPIC_DETAIL_FOCUS:
			MtaNewCfg.count(this, "v200_topic_tabcare_pv");
			MtaNewCfg.count(this, "v180_topic_member");
			newTab(false);
			hotTab(false);
			focusTab(true);
			break;
		}
	}
	
	private void hotTab(boolean selected) {
		int textColorId = R.color.gms_tab_txt_default;
		int resId = R.drawable.icon_topic_detail_hot_normal;
		if (selected) {
			textColorId = R.color.gms_tab_txt_selected;
			resId = R.drawable.icon_topic_detail_hot_selected;
		}
		this.hotTabTxt.setTextColor(this.getResources().getColor(textColorId));
		this.hotTabImg.setImageResource(resId);
	}
	
	private void newTab(boolean selected) {
		int textColorId = R.color.gms_tab_txt_default;
		int resId = R.drawable.icon_topic_detail_new_normal;
		if (selected) {
			textColorId = R.color.gms_tab_txt_selected;
			resId = R.drawable.gms_detail_reply_normal;
		}
		this.newTabTxt.setTextColor(this.getResources().getColor(textColorId));
		this.newTabImg.setImageResource(resId);
	}
	
	private void focusTab(boolean selected) {
		int textColorId = R.color.gms_tab_txt_default;
		int resId = R.drawable.icon_topic_detail_focus_normal;
		if (selected) {
			textColorId = R.color.gms_tab_txt_selected;
			resId = R.drawable.icon_topic_detail_focus_selected;
		}
		this.focusTabTxt.setTextColor(this.getResources().getColor(textColorId));
		this.focusTabImg.setImageResource(resId);
	}
	
	private void showTopicDetailNum() {
		setFollowNum();
		setFocusNum();
		setHotFollowNum();
	}
	
	/**
	 * Counts above 999 are shown in thousands with one decimal. The division by 100 is integer
	 * division before rounding, so 1234 becomes 12, then 1.2, giving "(1.2K)". Counts above 999999
	 * show "(N)", and a count of 0 shows the bare label.
	 */
	private void setFollowNum(){
		int followNum = _topicData.getFollowNum();
		String followNumStr = String.valueOf("("+ String.valueOf(followNum) + ")");
		double followNumDejudged = 0;
		if (followNum > 999) {
			followNumDejudged = Math.round(followNum/100)/10.0;
			followNumStr = "(" + followNumDejudged + "K)";
			if (followNum > 999999) {
				followNumStr = "(N)";
			}
		}
		if(followNum == 0) {
			newTabTxt.setText("最新");
		} else {
			newTabTxt.setText("最新" + followNumStr);
		}
		
	}
	
	/**
	 * Uses the same K/N formatting as setFollowNum. It also syncs the header follow button, so it
	 * is the single refresh point after focus changes.
	 */
	private void setFocusNum(){
		int focusNum = _topicData.getFocusNum();
		String focusNumStr = String.valueOf("("+ String.valueOf(focusNum) + ")");
		double focusNumDejudged = 0;
		if (focusNum > 999) {
			focusNumDejudged = Math.round(focusNum/100)/10.0;
			focusNumStr = "(" + focusNumDejudged + "K)";
			if (focusNum > 999999) {
				focusNumStr = "(N)";
			}
		}
        boolean isfocus = _topicData.isFocused();
		setFocusedView(isfocus);
		if(focusNum == 0) {
			focusTabTxt.setText("关注");
		} else {
			focusTabTxt.setText("关注" + focusNumStr);
		}
	}
	
	/**
	 * Same thousands formatting as setFollowNum, applied to the hot tab's count.
	 */
	private void setHotFollowNum(){
		int hotFollowsNum = _topicData.getHotFollows();
		String followNumStr = String.valueOf("("+ String.valueOf(hotFollowsNum) + ")");
		double followNumDejudged = 0;
		if (hotFollowsNum > 999) {
			followNumDejudged = Math.round(hotFollowsNum/100)/10.0;
			followNumStr = "(" + followNumDejudged + "K)";
			if (hotFollowsNum > 999999) {
				followNumStr = "(N)";
			}
		}
		if(hotFollowsNum == 0) {
			hotTabTxt.setText("热门");
		} else {
			hotTabTxt.setText("热门" + followNumStr);
		}
	}
	
	/**
	 * With a loaded topic, the caller gets RESULT_OK with the topic entity and a MainEntity built
	 * from it. Without one, no result is set before finishing.
	 */
	public void back(){
		if(_topicData != null){
			Intent intent = new Intent();
			intent.putExtra(TopicDetailActivity.INTENT_EXTRA_KEY_TOPIC_ENTITY, _topicData);
			intent.putExtra("mainEntity", new MainEntity(_topicData));
			setResult(RESULT_OK, intent);
		} else {
            SwitchLogger.d(TAG, "_topicData is null");
        }
		finish();
	}
	
	
	
	/**
	 * Routes the hardware back key through back() so the result is set; other keys keep the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consum = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			back();
			consum = true;
		}else {
			consum = super.onKeyDown(keyCode, event);
		}
		return consum;
	}

	private TopicDetailModel.TopicCallBack topicCallBack = new TopicDetailModel.TopicCallBack() {
		
		@Override
		public void onSuccess(MainTopicEntity topicData) {
			// A response arriving after the activity began finishing is dropped, so views of a
			// closing screen are not filled.
			if(!isFinishing()) {
				_topicData = topicData;
				setHeadData();
			}
		}
		
		@Override
		public void onFail(int errCode) {
			// Error code 65 gets the "deleted" tip and every other code a generic retry tip.
			// Either way the screen closes, since there is no topic to show.
			if(errCode==65){
				Tip.show(TopicDetailActivity.this, "圈子已被删除~");
			} else {
				Tip.show(TopicDetailActivity.this, "网络错误，请重试~");
			}
			back();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SwitchLogger.d(TAG, TAG + " onActivityResult requestCode："+requestCode+",resultCode："+resultCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
                // Result of request code 1002, the topic edit flow per the comment. The edit
                // result is passed straight to the caller and this screen closes.
                case 1002:
                {
                    //话题编辑操作返回
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                }
                case PostConstant.TOPIC_DETAIL_TO_POST_REQUEST_CODE:{
                    //帖子详情发话题
                    MainEntity entity = (MainEntity)data.getSerializableExtra("post_topic_entity_key");
                    // A post made from this screen that belongs to this topic adds one to the
                    // follow count. If the user is not the topic's author and not yet following,
                    // it also auto-follows.
                    if (entity != null && entity.getPostEntity() != null) {
                    	String tid = entity.getPostEntity().getTopicId();
                    	if (tid != null && _topicData != null) {
                    		if(tid.equals(_topicData.getTid())) {
                    			_topicData.setFollowNum(_topicData.getFollowNum() + 1);
                        		setFollowNum();
                        		
                        		LoginBusiness loginBusiness = new LoginBusiness(this);
                            	Account mAccount = loginBusiness.getAccount();
                            	//默认不关注自己发的帖
                            	if (!_topicData.isFocused() && !_topicData.getAuthorEntity().getId().equals(mAccount.getUid())) {
                            		Tip.show(this, "关注圈子成功~");
                            		_topicData.addFocus(); //默认添加关注
                            		setFocusNum();
                            	}
                    		}
                    		// Whenever the posted topic id and the current topic are both present,
                    		// matching or not, a fresh detail screen is opened for that id and
                    		// this one is closed through back().
                    		Intent intent = new Intent();
                			intent.setClass(this, TopicDetailActivity.class); 
                			intent.putExtra(TopicDetailActivity.INTENT_ID, tid);
                			startActivity(intent);
                			back();
                    	}
                        
                    }
                    break;
                }
			}
		}
	}
	

	/**
	 * A logged-out user sees only the login dialog. For the author the list is edit, share,
	 * report; for others it is share, report. The position-to-action mapping below depends on
	 * that, so position 2 is only reachable by the author.
	 */
	public void showPopWindow(final MainTopicEntity topicEntity,final SharePopupWindow sharePopWindow) {
		SwitchLogger.d(TAG, "showPopWindow");
        final String authorId = topicEntity.getAuthorEntity().getId();
        LoginBusiness loginBusiness = new LoginBusiness(this);
        final Account account = loginBusiness.getAccount();
        if (!account.isLogon()) {
        	loginBusiness.showLoginDialog(null);
        } else {
        	List<String> string = new ArrayList<String>();
        	
        	if(account.getUid().equals(authorId)) {
        		string.add("编辑圈子");
        	}
        	
        	string.add("分享");
        	string.add("举报");
        	
        	
        	new BottomListDialog(this, string, new BottomListDialog.Callback() {
				
				@Override
				public void onClick(int position) {
					switch (position) {
					case 0:
						if(account.getUid().equals(authorId)) {
							_logic.editTopic(_topicData);
						} else {
							_logic.showShareWindow(_topicData,sharePopWindow);
						}
						break;
					case 1:
						
						if(account.getUid().equals(authorId)) {
							_logic.showShareWindow(_topicData,sharePopWindow);
						} else {
							_logic.showReportDialog(_topicId);
						}
						break;
					case 2:
						_logic.showReportDialog(_topicId);
						break;
					default:
						break;
					}
					
				}
				
				@Override
				public void onCancel() {
				}
			}).show();
        }
	}

	/**
	 * Reports whether the current tab's list is scrolled fully to the top. That is true when the
	 * first visible position is 0 and either there is no first child or its top is exactly 0. In
	 * every other case, including a missing fragment or list, it returns false.
	 */
	private class GiveUpTouchClickLisnter implements TopicDetailLinearLayout.OnGiveUpTouchEventListener{

		@Override
		public boolean giveUpTouchEvent(MotionEvent ev) {
			boolean giveUpTouch = false;
			ScrollListView listView = null;
			switch(defSelectedId){
			case TOPIC_DETAIL_NEW:
				if (newFragment != null) {
					listView = newFragment.getListView();
				}
				break;
			case TOPIC_DETAIL_HOT:
				if (hotFragment != null) {
					listView = hotFragment.getListView();
				}
				break;
			case TOPIC_DETAIL_FOCUS:
				if (careFragment != null) {
					listView = careFragment.getListView();
				}
				break;
			}
			if (listView != null) {
				ListView refreshListView = listView.getRefreshableView();
				if (null != refreshListView) {
					if (0 == refreshListView.getFirstVisiblePosition()) {
						View firstVisiableChildView = refreshListView.getChildAt(0);
						int top = firstVisiableChildView == null ? -1 : firstVisiableChildView.getTop();
						if( firstVisiableChildView == null){
							giveUpTouch = true;
						} else if(firstVisiableChildView != null && top == 0){
							giveUpTouch = true;
						}
					}
				}
			}
			return giveUpTouch;
		}
	}

}
