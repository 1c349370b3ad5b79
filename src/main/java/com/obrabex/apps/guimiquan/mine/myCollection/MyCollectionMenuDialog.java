/*
 * Shows a one-item action menu for a single collected item and, once the user confirms, asks the
 * server to remove that item from the collection. The constructor builds the menu right away, so
 * show() can be called straight after construction. Choosing the item opens a confirmation alert,
 * and confirming calls MineDataMaker.cancleSave with the entity's id and type. An onReceive reply
 * shows the deleted tip and notifies the optional CollectionCallback, while onError shows the
 * failure tip only.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsUtil;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.mine.MineDataMaker;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyCollectionMenuDialog {
	private GmqMenuDialog dialog;
	private Activity activity;
	private MyCollectionEntity entity;
	private SharePopupWindow popWindow;
	private CollectionCallback callback;
	
	public interface CollectionCallback{
		public void onDeletedSucc();
	}
	
	public MyCollectionMenuDialog(Activity activity,
			MyCollectionEntity entity,SharePopupWindow popWindow,CollectionCallback callback){
		this.activity = activity;
		this.entity = entity;
		this.popWindow = popWindow;
		this.callback = callback;
		
		init();
	}
	
	public void show(){
		dialog.show();
	}
	
	private void init() {
		List<String> strList = new ArrayList<String>();
		// onItemClick maps position 0 to this single entry, so any new entry needs a matching case
		// in the switch below.
		strList.add("取消收藏");
		String title = "操 作";
		dialog = new GmqMenuDialog(activity, title, strList, new GmqMenuDialog.Callback() {
			
			@Override
			public void onItemClick(int position) {
				switch (position) {
				case 0:
					delete();
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
	
	private void share(){
		switch (entity.getType()) {
		case 0:
			sharePost();
			break;
		default:
			break;
		}
	}
	
	private void delete() {
		new GmqAlertDialog(activity, "不再收藏此条内容？",
				"确定", "取消", new GmqAlertDialog.Callback() {

					@Override
					public boolean onOk() {
						// The type is read from the entity when the user confirms and is sent
						// along with its id.
						delete(entity.getType());
						return true;
					}

					@Override
					public void onCancel() {

					}
				}).show();
	}

	private void sharePost(){
		MainPostEntity mainPojo = this.entity.getPostEntity();
		popWindow.setPostType(1, mainPojo.getTid());
		popWindow.setHasShareToFriendsItem(true);
		GmsUtil.startToShare(activity, mainPojo, popWindow);
	}
	
	private void delete(int type) {
		// A new MineDataMaker is created for each request, and the entity id and type identify the
		// item to remove.
		new MineDataMaker().cancleSave(activity,
				entity.getId(), type, new HttpListener() {

					@Override
					public void onReceive(int ret,
							JSONObject response) {
						Tip.show(activity,
								R.string.mycollection_tip_deleted_success);
						// The callback is optional; when it is null the tip is still shown but no
						// owner is told to reload.
						if (callback != null) {
							callback.onDeletedSucc();
						}
					}

					@Override
					public void onError() {
						Tip.show(activity,
								R.string.mycollection_tip_deleted_failed);
					}

				});
	}
	
	
}
