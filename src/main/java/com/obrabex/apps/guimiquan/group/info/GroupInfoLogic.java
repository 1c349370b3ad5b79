/*
 * Gives group screens the image loading and the leave or dismiss flows, all bound to a single
 * Activity. Member heads go through one WebCache instance and come back as a Bitmap. Other icons
 * go through a second cache, arrive as a File and are then decoded. quitGroup and destoryGroup do
 * nothing unless the user is logged in. Otherwise they show a confirm dialog, and OK runs a
 * private request method. That method checks the network, shows a loading dialog and sends auth,
 * pauth and groupId. On success it removes the group from the local models and finishes the
 * Activity.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoLogic {
	public static final int REQUEST_CODE_SELECTE_CITY = 0;
	
	private Activity activity;
	private WebCache webCache;
	private WebCache headWebCache;
	
	
	private static final String URL_GROUP_QUITE = ServerCfg.HOST + "/mobi/v6/group/group_quit.json"; 
	private static final String URL_GROUP_DESTORY = ServerCfg.HOST + "/mobi/v6/group/group_dismiss.json"; 
	
	public  GroupInfoLogic(Activity activity){
		this.activity = activity;
		// The two caches are picked by type string. headWebCache serves setHeadIcon and webCache
		// serves setIcon.
		webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_ad_icon");
		headWebCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_user_head_img");
	}
	
	public void setHeadIcon(final ImageView imageView , String url){
		// The ImageView is passed as the control param and comes back in onDone. Progress and
		// failure are ignored, so on failure the view keeps whatever it showed before.
		headWebCache.getImage(url, new WebCache.GetImageCallback() {
			
			@Override
			public void onProgress(String url, int progress, ImageView param) {
				
			}
			
			@Override
			public void onFail(String url, int reason, ImageView param) {
				
			}
			
			@Override
			public void onDone(String url, Bitmap bitmap, ImageView param) {
				if(param != null)
					param.setImageBitmap(bitmap);			
			}
		}, imageView, false);
	}
	
	
	public void setIcon(final ImageView imageView ,String url){
		
		// This callback receives a file rather than a bitmap. onDone decodes it with
		// BitmapUtil.getSuitableBitmap and casts controlObj back to the ImageView passed below.
		webCache.get(url, new WebCache.GetCallback(){
			
			@Override
			public void onProgress(String url, int progress, Object param) {					
			}

			@Override
			public void onFail(String url, int reason, Object controlObj) {
				
			}

			@Override
			public void onDone(String url, File file, Object controlObj) {
				
				Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
				ImageView v = (ImageView) controlObj;
				v.setImageBitmap(bitmap);
			}
		}, imageView, false);		
		
	}
	
	/**
	 * Nothing happens when logged out, and no tip is shown.
	 */
	public void quitGroup(final String groupId,final String mtaTag){
		final LoginBusiness loginBusiness = new LoginBusiness(activity);	
		if( loginBusiness.isLogon()){	
			
			new GmqAlertDialog(activity, activity.getResources().getString(R.string.group_quit_commit), "确定", "取消", new GmqAlertDialog.Callback() {
				
				@Override
				public boolean onOk() {
					// Calls the private overload chosen by the Account argument. The event is
					// counted after that call returns, even if the overload returned early because
					// the network was off.
					quitGroup(groupId, loginBusiness.getAccount());
					MtaNewCfg.count(activity, "v210_group_quit", mtaTag);
					return false;
				}
				
				@Override
				public void onCancel() {
					
				}
			}).show();
		}
	}
	
	public void destoryGroup(final String groupId,final String mtaTag){
		final LoginBusiness loginBusiness = new LoginBusiness(activity);	
		if( loginBusiness.isLogon()){	
			// Same flow as quitGroup, but it calls dismissGroup and counts a different event.
			new GmqAlertDialog(activity, activity.getResources().getString(R.string.group_dismiss_commit), "确定", "取消", new GmqAlertDialog.Callback() {
				
				@Override
				public boolean onOk() {
					dismissGroup(groupId, loginBusiness.getAccount());
					MtaNewCfg.count(activity, "v210_group_dismiss", mtaTag);
					return false;
				}
				
				@Override
				public void onCancel() {
					
				}
			}).show();
		}
	}
	
	/**
	 * Removes the group from MineGroupModel and clears its messages in TalkModel. Both request
	 * success paths call this before the Activity finishes.
	 */
	public void clearGroupEntity(String groupId){
		MineGroupModel.getInstance(activity).removeGroupEntity(groupId);
		TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(groupId);
	}
		
	private void dismissGroup(final String groupId ,Account accont){
		// With no connection it shows a tip and returns, so no loading dialog is opened.
		if( !NetUtil.isConnected(activity)){
			Tip.show(activity, R.string.network_not_connected);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", accont.getAuth());
		params.put("pauth", accont.getPauth());
		params.put("groupId", groupId);
		// The loading dialog opens before the request starts. Both callbacks cancel it first, so
		// it closes on either outcome.
		GmqLoadingDialog.create(activity, R.string.group_dismissing);
		new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object o) {
				GmqLoadingDialog.cancel();
				clearGroupEntity(groupId);
				Tip.show(activity, R.string.group_dismiss_succ);
				activity.finish();
			}
			
			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				// A few return codes get their own tip. Any other code shows the not-connected
				// string.
				if(147 == ret){
					Tip.show(activity, "该群已经解散 ");
				}
				else if(146 == ret){
					Tip.show(activity, "没有权限");
				}
				else if(2 == ret){
					Tip.show(activity, "系统繁忙");
				}else{
					Tip.show(activity, R.string.network_not_connected);
				}
				
			}
			
			@Override
			public Object doParse(JSONObject result) throws JSONException {
			    // No body is parsed, so onSuccess gets null and does not read its argument.
			    return null;
			}
		}).startGetting(URL_GROUP_DESTORY, params);
	}
	
	private void quitGroup(final String groupId ,Account account){
		if( !NetUtil.isConnected(activity)){
			Tip.show(activity, R.string.network_not_connected);
			return;
		}
		// The loading dialog is created before the params are built, unlike in dismissGroup. Both
		// orders reach the request in the same state.
		GmqLoadingDialog.create(activity, R.string.group_quiting);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", account.getAuth());
		params.put("pauth", account.getPauth());
		params.put("groupId", groupId);
		new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object o) {
				GmqLoadingDialog.cancel();
				clearGroupEntity(groupId);
				Tip.show(activity, "退出群成功");
				// The Activity is finished after a successful quit, just as after a dismiss.
				activity.finish();
			}
			
			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				// One code means the user is not in the group, 2 gets its own tip, and any other
				// code falls back to the not-connected string.
				if(134 == ret){
					Tip.show(activity, "没有加入该群");
				}
				else if(2 == ret){
					Tip.show(activity, "系统繁忙 ");
				}else{
					Tip.show(activity, R.string.network_not_connected);
				}
			}
			
			@Override
			public Object doParse(JSONObject result) throws JSONException {
			    return null;
			}
		}).startGetting(URL_GROUP_QUITE, params);
	}

}
