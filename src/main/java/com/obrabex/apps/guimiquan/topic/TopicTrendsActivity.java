package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListActivity;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicTrendsActivity extends CommonListActivity {

	private TopicTrendsAdapter adapter;
	private int requestCode = 0x10;
	
	@Override
	protected void setData() {
		String php = ServerCfg.HOST + "/mobi/v5/my/topic_feed.json";
		Map<String, String> params = new HashMap<String, String>();	
		
		lockFistPullDown();
		super.setData(php, true, "话题动态", params, requestCode);
		showCache();
		dataRefresh();
		showRefreshView();
		menuButton.setImageResource(R.drawable.title_btn_topic_selector);
	}
	
	@Override
	protected void setBackLayout(CommonLoadingBackBase layout,
			boolean reset) {
		
		TopicTrendsBackLayout backDefault = new TopicTrendsBackLayout(TopicTrendsActivity.this, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dataRefresh();
					}
				} );
		super.setBackLayout(backDefault, reset);
	}
	
	@Override
	protected void initLayout(int layoutId) {
		super.initLayout(R.layout.common_activity_new);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MtaNewCfg.count(this, "v180_topic_pv");
	}

	@Override
	protected void setAdapter(BaseAdapter adapter) {
		this.adapter = new TopicTrendsAdapter(this, getDataList());
		super.setAdapter(this.adapter);
	}
	
	@Override
	protected List<MainEntity> doParseFunction(JSONObject jsonObject)
			throws JSONException {		
        List<MainEntity> mainEntityList = new ArrayList<MainEntity>();
        
        JSONArray array = jsonObject.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            
            JSONObject data = json.getJSONObject("topic");
            MainEntity mainEntity = MainParser.parseOneMainEntity(data);
            
            int number = MainParser.getInt(json, "count");
            if (mainEntity.getTopicEntity() != null) {
            	mainEntity.getTopicEntity().msgNumber = number;
            }        
            mainEntityList.add(mainEntity);
        }
        
        return mainEntityList;
	}
	
	@Override
	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MtaNewCfg.count(TopicTrendsActivity.this, "v181_myTopic_pv");
				
				MainTopicEntity topicEntity = null;			
				
				if (getDataList() != null && position < getDataList().size()) {
					topicEntity = getDataList().get(position).getTopicEntity();
				}

				if (topicEntity != null) {
					topicEntity.msgNumber = 0;
					
					Intent intent = new Intent();
					intent.setClass(TopicTrendsActivity.this, TopicDetailActivity.class);
					intent.putExtra("topicEntity", topicEntity);
					startActivityForResult(intent, requestCode);
					
					refreshCache();	
					adapter.notifyDataSetChanged();
				}
			}
		};
		super.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
	}

	@Override
	protected void menuClick() {
		Intent intent = new Intent();
		intent.setClass(this, MyFriendFocusActivity.class);
		MtaNewCfg.count(TopicTrendsActivity.this, "v181_girlsTopic_click");
		startActivity(intent);
	}
}
