/*
 * Shows the thread-digest stream from the HOST_GMS server as a titled list activity of type 13,
 * and counts system-ad clicks for analytics. setData configures the list and starts loading in one
 * pass. The menu handler lets only a logged-in user post: it hands the launch of PostIndexActivity
 * to FunctionControlBusiness.goPostGms as a Runnable.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainSystemItemEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListActivity;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;

import java.util.HashMap;
import java.util.Map;

public class GmsHotActivity extends CommonListActivity{
	private static final String PHP = ServerCfg.HOST_GMS + "/v1/stream/thread_digest_follow.json";
	
	@Override
	protected void setData() {
		// INVISIBLE rather than GONE hides the button but keeps its space in the layout.
		menuButton.setVisibility(View.INVISIBLE);

		int type = 13;
		Map<String, String> params = new HashMap<String, String>();
		String title = "圈子广场";
		super.lockFistPullDown();
		super.setData(PHP, true, title, params, type);
		super.showCache();
		super.dataRefresh();
		super.showRefreshView();
	}

	@Override
	protected void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		((MainEntityItemClickListener)onItemClickListener).setOnSystemAdClick(new MainEntityItemClickListener.OnSystemAdClick() {
			
			@Override
			public void onClick(MainSystemItemEntity ad) {
				MtaNewCfg.count(GmsHotActivity.this, "v180_ad_pindao", "id_others");
			}
		});
		super.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
	}
	
	@Override
	protected void menuClick() {
		// Analytics are counted only for a logged-in user; otherwise the login dialog is shown and
		// nothing is launched. The Runnable goes to goPostGms, so PostIndexActivity opens only if
		// and when goPostGms runs it.
		LoginBusiness login = new LoginBusiness(GmsHotActivity.this);
		boolean logStatus = login.isLogon();
		if(logStatus){
			MtaNewCfg.count(GmsHotActivity.this, "v180_post_button", "button_tuijian");
			FunctionControlBusiness.getInstance().goPostGms(GmsHotActivity.this, new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClass(GmsHotActivity.this, PostIndexActivity.class);
					startActivity(intent);
				}
			});
		}else{
			login.showLoginDialog(null);
		}
	}
}
