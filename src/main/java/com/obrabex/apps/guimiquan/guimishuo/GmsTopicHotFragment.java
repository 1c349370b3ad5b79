/*
 * Shows a pull-to-refresh list of topic posts from a paged stream endpoint, with a header holding
 * an empty-data tip and one recommended topic. Loading starts once in initData, when the view
 * exists and the fragment is visible: cached entries from the DeadList are shown first, then a
 * network refresh runs. A refresh replaces both the list and the cache. Load-more appends, sending
 * the track cursor saved from the last parsed response. The recommendation is fetched after each
 * successful refresh and then re-polled through a Handler while visible, and setView redraws list,
 * tips and header after every change.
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
import com.obrabex.apps.guimiquan.commonList.GmsTopicItemView;
import com.obrabex.apps.guimiquan.commonList.GmsTopicRecommendItemView;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimiquan.zone.ZoneTopicTrendAdapter;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GmsTopicHotFragment extends Fragment{

	/**
	 * Milliseconds: 15*1000 = 15000, so each poll is scheduled 15 seconds after the previous one
	 * finishes, succeeds or fails.
	 */
	private static final int GET_RECOMMEND_DATA_DELAY = 15*1000;
	private static final String TOPIC_HOT_URL = ServerCfg.HOST_GMS + "/v1/stream/thread_digest_follow.json";
	private static final String RECOMMEND_URL = ServerCfg.HOST_GMS + "/v1/topic/recommend.json";
	private ScrollListView listView;
	private ZoneTopicTrendAdapter adapter;
	/**
	 * Paging cursor read from the "track" field of each parsed response; refresh sends an empty
	 * string for the first page, load-more sends this value.
	 */
	private String track = "";
	private View headDataNullView,headRecommendView,headView;
	private GmsTopicRecommendItemView recommendItemView;
	/**
	 * Passed to the adapter in initData, then cleared and refilled in place rather than
	 * reassigned, followed by notifyDataSetChanged.
	 */
	private List<MainEntity> dataList;
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	private Account account = null;
    /**
     * Cached entries, read in initData to show rows before the network answers; replaced on
     * refresh and appended to on load-more.
     */
    private DeadList<MainEntity> deadList;
    /**
     * Current recommended topic; null until the first non-null recommend response, after which a
     * null response leaves the previous value in place.
     */
    private MainTopicEntity topicEntity;
	
    /**
     * On becoming visible with the view ready, this loads data the first time and only schedules a
     * recommendation poll on later visits. When hidden, or before the view exists, it cancels any
     * pending poll.
     */
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && !isInitData && isPrepareView){
			initData();
		}
		else if(isVisibleToUser && isInitData && isPrepareView){
			startGetRecomendData();
		}
		else{
			handler.removeCallbacks(recommendDataRunnable);
		}
			
	}
    
	@Override
	public void onResume() {
		super.onResume();
		MtaNewCfg.count(getActivity(), "v130_hotCircle_pv");
	}

	@Override
	public void onDestroyView() {
		// Cancels the pending poll, because the runnable leads to setView, which touches views of
		// this fragment.
		handler.removeCallbacks(recommendDataRunnable);
		super.onDestroyView();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) { 
    	View view = inflater.inflate(R.layout.fragment_main_topic,container,false);
    	initView(view);
    	// Resetting isInitData lets a recreated view load again, so initData builds a new adapter
    	// for the new list view.
    	isPrepareView = true;
    	isInitData = false;
    	return view; 
    }
    
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
    	super.onActivityCreated(savedInstanceState);
    	LoginBusiness loginBusiness = new LoginBusiness(getActivity());
    	// getRecommendData later reads auth values from this account.
    	account = loginBusiness.getAccount();
    	// Covers a fragment that was already visible before its view existed, a case
    	// setUserVisibleHint skipped because isPrepareView was still false.
    	if(getUserVisibleHint()){
    		initData();
    	}
    }
    
    /**
     * 保证初始化数据只进行一次
     */ 
    protected boolean isInitData = false;
    private boolean isPrepareView = false;
    
    //获取推荐数据
    private Handler handler = new Handler();
    /**
     * Only posted through startGetRecomendData, which removes it first, so at most one instance is
     * pending on this handler.
     */
    private Runnable recommendDataRunnable = new Runnable() {
		
		@Override
		public void run() {
			getRecommendData();
		}
	};
	
    private void initView(View view){
    	listView = (ScrollListView) view.findViewById(R.id.main_topic_list);
    	initHeadView();
    	// The header is added here, before initData sets the adapter; on older Android versions a
    	// ListView rejects addHeaderView after setAdapter.
    	listView.getRefreshableView().addHeaderView(headView);
    	listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

			@Override
			public void onTopAction() {
				refresh();
			}

			@Override
			public void onBottomAction() {
				dataGetMore();
			}
		});
    	
    	initDataTips(view);
    }
   
    private void initHeadView() {
    	 headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_topic_headview, null);
    	 headDataNullView = headView.findViewById(R.id.topic_headview_tips_layout);
    	 headRecommendView = headView.findViewById(R.id.topic_headview_recommend_layout);
    	 recommendItemView = new GmsTopicRecommendItemView(getActivity(), headRecommendView);
    	 headRecommendView.setBackgroundResource(R.color.main_recommend_bg);
    	 ImageView circleImg = (ImageView)headRecommendView.findViewById(R.id.item_topic_recommend_circle_img);
    	 circleImg.setImageResource(R.drawable.icon_topic_circle_recommend);
    	 headView.findViewById(R.id.topic_headview_tips_btn_action).setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View view) {
 				ActivityJump.createTopic(getActivity());
 			}
         });
    }

    private void initDataTips(View view){
		View tipView =  view.findViewById(R.id.main_topic_layout_null);
		// If building the tips helper fails, the error is printed and the field stays null; every
		// show method checks for null.
		try{
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipView);
			pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
			pageDataTipsViewBusiness.setErrorTips(getActivity().getString(R.string.network_exception));
			pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                	showLoadingView();
                    refresh();
                }
            });
		}catch(Exception e){
			e.printStackTrace();
		}
		// The list stays hidden behind the loading tip until cached or fresh data calls
		// showDataView.
		showLoadingView();
    }
    
	//初始化数据
	private void initData(){
		// Set first, so later visibility changes take the polling branch of setUserVisibleHint
		// instead of loading again.
		isInitData = true;
		dataList = new ArrayList<MainEntity>();
		// The cache is keyed by this class name, so it is read back across fragment instances.
		deadList = new DeadList<MainEntity>(getActivity(), getClass().getName(), 100, null);
        adapter = new ZoneTopicTrendAdapter(getActivity(), dataList);
        adapter.setFrom("v130_hotCircle_post_pv");
        listView.getRefreshableView().setAdapter(adapter);
        
		//cache
        if(null != deadList && deadList.size()>0){
        	showCacheData();
        	if(NetUtil.isConnected(getActivity()))
        		listView.setRefreshShow();
        }
        
        // The network refresh runs whether or not cached rows were shown.
        refresh();
	}
	
	private void showCacheData(){
    	dataList.clear();
    	dataList.addAll(deadList.getList());
    	setView();
    }
    
	//下拉刷新
	private void refresh(){	
		listView.onTopAction();
		
		if(dataList == null){
			dataList = new ArrayList<MainEntity>();
		}
		// Callbacks are skipped once the activity is gone or finishing. On success the pending
		// poll is cancelled and a recommendation is fetched at once, before the rows are replaced.
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object ret) {
				if(getActivity() != null && !getActivity().isFinishing()){
					handler.removeCallbacks(recommendDataRunnable);
					getRecommendData();
					dataRefreshSuccess((List<MainEntity>)ret);
				}
			}

			@Override
			public void onError(int ret) {
				if(getActivity() != null && !getActivity().isFinishing()){
					dataRefreshFailed();
				}
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				track = jsonObject.getString("track");
				return MainParser.parseMainEntity(jsonObject);
			}
			
		};
		
		CommonDataMaker commonDataMaker = new CommonDataMaker();
    	// An empty track asks for the first page.
    	commonDataMaker.getTrackData(getActivity(), TOPIC_HOT_URL, "", new HashMap<String,String>(), listener);
        
	}
	
	private void dataGetMore(){
		listView.onBottomAction();
		
		if(dataList == null){
			dataList = new ArrayList<MainEntity>();
		}
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object ret) {
				if(getActivity() != null && !getActivity().isFinishing()){
					dataGetMoreSuccess((List<MainEntity>)ret);
				}
			}

			@Override
			public void onError(int ret) {
				if(getActivity() != null && !getActivity().isFinishing()){
					dataGetMoreFailed();
				}
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				track = jsonObject.getString("track");
				return MainParser.parseMainEntity(jsonObject);
			}
			
		};
		CommonDataMaker commonDataMaker = new CommonDataMaker();
    	// Sends the saved track so the next page follows the last response.
    	commonDataMaker.getTrackData(getActivity(), TOPIC_HOT_URL, track, new HashMap<String,String>(), listener);
	}
		
	/**
	 * Appends to list and cache; the count passed on, zero for an empty page, lets the list view
	 * react to the end of data.
	 */
	private void dataGetMoreSuccess(List<MainEntity> adds){
		dataList.addAll(adds);
		deadList.addAll(adds);
		setView();
		listView.onBottomActionSuccess(adds.size());
	}
	
	private void dataGetMoreFailed(){
		Tip.show(getActivity(), R.string.network_exception);
		listView.onBottomActionFailed();
	}
	
	/**
	 * showNullView runs before setView, and setRecommendView may then hide the same tip again when
	 * no topic is held.
	 */
	private void dataRefreshSuccess(List<MainEntity> adds){
		dataList.clear();
		dataList.addAll(adds);
		deadList.clear();
		deadList.addAll(adds);
		listView.onTopActionSuccess(adds.size());
		
		showNullView();
		setView();
	}
	
    /**
     * 无数据提示
     */
    private void showNullView(){
    	// With no rows the tip is shown and the footer hidden, so no load-more footer appears
    	// under an empty list.
    	if(dataList!=null && dataList.size() >0){
    		headDataNullView.setVisibility(View.GONE);
    	}
    	else{
    		headDataNullView.setVisibility(View.VISIBLE);
    		listView.setiInVisibleFootView();
    	}
    }
	
	private void dataRefreshFailed(){
		// On failure, existing rows stay visible; only an empty list switches to the error page.
		if(dataList!=null && dataList.size() >0 ){
			showDataView();
		}
		else{
			showErrorView();
		}
		Tip.show(getActivity(), R.string.network_exception);
		listView.onTopActionFailed();
	}
	
	/**
	 * 主要后退后数据的更新
	 */
	private void setView(){
		// Called after every data or recommendation change.
		showDataView();
		setRecommendView();
		adapter.notifyDataSetChanged();
	}
	
	/**
     * 推荐
     */
	private void setRecommendView(){
		// Without a recommendation, both header parts are hidden.
		if(topicEntity == null){
			headRecommendView.setVisibility(View.GONE);
			headDataNullView.setVisibility(View.GONE);
		}
		else{
			headRecommendView.setVisibility(View.VISIBLE);
			recommendItemView.setData(topicEntity, new GmsTopicItemView.IRecommendItemViewCallBack(){
				@Override
				public void onFocusSucc(MainTopicEntity topicEntity) {
					headRecommendView.setVisibility(View.GONE);
					headDataNullView.setVisibility(View.GONE);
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
	private void goTopicDetailActivity(MainTopicEntity topicEntity){
		Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen receives the topic as a serializable extra under "topicEntity".
		bundle.putSerializable("topicEntity", topicEntity);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}
	
	
	/**
	 * 开始获取推荐话题
	 */
	private void startGetRecomendData(){
		// Schedules only while a view exists and the fragment is visible, so polling stops once
		// hidden or destroyed.
		handler.removeCallbacks(recommendDataRunnable);
		if(getView() != null && getUserVisibleHint()){
			handler.postDelayed(recommendDataRunnable, GET_RECOMMEND_DATA_DELAY);
		}
	}
	/**
	 * 获取推荐话题
	 */
	private void getRecommendData(){
		// Offline, no request is made but the poll is rescheduled, so fetching resumes when the
		// connection returns.
		if(!NetUtil.isConnected(getActivity())){
			startGetRecomendData();
			return;
		}
		
		HttpRequestHelper helper = new HttpRequestHelper(getActivity(), new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object ret) {
				MainTopicEntity newTopicEntity = (MainTopicEntity) ret;
				if(newTopicEntity != null){	
					topicEntity = newTopicEntity;
					setView();
				}
				else{
					ULog.d("get Recommend data null");
				}
				// Rescheduling after success and in onError keeps one continuous poll chain.
				startGetRecomendData();
			}
			
			@Override
			public void onError(int ret) {
				startGetRecomendData();
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				// The "data" object is parsed as one entry, and only its topic, possibly null, is
				// returned and marked with type 2.
				MainEntity mainEntity = MainParser.parseOneMainEntity(json.getJSONObject("data"));
				if(mainEntity.getTopicEntity() != null){
					mainEntity.getTopicEntity().setType(2);
				}
				return mainEntity.getTopicEntity();
			}
		}); 
		
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("auth", account.getAuth());
		params.put("pauth", account.getPauth());
		
		helper.startGetting(RECOMMEND_URL,params);
	}
	
	/**
	 * 显示获取数据提示界面
	 */
	private void showLoadingView(){
		listView.setVisibility(View.GONE);
		if(pageDataTipsViewBusiness != null){
			pageDataTipsViewBusiness.showLoading();
		}
	}
	
	/**
	 * 显示数据(隐藏获取数据提示界面)
	 */
	private void showDataView(){
		listView.setVisibility(View.VISIBLE);
		if(pageDataTipsViewBusiness != null){
			pageDataTipsViewBusiness.hide();
		}
	}
	
	private void showErrorView(){
    	Tip.show(getActivity(),R.string.network_exception);
		listView.setVisibility(View.GONE);
		if(pageDataTipsViewBusiness != null){
			pageDataTipsViewBusiness.showError();
		}
    }
	
	public void moveToTop(){
		// Guards calls made before onCreateView has created the list.
		if(null != listView){
			GmqUtil.listviewScrollToTop(listView.getRefreshableView());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		returnMainEntity(requestCode, resultCode, data,"mainEntity");
	}
	
	private void returnMainEntity(int requestCode, int resultCode, Intent data,String entityName){
		// Applies only after data is loaded, for request code 1 with RESULT_OK and an intent
		// carrying the entry. The first row with the same id is replaced at its index, or dropped
		// when "deleteEntity" is true; an id that matches no row changes nothing.
		if(isInitData && dataList!= null && resultCode == Activity.RESULT_OK){
			if(requestCode == 1 && data != null){
				MainEntity mainEntity = (MainEntity) data.getExtras().get(entityName);
				if(mainEntity == null)
					return;
				boolean isDelete = data.getBooleanExtra("deleteEntity", false);
				for(int i=0;i<dataList.size();i++){
					MainEntity pojo  = dataList.get(i);
					if(pojo.getId().equals(mainEntity.getId())){
						dataList.remove(i);
						if(!isDelete){
							dataList.add(i,mainEntity);
						}
						if(listView != null && adapter != null){
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
						}
						break;
					}
				}
			}
		}
	}
}
