/*
 * Drives creating or editing a topic from two screens: a local and server check of the text, an
 * optional picture upload, then the submit request. nextTopicValidate runs on TopicEditActivity
 * and, once the server accepts the content, hands the entity on through startTopicNextActivity.
 * topicCreateSbumit runs on TopicSortTypeActivity: it uploads the pictures through uploadImg if
 * there are any, and topicAdd then submits and opens the detail screen. Asynchronous callbacks
 * share the state held in _entity, dialogPostsProgress, imageUploader and imagesInfoArray, so each
 * call overwrites what a still-pending callback will read.
 */
package com.obrabex.apps.guimiquan.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.post.PostModel;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicEditLogic {
	private final String TAG = TopicEditLogic.class.getSimpleName();
	/**
	 * The two key constants are written by topicAdd's doParse and read back by its onSuccess, so
	 * both sides must use these same keys.
	 */
	private final String ADD_TOPIC_SUCCESS_COIN_KEY = "add_topic_success_coin_key";
	private final String ADD_TOPIC_SUCCESS_TOPIC_ENTITY_KEY = "add_topic_success_entity_key";
	private Context _context;				// context
	private ProgressDialog dialogPostsProgress = null;	//上传图片进度框
	/**
	 * Set by nextTopicValidate and topicCreateSbumit and read later by the network and upload
	 * callbacks, uploadImg and topicAdd.
	 */
	private TopicNextEntity _entity = null;
	/**
	 * Fixed at construction: it picks create or edit endpoints, how error 69 is handled, whether
	 * coin is parsed, and the tip texts.
	 */
	private boolean _isCreateTopic = false;
	/**
	 * A new array per uploadImg call, holding one parsed JSON response per uploaded picture in the
	 * order the success callbacks arrive.
	 */
	private JSONArray imagesInfoArray;
	/**
	 * Set by uploadImg; the retry dialog reuses it, and confirming the cancel dialog cancels it
	 * and sets it to null.
	 */
	private FileUploader imageUploader = null;
	
	public TopicEditLogic(boolean isCreateTopic,Context context) {
		_isCreateTopic = isCreateTopic;
		_context = context;
	}

	/**
	 * Shown only for error code 69 while creating; its single button just closes the dialog.
	 */
	private void showTopicExistAndOverTips(){
		new GmqAlertDialog(_context, _context.getString(R.string.topic_exist_tips), "确定",null,new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				return true;
			}

			@Override
			public void onCancel() {

			}
		}).show();
	}

	/**
	 * Checks run in order and the first failure shows a tip and returns: trimmed content length, a
	 * picture when creating, then network; only then is the server asked to validate.
	 */
	public void nextTopicValidate(final TopicEditActivity activity,TopicNextEntity topicNextEntity, boolean isCreateTopic){
		
		_entity = topicNextEntity;
		// Length is measured after trimming and must be 5 to 140 inclusive; "  abcd  " trims to 4
		// characters and is rejected.
		if(_entity.getContent().trim().length() < 5){
			Tip.show(activity, "圈子简介不少于5字哦");
			return;
		}
		if(_entity.getContent().trim().length() > 140){
			Tip.show(activity, activity.getString(R.string.post_surpass_limit));
			return;
		}
		// Uses the argument rather than _isCreateTopic, so only a call that passes true demands at
		// least one picture.
		if(isCreateTopic && activity.getImagePathList().size() < 1){
			Tip.show(activity, "请为圈子添加图片");
			return;
		}
		if(!NetUtil.isConnected(activity)){
			Tip.show(activity, activity.getString(R.string.connect_failed));
			return;
		}
		// Both callback outcomes cancel this loading dialog: success directly, and a false result
		// through onError.
		GmqLoadingDialog.create(activity);
		// The picture paths travel with the entity passed to startTopicNextActivity.
		_entity.setTopicImgList(activity.getImagePathList());
		SwitchLogger.d(TAG, TAG+" nextTopicValidate image size："+activity.getImagePathList().size()+",_isCreateTopic:"+_isCreateTopic+",typeId："+_entity.getTypeId());
		
		TopicModel.initTopicModel().validateTopicAdd(activity, new HttpRequestHelper.Callback(){
			@Override
			public void onSuccess(Object response) {
				// doParse yields a Boolean; false, meaning ret was not "0", is routed to
				// onError(1) so the user gets the mapped tip.
				boolean isBool = (Boolean) response;
				
				if(isBool){
					GmqLoadingDialog.cancel();
					activity.startTopicNextActivity(_entity);
				}else{
					onError(1);
				}
			}

			@Override
			public void onError(int errorCode) {
				GmqLoadingDialog.cancel();
				SwitchLogger.d(TAG, TAG+"是否是创建话题："+_isCreateTopic);
				// Error 69 while creating shows the topic_exist_tips dialog; every other code is
				// turned into a tip by ResponseRetTips.
				if(_isCreateTopic && errorCode == 69){
					showTopicExistAndOverTips();
				}else{
					String tips = ResponseRetTips.resRet(activity, errorCode+"");
					Tip.show(activity, tips);
				}
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				boolean isBool = false;
				String ret = json.getString("ret");
				if(ret == null){
					ret = "";
				}
				if(ret.trim().equals("0")){
					isBool = true;
				}
				return isBool;
			}
			
		},_entity, _isCreateTopic);
	}
	/**
	 * 话题发布
	 * @param activity
	 * @param entity
	 * @param typeId
	 */
	public void topicCreateSbumit(final TopicSortTypeActivity activity,TopicNextEntity entity,String typeId){
		// The progress dialog is built before branching because topicAdd's callbacks dismiss it on
		// both paths; without pictures the plain loading dialog is shown instead.
		_entity = entity;
		initDialogPostsProgress(activity);
		entity.setTypeId(typeId);
		SwitchLogger.d(TAG, TAG+" topicSbumit imglist.size："+entity.getTopicImgList().size());
		if(entity.getTopicImgList().size() > 0){
			uploadImg(activity);
		}else{
			GmqLoadingDialog.create(activity);
			topicAdd(activity);
		}
	}
	
	/**
	 * A null entity ends the screen with RESULT_CANCELED; otherwise the detail screen opens with
	 * isMakeTopic set to true.
	 */
	public void startTopicDetail(final TopicSortTypeActivity activity,MainTopicEntity entity){
		if(entity == null){
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}else{
			Intent intent = new Intent(activity,TopicDetailActivity.class);
			intent.putExtra("isMakeTopic", true);
			intent.putExtra("topicEntity", entity);
			// This request code is what the caller matches in onActivityResult when the detail
			// screen returns.
			activity.startActivityForResult(intent, TopicSortTypeActivity.REQUEST_CODE_FOR_TOPIC_DETAIL);
		}
	}
	
	
	
	/**
	 * Submits _entity through TopicModel; doParse turns the reply's data object into a map of coin
	 * and parsed topic, which onSuccess uses for tips, statistics and opening the detail screen.
	 */
	private void topicAdd(final TopicSortTypeActivity activity){
		TopicModel.initTopicModel().topicAdd(activity, new HttpRequestHelper.Callback(){
			@Override
			public void onSuccess(Object response) {
				String topicType;
				if(_entity.getTopicImgList() != null && _entity.getTopicImgList().size() > 0){
					topicType = "post_picture";
					// Only the first picture path is handed to PostModel.deleteFile.
					PostModel.initPostModel().deleteFile(_entity.getTopicImgList().get(0), null, 0);
				}else{
					topicType = "post_word";
				}
				if(dialogPostsProgress != null && dialogPostsProgress.isShowing()){
					dialogPostsProgress.dismiss();
				}
				GmqLoadingDialog.cancel();
				// A null response closes the dialogs silently, with no tip and no navigation.
				if(response != null){
					Map<String, Object> resultMap = (HashMap<String,Object>)response;
					if(_isCreateTopic){
						String typeId = _entity.getTypeId();
						if(typeId == null){
							typeId = "";
						}
						Properties pro = new Properties();
						pro.put("type", topicType);
						pro.put("pindao", typeId);
						MtaNewCfg.count(activity, "v180_post_huati",pro);
						
						// Coin stays 0 for edits because doParse reads it only when creating; a
						// coin of 5 shows a tip naming 5 points.
						int coin = (Integer)resultMap.get(ADD_TOPIC_SUCCESS_COIN_KEY);
						if(coin != 0){
							Tip.show(activity, "创建圈子成功，获得"+coin+"积分！");
						}else{
							Tip.show(activity, "创建圈子成功！");
						}
					}else{
						Tip.show(activity, "编辑圈子成功！");
					}
					
					Object topicObj = resultMap.get(ADD_TOPIC_SUCCESS_TOPIC_ENTITY_KEY);
					if(topicObj != null){
						MainTopicEntity mainTopicEntity = (MainTopicEntity) topicObj;
						
						if(mainTopicEntity != null){
							startTopicDetail(activity,mainTopicEntity);
						}
					}
				}
			}

			@Override
			public void onError(int errorCode) {
				if(dialogPostsProgress.isShowing()){
					dialogPostsProgress.dismiss();
				}
				GmqLoadingDialog.cancel();
				
				if(_isCreateTopic && errorCode == 69){
					showTopicExistAndOverTips();
				}else{
					String tips = ResponseRetTips.resRet(activity, String.valueOf(errorCode));
					// A null or blank mapped tip falls back to a fixed create or edit failure
					// text.
					if(tips != null && !tips.trim().equals("")){
				        Tip.show(activity, tips);
				    } else{
				    	if(_isCreateTopic){
				    		Tip.show(activity, "发表话题失败！");
				    	}else{
				    		Tip.show(activity, "编辑话题失败！");
				    	}
				    }
				}
				
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				Map<String, Object> resultMap = new HashMap<String, Object>();
				// getJSONObject throws when "data" or "topic" is missing, so such replies go to
				// the helper's failure path instead of onSuccess.
				JSONObject dataJsonObj = json.getJSONObject("data");
				int coin = 0;
				if(_isCreateTopic){
					coin = JsonParamAnalyze.getInt(dataJsonObj, "coin");
				}
				JSONObject topicJsonObj = dataJsonObj.getJSONObject("topic");
				MainTopicEntity mainTopicEntity = MainParser.parserOneTopicEntity(topicJsonObj);
				resultMap.put(ADD_TOPIC_SUCCESS_COIN_KEY, coin);
				resultMap.put(ADD_TOPIC_SUCCESS_TOPIC_ENTITY_KEY, mainTopicEntity);
				return resultMap;
			}
			
		},_entity, _isCreateTopic);
	}
	
	/**
	 * Uploads every picture path through one FileUploader, shows per-picture progress, and submits
	 * the topic once the last index has uploaded.
	 */
	private void uploadImg(final TopicSortTypeActivity activity){
		SwitchLogger.d(TAG, "uploadImg()");
		
		if (!dialogPostsProgress.isShowing()) {
			dialogPostsProgress.show();
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Paths are turned into file Uris in list order, so callback index i refers to the i-th
		// path.
		for (int i = 0; i < _entity.getTopicImgList().size(); i++) {
			File file = new File(_entity.getTopicImgList().get(i));
			Uri uri = Uri.fromFile(file);
			uris.add(uri);
		}
		final int imgSize = uris.size();
		dialogPostsProgress.updateProgress(0, 0, imgSize);
		SwitchLogger.d(TAG,TAG+",upload img url:"+_entity.getTopicImgList().get(0));
		imagesInfoArray = new JSONArray();
		FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {
			@Override
			public void onSuccess(int index, String url, String response) {
				// Callbacks do nothing once the activity is gone or finishing.
				if(activity == null || activity.isFinishing()){
					return;
				}
				
				try {
					imagesInfoArray.put(new JSONObject(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Submission fires only on the success callback for the last index; after a
				// confirmed cancel imageUploader is null, so nothing is submitted.
				if(index==imgSize-1 && imageUploader != null){
					_entity.setImagesInfo(imagesInfoArray.toString());
					topicAdd(activity);
				}
			}
			
			@Override
			public void onProgress(int index, long progress, long total) {
				if(activity == null || activity.isFinishing()){
					return;
				}
				
				// Whole-number percentage of the current file; 512 of 2048 bytes gives 25.
				int percent = (int) (progress * 100 / total);
				SwitchLogger.d(TAG, "onProgress() index = " + index + " , percent = " + percent);
				dialogPostsProgress.updateProgress(percent, index, imgSize);
				
			}
			
			@Override
			public void onFailed(int index, int errorCode) {
				// A failure shows a tip with the code, hides progress, and offers a retry of just
				// that index.
				if(activity == null || activity.isFinishing()){
					return;
				}
				Tip.show(activity, "发帖失败~ 请重试!" + " code=" + errorCode);
				if(dialogPostsProgress != null && dialogPostsProgress.isShowing()){
					dialogPostsProgress.dismiss();
				}
				uploadImgFailDialog(activity,index);
			}
			
			@Override
			public void onCancel(int index) {
				SwitchLogger.e(TAG, "取消图片上传");
			}
		};
		// Uploaded under the field name "attachment".
		imageUploader = new FileUploader(activity, "attachment",uris, uploadCallback);
		imageUploader.execute();
	}
	
	/**
	 * 上传某一张图片失败，弹出重试对话框
	 */
	private void uploadImgFailDialog(final TopicSortTypeActivity activity,final int index) {
		// Retry re-sends only the failed index on the existing uploader and re-shows the progress
		// dialog; if the upload was cancelled, retry does nothing.
		final Resources res = activity.getResources();
		new GmqAlertDialog(activity, res.getString(R.string.post_upload_img_fail_msg), res.getString(R.string.retry), 
				res.getString(R.string.cancel),
				new GmqAlertDialog.Callback() {
					@Override
					public boolean onOk() {
						if(imageUploader != null){
							imageUploader.retry(index);
							if(!dialogPostsProgress.isShowing()){
								dialogPostsProgress.show();
							}
						}
						return true;
					}

					@Override
					public void onCancel() {

					}

				}).show();
	}
	
	
	/**
	 * 上传进度框
	 */
	private void initDialogPostsProgress(final TopicSortTypeActivity activity) {
		// A new dialog per submit; its cancel button opens the confirmation in
		// UploadCancelListener.
		dialogPostsProgress = new ProgressDialog(activity, true);
		dialogPostsProgress.setCancelListener(new UploadCancelListener(activity));
	}
	
	/**
	 * 上传取消按钮
	 * 
	 */
	private class UploadCancelListener implements PostCommonCallbacks.UploadImageCancelListener {
		
		private TopicSortTypeActivity activity = null;
		
		public UploadCancelListener(TopicSortTypeActivity activity){
			this.activity = activity;
		}

		@Override
		public void cancelDialog() {
			// Asks for confirmation before stopping; declining leaves the upload running.
			Resources res = activity.getResources();
			new GmqAlertDialog(activity, res.getString(R.string.cancel_img_true), res.getString(R.string.ok), 
					res.getString(R.string.cancel), new GmqAlertDialog.Callback(){

				@Override
				public boolean onOk() {
					// Clears the shared PostModel thread id list, closes both dialogs and stops the
					// upload; with no uploader left, its last picture does not submit the topic.
					PostModel.threadIdList.clear();
					GmqLoadingDialog.cancel();
					if(dialogPostsProgress != null && dialogPostsProgress.isShowing()){
						dialogPostsProgress.dismiss();
					}
					if (imageUploader != null) {
						imageUploader.cancel();
						imageUploader = null;
					}
					return true;
				}

				@Override
				public void onCancel() {
					
				}
				
			}).show();
		}	
	}
	
}
