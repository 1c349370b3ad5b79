/*
 * Routes item clicks from a feed list to the matching detail screen or action. It first maps the
 * list position to an entry by subtracting the header count, then switches on the entry's type.
 * Posts and topics open detail screens through startActivityForResult with the caller's request
 * code. Heart-hole entries open their own detail screen. System items and group ads also send a
 * click report to the server before following their link or opening the group.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainHeartHoleEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.common.entity.MainSystemItemEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.GmsHeartHoleDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainEntityItemClickListener implements AdapterView.OnItemClickListener {
	private final String LOG_TAG = MainEntityItemClickListener.class.getSimpleName();
	private List<MainEntity> mainEntityList;
	private Activity activity;
	/**
	 * Number of header rows the ListView puts before the data, subtracted from every click
	 * position.
	 */
	private int listViewHeadNum = 0;
	/**
	 * Passed through to startActivityForResult. Values 24 and 21 also switch on extra behaviour
	 * below.
	 */
	private int requestCode = -1;
	
	public MainEntityItemClickListener(Activity context, List<MainEntity> mainEntityList, int listViewHeadNum, int requestCode){
		this.activity = context;
		this.mainEntityList = mainEntityList;
		this.listViewHeadNum = listViewHeadNum;
		this.requestCode = requestCode;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: with 2 headers, position 5 maps to index 3, while position 1 maps to -1 and is
		// ignored. Footer rows past the list end are ignored too.
		int modPosition = position - listViewHeadNum;
		SwitchLogger.d(LOG_TAG, LOG_TAG + ",position："+position + "，listViewHeadNum："+listViewHeadNum+",index："+modPosition);
		if (modPosition < 0 || modPosition >= mainEntityList.size()) {
			return;
		}
		
		MainEntity mainEntity = mainEntityList.get(modPosition);
		// Type 1 is a post, 2 a topic, 3 a system item, 5 a heart hole and 6 a group ad. Any other
		// type does nothing.
		switch (mainEntity.getType()) {
		case 1:
			// With request code 24 the click is counted and the soft keyboard is hidden before the
			// post opens.
			if(24 == requestCode){
				MtaNewCfg.count(activity, "v191_post_click"); 
				GmqUtil.hideSoftInput(activity, view);
			}
			postEntityClick(mainEntity);
			break;
		case 3:
			systemEntityClick(mainEntity);
			break;
		case 2:
			if(24 == requestCode){
				GmqUtil.hideSoftInput(activity, view);
				MtaNewCfg.count(activity, "v191_topic_click"); 
			}
			topicEntityClick(mainEntity);
			break;
		case 5:
			heartHoleClick(mainEntity);
			break;
		case 6:
			groupEntityClick(mainEntity);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 群组广告列表点击
	 * @param mainEntity
	 */
	private void groupEntityClick(MainEntity mainEntity) {
		MtaNewCfg.count(activity, "v191_advertising_click", "v210_click_group");
		
		// The click is reported before the login check, so it is sent whether or not the user is
		// logged in.
		reportRecommendClick(mainEntity.getId());
		
		if(!new LoginBusiness(activity).isLogon()){
			new LoginBusiness(activity).showLoginDialog(null);
		}else{
			ActivityJump.startGroupInfoActivity(activity, mainEntity.getId(), "from_groupAd");
		}
		
		
		
		
	}
	
	/**
	 * 上报群组广告点击量
	 * @param groupId
	 */
	private void reportRecommendClick(String groupId) {
		// Fire-and-forget report with the account's auth values and the group id. Every callback
		// is empty, so the result is ignored.
		String RECOMMEND_CLICK = ServerCfg.HOST + "/mobi/v6/group/recommend_click.json";
		Map<String,String> params = new HashMap<String, String>();
		Account account = new LoginBusiness(activity).getAccount();
		params.put("auth", account.getAuth());
		params.put("pauth", account.getPauth());
		params.put("groupId", groupId);
		
		HttpRequestHelper helper = new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object obj) {
			}

			@Override
			public void onError(int ret) {
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				return null;
			}
		});
		
		helper.startGetting(RECOMMEND_CLICK, params);
	}

	/**
	 * Opens the detail screen with the entry's id and category background. Entries without
	 * heart-hole data are ignored.
	 */
	private void heartHoleClick(MainEntity mainEntity) {
		MainHeartHoleEntity heartHoleEntity = mainEntity.getHeartHoleEntity();
		if (heartHoleEntity != null) {
			Intent intent = new Intent(activity, GmsHeartHoleDetailActivity.class);
			intent.putExtra("intent_key_id", heartHoleEntity.getTid());
			intent.putExtra("intent_key_category", heartHoleEntity.getCateGoryBg());
			activity.startActivity(intent);
		}
	}

	/**
	 * 跳转到帖子详情页面
	 * @param mainEntity
	 */
	private void postEntityClick(MainEntity mainEntity) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(activity, GmsDetailActivity.class);
		// Request code 21 tells the detail screen it was opened from a topic detail page.
		if(requestCode == 21){
			bundle.putInt("from_activity", GmsDetailActivity.FROM_ACTIVITY_TOPIC_DETAIL);
		}
		bundle.putSerializable("mainEntity", mainEntity);
		intent.putExtras(bundle);
		
		MainPostEntity postEntity = mainEntity.getPostEntity();
		if (postEntity != null) {
			// An advert click is reported only when post data exists. The detail screen opens
			// either way.
			MainEntityUtils.advertClickReport(activity, postEntity.getAdvertiseId(), "v191_click_post");
		}
		
		this.activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 点击话题列表跳转到相应的话题详情页面
	 * @param mainEntity
	 */
	private void topicEntityClick(MainEntity mainEntity) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(activity, TopicDetailActivity.class);
		// The topic entity is passed as-is, even when null. Advert reporting below runs only when
		// it is present.
		bundle.putSerializable("topicEntity", mainEntity.getTopicEntity());
		intent.putExtras(bundle);
		
		MainTopicEntity topicEntity = mainEntity.getTopicEntity();
		if (topicEntity != null) {
			MainEntityUtils.advertClickReport(activity, topicEntity.getAdvertiseId(), "v191_click_topic");
		}
		
		this.activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Reports the item's id, then lets an optional registered hook see the item, then follows the
	 * item's link.
	 */
	private void systemEntityClick(MainEntity mainEntity) {
		MainSystemItemEntity systemEntity = mainEntity.getSystemEntity();
		reportBanner(systemEntity.getId());

		if (systemAdClick != null) {
			systemAdClick.onClick(systemEntity);
		}
		
		LinkFactory.execute(activity, systemEntity.getLink());
	}
	
	/**
	 * Optional hook. It stays null unless set, and then system-item clicks skip it.
	 */
	private OnSystemAdClick systemAdClick;
	public void setOnSystemAdClick(OnSystemAdClick systemAdClick) {
		this.systemAdClick = systemAdClick;
	}
	public interface OnSystemAdClick {
		void onClick(MainSystemItemEntity systemEntity);
	}
	
	private void reportBanner(String bannerId) {
		// Items without an id send no report.
		if (null == bannerId) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", bannerId);

		// Built without a callback, so the request result is not handled.
		HttpRequestHelper helper = new HttpRequestHelper(activity, null);
		String REPORT_URL = ServerCfg.HOST + "/mobi/v6/banner/click_report.json";
		helper.startGetting(REPORT_URL, params);
	}
}
