/*
 * Shows the feed of posts from topics the user follows, plus one recommended topic in the list
 * header. Loading starts lazily: initData runs the first time the fragment is both visible and has
 * a view, and each later showing only schedules the recommendation poll. Pull-to-refresh reloads
 * the first page. Bottom paging continues from the "track" cursor returned by the previous
 * response. Each page goes into dataList, which is the adapter's backing list, and is mirrored
 * into deadList, whose existing entries are shown before the first reply arrives. A Handler
 * reschedules the recommendation fetch every 15 seconds and is cancelled on hide or destroy.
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
import com.obrabex.apps.guimiquan.commonList.GmsTopicFollowAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

public class GmsTopicTrendFragment extends Fragment{
    /**
     * Delay in milliseconds between recommendation fetches, so 15000 means one poll every 15 s.
     */
    private static final int GET_RECOMMEND_DATA_DELAY=15000;
    private static final String TOPIC_FOLLOWS_URL=ServerCfg.HOST_GMS+"/v1/my/topic_follows.json";
    private static final String RECOMMEND_URL = ServerCfg.HOST_GMS+"/v1/topic/recommend.json";
    private ScrollListView listView;
    private GmsTopicFollowAdapter adapter;
    private List<MainEntity> dataList;
    private DeadList<MainEntity> deadList;
    /**
     * Paging cursor read from every response's "track" field. Refresh always requests with an
     * empty cursor, and dataGetMore sends back whatever the last response returned.
     */
    private String track = "";   
    private PageDataTipsViewBusiness pageDataTipsViewBusiness; 
    /**
     * Latest recommended topic; while it is null, setRecommendView hides both the recommendation
     * and the empty-state header parts.
     */
    private MainTopicEntity topicEntity;
    private View headView,headDataNullView,headRecommendView;
    private Account account = null;
    /**
     * Set by initData and reset by onCreateView, so a recreated view gets a fresh adapter on its
     * next visibility.
     */
    protected boolean isInitData = false;
    private boolean isPrepareView = false;
    
    /**
     * This can fire before onCreateView; isPrepareView is then false, so the call falls to the
     * else branch and only cancels polling. The first visible call with a view loads data, and
     * later visible calls only restart the 15 s poll.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isInitData && isPrepareView) {
            initData();
        }else if (isVisibleToUser && isInitData && isPrepareView) {
            startGetRecomendData();
        }else {
            handler.removeCallbacks(recommendDataRunnable);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MtaNewCfg.count(getActivity(), "v120_circleContent_pv");
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(recommendDataRunnable);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_topic, container, false);
        initView(view);
        // A new view has no adapter yet, so initData must run again for it.
        isInitData = false;
        isPrepareView = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The account has to be set before initData, because refresh success calls
        // getRecommendData, which reads account.getAuth().
        account = new LoginBusiness(getActivity()).getAccount();
        // This covers a fragment that is already visible when attached, where setUserVisibleHint
        // ran before the view existed and so did nothing.
        if (getUserVisibleHint()) {
            initData();
        }
    }
    
    private void initView(View view){
        listView = (ScrollListView)view.findViewById(R.id.main_topic_list);
        initHeadView();
        // The header is added here, before initData calls setAdapter; on older Android a ListView
        // rejects headers added after its adapter is set.
        listView.getRefreshableView().addHeaderView(headView);
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            public void onTopAction() {
                refresh();
            }

            public void onBottomAction() {
                dataGetMore();
                
            }
        });
        // The loading view is shown at the end, so the list stays hidden until cached or fetched
        // data arrives.
        initDataTips(view);
    }

    private void initHeadView() {
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_topic_headview, null);
        headDataNullView = headView.findViewById(R.id.topic_headview_tips_layout);
        headRecommendView = headView.findViewById(R.id.topic_headview_recommend_layout);
        recommendItemView = new GmsTopicRecommendItemView(getActivity(),headRecommendView);
        headRecommendView.setBackgroundResource(R.color.main_recommend_bg);
        ImageView recommendImg = (ImageView) headRecommendView.findViewById(R.id.item_topic_recommend_circle_img);
        recommendImg.setImageResource(R.drawable.icon_topic_circle_recommend);
        headView.findViewById(R.id.topic_headview_tips_btn_action).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ActivityJump.createTopic(getActivity());
            }
        });
    }

    /**
     * If the helper's constructor throws, pageDataTipsViewBusiness stays null; the show methods
     * check for null, so the page still works without tips.
     */
    private void initDataTips(View view){
        View tipView = view.findViewById(R.id.main_topic_layout_null);
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipView);
            pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
            pageDataTipsViewBusiness.setErrorTips(getActivity().getString(R.string.network_exception));
            // "Retry" from the error page shows the loader again and reloads the first page.
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack(){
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
     * Runs once per created view; isInitData keeps setUserVisibleHint and onActivityResult from acting
     * before the list and adapter exist.
     */
    private void initData(){
        isInitData=true;
        dataList  = new ArrayList<MainEntity>();
        // The cache is keyed by this class's name; if it already holds entries, they fill the list
        // at once and the refresh indicator shows when online, before the network refresh replaces
        // them.
        deadList = new DeadList<MainEntity>(getActivity(), getClass().getName(), 100, null);
        adapter = new GmsTopicFollowAdapter(getActivity(), dataList);
        listView.getRefreshableView().setAdapter(adapter);
        if(deadList != null && deadList.size() > 0){
            showCacheData();
            if(NetUtil.isConnected(getActivity())){
                listView.setRefreshShow();
            }     
        }
        refresh();
    }
    
    private void showCacheData(){
        dataList.clear();
        dataList.addAll(deadList.getList());
        setView();
    }
    
    /**
     * Loads the first page, always with an empty cursor. doParse runs before onSuccess, so track
     * is already updated when the result is applied.
     */
    private void refresh(){
        listView.onTopAction();    
        if (dataList == null) {
            dataList = new ArrayList<MainEntity>();
        }
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                // The reply can arrive after the fragment has detached or its activity is
                // finishing; touching views then is skipped.
                if(getActivity() == null || getActivity().isFinishing()) return;
                // Any pending poll is dropped, the recommendation is fetched at once, and that
                // fetch reschedules itself, so only one poll stays queued.
                handler.removeCallbacks(recommendDataRunnable);
                getRecommendData();//刷新成功后，不管文章有没有都获取推荐帖子
                dataRefreshSuccess((List<MainEntity>) data);
            }

            public void onError(int error) {
                if(getActivity() == null || getActivity().isFinishing()) return;
                dataRefreshFailed();
            }

            public Object doParse(JSONObject json) throws JSONException {
                // This local dataList shadows the field; the parsed page is handed to onSuccess as
                // data.
                track = json.getString("track");
                List<MainEntity>  dataList = MainParser.parseMainEntity(json);
                return dataList;  
            }              
        };
        new CommonDataMaker().getTrackData(getActivity(), TOPIC_FOLLOWS_URL, "", new HashMap<String, String>(), listener);
    }
    
    private void dataGetMore(){     
        listView.onBottomAction();  
        if (dataList == null) {
            dataList = new ArrayList<MainEntity>();
        }
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                if(getActivity() == null || getActivity().isFinishing()) return;
                dataGetMoreSuccess((List<MainEntity>) data);
            }

            public void onError(int error) {  
                if(getActivity() == null || getActivity().isFinishing()) return;
                dataGetMoreFailed();
            }

            public Object doParse(JSONObject json) throws JSONException {
                track = json.getString("track");
                List<MainEntity>  dataList = MainParser.parseMainEntity(json);
                return dataList;   
            }              
        };
        // Sends the cursor from the previous response so the server returns the following page.
        new CommonDataMaker().getTrackData(getActivity(), TOPIC_FOLLOWS_URL, track, new HashMap<String, String>(), listener);
    }

    /**
     * Appends to both the visible list and the cache. For example, 20 shown plus a page of 10
     * gives 30, and the list widget receives 10.
     */
    private void dataGetMoreSuccess(List<MainEntity> adds) {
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
     * Refresh replaces both the list and the cache, rather than merging into them.
     */
    private void dataRefreshSuccess(List<MainEntity> adds) {
        dataList.clear();
        dataList.addAll(adds);
        deadList.clear();
        deadList.addAll(adds);
        listView.onTopActionSuccess(adds.size());
        // Order matters here. setView runs after showNullView, and with no recommendation loaded
        // setRecommendView hides the empty-state header again, so the empty tip stays visible only
        // alongside a recommendation.
        showNullView();
        setView();
    } 
    
    private void showNullView(){
        if(dataList!=null && dataList.size() > 0){
            headDataNullView.setVisibility(View.GONE);
        }else{  
            headDataNullView.setVisibility(View.VISIBLE);
            // With no posts, the list footer is also hidden.
            listView.setiInVisibleFootView();
        }
    }
    
    /**
     * Existing rows stay on screen after a failed refresh; the full error page is used only when
     * there is nothing to show.
     */
    private void dataRefreshFailed() {
        if(dataList!=null && dataList.size() > 0){ 
            showDataView();
        }else {
            showErrorView();
        }  
        Tip.show(getActivity(), R.string.network_exception);
        listView.onTopActionFailed();             
    } 
       
    private void setView(){  
        showDataView();
        setRecommendView();
        adapter.notifyDataSetChanged();
    }
    
    private GmsTopicRecommendItemView recommendItemView;
    /**
     * The item view is rebound with a new callback on every setView, including after each page
     * load, not only when the recommendation changes.
     */
    private void setRecommendView() {
        if (topicEntity == null) {
            headRecommendView.setVisibility(View.GONE);
            headDataNullView.setVisibility(View.GONE);
        }else {
            
            headRecommendView.setVisibility(View.VISIBLE);
            recommendItemView.setData(topicEntity, new GmsTopicItemView.IRecommendItemViewCallBack() {
                
                @Override
                public void onFocusSucc(MainTopicEntity topicEntity) {
                    headRecommendView.setVisibility(View.GONE);
                    headDataNullView.setVisibility(View.GONE);
                    getRecommendData();
                    goTopicDetailActivity(topicEntity);
                }
                
                @Override
                public void onCancelSucc(MainTopicEntity topicEntity) {}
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
        Intent intent = new Intent(getActivity(),TopicDetailActivity.class);
        Bundle bundle=new Bundle();
        // The detail screen receives the whole entity, serialized under "topicEntity".
        bundle.putSerializable("topicEntity", topicEntity);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }
    
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so the posted
     * runnable runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable recommendDataRunnable = new Runnable() {
        
        @Override
        public void run() {
            getRecommendData();
        }
    };
    /**
     * Removing before posting keeps at most one recommendation fetch pending, however often this
     * is called.
     */
    private void startGetRecomendData(){
        handler.removeCallbacks(recommendDataRunnable);
        handler.postDelayed(recommendDataRunnable, GET_RECOMMEND_DATA_DELAY);
    }
    /**
     * Self-rescheduling poll: every path (offline, success, null result, error) ends with
     * startGetRecomendData, so it keeps running every 15 s until removeCallbacks is called on
     * hide or destroy.
     */
    private void getRecommendData(){
        if(getActivity() == null) return;
        if(!NetUtil.isConnected(getActivity())) {
            startGetRecomendData();
        }else {
            HttpRequestHelper httpRequestHelper = new HttpRequestHelper(getActivity(),new HttpRequestHelper.Callback() {

                @Override
                public void onSuccess(Object data) {
                    MainTopicEntity newTopicEntity = (MainTopicEntity) data;
                    if(newTopicEntity!=null) {
                        topicEntity = newTopicEntity;
                        setView();
                    }else{
                        ULog.d("get Recommend data null");
                    }
                    startGetRecomendData();
                }

                @Override
                public void onError(int error) {
                    startGetRecomendData();
                }

                @Override
                public Object doParse(JSONObject json) throws JSONException {
                    // The topic is read from the response's "data" object and given type 2 before
                    // being returned; a missing topic returns null, and onSuccess then only logs
                    // and reschedules.
                    MainEntity entity = MainParser.parseOneMainEntity(json.getJSONObject("data"));
                    if(entity.getTopicEntity()!=null){
                        entity.getTopicEntity().setType(2);
                    }
                    return entity.getTopicEntity();
                }
            });
            HashMap<String, String> params = new HashMap<String, String>();
            // The login tokens go as request parameters; account is the one loaded in
            // onActivityCreated.
            params.put("auth", account.getAuth());
            params.put("pauth", account.getPauth());
            httpRequestHelper.startGetting(RECOMMEND_URL, params);
        }
    }

    /**
     * The list and the tip page are alternatives, so showing one hides the other.
     */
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
     * This can be called before the view exists, so the null check keeps it a no-op then.
     */
    public void moveToTop() {
    	if (listView != null) {
    		GmqUtil.listviewScrollToTop(listView.getRefreshableView());
		}    	
    }   
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);   	
    	returnMainEntity(requestCode, resultCode, data, "mainEntity");	
	}
    
    /**
     * Handles only request code 1 with RESULT_OK and an intent. The first row whose id matches is
     * removed; if "deleteEntity" is not set, the returned entity is put back at the same index,
     * for example replacing index 3 in place. The deadList cache is left unchanged.
     */
    private void returnMainEntity(int requestCode, int resultCode, Intent data, String key){
    	if (isInitData) {
			if (dataList != null) {
				if (resultCode == Activity.RESULT_OK
	    				&& requestCode == 1
	    				&& data != null) {
	    			Bundle bundle = data.getExtras();
	    			MainEntity mainEntity = (MainEntity) bundle.get(key);
	    			if (mainEntity != null) {
						boolean isDelete=data.getBooleanExtra("deleteEntity", false);
						for (int i = 0; i < dataList.size(); i++) {
							MainEntity pojo = dataList.get(i);
							if (pojo.getId().equals(mainEntity.getId())) {
								dataList.remove(i);
								if(!isDelete){
									dataList.add(i, mainEntity);// 更新该对象
								}
								if (listView != null && adapter != null) {
									adapter.notifyDataSetChanged();
									listView.onRefreshComplete();
								}
								
								return;
							}
						}
					}
	    		}
			}
		}
    }

	
}
