/*
 * Shows one hairstyle category as a pull-to-refresh list that loads pages from the server.
 * onCreate reads the category and title from the intent extras, builds the views, the logic and
 * the tips overlay, then requests the first page. The first load, a pull-down refresh and a
 * pull-up load all call getCategyList and parse through logic.parseList. They share the list,
 * which the adapter displays, and the beforeId cursor. Refresh and the first load replace the
 * list, while load-more appends to it.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HairstyleCategoryActivity extends BaseActivity implements OnClickListener{
	private TextView titleTxt;
	private View backBtn;
	private View tipsView;// 页面状态提示
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	private ScrollListView listView;

	private String title;
	private String cate;
	/**
	 * Paging cursor: the id of the last item received. It is sent with load-more requests so the
	 * server returns the items that follow it.
	 */
	private String beforeId;
	private HairstyleListViewAdapter adapter;
	private HairstyleLogic logic;
	/**
	 * The adapter holds this same list instance, so it is changed in place and never reassigned.
	 */
	private List<HairstylePairEntity> list = new ArrayList<HairstylePairEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hairstyle_category);
		// Runs first because setupViews needs the title and the first load needs cate. The extras
		// must be present or getExtras() returns null and this throws.
		getIntentData();
		// The logic object and the tips business must exist before getDataFirstTime runs, so init
		// comes before it.
		init();
		setupViews();
		getDataFirstTime();
	}
	private void init(){
		initViews();
		logic = new HairstyleLogic(this);
		setupPageDataTips();
	}
	private void setupViews() {
		titleTxt.setText(title);
		backBtn.setOnClickListener(this);
		// 上拉/下拉刷新
		listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			@Override
			public void onTopAction() {
				getRefreshData();
			}

			@Override
			public void onBottomAction() {
				getMoreData();
				
			} 
		}); 
		adapter = new HairstyleListViewAdapter(this,list);
		listView.getRefreshableView().setAdapter(adapter);
	}
	private void setupPageDataTips() {
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
			pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
			pageDataTipsViewBusiness.setErrorTips(getString(R.string.network_exception));
			pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
				@Override
				public void onAction() {
					// The error view's action retries the full first load, including its loading
					// state.
					getDataFirstTime();
				}
			});
			pageDataTipsViewBusiness.setNullTips(getString(R.string.hairstyle_set_header_null));
			// An empty click listener makes the tips view clickable, so touches on it are consumed
			// instead of reaching views beneath it.
			tipsView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getIntentData(){
		cate = getIntent().getExtras().getString("cate");
		title = getIntent().getExtras().getString("title");
	}
	private void initViews(){
		titleTxt = (TextView) findViewById(R.id.head_title_txt2);
		backBtn = findViewById(R.id.head_title_btn_back2);
		tipsView = findViewById(R.id.hairstyle_category_layout_data_tips);
		listView = (ScrollListView) findViewById(R.id.hairstyle_category_listview);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.head_title_btn_back2:
			finish();
			break;
		}
	}
	private void getDataFirstTime() {
		if (pageDataTipsViewBusiness != null){
			pageDataTipsViewBusiness.showLoading();
		}
		// A null cursor asks for the first page.
		logic.getCategyList(cate, null, new HttpRequestHelper.Callback() {
			public void onError(int ret) {
				listView.onTopActionFailed();
				pageDataTipsViewBusiness.showError();
				Tip.show(HairstyleCategoryActivity.this, R.string.network_exception);
			}
			public void onSuccess(Object response) {
				@SuppressWarnings("unchecked")
				List<HairstyleItemEntity> temp = (List<HairstyleItemEntity>)response;
				if(temp.size()!=0){
					hidePage();
					listView.setVisibility(View.VISIBLE);
					// If the first page returns 20 items, beforeId becomes the 20th item's id, and
					// the next load-more continues from it.
					beforeId = temp.get(temp.size() - 1).getId();
					list.clear();
					// addAllByPair regroups the flat items into HairstylePairEntity rows before
					// the adapter sees them.
					logic.addAllByPair(list, temp);
				    adapter.notifyDataSetChanged();
				} else {
					// An empty first page shows the empty-state tips and leaves the list and the
					// cursor unchanged.
					showNullPage();
				}
			}
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				// Parsing happens in doParse, and its return value is the response object passed
				// to onSuccess.
				return logic.parseList(jsonObject);
			}
		});
	}

	private void showNullPage() {
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showNull();
		}		
	}
	private void hidePage() {
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.hide();
		}
	}

	private void getRefreshData() {
		listView.onTopAction();
		// Refresh restarts from the first page with a null cursor, whatever beforeId currently
		// holds.
		logic.getCategyList(cate, null, new HttpRequestHelper.Callback() {
		public void onError(int ret) {
			listView.onTopActionFailed();
			Tip.show(HairstyleCategoryActivity.this, R.string.network_exception);
		}
		public void onSuccess(Object response) {
			@SuppressWarnings("unchecked")
			List<HairstyleItemEntity> temp = (List<HairstyleItemEntity>)response;
			if(temp.size()!=0){
				beforeId = temp.get(temp.size() - 1).getId();
				hidePage();
			} else {
				showNullPage();
			}
			// The refresh result count goes to the list view, and the list is replaced even when
			// the response is empty, which leaves an empty list behind the empty-state tips.
			listView.onTopActionSuccess(temp.size());
			list.clear();
			logic.addAllByPair(list, temp);
			adapter.notifyDataSetChanged();
		}
		@Override
		public Object doParse(JSONObject jsonObject) throws JSONException {
			 return logic.parseList(jsonObject);
		}
	    });

	}

	private void getMoreData() {
		listView.onBottomAction();
		logic.getCategyList(cate, beforeId, new HttpRequestHelper.Callback() {
			
			public void onError(int ret) {
				listView.onBottomActionFailed();
				Tip.show(HairstyleCategoryActivity.this, R.string.network_exception);
			}

			public void onSuccess(Object response) {
				@SuppressWarnings("unchecked")
				List<HairstyleItemEntity> temp = (List<HairstyleItemEntity>)response;
				// The count is reported before the empty check, so the list view learns about an
				// empty page too. An empty page keeps the existing rows and the cursor.
				listView.onBottomActionSuccess(temp.size());
				if(temp.size()!=0){
					beforeId = temp.get(temp.size() - 1).getId();
					logic.addAllByPair(list, temp);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return logic.parseList(jsonObject);
			}
		});
	}
}
