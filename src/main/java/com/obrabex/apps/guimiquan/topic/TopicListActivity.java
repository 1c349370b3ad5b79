/*
 * Shows the newest-topic list on top of CommonListActivity and adds topic-specific behaviour. The
 * list is set up with fixed parameters, cached rows are shown, then a refresh starts. System-ad
 * clicks are counted, and results from opened entries go back to the base class under
 * "mainEntity". The menu button opens the post screen for logged-in users and otherwise asks them
 * to log in.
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

public class TopicListActivity extends CommonListActivity{

	
    @Override
    protected void setData() {
        String name = "最新话题";
        // Request code 9 and fid "101" go unchanged to the base setData; the cache is shown before
        // the refresh so old rows appear while new data loads.
        int requestCode = 9;
        Map<String, String> params = new HashMap<String, String>();
        params.put("fid","101");
        lockFistPullDown();
        super.setData(name, params,requestCode , true);
        showCache();
        dataRefresh();
        showRefreshView();
    }
    
    @Override
    protected void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        ((MainEntityItemClickListener)onItemClickListener).setOnSystemAdClick(new MainEntityItemClickListener.OnSystemAdClick(){

            @Override
            public void onClick(MainSystemItemEntity systemEntity) {
            	MtaNewCfg.count(TopicListActivity.this, "v180_ad_pindao", "id_others");
            }
        
        });
        super.setOnItemClickListener(onItemClickListener);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the returned entity from the "mainEntity" extra.
		super.returnMainEntity(requestCode, resultCode, data,"mainEntity");
	}

	@Override
    protected void menuClick(){
        LoginBusiness loginBusiness = new LoginBusiness(this);
        // Logged in: counts the tap, then lets FunctionControlBusiness.goPostGms decide whether to
        // run the Runnable that opens PostIndexActivity.
        if(loginBusiness.isLogon()){
        	MtaNewCfg.count(this, "v180_post_button", "button_tuijian");
    		FunctionControlBusiness.getInstance().goPostGms(this, new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent();
		    		intent.setClass(TopicListActivity.this, PostIndexActivity.class);
		    		startActivity(intent);
				}
			});
        	
        }else{
        	loginBusiness.showLoginDialog(null);
        }
    }
}
