/*
 * Fetches the account's notice list from the server, turns every element of its "data" array into
 * a MsgReplyDetailEntity, and deletes single notices. messageNoticeList goes through
 * getMessageDataModel, which uses isReady to refresh credentials and check the network before
 * starting the GET. HttpRequestHelper then calls doParse, which runs analyzeMineMsg and parseList,
 * and finally onSuccess or onError, which reach the caller's MessageCallback. delMessage posts
 * from a background thread and sends the outcome back through a Handler to DelMessageCallback. The
 * single shared instance keeps the auth and pauth read by the most recent isReady call.
 */
package com.obrabex.apps.guimiquan.message.reply;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.message.MsgConstant;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgReplyLogic {

	/**
	 * Lazily created shared instance; the private constructor leaves initMsgLogic as the only way
	 * to obtain one.
	 */
	public static MsgReplyLogic msgReplyLogic = null;
	private final String MESSAGE_NOTICE_LIST_URL = ServerCfg.HOST_GMS + "/v1/my/notice_list.json";
	private final String TAG = MsgReplyLogic.class.getSimpleName();
	
	/**
	 * Returns the shared instance, creating it on the first call only.
	 */
	public static MsgReplyLogic initMsgLogic(){
		if(msgReplyLogic == null){
			msgReplyLogic = new MsgReplyLogic();
		}
		
		return msgReplyLogic;
	}
	
	
	private MsgReplyLogic(){}
	
	/**
	 * Overwritten by every isReady call and read right after by getMessageDataModel, so they
	 * always hold the latest credentials.
	 */
	private String auth = null;
	private String pauth = null;
	
	/**
	 * Reads auth and pauth from the logged-in account before checking connectivity, so the
	 * credentials are refreshed even when this returns false.
	 */
	private boolean isReady(Context context){
		LoginBusiness loginBusiness = new LoginBusiness(context);
		auth = loginBusiness.getAccount().getAuth();
		pauth = loginBusiness.getAccount().getPauth();
		return NetUtil.isConnected(context);
	}
	private final int request_success = 1;
	private final int request_fail = 2;
	
	/**
	 * When offline, the listener's onError(1) is called directly and no request is made, so
	 * callers see the same failure path as a failed request; beforeId is passed unchanged as the
	 * beforeid parameter.
	 */
	private synchronized void getMessageDataModel(final Context context, String beforeId, HttpRequestHelper.Callback listener){
		if(isReady(context)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("beforeid", beforeId);
			HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
			postHelper.startGetting(MESSAGE_NOTICE_LIST_URL, params);
		}else{
			if(listener != null){
				listener.onError(1);
			}
		}
	}
	/**
	 * pullDataType is never read here; it is only echoed to the callback so the caller can tell
	 * which pull finished. Results are dropped once the activity is finishing. An empty list goes
	 * to onMessageOver, a non-empty one to onMessageSuccess, and a null response reaches neither.
	 */
	public synchronized void messageNoticeList(final Activity activity, String beforeId, final int pullDataType, final MessageCallback callback){
		getMessageDataModel(activity, beforeId, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				if(!activity.isFinishing()){
					if(response != null){
						List<MsgReplyDetailEntity> entities = (List<MsgReplyDetailEntity>) response;
						if(entities.size() <= 0){
							callback.onMessageOver(pullDataType);
						}else{
							callback.onMessageSuccess(pullDataType,entities);
						}
					}
				}
			}
			
			@Override
			public void onError(int ret) {
				if(!activity.isFinishing()){
					callback.onMessageFail(pullDataType);
				}
			}
			
			// Its return value is what onSuccess later casts back to a list of entities; a
			// JSONException thrown by analyzeMineMsg leaves here to HttpRequestHelper.
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				List<MsgReplyDetailEntity> entities = analyzeMineMsg(json);
				return entities;
			}
		});
	}
	/**
	 * Requires a "data" array (getJSONArray throws if it is absent) and builds one entity per
	 * element in order: common fields, then sender, then thread, then the fields specific to type
	 * 2, 1 or 3. An empty array yields an empty list.
	 */
	private List<MsgReplyDetailEntity> analyzeMineMsg(JSONObject object) throws JSONException{
		List<MsgReplyDetailEntity> entities = new ArrayList<MsgReplyDetailEntity>();
		JSONArray dataArray = object.getJSONArray("data");
		if(dataArray.length() > 0){
			for(int index = 0 ; index < dataArray.length() ; index++){
				MsgReplyDetailEntity entity = new MsgReplyDetailEntity();
				JSONObject jsonObject = dataArray.getJSONObject(index);
				//默认属性，比如时间、标题、消息id、贴子id
				entity.setUserAnswerTime(JsonParamAnalyze.getString(jsonObject, "dateline"));
				entity.setTid(JsonParamAnalyze.getString(jsonObject, "tid"));
				entity.setMsgId(JsonParamAnalyze.getString(jsonObject, "id"));
				entity.setPostsSubject(JsonParamAnalyze.getString(jsonObject, "subject"));
				int msgType = JsonParamAnalyze.getInt(jsonObject, "type");
				entity.setMsgType(msgType);
				
				//解析回复人信息，有备注时优先显示备注
				if(jsonObject.has("fromuser")){
					// Only the presence of "fromuser" marks the sender as known; without it the
					// entity gets the fixed anonymous label and no id, icon or level.
					entity.setAnonymouse(false);
					JSONObject userInfo = jsonObject.getJSONObject("fromuser");
					String remark = JsonParamAnalyze.getString(userInfo, "remark");
					String userName = JsonParamAnalyze.getString(userInfo, "nickname");
					if(null != remark && !remark.equals("")){
						userName = remark;
					}
					String userId = JsonParamAnalyze.getString(userInfo, "id");
					String userIconUrl = JsonParamAnalyze.getString(userInfo, "icon");
					int userLevel = JsonParamAnalyze.getInt(userInfo, "level");
					boolean isBusiness = JsonParamAnalyze.getBoolean(userInfo, "isBusiness");
					entity.setUserInfo(userId,userName,userIconUrl,userLevel,isBusiness);
				}else{
					entity.setUserName("匿名");
					entity.setAnonymouse(true);
				}
				
				// The thread block is optional; when it is absent, postType and the delete flag
				// keep the entity's defaults.
				if(jsonObject.has("thread")){
					JSONObject threadObject = jsonObject.getJSONObject("thread");
					
					int postType = JsonParamAnalyze.getInt(threadObject, "type");
					boolean postDelete = JsonParamAnalyze.getBoolean(threadObject, "deleted");
					entity.setPostType(postType);
					entity.setDeletePost(postDelete);
					
				}
				//赞
				if (msgType == 2){
					// The like count is stored as the string received, not parsed as a number.
					String heartCount = JsonParamAnalyze.getString(jsonObject, "count");
					entity.setHeartCount(heartCount);
					if(jsonObject.has("froms")){
						//获取这是谁给我点的赞
						JSONArray array = jsonObject.getJSONArray("froms");
						// The sender list is copied element by element as strings; without a
						// "froms" key setHeartFroms is never called.
						String[] froms = new String[array.length()];
						for(int i = 0; i < array.length() ; i++){
							froms[i] = array.getString(i);
						}
						entity.setHeartFroms(froms);
					}
				}
				
				//评论
				if(msgType == 1){

					// The reply subtype is chosen by which key is present: "reply" wins over
					// "replyOther", and with neither the comment counts as a reply to the post
					// itself.
					entity.setPid(JsonParamAnalyze.getString(jsonObject, "pid"));
					entity.setContent(JsonParamAnalyze.getString(jsonObject, "content"));
					if(jsonObject.has("reply")){

						entity.setReplyType(MsgReplyDetailEntity.reply_msg_reply);
						JSONObject replyObject = jsonObject.getJSONObject("reply");
						String replyContent = JsonParamAnalyze.getString(replyObject, "content");
						boolean replyDelete = JsonParamAnalyze.getBoolean(replyObject, "deleted");
						entity.setReplyContent(replyContent);
						entity.setDeleteReply(replyDelete);
						
					}else if(jsonObject.has("replyOther")){

						entity.setReplyType(MsgReplyDetailEntity.reply_msg_reply_other_reply);
						JSONObject replyOtherObject = jsonObject.getJSONObject("replyOther");
						String replyOtherContent = JsonParamAnalyze.getString(replyOtherObject, "content");
						boolean replyOtherDelete = JsonParamAnalyze.getBoolean(replyOtherObject, "deleted");
						// A "replyOther" block without "at" is marked anonymous and keeps an empty
						// name.
						String replyOtherAtName = "";
						boolean replyOtherAnonmy = false;
						if(replyOtherObject.has("at")){
							replyOtherAtName = JsonParamAnalyze.getString(replyOtherObject, "at");
						}else{
							replyOtherAnonmy = true;
						}
						entity.setReplyOtherInfo(replyOtherContent,replyOtherDelete,replyOtherAtName,replyOtherAnonmy);
					
					}else{
						entity.setReplyType(MsgReplyDetailEntity.reply_msg_post);
					}
				}
				//AT好友
				if(msgType == 3){
					// Here "content" must be an object; if it is missing or not an object,
					// getJSONObject throws and parsing of the whole page stops.
					JSONObject atObject = jsonObject.getJSONObject("content");
					String atFriendsMsg = JsonParamAnalyze.getString(atObject, "detail");
					// Defaults to a post mention; a top-level "pid" switches it to a reply mention
					// and stores that pid. The delete flag is read from key "delete", not
					// "deleted" as in the other blocks.
					int atType = MsgReplyDetailEntity.AT_FRIENDS_POST_TYPE;
					boolean isDeleteAt = JsonParamAnalyze.getBoolean(atObject, "delete");
					int postType = JsonParamAnalyze.getInt(atObject, "type");
					
					if(jsonObject.has("pid")){
						atType = MsgReplyDetailEntity.AT_FRIENDS_REPLY_TYPE;
						entity.setPid(JsonParamAnalyze.getString(jsonObject, "pid"));
					}

					List<GmsAtFriendsEntity> atFriends = parseList(atObject);
					
					entity.setAtFriendsInfo(atFriendsMsg,atType,atFriends,isDeleteAt);
					// Runs after the thread block, so for type 3 this postType replaces any value
					// set from "thread".
					entity.setPostType(postType);					
				}
				entities.add(entity);
			}
			
			return entities;
		}else{
			return entities;
		}
	}
	
	/**
	 * Maps each element of the "at" array to an entity with id, name and remark; a missing key
	 * gives an empty list.
	 */
	private List<GmsAtFriendsEntity> parseList(JSONObject jsonObject) throws JSONException{
		List<GmsAtFriendsEntity> atFriendsList = new ArrayList<GmsAtFriendsEntity>();
		if(jsonObject.has("at")){
			JSONArray atArray = jsonObject.getJSONArray("at");
			for(int i = 0 ; i < atArray.length() ; i++){
				JSONObject atObject = atArray.getJSONObject(i);
				String uid = JsonParamAnalyze.getString(atObject, "id");
				String userName = JsonParamAnalyze.getString(atObject, "name");
				String remark = JsonParamAnalyze.getString(atObject, "remark");
				GmsAtFriendsEntity atFriendsEntity = new GmsAtFriendsEntity(uid,userName,remark);
				atFriendsList.add(atFriendsEntity);
			}
			
			return atFriendsList;
		}else{
			return atFriendsList;
		}
	}

	/**
	 * Each of the three outcomes receives the pullDataType that was passed to messageNoticeList.
	 */
	public interface MessageCallback{
		void onMessageSuccess(int pullDataType, List<MsgReplyDetailEntity> entities);
		void onMessageFail(int pullDataType);
		void onMessageOver(int pullDataType);
	}
	
	/**
	 * Uses the passed account's credentials, not the cached auth and pauth. The Handler binds to
	 * the calling thread's Looper, so this must be called from a thread that has one, such as the
	 * main thread, and the callbacks run there.
	 */
	public synchronized void  delMessage(final Context context, final String msgType, final Account account, final String id, final DelMessageCallback callback){
		//更新界面并提示
		final Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// 1 means the server confirmed the deletion and 2 means any failure.
				switch (msg.what) {
				case 1:{
					SwitchLogger.d(TAG, "del message success");
					if(callback != null){
						callback.onDelSuccess();
					}
				}break;
					
				case 2:{
					//删除失败
					if(callback != null){
						callback.onDelFail();
					}
				}break;
				default:
					break;
				}
				
			}
		};

		
		//发送删除请求
		new Thread(){  
		   public void run() {
		        Map<String, String> paramMap = new HashMap<String,String>();
				paramMap.put("auth",account.getAuth()); 
				paramMap.put("pauth",account.getPauth()); 
				paramMap.put("id", id);
				paramMap.put("type", msgType);
				String responseMsg = GmqHttpUtil.post(context, MsgConstant.DEL_MESSAGE_URL, paramMap);
				// A null response from GmqHttpUtil.post is treated as failure.
				if(responseMsg == null){
					mHandler.sendEmptyMessage(2);
				}else {
					// Success needs the text to contain "ret" and to parse with ret == 0. A
					// nonzero ret, malformed JSON or a missing "ret" all fall through to the
					// failure message below; the early return keeps a success from also sending
					// it.
					if(responseMsg.contains("ret")){
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseMsg);
							int result = jsonObject.getInt("ret");
							if(result == 0){
								mHandler.sendEmptyMessage(1);
								return;
							}							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mHandler.sendEmptyMessage(2);
				}
		   }
		}.start();		
	}
	
	
	/**
	 * Called on the thread whose Looper the delMessage Handler is bound to.
	 */
	public interface DelMessageCallback{
		void onDelSuccess();
		void onDelFail();
	}
	
	
}
