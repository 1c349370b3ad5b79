/*
 * Base fragment for a pull-to-refresh list of MainEntity items. It loads pages over HTTP, keeps a
 * cache of them, and switches between the list and a placeholder for the loading, empty and error
 * states. Subclasses implement setData(Bundle) to read their arguments; the setData overloads
 * store the endpoint, request code, paging mode and params. The view is built once. Data setup
 * waits in initData until the fragment both has a view and is visible. Pull-down runs dataRefresh
 * and pull-up runs dataGetMore. Their callbacks change dataList in place and mirror it into the
 * deadList cache, which showCache replays.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonListFragment extends Fragment {
    
    /**
     * Installed by setAdapter and notified after each load, so the list redraws from dataList.
     */
    private BaseAdapter adapter;

    private CommonLoadingBackBase backLayout;

    /**
     * Named after the concrete class plus deadListNameAdd, so each subclass and suffix gets its
     * own cache; it is updated in step with dataList on every successful load.
     */
    private DeadList<MainEntity> deadList;

    /**
     * When true, the list is hidden while the placeholder shows and made visible again once there
     * are items; when false, list visibility is never changed.
     */
    private boolean hideListView;

    private ScrollListView listView;

    private Map<String, String> params;

    /**
     * Shared by reference with the adapter and item click listener built in initScrollListView,
     * which is why loads clear and refill this list instead of replacing it.
     */
    protected List<MainEntity> dataList;
    
    /**
     * Paging cursor copied from the last response's track field; read only when isTrack is set.
     */
    private String track = "";
    
    private String bottomText = "";
    
    /**
     * Must be set before onCreate builds the cache name, for example inside setData(Bundle), to
     * keep caches of two instances of one class apart.
     */
    protected String deadListNameAdd = "";
    
    private String php = "";
    
    /**
     * Position offset passed to the click listener: 0 by default, 1 after addHeadView adds a
     * header.
     */
    private int headViewNumber = 0;
    
    /**
     * Set by lockFistPullDown; it only has an effect if set before initData runs
     * initScrollListView.
     */
    private boolean lockFirstPullDown = false;
    
    private View view;

    protected boolean isInitData = false;
    
    /**
     * True from onCreate until the first onCreateView, so the view is built only once per fragment
     * instance and reused when the view is recreated.
     */
    private boolean isNew;
    
    private int requestCode;
    
    /**
     * Set once a view exists; initData uses listView, so setUserVisibleHint must not call it
     * earlier.
     */
    private boolean isPrepareView = false;
    
    private boolean isTrack;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Lazy setup for pager use: runs the first time the fragment becomes visible, only after
        // onCreateView, and only once.
        if (isVisibleToUser && !isInitData && isPrepareView) {
            initData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
	    // Arguments are applied first and saved state second, so saved values win where both set
	    // the same field.
	    setData(bundle);
	    
	    if (null != savedInstanceState) {
	        setData(savedInstanceState);
	    }
	    
	    // Rebuilt after setData, replacing any list made there; the cache name uses
	    // deadListNameAdd as setData left it.
	    dataList = new ArrayList<MainEntity>();
        String deadListName = this.getClass().getName() + deadListNameAdd;
        
        deadList = new DeadList<MainEntity>(this.getActivity(), deadListName, 100, null);
        
        super.onCreate(savedInstanceState);
        
        isNew = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isNew) {
            initView(inflater, container, savedInstanceState);
            
            // A fragment that is already visible is set up at once; otherwise setUserVisibleHint
            // does it later.
            if (this.getUserVisibleHint()) {
                initData();
            }
            
            isNew = false;
        }
        
        // The same view is returned on every call, and a View can have only one parent, so it is
        // detached from its old container first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (null != parent) {
            parent.removeView(view);
        }
        
        isPrepareView = true;

        return view;
    }
    
    /**
     * @param requestCode 请求码，用于接收回调码的标识
     * @param isTrack track分页处理
     */
    protected void setData(int requestCode, String php, boolean isTrack, Map<String, String> params) {
        this.php = php;
        this.params = params;
        this.requestCode = requestCode;
        this.isTrack = isTrack;
        // Rebuilds the list and the cache the same way onCreate does, using deadListNameAdd as it
        // stands at this call.
        dataList = new ArrayList<MainEntity>();
        String deadListName = this.getClass().getName() + deadListNameAdd;
        
        deadList = new DeadList<MainEntity>(this.getActivity(), deadListName, 100, null);
    }
    
    protected void setData(int requestCode, Map<String, String> params, boolean isTrack) {
        setData(requestCode, CommonListActivity.PHP_STREAM_THREADS_LIST , isTrack, params);
    }
    
    protected abstract void setData(Bundle bundle);
    
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initLayout(inflater, R.layout.common_fragment_new, container);
        listView = (ScrollListView) view.findViewById(R.id.common_activity_scrollListView);
        RelativeLayout backLayoutContainer = (RelativeLayout) view.findViewById(R.id.common_activity_back_layout_container);
        CommonLoadingBackBase layout = new CommonLoadingBackDefault(getActivity(), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dataRefresh();
            }
        });
        // Passing true lets the layout methods hide the list while this placeholder is showing.
        setBackLayout(layout, true);
        if (null != backLayout) {
            backLayoutContainer.addView(backLayout.getView());
        }
        // Starts in the spinner state; initData later moves it to beforeLoading.
        layout.onLoading();
    }
    
    protected void initLayout(LayoutInflater inflater, int layoutId, ViewGroup container) {
        view = inflater.inflate(layoutId, container, false);
        
    }
    
    /**
     * Prepares the list and the placeholder but sends no request; loading starts from a pull-down,
     * the placeholder's retry click, or a subclass calling dataRefresh or showCache.
     */
    protected void initData() {
        isInitData = true;
        if (null != this.getActivity()) {
            this.setBottomText(this.getActivity().getString(R.string.scrollbottom_main));
        }
        initScrollListView();
        if (null != backLayout) {
            backLayout.beforeLoading();
        }
        hideListView();
    }

    private void initScrollListView() {
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            
            @Override
            public void onTopAction() {
                dataRefresh();
            }
            
            @Override
            public void onBottomAction() {
                dataGetMore();
            }
        });

        // Hook for subclasses. It runs before the click listener is created because headViewNumber
        // is passed by value, and it also runs before setAdapter.
        addHeadView(null);
        MainEntityItemClickListener itemClickListener = new MainEntityItemClickListener(getActivity(), dataList, headViewNumber, requestCode);
        setOnItemClickListener(itemClickListener);
        // Null is ignored, so no long-click handler is set unless a subclass overrides this call.
        setOnItemLongListener(null);
        MainEntityAdapter adapter = new MainEntityAdapter(getActivity(), dataList);
        if (requestCode == 21) {
            adapter.setActivityType(2);
        }
        setAdapter(adapter);
        
        // Locking is applied here because the list view only exists from this point on.
        if(this.lockFirstPullDown) {
        	listView.lockPullDownUntilRequestBack();
        }
    }
    
    /**
     * Does nothing for null; subclasses override this to add a header, which also shifts click
     * positions by one.
     */
    protected void addHeadView(View view) {
        if (null != view) {
            listView.getRefreshableView().addHeaderView(view);
            headViewNumber = 1;
        }
    }

    protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (null != listener) {
            listView.getRefreshableView().setOnItemClickListener(listener);
        }
    }
    
    protected void setOnItemLongListener(AdapterView.OnItemLongClickListener listener) {
        if (null != listener) {
            listView.getRefreshableView().setOnItemLongClickListener(listener);
        }
    }
    
    protected void setAdapter(BaseAdapter adapter) {
        if (null != adapter) {
            this.adapter = adapter;
            listView.getRefreshableView().setAdapter(adapter);
        }
    }
    
    protected void setBottomText(String bottomText) {
        if (null != bottomText) {
            this.bottomText = bottomText;
        }
    }
    
    protected void setBackLayout(CommonLoadingBackBase layout, boolean hideListView) {
        this.hideListView = hideListView;
        backLayout = layout;
    }
    
    /**
     * Fills from the cache only when nothing is loaded yet, so a populated list is not duplicated;
     * then shows either the list or the pre-load placeholder.
     */
    protected void showCache() {
        if (dataList.size() == 0) {
            dataList.addAll(deadList.getList());
        }
        layoutBeforeLoading();
        refresh();
    }
    
    /**
     * Reloads from the start: the request sends an empty cursor, and on success the list and the
     * cache are replaced rather than extended.
     */
    protected void dataRefresh() {
        ULog.d("datarefresh...........php=" + php);
        listView.onTopAction();
        if (null == dataList) {
            dataList = new ArrayList<MainEntity>();
        }
        layoutOnLoading();
        
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object obj) {
                // A response can arrive after the activity has gone; returning here avoids
                // touching views of a detached fragment.
                if(null==getActivity() || getActivity().isFinishing()) {
                    return;
                }
                dataRefreshSuccess((List<MainEntity>)obj);
            }

            @Override
            public void onError(int errCode) {
                if(null==getActivity() || getActivity().isFinishing()) {
                    return;
                }
                dataRefreshFailed();
            }

            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                // doParse runs before onSuccess, so track is already updated when the next
                // dataGetMore reads it; in track mode a response without a track field throws
                // JSONException.
                List<MainEntity> adds = MainParser.parseMainEntity(jsonObj);
                if (isTrack) {
                    track = jsonObj.getString("track");
                }
                return adds;
            }
            
        };
        
        // Both requests need the activity, so nothing is sent when it is missing or finishing.
        if(null!=getActivity() && !getActivity().isFinishing()) {
            if (isTrack) {
                new CommonDataMaker().getTrackData(getActivity(), php, "", params, listener);
            }
            else {
                new CommonDataMaker().getBeforeIdData(getActivity(), php, "", params, listener);
            }
        }
    }

    /**
     * Clears and refills in place so the adapter keeps the same list. The placeholder state is
     * picked after the update because it checks dataList's size.
     */
    private void dataRefreshSuccess(List<MainEntity> adds) {
        dataList.clear();
        dataList.addAll(adds);
        
        deadList.clear();
        deadList.addAll(adds);
        
        layoutLoadingSuccess(adds);

        adapter.notifyDataSetChanged();
        // The item count lets the scroll view finish its top action with the number of loaded
        // items.
        listView.onTopActionSuccess(adds.size());
    }

    private void dataRefreshFailed() {
        layoutLoadingFailed();
        // The error tip appears even when cached items stay visible; the placeholder shows the
        // failure only when the list is empty.
        GmsDataMaker.showConnectedErrorTip(getActivity());
        listView.onTopActionFailed();
    }
    
    /**
     * Loads the next page and appends it. Track mode sends the track from the previous response;
     * otherwise it sends the last item's id. For example, items with ids 7, 8, 9 send 9, and an
     * empty list sends an empty string.
     */
    protected void dataGetMore() {
        listView.onBottomAction();
        if (null == dataList) {
            dataList = new ArrayList<MainEntity>();
        }
        layoutOnLoading();
        
        String lastId = "";
        if (dataList.size() > 0) {
            lastId = dataList.get(dataList.size() - 1).getId();
        }
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object obj) {
                if(null==getActivity() || getActivity().isFinishing()) {
                    return;
                }
                dataGetMoreSuccess((List<MainEntity>)obj);
            }

            @Override
            public void onError(int errCode) {
                if(null==getActivity() || getActivity().isFinishing()) {
                    return;
                }
                dataGetMoreFailed();
            }

            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                List<MainEntity> adds = MainParser.parseMainEntity(jsonObj);
                if (isTrack) {
                    track = jsonObj.getString("track");
                }
                return adds;
            }
            
        };
        
        if(null!=getActivity() && !getActivity().isFinishing()) {
            if (isTrack) {
                new CommonDataMaker().getTrackData(getActivity(), php, track, params, listener);
            }
            else {
                new CommonDataMaker().getBeforeIdData(getActivity(), php, lastId, params, listener);
            }
        }
    }
    
    /**
     * Appends so that earlier pages stay, and the cache grows in the same way.
     */
    private void dataGetMoreSuccess(List<MainEntity> adds) {
        dataList.addAll(adds);
        deadList.addAll(adds);
        
        layoutLoadingSuccess(adds);

        adapter.notifyDataSetChanged();
        listView.onBottomActionSuccess(adds.size());
    }
    
    private void dataGetMoreFailed() {
        layoutLoadingFailed();
        GmsDataMaker.showConnectedErrorTip(getActivity());
        listView.onBottomActionFailed();
    }
    
    /**
     * Each layout method follows one rule: with items, show the list and hide the placeholder;
     * with none, hide the list and set the placeholder to the matching state. Here that state is
     * the pre-load one.
     */
    private void layoutBeforeLoading() {
        if (null != dataList && dataList.size() > 0) {
            showListView();
            
            if (null != backLayout) {
                backLayout.hideSelf();
            }
        }
        else {
            hideListView();
            
            if (null != backLayout) {
                backLayout.beforeLoading();
            }
        }
    }
    
    /**
     * Empty-list state here is the spinner shown during a request.
     */
    private void layoutOnLoading() {

        if (null != dataList && dataList.size() > 0) {
            showListView();
            
            if (null != backLayout) {
                backLayout.hideSelf();
            }
        }
        else {
            hideListView();
            
            if (null != backLayout) {
                backLayout.onLoading();
            }
        }
    }
    
    /**
     * Passes the new items so the placeholder can tell an empty response apart from a filled one.
     */
    private void layoutLoadingSuccess(List<MainEntity> adds) {
        if (null != dataList && dataList.size() > 0) {
            showListView();
            
            if (null != backLayout) {
                backLayout.hideSelf();
            }
        }
        else {
            hideListView();
            
            if (null != backLayout) {
                backLayout.onLoadingSuccess(adds);
            }
        }
    }
    
    private void layoutLoadingFailed() {
        if (null != dataList && dataList.size() > 0) {
            showListView();
            
            if (null != backLayout) {
                backLayout.hideSelf();
            }
        }
        else {
            hideListView();
            
            if (null != backLayout) {
                backLayout.onLoadingFailed();
            }
        }
    }
    
    private void showListView() {
        if (hideListView) {
            listView.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideListView() {
        if (hideListView) {
            listView.setVisibility(View.GONE);
        }
    }
    
    /**
     * adapter is null before initData, hence the check; onRefreshComplete ends any pull animation.
     */
    protected void refresh() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        listView.onRefreshComplete();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Applies an entity returned by another activity started with this fragment's requestCode,
     * matching it by id. For example, ids [4,5,6] with a returned entity of id 5 keep three items
     * with the new one in the middle, or become [4,6] when the deleteEntity extra is true. Only
     * the first match changes, and other results are ignored.
     */
    protected void returnMainEntity(int requestCode, int resultCode,
            Intent data, String key) {
        if (resultCode != Activity.RESULT_OK || requestCode != this.requestCode) {
            return;
        }
        if (null != data) {
            Bundle bundle = data.getExtras();
            
            MainEntity mainEntity = (MainEntity)bundle.get(key);
            boolean isDelete = data.getBooleanExtra("deleteEntity", false);
            for (int i=0; i < dataList.size(); i++) {
                MainEntity pojo = dataList.get(i);
                if (pojo.getId().equals(mainEntity.getId())) {
                    dataList.remove(i);
                    if (!isDelete) {
                        dataList.add(i, mainEntity);
                    }
                    
                    // refresh uses listView, which is null until the view has been built.
                    if (listView != null) {
                        refresh();
                    }
                    break;
                }
            }
        }
     }
    
    public List<MainEntity> getDataList() {
        return dataList;
    }
    
    public void moveToTop() {
        if(null != listView) {
            // Does nothing before the view exists.
            GmqUtil.listviewScrollToTop(listView.getRefreshableView());
        }
    }
    
    public void lockFistPullDown() {
        this.lockFirstPullDown = true;
    }
    
    public void showRefreshView() {
    	if(null != listView) {
    		// The refresh view is shown only while the network is connected.
    		if(NetUtil.isConnected(getActivity())) {
    		    SwitchLogger.d("ulex", "showRefreshView.........");
    		    listView.setRefreshShow();
    		}
    	}
    }
    
    public ScrollListView getListView() {
        return listView;
    }
}
