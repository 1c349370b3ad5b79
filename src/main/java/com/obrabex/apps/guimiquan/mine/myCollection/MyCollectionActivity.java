/*
 * Lists collection entries of four kinds in a pull-to-refresh list, loading them through
 * MyCollectionLogic and switching between the list and a tips view for the loading, empty and
 * error states. The activity owns the list that MyCollectionAdapter renders, so every load or
 * delete changes that list in place and then calls notifyDataSetChanged. A refresh replaces the
 * list, scrolling to the bottom appends the next page keyed by the last entry's id, a tap opens a
 * detail or web screen chosen by entry type, and a long press opens a menu whose delete callback
 * removes the row.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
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

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {
	String php = ServerCfg.HOST + "/mobi/v5/collect/thread_list.json";
	
	private MyCollectionAdapter adapter;
	private ScrollListView scrollListView;
	private MyCollectionLogic logic;
	/**
	 * Shared by reference with MyCollectionAdapter, so it is the only store behind the rows:
	 * refresh clears and refills it, getMore appends to it, and a delete removes one entry from
	 * it.
	 */
	private List<MyCollectionEntity> list = new ArrayList<MyCollectionEntity>();
	/**
	 * Stays null if its construction fails in initDataTips, which is why every show method checks
	 * it before use.
	 */
	private PageDataTipsViewBusiness   _pageDataTipsViewBusiness;
	private SharePopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mycollection);
		
		// Order matters here: logic, the list view from init and the tips view from initDataTips
		// must all exist before showLoading and refresh use them.
		logic = new MyCollectionLogic(this);
		init();
		initDataTips();
		
		showLoading();
		refresh();
		
		// Created after the first request is sent; it is only used when a long press opens the
		// menu dialog.
		popupWindow = new SharePopupWindow(this,
				null, "2", "v190_postShare");
	}

	private void init() {
		findViewById(R.id.head_title_btn_back2).setOnClickListener(this);
		((TextView)findViewById(R.id.head_title_txt2)).setText("我的收藏");
		
		scrollListView = (ScrollListView)findViewById(R.id.mycollection_scroll);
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
		
		adapter = new MyCollectionAdapter(this, list);
		scrollListView.getRefreshableView().setAdapter(adapter);
		scrollListView.getRefreshableView().setOnItemLongClickListener(new ItemLongClick());
		scrollListView.getRefreshableView().setOnItemClickListener(new ItemClick());
	}
	
	private class ItemLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				final int position, long arg3) {
			// Positions outside the list are ignored rather than used as an index.
			if(position >= 0 && position < list.size()) {
				MyCollectionEntity entity = list.get(position);
				new MyCollectionMenuDialog(MyCollectionActivity.this, 
						entity, popupWindow, new MyCollectionMenuDialog.CollectionCallback() {
							
							@Override
							public void onDeletedSucc() {
								// Removes the entry at the position captured when the menu was
								// opened, then showIfNull switches to the empty tips if that was
								// the last entry.
								list.remove(position);
								adapter.notifyDataSetChanged();
								showIfNull();
							}
						}).show();
			}
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	}
	
	private class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if(position >= 0 && position < list.size()) {
				MyCollectionEntity entity = list.get(position);
				// Each type opens a different screen; a hair-style entry without its nested entity
				// is ignored, and an unknown type does nothing.
				switch (entity.getType()) {
				case MyCollectionEntity.TYPE_POST:
					itemClickPost(entity);
					break;
				case MyCollectionEntity.TYPE_HERAT_HOLE:
					ActivityJump.startHeartHoleDetailActivity(MyCollectionActivity.this, 
						entity.getHeartHoleEntity().getTid());
					break;
				case MyCollectionEntity.TYPE_BEAUTY: // 美丽秘诀
					itemClickBeauty(entity);
					break;
				case MyCollectionEntity.TYPE_HAIR_STYLE: // 扎发大全
					MyCollectionHairStyleEntity hairStyleEntity = entity.getHairStyleEntity();
					if(hairStyleEntity != null) {
						ActivityJump.startHairStyleDetail(MyCollectionActivity.this, 
								hairStyleEntity.getId(), hairStyleEntity.getTitle());
					}
					break;
				default:
					break;
				}
					
			}
		}
		
	}

	private void itemClickBeauty(MyCollectionEntity entity) {
		MyCollectionBeautyEntity beautyEntity = entity.getBeautyEntity();
		Intent intent = new Intent();
		intent.setClass(this, H5Activity.class);
		intent.putExtra(H5Activity.INTENT_TITLE, "美丽秘诀");
		intent.putExtra(H5Activity.INTENT_URL, beautyEntity.getLink());
		startActivity(intent);
	}

	private void itemClickPost(MyCollectionEntity entity) {
		MainPostEntity postEntity = entity.getPostEntity();
		if(postEntity != null) {
			// A deleted post cannot be opened, so the tap shows the rules page at
			// H5URLConfig.PENALTY_URL instead of the detail screen.
			if(postEntity.isDeleted()) {
				Intent intent = new Intent();
				intent.setClass(this, H5Activity.class);
				intent.putExtra(H5Activity.INTENT_TITLE, "发言规范");
				intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.PENALTY_URL);
				startActivity(intent);
			}else {
				Intent intent = new Intent();
				intent.setClass(this, GmsDetailActivity.class);
				intent.putExtra("postEntity", entity.getPostEntity());
				startActivity(intent);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_title_btn_back2:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void initDataTips(){
		View dataTipsView   = findViewById(R.id.mycollection_layout_data_tips);
		// Any exception while wrapping the tips view is only printed, so the activity then runs
		// without loading, empty or error tips.
		try {
			_pageDataTipsViewBusiness    = new PageDataTipsViewBusiness(dataTipsView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showLoading(){
		scrollListView.setVisibility(View.GONE);
		if(_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.showLoading();
		}
	}
	
	private void showData(){
		scrollListView.setVisibility(View.VISIBLE);
		if(_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.hide();
		}
	}
	
	/**
	 * Settles the view after the data changes: a non-empty list is shown, and an empty one is
	 * hidden behind the empty-collection tips; if there is no tips view, an empty list stays as it
	 * was.
	 */
	private void showIfNull(){
		if(list.size() > 0){
			showData();
		}
		else if(_pageDataTipsViewBusiness != null){
			scrollListView.setVisibility(View.GONE);
			PageDataTipsViewBusiness.DataState state = new PageDataTipsViewBusiness.StateBuilder()
					.setIconId(R.drawable.img_tips_default).setTips("暂无收藏内容")
					.create();
			_pageDataTipsViewBusiness.show(state);
		}
	}
	
	/**
	 * Always shows a network-error toast. The full-page error with a retry action appears only
	 * when nothing is loaded, so a failure never hides entries already on screen.
	 */
	private void showError(int ret){
		Tip.show(this,R.string.network_exception);
		if(list.size() > 0){
			return;
		}
		if(_pageDataTipsViewBusiness != null){
			scrollListView.setVisibility(View.GONE);
			PageDataTipsViewBusiness.DataState state = new PageDataTipsViewBusiness.StateBuilder()
					.setIconId(R.drawable.img_tips_default).setTips("加载出错")
					.setActionTips("点击重新加载")
					.setCallBack(new PageDataTipsViewBusiness.CallBack() {
						
						@Override
						public void onAction() {
							// A retry goes back through the loading state before requesting the
							// list again.
							showLoading();
							refresh();
						}
					}).create();
			_pageDataTipsViewBusiness.show(state);
		}
		
	}
	
	private void refresh() {
		ULog.d("refresh.....");
		
		// Opens a top action on the list, which each callback below closes with onTopActionSuccess
		// or onTopActionFailed.
		scrollListView.onTopAction();
		
		// refresh and getMore share getMyCollection and parseMyCollection; they differ only in the
		// cursor argument and in whether the result replaces the list or extends it.
		logic.getMyCollection("",new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				list.clear();
				// The cast relies on doParse returning the list built by parseMyCollection.
				List<MyCollectionEntity> tempList = (List<MyCollectionEntity>) response;
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				scrollListView.onTopActionSuccess(tempList.size());
				showIfNull();
			}
			
			@Override
			public void onError(int ret) {
				// Ends the top loading state so pull-to-refresh can be triggered again.
				scrollListView.onTopActionFailed();
				// With entries already showing, only a toast is raised; otherwise showError
				// replaces the list with the retry tips.
				if(list != null && list.size() > 0) {
					Tip.show(MyCollectionActivity.this, R.string.network_exception);
				}else {
					showError(ret);
				}
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return logic.parseMyCollection(jsonObject);
			}
		});
	}
	
	private void getMore() {
		ULog.d("getMore.....");
		
		scrollListView.onBottomAction();
		
		// The cursor is the id of the last loaded entry; with an empty list it stays the same
		// argument that refresh sends.
		String beforeId = "";
		if(list != null && list.size() > 0) {
			beforeId = list.get(list.size() - 1).getId();
		}
		
		logic.getMyCollection(beforeId,new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				List<MyCollectionEntity> tempList = (List<MyCollectionEntity>) response;
				// Unlike refresh, the results are appended, and a failure leaves the list
				// untouched apart from the toast.
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				scrollListView.onBottomActionSuccess(tempList.size());
			}
			
			@Override
			public void onError(int ret) {
				scrollListView.onBottomActionFailed();
				Tip.show(MyCollectionActivity.this, R.string.network_exception);
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return logic.parseMyCollection(jsonObject);
			}
		});
	}
	
}
