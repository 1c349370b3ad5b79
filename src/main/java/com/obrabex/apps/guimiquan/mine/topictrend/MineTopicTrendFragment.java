/*
 * Lists MainEntity posts for either the current user or another user, chosen by the FROM argument,
 * with pull-down refresh, pull-up paging by before-id, and a tips view for the loading, empty and
 * error states. onActivityCreated must read the arguments and pick the endpoint before the first
 * refresh, because every request reads from and URL_TOPIC_LIST. A refresh replaces the contents of
 * dataList, paging appends to it, and onActivityResult patches one entry in place after it was
 * edited or deleted elsewhere. The adapter holds dataList by reference, so each change is followed
 * by notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.mine.topictrend;

import android.app.Activity;
import android.content.Intent;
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
import com.obrabex.apps.guimiquan.zone.ZoneTopicTrendAdapter;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineTopicTrendFragment extends Fragment implements ScrollBase.OnRefreshListener {
    
    /**
     * Argument keys and mode values shared with the host activity. FROM_MINE is 0, which is also
     * what getInt returns when the key is absent.
     */
    public static final String FROM = "from";
    public static final int FROM_MINE = 0;
    public static final int FROM_OTHER = 1;
    public static final String USER_ID = "user_id";
    
    private int from;
    private String userId;
	/**
	 * Set only by initData, so it is null until onActivityCreated has run.
	 */
	private String URL_TOPIC_LIST;

	private View contentView;
	private ScrollListView listView;
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;

	private List<MainEntity> dataList = new ArrayList<MainEntity>();
	private ZoneTopicTrendAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_main_topic, container, false);

		initListView();
		initDataTips();
		return contentView;
	}

	private void initListView() {
		listView = (ScrollListView) contentView.findViewById(R.id.main_topic_list);
		listView.setOnRefreshListener(this);
		adapter = new ZoneTopicTrendAdapter(getActivity(), dataList);
		listView.getRefreshableView().setAdapter(adapter);
	}
	
	private void initDataTips() {
        View tipView = contentView.findViewById(R.id.main_topic_layout_null);
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipView);
            pageDataTipsViewBusiness.setNullTips("暂无发布的内容哦");
            pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
            pageDataTipsViewBusiness.setErrorTips(
                    this.getActivity().getString(R.string.network_exception));
            // A retry shows the loading state first, then reloads the first page.
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                	showLoadingView();
                	refresh();
                }
            });
            // A click listener makes the tips view consume taps, so they don't reach the views
            // beneath it.
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	private void refresh() {
		// Puts the list into its top-refresh state. Both success and error report back through
		// onTopActionSuccess or onTopActionFailed, so the header resets either way.
		listView.onTopAction();
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object response) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				@SuppressWarnings("unchecked")
				List<MainEntity> temp = (List<MainEntity>) response;
				listView.onTopActionSuccess(temp.size());
				dataRefreshSuccess(temp);
			}

			@Override
			public void onError(int ret) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				listView.onTopActionFailed();
				dataRefreshFailed();
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return MainParser.parseMainEntity(jsonObject);
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		// Only for FROM_OTHER is the target user's id sent, while the user's own list needs no
		// id.
		if (FROM_OTHER == from) {
			params.put("userid", userId);
		}
		// An empty before-id asks for the newest page, whether the call comes from a pull-down,
		// the first load or a retry.
		new CommonDataMaker().getBeforeIdData(getActivity(), URL_TOPIC_LIST, "", params, listener);
	}
	
	private void showLoadingView() {
		listView.setVisibility(View.GONE);
		if (null != pageDataTipsViewBusiness) {
			pageDataTipsViewBusiness.showLoading();
		}
	}
	
	private void hideLoading () {
	    listView.setVisibility(View.VISIBLE);
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.hide();
        }
	}
	
	private void dataRefreshSuccess (List<MainEntity> adds) {
	    // An empty result leaves dataList untouched and shows the null tips.
	    if (0 != adds.size()) {
	        dataList.clear();
	        dataList.addAll(adds);
	        hideLoading();
	        adapter.notifyDataSetChanged();
	    } else {
	        showNull();
	    }
	}
	
	private void dataRefreshFailed () {
	        showErrorView();
	}
	
	private void dataGetMore() {
		listView.onBottomAction();
		String lastId = "";
		if (dataList.size() > 0) {
			// Older pages are asked for before the id of the last item: with ids 9, 8 and 7
			// loaded, the key is 7. An empty list sends "".
			lastId = dataList.get(dataList.size() - 1).getId();
		}
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object response) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				@SuppressWarnings("unchecked")
				List<MainEntity> temp = (List<MainEntity>) response;
				dataGetMoreSuccess(temp);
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
				return MainParser.parseMainEntity(jsonObject);
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		// 1 is the value of FROM_OTHER, so paging sends userid under the same rule as refresh.
		if (1 == from) {
			params.put("userid", userId);
		}
		new CommonDataMaker().getBeforeIdData(getActivity(), URL_TOPIC_LIST, lastId, params, listener);
	}

	private void dataGetMoreSuccess(List<MainEntity> adds) {
		listView.onBottomActionSuccess(adds.size());
		dataList.addAll(adds);
		adapter.notifyDataSetChanged();
	}

	private void dataGetMoreFailed() {
		Tip.show(getActivity(), R.string.network_exception);
		listView.onBottomActionFailed();
	}

	private void showNull () {
	    if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.showNull();
        }
	}
	
	private void showErrorView () {
	    Tip.show(getActivity(), R.string.network_exception);
	    // When items are already shown, a failed refresh keeps them and only shows a toast. The
	    // error tips replace the list only when nothing is loaded.
	    if (null != dataList && 0 < dataList.size()) {
	        return;
	    } else {
	        listView.setVisibility(View.GONE);
	        if (null != pageDataTipsViewBusiness) {
	            pageDataTipsViewBusiness.showError();
	        }
	    }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The order matters: from and userId must be read before initData picks the URL, and both
		// must be set before refresh sends the request.
		getData();
		
		initData();
		//加载数据
		showLoadingView();
		refresh();
	}

	private void getData() {
		from = getArguments().getInt(FROM);
		userId = getArguments().getString(USER_ID);
	}

	private void initData() {
	    // Any value other than FROM_MINE uses the per-user endpoint, which the requests pair with
	    // the userid parameter.
	    if (from == FROM_MINE) {
            URL_TOPIC_LIST = 
                    new StringBuilder().append(ServerCfg.HOST_GMS).append("/v1/my/topic_follows_list.json").toString();
        } 
        else {
            URL_TOPIC_LIST = 
                    new StringBuilder().append(ServerCfg.HOST_GMS).append("/v1/user/topic_follows_list.json").toString();
        }
	}
	
	@Override
	public void onTopAction() {
		refresh();
	}

	@Override
	public void onBottomAction() {
		dataGetMore();
	}
	
	@Override
	public void onActivityResult (final int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Only request code 1 with an OK result and data is handled. The extras hold the edited
	    // "mainEntity" and a "deleteEntity" flag.
	    if (Activity.RESULT_OK == resultCode &&
                1 == requestCode &&
                null != data) {
	        MainEntity mainEntity = (MainEntity) data.getExtras().get("mainEntity");
	        boolean isDelete = data.getBooleanExtra("deleteEntity", false);
	        
	        // Looks for an item with the same id. The edited copy replaces it at the same index,
	        // or the item is dropped if it was deleted: editing index 2 of 5 items keeps 5, while
	        // deleting it leaves 4.
	        for (int i = 0; i < dataList.size(); ++i) {
	            MainEntity pojo = dataList.get(i);
	            if (pojo.getId().equals(mainEntity.getId())) {
	                dataList.remove(i);
	                if (!isDelete) {
	                    dataList.add(i, mainEntity);
	                }
	                if (null != listView
	                        && null != adapter) {
	                    adapter.notifyDataSetChanged();
	                    listView.onRefreshComplete();
	                }
	                // The loop stops at the first match, so at most one entry changes.
	                break;
	            }
	        }
	    }
	}
}
