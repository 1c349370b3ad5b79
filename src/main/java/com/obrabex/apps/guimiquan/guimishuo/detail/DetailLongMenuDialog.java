/*
 * Builds the long-press menu for either a post or a reply, and routes each choice to copy, report
 * or delete. Each constructor fills exactly one of detailEntity or detailPojo, and every branch
 * checks which one is set. "Delete" is offered only to the logged-in author. Confirming it calls
 * the delete request, and on success tells the caller through Callback. Post deletion is also
 * exposed as a static method, so it can be used without building the menu.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.mine.MineDataMaker;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DetailLongMenuDialog {
	/**
	 * For a reply the id passed is that reply's pId. For a post it is an empty string.
	 */
	public interface Callback {
		/**
		 * @param replyId (有些情况下不需要回复id, 该值为empty)
		 */
		public void onDeleteReplySuccess(String replyId);
	}
	
	private Activity activity = null;
	private GmqMenuDialog dialog = null;
	private MainPostEntity detailEntity = null;
	private List<ReportEntity> reportEntitys = null;
	private GmsDetailPojo detailPojo = null;
	private Callback callback;

	public DetailLongMenuDialog(Activity context, MainPostEntity detailEntity, List<ReportEntity> reportEntitys, Callback callback) {
		activity = context;
		this.detailEntity = detailEntity;
		this.reportEntitys = reportEntitys;
		this.callback = callback;
		init();
	}
	
	public DetailLongMenuDialog(Activity context, GmsDetailPojo detailPojo, List<ReportEntity> reportEntitys, Callback callback) {
		activity = context;
		this.detailPojo = detailPojo;
		this.reportEntitys = reportEntitys;
		this.callback = callback;
		init();
	}
	
	public void show() {
		dialog.show();
	}
	
	/**
	 * The menu item order fixes the positions handled in onItemClick: 0 copy, 1 report, 2 delete.
	 * Delete is appended last, only when logged in and the current uid equals the author id.
	 */
	private void init() {
		List<String> strList = new ArrayList<String>();
		strList.add("复制");
		strList.add("举报");
		LoginBusiness business = new LoginBusiness(activity);
		String myUid = business.getAccount().getUid();
		if(business.isLogon()){
			if(detailEntity != null && myUid.equals(detailEntity.getAuthorEntity().getId())){
				strList.add("删除");
			}else if(detailPojo != null && myUid.equals(detailPojo.getAuthorId())){
				strList.add("删除");
			}
		}
		// The dialog title tells a post menu from a reply menu.
		String title = "";
		if(detailEntity != null){
			title = "帖子";
		}else{
			title = "回复";
		}
		GmqMenuDialog.Callback innerCallback = new GmqMenuDialog.Callback() {
			@Override
			public void onItemClick(int position) {
				switch(position){
					case 0:
							if(detailEntity != null){
								// A post with a non-empty topic title is copied as
								// "#title#content", and one without a title is copied as plain
								// content.
								if(detailEntity.getTopicTitle()!=null && !detailEntity.getTopicTitle().equals("")){
									GmqUtil.copy(activity, "#"+detailEntity.getTopicTitle()+"#"+detailEntity.getContent());
								}else{
									GmqUtil.copy(activity, detailEntity.getContent());
								}
								MtaNewCfg.count(activity, "v180_copy", "copy_post");
							} else {
								GmqUtil.copy(activity, detailPojo.getMessage());
								MtaNewCfg.count(activity, "v180_copy", "copy_reply");
							}
							Tip.show(activity, "复制成功");
							break;
					case 1:
							// The report dialog opens only when report reasons are loaded, because
							// it builds its items from that list. Otherwise the choice does
							// nothing.
							if(detailEntity != null && reportEntitys != null && reportEntitys.size() > 0){
								new DetailReportDialog(activity, detailEntity, reportEntitys).show();
							} else if(detailPojo != null && reportEntitys!= null && reportEntitys.size()>0){
								new DetailReportDialog(activity, detailPojo, reportEntitys).show();
							}
							break;
					case 2:
							if(detailEntity != null){
								DetailLongMenuDialog.showDeleteDialog(activity, detailEntity, callback);
							} else if(detailPojo != null){
								showDeleteDialog(detailPojo);
							}
							break;
					default:
						break;
				}
			}
			@Override
			public void onCancel() {
				
			}
		};

		dialog = new GmqMenuDialog(activity, title, strList, innerCallback);
	}
	
	private void showDeleteDialog(final GmsDetailPojo detailPojo){
		// The prompt states that deleting a reply costs 5 points. The request is sent only from
		// onOk.
		GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(activity, "确定要删除该回复吗？删除回复扣5积分。", "删除", "取消", new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				delete(detailPojo);
				return true;
			}
			@Override
			public void onCancel() {
			}
		});
		gmqAlertDialog.show();
	}
	
	/**
	 * Deletion goes by the reply's pId. Only ret 0 counts as success, and only then is the
	 * callback told, so the caller can remove that reply.
	 */
	private void delete(final GmsDetailPojo detailPojo){
		MtaNewCfg.count(activity, "v180_delete", "delete_reply_changan");
		String pid = detailPojo.getpId();
		new MineDataMaker().deleteMyReply(activity, new HttpListener() {			
			@Override
			public void onReceive(int ret, JSONObject response) {
				// Only a zero ret counts as success.
				if(ret != 0) {
					Tip.show(activity, R.string.myspeech_tip_deleted_reply_failed);
					return;
				}
				Tip.show(activity, R.string.myspeech_tip_deleted_reply_success);
				if(callback != null) {
					callback.onDeleteReplySuccess(detailPojo.getpId());
				}
			}
			@Override
			public void onError() {
				Tip.show(activity, R.string.myspeech_tip_deleted_reply_failed);
			}
		}, pid);
	}
	
	/**
	 * The point-deduction sentence is added only when the post is not already marked deleted.
	 */
	public static void showDeleteDialog(final Activity activity, final MainPostEntity postEntity, final Callback callback) {
		String content = "确定要删除该帖子吗？";
		if(!postEntity.isDeleted()){
			content += "删除帖子扣10积分。";
		}
		GmqAlertDialog alertDialog = new GmqAlertDialog(
				activity,
				content,
				"确定",
				"取消",
				new GmqAlertDialog.Callback() {
					@Override
					public boolean onOk() {
						delete(activity, postEntity, callback);
						return true;
					}

					@Override
					public void onCancel() {

					}
				});
		alertDialog.show();
	}

	/**
	 * A post delete goes by its tid. It uses different tip strings from a reply delete, and it
	 * reports success to the callback with an empty id.
	 */
	private static void delete(final Activity activity, final MainPostEntity postEntity, final Callback callback) {
		MtaNewCfg.count(activity, "v180_delete", "delete_post_changan");
		new MineDataMaker().deleteMyPost(activity, new HttpListener() {			
			@Override
			public void onReceive(int ret, JSONObject response) {
				if(ret != 0) {
					Tip.show(activity, R.string.myspeech_tip_deleted_failed);
					return;
				}
				Tip.show(activity, R.string.myspeech_tip_deleted_success);
				if(callback != null)
					callback.onDeleteReplySuccess("");
			}			
			@Override
			public void onError() {
				Tip.show(activity, R.string.myspeech_tip_deleted_failed);
			}
		}, postEntity.getTid());
	}
}
