/*
 * Shows a topic feed in a pull-to-refresh list, with a header that holds an empty-feed prompt and
 * one recommended topic. Loading waits until the fragment is both visible and has its views:
 * setUserVisibleHint or onActivityCreated calls initData, which shows the cached list and then
 * runs refresh. Refresh and load-more fetch TOPIC_FEED_URL pages chained by the server's track
 * cursor, copy results into the DeadList cache and redraw through setView. A successful refresh
 * also starts recommendation polling, which reposts itself every 15 seconds on the shared Handler
 * until the fragment is hidden or destroyed.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.GmsTopicAdapter;
import com.obrabex.apps.guimiquan.commonList.GmsTopicItemView;
import com.obrabex.apps.guimiquan.commonList.GmsTopicRecommendItemView;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 贵觅说话题数据
 * */
public class GmsTopicFocusFragment extends Fragment{	
	
	/**
	 * Delay in milliseconds between recommendation polls (15 * 1000 = 15000 ms);
	 * startGetRecomendData uses it for every reschedule, including the retry while offline and the
	 * retry after a failed request.
	 */
	private static final int GET_RECOMMEND_DATA_DELAY = 15 * 1000;
	
	private static final String TOPIC_FEED_URL = ServerCfg.HOST_GMS + "/v1/my/topic_feed.json";
	private static final String RECOMMEND_URL = ServerCfg.HOST_GMS + "/v1/topic/recommend.json";
	
	private GmsTopicAdapter adapter;
	
	private View headView;	
	private ScrollListView listView;
	
	/**
	 * Paging cursor taken from the last parsed feed response; refresh asks for the first page with
	 * an empty cursor and then overwrites it, and dataGetMore sends it to get the next page.
	 */
	private String track = "";
	private Account account = null;
	/**
	 * Set by initData, so later visibility changes only restart polling instead of rebuilding the
	 * list; returnMainEntity ignores results until it is true.
	 */
	private boolean isInitData = false;
	/**
	 * Set in onCreateView once the views exist; setUserVisibleHint can arrive before that, while
	 * listView is still null, so it checks this flag before loading.
	 */
	private boolean isPrepareView = false;
	
	protected List<MainEntity> dataList;
	/**
	 * Stored copy of the feed, built in initData with this class's name; it is kept in step with
	 * dataList after each refresh, load-more and follow, so a later initData can show rows before
	 * the network answers.
	 */
	private DeadList<MainEntity> deadList;
	
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	
	private View headDataNullView;
	private View headRecommendView;	
	private GmsTopicRecommendItemView recommendItemView;
	
	/**
	 * Topic shown in the header recommendation slot, or null to hide the slot; set by each
	 * successful poll and cleared once the user follows it.
	 */
	private MainTopicEntity recommendTopicEntity;
	
	private Handler handler = new Handler();
	/**
	 * Posted with a delay by startGetRecomendData; because getRecommendData reschedules it on
	 * every outcome, the chain runs until removeCallbacks cancels it.
	 */
	private Runnable recommendDataRunnable = new Runnable() {
		
		@Override
		public void run() {
			getRecommendData();
		}
	};


	
	/**
	 * Three cases: first visible with views ready loads data; visible again after loading restarts
	 * polling after one delay; anything else (hidden, or views not yet built) cancels the pending
	 * poll.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && !isInitData && isPrepareView) {
			initData();
		}
		else if(isVisibleToUser && isInitData && isPrepareView) {
			startGetRecomendData();
		}
		else {
			handler.removeCallbacks(recommendDataRunnable);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MtaNewCfg.count(getActivity(), "v120_careCircle_pv");
	}
	
	@Override
	public void onDestroy() {
		// Cancels the pending poll so the Handler does not call getRecommendData after the
		// fragment is destroyed.
		handler.removeCallbacks(recommendDataRunnable);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View topView = inflater.inflate(R.layout.fragment_main_topic, container, false);
		initView(topView);
		isPrepareView = true;
		return topView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The account is read before any fetch because getRecommendData sends its auth values; the
		// visibility check covers a fragment that was already visible when setUserVisibleHint ran
		// before its views existed.
		super.onActivityCreated(savedInstanceState);
		LoginBusiness loginBusiness = new LoginBusiness(this.getActivity());
		this.account = loginBusiness.getAccount();
		if(getUserVisibleHint()) {
			initData();
		}
	}
	
	private void initView(View topView) {
		listView = (ScrollListView)topView.findViewById(R.id.main_topic_list);
		initHeadView();
		listView.getRefreshableView().addHeaderView(headView);
		
		// Pull-down shows the list and reloads from the first page; pull-up appends the next page
		// using track.
		listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			@Override
			public void onTopAction() {
				showDataView();
				refresh();	
			}
			
			@Override
			public void onBottomAction() {
				dataGetMore();
			}
		});
		
		initDataTips(topView);
	}
	
	private void initHeadView() {
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_topic_headview, null);
		headDataNullView = headView.findViewById(R.id.topic_headview_tips_layout);
		headRecommendView = headView.findViewById(R.id.topic_headview_recommend_layout);
		recommendItemView = new GmsTopicRecommendItemView(getActivity(), headRecommendView);
		headRecommendView.setBackgroundResource(R.color.main_recommend_bg);
		ImageView recommendImageView = (ImageView)headRecommendView.findViewById(R.id.item_topic_recommend_circle_img);
		recommendImageView.setImageResource(R.drawable.icon_topic_circle_recommend);
		
		View headDataNullBtnAction = headView.findViewById(R.id.topic_headview_tips_btn_action);
		headDataNullBtnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityJump.createTopic(getActivity());
			}
		});
	}
	
	private void initDataTips(View topView){
		View layoutNull = topView.findViewById(R.id.main_topic_layout_null);
		// A failure while setting up the tips view is only printed; every show method null-checks
		// pageDataTipsViewBusiness in case the constructor threw.
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(layoutNull);
			pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
			pageDataTipsViewBusiness.setErrorTips(getActivity().getString(R.string.network_exception));
			pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
				
				@Override
				public void onAction() {
					showLoadingView();
					refresh();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		showLoadingView();
		
	}
	
	/**
	 * Creates the list, cache and adapter; if the cache has entries they are shown at once and,
	 * when online, the refresh indicator appears, and a network refresh always follows.
	 */
	private void initData() {
		isInitData = true;
		dataList = new ArrayList<MainEntity>();
		deadList = new DeadList<MainEntity>(getActivity(), this.getClass().getName(), 100, null);
		adapter = new GmsTopicAdapter(getActivity(), dataList);
		listView.getRefreshableView().setAdapter(adapter);
		
		if(deadList!=null && deadList.size()>0){
			showCacheData();
			if(NetUtil.isConnected(getActivity())) {
				listView.setRefreshShow();	
			}
		}
		refresh();
	}
	
	private void showCacheData() {
		dataList.clear();
		dataList.addAll(deadList.getList());
		setView();
	}
	
	/**
	 * Requests the first page with an empty cursor; on success it cancels any queued poll before
	 * fetching a recommendation at once, so only one poll chain stays pending, then replaces the
	 * list and the cache.
	 */
	private void refresh() {
		listView.onTopAction();
		if(dataList==null){
			dataList = new ArrayList<MainEntity>();
		}
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object arg1) {
				// Responses that arrive after the activity is gone or finishing are dropped,
				// because the handlers touch views and use getActivity().
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				
				handler.removeCallbacks(recommendDataRunnable);
				getRecommendData();
				dataRefreshSuccess((List<MainEntity>) arg1);
			}
			
			@Override
			public void onError(int ret) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				dataRefreshFailed();
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				// The cursor is stored before the items are parsed, so the next load-more
				// continues from this response.
				track = jsonObject.getString("track");
				return doParseFunction(jsonObject);
			}

		};
		new CommonDataMaker().getTrackData(getActivity(), TOPIC_FEED_URL, "",new  HashMap<String, String>(), listener);
	}
	
	/**
	 * Each data item wraps a topic object plus newFollowCount and desc, which are copied onto the
	 * parsed topic entity; an item that yields no topic entity is still added, without those two
	 * values.
	 */
	private List<MainEntity> doParseFunction(JSONObject jsonObject) throws JSONException {
		List<MainEntity> mainEntityList = new ArrayList<MainEntity>();
		JSONArray dataArray = jsonObject.getJSONArray("data");
		for (int i = 0; i < dataArray.length(); i++) {
			JSONObject item = dataArray.getJSONObject(i);
			JSONObject topicObj = item.getJSONObject("topic");
			MainEntity mainEntity = MainParser.parseOneMainEntity(topicObj);
			
			int msgNumber = MainParser.getInt(item, "newFollowCount");
			String lastDesc = MainParser.getString(item, "desc");
			
			if(mainEntity.getTopicEntity() != null) {
				mainEntity.getTopicEntity().msgNumber = msgNumber;
				mainEntity.getTopicEntity().lastDesc = lastDesc;
			}
			
			mainEntityList.add(mainEntity);
		}
		return mainEntityList;
	}


	private void dataGetMore() {
		listView.onBottomAction();
		if(dataList==null){
			dataList = new ArrayList<MainEntity>();
		}
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object arg1) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				dataGetMoreSuccess((List<MainEntity>) arg1);		
			}
			
			@Override
			public void onError(int ret) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				dataGetMoreFailed();
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				track = jsonObject.getString("track");
				return doParseFunction(jsonObject);
			}

		};		
		// Sends the stored track so the server returns the page after the last one received.
		new CommonDataMaker().getTrackData(getActivity(), TOPIC_FEED_URL, track,new HashMap<String, String>(), listener);
	}
	
	/**
	 * Appends the page to both the list and the cache, then reports the number of new rows to the
	 * scroll view.
	 */
	private void dataGetMoreSuccess(List<MainEntity> list) {
		dataList.addAll(list);
		deadList.addAll(list);
		setView();
		listView.onBottomActionSuccess(list.size());
	}
	
	private void dataGetMoreFailed() {
		Tip.show(getActivity(), R.string.network_exception);
		
		listView.onBottomActionFailed();
	}
	
	/**
	 * Replaces rather than appends, so the cache holds only the latest first page; showNullView
	 * runs first so the empty prompt matches the new data.
	 */
	private void dataRefreshSuccess(List<MainEntity> list) {
		dataList.clear();
		dataList.addAll(list);
		deadList.clear();
		deadList.addAll(list);
		listView.onTopActionSuccess(list.size());
		showNullView();		
		setView();
	}

	/**
	 * Keeps the old rows, such as cached ones from initData, visible if there are any; otherwise
	 * it switches to the error page, whose action button runs refresh again.
	 */
	private void dataRefreshFailed() {
		if (dataList != null && dataList.size() > 0) {
			showDataView();
		} else {
			showErrorView();
		}
		Tip.show(getActivity(), R.string.network_exception);
		
		listView.onTopActionFailed();
	}
	
	private void setView() {
		showDataView();
		setRecommendView();
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs on every setView and binds a fresh callback each time, so the header always reflects
	 * the current recommendTopicEntity.
	 */
	private void setRecommendView() {
		if(recommendTopicEntity == null) {
			headRecommendView.setVisibility(View.GONE);
		}
		else {
			headRecommendView.setVisibility(View.VISIBLE);
			recommendItemView.setData(recommendTopicEntity, new GmsTopicItemView.IRecommendItemViewCallBack() {
				
				@Override
				public void onFocusSucc(MainTopicEntity topicEntity) {
					// After a follow, the topic's content becomes its last description, and it is
					// put at the top of the list and added to the cache; the slot is cleared, a
					// new recommendation is requested at once, and the topic's detail screen
					// opens.
					topicEntity.lastDesc = topicEntity.getContent();
					MainEntity mainEntity = new MainEntity(topicEntity);
					dataList.add(0, mainEntity);
					deadList.add(mainEntity);
					recommendTopicEntity = null;
					setView();
					// A size of 1 means the feed was empty before this follow, so the empty prompt
					// is hidden and the footer is told that no further rows arrived.
					if(dataList.size() == 1) {
						headDataNullView.setVisibility(View.GONE);
						listView.onBottomActionSuccess(0);
					}
					getRecommendData();
					
					goTopicDetailActivity(topicEntity);
				}
				
				@Override
				public void onCancelSucc(MainTopicEntity topicEntity) {
					
				}

				@Override
				public void itemClick() {
					MtaNewCfg.count(getActivity(), "v120_recommendCircle_click");
				}

				@Override
				public void focusBtnClick() {
					MtaNewCfg.count(getActivity(), "v120_recommendCircle_care_click");
				}
			});
		}
	}
	
	private void goTopicDetailActivity(MainTopicEntity topicEntity) {
		Intent intent = new Intent(getActivity(), TopicDetailActivity.class);		
		Bundle bundle = new Bundle();
		bundle.putSerializable("topicEntity", topicEntity);			
		intent.putExtras(bundle);		
		getActivity().startActivity(intent);
	}
	
	private void startGetRecomendData() {
		handler.removeCallbacks(recommendDataRunnable);
		handler.postDelayed(recommendDataRunnable, GET_RECOMMEND_DATA_DELAY);
	}
	
	/**
	 * Needs an attached activity; while offline it only reschedules itself, and success, a null
	 * result or an error each schedule the next poll.
	 */
	private void getRecommendData() {
		if (getActivity() == null) {
			return;
		}
		if(!NetUtil.isConnected(getActivity())) {
			startGetRecomendData();
			return ;
		}
		
		HttpRequestHelper helper = new HttpRequestHelper(getActivity(), new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				MainTopicEntity topicEntity = (MainTopicEntity)response;
				if(topicEntity != null) {
					recommendTopicEntity = topicEntity;
					setView();
				}
				else {
					ULog.d("get recommend data null");
				}
				startGetRecomendData();
			}
			
			@Override
			public void onError(int ret) {
				startGetRecomendData();
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				JSONObject dataObj = jsonObject.getJSONObject("data");
				MainEntity mainEntity = MainParser.parseOneMainEntity(dataObj);
				if(mainEntity.getTopicEntity() != null) {
					mainEntity.getTopicEntity().setType(2);
				}
				return mainEntity.getTopicEntity();
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
        // The auth values come from the account loaded in onActivityCreated.
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        helper.startGetting(RECOMMEND_URL, params);
	}
	
	private void showLoadingView() {
		listView.setVisibility(View.GONE);
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showLoading();
		}
	}
	
	private void showDataView() {
		listView.setVisibility(View.VISIBLE);
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.hide();
		}
	}
	
	private void showErrorView() {
		Tip.show(getActivity(), R.string.network_exception);
		listView.setVisibility(View.GONE);
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showError();
		}
	}
	
	/**
	 * Public so that a host can scroll the list to the top; does nothing until onCreateView has
	 * set listView.
	 */
	public void moveToTop() {
		if(listView!=null){
			GmqUtil.listviewScrollToTop(listView.getRefreshableView());	
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		returnMainEntity(requestCode, resultCode, data);
	}

	/**
	 * Applies a topic returned with request code 9 and RESULT_OK: the row with the same id is
	 * replaced if the topic is still followed or owned, or removed otherwise; only the first match
	 * changes, and nothing happens when no row matches.
	 */
	private void returnMainEntity(int requestCode, int resultCode, Intent data) {
		if (!isInitData) {
			return;
		}
		
		if (dataList == null) {
			return;
		}
		
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		if (requestCode != 9) {
			return;
		}
		
		if (data == null) {
			return;
		}
		MainTopicEntity topicEntity = (MainTopicEntity) data.getSerializableExtra("extra_topic_entity");
		if (topicEntity == null) {
			return;
		}
		MainEntity newEntity = new MainEntity();
		newEntity.setTopicEntity(topicEntity);
		for (int i = 0; i < dataList.size(); i++) {
			MainEntity oldEntity = dataList.get(i);
			if (!oldEntity.getId().equals(newEntity.getId())) {
				continue;
			}
			if (topicEntity.isFocused() || topicEntity.isOwned()) {
				dataList.set(i, newEntity);
			} else {
				dataList.remove(i);
			}
			if (listView != null && adapter != null) {
				showNullView();
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
			break;
		}
	}
	
	private void showNullView() {
		//话题是否显示‘无数据’页面
		if(dataList!=null && dataList.size()>0){
			headDataNullView.setVisibility(View.GONE);
		}else{
			// An empty list also hides the footer, so only the empty prompt shows in the header.
			headDataNullView.setVisibility(View.VISIBLE);
			listView.setiInVisibleFootView();
		}
	}
}
