/*
 * Follows or unfollows one recommended topic for one screen, updating the entity's focus flag and
 * reporting through BaseFocusCallback. onFoucs is the single entry point: it checks network and
 * login, then either follows at once or asks for confirmation before unfollowing, both through
 * RecommendFoucsModel. The isLoading flag is set before each request and cleared in every
 * response, so taps made while a request is pending are dropped.
 */
package com.obrabex.apps.guimiquan.login.label;

import android.app.Activity;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFocusLogic {

	private Activity activity = null;
	private RecommendTopicEntity entity = null;
	private BaseFocusCallback callback = null;
	/**
	 * True from the start of a request until its response arrives; onFoucs returns early while it
	 * is set.
	 */
	private boolean isLoading = false;
	private String auth = null;
	private String pauth = null;
	
	/**
	 * Kept private so that every instance gets an activity, an entity and a callback.
	 */
	@SuppressWarnings("unused")
	private RecommendFocusLogic(){
		
	}
	
	public RecommendFocusLogic(
		Activity activity,
		RecommendTopicEntity entity,
		BaseFocusCallback callback
	){
		this.activity = activity;
		this.entity = entity;
		this.callback = callback;
	}
	
	/**
	 * Follows when the entity is not focused. When it is focused, only the confirmation dialog
	 * opens, and isLoading is set once the user confirms.
	 */
	public void onFoucs(){
		if(isLoading){
			return;
		}
		if(!initLoginBusiness(activity)){
			return;
		}
		if (entity.isFocus()) {
			cancelFocusDialog();
		} else {
			isLoading = true;
			showFocus();
		}
	}
	
	/**
	 * Shows a network tip and returns false when offline. Otherwise it returns false without a tip
	 * unless auth, pauth and uid are all non-empty.
	 */
	private boolean initLoginBusiness(final Activity activity) {
		
		boolean isConnected = NetUtil.isConnected(activity);
		if (!isConnected) {
			Tip.show(activity, R.string.network_not_connected);
			return false;
		}
		boolean isLogin = false;
		Account account = GmqApplication.account;
		String uid = "";
		if (account != null) {
			auth = account.getAuth();
			pauth = account.getPauth();
			uid = account.getUid();
		}
		auth = auth == null ? "" : auth;
		pauth = pauth == null ? "" : pauth;
		uid = uid == null ? "" : uid;
		if (!auth.equals("") && !pauth.equals("") && !uid.equals("")) {
			isLogin = true;
		}
		if(!isConnected || !isLogin){
			return false;
		}

		return true;
	}
	
	private void showFocus(){
		// Reports two event names through MtaNewCfg.count before the follow request.
		MtaNewCfg.count(activity, "v180_topic_focus");
		MtaNewCfg.count(activity, "v120_careCircle_click");
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback(){

			@Override
			public void onSuccess(Object response) {
				// Clearing the flag before the activity checks lets later taps work even when this
				// result is not shown.
				isLoading = false;
				if (activity == null) {
					return;
				}
				if (activity.isFinishing()) {
					return;
				}
				Tip.show(activity, "关注成功");

				entity.setFocus(true);
				if (callback != null) {
					callback.onFocusSuccess(entity.getId());
				}
			}

			@Override
			public void onError(int ret) {
				isLoading = false;
				if (activity == null) {
					return;
				}
				if (activity.isFinishing()) {
					return;
				}
				if (callback != null) {
					callback.onFocusFailed(ret);
				}
				// Server codes 68, 65 and 70 get their own tips, and any other code gets the
				// generic failure tip. The callback is told first in every case.
				if (ret == 68) {
					Tip.show(activity, "不能关注自己的圈子");
				} else if (ret == 65) {
					Tip.show(activity, "该圈子已被删除");
				} else if (ret == 70) {
					Tip.show(activity, "你已经关注够多的圈子啦，先进去看看吧");
				} else {
					Tip.show(activity, "关注失败");
				}
			}

			@Override
			public Object doParse(JSONObject result) throws JSONException {
				return null;
			}
			
		};
		
		RecommendFoucsModel model = new RecommendFoucsModel();
		model.showFocus(activity, entity.getId(), listener);
	}

	private void cancelFocus(){
		
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback(){

			@Override
			public void onSuccess(Object response) {
				isLoading = false;
				if (activity == null) {
					return;
				}
				if (activity.isFinishing()) {
					return;
				}
				Tip.show(activity, "已取消关注");

				entity.setFocus(false);
				if (callback != null) {
					callback.onCancelFocusSuccess(entity.getId());
				}
			}

			@Override
			public void onError(int ret) {
				isLoading = false;
				if (activity == null) {
					return;
				}
				if (activity.isFinishing()) {
					return;
				}
				if (callback != null) {
					callback.onCancelFocusFailed(ret);
				}
				Tip.show(activity, "取消关注失败");
			}

			@Override
			public Object doParse(JSONObject result) throws JSONException {
				return null;
			}
			
		};
			
		RecommendFoucsModel model = new RecommendFoucsModel();
		model.cancelFocus(activity, entity.getId(), listener);
	}
	
	private void cancelFocusDialog(){

		GmqAlertDialog alertDialog = new GmqAlertDialog(activity, 
				"不再关注该圈子？",
				"确 定", "取消", new GmqAlertDialog.Callback(){

					@Override
					public boolean onOk() {
						// isLoading is set only on confirmation, so dismissing the dialog with
						// cancel leaves new requests possible.
						isLoading = true;
						cancelFocus();
						return false;
					}

					@Override
					public void onCancel() {
						
					}
			
		});
		alertDialog.setCancelble(false);
		alertDialog.show();
	}
	
	public interface BaseFocusCallback{
		
		public void onFocusSuccess(String topicId);
		public void onFocusFailed(int ret);
		
		public void onCancelFocusSuccess(String topicId);
		public void onCancelFocusFailed(int ret);
	}

}
