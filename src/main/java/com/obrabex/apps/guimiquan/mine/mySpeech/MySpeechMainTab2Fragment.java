/*
 * Lists entries fetched from a fixed endpoint, caches them per account in a DeadList, and lets the
 * user delete one with a long press. onCreate fixes the request settings and opens the cache. The
 * first onCreateView builds the view once, shows any cached rows and then starts a refresh.
 * Pull-down and pull-up on the ScrollListView call dataRefresh and dataGetMore. Their callbacks
 * replace or append to both dataList and the cache, then redraw. The layout helpers keep one rule:
 * a non-empty dataList shows the list and hides the back layout, while an empty one hides the list
 * and lets the back layout show its loading, empty or failed state.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.MineDataMaker;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySpeechMainTab2Fragment extends Fragment {
	
	/**
	 * Rows behind the adapter. From initScrollListView on, the adapter and the click listener hold
	 * this same list object, so refreshes clear and refill it in place instead of assigning a new
	 * list.
	 */
	private List<MySpeechReplyEntity> dataList;
	/**
	 * Stored copy of the rows, named by class name plus account uid so each account reads its own
	 * cache. showCache fills dataList from it when dataList is empty.
	 */
	private DeadList<MySpeechReplyEntity> deadList;
	private CommonLoadingBackBase backLayout;
	

	private int itemType;
	private BaseAdapter adapter;
	private ScrollListView listView;
	private View view;
	
	/** 是否使用翻页标识*/
	private boolean isTrack = false;
	/** 翻页标识*/
	private String track = "";
	private String bottomText = "";
	
	/**
	 * When false, showListView and hideListView do nothing; initView sets it to true.
	 */
	private boolean hideListView;
	/**
	 * True from onCreate until the first onCreateView has built the view, so later onCreateView
	 * calls reuse the same view and data.
	 */
	private boolean isNew;
	protected String deadListNameAdd = "";

	private String php = "";
	private Map<String,String> params;
	/** 备用的requestCode，可用于标识哪种類型請求*/
	private int requestCode;
	private int headViewNumber = 0;
	/**
	 * When true, initScrollListView calls lockPullDownUntilRequestBack on the list.
	 */
	private boolean lockFistPullDown = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are applied first, then any saved state. Both go through setData(Bundle),
		// which ignores the bundle and applies the same fixed settings, so the result is the same
		// either way.
		Bundle bundle = getArguments();
		setData(bundle);
		if(savedInstanceState != null) {
			setData(savedInstanceState);
		}
		
		dataList = new ArrayList<MySpeechReplyEntity>();
		
        // The uid is read only here. The DeadList that setData opened under the bare class name is
        // replaced by one whose name has the uid appended.
        deadListNameAdd = new LoginBusiness(getActivity()).getAccount().getUid();
		String deadListName = getClass().getName() + deadListNameAdd;
		deadList = new DeadList<MySpeechReplyEntity>(getActivity(),
                deadListName, 100, null);
		
		super.onCreate(savedInstanceState);
		isNew = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(isNew) {
			initView(inflater, container, savedInstanceState);
			initData();
			isNew = false;
		}
		// A View can have only one parent. On a later onCreateView the cached view may still sit
		// in the old container, so it is detached before being returned.
		ViewGroup viewGroup = (ViewGroup) view.getParent();
		if(viewGroup != null) {
			viewGroup.removeView(view);
		}
		return view;
	}	
	
	// 参数已固定，不读取bundle中的内容
	protected void setData(Bundle bundle) {
		
		// Fixed settings: request code 15, the post_list endpoint on ServerCfg.HOST, no extra
		// params, and id-based paging instead of track paging.
		int requestCode = 15;
		String php = ServerCfg.HOST + "/mobi/v5/my/post_list.json";
		Map<String,String> params = new HashMap<String,String>();
		setData(requestCode, php, params, false);
	}
	
	// 最后调用setData把该fragment和指定的requestCode关联起来
	protected void setData(int requestCode, String php, Map<String,String> params, boolean isTrack) {
		this.php = php;
		this.params = params;
		this.requestCode = requestCode;
		this.isTrack = isTrack;
		
		// Each call starts a new, empty dataList and opens the DeadList with the current
		// deadListNameAdd, which is still empty when called from onCreate.
		dataList = new ArrayList<MySpeechReplyEntity>();
		String deadListName = getClass().getName() + deadListNameAdd;
		deadList = new DeadList<MySpeechReplyEntity>(getActivity(),
                deadListName, 100, null);
	}
	
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = R.layout.common_fragment_new;
		initLayout(inflater, layoutId, container);
		listView = (ScrollListView) view.findViewById(R.id.common_activity_scrollListView);
		RelativeLayout backLayoutContainer = (RelativeLayout) view.findViewById(R.id.common_activity_back_layout_container);
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dataRefresh();
			}
		};
		
		// Tapping the back layout retries through dataRefresh. Its empty-state action passes a
		// Runnable that opens PostIndexActivity to FunctionControlBusiness.goPostGms, which
		// decides whether to run it.
		CommonLoadingBackDefault layout = new CommonLoadingBackDefault(getActivity(), listener);
		layout.setNullTipsShow("暂无内容，点击发帖", "点击发帖", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FunctionControlBusiness.getInstance().goPostGms(getActivity(), new Runnable() {
					
					@Override
					public void run() {
						Intent intent;
						intent = new Intent(getActivity(), PostIndexActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getActivity().startActivity(intent);
					}
				});
			}
		});
		// True lets the layout helpers toggle the list's visibility.
		boolean hideListView = true;
		setBackLayout(layout, hideListView);
		if(backLayout != null) {
			backLayoutContainer.addView(backLayout.getView());
		}
	}
	
	protected void initLayout(LayoutInflater inflater, int layoutId, ViewGroup container) {
		view = inflater.inflate(layoutId, container, false);
	}
	
	
	protected void initData() {
		String bottomText = getActivity().getResources().getString(R.string.scrollbottom_main);
		setBottomText(bottomText);

		// Order matters: the adapter and listeners are attached before showCache draws cached
		// rows. dataRefresh then requests fresh data, and showRefreshView calls setRefreshShow on
		// the list.
		initScrollListView(itemType);
		if(backLayout != null) {
			backLayout.beforeLoading();
		}
		hideListView();
		showCache();

		dataRefresh();
		showRefreshView();
	}

	private void initScrollListView(int itemType) {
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
		
		// Passing null adds no header, so headViewNumber stays 0 and list positions match dataList
		// indexes.
		addHeadView(null);
		// 设置点击事件
		
		MySpeechItemClickListenerMain  itemClickListener = new MySpeechItemClickListenerMain(getActivity(),dataList,headViewNumber,
				5);
		// The click listener gets the live dataList and the header count, so it sees later
		// refreshes without being rebuilt.
		setOnItemClickListener(itemClickListener);
		
		// 长按删除回复
		setOnItemLongListener(null);
		
		// 适配器
		MySpeechReplyAdapter adapter = new MySpeechReplyAdapter(getActivity(), dataList);
		setAdapter(adapter);
		
		if(lockFistPullDown) {
			listView.lockPullDownUntilRequestBack();
		}
	}
	
	protected void addHeadView(View view) {
		if(view != null){
			listView.getRefreshableView().addHeaderView(view);
			headViewNumber = 1;
		}
	}
	
	// 设置点击监听
	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if (listener != null) {
			listView.getRefreshableView().setOnItemClickListener(listener);
		}

	}
	
	// 设置长按监听
	
	protected void setOnItemLongListener(AdapterView.OnItemLongClickListener listener) {
		AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// Positions past the end of dataList are ignored. With no header, position is the
				// dataList index that deleteMyReply reads.
				if(position < getDataList().size()) {
					GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(
							getActivity(), "确定要删除该回复吗？删除回复扣5积分。", "删除", "取消", new GmqAlertDialog.Callback() {

							@Override
							public boolean onOk() {
								deleteMyReply(position);
								return true;
							}

							@Override
							public void onCancel() {
								
							}
						});
					gmqAlertDialog.show();
				}
				return false;
			}
		};
		listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
	};
	
	/**
	 * 删除回复
	 * @param position
	 */
	private void deleteMyReply(int position) {
		MtaNewCfg.count(getActivity(), "v180_delete", "delete_reply_my");
		
		String pid = "";
		// If the row is gone by the time the dialog is confirmed, the exception is logged and the
		// request is sent with an empty pid.
		try {
			pid = getDataList().get(position).getpId();
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
		
		HttpListener listener = new HttpListener() {
			@Override
			public void onReceive(int ret, JSONObject response) {
				// A ret of 0 counts as success. The list is then fetched again from the first page
				// rather than having the row removed locally.
				if(ret != 0) {
					Tip.show(getActivity(), R.string.myspeech_tip_deleted_reply_failed);
					return;
				}
				Tip.show(getActivity(), R.string.myspeech_tip_deleted_reply_success);
				dataRefresh();
			}

			@Override
			public void onError() {
				Tip.show(getActivity(), R.string.myspeech_tip_deleted_reply_failed);
			}
		};
		MineDataMaker maker = new MineDataMaker();
		maker.deleteMyReply(getActivity(), listener, pid);
	}
	
	// 设置适配器
	protected void setAdapter(BaseAdapter adapter) {
		if(adapter != null) {
			this.adapter = adapter;
			listView.getRefreshableView().setAdapter(adapter);
		}
	}
	
	// 设置底部提示语
	protected void setBottomText(String bottomText){
		if(bottomText != null){
			this.bottomText = bottomText;
		}
	}
	
	protected void setBackLayout(CommonLoadingBackBase layout, boolean hideListView) {
		this.hideListView = hideListView;
		backLayout = layout;
    }

	// 显示本地缓存数据
	protected void showCache() {
		if (dataList.size() == 0) {
			dataList.addAll(deadList.getList());
		}
		layoutBeforeLoading();
		refresh();
	}
	
	protected void dataRefresh(){
		listView.onTopAction();
		
		if(dataList == null) {
			dataList = new ArrayList<MySpeechReplyEntity>();
		}
		layoutOnLoading();
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object data) {
				// Results are dropped when the host activity is gone or finishing, so no view is
				// touched after it closes.
				if (getActivity() != null && !getActivity()
                        .isFinishing()) {
					dataRefreshSuccess((List<MySpeechReplyEntity>)data);
				}
			}
			@Override
			public void onError(int ret) {
				if (getActivity() != null && !getActivity()
                        .isFinishing()) {
					dataRefreshFailed();
				}
			}
			
			@Override
			public Object doParse (JSONObject jObj) throws JSONException {
				// Refresh and load-more parse the same shape: a "data" array of entries and, in
				// track mode, a "track" string stored as the next cursor. A missing key throws
				// JSONException, which goes to the helper's error handling.
				JSONArray jsonData = jObj.getJSONArray("data");
				List<MySpeechReplyEntity> adds = MainParser.parseReplyPojo(jsonData);
				if(isTrack) {
					track = jObj.getString("track");
				}
				return adds;
			}
		};
		
		if (getActivity() != null && !getActivity()
                .isFinishing()) {
			if (isTrack) {
				// A refresh always sends an empty cursor to ask for the first page.
				new CommonDataMaker().getTrackData(getActivity(), php, "", params, listener);
			}
			else {
				new CommonDataMaker().getBeforeIdData(getActivity(), php, "", params, listener);
			}
		}
		
	}
	
	private void dataRefreshSuccess(List<MySpeechReplyEntity> adds) {
		// A refresh replaces both the shown rows and the cache with the new page, so entries gone
		// from the server vanish from both.
		dataList.clear();
		dataList.addAll(adds);
		deadList.clear();
		deadList.addAll(adds);
		
		layoutLoadingSuccess(adds);
		
		adapter.notifyDataSetChanged();
		// The number of new rows is passed to the list's success handling for the top action.
		listView.onTopActionSuccess(adds.size());
	}
	
	private void dataRefreshFailed() {
		layoutLoadingFailed();
		
		GmsDataMaker.showConnectedErrorTip(getActivity());
		listView.onTopActionFailed();
    }
	

	private void dataGetMore() {
		listView.onBottomAction();
		
		if (dataList == null) {
			dataList = new ArrayList<MySpeechReplyEntity>();
		}
		layoutOnLoading();
		
		// Load-more continues after the last shown row. With 20 rows, lastId is the pId of
		// dataList.get(19); with none, it stays empty, just like a refresh.
		String lastId = "";
		if (dataList.size() > 0) {
			lastId = dataList.get(dataList.size()-1).getpId();
		}
		
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object data) {
				if (getActivity() != null && !getActivity()
                        .isFinishing()) {
					dataGetMoreSuccess((List<MySpeechReplyEntity>)data);
				}
			}
			@Override
			public void onError(int ret) {
				if (getActivity() != null && !getActivity()
                        .isFinishing()) {
					dataGetMoreFailed();
				}
			}
			
			@Override
			public Object doParse (JSONObject jObj) throws JSONException {
				JSONArray jsonData = jObj.getJSONArray("data");
				List<MySpeechReplyEntity> adds = MainParser.parseReplyPojo(jsonData);
				if(isTrack) {
					track = jObj.getString("track");
				}
				return adds;
			}
		};
		
		if (getActivity() != null && !getActivity()
                .isFinishing()) {
			if (isTrack) {
				// Track mode sends the cursor saved by the previous parse instead of a row id.
				new CommonDataMaker().getTrackData(getActivity(), php, track, params, listener);
			}
			else {
				new CommonDataMaker().getBeforeIdData(getActivity(), php, lastId, params, listener);
			}
		}
	}
	
	private void dataGetMoreSuccess(List<MySpeechReplyEntity> adds){
		// New pages are appended to both lists, so the cache grows with every page read.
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
	 * Before a request: cached rows show at once, otherwise the back layout shows its pre-loading
	 * state.
	 */
	private void layoutBeforeLoading() {
		if(dataList != null && dataList.size() > 0) {
			showListView();
			if(backLayout != null) {
				backLayout.hideSelf();
			}
		}
		else {
			hideListView();
			if(backLayout != null) {
				backLayout.beforeLoading();
			}
		}
	}
	
	private void layoutOnLoading() {
		if(dataList != null && dataList.size() > 0) {
			showListView();
			if(backLayout != null) {
				backLayout.hideSelf();
			}
		}
		else {
			hideListView();
			if(backLayout != null) {
				backLayout.onLoading();
			}
		}
	}
	
	/**
	 * With rows present the back layout hides. With none, it receives adds to decide what to show
	 * after loading.
	 */
	private void layoutLoadingSuccess(List<MySpeechReplyEntity> adds) {
		if(dataList != null && dataList.size() > 0) {
			showListView();
			if(backLayout != null) {
				backLayout.hideSelf();
			}
		}
		else {
			hideListView();
			if(backLayout != null) {
				backLayout.onLoadingSuccess(adds);
			}
		}
	}
	
	/**
	 * Cached or earlier rows stay visible after a failed request; only an empty list shows the
	 * back layout's failed state.
	 */
	private void layoutLoadingFailed() {
		if(dataList != null && dataList.size() > 0) {
			showListView();
			if(backLayout != null) {
				backLayout.hideSelf();
			}
		}
		else {
			hideListView();
			if(backLayout != null) {
				backLayout.onLoadingFailed();
			}
		}
	}
	
	private void showListView() {
		if(hideListView) {
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideListView() {
		if(hideListView) {
			listView.setVisibility(View.GONE);
		}
	}
	
	// 更新可见列表
	protected void refresh(){
		// Called from showCache before any request, so the adapter may be drawing cached rows
		// only.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listView.onRefreshComplete();
	}
	public List<MySpeechReplyEntity> getDataList() {
		return dataList;
	}
	
	/**
	 * 回到顶部
	 */
	public void moveToTop(){
		// listView is null until onCreateView has run, so an earlier call does nothing.
		if(listView != null) {
			GmqUtil.listviewScrollToTop(listView.getRefreshableView());
		}
	}
	
	
	
	public void lockFistPullDown() {
		lockFistPullDown = true;
	}
	
	private void showRefreshView() {
		if(listView != null){
			SwitchLogger.d("ulex", "showRefreshView.........");
			listView.setRefreshShow();
		}
	}
}
