/*
 * About screen that shows the version name with the install channel and the logged-in user's uid,
 * which is copied to the clipboard on tap. Each resume records a page-view event through
 * MtaNewCfg.
 */
package com.obrabex.apps.guimiquan.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;

public class MineAboutActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		
		setContentView(R.layout.activity_mine_about);
		
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Counted on every resume, so returning to this screen records another view.
		MtaNewCfg.count(this, "v180_about_pv");
		super.onResume();
	}
	
	private void initView(){
		initBack();
		initVersion();
		initUid();
	}
	
	private void initUid(){
		TextView uid = (TextView)findViewById(R.id.about_uid);
		final LoginBusiness loginBusiness = new LoginBusiness(this);
		uid.setText("您的ID：" + loginBusiness.getAccount().getUid());
		uid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The uid is read from the account again at click time rather than taken from the
				// label.
				GmqUtil.copy(MineAboutActivity.this, loginBusiness.getAccount().getUid());
				Tip.show(MineAboutActivity.this, "复制您的ID成功");
			}
		});
	}
	
	private void initBack(){
		ImageButton back = (ImageButton)findViewById(R.id.about_title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initVersion(){
		TextView version = (TextView)findViewById(R.id.about_version);
		String versionStr = ActivityUtil.getCurrentVersionName(this);
		String channel = GmqUtil.getInstallChannel(this);
		// For version V and channel C the label reads "正式版  V(C)".
		version.setText("正式版  " + versionStr +"("+channel+")");
	}
}
