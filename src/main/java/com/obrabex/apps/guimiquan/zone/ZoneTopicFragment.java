/*
 * Lists the topics of the user whose id comes in the fragment arguments, built on the shared
 * list-fragment base. It supplies the request URL and userid parameter, swaps in MineTopicAdapter
 * and sets the empty-list message. It also triggers the first refresh itself.
 */
package com.obrabex.apps.guimiquan.zone;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.commonList.CommonListFragment;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.mine.topic.MineTopicAdapter;

import java.util.HashMap;
import java.util.Map;

public class ZoneTopicFragment extends CommonListFragment {
	
	public static final String INTENT_KEY_ID = "user_id";
	public static final String INTENT_KEY_FROM = "from";

	private String uid;
	
	private int from = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before the base onCreate, so uid and from are set before any
		// base-class code that runs during it.
		getIntentData();
		super.onCreate(savedInstanceState);
	}
	
	private void getIntentData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			this.uid = bundle.getString(INTENT_KEY_ID);
			// from defaults to 1 when the key is missing; without arguments, both fields keep
			// their defaults and uid stays null.
			this.from = bundle.getInt(INTENT_KEY_FROM, 1);
		}
	}
	
	@Override
	protected void setData(Bundle savedInstanceState) {
		Map<String, String> params =new HashMap<String, String>();
		params.put("userid", uid);
		super.setData(1, ServerCfg.HOST_GMS + "/v1/user/topic_list.json", false, params);
	}
	
	@Override
	protected void initData() {
		this.lockFistPullDown();
		super.initData();
		dataRefresh();
		showRefreshView();
	}

	@Override
	protected void setAdapter(BaseAdapter adapter) {
		// The adapter passed in is ignored; a MineTopicAdapter over the base dataList, tagged with
		// from, is used instead.
		super.setAdapter(new MineTopicAdapter(this.getActivity(), this.dataList, this.from));
	}
	
	@Override
	protected void setBackLayout(CommonLoadingBackBase commonBackBase, boolean hasData){
		super.setBackLayout(commonBackBase, hasData);
		((CommonLoadingBackDefault) commonBackBase).setNullTipsShow("暂无创建或关注的圈子哦", null, null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The "mainEntity" key matches the extra that ZoneTopicTrendAdapter puts into the detail
		// intent.
		super.returnMainEntity(requestCode, resultCode, intent, "mainEntity");
	}
}
