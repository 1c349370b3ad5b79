/*
 * Builds the topic requests (title check, content validation, create or edit submit, title search,
 * hot titles) and sends them through HttpRequestHelper. One shared instance, reached through
 * initTopicModel, holds the auth and pauth values that isReady reloads from the logged-in account
 * before each request. Each request method calls isReady first; with no network it calls
 * listener.onError(1) and sends nothing.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class TopicModel {
	/**
	 * Created lazily on the first initTopicModel call and reused afterwards.
	 */
	public static TopicModel model = null;
	private String auth = null;
	private String pauth = null;
	
	public static TopicModel initTopicModel() {
		if (model == null)
			model = new TopicModel();
		return model;
	}

	private TopicModel() {
	}

	/**
	 * 校验圈子标题是否存在
	 * @param listener
	 * @param topicTitle
	 */
	public synchronized void getTopicExist(Context context, final HttpRequestHelper.Callback listener,String topicTitle){
		// Sends auth, pauth and the title to the title-exists endpoint.
		if(isReady(context)){
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("auth", auth);
			postParam.put("pauth", pauth);
			postParam.put("title", topicTitle);
			HttpRequestHelper postHelper = new HttpRequestHelper(context,listener);
			postHelper.startGetting(TopicConstant.CREATE_TITLE_VALIDATE_EXIST_URL, postParam);
		} else if (listener != null) {
            listener.onError(1);
        }
	}
	
	/**
	 * Reloads auth and pauth from the current account on every call, even without network, then
	 * reports whether the device is connected.
	 */
	private boolean isReady(Context context){
		LoginBusiness loginBusiness = new LoginBusiness(context);
		auth = loginBusiness.getAccount().getAuth();
        pauth = loginBusiness.getAccount().getPauth();
        return NetUtil.isConnected(context);
	}
	
	/**
	 * 校验话题包括标题信息
	 * @param listener
	 */
	public synchronized void validateTopicAdd(Context context, final HttpRequestHelper.Callback listener, TopicNextEntity entity, boolean isCreateTopic) {
		if (isReady(context)) {
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("auth", auth);
			postParam.put("pauth", pauth);
			postParam.put("content", entity.getContent());
			
			HttpRequestHelper postHelper = new HttpRequestHelper(context,listener);
			// Creation also sends the title and uses the create-validation URL; editing sends only
			// auth, pauth and content.
			if(isCreateTopic){
				postParam.put("title", entity.getTitle());
				postHelper.startGetting(TopicConstant.CREATE_TOPIC_VALIDATE_NEXT_URL, postParam);
			}else{
				postHelper.startGetting(TopicConstant.EDIT_TOPIC_VALIDATE_NEXT_URL, postParam);
			}
		} else if (listener != null) {
			listener.onError(1);
		}
	}
	
	/**
	 * 话题提交
	 * @param listener
	 */
	public synchronized void topicAdd(Context context, final HttpRequestHelper.Callback listener, TopicNextEntity entity, boolean isCreateTopic) {
		if (isReady(context)) {
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("auth", auth);
			postParam.put("pauth", pauth);
			postParam.put("content", entity.getContent());
			postParam.put("classid", entity.getTypeId());
			String imagesInfo = null;
			// A null or blank imagesInfo is omitted from the request, so topics without pictures
			// send no such parameter.
			if(entity.getImagesInfo() == null){
				imagesInfo = "";
			}else{
				imagesInfo = entity.getImagesInfo();
			}
			if(!imagesInfo.trim().equals("")){
				postParam.put("imagesInfo", imagesInfo);
			}
			// When creating, each location field is sent only if it is non-null; lat and lng are
			// sent only as a pair.
			if(isCreateTopic){
				if(entity.getCity()!=null)
					postParam.put("city", entity.getCity());
				if(entity.getAddress()!=null)
					postParam.put("addr", entity.getAddress());
				if(entity.getLat()!=null&&entity.getLng()!=null){
					postParam.put("lat", entity.getLat());
					postParam.put("lng", entity.getLng());
				}
			}
			
			HttpRequestHelper postHelper = new HttpRequestHelper(context,listener);
			String url = null;
			// Create sends the title to CREATE_TOPIC_URL; edit sends the entity id to
			// EDIT_TOPIC_URL.
			if(isCreateTopic){
				postParam.put("title", entity.getTitle());
				url = TopicConstant.CREATE_TOPIC_URL;
			}else{
				postParam.put("id", entity.getId());
				url =  TopicConstant.EDIT_TOPIC_URL;
			}
			postHelper.startGetting(url, postParam);
		} else if (listener != null) {
			listener.onError(1);
		}
	}
	
	/**
	 * 圈子创建-模糊查询
	 * @param context
	 * @param listener
	 */
	public void selectTopicTitle(Context context, final HttpRequestHelper.Callback listener,String title){
		 // Sends auth, pauth and the partial title to the title-search endpoint; this method and
		 // hotTopicTitle are not synchronized.
		 if (isReady(context)) {
	            Map<String, String> postParam = new HashMap<String, String>();
	            postParam.put("auth", auth);
	            postParam.put("pauth", pauth);
	            postParam.put("title", title);
	            HttpRequestHelper requestHelper = new HttpRequestHelper(context,listener);
	            requestHelper.startGetting(TopicConstant.CREATE_TOPIC_SELECT_URL, postParam);
		 }else if (listener != null) {
			 listener.onError(1);
		 }

	}
	
	/**
	 * 圈子创建-最热话题
	 * @param context
	 * @param listener
	 */
	public void hotTopicTitle(Context context, final HttpRequestHelper.Callback listener){
		// Sends only auth and pauth to the hot-topic endpoint.
		if (isReady(context)) {
			Map<String, String> postParam = new HashMap<String, String>();
	        postParam.put("auth", auth);
	        postParam.put("pauth", pauth);
	        HttpRequestHelper requestHelper = new HttpRequestHelper(context,listener);
	        requestHelper.startGetting(TopicConstant.HOT_TOPIC_TITLE_URL, postParam);
		 }else if (listener != null) {
			 listener.onError(1);
		 }
	}
}
