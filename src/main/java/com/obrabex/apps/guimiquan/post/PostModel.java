/*
 * Sends post-related requests to the server and deletes local temporary files: image uploads, new
 * posts, content checks and comments. Each public method builds a Handler on the calling thread
 * and starts a new worker thread. The worker does the blocking HTTP or file work through
 * GmqHttpUtil or File. It reports the outcome as a Message whose what is request_success,
 * request_fail or upload_img_progress, and the Handler turns that into a call on the given
 * callback. Callers reach the shared instance through initPostModel, and image uploads register
 * their worker thread id in the static threadIdList so that only registered uploads report
 * results.
 */
package com.obrabex.apps.guimiquan.post;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailPojo;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.PostEntity;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.MultiPostCallback;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostModel {
	
	/**
	 * Single shared instance, created lazily by initPostModel.
	 */
	private static PostModel postModel = null;
	/**
	 * Message.what codes shared by every Handler here; arg1, arg2 and obj carry a payload whose
	 * meaning depends on the method.
	 */
	private final int request_success = 1;
	private final int request_fail = 2;
	private final int upload_img_progress = 3;
	private PostModel(){}
	private static final String TAG = PostModel.class.getSimpleName();
	/**
	 * Ids of upload worker threads whose callbacks may still report; static so every upload shares
	 * it, and guarded by synchronizing on the list itself.
	 */
	public static List<String> threadIdList = new ArrayList<String>();
	private LoginBusiness loginBusiness = null;
	/**
	 * Set by initLogin in each uploadImg call; the upload worker reads this field when it runs, so
	 * it uses whatever account the most recent initLogin stored.
	 */
	private Account account = null;
	
	/**
	 * Synchronized on the class so two concurrent first calls cannot create two instances.
	 */
	public static synchronized PostModel initPostModel(){
		if(null == postModel){
			postModel = new PostModel();
		}
		return postModel;
	}
	/**
	 * Reloads the account from LoginBusiness; its auth and pauth are sent with the upload.
	 */
	private final void initLogin(Context context){
		loginBusiness = new LoginBusiness(context);
		account = loginBusiness.getAccount();
	}
	
	/***
	 * 
	 * @param context
	 * @param isLast 是否最后一张图片
	 * @param callback
	 */
	public synchronized void uploadImg(final Context context,final String requestUrl,boolean isLast,final String filePath,final PostCommonCallbacks.PostUploadImgCallback callback){
		// Inverted flag passed back in arg1 of success and fail messages: 0 when this is the last
		// image, 1 otherwise.
		final int last = isLast ? 0 : 1;
		initLogin(context);
		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called from a thread that has one, and every callback runs on that thread.
		final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                
                switch (msg.what) {
                // When msg.obj is null no callback is made at all for this success.
                case request_success:
                    if (null != msg.obj)
                    {
                    	String fileName = (String)msg.obj;
                        callback.uploadSuccess(msg.arg1,fileName);
                    }
                    break;
                case request_fail:
                	String ret = null;
                	if(msg.obj != null){
                		ret = (String)msg.obj;
                	}
                	callback.uploadFail(msg.arg1, ret);
                	break;
                // Progress percentage in arg1: 0 to 99 while bytes are sent, 100 only after the
                // server accepts the file.
                case upload_img_progress:
                	callback.uploadProgress(msg.arg1);
                default:
                    break;
                }
                
            }
        };
        
        // The upload runs on its own thread; the method's synchronized lock covers only this setup
        // and is released once the thread starts.
        new Thread(new Runnable() {
            public void run(){
            	
            	// The thread id identifies this upload in threadIdList; the multipart callbacks
            	// below close over it.
            	final String threadId = Long.toString(Thread.currentThread().getId());
            	// Registration happens before the request starts so the first progress callback
            	// can already match it.
            	synchronized(threadIdList){
            		threadIdList.add(threadId);
            	}
            	Map<String,String> map = new HashMap<String,String>();
            	Map<String,String> textParams = new HashMap<String,String>();
            	textParams.put("auth", account.getAuth());
            	textParams.put("pauth", account.getPauth());
            	long time = System.currentTimeMillis();
            	// Current time in milliseconds sent as r, so repeated requests carry different
            	// values.
            	textParams.put("r", time + "");
            	// The file path goes under the image field of the multipart body; textParams are
            	// sent as plain fields.
            	map.put("image", filePath);
            	GmqHttpUtil.multiPost(context, requestUrl, textParams, map,new MultiPostCallback() {
					
					@Override
					public void onSucc(String response) {
						// A response is only handled while this thread's id is still registered;
						// once any upload succeeds or fails the list is cleared, so later
						// callbacks of other uploads still in flight are ignored.
						if(threadIdList.size() > 0){

							boolean isExist = false;
							synchronized(threadIdList){
							for(String id : threadIdList){
								if(id.equals(threadId)){
									isExist = true;
									break;
								}
							}
							//清除缓存的 threadId 
							if(isExist){
								// Clearing here, inside the lock, removes every registered id, not
								// just this thread's.
								threadIdList.clear();
							}
							}
							if(isExist){
								Message msg = new Message();
								SwitchLogger.d(TAG, "upload response:" + response);
								// An empty body counts as failure with no ret code.
								if(response == null || response.trim().equals("")){
									handler.sendMessage(sendFailMsg(last,null));
									return;
								}
								try{
									JSONObject object = new JSONObject(response);
									String ret = JsonParamAnalyze.getString(object, "ret").trim();
									// Any ret other than "0" is passed to uploadFail as the error
									// code.
									if(!ret.equals("0")){
										handler.sendMessage(sendFailMsg(last,ret));
										return;
									}else{
										
										// 100 is sent before the success message; both go through
										// the same Handler, so the progress update arrives first.
										Message progressMsg = new Message();
										progressMsg.arg1 = 100;
										progressMsg.what = upload_img_progress;
										handler.sendMessage(progressMsg);
										String fileName = JsonParamAnalyze.getString(object, "filename");
										
										msg.obj =  fileName;
										msg.arg1 = last;
										msg.what = request_success;
										handler.sendMessage(msg);
									}
								}catch(JSONException e){
									// Unparseable JSON is reported like an empty body: failure
									// with null ret.
									handler.sendMessage(sendFailMsg(last,null));
									e.printStackTrace();
								}
							}
							
						
						}
						
					}
					
					@Override
					public void onProgress(long uploaded, long total) {
						// Progress is only forwarded for registered uploads and, unlike onSucc and
						// onFail, does not clear the list.
						if(threadIdList.size() > 0){
							boolean isExist = false;
							synchronized(threadIdList){
							for(String id : threadIdList){
								if(id.equals(threadId)){
									isExist = true;
									break;
								}
							}
							}
							if(isExist){
								double upload = Double.parseDouble(uploaded + "");
								double totalData = Double.parseDouble(total+ "");
								// Example: 512 of 1024 bytes gives 50.0, sent as 50; dividing as
								// doubles keeps the fraction instead of truncating it to 0 before
								// the multiply.
								double result = (upload/totalData) * (double)100;
								int progress = (int)result;
								// A finished transfer, 1024 of 1024, gives 100, which is lowered
								// to 99 so that 100 is reserved for the server's acceptance in
								// onSucc.
								if(progress == 100){
									progress = progress -1;
								}
								Message msg = new Message();
								msg.arg1 = progress;
								msg.what = upload_img_progress;
								handler.sendMessage(msg);
							}
						}
						
					}
					
					@Override
					public void onFail() {
						// Network failure: clears the list like onSucc and, if registered, reports
						// failure with null ret.
						SwitchLogger.d(TAG , TAG + " uploadImg fail ");
						if(threadIdList.size() > 0){
							boolean isExist = false;
							synchronized(threadIdList){
							for(String id : threadIdList){
								if(id.equals(threadId)){
									isExist = true;
									break;
								}
							}
							if(isExist){
								threadIdList.clear();
							}
							}
							if(isExist){
								handler.sendMessage(sendFailMsg(last,null));
							}
						}
						
					}
				});
            	
            	
            }
		}).start();
	}
	/**
	 * Builds a request_fail message with the last-image flag in arg1; obj stays null when no ret
	 * code is known, and the Handlers pass that on as null.
	 */
	private Message sendFailMsg(int isLast,String ret){
		Message msg = new Message();
		msg.arg1 = isLast;
		msg.what = request_fail;
		if(null != ret){
			msg.obj = ret;
		}
		return msg;
	}
	
	/**
	 * Publishes a new post; optional fields are only sent when present, and the reply's
	 * data.thread is parsed into one of two entity types depending on whether a topic title was
	 * given.
	 */
	public synchronized void sendAddPostThread(final Context context,final String requestUrl,final PostEntity entity,final PostCommonCallbacks.PostAddCallback callback){
		final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                
                switch (msg.what) {
                case request_success:
                    // A success without an entity is reported as failure code "1".
                    if (null == msg.obj)
                    {
                    	callback.postFail("1");
                        break;
                    }
                    // arg1 tells which type obj holds (1: MainEntity for titled posts, 2:
                    // MainPostEntity otherwise); arg2 is the coin count from the reply.
                    int type = msg.arg1;
                    int coin = msg.arg2;
                    if (type == 2) {
    					MainPostEntity entity = (MainPostEntity) msg.obj;
    					callback.postSuccess(type, null, entity,coin);
    				} else if (type == 1) {
    					MainEntity mainEntity = (MainEntity) msg.obj;
    					callback.postSuccess(type, mainEntity, null,coin);
    				}
                    break;
                case request_fail:
                	String ret = null;
                	if(msg.obj != null){
                		ret = (String)msg.obj;
                	}
                	callback.postFail(ret);
                	break;
                default:
                    break;
                }
                
            }
        };
        
        new Thread(new Runnable() {
            public void run(){
            	Map<String,String> params = new HashMap<String,String>();
            	// One Message is reused for whichever outcome is sent; when obj is not set the
            	// callback gets a null ret.
            	Message msg = new Message();
            	params.put("auth", entity.getAuth());
            	params.put("pauth",entity.getPauth());
            	params.put("content", entity.getPostContent());
            	params.put("classid",entity.getTypeId());
            	params.put("isanonymous",entity.getAnoymous());
            	String atFriends = "";
            	// Friends are only tagged when isanonymous is "0".
            	if(entity.getAnoymous().equals("0")){
            		atFriends = atFriendsString(entity.getAtFriendsList());
            		params.put("at", atFriends);
            	}
            	String topicTitle = "";
            	if(entity.getTopicTitle() == null){
            		topicTitle = "";
            	}else{
            		topicTitle = entity.getTopicTitle();
            	}
            	SwitchLogger.d(TAG, TAG + " topicTitle：" + topicTitle + ",getTypeId：" + entity.getTypeId() + "," + 
            				"address：" + entity.getAddress() + "，loc：" + entity.getLat() + " * " + entity.getLng() + "，city：" + entity.getCity() + "," + 
            				"isTransferAddr：" + entity.isTransferAddr() + "，atFriends：" + atFriends );
            	// A blank or whitespace-only title is left out, which also makes the reply parse
            	// as a MainPostEntity below.
            	if(!topicTitle.trim().equals("")){
            		params.put("title", topicTitle);
            	}
            	SwitchLogger.d(TAG, "imagesInfo = \n" + entity.getImagesInfo());
            	if(!TextUtils.isEmpty(entity.getImagesInfo())){
            		 params.put("imagesInfo",entity.getImagesInfo());
            	}
            	//地址转移
            	if(entity.isTransferAddr()){
            		// Address fields are only sent when isTransferAddr is true; lat and lng are
            		// sent together or not at all.
            		if(entity.getCity() != null){
            			params.put("city", entity.getCity());
	               	 }
	               	 if(entity.getAddress() != null){
	               		 params.put("addr", entity.getAddress());
	               	 }
	               	 if(entity.getLat() != null && entity.getLng() != null){
	               		 params.put("lat", entity.getLat());
	               		 params.put("lng", entity.getLng());
	               	 }
            	}
            	
        		// Blocking network call, which is why this work runs off the Handler's thread.
        		String response = GmqHttpUtil.post(context, requestUrl, params);
        		SwitchLogger.d(TAG, TAG + " postSend :" + response);
        		if(response == null || response.trim().equals("")){
        			
        			msg.what = request_fail;
        			handler.sendMessage(msg);
        			return;
        			
        		}
        		
        		try{
        			JSONObject object = new JSONObject(response);
        			String tempRet = JsonParamAnalyze.getString(object, "ret");
        			// A missing ret becomes "" so the comparison below cannot throw and the
        			// request counts as failed.
        			String ret = tempRet == null ? "" : tempRet.trim();
        			SwitchLogger.d(TAG, TAG + " sendAddPost ret :" + ret);
        			if(ret.equals("0")){
        				object = object.getJSONObject("data");
        				// getInt and getJSONObject throw JSONException when data, coin or thread
        				// is missing, which ends in request_fail with no ret.
        				int coin = object.getInt("coin");
        				object = object.getJSONObject("thread");
        				msg.what = request_success;
        				if(!topicTitle.trim().equals("")){
        					msg.arg1 = 1;
        					MainEntity mainEntity = MainParser.parseOneMainEntity(object);
        					msg.obj = mainEntity;
        				}else{
        					msg.arg1 = 2;
        					MainPostEntity entity = MainParser.parseOneMainPostEntity(object);
        					msg.obj = entity;
        				}
        				msg.arg2 = coin;
        				handler.sendMessage(msg);
        			}else{
        				msg.what = request_fail;
        				msg.obj = ret;
        				handler.sendMessage(msg);
        				return;
        			}
        		}catch(JSONException e){
        			msg.what = request_fail;
        			handler.sendMessage(msg);
        			e.printStackTrace();
        		}
            	
            }
		}).start();
	}
	/**
	 * Joins names with commas and no trailing comma: [a, b, c] gives "a,b,c", [a] gives "a", and
	 * null or empty gives "". index is the 1-based position of the current element, so when it
	 * reaches the list size that element is the last and is appended alone.
	 */
	private String atFriendsString(List<String> friends){
		StringBuffer result = new StringBuffer();
		int index = 1;
		if(friends == null || friends.size() < 1){
			return result.toString();
		}
		for(String string : friends){
			if(index >= friends.size()){
				result.append(string);
				break;
			}
			
			result.append(string + ",");
			index++;
		}
		
		return result.toString();
	
	}
	/***
	 * 校验发 post 的时候 文字内容是否合法 ;
	 * @param context
	 * @param requestUrl 
	 * @param entity
	 * @param callback
	 */
	
	public synchronized void postContentVerify(final Context context,final String requestUrl,final PostEntity entity,final PostCommonCallbacks.PostsVerifyCallback callback){
		// On failure, arg1 holds the wait time the server gives for ret "74" and 0 in every other
		// case.
		final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                
                switch (msg.what) {
                case request_success:
                	callback.verifysuccess();
                	break;
                case request_fail:
                	String ret = null;

                	if(msg.obj != null){
                		ret = (String)msg.obj;
                	}
                	callback.verifyFail(ret,msg.arg1);
                default:
                    break;
                }
                
            }
        };
        
        new Thread(new Runnable() {
            public void run(){
            	
            	Map<String,String> params = new HashMap<String,String>();
            	params.put("auth", entity.getAuth());
            	params.put("pauth",entity.getPauth());
            	params.put("content", entity.getPostContent());
            	String business  = "0";
            	// isBusiness is sent as "1" for business posts and "0" otherwise.
            	if(entity.isBusinessType() == true){
            		business = "1";
            	}
            	params.put("isBusiness", business);
            	String topicTitle = "";
            	if(entity.getTopicTitle() == null){
            		topicTitle = "";
            	}else{
            		topicTitle = entity.getTopicTitle();
            	}
            	SwitchLogger.d(TAG, TAG + " postContentVerify topicTitle :" + topicTitle);
            	if(!topicTitle.trim().equals("")){
            		// The title is sent untrimmed, though whether to send it is decided on the
            		// trimmed value.
            		params.put("title", entity.getTopicTitle());
            	}
            	String response = GmqHttpUtil.post(context, requestUrl, params);
            	SwitchLogger.d(TAG, TAG + "  postContentVerify response:" + response);
            	if(response == null || response.trim().equals("")){
        			// Empty reply: failure with null ret and arg1 0.
        			handler.sendEmptyMessage(request_fail);
        			return;
        		}
            	try{
            		JSONObject object = new JSONObject(response);
            		String tempRet = JsonParamAnalyze.getString(object, "ret");
            		String ret = tempRet == null ? "" : tempRet.trim();
            		if(ret.equals("0")){
            			handler.sendEmptyMessage(request_success);
            		}else{
            			Message msg = new Message();
            			msg.what = request_fail;
            			msg.obj = ret;
            			Bundle data = new Bundle();
            			data.putString("ret", ret);
            			// For ret "74" the reply's leftTime is parsed as an int into arg1, with an
            			// empty value read as "0"; for example leftTime "30" gives arg1 30.
            			if(ret.equals("74")){
            				String tipsTime = object.getString("leftTime");
            				if(tipsTime == null || tipsTime.equals("")){
            					tipsTime = "0";
            				}
                			int tipsLongTime = Integer.parseInt(tipsTime);
                			msg.arg1 = tipsLongTime;
                		}
            			handler.sendMessage(msg);
            		}
            	}catch(Exception e){
            		// This catches any Exception, so a missing or non-numeric leftTime also ends
            		// here, as failure with null ret and arg1 0.
            		handler.sendEmptyMessage(request_fail);
            		e.printStackTrace();
            	}
            
            	
            }
		}).start();
	}

	/**
	 * Posts a comment on thread tid, optionally with pid, and on ret "0" parses data.post into a
	 * GmsDetailPojo that reaches commentSuccess with the coin count in arg1.
	 */
	public synchronized void sendPostComment(final Context context,final String requestUrl,final GmsPostsReplyEntity entity,final PostCommonCallbacks.PostAddCommentCallback callback){
		final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                
                switch (msg.what) {
                case request_success:
                	GmsDetailPojo detailPojo = null;
                	if(msg.obj != null){
                		detailPojo = (GmsDetailPojo)msg.obj;
                	}
                	callback.commentSuccess(detailPojo,msg.arg1);
                	break;
                case request_fail:
                	String ret = null;
                	if(msg.obj != null){
                		ret = (String)msg.obj;
                	}
                	callback.commentFail(ret);
                	break;
                default:
                    break;
                }
                
            }
        };
        
        new Thread(new Runnable() {
            public void run(){
            	Map<String,String> params = new HashMap<String,String>();
            	params.put("auth", entity.getAuth());
            	params.put("pauth",entity.getPauth());
            	params.put("content", entity.getContent());
            	params.put("isanonymous", entity.getAnoymous());
            	params.put("tid", entity.getTid());
            	int coin = 0;
            	// As for posts, friends are only tagged when isanonymous is "0".
            	if(entity.getAnoymous().equals("0")){
            		String atFriends = atFriendsString(entity.getAtFriendsList());
            		params.put("at", atFriends);
            	}
            	
            	// pid is only sent when it holds non-blank text.
            	if(entity.getPid() != null && !entity.getPid().trim().equals("")){
            		params.put("pid",entity.getPid());
            	}
            	if (entity.getImagesInfo() != null && entity.getImagesInfo().trim().length() > 0) {
            		params.put("imagesInfo",entity.getImagesInfo());
            	}
            	String response = GmqHttpUtil.post(context, requestUrl, params);
            	SwitchLogger.d(TAG, TAG + " sendPostComment response :" + response);
            	if(response == null || response.trim().equals("")){
            		
        			handler.sendEmptyMessage(request_fail);
        			return;
        		}
            	try{
            		JSONObject object = new JSONObject(response);
            		String ret = JsonParamAnalyze.getString(object, "ret");
            		if(ret.equals("0")){
            			object = object.getJSONObject("data");
            			// coin is read through JsonParamAnalyze, while post must exist or
            			// getJSONObject throws, ending in request_fail with null ret.
            			coin = JsonParamAnalyze.getInt(object, "coin");
            			object = object.getJSONObject("post");
            			GmsDetailPojo detailPojo = MainParser.parseDetailPojo(object);
            			Message msg = new Message();
            			msg.what = request_success;
            			msg.obj = detailPojo;
            			msg.arg1 = coin;
            			handler.sendMessage(msg);
            		}else{
            			Message msg = new Message();
            			msg.what = request_fail;
            			msg.obj = ret;
            			handler.sendMessage(msg);
            			SwitchLogger.d(TAG, TAG + " sendPostComment ret: " + ret + ",coin：" + coin);
            		}
            		
            	}catch(JSONException e){
            		handler.sendEmptyMessage(request_fail);
            		e.printStackTrace();
            	}
            	
            	
            }
		}).start();
	}
	
	/**
	 * Deletes one temporary file; fails when external storage isn't ready, the path is null, the
	 * file does not exist or File.delete returns false. On success deleteIndex comes back in arg1
	 * to onDeleteSingleSuccess, and callback may be null.
	 */
	public synchronized void deleteFile(final String filepath,final PostCommonCallbacks.DeleteTempFileCallback callback,final int deleteIndex){
		
		final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                
                switch (msg.what) {
                case request_success:
                	SwitchLogger.d(TAG, " delete success ：" + deleteIndex);
                	if(callback != null){
                		callback.onDeleteSingleSuccess(msg.arg1);
                	}
                	
                	break;
                case request_fail:
                	SwitchLogger.d(TAG, " delete fail ：" + deleteIndex);
                	if(callback != null){
                		callback.onDeleteFail();
                	}
                	break;
                default:
                    break;
                }
                
            }
        };
        
        new Thread(new Runnable() {
            public void run(){
            	if(!FileUtil.isSDCardReady() || filepath == null){
        			handler.sendEmptyMessage(request_fail);
        			return;
        		}
        		File file = new File(filepath);
        		if(file == null || !file.exists()){
        			handler.sendEmptyMessage(request_fail);
        			return;
        		}
        		boolean isDelete = file.delete();
        		SwitchLogger.d(TAG, TAG + ",isDelete：" + isDelete);
        		if(isDelete){
        			Message msg = new Message();
        			msg.arg1 = deleteIndex;
        			msg.what = request_success;
        			handler.sendMessage(msg);
        		}else{
        			handler.sendEmptyMessage(request_fail);
        		}
            }
		}).start();
	}
	/**
	 * Deletes the listed files whose path contains dirPath; a null dirPath matches every path.
	 * Unlike the single-file overload this method is not synchronized.
	 */
	public void deleteFile(final String dirPath,final List<String> filepathList,final PostCommonCallbacks.DeleteTempFileCallback callback){
		
		final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                
                switch (msg.what) {
                case request_success:
                	if(callback != null){
                		callback.onDeleteAllSuccess();
                	}
                	
                	break;
                case request_fail:
                	if(callback != null){
                		callback.onDeleteFail();
                	}
                	break;
                default:
                    break;
                }
                
            }
        };
        new Thread(new Runnable() {
            public void run(){
            	
            	if(!FileUtil.isSDCardReady()){
        			handler.sendEmptyMessage(request_fail);
        			return;
        		}
        		File file = null;
        		int index = 0;
        		// A null or empty list is reported as failure.
        		if(filepathList != null && filepathList.size() > 0){
        			for(int i = 0; i < filepathList.size();i++){
        				String filePath = filepathList.get(i);
        				file = new File(filePath);
        				// Existing files outside dirPath are skipped, and the return value of
        				// delete is ignored.
        				if(file != null && file.exists() && filePath.contains(dirPath == null ? "" : dirPath)){
        					file.delete();
        				}
        				index++;
        			}
        			// index counts every path visited, deleted or not, so it equals the list size
        			// after the loop and success is reported for any non-empty list once storage
        			// is ready.
        			if(index == filepathList.size()){
    					SwitchLogger.d(TAG, TAG + " delete file list is  success ");
    					handler.sendEmptyMessage(request_success);
    				}
        		}else{
        			handler.sendEmptyMessage(request_fail);
        			return;
        		}
        		
            }
		}).start();
	}

    
    
}
