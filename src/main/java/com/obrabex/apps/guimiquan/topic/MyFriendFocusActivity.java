/*
 * Lists the topics followed by the user's friends. onCreate binds the shared list layout, attaches
 * the adapter and starts one fetch. The inner data maker sends a GET with the auth parameters. The
 * callback parses the JSON reply into MainEntity items, appends them to the list shared with the
 * adapter, and shows an empty-state panel when nothing arrived. Tapping a row opens the topic
 * detail for a result, and the entity that comes back replaces or removes its matching row.
 */
package com.obrabex.apps.guimiquan.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendFocusActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private ImageButton backBtn;
	private TextView title;
	/**
	 * The adapter holds this same list instance. It must therefore be changed in place and
	 * followed by notifyDataSetChanged.
	 */
	private List<MainEntity> list = new ArrayList<MainEntity>();
	private TopicTrendsAdapter  adapter;
	private ImageButton postBtn;
	/**
	 * Request code for the detail screen; onActivityResult ignores results that carry any other
	 * code.
	 */
	private int requestCode = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_activity);
		listView = (ListView) findViewById(R.id.common_list_activity_listView);
		backBtn = (ImageButton) findViewById(R.id.common_list_activity_title_btn_back);
		title =(TextView) findViewById(R.id.common_list_activity_title);
		postBtn= (ImageButton) findViewById(R.id.common_list_activity_title_btn_post);
		
		title.setText("我的蜜友关注");
		backBtn.setOnClickListener(this);
		postBtn.setOnClickListener(this);
		// The post button from the shared layout is hidden but still takes up its space.
		postBtn.setVisibility(View.INVISIBLE);
		adapter = new TopicTrendsAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		getData();
	}

	private void getData() {
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object response) {
				@SuppressWarnings("unchecked")
				List<MainEntity> 
				dataList = (List<MainEntity>) response;
				list.addAll(dataList);
				
				adapter.notifyDataSetChanged();
				// Checked after appending, so with a single load the empty panel appears only when
				// the reply held zero items.
				if (list.isEmpty()) {
					showNoDataView();
				}
			}

			@Override
			public void onError(int ret) {
				// Any failure closes the screen. This includes the -1 the data maker reports when
				// it is not ready.
				finish();
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				return MainParser.parseMainEntity(json);
			}

		};

		ListViewDataMaker dataMaker = new ListViewDataMaker();
		dataMaker.zan(this, listener);
	}

	private class ListViewDataMaker extends BaseDataMaker {
		public void zan(MyFriendFocusActivity context,
				HttpRequestHelper.Callback listener) {
			// When isReady fails, no request is sent and the listener gets onError(-1)
			// synchronously, which finishes this activity.
			if (isReady(context)) {
				String url = HOST + "/mobi/v6/my/friend_topic_list.json";
				Map<String, String> params = new HashMap<String, String>();
				params.put("auth", auth);
				params.put("pauth", pauth);
				HttpRequestHelper postHelper = new HttpRequestHelper(context,
						listener);
				postHelper.startGetting(url, params);
			} else {
				if (null != listener) {
					listener.onError(-1);
				}
			}
		}
	}

	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.common_list_activity_title_btn_back:
				finish();
				break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MtaNewCfg.count(this,"v181_girlsTopic_pv");
		Intent intent = new Intent();
		intent.setClass(this, TopicDetailActivity.class);
		intent.putExtra("topicEntity",
				list.get(position).getTopicEntity());
		startActivityForResult(intent, requestCode);
	}
	
	private void showNoDataView(){
		RelativeLayout rl=(RelativeLayout) findViewById(R.id.no_data_layout);
		TextView tv=(TextView) findViewById(R.id.common_loading_default_text);
		tv.setText("暂无密友关注的话题哦\n 赶紧去找更多自己喜欢的话题吧~");
		rl.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == this.requestCode && data != null) {
			Bundle extra = data.getExtras();
			MainEntity item = (MainEntity) extra.get("mainEntity");
			boolean isDelete = data.getBooleanExtra(
					"deleteEntity", false);

			for (int i = 0; i < list.size(); i++) {
				MainEntity pojo = list.get(i);

				// Rows are matched by id, and only the first match is touched. It is removed and,
				// unless the detail screen reported a deletion, the returned entity is put back at
				// the same index. For example, a match at index 3 is replaced at index 3, so the
				// list order is kept.
				if (pojo.getId().equals(item.getId())) {
					list.remove(i);

					if (!isDelete) {
						list.add(i, item);
					}
					if (null != listView) {
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	}

}
