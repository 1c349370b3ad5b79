/*
 * Hosts a two-page ViewPager (hot list at index 0, focus list at index 1) inside a
 * TouchScrollView, with a radio-button tab bar, a sliding cursor, and a title image that a
 * sub-title bar can cover. Vertical drags reaching the ViewPager go through a GestureDetector.
 * They scroll the outer view by up to the tab bar height and move the sub-title margin and title
 * alpha in step. On release or fling, onSlideEnd snaps to fully open or fully collapsed and
 * animates the title to match. Tab clicks, page swipes and the backend default tab all go through
 * setCurrentPage, which keeps the cursor, pager, tabs and sub-title in sync through currentIndex.
 * The inflated view is kept across view recreation, so setup runs once and later calls only retry
 * sizing the pager.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.GmqFragmentPagerAdapter;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.view.AlphaImageView;
import com.obrabex.apps.guimiquan.view.SlidingCursorImageView;
import com.obrabex.apps.guimiquan.view.TouchScrollView;
import com.obrabex.apps.guimiquan.view.TouchViewPager;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GmsFragment extends BaseFragment implements View.OnClickListener{
	private final static String TAG = "GmsFragment";
	
	/**
	 * 关注
	 */
	private static final int TAB_INDEX_TOPIC_FOCUS = 1;
	
	/**
	 * 热门
	 */
	private static final int TAB_INDEX_TOPIC_HOT = 0;
	
	/**
	 * 标题滚动动画时间
	 */
	private static final int TITLE_SLIDE_ANIMATION_DURATION = 500;
	
	/**
	 * Alpha bounds for titleImg; the animation value 0..1 maps straight onto alpha, so with a
	 * maximum of 1 the multiply in titleAnimation changes nothing.
	 */
	private static final float TITLE_ANIMATION_AlPHA_MAX = 1f;
	
	private static final float TITLE_ANIMATION_ALPHA_MIN = 0f;
		
	/**
	 * Inflated once and reused; onDestroyView detaches it from its parent so the next onCreateView
	 * can return the same view.
	 */
	private View view;
	
	private TouchViewPager viewPager;
	
	private GmqFragmentPagerAdapter fragmentPagerAdapter;
	
	private GmsMainLogic logic;
	
	private GmsTopicFocusFragment topicFocusFragment;
	
	private GmsTopicHotFragment topicHotFragment;
		
	private TouchScrollView scrollView;
	
	private RadioGroup radioGroup; 
	
	private SlidingCursorImageView cursorImageView;
	
	/**
	 * Width in px of one cursor slot, the screen width divided by the cursor's count, e.g. 1080 /
	 * 2 = 540; page n sits at n * cursorWidth.
	 */
	private int cursorWidth;
	
	private View subTitleView;
	
	private TextView subTitleTxt;
	
	private RadioGroup subTitleTabRdg;
	
	private AlphaImageView titleImg;
	
	/**
	 * Only set on the pre-API-11 path of titleAnimation; onDestroy stops its timer.
	 */
	private TimerAnimator timerAnimator;
	
	/**
	 * Drag distance in px that counts as a full title transition: a 20 px step gives percent 0.1,
	 * moving the sub-title by a tenth of its travel and the alpha by 0.1.
	 */
	private static final int TITL_SLIDE_LENGTH = 200;//普通滑动标题融合比例
	private static final int SHAKE_LENGTH = 4;//防抖动时长
	
	/**
	 * Jitter filter for onScroll: lastSlideLength holds the last accepted distanceY, and
	 * isPreSlideTransform marks that one step reversed direction, so a single reversed step is
	 * dropped and only a second one is acted on.
	 */
	private boolean isPreSlideTransform = false;
	private float lastSlideLength = 0;
	
	/**
	 * Pages in index order; its size also caps the backend default tab and sets the offscreen page
	 * limit.
	 */
	private ArrayList<Fragment> fragmentList = null;
    private int currentIndex = 0;
    
    // 指定ViewPage高度是否设置过
    private boolean isViewPagerScrollHeightSet = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The first call builds everything; later calls after onDestroyView reuse the same view
	    // and fragments and only retry the height match if it has not yet succeeded.
	    if(null == view){
            view = inflater.inflate(R.layout.activity_gms_main, container, false);
            initViews();
            setDefaultTab();            
        }
        else if (!isViewPagerScrollHeightSet) {
            resetViewPagerForScroll();
        }
        return view;
	}
	
	private void setDefaultTab() {
	    // A blank defaultTab or a failed fetch keeps currentIndex; otherwise the value is parsed
	    // as a page index and capped at the last page, e.g. "5" becomes 1.
	    BackendCfgCenter.getInstance(getActivity()).get(BackendCfgCenter.TYPE_CFG_MIX, new BackendCfgCenter.Callback(){

            @Override
            public void onSucc(int type, IBackendCfg backendCfg) {
                BackendCfgMix bcm = (BackendCfgMix) backendCfg;
                BackendCfgMix.Maintence maintence = bcm.getMaintence();
                String defaultTab = maintence.defaultTab;
                if(null == defaultTab || "".equals(defaultTab)){
                    setCurrentPage(currentIndex);
                }
                else{
                    int index = Integer.valueOf(defaultTab);
                    if(index > fragmentList.size() -1){
                        index = fragmentList.size() -1;
                    }
                    setCurrentPage(index);
                }
            }
            @Override
            public void onFail(int type) {
                setCurrentPage(currentIndex);
            }	      
	    });
	}

    @Override
    public void onPause() {
        super.onPause();           
    }
    
    @Override
    public void onResume() {
        super.onResume();           
    }
	
	@Override
    public void onDestroyView() {
        // Detaches the cached root from its old container so it can be attached to a new one when
        // onCreateView returns it again.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }    
        super.onDestroyView();
    }

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if(logic!=null){
    		logic.stopMoreBtnAnim();
    	}
    	// Stops the pre-API-11 title timer, whose TimerTask would otherwise keep posting update
    	// messages.
    	if(timerAnimator != null){
    		timerAnimator.end();
    		timerAnimator = null;
    	}
	}
	
	private void initViews() {
		// initTitle and initTabs must run before initViewPagerAndFragments, whose
		// setCurrentPage(0) reads radioGroup and the sub-title views; initTabSlideShow runs last
		// because it resizes the pager created just before.
		initTitle();
		initTabs();
		initCursor();
		initViewPagerAndFragments();
		initTabSlideShow();
		
		view.findViewById(R.id.gms_main_post).setOnClickListener(this);
	}
	
	private void initTitle() {
		titleImg = (AlphaImageView) view.findViewById(R.id.gms_main_img_title);
		subTitleView = view.findViewById(R.id.gms_main_layout_sub_title);
		subTitleTxt = (TextView) view.findViewById(R.id.gms_main_txt_sub_title);
		subTitleTabRdg = (RadioGroup) view.findViewById(R.id.gms_main_rdg_sub_title_tab);
		
	}

	private void initTabs() {
		radioGroup = (RadioGroup) view.findViewById(R.id.gms_main_slipping);
		view.findViewById(R.id.gms_main_tab_topic_focus).setOnClickListener(this);
		view.findViewById(R.id.gms_main_tab_topic_hot).setOnClickListener(this);
	}
	
	private void initCursor() {
		SwitchLogger.d(TAG, "GmsFragment.initCursor()");
		cursorImageView = (SlidingCursorImageView) view.findViewById(R.id.gms_main_imgv_cursor);
		cursorWidth = DeviceInfo.getScreenWidth(getActivity()) / cursorImageView.getCount();
		Matrix matrix = new Matrix();
		SwitchLogger.e(TAG, "cursorWidth * currentIndex =" + cursorWidth + " * " + currentIndex);
		// Places the cursor at the current slot; at init currentIndex is 0, so the offset is 0.
		matrix.postTranslate(cursorWidth * currentIndex, 0);
		cursorImageView.setImageMatrix(matrix);
	}	
	
	private void initViewPagerAndFragments() {
		viewPager = (TouchViewPager) view.findViewById(R.id.gms_main_viewpager_slipping);
		
		fragmentList = new ArrayList<Fragment>();
		topicFocusFragment = new GmsTopicFocusFragment();
		topicHotFragment = new GmsTopicHotFragment();
		fragmentList.add(TAB_INDEX_TOPIC_HOT, topicHotFragment);
		fragmentList.add(TAB_INDEX_TOPIC_FOCUS, topicFocusFragment);
		
		fragmentPagerAdapter = new GmqFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
		viewPager.setAdapter(fragmentPagerAdapter);
		// A limit equal to the page count keeps every page's view around when switching.
		viewPager.setOffscreenPageLimit(fragmentList.size());
		
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swipes go through setCurrentPage as well, so the tabs, cursor and sub-title
				// follow the pager.
				setCurrentPage(position);
				mtaReport(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		};
		viewPager.setOnPageChangeListener(listener);
		// 设置当前页
		setCurrentPage(0);
		
		if (Build.VERSION.SDK_INT >= 9) {
			viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	

    private void initViewPageHeight(){
        int statusBarHeight = getDefaultStatusBarHeight();
        int titleHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.title_height);
        // The bottom tab bar is taken as 56 dp, e.g. 168 px at density 3.
        int mainTabHeight = (int)(56f * DeviceInfo.getDensity(getActivity()));    //底部Tab高度
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Pre-layout estimate: screen height minus title, tab bar and status bar, e.g. 1920 - 144
        // - 168 - 72 = 1536; later replaced by the measured scrollView height.
        int targetHeight = DeviceInfo.getScreenHeight(getActivity()) - titleHeight - mainTabHeight - statusBarHeight;
        SwitchLogger.d(TAG, "init viewpage height : " + params.height + ",statusHeight : " + statusBarHeight + ",titleHeight : " + titleHeight + ",mainTabHeight : " + mainTabHeight);
        params.height = targetHeight;
        viewPager.setLayoutParams(params);
	}    
	
	//获取手机默认状态栏的高度
    public int getDefaultStatusBarHeight(){
        int result = 0;
        int resId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resId > 0){
            result = getActivity().getResources().getDimensionPixelSize(resId);
        }
        return result;
    }
	
	// 重置对应页面高度
	private void setViewPageHeightForScroll(){
	    // Runs only while the match is still pending and the activity is not finishing.
	    if (!isViewPagerScrollHeightSet && getActivity() != null && !getActivity().isFinishing()) {
	        SwitchLogger.e(TAG, "setViewPageHeightForScroll");
            Rect frame = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            // Proceeds once the window frame has a top inset or scrollView has a height; after
            // that the flag stops further attempts.
            if (statusBarHeight > 0 || scrollView.getHeight() > 0) {
                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                params.height = scrollView.getHeight();
                viewPager.setLayoutParams(params);
                isViewPagerScrollHeightSet = true;
            }
        }
	}
	
	// 重新设置高度 
	private void resetViewPagerForScroll(){
	    // Polls every 500 ms on the calling thread's looper until setViewPageHeightForScroll
	    // succeeds, stopping early once the fragment no longer has a view.
	    Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SwitchLogger.d(TAG, "reset viewPager for scroll");
                setViewPageHeightForScroll();
                if (!isViewPagerScrollHeightSet && getView() != null) {
                    resetViewPagerForScroll();
                }
            }
        }, 500);
	}
	
	private void initTabSlideShow(){
		scrollView = (TouchScrollView) view.findViewById(R.id.gms_main_scroll_content);
		// Gives the pager a first height at once; the delayed retry then swaps in the measured
		// scrollView height.
		initViewPageHeight();
		resetViewPagerForScroll();
        GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent ev) {return false;}
			
			@Override
			public void onShowPress(MotionEvent ev) {}
			
			@Override
			public boolean onScroll(MotionEvent startEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
			    boolean consumed = false;
				if (isOnVerticalSlide(startEvent, currentEvent)) {
				    // distanceY is the previous Y minus the current Y, so a positive value means
				    // the finger moved up; a sign change against the last accepted step is a
				    // reversal. While lastSlideLength is 0 the product is 0, so that step is
				    // accepted.
				    boolean isTransform = lastSlideLength * distanceY < 0 ? true : false;
				    // The first reversed step is only flagged and not applied; if the next step is
				    // reversed too, the set flag sends it to the else branch, where it becomes the
				    // new direction.
				    if(isTransform && !isPreSlideTransform){
				        isPreSlideTransform = true;
				    }
				    else{
				        lastSlideLength = distanceY;
		                isPreSlideTransform = false;
		                consumed = onSlide(distanceY);
				    }
				}
				return consumed;
	        }
		
			@Override
			public void onLongPress(MotionEvent ev) {}
			
			@Override
			public boolean onFling(MotionEvent startEvent, MotionEvent currentEvent, float intervalX, float intervalY) {
				// A fling ends the drag at once; the snap runs again when the UP event arrives.
				onSlideEnd();
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent ev) {
			    // Every touch start retries the height match in case the delayed polling has not
			    // succeeded yet.
			    setViewPageHeightForScroll();
				return false;
			}
			
		});
		viewPager.setOnDispatchTouchListener(new TouchViewPager.OnDispatchTouchListener() {
			
			@Override
			public boolean onDispatch(MotionEvent ev) {
				// Every event dispatched to the pager goes through the detector first; UP and
				// CANCEL then finish the drag with a snap, whatever the detector returned.
				boolean back = gestureDetector.onTouchEvent(ev);
				if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
					onSlideEnd();
				}
				return back;
			}
		});
	}
	
	/**
	 * Vertical when |dy| from the down event exceeds |dx|: dx 0 with dy 5 gives Infinity and
	 * counts, while both 0 gives NaN and does not.
	 */
	private boolean isOnVerticalSlide(MotionEvent startEvent, MotionEvent currentEvent) {
 		float internalX = Math.abs(startEvent.getX() - currentEvent.getX());
		float internalY = Math.abs(startEvent.getY() - currentEvent.getY());
		if (internalY / internalX > 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * A positive distance collapses (content scrolls up, sub-title slides up, title fades); a
	 * negative one expands; zero does nothing. Only the downward branch can report the event as
	 * consumed, and only when the content actually moved; an upward drag always returns false.
	 */
	private boolean onSlide(float intervalY) {
	    boolean back = false;
		float abs = Math.abs(intervalY);
		if (intervalY > 0) {
			slideUpContent(intervalY);
			slideUpTitle(intervalY);
		} else if (intervalY < 0) {
			back = slideDownContent(intervalY);
			slideDownTitle(intervalY);
		}
		return back;
	}
	
	/**
	 * cursorMoving must run before currentIndex changes, because it animates from the old index.
	 * Updating currentIndex before setCurrentItem means a re-entry through onPageSelected finds
	 * the index unchanged and skips the cursor animation.
	 */
	private void setCurrentPage(int position) {
		cursorMoving(position);
		currentIndex = position;
		viewPager.setCurrentItem(position, false);
		
		// Tabs sit at every other child of radioGroup, so page 1 maps to child 2; the sub-title
		// tabs are contiguous and use position directly.
		RadioButton tab = (RadioButton) radioGroup.getChildAt(position * 2);
		tab.setChecked(true);
		subTitleTxt.setText(tab.getText());
		
		RadioButton subTab = (RadioButton) subTitleTabRdg.getChildAt(position);
		subTab.setChecked(true);
	}
	
	private void mtaReport(int position){
	    // Only page index 1 is counted; page 0 records nothing.
	    switch(position){
	    case 1:
	        MtaNewCfg.count(getActivity(), "v200_tabhot_pv");
	        break;
        default:
            break;
	    }
	}
	
	/**
	 * 将当前显示的详情列表页,滑到顶部
	 */
	public void moveToTop() {
	    // Acts on whichever page the pager currently shows, and does nothing before the pager
	    // exists.
	    if(viewPager != null){
	        int currentItem = viewPager.getCurrentItem();
	        switch (currentItem) {
	        case TAB_INDEX_TOPIC_HOT : 
	            if(topicHotFragment != null){
	                topicHotFragment.moveToTop();
	            }
	            break;
	        case TAB_INDEX_TOPIC_FOCUS :
	            if(topicFocusFragment != null){
	                topicFocusFragment.moveToTop();
	            }
	            break;
	        default :
	            
	            break;
	        }
	    }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gms_main_post:
			MtaNewCfg.count(getActivity(), "v120_buildCircle_click");
			ActivityJump.createTopic(getActivity());
		    break;
		case R.id.gms_main_tab_topic_hot:
			setCurrentPage(TAB_INDEX_TOPIC_HOT);
			break;
		case R.id.gms_main_tab_topic_focus:
			setCurrentPage(TAB_INDEX_TOPIC_FOCUS);
			break;
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SwitchLogger.d(TAG, "GmsFragment.onActivityResult()" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to both child fragments, whichever of them started the request.
		if(topicFocusFragment != null){
		    topicFocusFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (topicHotFragment != null) {
		    topicHotFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * E.g. from page 0 to 1 with cursorWidth 540, the cursor animates 0→540 px in 200 ms;
	 * fillAfter keeps it there, since the image matrix stays at its init offset.
	 */
	private void cursorMoving(int position) {
		if(this.currentIndex != position){
			float fromXDelta = cursorWidth * this.currentIndex;
			float toXDelta = cursorWidth * position;
			
			Animation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursorImageView.startAnimation(animation);
		}
	}
	
	/**
	 * The title starts moving only after the content has scrolled past 1/8 of the tab height, e.g.
	 * 15 px for 120 px tabs, with integer division.
	 */
	private int getScrollTitltLimit(){
	    return getTabHeight() * 1 / 8;
	}
	
	/**
	 * The snap threshold is 5/8 of the tab height, e.g. 120 * 5 / 8 = 75 px.
	 */
	private int getScrollTabLimit(){
	    return getTabHeight() * 5 / 8;
	}
	
	/**
	 * Below the threshold it snaps fully open and hides the sub-title; at or above it, it scrolls
	 * the tabs away and shows the sub-title, e.g. scrollY 80 with 120 px tabs goes to 120.
	 */
	private void onSlideEnd(){
	    int limit = getScrollTabLimit();
	    int currentContentScrollPosition = scrollView.getScrollY();
	    if(currentContentScrollPosition < limit){
	        scrollView.scrollTo(0, 0);
	        hideSubTitle();
	    }
	    else{
	        scrollView.scrollTo(0, getTabHeight());
            showSubTitle();
	    }
	}
	
	/**
	 * Returns false without moving anything until the content passes the title limit. E.g. a 20 px
	 * step with a 150 px title gives percent 0.1, so the margin drops by 15 and the alpha by 0.1,
	 * floored at 0.
	 */
	private boolean slideUpTitle(float intervalY) {
	    if(scrollView.getScrollY() < getScrollTitltLimit()){
	        return false;
	    }
	    float abs = Math.abs(intervalY);
		float percent = abs / TITL_SLIDE_LENGTH;
		int offset = (int)(getSubTitleMaxSlideLength() * percent);
		int topMargin = getSubTitleMarginTop() - offset;
		moveSubTitle(topMargin);
		float alpha = titleImg.getAlpha();
		alpha -= percent;
		if(alpha < TITLE_ANIMATION_ALPHA_MIN){
			alpha = TITLE_ANIMATION_ALPHA_MIN;
		}
		titleImg.setAlpha(alpha);
		return true;
	}
	
	/**
	 * Scrolls by the drag distance but never past getTabHeight, e.g. scrollY 100 plus 30 on 120 px
	 * tabs targets 120; it returns false once the content is already collapsed.
	 */
	private boolean slideUpContent(float intervalY) {
	    boolean result = false;
	    float abs = Math.abs(intervalY);
	    if(scrollView.getScrollY() < getTabHeight()){
            float targetY = scrollView.getScrollY() + abs;
            if(targetY > getTabHeight()){
                targetY = getTabHeight();
            }
            scrollView.smoothScrollTo(0, (int)targetY);
            result = true;
        }
	    return result;
	}
	
	/**
	 * Returns false when the content is already at the top; otherwise it scrolls back by the drag
	 * distance, floored at 0.
	 */
	private boolean slideDownContent(float intervalY){
	    float abs = Math.abs(intervalY);
	    if(scrollView.getScrollY() <= 0){
	        return false;
	    }
	    float targetY = scrollView.getScrollY() - abs;
        if(targetY < 0){
            targetY = 0;
        }
        scrollView.smoothScrollTo(0, (int)targetY);
	    return true;
	}
	
	/**
	 * Unlike slideUpTitle there is no scroll threshold; the margin and alpha rise by the same
	 * percent, capped at the title height by moveSubTitle and at alpha 1 below.
	 */
	private boolean slideDownTitle(float intervalY){
	    float abs = Math.abs(intervalY);
	    float percent = abs / TITL_SLIDE_LENGTH;
        int offset = (int)(getSubTitleMaxSlideLength() * percent);
        int topMargin = getSubTitleMarginTop() + offset;
        moveSubTitle(topMargin);
        float alpha = titleImg.getAlpha();
        alpha += percent;
        if(alpha > TITLE_ANIMATION_AlPHA_MAX){
            alpha = TITLE_ANIMATION_AlPHA_MAX;
        }
        titleImg.setAlpha(alpha);
        return true;
	}
	
	/**
	 * Animates from the current margin's share of the travel down to 0 (sub-title margin 0, title
	 * alpha 0), e.g. margin 60 of 150 starts at 0.4; nothing runs when the margin is already 0.
	 */
	private void showSubTitle(){
	    int topMargin = getSubTitleMarginTop();
	    if(topMargin > getSubTitleMinTopMargin()){
            float percent = (float)topMargin / (float)getSubTitleMaxSlideLength();
            if(percent > 1){
                percent = 1;
            }
            titleAnimation(percent, 0f);   
        }
	}

	/**
	 * Animates up to 1 (margin equal to the title height, alpha 1); skipped when the margin is
	 * already at the maximum.
	 */
	private void hideSubTitle(){
	    int topMargin = getSubTitleMarginTop();
        if(topMargin < getSubTitleMaxTopMargin()){
        	float percent = (float)topMargin / (float)getSubTitleMaxSlideLength();
        	if(percent < 0f){
        		percent = 0f;
        	}
            titleAnimation(percent, 1f);
        }
	}
	
	@SuppressLint({"NewApi", "NewApi", "NewApi", "NewApi", "NewApi"})
	private void titleAnimation(float start, float end){
		if(start == end){
			return;
		}
		int duration = (int)((float)TITLE_SLIDE_ANIMATION_DURATION * Math.abs(end - start));
		if(DeviceInfo.getVersionSDK() < 11){
			timerAnimator = new TimerAnimator(start, end);
			timerAnimator.setDuration(duration);
			timerAnimator.setListener(new TimerAnimatorListener(){
				@SuppressLint("NewApi")
				@Override
				public void onAnimationUpdate(){
					// The TimerAnimator value can run past the end on its last tick, so the alpha
					// is clamped here while moveSubTitle clamps the margin.
					float persent = timerAnimator.getValuePercent();
					int topMargin = (int)(getSubTitleMaxSlideLength() * persent);
					moveSubTitle(topMargin);
					persent *= TITLE_ANIMATION_AlPHA_MAX;
	                if(persent < TITLE_ANIMATION_ALPHA_MIN){
	                    persent = TITLE_ANIMATION_ALPHA_MIN;
	                }
	                if(persent > TITLE_ANIMATION_AlPHA_MAX){
	                    persent = TITLE_ANIMATION_AlPHA_MAX;
	                }
	                titleImg.setAlpha(persent);
				}
				
			});
			timerAnimator.start();
			return;
		}
		ValueAnimator vAnimator = ValueAnimator.ofFloat(start, end);
		vAnimator.setDuration(duration);
		vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@SuppressLint("NewApi")
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float persent = (Float) animation.getAnimatedValue();
				int topMargin = (int)(getSubTitleMaxSlideLength() * persent);
				moveSubTitle(topMargin);
				persent *= TITLE_ANIMATION_AlPHA_MAX;
                titleImg.setAlpha(persent);
			}
			
		});
		vAnimator.start();
	}
	
	/**
	 * Clamps to [0, title height] and returns without a relayout when already at that bound, e.g.
	 * with max 150, current 150 and target 170 it returns, while with current 140 it sets 150.
	 */
	private void moveSubTitle(int topMargin){
	    int currentTopMargin = getSubTitleMarginTop();
	    if(topMargin < getSubTitleMinTopMargin()){
	        if(currentTopMargin <= getSubTitleMinTopMargin()){
	            return;
	        }
	        topMargin = getSubTitleMinTopMargin();
	    }
	    if(topMargin > getSubTitleMaxTopMargin()){
	        if(currentTopMargin >= getSubTitleMaxTopMargin()){
	            return;
	        }
	        topMargin = getSubTitleMaxTopMargin();
	    }
	    setSubTitleMarginTop(topMargin);
	}
	
	private void setSubTitleMarginTop(int topMargin){
		// The cast requires the sub-title's parent to be a RelativeLayout; setting the params
		// again is what applies the new margin.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subTitleView.getLayoutParams();
		params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
		subTitleView.setLayoutParams(params);
	}
	
	
	private int getSubTitleMarginTop(){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subTitleView.getLayoutParams();
		return params.topMargin;
	}

	private int getTabHeight(){
		return radioGroup.getHeight();
	}
	
	/**
	 * Sub-title travel, equal to the title image height because the minimum is 0; it is 0 before
	 * layout.
	 */
	private int getSubTitleMaxSlideLength(){
		return Math.abs(getSubTitleMaxTopMargin() - getSubTitleMinTopMargin());
	}
	
	private int getSubTitleMaxTopMargin(){
		return titleImg.getHeight();
	}	
	
	private int getSubTitleMinTopMargin(){
		return 0;
	}
	
	
	
	/**
	 * Linear animator built on java.util.Timer: the timer thread only posts a message every 50 ms,
	 * and the Handler runs each update on the looper of the thread that constructed this object,
	 * where the listener touches views.
	 */
	static class TimerAnimator{
		private float start;
		private float end;
		private Timer timer;
		int duration;
		public TimerAnimator(float start, float end){
			this.start = start;
			this.end = end;
		}
		
		public void setDuration(int duration){
			this.duration = duration;
		}
		
		TimerAnimatorListener listener;
		public void setListener(TimerAnimatorListener listener){
			this.listener = listener;
		}
		
		long startTime;
		public void start(){
			// Cancels any earlier timer of this instance before scheduling a new one.
			end();
			timer = new Timer();
			startTime = new Date().getTime();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					handler.obtainMessage(0).sendToTarget();
				}
			}, 0, 50);
		}
		
		/**
		 * Interpolates by wall-clock time, not tick count, so late ticks skip ahead; past the
		 * duration it overshoots the end, e.g. 600 ms into a 500 ms 0→1 run gives 1.2.
		 */
		public float getValuePercent(){
			float timePercent = (float)(new Date().getTime() - startTime) / (float)duration;
			return (end - start) * timePercent + start;
		}
		
		public void end(){
			if(timer != null){
				timer.cancel();
			}
			timer = null;
		}
		
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0 :
					// Once the duration has elapsed the timer is cancelled, but this tick still
					// delivers one final update.
					if(new Date().getTime() - startTime >= duration){
						end();
					}
					if(listener != null){
						listener.onAnimationUpdate();
					}
					break;
				default :
					break;
				}
			}
		};
	}
	
	
	interface TimerAnimatorListener{
		void onAnimationUpdate();
	}
}
