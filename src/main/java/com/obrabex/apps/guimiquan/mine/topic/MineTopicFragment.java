/*
 * Shows a paged list of MainEntity items from one fixed endpoint, with a tips view for the
 * loading, empty and error states. onCreateView builds the list and the tips, onActivityCreated
 * starts the first load, and the scroll list's bottom callback pages in older items. Both loads go
 * through CommonDataMaker.getBeforeIdData, parse the reply with MainParser, and ignore the result
 * once the activity is gone. The shared dataList backs the adapter: a first load replaces its
 * contents and paging appends to it.
 */
package com.obrabex.apps.guimiquan.mine.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineTopicFragment extends Fragment implements ScrollBase.OnRefreshListener {

    /**
     * One endpoint serves both the first page and older pages; the two requests differ only in the
     * before-id sent with it.
     */
    private static final String URL_TOPIC_LIST = ServerCfg.HOST + "/mobi/v6/my/topic_list.json";

    private View contentView;

    private ScrollListView listView;
    private MineTopicAdapter adapter;
    /**
     * The adapter holds this list by reference, so it is changed in place and each change is
     * followed by notifyDataSetChanged instead of a new list.
     */
    private ArrayList<MainEntity> dataList = new ArrayList<MainEntity>();
    private String track = "";
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Must run before initListView and initDataTips, which both look up children of
        // contentView.
        contentView = inflater.inflate(R.layout.fragment_main_topic, container, false);
        
        initListView();
        initDataTips();
        return contentView;
    }
    
    private void initDataTips() {
        View tipView = contentView.findViewById(R.id.main_topic_layout_null);
        // Any exception while wiring the tips is printed and swallowed. If the constructor itself
        // throws, the field stays null, which is why every show and hide helper checks it.
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipView);
            
            //设置空显示
            pageDataTipsViewBusiness.setNullTips("暂无圈子，赶紧去关注或创建一个圈子吧");
            pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
            pageDataTipsViewBusiness.setErrorTips(
                    getActivity().getString(R.string.network_exception));
            // Tapping the error action repeats the whole first load, including the loading state.
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    getDataFirstTime();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void initListView(){
        listView = (ScrollListView) contentView.findViewById(R.id.main_topic_list); 
        listView.disableHead(false);
        listView.setOnRefreshListener(this);
        adapter = new MineTopicAdapter(getActivity(), dataList, 0);
        listView.getRefreshableView().setAdapter(adapter);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has created the views.
        getDataFirstTime();
    }
    
    private void showLoadingView() {
        // The list is hidden while loading, and only hideLoading shows it again, so an empty or
        // failed first load leaves it hidden.
        listView.setVisibility(View.GONE);
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.showLoading();
        }
    }
    
    private void dataGetMore() {
        listView.onBottomAction();
        // The paging key is the id of the last loaded item: with ids 30, 29 and 28 loaded, the
        // request asks for entries before 28. An empty list sends "", the same key the first load
        // uses.
        String lastId = "";
        if( dataList.size() > 0 ) {
            lastId = dataList.get(dataList.size()-1).getId();
        }
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object response) {
                // The response arrives asynchronously, so views are left alone once the host
                // activity is gone or finishing.
                if(getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                
                @SuppressWarnings("unchecked")
                List<MainEntity> temp = (List<MainEntity>) response;
                dataGetMoreSuccess(temp);
            }
            
            @Override
            public void onError(int ret) {
                if(getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                
                dataGetMoreFailed();
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                // doParse turns the raw JSON into the List<MainEntity> that onSuccess casts back.
                return MainParser.parseMainEntity(jsonObject);
            }
        };
        new CommonDataMaker().getBeforeIdData(getActivity(), URL_TOPIC_LIST, lastId, new HashMap<String, String>(), listener);
    }
    
    private void dataGetMoreSuccess(List<MainEntity> adds) {
        // The list is told how many items arrived before they are appended.
        listView.onBottomActionSuccess(adds.size());
        dataList.addAll(adds);
        adapter.notifyDataSetChanged();
    }
    
    private void dataGetMoreFailed() {
        // A paging failure only shows a toast; items already loaded stay visible.
        Tip.show(getActivity(), R.string.network_exception);
        listView.onBottomActionFailed();
    }
    
    private void getDataFirstTime(){
        showLoadingView();
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object response) {
                if(getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                
                @SuppressWarnings("unchecked")
                List<MainEntity> temp = (List<MainEntity>) response;
                dataRefreshSuccess(temp);
            }
            
            @Override
            public void onError(int ret) {
                if(getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                
                dataRefreshFailed();
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return MainParser.parseMainEntity(jsonObject);
            }
        };
        // An empty before-id asks for the newest page.
        new CommonDataMaker().getBeforeIdData(getActivity(), URL_TOPIC_LIST, "", new HashMap<String, String>(), listener);
    }
    
    private void dataRefreshSuccess(List<MainEntity> adds) {
        // An empty first page leaves dataList as it was and swaps the loading tips for the null
        // tips, while the list stays hidden.
        if(adds.size() != 0) {
            dataList.clear();
            dataList.addAll(adds);
            hideLoading();
            adapter.notifyDataSetChanged();
        }
        else {
            showNull();
        }
    }
    
    private void showNull() {
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.showNull();
        }
    }
    
    private void hideLoading() {
        listView.setVisibility(View.VISIBLE);
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.hide();
        }
    }
    
    private void dataRefreshFailed() {
        showErrorView();
    }
    
    /**
     * Unlike a paging failure, a first-load failure hides the list and shows the error tips, whose
     * action retries getDataFirstTime.
     */
    private void showErrorView() {
        Tip.show(getActivity(), R.string.network_exception);
        listView.setVisibility(View.GONE);
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.showError();
        }
    }

	@Override
	public void onTopAction() {
		
	}

	@Override
	public void onBottomAction() {
		dataGetMore();
	}
}
