/*
 * Shows the hot hairstyle list in two columns below a header of eight category buttons. onCreate
 * sets up the views, the tips overlay, the logic and the adapter, in that order, then loads data.
 * The first load uses the tips overlay for its loading and error states, while pull-to-refresh
 * reports through the ScrollListView. Both loads clear pairList in place and refill it with
 * addAllByPair, since the adapter holds that same list. Category buttons open the category screen
 * with a code and a title.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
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

public class HairstyleSetActivity extends BaseActivity implements View.OnClickListener {
	
	private View tipsView;
	private ScrollListView hotListView;
	
	private View header;
	private View nullView;
	
	/**
	 * Shared by reference with the adapter, so it must be changed in place, not replaced, or the
	 * adapter keeps showing the old list.
	 */
	private List<HairstylePairEntity> pairList = new ArrayList<HairstylePairEntity>();
	private HairstyleListViewAdapter adapter;

	private HairstyleLogic logic;
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hairstyle_set);
		
		init();
		
		getDataFirstTime();
	}
	
	/**
	 * initViews must come first because the tips setup and setupViews use tipsView and header. The
	 * adapter must exist before the reply from getDataFirstTime calls notifyDataSetChanged.
	 */
	private void init() {
		initViews();
		setupPageDataTips();
		logic = new HairstyleLogic(this);
		setupViews();
	}
	
	private void setupPageDataTips() {
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
			// Retrying from the error state reruns the first load, loading overlay included.
			pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
			pageDataTipsViewBusiness.setErrorTips(getString(R.string.network_exception));
			pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
				
				@Override
				public void onAction() {
					getDataFirstTime();
				}
			});
			// An empty click listener makes the overlay consume taps so they do not reach the list
			// beneath it.
			tipsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	private void initViews() {
		((TextView)findViewById(R.id.head_title_txt2)).setText(R.string.hairstyle_hairsytle_set);
		
		findViewById(R.id.head_title_btn_back2).setOnClickListener(this);
		hotListView = (ScrollListView) findViewById(R.id.hairstyle_set_hot_listview);
		
		tipsView = findViewById(R.id.hairstyle_set_layout_data_tips);
		
		header = getLayoutInflater().inflate(R.layout.item_hairstyle_set_header, null);
		header.findViewById(R.id.hairstyle_set_category_1).setOnClickListener(this);
		header.findViewById(R.id.hairstyle_set_category_2).setOnClickListener(this);
		header.findViewById(R.id.hairstyle_set_category_3).setOnClickListener(this);
		header.findViewById(R.id.hairstyle_set_category_4).setOnClickListener(this);
		
		header.findViewById(R.id.hairstyle_set_category_5).setOnClickListener(this);
		header.findViewById(R.id.hairstyle_set_category_6).setOnClickListener(this);
		header.findViewById(R.id.hairstyle_set_category_7).setOnClickListener(this);
		header.findViewById(R.id.hairstyle_set_category_8).setOnClickListener(this);
		
		// The empty-list notice sits inside the header, so it scrolls together with the category
		// buttons.
		nullView = header.findViewById(R.id.hairstyle_set_null_layout);
		
	}
	
	private void getDataFirstTime() {
		// These null checks cover the case where setupPageDataTips threw and its exception was
		// caught.
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showLoading();
		}
		logic.getHotStyle(new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				
				@SuppressWarnings("unchecked")
				List<HairstyleItemEntity> tempList = (List<HairstyleItemEntity>) response;
				
				hotListView.setVisibility(View.VISIBLE);
				if (pageDataTipsViewBusiness != null) {
					pageDataTipsViewBusiness.hide();
				}
				
				// An empty reply keeps any rows already shown and only reveals the empty notice.
				if (tempList.size() != 0 ) {
					pairList.clear();
					//有内容，并且从新排序
					logic.addAllByPair(pairList,tempList);
					adapter.notifyDataSetChanged();
					
				} else {
					nullView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(int ret) {
				pageDataTipsViewBusiness.showError();
				Tip.show(HairstyleSetActivity.this, R.string.network_exception);
			}

			@Override
			public Object doParse(JSONObject jsonObject)throws JSONException {
				return logic.parseList(jsonObject);
			}
		});
	}
	
	private void getRefreshData() {
		
		// Marks the start of the top refresh. Each reply path below ends it with
		// onTopActionSuccess or onTopActionFailed.
		hotListView.onTopAction();
		
		logic.getHotStyle(new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				
				@SuppressWarnings("unchecked")
				List<HairstyleItemEntity> tempList = (List<HairstyleItemEntity>) response;
				
				hotListView.onTopActionSuccess(tempList.size());
				
				// Unlike the first load, an empty refresh still clears the rows, shows the empty
				// notice and hides the footer. A non-empty refresh hides the notice.
				if (tempList.size() != 0 ) {
					nullView.setVisibility(View.GONE);
					hotListView.onBottomActionSuccess(0);
				} else {
					nullView.setVisibility(View.VISIBLE);
					hotListView.setiInVisibleFootView();
				}
				
				pairList.clear();
				logic.addAllByPair(pairList, tempList);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int ret) {
				hotListView.onTopActionFailed();
				Tip.show(HairstyleSetActivity.this, R.string.network_exception);
			}

			@Override
			public Object doParse(JSONObject jsonObject)throws JSONException {
				return logic.parseList(jsonObject);
			}
		});
	}
	
	private void setupViews() {
		
		// The header is added before setAdapter, an order that older ListView versions require.
		hotListView.getRefreshableView().addHeaderView(header);
		hotListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				//get数据
				getRefreshData();
			}
			
			@Override
			public void onBottomAction() {
			}
		});
		
		// The adapter wraps pairList itself, which stays empty until the first reply arrives.
		adapter = new HairstyleListViewAdapter(this, pairList);
		hotListView.getRefreshableView().setAdapter(adapter);
		
		//没有底部刷新
		hotListView.onBottomActionSuccess(0);
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Each category button maps to a fixed code from 1000 to 1007 and a display title, both
		// passed on to the category screen. The back button closes this screen.
		switch (v.getId()) {
		case R.id.hairstyle_set_category_1:
			 
			jumpToCategory("1000", "甜美");
			
			break;
			
		case R.id.hairstyle_set_category_2:
			
			jumpToCategory("1001", "优雅");
			
			break;
			
		case R.id.hairstyle_set_category_3:
			
			jumpToCategory("1002", "公主");
			
			break;
			
		case R.id.hairstyle_set_category_4:
			
			jumpToCategory("1003", "清新");
			break;
			
		case R.id.hairstyle_set_category_5:
			
			jumpToCategory("1004", "编发");
			break;
			
		case R.id.hairstyle_set_category_6:
			
			jumpToCategory("1005", "盘发");
			break;
			
		case R.id.hairstyle_set_category_7:
			
			jumpToCategory("1006", "马尾");
			break;
			
		case R.id.hairstyle_set_category_8:
			
			jumpToCategory("1007", "丸子头");
			break;
			

			
		case R.id.head_title_btn_back2:
			
			finish();
			
			break;

		default:
			break;
		}
		
	}
	
	private void jumpToCategory(String cate, String title) {
		
		// The click is counted under the category code before the category screen opens.
		MtaNewCfg.count(this, "v220_faxing_label_click", cate);
		
		Intent intent = new Intent(this, HairstyleCategoryActivity.class);
		intent.putExtra("cate", cate);
		intent.putExtra("title", title);
		
		startActivity(intent);
	}

}
