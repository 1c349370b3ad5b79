/*
 * Shows a paged, pull-to-refresh list of TopicFocusData entries for one topic, and opens the zone
 * page for an entry's uid when its row is tapped. The view is built once per fragment instance:
 * onCreate raises a flag, onCreateView then inflates and runs init, and later onCreateView calls
 * return the cached view. init reads the account's auth values, wires the list, adapter and a
 * TopicCommonLoadingBackDefault placeholder, and starts the first load. loadData and its callbacks
 * share _focusDataList, which feeds the adapter. Depending on whether that list holds rows, they
 * show either the list or the placeholder.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.topic.focus.TopicFocusAdapter;
import com.obrabex.apps.guimiquan.topic.focus.TopicFocusData;
import com.obrabex.apps.guimiquan.topic.focus.TopicFocusLogic;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicDetailFocusFragment extends Fragment {

    private View view = null;
    private static final String TAG = TopicDetailFocusFragment.class.getSimpleName();
    private ScrollListView _listView;
    private TopicFocusAdapter _adapter;
    /**
     * Changed only in place: it is cleared and refilled on refresh and appended to on paging. Its
     * last entry's uid is the paging cursor.
     */
    private List<TopicFocusData> _focusDataList = null;
    private TopicFocusLogic _logic;
    private String _auth = null;
    private String _pauth = null;
    private CommonLoadingBackBase backLayout;
    private String topicId = null;
    /**
     * Set in onCreate and cleared after the first inflation, so a recreated view hierarchy reuses
     * the cached view and keeps the loaded rows.
     */
    private boolean isNew = false;
    
    /**
     * Call before the view is first created, because init loads with this id straight away.
     */
    public void setTopicId(String topicIdParam) {
        this.topicId = topicIdParam;
    }
    public ScrollListView getListView() {
        return this._listView;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(isNew) {
            view = inflater.inflate(R.layout.topic_detail_common_fragment_new, container, false);
            init();
            isNew = false;
        }
        // Android throws if a view that already has a parent is added again, so the cached view
        // must be detached before it is returned.
        ViewGroup parent = (ViewGroup)view.getParent();
        //先从parent中移除，防止重复添加view
        if(parent != null)
            parent.removeView(view);
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isNew = true;
    }

    
    private void init() {
        // Auth values are read once here and reused by every later request.
        LoginBusiness business = new LoginBusiness(getActivity());
        Account account = business.getAccount();
        _auth = account.getAuth();
        _pauth = account.getPauth();
        _logic = new TopicFocusLogic(getActivity());
        _listView = (ScrollListView) view.findViewById(R.id.common_activity_scrollListView);
        _focusDataList = new ArrayList<TopicFocusData>();
        _adapter = new TopicFocusAdapter(_focusDataList, getActivity());

        _listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {
                loadData(true);                
            }
            @Override
            public void onBottomAction() {
                SwitchLogger.d(TAG, "onBottomAction");
                loadData(false);
            }
        });

        _listView.getRefreshableView().setAdapter(_adapter);
        // 锁定第一次下拉刷新
        _listView.lockPullDownUntilRequestBack();
        _listView.getRefreshableView().setOnItemClickListener(new ListItemClick());

        //before loading
        RelativeLayout backLayoutContainer = (RelativeLayout) view.findViewById(R.id.common_activity_back_layout_container);
        // Retry from the failure placeholder reruns a full refresh.
        backLayout = new TopicCommonLoadingBackDefault(getActivity(), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
        if (null != backLayout) {
            backLayoutContainer.addView(backLayout.getView());
            // The idle hint shows first; loadData below switches the placeholder to its loading
            // state at once.
            backLayout.beforeLoading();
        }
        loadData(true);
        
        
    }
    private void showListView() {
        if(_listView!=null)
            _listView.setVisibility(View.VISIBLE);
    }
    private void hideListView() {
        if(_listView!=null)
            _listView.setVisibility(View.GONE);
    }
    /**
     * Keeps existing rows visible during a reload; only an empty list gets the full-screen
     * spinner.
     */
    private void layoutOnLoading() {
        if (null != _focusDataList && _focusDataList.size() > 0) {
            showListView();
            if (null != backLayout) {
                backLayout.hideSelf();
            }
        } else {
            hideListView();
            if(null != backLayout) {
                backLayout.onLoading();
            }
        }
    }
    private void loadData(final boolean isRefresh) {
        layoutOnLoading();
        final Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("auth", _auth);
        mParams.put("pauth", _pauth);
        mParams.put("id", topicId);

        // Paging sends the last loaded uid as beforeid, and a refresh sends no cursor. Example:
        // with 20 rows, loading more passes the uid of row 19 (index 19).
        if(!isRefresh){
            if(_focusDataList.size() >0){
                mParams.put("beforeid", _focusDataList.get(_focusDataList.size()-1).getUid());
            }
        }
        // Marks which end of the list is busy, so the matching success or failure call in the
        // callback can end it.
        if (isRefresh) {
            _listView.onTopAction();
        } else {
            _listView.onBottomAction();
        }
        _logic.getDataByNet(new TopicFocusLogic.CallBack() {
            @Override
            public void onSuccess(List<TopicFocusData> focusDataList) {
                Activity activity = getActivity();
                // The callback can arrive after the fragment has left its activity; view updates
                // are then skipped.
                if(activity == null || activity.isFinishing())
                    return;
                
                if (!isRefresh) {
                    _focusDataList.addAll(focusDataList);
                } else {
                    _focusDataList.clear();
                    _focusDataList.addAll(focusDataList);
                }
                // The merged list's size, not the page's, decides the view, so an empty page while
                // paging keeps the existing rows shown.
                if (null != _focusDataList && _focusDataList.size() > 0) {                    
                    if (null != backLayout) {
                        backLayout.hideSelf();
                    }
                    showListView();
                } else {
                    if (null != backLayout) {
                        // Reached only when the merged list is empty, which means the fetched page
                        // is empty too, so the placeholder takes its empty-state branch.
                        backLayout.onLoadingSuccess(focusDataList);
                    }
                    hideListView();
                }
                _adapter.notifyDataSetChanged();
                if (isRefresh) {
                    // The list receives the size of this page, not the total row count.
                    _listView.onTopActionSuccess(focusDataList.size());
                } else {
                    _listView.onBottomActionSuccess(focusDataList.size());
                }
            }

            @Override
            public void onFail() {
                Activity activity = getActivity();
                if(activity == null || activity.isFinishing())
                    return;
                
                // A failure keeps rows already shown and uses the failure placeholder only when
                // nothing is loaded; the toast appears in both cases.
                if (null != _focusDataList && _focusDataList.size() > 0) {
                    if (null != backLayout) {
                        backLayout.hideSelf();
                    }
                    showListView();
                } else {
                    if(null != backLayout) {
                        backLayout.onLoadingFailed();
                    }
                    hideListView();
                }
                if(isRefresh) {
                    _listView.onTopActionFailed();
                } else {
                    _listView.onBottomActionFailed();
                }
                Tip.show(getActivity(),"网络错误，请重试~");
            }

        }, mParams);
    }

    
    private class ListItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions past the last entry belong to a footer row. Example: with 10 entries,
            // position 10 is the footer and opens nothing.
            if(position > _focusDataList.size() - 1) {
                SwitchLogger.e(TAG , "click foot view");
            } else {
                int from = 5;
                String uid = _focusDataList.get(position).getUid();
                ActivityJump.startActivityToZoneMain(getActivity(), uid, from, false);
             
            }

        }

    }
}
