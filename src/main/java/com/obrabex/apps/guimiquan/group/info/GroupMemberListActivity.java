/*
 * Lists every member of one group, identified by an id passed as an Intent extra, and lets members
 * be removed from the list. onCreate runs init, which reads preferences and the intent, builds the
 * views, starts loading report reasons and then fetches the members. Pull-to-refresh and the error
 * retry both call getData again. That method replaces the contents of the single shared
 * groupMembers list, which the adapter reads. Long-pressing any row except the first opens a menu
 * dialog. A delete or block from that menu removes the row and sets hasChangeData, so going back
 * returns RESULT_OK.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberListActivity extends BaseActivity{
	
	public static final String INTENT_KEY_GROUP_ID = "intent_key_group_id";
	
	/**
	 * Replaced from the intent in getIntentData. getStringExtra returns null when the extra is
	 * absent.
	 */
	private String groupId = "";
	
	private TextView titleTxt;
	
	private ScrollListView _listView;
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
	private GroupMemberListAdapter adapter;
	private GroupMemberModel groupMemberModel;
	
	private RelativeLayout    tipsLayout;
	private SharedPerferencesUtils sharedUtils;
	
	/**
	 * The adapter is given this same list instance, so it sees every change after
	 * notifyDataSetChanged. The list is changed in place and never reassigned.
	 */
	private ArrayList<GroupMember> groupMembers = new ArrayList<GroupMember>();
	private List<ReportEntity> reportEntities= new ArrayList<ReportEntity>();
	
	/**
	 * Set only by remove. back reads it to choose whether to call setResult.
	 */
	private boolean hasChangeData = false;
	
	/**
	 * The locally stored entry for this group. A successful fetch writes the fresh member list
	 * into its GroupInfo.
	 */
	private MineGroupEntity groupEntity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		
		init();
	}
	
	private void init(){	
		// Order matters here. initBottomTipsView reads sharedUtils, getData needs groupMemberModel
		// and groupId, and showLoading uses _listView from initView.
		sharedUtils = SharedPerferencesUtils.initPerferencesUtils(this);
		getIntentData();
		initView();
		initReportData();
		groupMemberModel = new GroupMemberModel(this);
		showLoading();
		getData();	
		// Read after getData starts, so onSuccess checks it for null before writing the member
		// list into it.
		groupEntity = MineGroupModel.getInstance(this).getGroupInfo(groupId);
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		if(intent != null){
			groupId = intent.getStringExtra(INTENT_KEY_GROUP_ID);
		}
	}
	
	private void initView(){
		initHeadView();
		initListView();
		initPageDataTipsView();
		initBottomTipsView();
	}
	
	private void initBottomTipsView(){
		tipsLayout = (RelativeLayout) findViewById(R.id.group_member_layout_tips);
		// The tip shows until it is closed once. Closing it saves false, so later visits hide it.
		if(sharedUtils.getGroupMemberTipShow()){
			tipsLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.group_member_img_close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tipsLayout.setVisibility(View.GONE);
					sharedUtils.saveGroupMemberTipShow(false);
				}
			});
		}else{
			tipsLayout.setVisibility(View.GONE);
		}
	}
	
	private void initHeadView() {
		titleTxt = (TextView) findViewById(R.id.head_title_txt2);
		// Shows 0 until showData writes the real count.
		titleTxt.setText("成员列表(0)");
		findViewById(R.id.head_title_btn_back2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	
	private void initListView(){ 
		_listView = (ScrollListView) findViewById(R.id.group_member_list);
		adapter = new GroupMemberListAdapter(this, groupMembers, new GroupMemberListAdapter.Callback() {
			
			@Override
			public void itemLongClick(int position) {
				// Position 0 never opens the menu.
				if (position != 0) {
					itemLongClik(position);
				}
			}
			
			@Override
			public void itemClick(int position) {
				// The position indexes groupMembers directly, with no header offset.
				GroupMember groupMember = groupMembers.get(position);
				ActivityJump.startActivityToZoneMain(GroupMemberListActivity.this, groupMember.getId(), 0,false);
			}
		});
		_listView.getRefreshableView().setAdapter(adapter);
		_listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				getData();
			}
			
			@Override
			public void onBottomAction() {	
				
			}
		});
		// onBottomAction is empty and the footer is turned off, so the list loads once from the
		// top and never pages.
		_listView.setNoFoot();
	}
	
	private void itemLongClik(final int position){
		// The dialog gets reportEntities by reference. If the backend config has not answered yet,
		// the list may still be empty.
		final GroupMemberMenuDialog dialog = new GroupMemberMenuDialog(GroupMemberListActivity.this, groupMembers.get(position), groupId, reportEntities, new GroupMemberMenuDialog.Callback() {
			
			@Override
			public void deleteSucc() {
				// Removes by the position captured when the dialog opened.
				remove(position);
				MtaNewCfg.count(GroupMemberListActivity.this, "v210_group_remove");
			}

			@Override
			public void onBlackSucc() {
				remove(position);
				MtaNewCfg.count(GroupMemberListActivity.this, "v210_group_black");
			}
		});
		dialog.show();
	}
	
	private void initReportData(){
		BackendCfgCenter bcf = BackendCfgCenter.getInstance(getApplicationContext());
		// Report reasons come from the backend config and fill reportEntities in the
		// background; until then the menu sees an empty list.
		bcf.get(BackendCfgCenter.TYPE_CFG_MIX, new BackendCfgCenter.Callback() {
			@Override
			public void onSucc(int type, IBackendCfg backendCfg) {
				initReportList(backendCfg);
			}
			@Override
			public void onFail(int type) {
				GmsDataMaker.showConnectedErrorTip(GroupMemberListActivity.this);
			}
		});
	}
	
	private void initReportList(IBackendCfg backendCfg){
		// This cast relies on TYPE_CFG_MIX returning a BackendCfgMix.
		BackendCfgMix bcm = (BackendCfgMix)backendCfg;
		List<BackendCfgMix.ReportType> reportTypes = bcm.getReportTypeList();
		// Entries are appended and the list is never cleared, so each success adds the whole set
		// again.
		for (int i = 0; i < reportTypes.size(); ++i) {
			BackendCfgMix.ReportType reportType = reportTypes.get(i);
			reportEntities.add(new ReportEntity(reportType.type, reportType.desc));
		}
	}

	private void initPageDataTipsView() {
		View view = findViewById(R.id.group_member_layout_data_tips);
		// If construction throws, the field stays null. Every use below checks for null first.
		try {
			_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (_pageDataTipsViewBusiness != null) {
			_pageDataTipsViewBusiness.setErrorTips("加载失败，请点击重试");
			_pageDataTipsViewBusiness.setErrorActionTips("点击重试");
			_pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
				@Override
				public void onAction() {
					showLoading();
					getData();
				}
			});
		}
	}
	
	private void getData(){
		groupMemberModel.getGroupMember(groupId, new HttpRequestHelper.Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				// Clears and refills in place, so the adapter's reference stays valid. The
				// unchecked cast relies on doParse returning an ArrayList.
				groupMembers.clear();
				groupMembers.addAll((ArrayList<GroupMember>)object);
				showData();
				// Stores the same list instance in the cached group info, so later removals here
				// also show there.
				if(groupEntity!=null&&groupEntity.getGroupInfo()!=null){
					groupEntity.getGroupInfo().setGroupMembers(groupMembers);
				}
			}

			@Override
			public void onError(int ret) {
				showError();
			}

			@Override
			public Object doParse(JSONObject result) throws JSONException {
				return groupMemberModel.parseGroupMember(result);
			}
		});
	}
	
	private void showLoading(){
		_listView.setVisibility(View.GONE);
		if (_pageDataTipsViewBusiness != null) {
			_pageDataTipsViewBusiness.showLoading();
		}
	}

	private void showError(){
		// If data is already on screen, only a toast is shown and the list stays visible. With
		// nothing loaded, the full-page error view appears and offers a retry.
		if(groupMembers.size() > 0){
			Tip.show(this, R.string.network_exception);
		} else {
			_listView.setVisibility(View.GONE);
			if (_pageDataTipsViewBusiness != null) {
				_pageDataTipsViewBusiness.showError();
			}
		}
	}
	
	private void showData(){
		// The title shows the list size, so 12 members reads "成员列表(12)".
		titleTxt.setText("成员列表(" + groupMembers.size() + ")");
		_listView.setVisibility(View.VISIBLE);
		
		if (_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.hide();
		}
		adapter.notifyDataSetChanged();
		// Passes the member count to the pull-to-refresh view after each load or removal.
		_listView.onTopActionSuccess(groupMembers.size());
	}

	private void remove(int index){
		// Uses remove(int), so the element is removed by index. showData then refreshes the title
		// and the adapter.
		groupMembers.remove(index);
		showData();
		hasChangeData = true;
	}
	
	private void back(){
		// RESULT_OK is sent only after at least one removal. Otherwise no result is set before
		// finish.
		if(hasChangeData){
			setResult(Activity.RESULT_OK);
		}
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back() finishes the Activity, and super.onKeyDown still runs afterwards.
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
