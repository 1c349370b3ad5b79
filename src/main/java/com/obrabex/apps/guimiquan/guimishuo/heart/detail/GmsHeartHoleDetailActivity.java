/*
 * Shows one article whose id arrives in the launching intent, along with its content blocks, a
 * paged reply list and share, collect and reply actions. onCreate first reads the intent, then
 * builds the helpers and views, then calls getData, which parses the detail response into the
 * shared entity and renders it through setView. Replies are not part of that request: each bottom
 * action of the scroll list fetches the next page with getReplyData. Posting, collecting and
 * deleting all update entity and replyEntities locally and then redraw, so the reply count text
 * and the list stay in step without a reload.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainHeartHoleEntity;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.share.ShareParam;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GmsHeartHoleDetailActivity extends BaseActivity implements View.OnClickListener{	
	public static final String INTENT_KEY_ID = "intent_key_id";
	public static final String INTENT_KEY_CATEGORY = "intent_key_category";
	private String articleId = "";
	/**
	 * -1 means the intent carried no category index, and setView then picks a random badge
	 * background.
	 */
	private int categoryBgIndex = -1;
	
	private ScrollListView scrollListView;
	private HeartHoleContentAdapter contentAdapter;
	private HeartHoleReplyAdapter replyAdapter;
	
	/**
	 * Shared model: getData parses into this instance in place, and the collect, reply and delete
	 * paths change its flag and count directly.
	 */
	private HeartHoleDetailEntity entity = new HeartHoleDetailEntity();
	private List<HeartHoleDetailContentEntity> contentEntities = new ArrayList<HeartHoleDetailContentEntity>();
	/**
	 * Backing list of replyAdapter, in load order. Its last element's id is the paging cursor for
	 * getReplyData.
	 */
	private List<HeartHoleReplyEntity> replyEntities = new ArrayList<HeartHoleReplyEntity>();
	/**
	 * Filled asynchronously by initReportList and handed to every long-press menu dialog.
	 */
	private List<ReportEntity> reportEntities = new ArrayList<ReportEntity>();
	
	private HeartHoleDetailLogic logic;
	private LoginBusiness loginBusiness;
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	
	private TextView articleTitleTxt;
	private TextView articleReadCountTxt;
	private TextView articleFromTipTxt;
	private TextView articleFromTxt;
	private TextView articleTypeTxt;
	private TextView replyCountTxt;
	
	private TextView replyNullTxt;
	
	private TextView collectTxt;
	
	private DialogReply dialogReply;
	
	/**
	 * Anonymous toggle from the reply dialog. sendReply reads it both when sending and when
	 * parsing, and it goes back to false after a successful post.
	 */
	private boolean isAnonymCheck = false;
	
	private SharePopupWindow shareWindow;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_hole_detail);
       
        // The intent has to be read before getData, because getData uses articleId.
        getIntentData();
        // init must run before getData, since getData needs logic, scrollListView and the tips
        // view.
        init();
        getData();
    }

	private void init(){
		logic = new HeartHoleDetailLogic(this);
		loginBusiness = new LoginBusiness(this);
		dialogReply = new DialogReply(this, new ReplyCallback());
		
		initView();
		initReportData();
    }
	
	private void getIntentData() {
		Intent i = getIntent();
		if (i != null) {
			categoryBgIndex = i.getIntExtra(INTENT_KEY_CATEGORY, -1);
			articleId = i.getStringExtra(INTENT_KEY_ID);
			entity.setId(articleId);
		}
	}
	
	private void initView() {
		initDataTips();
		initTitleView();
		
		// The share, collect and reply bars all route to onClick, which dispatches on the view id.
		findViewById(R.id.detail_bottom_layout_share).setOnClickListener(this);
		findViewById(R.id.detail_bottom_layout_collect).setOnClickListener(this);
		findViewById(R.id.detail_bottom_layout_reply).setOnClickListener(this);
		collectTxt = (TextView) findViewById(R.id.detail_bottom_txt_collect);
		
		scrollListView = (ScrollListView) findViewById(R.id.heart_hole_detail_listview);
		scrollListView.disableHead(false);
		// The header is added before setAdapter below, because older ListView versions reject
		// header views added after an adapter is set.
		addHeadView();
		scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			@Override
			public void onTopAction() {}
			
			@Override
			public void onBottomAction() {
				// Each bottom pull loads one more page of replies, appended after the ones already
				// shown.
				getReplyData();
			}
		});
		scrollListView.setNoDataString(getResources().getString(R.string.scrollbottom_detail));
		replyAdapter = new HeartHoleReplyAdapter(this, replyEntities);
		scrollListView.getRefreshableView().setAdapter(replyAdapter);
		// Long-press on a reply opens the delete/report menu; see ItemLongClick.
		scrollListView.getRefreshableView().setOnItemLongClickListener(new ItemLongClick());
	}
	
	private void initReportData() {
		BackendCfgCenter cfgCenter = BackendCfgCenter.getInstance(getApplicationContext());
		// This config supplies the report reasons used in the long-press menu. If it fails, the
		// list stays empty and the menu gets no report types.
		cfgCenter.get(BackendCfgCenter.TYPE_CFG_MIX, new BackendCfgCenter.Callback(){
			@Override
			public void onSucc(int cfgId, IBackendCfg backendCfg) {
				initReportList(backendCfg);
			}

			@Override
			public void onFail(int cfgId) {
				GmsDataMaker.showConnectedErrorTip(GmsHeartHoleDetailActivity.this);
			}
			
		});		
	}
	
	private void initReportList(IBackendCfg backendCfg){
		// The cast assumes the TYPE_CFG_MIX request always yields a BackendCfgMix.
		BackendCfgMix cfgMix = (BackendCfgMix)backendCfg;
		List<BackendCfgMix.ReportType> reportTypes = cfgMix.getReportTypeList();
		for(int i = 0; i < reportTypes.size(); i++){
			BackendCfgMix.ReportType reportType = reportTypes.get(i);
			reportEntities.add(new ReportEntity(reportType.type, reportType.desc));
		}
	}
	
	private void addHeadView() {
		// Builds a nested layout. The header of the outer reply list holds an inner ListView for
		// the article content, and that inner list has its own header with title, read count,
		// source and category.
		View headView = LayoutInflater.from(this).inflate(R.layout.layout_heart_hole_detail_head_view, null);
		ListView headListView = (ListView) headView.findViewById(R.id.heart_hole_detail_head_view_listview);
		replyNullTxt = (TextView) headView.findViewById(R.id.heart_hole_detail_head_view_txt_null);
		replyNullTxt.setOnClickListener(this);
		replyCountTxt = (TextView) headView.findViewById(R.id.heart_hole_detail_head_view_replynum); 
		
		View headListViewHeadView = LayoutInflater.from(this).inflate(R.layout.layout_heart_hole_head_lv_head_view, null);
		articleTitleTxt = (TextView) headListViewHeadView.findViewById(R.id.heart_hole_head_lv_head_txt_title);
		articleTitleTxt.getPaint().setFakeBoldText(true);
		articleReadCountTxt = (TextView) headListViewHeadView.findViewById(R.id.heart_hole_head_lv_head_txt_readcount);
		articleFromTipTxt = (TextView) headListViewHeadView.findViewById(R.id.heart_hole_head_lv_head_txt_from_t);
		articleFromTxt = (TextView) headListViewHeadView.findViewById(R.id.heart_hole_head_lv_head_txt_from);
		articleFromTxt.setOnClickListener(this);
		articleTypeTxt = (TextView) headListViewHeadView.findViewById(R.id.heart_hole_head_lv_head_txt_type);
		// This header also goes in before the content adapter is set, for the same ListView
		// ordering reason.
		headListView.addHeaderView(headListViewHeadView);
		
		contentAdapter = new HeartHoleContentAdapter(this, contentEntities, new HeartHoleContentAdapter.ContentCallback() {
			@Override
			public void onPicLink(String link, String linkType) {
				// Tapping a linked picture in the content hands its link and link type to
				// logic.link.
				logic.link(linkType, link);
			}
		});
		headListView.setAdapter(contentAdapter);
		scrollListView.getRefreshableView().addHeaderView(headView);
	}

	private void initTitleView() {
		findViewById(R.id.head_title_btn_back2).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title_txt2)).setText("闺蜜心语");
	}

	private void initDataTips() {
		View view = findViewById(R.id.heart_hole_detail_layout_data_tips);
		// If the tips helper cannot be built, the field stays null; every show* method checks for
		// null, so the page still works without loading or error states.
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
			pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
			pageDataTipsViewBusiness.setErrorTips(getString(R.string.network_exception));
			pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
				@Override
				public void onAction() {
					// Tapping the error tip's action runs the whole detail request again.
					getData();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getData() {
		showLoadingView();
		// doParse fills the shared entity itself, so onSuccess ignores its response argument and
		// reads entity.
		logic.getHeartHoleDeteil(articleId, new HttpRequestHelper.Callback() {
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException{
				return logic.parseHeartHoleDetailContent(entity, jsonObject);
			}
			
			@Override
			public void onSuccess(Object response) {
				showDataView();
				setView();
			}
			
			@Override
			public void onError(int ret) {
				// Error 124 shows a tip and closes the page. Any other code switches to the error
				// view, whose action retries getData.
				if(ret == 124){
					Tip.show(GmsHeartHoleDetailActivity.this, "该内容已被删除~");
					GmsHeartHoleDetailActivity.this.finish();
				}
				else{
					showErrorView();
				}	
			}
		});
	}

	private void setView() {
		if(entity == null){
			return;
		}
		articleTitleTxt.setText(entity.getTitle());
		articleReadCountTxt.setText(String.valueOf(entity.getReadCount()));
		String from = entity.getFrom(); 
		// A missing or empty source hides both the label and the source text; a present one sets
		// the text and makes the label visible.
		if(from != null  &&  ! "".equals(from)){
			articleFromTipTxt.setVisibility(View.VISIBLE);
			articleFromTxt.setText(from);
		}else{
			articleFromTipTxt.setVisibility(View.GONE);	
			articleFromTxt.setVisibility(View.GONE);
		}
		
		if ( ! "".equals(entity.getCategory())) {
			articleTypeTxt.setVisibility(View.VISIBLE);
			// A passed index keeps the badge colour consistent with the list page. Otherwise
			// nextInt(16) chooses one of 16 backgrounds, 0 to 15, at random each time the view is
			// set.
			if (categoryBgIndex != -1) {
				MainHeartHoleEntity.setTypeBg(articleTypeTxt, categoryBgIndex);
			} else {
				MainHeartHoleEntity.setTypeBg(articleTypeTxt, new Random().nextInt(16));
			}
			articleTypeTxt.setText(entity.getCategory());
		}else{
			articleTypeTxt.setVisibility(View.GONE);
		}
		
		setCollectView();
		
		// Replaces the content list wholesale instead of appending, so a retry through getData
		// never duplicates blocks.
		contentEntities.clear();
		contentEntities.addAll(entity.getContentEntities());
		ULog.d("content...size=" + contentEntities.size());
		contentAdapter.notifyDataSetChanged();	
	}
	
	private void setCollectView(){
		// Only the string "1" counts as collected; every other value shows the normal icon.
		if((entity.getIsCollect()).equals("1")){
			collectTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.item_icon_collect_big_selected, 0, 0, 0);
		}else{
			collectTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.item_icon_collect_big_normal, 0, 0, 0);
		}	
	}
	
	private void getReplyData() {
		ULog.d("getReplyData..............");
		// Puts the scroll list into its loading-more state before the request starts.
		scrollListView.onBottomAction();
		String beforeId = "";
		if (replyEntities.size() > 0) {
			// Cursor paging: the first call sends an empty beforeId. After 20 replies have loaded,
			// it sends the id of replyEntities.get(19).
			beforeId = replyEntities.get(replyEntities.size() - 1).id;
		}
		logic.getHeartHoleDeteilReplyList(articleId, beforeId, new HttpRequestHelper.Callback() {
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException{
				return logic.parseHeartHoleReplyEntities(jsonObject);
			}
			
			@Override
			public void onSuccess(Object response) {
				HeartHoleDetailEntity tempEntity = (HeartHoleDetailEntity)response;
				// The total from each page overwrites the stored count, so the header reflects the
				// server's latest figure.
				entity.setReplyCount(tempEntity.getReplyCount());
				replyEntities.addAll(tempEntity.getReplyEntities());
				// Passes the size of this page to the scroll list so it can tell whether more data
				// is available.
				scrollListView.onBottomActionSuccess(tempEntity.getReplyEntities().size());
				refreshReplyListView();
			}
			
			@Override
			public void onError(int ret) {
				scrollListView.onBottomActionFailed();
				Tip.show(GmsHeartHoleDetailActivity.this, R.string.network_exception);				
			}
		});
	}
	
	private void refreshReplyListView(){
		// Rebuilds the header from entity's count, not from the list size. The two can differ
		// while pages are still unloaded.
		replyCountTxt.setText("评论(" + entity.getReplyCount() + ")");
		// With no replies, the "no replies" text takes the place of the list footer. The adapter
		// is notified in both cases.
		if(replyEntities.size() == 0){
			replyNullTxt.setVisibility(View.VISIBLE);
			scrollListView.setiInVisibleFootView();
			replyAdapter.notifyDataSetChanged();
		}
		else{
			replyNullTxt.setVisibility(View.GONE);
			replyAdapter.notifyDataSetChanged();	
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_bottom_layout_share:		
			share();
			break;
		// The empty-replies text works as a reply button, just like the bottom reply bar.
		case R.id.heart_hole_detail_head_view_txt_null:
		case R.id.detail_bottom_layout_reply:
			reply();
			break;
		case R.id.detail_bottom_layout_collect:
			collect();
			break;
		case R.id.heart_hole_head_lv_head_txt_from:
			MtaNewCfg.count(this, "v200_heart_from");
			// Tapping the source opens it through logic.link using the entity's link type and
			// source link.
			logic.link(entity.getLinkType(), entity.getFromLink());
			break;
		case R.id.head_title_btn_back2:
			finish();
			break;
		}
	}
	
	private void share() {
		// The popup is built once and cached. Later taps reuse the title, description and image
		// captured from entity on the first tap.
		if (shareWindow == null) {
			ShareParam param = new ShareParam();
			param.setTitle(entity.getTitle());
			param.setContent(logic.getShareDesc(entity.getContentEntities()));
			// An image URL is set only for a non-empty share image, prefixed with the CDN base and
			// a slash.
			if (entity.getShareImg() != null && !"".equals(entity.getShareImg())) {
				param.setImgUrl(ServerCfg.CDN + "/" + entity.getShareImg());
			}
			param.setTargetUrl(H5URLConfig.HEART_HOLE_DETAIL_URL + entity.getId());
			shareWindow = new SharePopupWindow(this, param, "2", "v190_heart");
			shareWindow.setPostType(4, entity.getId());
			shareWindow.setHasShareToFriendsItem(true);
		}
		shareWindow.showPopWindow();
	}
	
	private void collect(){
		// Logged-out users get the login dialog, and nothing is sent.
		if(! loginBusiness.isLogon()){
			loginBusiness.showLoginDialog(null);
		}
		else{
			// The request direction comes from the current flag: "1" sends a cancel, and any other
			// value sends a collect.
			final boolean needCollect = (entity.getIsCollect()).equals("1") ? false: true;
			logic.collectOrCancelCollect(articleId, needCollect, new HttpRequestHelper.Callback() {
				@Override
				public Object doParse(JSONObject jsonObject) throws JSONException{
					return null;
				}
				
				@Override
				public void onSuccess(Object response) {
					if(needCollect){
						MtaNewCfg.count(GmsHeartHoleDetailActivity.this, "v200_heart_fav");
						Tip.show(GmsHeartHoleDetailActivity.this, "收藏成功");
						// On success the flag is flipped locally and the icon redrawn, with no
						// refetch of the detail.
						entity.setIsCollect("1");
					}
					else{
						Tip.show(GmsHeartHoleDetailActivity.this, "已取消收藏");
						entity.setIsCollect("0");
					}
					setCollectView();
				}
				
				@Override
				public void onError(int ret) {
					if(ret == 124){
						Tip.show(GmsHeartHoleDetailActivity.this, "该内容已被删除~");
					}	
					else if(ret == 19){
						Tip.show(GmsHeartHoleDetailActivity.this, "已经收藏过了");
						entity.setIsCollect("1");
						setCollectView();
					}	
					else{
						//失败
						Tip.show(GmsHeartHoleDetailActivity.this, R.string.network_exception);
					}				
				}
			});
		}
	}
	
	private void reply(){
		if(! loginBusiness.isLogon()){
			loginBusiness.showLoginDialog(null);
		}
		else{
			// The show is guarded so repeated taps do not reopen a dialog that is already visible.
			if(! dialogReply.isShowing()){
				dialogReply.show();
			}
		}
	}
	
	private void showLoadingView() {
        scrollListView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
        }
    }

    private void showDataView() {
        scrollListView.setVisibility(View.VISIBLE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
        }
    }

    private void showErrorView() {
    	Tip.show(this, R.string.network_exception);
        scrollListView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showError();
        }
    }
	
    private void sendReply(final String content) {
		logic.sendReply(articleId, content, isAnonymCheck, new HttpRequestHelper.Callback() {
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException{
				// isAnonymCheck is read from the field when parsing happens, not captured when the
				// request is made.
				return logic.parseReply(content, isAnonymCheck, jsonObject);
			}
			
			@Override
			public void onSuccess(Object response) {
				MtaNewCfg.count(GmsHeartHoleDetailActivity.this, "v200_heart_reply");
				
				// The loading dialog is cancelled and logic.setSendReply() called on both success
				// and error, so neither path leaves them pending.
				GmqLoadingDialog.cancel();
				Tip.show(GmsHeartHoleDetailActivity.this, "评论成功");
				isAnonymCheck = false;
				dialogReply.resetDialog();
				dialogReply.dismiss();
				logic.setSendReply();
				
				// The new reply is appended only when every reply is already loaded. With 5 of 5
				// loaded, the count becomes 6 and the reply is added at the end. With 3 of 5
				// loaded, both list and count stay unchanged.
				if (replyEntities.size() >= entity.getReplyCount()) {
					entity.setReplyCount(entity.getReplyCount() + 1);
					replyCountTxt.setText("评论(" + entity.getReplyCount() + ")");
					HeartHoleReplyEntity replyEntity = (HeartHoleReplyEntity)response;
					replyEntities.add(replyEntity);
					refreshReplyListView();
				}
			}
			
			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				logic.setSendReply();
				
				if(ret == 124){
					Tip.show(GmsHeartHoleDetailActivity.this, "该内容已被删除~");
				}
				else{
					// Any other code is mapped to a message by ResponseRetTips. A null or blank
					// result falls back to the generic connect-failed text.
					String msg = ResponseRetTips.resRet(GmsHeartHoleDetailActivity.this, ret + "");
					if (msg != null && !msg.trim().equals("")) {
						Tip.show(GmsHeartHoleDetailActivity.this, msg);
					}
					else {
						Tip.show(GmsHeartHoleDetailActivity.this, getString(R.string.connect_failed));
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Counts a page view on every resume, including returns from other screens.
		MtaNewCfg.count(this, "v200_heart_pv");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (dialogReply != null) {
			// Hides the reply dialog's soft keyboard so it does not remain open while the page is
			// in the background.
			dialogReply.hideInputSoft();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Opens the reply menu dialog for the long-pressed reply and removes the reply locally once
	 * the dialog reports a delete.
	 */
	private class ItemLongClick implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			
			if(! new LoginBusiness(GmsHeartHoleDetailActivity.this).isLogon()){
				// Returning false leaves the long press unconsumed for logged-out users, so no
				// menu opens.
				return false;
			}
			
			// position 0 is the list header, replies start at 1
			if(position > 0  &&  position < replyEntities.size() + 1){
				// Maps the list position to the reply index: position 3 gives
				// replyEntities.get(2).
				HeartHoleReplyEntity replyEntity = replyEntities.get(position - 1);
				HeartHoleDetailLongMenuDialog.Callback callback = new HeartHoleDetailLongMenuDialog.Callback() {
					@Override
					public void OnDeleteReplySuccess(String pId) {
						// The deleted reply is found by id, not by the captured position, because
						// the list may have changed since the menu opened.
						int size = replyEntities.size();
						for (int i = 0; i < size; i++) {
							if (replyEntities.get(i).id.equals(pId)) {
								replyEntities.remove(i);
								// The count is decremented but floored at 0, so a count that is
								// already 0 stays 0.
								int replyCount = (entity.getReplyCount() > 0 ? (entity.getReplyCount() - 1) : 0);
								entity.setReplyCount(replyCount);
								refreshReplyListView();
								break;
							}
						}
					}
				};
				new HeartHoleDetailLongMenuDialog(GmsHeartHoleDetailActivity.this, articleId, reportEntities, replyEntity, callback).show();
			}
			
			// Every long press from a logged-in user is consumed, including one on the header.
			return true;
		}
		
	}
	
	/**
	 * Connects the reply dialog's buttons to this activity: cancel clears and closes the dialog,
	 * send posts the text, and the anonymous toggle sets isAnonymCheck.
	 */
	private class ReplyCallback implements ReplyMsgView.ReplyViewCallback{

		@Override
		public void onCancel(String content) {
			dialogReply.resetDialog();
			dialogReply.dismiss();
		}
		
		@Override
		public void onSend(String content) {
			sendReply(content);
		}

		@Override
		public void onAnonym(boolean isCheck) {
			isAnonymCheck = isCheck;
		}
	}
}
