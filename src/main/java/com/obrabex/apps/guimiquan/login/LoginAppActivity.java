/*
 * Shows a swipeable guide of full-screen images with a row of dot indicators, plus login and
 * register entries. onCreate wires the two text buttons. initViewPager then builds one ImageView
 * per drawable in resGuideIds and hands the list to the pager adapter. Page changes go through
 * onPageSelected to setCurDot, which keeps the dot of the shown page disabled. Both entries start
 * their screens with request code 27, and any RESULT_OK that comes back closes this screen.
 */
package com.obrabex.apps.guimiquan.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.ExitDialog;
import com.obrabex.apps.guimiquan.dialog.MenuDialog;
import com.obrabex.apps.guimiquan.guide.ViewPagerAdapter;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInputActivity;
import com.obrabex.apps.guimishuo.R;

import java.util.ArrayList;
import java.util.List;

public class LoginAppActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private ViewPager viewPager = null;
	private ViewPagerAdapter viewPagerAdapter;
	/**
	 * One indicator per guide image, indexed like resGuideIds; the disabled dot marks the page
	 * being shown.
	 */
	private ImageView[] dots;
	private int[] resGuideIds = {R.drawable.guide_pic1, R.drawable.guide_pic2, R.drawable.guide_pic3, R.drawable.guide_pic4};
	
	/**
	 * Index of the page whose dot is currently disabled; starts at 0 and only setCurDot changes
	 * it.
	 */
	private int currentIndex;
	private List<View> views = new ArrayList<View>();
	private MenuDialog _menuDialog; // 菜单dialog
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_login);
		findViewById(R.id.app_login_txt_login).setOnClickListener(this);
		findViewById(R.id.app_login_txt_register).setOnClickListener(this);
		initViewPager();
	}
	
	@SuppressLint("InlinedApi") private void initViewPager() {
		// Dots are set up first so they exist before the page listener registered below can call
		// setCurDot.
		initDots();
		this.viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		
		for( int i = 0;i < resGuideIds.length; i++ ) {
			ImageView imageView = new ImageView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_START);
			imageView.setImageResource(resGuideIds[i]);
			views.add(imageView);
		}
		viewPagerAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// setOverScrollMode exists from API 9 on, so older devices skip this setting.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);  
		}
	}
	
	private void initDots() {
		LinearLayout pageIndicatorLayer = (LinearLayout) findViewById(R.id.pageIndicatorLayer);
		// pageIndicatorLayer must hold at least as many ImageView children as there are guide
		// images, or setEnabled fails on a missing child.
		dots = new ImageView[resGuideIds.length];
		for( int i= 0;i < resGuideIds.length;i++ ) {
			dots[i] = (ImageView) pageIndicatorLayer.getChildAt(i);
		    dots[i].setEnabled(true);
		    dots[i].setTag(i);
		}
		currentIndex = 0; 
		dots[currentIndex].setEnabled(false);  
	}
	private void startLoginActivity() {
		MtaNewCfg.count(this, "v120_login_click");
		Intent intent = new Intent(this, LoginIndexActivity.class);
		startActivityForResult(intent, 27);
	}
	private void startRegisterActivity() {
		MtaNewCfg.count(this, "v120_register_click");
		Intent intent = new Intent(this, PhoneRegisterInputActivity.class);
		startActivityForResult(intent, 27);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) { }
	
	private void setCurDot(int positon) {
		// Ignores positions outside 0..length-1 and reselection of the current page. Example:
		// moving from page 0 to 2 disables dots[2], re-enables dots[0] and sets currentIndex to 2.
		if (positon < 0 || positon > resGuideIds.length - 1 || currentIndex == positon) {
		    return;
		}
		
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		 
		currentIndex = positon;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.app_login_txt_register://注册
				startRegisterActivity();
				break;
			case R.id.app_login_txt_login://登陆
				startLoginActivity();
				break;
		}
		
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		// Only the back key's down event is consumed, with ret left true. Every other event goes
		// to the default dispatch, including the back key's up event.
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
			if (_menuDialog != null && _menuDialog._isVisible) {
				_menuDialog.dismiss();
			} else {
				ExitDialog exitDialog = new ExitDialog(this);
				exitDialog.show();
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// No request code is checked, since login and register both use 27; a success from either
		// closes this screen.
		if( resultCode == RESULT_OK ) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
