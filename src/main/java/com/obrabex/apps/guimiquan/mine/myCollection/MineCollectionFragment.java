/*
 * Shows the user's saved items in a pull-to-refresh list and opens the matching screen when one is
 * tapped. A pull at the top reloads from the start, and a pull at the bottom fetches the page
 * after the last loaded item. Both go through MyCollectionLogic, which also parses each response.
 * A single shared list backs the adapter, so each change to it is followed by
 * notifyDataSetChanged. While the list is empty, a tips view stands in for it, showing loading, an
 * empty message or an error with a retry action.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineCollectionFragment extends Fragment {
	
	private ScrollListView 		scrollListView;
	private MyCollectionAdapter adapter;
	/**
	 * This list is shared with the adapter and changed in place rather than replaced, so the
	 * adapter always sees the current items.
	 */
	private List<MyCollectionEntity> list 	= new ArrayList<MyCollectionEntity>();
	private MyCollectionLogic logic;
	private View 				contentView;
	private SharePopupWindow 	popupWindow;
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		contentView = inflater.inflate(R.layout.fragment_mine_collection, null);
		scrollListView = (ScrollListView) contentView.findViewById(R.id.mine_collection_scroll);
		return contentView;
	}
          
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// logic needs the activity, so it is built here rather than in onCreateView, before
		// setupView starts the first load.
		logic = new MyCollectionLogic(this.getActivity());
		setupView();
	}
	
	private void setupView(){
		initDataTips();
		setupListView();
		// The list stays hidden behind the loading tip until showIfNull or showError handles the
		// first response.
		showLoading();
		refresh();
	}

	//初始化页面
	private void setupListView(){
		
		scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

			@Override
			public void onTopAction() {
				refresh();
			}

			@Override
			public void onBottomAction() {
				getMore();
			}
		});

		adapter = new MyCollectionAdapter(getActivity(), list);
		// The adapter and click listeners go on the inner list view that ScrollListView wraps.
		scrollListView.getRefreshableView().setAdapter(adapter);
		scrollListView.getRefreshableView().setOnItemLongClickListener(new ItemLongClick());
		scrollListView.getRefreshableView().setOnItemClickListener(new ItemClick());
	}
	
	private void itemClickBeauty(final MyCollectionEntity entity){

		MyCollectionBeautyEntity beautyEntity = entity.getBeautyEntity();

		Intent intent = new Intent();
		intent.setClass(getActivity(), H5Activity.class);
		intent.putExtra(H5Activity.INTENT_TITLE, "美丽秘诀");
		intent.putExtra(H5Activity.INTENT_URL, beautyEntity.getLink());
		startActivity(intent);
	}

	private void itemClickPost(final MyCollectionEntity entity){
		MainPostEntity postEntity = entity.getPostEntity();
		// A collection entry with no post does nothing when tapped.
		if(postEntity != null){
			//贴子被删除提示
			if(postEntity.isDeleted()){
				Intent intent = new Intent();
				intent.setClass(getActivity(), H5Activity.class);
				intent.putExtra(H5Activity.INTENT_TITLE, "发言规范");
				intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.PENALTY_URL);
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(getActivity(), GmsDetailActivity.class);
				intent.putExtra("postEntity", entity.getPostEntity());
				startActivity(intent);
			}
		}
	}

	/**
	 * 页面底部（加载、空数据、加载异常...）
	 */
	private void initDataTips(){
		View view = contentView.findViewById(R.id.mine_collection_layout_data_tips);
		// If the tips view cannot be built, the field stays null and the tips methods below skip
		// their tips work, leaving only the list and toasts.
		try {
			_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//刷新列表数据
	private void refresh(){
		
		ULog.d("refresh.....");
		
		// This puts the list into its top-loading state, which onTopActionSuccess or
		// onTopActionFailed ends later.
		scrollListView.onTopAction();
		// An empty id asks for the first page.
		logic.getMyCollection("", new HttpRequestHelper.Callback(){

			@Override
			public void onSuccess(Object data) {
				
				// The response can arrive after the user has left, so this guard avoids touching
				// views of a finished or detached activity.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				
				// The list is cleared only on success, so a failed refresh keeps the old items on
				// screen.
				list.clear();
				dataRefreshSuccess((List<MyCollectionEntity>)data);
			}

			@Override
			public void onError(int errorCode) {

				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				
				dataRefreshFailed(errorCode);
			}

			@Override
			public Object doParse(JSONObject dataJsonObject) throws JSONException {
				return logic.parseMyCollection(dataJsonObject);
			}
		});
	}
	
	private void dataRefreshSuccess(List<MyCollectionEntity> tempList){
		list.addAll(tempList);
		adapter.notifyDataSetChanged();
		// This passes the size of the new batch, not the total size of the list.
		scrollListView.onTopActionSuccess(tempList.size());
		showIfNull();
	}
	
	private void dataRefreshFailed(int errorCode){
		scrollListView.onTopActionFailed();
		
		// With items already shown, a failed refresh only shows a toast. With none, showError also
		// replaces the list with a retry tip.
		if(list != null && list.size()>0){
			Tip.show(getActivity(), R.string.network_exception);
		}
		else{
			showError(errorCode);
		}
	}
	
	private void showError(int errorCode){
		Tip.show(getActivity(), R.string.network_exception);

		if(list.size() <= 0){
			if(_pageDataTipsViewBusiness != null){
				scrollListView.setVisibility(View.GONE);

				PageDataTipsViewBusiness.DataState dataState = new PageDataTipsViewBusiness.StateBuilder()
						.setIconId(R.drawable.img_tips_default)
						.setTips("加载出错")
						.setActionTips("点击重新加载")
						.setCallBack(new PageDataTipsViewBusiness.CallBack() {

							@Override
							public void onAction() {
								// Retry repeats the first load: it shows the loading tip, then
								// calls refresh.
								showLoading();
								refresh();
							}
						}).create();
				_pageDataTipsViewBusiness.show(dataState);
			}
		}
	}
	
	private void showLoading(){
		scrollListView.setVisibility(View.GONE);
		if(_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.showLoading();
		}
	}
	
	//获取更多数据
	private void getMore(){
		
		ULog.d("getMore.....");
		scrollListView.onBottomAction();
		
		String firstID = "";
		if(list != null && list.size() > 0){
			// The cursor is the id of the last loaded item, so the next page continues after it.
			// For example, with 20 items it is the id at index 19. For an empty list it stays "",
			// the same as a refresh.
			firstID = list.get(list.size()-1).getId();
		}
		
		logic.getMyCollection(firstID, new HttpRequestHelper.Callback(){

			@Override
			public void onSuccess(Object data) {

				List<MyCollectionEntity> tempList = (List<MyCollectionEntity>)data;
				// New items are appended after the ones already loaded.
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				scrollListView.onBottomActionSuccess(tempList.size());
			}

			@Override
			public void onError(int errorCode) {
				scrollListView.onBottomActionFailed();
				Tip.show(getActivity(), R.string.network_exception);
			}
			
			@Override
			public Object doParse(JSONObject dataJsonObject) throws JSONException {
				return logic.parseMyCollection(dataJsonObject);
			}
		});
	}
	
	/**
	 * 显示空页面
	 */
	private void showIfNull(){
		// If there are items, the list is shown. If there are none, the empty tip replaces it, and
		// unlike the error tip it has no retry action.
		if(list.size() > 0){
			showData();
		}else{
			if(_pageDataTipsViewBusiness != null){

				scrollListView.setVisibility(View.GONE);
				PageDataTipsViewBusiness.DataState dataState = new PageDataTipsViewBusiness.StateBuilder()
						.setIconId(R.drawable.img_tips_default)
						.setTips("暂无收藏内容").create();

				_pageDataTipsViewBusiness.show(dataState);
			}
		}
	}
	
	private void showData(){
		scrollListView.setVisibility(View.VISIBLE);
		if(_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.hide();
		}
	}
	
	private class ItemLongClick implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				final int position, long arg3) {
			// A position outside the list is ignored, and the long press is still consumed.
			if(position >= 0 && position < list.size()){
				MyCollectionEntity entity = list.get(position);
				new MyCollectionMenuDialog(getActivity(), entity, popupWindow, new MyCollectionMenuDialog.CollectionCallback(){

					@Override
					public void onDeletedSucc() {
						// position was captured when the menu opened, so the removal relies on the
						// list being unchanged since then.
						list.remove(position);
						adapter.notifyDataSetChanged();
						showIfNull();
					}}).show();
			}	
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}
	
	private class ItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if(position >= 0 && position < list.size()){
				MyCollectionEntity entity = list.get(position);
				// A type outside the four cases falls through and nothing happens.
				switch(entity.getType()){
				case 0: // post
					itemClickPost(entity);
					break;
				case 1: // heart hole
					ActivityJump.startHeartHoleDetailActivity(getActivity(), entity.getHeartHoleEntity().getTid());
					break;
				case 2: // beauty
					itemClickBeauty(entity);
					break;
				case 3: // hair style
					MyCollectionHairStyleEntity hairStyleEntity = entity.getHairStyleEntity();
					if(hairStyleEntity != null){
						ActivityJump.startHairStyleDetail(getActivity(),hairStyleEntity.getId(), hairStyleEntity.getTitle()); 
					}
					break;
				}
			}
		}
	}

}
