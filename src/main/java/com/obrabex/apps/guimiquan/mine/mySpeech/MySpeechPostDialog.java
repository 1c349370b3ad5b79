/*
 * Builds the action menu for one of the user's own posts, with share and delete. The constructor
 * builds the menu at once, so show can be called right away. Item 0 shares through the given
 * SharePopupWindow. Item 1 opens a confirm dialog that sends the delete request and, when the
 * server returns 0, asks the RefreshListener to reload.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsUtil;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.mine.MineDataMaker;
import com.obrabex.apps.guimiquan.mine.myCollection.RefreshListener;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MySpeechPostDialog {
	private Activity activity;
	private GmqMenuDialog dialog;
	private MainEntity mainEntity;
	private RefreshListener listener;
	private SharePopupWindow popupWindow;
	public MySpeechPostDialog(Activity activity, MainEntity mainEntity, RefreshListener listener, SharePopupWindow popupWindow) {
		this.activity = activity;
		this.mainEntity = mainEntity;
		this.listener = listener;
		this.popupWindow = popupWindow;
		initDialog();
	}
	
	public void show() {
		dialog.show();
	}

	private void initDialog() {
		List<String> strList = new ArrayList<String>();
		strList.add("分享");
		strList.add("删除");
		dialog = new GmqMenuDialog(activity, "操 作", strList, new GmqMenuDialog.Callback() {
			
			@Override
			public void onItemClick(int itemPos) {
				// Cases follow the order of strList: 0 is share, 1 is delete. Any other index does
				// nothing.
				switch(itemPos) {
				case 0:
					share();
					break;
				case 1:
					delete();
					break;
				
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	private void delete() {
		String message = "确定要删除该帖子吗？";
		MainPostEntity postEntity = mainEntity.getPostEntity();
		// The points warning is added only for posts not already marked deleted, so a live post's
		// prompt has both sentences.
		if(!postEntity.isDeleted()) {
			message = message + "删除帖子扣10积分。"; 
		}
		
		new GmqAlertDialog(activity, message, "确定", "取消", new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				MtaNewCfg.count(activity, "v180_delete", "delete_post_my");
				HttpListener listener = new HttpListener() {
					@Override
					public void onReceive(int ret, JSONObject response) {
						if(ret != 0) {
							Tip.show(activity, R.string.myspeech_tip_deleted_failed);
							return;
						}
						Tip.show(activity, R.string.myspeech_tip_deleted_success);
						// The refresh listener may be null, in which case only the success tip is
						// shown.
						if(MySpeechPostDialog.this.listener != null) {
							MySpeechPostDialog.this.listener.onRefresh();
						}
					}
					
					@Override
					public void onError() {
						Tip.show(activity, R.string.myspeech_tip_deleted_failed);
					}
				};
				// Deletion is keyed by the MainEntity id, while share uses the post entity's tid.
				new MineDataMaker().deleteMyPost(activity, listener, mainEntity.getId());
				return true;
			}
			
			@Override
			public void onCancel() {
				
			}
		}).show();
	}
	
	private void share() {
		MainPostEntity postEntity = mainEntity.getPostEntity();
		// The post type and tid are set, and the friends item is enabled, before
		// GmsUtil.startToShare opens the popup.
		popupWindow.setPostType(1, postEntity.getTid());
		popupWindow.setHasShareToFriendsItem(true);
		GmsUtil.startToShare(activity, postEntity, popupWindow);
	}
}
