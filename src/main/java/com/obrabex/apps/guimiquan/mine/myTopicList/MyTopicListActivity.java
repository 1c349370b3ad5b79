/*
 * Shows one user's topics in a pull-to-refresh list, loaded page by page from one of two server
 * endpoints. The intent's mode extra picks the endpoint. Pulling down resets the paging cursor and
 * replaces myTopicList. Pulling up sends the last item's tid as the cursor and appends the next
 * page. The adapter renders myTopicList directly, so every change is made in place and followed by
 * notifyDataSetChanged. Long-press and adapter callbacks open edit, delete, follow and unfollow
 * flows that patch the local list after server success. Results from the detail and edit screens
 * replace or remove the matching entry.
 */
package com.obrabex.apps.guimiquan.mine.myTopicList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.commonList.tools.ShowFocusListener;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.topic.TopicEditActivity;
import com.obrabex.apps.guimiquan.topic.TopicNextEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTopicListActivity extends BaseActivity {
	
	/**
	 * Intent extra keys and the two accepted mode values; any other mode value leaves url and
	 * userId null.
	 */
	public static final String TOPIC_LIST_FROM_KEY = "topic_list_from_key";
	public static final String TOPIC_USER_ID_KEY = "topic_user_id_key";
	public static final int TOPIC_LIST_FROM_MINE = 1;
	public static final int TOPIC_LIST_FROM_ZONE = 2;
	/**
	 * Request code used for both the detail and the edit screens; returnMainEntity ignores results
	 * that carry any other code.
	 */
	private int requestCode = 9;
	
	private ScrollListView scrollListView = null;
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness = null;
	private MyTopicListAdapter adapter = null;
	/**
	 * Shared with the adapter and never reassigned, so the adapter always sees the current
	 * contents after in-place edits.
	 */
	private List<MainEntity> myTopicList = new ArrayList<MainEntity>();
	private MyTopicListDataMaker dataMaker = null;
	
	private String url = null;
	/**
	 * Paging cursor: empty for the first page, otherwise the tid of the last loaded item.
	 */
	private String beforeId = null;
	private String userId = null;
	/**
	 * Used when the intent carries no mode extra.
	 */
	private int myTopicListFromValue = TOPIC_LIST_FROM_ZONE;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_topic_list);
		scrollListView = (ScrollListView)findViewById(R.id.my_topic_list_scroll);
		dataMaker = new MyTopicListDataMaker();
		
		// Order matters: initIntent sets url, userId and mode before initData builds the adapter
		// and sends the first request, and initDataTips must create the tips view before
		// showLoading uses it.
		initIntent();
		initDataTips();
		backClick();
		initData();
	}
	
	private void initIntent(){
		Intent intent = getIntent();
		if(intent.hasExtra(TOPIC_LIST_FROM_KEY)){
			myTopicListFromValue = intent.getIntExtra(TOPIC_LIST_FROM_KEY, TOPIC_LIST_FROM_ZONE);
		}
		if(myTopicListFromValue == TOPIC_LIST_FROM_MINE){
			url = ServerCfg.HOST + "/mobi/v6/my/topic_list.json";
			// The mine endpoint is queried with an empty user id; the zone endpoint takes the id
			// passed in the intent.
			userId = "";
		}else if(myTopicListFromValue == TOPIC_LIST_FROM_ZONE){
			url = ServerCfg.HOST + "/mobi/v6/user/topic_list.json";
			userId = intent.getStringExtra(TOPIC_USER_ID_KEY);
		}
	}

	private void initData(){
		adapter = new MyTopicListAdapter(this, myTopicList, new ItemCallabck(), myTopicListFromValue);
		scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				getRefreshData();
			}
			
			@Override
			public void onBottomAction() {
				getMoreData();
			}
		});
		scrollListView.lockPullDownUntilRequestBack();
		ListView listView = scrollListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClick());
		listView.setOnItemLongClickListener(new ItemLongClick());
		// Initial load, through the same path as a pull-down refresh.
		getRefreshData();
	}
	
	private void getRefreshData(){
		// The loading placeholder replaces the list only when nothing is loaded yet, so a refresh
		// over existing data keeps the list visible.
		showLoading();
		scrollListView.onTopAction();
		// Clearing the cursor makes the request return the first page.
		beforeId = "";
		dataMaker.getMyTopicList(this, url, beforeId, userId, new MyTopicListDataMaker.MyTopicCallback() {
			
			@Override
			public void onSuccess(List<MainEntity> list) {
				dataRefreshSuccess(list);
			}
			
			@Override
			public void onFail(int ret) {
				dataRefreshFailed(ret);
			}
		});
	}

	private void getMoreData(){
		scrollListView.onBottomAction();
		// The cursor comes from the last loaded item, so a second page after 20 items asks for
		// topics before item 20's tid. A missing topic or tid falls back to an empty cursor, the
		// same value refresh uses.
		MainEntity entity = myTopicList.get(myTopicList.size() - 1);
		if(null != entity){
			MainTopicEntity topicEntity = entity.getTopicEntity();
			String tid = "";
			if(null != topicEntity){
				tid = topicEntity.getTid();
				if(null == tid){
					tid = "";
				}
			}
			beforeId = tid;
		}
		dataMaker.getMyTopicList(this, url, beforeId, userId, new MyTopicListDataMaker.MyTopicCallback() {
			
			@Override
			public void onSuccess(List<MainEntity> list) {
				dataGetMoreSuccess(list);
			}
			
			@Override
			public void onFail(int ret) {
				dataGetMoreFailed(ret);
			}
		});
	}
	
	private void dataRefreshSuccess(List<MainEntity> list){
		// A refresh replaces the whole list rather than merging.
		myTopicList.clear();
		myTopicList.addAll(list);
		// Decides between the empty-state placeholder and the list before the adapter redraws.
		showIfNullData();
		adapter.notifyDataSetChanged();
		scrollListView.onTopActionSuccess(list.size());
	}
	
	private void dataRefreshFailed(int ret){
		showError(ret);
		scrollListView.onTopActionFailed();
	}
	
	private void dataGetMoreSuccess(List<MainEntity> list){
		// Load-more appends in server order; duplicates are not filtered.
		myTopicList.addAll(list);
		adapter.notifyDataSetChanged();
		scrollListView.onBottomActionSuccess(list.size());
	}
	
	private void dataGetMoreFailed(int ret){
		scrollListView.onBottomActionFailed();
		Tip.show(this, R.string.network_exception);
		showError(ret);
	}
	
	private void initDataTips() {
		View view = findViewById(R.id.my_topic_layout_data_tips);
		// If construction throws, the field stays null and every placeholder call is skipped,
		// leaving only the list and toasts.
		try {
			_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	private void showLoading(){
		if (myTopicList.size() == 0) {
			scrollListView.setVisibility(View.GONE);
			if (_pageDataTipsViewBusiness != null) {
				_pageDataTipsViewBusiness.showLoading();
			}
		}
	}
	
	private void showData() {
		scrollListView.setVisibility(View.VISIBLE);
		if (_pageDataTipsViewBusiness != null) {
			_pageDataTipsViewBusiness.hide();
		}
	}
	
	/**
	 * With no items, shows the empty-state placeholder. If the tips view is missing, it falls
	 * through to showData even with an empty list.
	 */
	private void showIfNullData(){
		if(myTopicList.size() <= 0 && _pageDataTipsViewBusiness != null){
			scrollListView.setVisibility(View.GONE);
			PageDataTipsViewBusiness.StateBuilder builder = new PageDataTipsViewBusiness.StateBuilder();
			builder.setIconId(R.drawable.img_tips_default);
			// Only mine mode offers a button that leads to creating a topic; zone mode shows text
			// alone.
			if(myTopicListFromValue == TOPIC_LIST_FROM_MINE){
				builder.setTips("暂无话题哦，赶紧去发帖创建一个话题吧")
				.setActionTips("创建话题")
				.setCallBack(new PageDataTipsViewBusiness.CallBack() {
					
					@Override
					public void onAction() {
						goToPostIndex();
					}
				});
			}else if(myTopicListFromValue == TOPIC_LIST_FROM_ZONE){
				builder.setTips("暂无关注或创建的话题哦");
			}
			PageDataTipsViewBusiness.DataState dataState = builder.create();
			_pageDataTipsViewBusiness.show(dataState);
		}else{
			showData();
		}
	}
	
	private void goToPostIndex(){
		LoginBusiness loginBusiness = new LoginBusiness(this);
		// Posting needs a logged-in user; otherwise only the login dialog is shown.
		if(!loginBusiness.isLogon()){
			loginBusiness.showLoginDialog(null);
		}else{			
			// FunctionControlBusiness receives the launch as a Runnable and decides whether to run
			// it.
			FunctionControlBusiness.getInstance()
			.goPostGms(this, new Runnable() {
				
				@Override
				public void run() {
					if(null != MyTopicListActivity.this){
						Intent intent = new Intent(MyTopicListActivity.this, PostIndexActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			});
		}
	}
	
	/**
	 * Always toasts. The retry placeholder appears only when nothing is loaded, so a failed page
	 * load over existing items leaves them shown.
	 */
	private void showError(int ret){
		Tip.show(this, R.string.network_exception);
		if(myTopicList.size() <= 0 && _pageDataTipsViewBusiness != null){
			scrollListView.setVisibility(View.GONE);
			PageDataTipsViewBusiness.DataState dataState = new PageDataTipsViewBusiness.StateBuilder()
			.setIconId(R.drawable.img_tips_default)
			.setTips("加载失败，请点击重试")
			.setActionTips("点击重新加载")
			.setCallBack(new PageDataTipsViewBusiness.CallBack() {
				
				@Override
				public void onAction() {
					// Retry reruns a full refresh from the first page.
					getRefreshData();
				}
			})
			.create();
			_pageDataTipsViewBusiness.show(dataState);
		}
	}
	
	private void backClick(){
		View view = findViewById(R.id.my_topic_title_btn_back);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Returns silently when the entity or its topic is missing, so callers need not check.
	 */
	private void goToEditTopic(MainEntity entity){
		if(null == entity){
			return ;
		}
		final MainTopicEntity topicEntity = entity.getTopicEntity();
		if(null == topicEntity){
			return ;
		}
		MtaNewCfg.count(this, "v180_topic_edit");
		FunctionControlBusiness.getInstance()
		.goEditTopic(this, new Runnable() {
			
			@Override
			public void run() {
				TopicNextEntity entity = new TopicNextEntity(topicEntity.getTopicTitle(), topicEntity.getContent());
				if(topicEntity.isHasAttachMent()){
					List<String> topicImgList = new ArrayList<String>();
					// Only the first attachment's small image is passed to the editor.
					topicImgList.add(topicEntity.getImgEntitys().get(0).getImage_small());
					entity.setTopicImgList(topicImgList);
				}
				entity.setId(topicEntity.getTid());
				entity.setTypeId(topicEntity.getClassId());
				Intent intent = new Intent(MyTopicListActivity.this, TopicEditActivity.class);
				intent.putExtra("topicEntity", entity);
				// The false flag sends the editor into edit mode for an existing topic rather than
				// creating one.
				intent.putExtra("is_create_topic", false);
				startActivityForResult(intent, requestCode);
			}
		});
	}
	
	/**
	 * Removes the row by the index captured when the menu opened, and only after the server
	 * confirms and while the activity is still alive. For example, index 2 removes the third row,
	 * then the list redraws without reloading.
	 */
	private void deleteTopic(final List<MainEntity> dataList, final int index){
		MtaNewCfg.count(this, "v180_delete", "delete_huati");
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				Tip.show(MyTopicListActivity.this, "删除话题成功！");
				if(null != MyTopicListActivity.this && !MyTopicListActivity.this.isFinishing()){
					dataList.remove(index);
					refresh();
				}
			}
			
			@Override
			public void onError(int ret) {
				Tip.show(MyTopicListActivity.this, "删除话题失败！");
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return null;
			}
		};
		String id = dataList.get(index).getId();
		MyTopicListDataMaker dataMaker = new MyTopicListDataMaker();
		dataMaker.deleteTopic(this, id, listener);
	}
	
	/**
	 * Redraws from the in-memory list without a network request and ends any pull gesture in
	 * progress.
	 */
	protected void refresh(){
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		scrollListView.onRefreshComplete();
	}
	
	
	private void showDeleteDialog(final List<MainEntity> dataList, final int index){
		GmqAlertDialog dialog = new GmqAlertDialog(this, "您真的要删除话题吗？", "确定", "取消" , new GmqAlertDialog.Callback(){
			@Override
			public boolean onOk() {
				deleteTopic(dataList, index);
				return true;
			}
			@Override
			public void onCancel() {
			}
			
		});
		dialog.show();
	}

	/**
	 * Menu positions map to actions: 0 opens the editor, 1 asks to confirm deletion.
	 */
	private void onLongClick(final int index){
		List<String> strList = new ArrayList<String>();
		strList.add("编辑");
		strList.add("删除");
		final GmqMenuDialog dialog = new GmqMenuDialog(MyTopicListActivity.this, "操 作", strList, new GmqMenuDialog.Callback() {
			
			@Override
			public void onItemClick(int position) {
				switch(position){
				case 0:
					goToEditTopic(myTopicList.get(index));
					break;
				case 1:
					showDeleteDialog(myTopicList, index);
					break;
				}
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		
		dialog.show();
	}
	
	private void goToTopicDetail(MainEntity mainEntity){
		if(null == mainEntity){
			return ;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(MyTopicListActivity.this, TopicDetailActivity.class);
		MainTopicEntity topicEntity = mainEntity.getTopicEntity();
		// The detail screen receives the topic as a serializable extra; a null topic is still
		// sent.
		bundle.putSerializable("topicEntity", topicEntity);
		intent.putExtras(bundle);
		
		if(topicEntity != null) {
			// The advert click is reported only when a topic is present.
			MainEntityUtils.advertClickReport(this, topicEntity.getAdvertiseId(), "v191_click_topic");
		}
		
		startActivityForResult(intent, requestCode);
	}
	
	private void showCancelFocusDialog(final List<MainEntity> dataList, final int index){
		LoginBusiness loginBusiness = new LoginBusiness(this);
		if(!loginBusiness.isLogon()){
			loginBusiness.showLoginDialog(null);
		}else{	
			// The bounds check guards against the list having shrunk since the long-press.
			if(index < dataList.size()) {
				GmqAlertDialog dialog = new GmqAlertDialog(this, "您要取消关注该话题吗？", "确定", "取消" , new GmqAlertDialog.Callback(){
					@Override
					public boolean onOk() {
						deleteFocusTopic(dataList, index);
						return false;
					}
					@Override
					public void onCancel() {
					}
					
				});
				dialog.show();
			}
		}
		
	}
	
	/**
	 * The list row is removed only on server success and while the activity is not finishing;
	 * failure leaves the list unchanged.
	 */
	private void deleteFocusTopic(final List<MainEntity> dataList, final int index){
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				if(null != MyTopicListActivity.this && !MyTopicListActivity.this.isFinishing()){
					Tip.show(MyTopicListActivity.this, "取消关注成功！");
					dataList.remove(index);
					refresh();
				}
			}
			
			@Override
			public void onError(int ret) {
				Tip.show(MyTopicListActivity.this, "取消关注失败！");
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return null;
			}
		};
		String id = dataList.get(index).getId();
		CommonDataMaker dataMaker = new CommonDataMaker();
		dataMaker.cancelFocus(this, id, listener);
	}
	
	/**
	 * Following needs a logged-in user. The success callbacks update the focused flag in the local
	 * model and redraw instead of reloading.
	 */
	private void topicAddFocus(final int position, MainEntity entity){
		LoginBusiness loginBusiness = new LoginBusiness(this);
		if(!loginBusiness.isLogon()){
			loginBusiness.showLoginDialog(null);
		}else{			
			MainTopicEntity topicEntity = entity.getTopicEntity();
			ShowFocusListener listener = new ShowFocusListener(this, topicEntity, new ShowFocusListener.Callback(){

				@Override
				public void onFocusSuccess() {
					if(!MyTopicListActivity.this.isFinishing() 
							&& position < myTopicList.size()){
						myTopicList.get(position).getTopicEntity().getMyEntity().setFocused(true);
						refresh();
					}
				}

				@Override
				public void onFocusFailed(int ret) {
					if(MyTopicListActivity.this.isFinishing()){
						return;
					}
				}

				@Override
				public void onFocusBtnClick() {
					
				}

				@Override
				public void onCancelFocusSuccess() {
					if(!MyTopicListActivity.this.isFinishing() 
							&& position < myTopicList.size()){
						myTopicList.get(position).getTopicEntity().getMyEntity().setFocused(false);
						refresh();
					}
				}

				@Override
				public void onCancelFocusFailed(int ret) {
					if(MyTopicListActivity.this.isFinishing()){
						return;
					}
				}
			});
			listener.onFocus();
		}
		
	}
	
	
	
	private class ItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps outside the loaded range are ignored.
			if(position >= 0 && position < myTopicList.size()){
				MainEntity entity = myTopicList.get(position);
				goToTopicDetail(entity);
			}
		}
		
	}
	
	private class ItemLongClick implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(position >= 0 && position < myTopicList.size()){
				// Long-press is disabled in zone mode and returns false, so the event is not
				// consumed there.
				if(myTopicListFromValue != TOPIC_LIST_FROM_ZONE){
					MainEntity entity = myTopicList.get(position);
					MainTopicEntity topicEntity = entity.getTopicEntity();
					if(null != topicEntity){
						PostMyEntity myEntity = topicEntity.getMyEntity();
						// Followed topics that the user does not own get an unfollow prompt; all
						// others get the edit/delete menu.
						if(null != myEntity && !myEntity.isOwned() && myEntity.isFocused()){						
							showCancelFocusDialog(myTopicList, position);
							return true;
						}
					}
					onLongClick(position);
					return true;
				}
			}
			return false;
		}
		
	}
	
	/**
	 * Each adapter callback logs a counting event, then hands off to the shared edit or follow
	 * flow.
	 */
	private class ItemCallabck implements MyTopicListAdapter.MyTopicListCallback{

		@Override
		public void editTopic(MainEntity entity) {
			MtaNewCfg.count(MyTopicListActivity.this, "v220_topicnum_edit_click");
			goToEditTopic(entity);
		}

		@Override
		public void addFocus(int position, MainEntity entity) {
			MtaNewCfg.count(MyTopicListActivity.this, "v220_topicnum_care_click");
			topicAddFocus(position, entity);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode,resultCode,data);
	    returnMainEntity(requestCode, resultCode, data);
	}
	
	/**
	 * Applies a result from the detail or edit screen. The returned topic is wrapped in a new
	 * MainEntity, and the list entry with the same getId() is removed. The wrapper is reinserted
	 * at the same index unless deleteEntity is true. For example, a match at index 3 is replaced
	 * in place, or the list shrinks by one when deleted.
	 */
	protected void returnMainEntity(int requestCode, int resultCode, Intent data){
	    if(resultCode != BaseActivity.RESULT_OK || requestCode != this.requestCode || data == null){
	        return;
	    }
	    MainEntity mainEntity = new MainEntity();
	    boolean isDelete = false;
	    MainTopicEntity topicEntity = (MainTopicEntity)data.getSerializableExtra("extra_topic_entity");
        mainEntity.setTopicEntity(topicEntity);
        isDelete = data.getBooleanExtra("deleteEntity", false);
	    // Only the first match is handled; the break also stops iteration right after the list is
	    // changed.
	    for(int i=0; i<myTopicList.size(); i++){
	        MainEntity pojo = myTopicList.get(i);
	        if(pojo.getId().equals(mainEntity.getId())){
	            myTopicList.remove(i);
	            if(!isDelete){
	                myTopicList.add(i, mainEntity);
	            }
	            if(scrollListView != null){
	                refresh();
	            
	            }
	            break;
	        }
	    }
	}
}
