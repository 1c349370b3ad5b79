/*
 * Shows the friends' feed as a list built on CommonListActivity. setData points the list at the
 * friends_feeds endpoint with a title and request id, shows cached rows, then starts a refresh.
 * setAdapter always swaps in FriendTrendsAdapter over dataList. onActivityResult copies a returned
 * topic's focus state onto matching rows, and menuClick opens the post screen only for a logged-in
 * user.
 */
package com.obrabex.apps.guimiquan.find.friendTrends;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListActivity;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 蜜友动态
 */
public class FriendTrendsActivity extends CommonListActivity {
	
	@Override
	protected void setData() {
		
		menuButton.setVisibility(View.INVISIBLE);

		String url = ServerCfg.HOST_GMS + "/v2/my/friends_feeds.json";
		int requestId = 11;
		
		
		Map<String, String> queryMap = new HashMap<String, String>();
		this.lockFistPullDown();
		super.setData(url, true, "蜜友动态", queryMap, requestId);
		this.showCache();
        dataRefresh();
        showRefreshView();

	}
	
	@Override
	protected void setAdapter(BaseAdapter adapter){
		// The adapter argument is ignored; rows always come from FriendTrendsAdapter over the
		// shared dataList.
		super.setAdapter(new FriendTrendsAdapter(this,this.dataList));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result with no Intent, such as a plain back press, stops here after super has handled
		// it.
		if(data == null){
			return;
		}
		
		// When a topic entity comes back, only the focus sync runs and returnMainEntity is
		// skipped.
		if (null != data.getExtras().get("extra_topic_entity")) {	
			
			MainTopicEntity returnTopic = (MainTopicEntity)data.getExtras().get("extra_topic_entity");
			
			for(int i = 0;i < dataList.size(); i++){
				MainEntity temp = dataList.get(i);
				// Rows are matched by comparing each row id with the topic's tid. Every match that
				// has a topic entity gets the returned focus flag and a refresh.
				if(temp.getId().equals(returnTopic.getTid())){
					if(temp.getTopicEntity() != null){
						temp.getTopicEntity().getMyEntity().setFocused(returnTopic.getMyEntity().isFocused());
						this.refresh();
					}
				}
			}
			
			return;
		}
		super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
	}
	@Override
	protected void onResume() {
		super.onResume();
    	MtaNewCfg.count(this, "v180_girls_pv");
	}
	
	@Override
	protected void menuClick(){
		LoginBusiness loginBusiness = new LoginBusiness(this);
		// Without a login, a login dialog is shown instead of the post screen.
		if(loginBusiness.isLogon()){
			MtaNewCfg.count(this, "v180_post_button", "button_tuijian");
	    	FunctionControlBusiness functionControlBusiness = FunctionControlBusiness.getInstance();
	    	functionControlBusiness.goPostGms(this, new Runnable() {
				
				@Override
				public void run() {
			    	Intent intent = new Intent();
			    	intent.setClass(FriendTrendsActivity.this, PostIndexActivity.class);
			    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	FriendTrendsActivity.this.startActivity(intent);
				}
			});
		}
		else{
			loginBusiness.showLoginDialog(null);
		}
    }
}
