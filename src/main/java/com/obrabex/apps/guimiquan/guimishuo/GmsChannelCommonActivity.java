/*
 * Lists posts of one channel picked by the classId extra, counts ad clicks per channel, and offers
 * a post button that opens the post page tagged with that channel.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainSystemItemEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListActivity;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;

import java.util.HashMap;
import java.util.Map;

//圈子频道
public class GmsChannelCommonActivity extends CommonListActivity {
	private String classId;
	@Override
	protected void setData() {
		// Kept in a field because the ad click stats and the post page extras read it later.
		classId = getIntent().getStringExtra("classId");
		String name	= getIntent().getStringExtra("name");
		int tag		= 8;
		Map<String, String> params	= new HashMap<String, String>();
		params.put("fid", classId);
		// The channel id is sent as fid and is also assigned to deadListNameAdd.
		deadListNameAdd = classId;
		super.lockFistPullDown();
		super.setData(name, params, tag, true);
		// Cached items are shown before dataRefresh is called, and the refresh view is shown last.
		super.showCache();
		super.dataRefresh();
		showRefreshView();
	}

	@Override
	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		((MainEntityItemClickListener)listener).setOnSystemAdClick(new MainEntityItemClickListener.OnSystemAdClick() {
			@Override
			public void onClick(MainSystemItemEntity systemEntity) {
				//广告点击统计
				MtaNewCfg.count(GmsChannelCommonActivity.this, "v180_ad_pindao", "id_"+classId) ;
			}
		});
		super.setOnItemClickListener(listener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode,data);
		// Both base handlers run, the generic one first, then returnMainEntity for the mainEntity
		// extra.
		super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
	}
	
	@Override
	protected void menuClick() {	
		LoginBusiness loginBusiness = new LoginBusiness(this);
		if (loginBusiness.isLogon()){
			// 记录MTA
			MtaNewCfg.count(GmsChannelCommonActivity.this,
					"v180_post_button",
					"button_class");
			FunctionControlBusiness.getInstance().goPostGms(this, new Runnable() {
				
				@Override
				public void run() {
					// 跳到发帖页面
					Intent intent = new Intent();
					intent.setClass(GmsChannelCommonActivity.this,
							PostIndexActivity.class);
					// These extras mark the post as coming from a channel and pass classId as its
					// type.
					intent.putExtra("post_add_from_chanel", true);
					intent.putExtra("post_add_type", classId);
					startActivity(intent);
				}
			});
			
		} else {
			//去登录
			loginBusiness.showLoginDialog(null);
		}
	}

}
