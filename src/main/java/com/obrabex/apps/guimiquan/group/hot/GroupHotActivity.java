/*
 * Shows a grid of recommended chat groups fetched from the server, with a refresh button, a back
 * button and a header entry for creating a group. onCreate wires the views, then initData asks
 * GroupHotModel for the list. GroupHotRequestCallback either swaps the result into the hotEntities
 * list that GroupHotAdapter renders, or shows an empty or error tip through
 * PageDataTipsViewBusiness. The requestStatus flag and the track token are shared between request
 * and callback: the flag blocks refreshes while a request is pending, and the track from each
 * reply goes out with the next request. Opening a group or creating one first requires a logged-in
 * account.
 */
package com.obrabex.apps.guimiquan.group.hot;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.post.PostGridView;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupHotActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Intent extra naming the entry point; its value is only forwarded to the page-view statistic
	 * in onResume.
	 */
	public static final String FROM_KEY = "from_key";
	public static final String value_from_findList = "from_findList";
	public static final String value_from_myGroup = "from_myGroup";
	public static final String value_from_group_build = "from_build";
	
	/**
	 * Server check that must pass before the create-group screen opens.
	 */
	private static final String URL_GROUP_BUILD_CHECK = ServerCfg.HOST+"/mobi/v6/group/validate_group_build.json";
	
	private RelativeLayout topLayout = null;
	private PostGridView hotGridView = null;
	private List<GroupHotEntity> hotEntities = null;
	private GroupHotAdapter hotAdapter = null;
	
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness = null;
	private String track = "";
	private GroupHotModel hotModel = null;
	/**
	 * True from initData until either callback runs; the refresh button is ignored while it is
	 * set.
	 */
	private boolean requestStatus = false;
	/**
	 * Stays empty when the intent has no FROM_KEY extra.
	 */
	private String fromValue = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_hot);
		
		// Order matters. initView creates hotModel, the adapter and hotGridView, which initData
		// and scrollTop use. initDataTips runs before initData so the loading tip can be shown.
		initIntent();
		initDataTips();
		initView();
		initData();
		scrollTop();
	}
	
	public void initIntent() {
		Intent intent = getIntent();
		if (intent.hasExtra(FROM_KEY)) {
			fromValue = intent.getStringExtra(FROM_KEY);
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Counted on every resume, not only on creation, with the entry point as label.
	    MtaNewCfg.count(this, "v210_group_hotList_pv", fromValue);
	}

	private void initView() {
		// init instance
		hotModel = new GroupHotModel();
		// The adapter holds this same list instance, so later results must change it in place
		// rather than replace it.
		hotEntities = new ArrayList<GroupHotEntity>();
		hotAdapter = new GroupHotAdapter(GroupHotActivity.this, hotEntities);
		ImageButton backBtn = (ImageButton)findViewById(R.id.head_title_btn_back);
		ImageButton refreshBtn = (ImageButton) findViewById(R.id.head_title_btn_submit);
		TextView titleTxt = (TextView)findViewById(R.id.head_title_txt);
		
		// init style
		titleTxt.setText("热聊闺蜜群");
		refreshBtn.setImageResource(R.drawable.title_btn_refresh_selector);
		
		// init listener
		backBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		setTopLayout();
		hotGridView = (PostGridView)findViewById(R.id.group_hot_list);
		hotGridView.setAdapter(hotAdapter);
		hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Ignores taps while nothing has been loaded yet.
				if(hotEntities.size() == 0) return;
				
				GroupHotEntity hotEntity = hotEntities.get(position);
				if(hotEntity != null){
					LoginBusiness loginBusiness = new LoginBusiness(GroupHotActivity.this);
					// Logged-out users get the login dialog instead of the group page.
					if (!loginBusiness.isLogon()) {
					    loginBusiness.showLoginDialog(null);
					} else {
					    ActivityJump.startGroupInfoActivity(GroupHotActivity.this, hotEntity.getGroupId(), "from_groupHotlist");
					}
				}
			}
			
		});
		// setOverScrollMode exists from API level 9, so older devices skip it.
		if(Build.VERSION.SDK_INT>=9){
			View view=findViewById(R.id.group_hot_scrollview);
			view.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	private void setTopLayout() {
		topLayout = (RelativeLayout)findViewById(R.id.group_hot_create_layout);
		topLayout.setOnClickListener(this);
	}
	
	private void initDataTips(){
		View view = findViewById(R.id.group_hot_layout_data_tips);
		// If the helper cannot be built, the field stays null and every tip call below is skipped,
		// leaving only the grid visibility toggles.
		try {
		_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showGridView() {
		hotGridView.setVisibility(View.VISIBLE);
	}
	
	private void hideGridView(){
		hotGridView.setVisibility(View.GONE);
	}
	
	private void initData(){
		// Set before the request so a second refresh tap is ignored until a reply arrives.
		requestStatus = true;
		showLoading();
		scrollTop();
		// Sends the track from the previous reply; it is empty on the first load.
		hotModel.hotGroupRequest(this, track, new GroupHotRequestCallback());
	}
	
	private void showLoading(){
		if(_pageDataTipsViewBusiness != null) _pageDataTipsViewBusiness.showLoading();
		hideGridView();
	}
	
	private void showData(){
		if(_pageDataTipsViewBusiness != null) _pageDataTipsViewBusiness.hide();
		showGridView();
	}
	
	private class GroupHotRequestCallback implements GroupHotModel.GroupHotCallback{

		@Override
		public void onSuccess(String track, List<GroupHotEntity> hotEntities) {
			// A reply that arrives after the activity started finishing is dropped, and
			// requestStatus is left unchanged.
			if (isFinishing()) {
			    return;
			}
			requestStatus = false;
			// The track is stored even when the reply has no items.
			GroupHotActivity.this.track = track;
			if(hotEntities != null && hotEntities.size() > 0) {
				showData();
				// Replaces rather than appends, so the grid shows only the latest reply.
				GroupHotActivity.this.hotEntities.clear();
				GroupHotActivity.this.hotEntities.addAll(hotEntities);
				hotAdapter.notifyDataSetChanged();
			}else{
				// On an empty reply the previous items stay in hotEntities, but the grid is hidden
				// behind the empty tip.
				showIfNull();
			}
		}

		@Override
		public void onFail(int apiRet) {
			if (isFinishing()) {
                return;
            }
			// Clearing the flag lets the refresh button or the retry action start a new request.
			requestStatus = false;
			showError(apiRet);
		}
		
	}
	
	private void showIfNull(){
		// Without the tips helper nothing changes here, so the grid stays hidden from showLoading.
		if(_pageDataTipsViewBusiness != null) {
			hideGridView();
			PageDataTipsViewBusiness.DataState dataState = new PageDataTipsViewBusiness.StateBuilder()
			.setIconId(R.drawable.img_tips_default)
			.setTips("暂无群推荐，好东西总是抢得快呦，快去自己创建一个吧~")
			.create();

			_pageDataTipsViewBusiness.show(dataState);
		}
	}
	
	private void showError(int apiRet) {
		// The same network message is shown whatever apiRet is.
		Tip.show(this, R.string.network_exception);
		if (_pageDataTipsViewBusiness != null) {
			hideGridView();

			PageDataTipsViewBusiness.DataState dataState = new PageDataTipsViewBusiness.StateBuilder()
					.setIconId(R.drawable.img_tips_default)
					.setTips("加载出错")
					.setActionTips("点击重新加载")
					.setCallBack(new PageDataTipsViewBusiness.CallBack() {
						@Override
						public void onAction() {
							// Retry reruns the full load, including the loading tip and the scroll
							// to top.
							initData();
						}
					}).create();

			_pageDataTipsViewBusiness.show(dataState);
		}
	}

	@Override
	public void onClick(View v) {
	
		switch(v.getId()){
		case R.id.group_hot_create_layout:
		    createGroup();
			break;
		case R.id.head_title_btn_back:
			finish();
			break;
		case R.id.head_title_btn_submit:
			if(!requestStatus){
				MtaNewCfg.count(this, "v210_group_hotList_refresh");
				initData();
			}
			break;
		}
	}
	
	private void createGroup() {
        // Counted before the login check, so logged-out taps are counted too.
        MtaNewCfg.count(this, "v210_group_build", "from_hotList");
        LoginBusiness loginBusiness = new LoginBusiness(this);
        if (!loginBusiness.isLogon()) {
            loginBusiness.showLoginDialog(null);
            return;
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth", loginBusiness.getAccount().getPauth());
            GmqLoadingDialog.create(this);
            // The create screen opens only after the server accepts the check. The response body
            // is ignored, since doParse returns null.
            new NHttpRequestHelper<Object>(this, new NHttpRequestHelper.Callback<Object>() {
                
                @Override
                public void onSuccess (Object response) {
                    GmqLoadingDialog.cancel();
                    ActivityJump.startTalkGroupCreateActivity(GroupHotActivity.this);
                }
                
                @Override
                public void onError (int ret, JSONObject response) {
                    GmqLoadingDialog.cancel();
                    String errorMsg = null;
                    if (response != null) {
                        errorMsg = response.optString("msg", "");
                    }
                    // Falls back to the generic network message when the response is null or its
                    // "msg" is missing or empty.
                    if (errorMsg == null || errorMsg.length() <= 0) {
                        errorMsg = getString(R.string.network_exception);
                    }
                    Tip.show(GroupHotActivity.this, errorMsg);
                }
                
                @Override
                public Object doParse (JSONObject json) throws JSONException {
                    return null;
                }
            }).startGetting(URL_GROUP_BUILD_CHECK, params);
        }
    }
	
	private void scrollTop() {
		hotGridView.smoothScrollToPosition(0);
	}
}
