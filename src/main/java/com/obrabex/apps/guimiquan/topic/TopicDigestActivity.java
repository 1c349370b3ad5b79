/*
 * Shows a list of topics for a fixed board id by configuring the shared list activity. setData
 * sets a type name, the fid parameter and a request code, then shows cached data, starts a refresh
 * and shows the refresh indicator. The menu button opens the posting screen for logged-in users
 * and otherwise shows the login dialog. Entities returned from detail screens are merged back into
 * the list under the "mainEntity" key.
 */
package com.obrabex.apps.guimiquan.topic;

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

public class TopicDigestActivity extends CommonListActivity {

	@Override
	protected void setData() {
		String typeName = "精华话题";
		int requestCode = 20;
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", "106");
		lockFistPullDown();
		super.setData(typeName, params, requestCode, true);
		showCache();
		dataRefresh();
		showRefreshView();
	}
	
	
	@Override
	protected void menuClick() {
		
		final LoginBusiness loginBusiness = new LoginBusiness(this);
		if (loginBusiness.isLogon()) {
			MtaNewCfg.count(this, "v180_post_button", "button_tuijian");
			// The event is counted first. The Runnable that opens PostIndexActivity is then handed
			// to FunctionControlBusiness to run.
			FunctionControlBusiness.getInstance().goPostGms(this, new Runnable() {
				public void run() {
					Intent intent = new Intent();
					intent.setClass(TopicDigestActivity.this, PostIndexActivity.class);
					startActivity(intent);
				}
			});
			
		} else {
			loginBusiness.showLoginDialog(null);
		}
	}
	
	@Override
	protected void setOnItemClickListener(
			AdapterView.OnItemClickListener listener) {
		// The cast assumes the base class passes a MainEntityItemClickListener, and any other type
		// would throw ClassCastException. System ad clicks are counted before the listener is
		// passed on.
		MainEntityItemClickListener mainListener = (MainEntityItemClickListener) listener;
		mainListener.setOnSystemAdClick(new MainEntityItemClickListener.OnSystemAdClick() {

			public void onClick(MainSystemItemEntity systemEntity) {
				MtaNewCfg.count(TopicDigestActivity.this, "v180_ad_pindao", "id_others");
			}
		});
		
		super.setOnItemClickListener(listener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
	}

}
