package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicSortTypeActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TOPIC_ENTITY_KEY = "topic_add_entity_key";
	public static final String TOPIC_ISCREATE_KEY = "topic_iscreate_key";
	
	private static final String URL = ServerCfg.HOST_GMS + "/v1/config/latest.json";
	public static final int REQUEST_CODE_FOR_TOPIC_DETAIL = 0x1001;
	
	private ListView listView = null;
	private TopicNextEntity entity = null;
	
	private ArrayList<TopicCategory> categories;
	private TopicCategoryAdapter adapter;
	
	protected String selectedCategoryId;

	private TopicEditLogic topicLogic = null;
	
	private boolean isCreateTopic = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		getIntentParams();
		setContentView(R.layout.activity_gms_choosetype);
		initViews();
		loadCategory();
	}
	
	@Override
	protected void onResume(){		
		super.onResume();
	}

	@Override
	protected void onPause() {		
		super.onPause();
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gms_type_title_btn_back:
			finish();
			break;
		case R.id.gms_type_title_btn_submit:
			if(entity == null) {
				Tip.show(this, "圈子不能提交哦");
				break;
			}
			if(TextUtils.isEmpty(selectedCategoryId)) {
				Tip.show(this, "你还没有选分类哦");
				break;
			}
			MtaNewCfg.count(this, "v120_buildCircle", selectedCategoryId);
					
			topicLogic.topicCreateSbumit(this, entity, selectedCategoryId);
			break;
		}
	}
	
	private void getIntentParams() {
		Bundle bundle = getIntent().getExtras();		
		if(bundle != null) {
			entity = (TopicNextEntity)bundle.getSerializable(TOPIC_ENTITY_KEY);
			if(entity != null) {
				isCreateTopic = bundle.getBoolean(TOPIC_ISCREATE_KEY, false);
				topicLogic = new TopicEditLogic(isCreateTopic, this);
				return ;
			}
		}
		finish();
	}
	
	private void initViews(){
		findViewById(R.id.gms_type_title_btn_submit).setOnClickListener(this);
		findViewById(R.id.gms_type_title_btn_back).setOnClickListener(this);
		listView = (ListView)findViewById(R.id.gms_type_listview);
	}
	
	private void loadCategory(){
		GmqLoadingDialog.create(this);
		
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object jsonObject) {
				GmqLoadingDialog.cancel();
				loadCategorySuccess((JSONObject)jsonObject);
				
			}

			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				loadCategoryFailure();
			}

			@Override
			public JSONObject doParse(JSONObject jsonObject)
					throws JSONException {
				return jsonObject;
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "1");
		new HttpRequestHelper(this, callback)
			.startGetting(URL, params);
	}
	
	private void loadCategoryFailure() {
		Tip.show(this, "加载圈子分类失败");
		finish();
	}
	
	private void loadCategorySuccess(
			JSONObject jsonObject) {
		categories = new ArrayList<TopicCategory>();
		try {
			int ret = jsonObject.getInt("ret");
			if(ret != 0) {
				loadCategoryFailure();
				return;
			}
			
			// flatten: each category as a title row, followed by its sub categories
			JSONObject data = jsonObject.getJSONObject("data");
			JSONArray categoriesGet = data.getJSONArray("categories");
			int categoriesCount = categoriesGet.length();
			for(int i = 0; i < categoriesCount; i++) {
				JSONObject categoryJson = categoriesGet.getJSONObject(i);
				categories.add(new TopicCategory(categoryJson.getString("id"), 
						categoryJson.getString("name"), true));
				JSONArray subCategoriesGet = categoryJson.getJSONArray("subCategories");
				int subCategoriesCount = subCategoriesGet.length();
				for(int j = 0; j < subCategoriesCount; j++) {
					JSONObject subCategoryJson = subCategoriesGet.getJSONObject(j);
					categories.add(new TopicCategory(subCategoryJson.getString("id"), 
							subCategoryJson.getString("name")));
				}
				
			}
		} catch(Exception e) {
			e.printStackTrace();
			loadCategoryFailure();
			return;
		}
		
		setListView();
		
	}
	
	private void setListView() {
		adapter = new TopicCategoryAdapter(this, categories);  
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!adapter.getItem(position).isTitle()) {
					selectedCategoryId = adapter.getItem(position).getId();
					adapter.notifyDataSetChanged();
				}				
			}
			
		});
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_FOR_TOPIC_DETAIL && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}

}
