/*
 * Uploads one or more local files in list order through QiniuSdk. execute fetches a key and upload
 * token per file from the server via HttpRequestHelper, stores them as QiniuFile entries, and
 * uploads one at a time. Each upload's success callback starts the next, and the shared index
 * tells which file progress, success and failure refer to. Failures go to UploadCallback and are
 * counted through mtaReport, and retry resumes from the token fetch or from a given file.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.net.Uri;

import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.sdk.QiniuSdk;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {
	private static final String TAG = "FileUploader";
	private static final String URL = ServerCfg.HOST + "/mobi/v1/qiniu/upload_token_get.json";
	
	public static final int CODE_GET_TOKEN_FAILED = 0; 
	public static final int CODE_PARSE_TOKEN_FAILED = 1; 
	public static final int CODE_UPLOAD_IMG_FAILED = 2; 
	public static final int CODE_INDEX_OUT_OF_BOUNDS = 3; 
	public static final int CODE_FILE_NAME_EMPTY = 4;  
	
	public static final String SCOPE_CHAT = "chat";//聊天
	public static final String SCOPE_AVATAR = "avatar";//头像
	public static final String SCOPE_ATTACHMENT = "attachment";//文件
	
	/**
	 * This is the index passed to onFailed when the token step fails, and passing it to retry
	 * starts over from getToken.
	 */
	public static final int INDEX_GET_TOKEN = -1;//初始化 并且首先获取token
	
	private Context context;
	private String scope;
	private ArrayList<Uri> uris;
	private UploadCallback uploadCallback;
	
	/**
	 * Position in qiniuFiles of the current upload, shared by uploadFiles, retry and the upload
	 * callbacks.
	 */
	private int index = 0;
	/**
	 * Checked only after a file uploads successfully, so cancel takes effect before the next file
	 * and not mid-upload; uploadFiles clears it.
	 */
	private boolean isCancel = false;
	private ArrayList<QiniuSdk.QiniuFile> qiniuFiles = new ArrayList<QiniuSdk.QiniuFile>();
	
	public FileUploader(Context context, String scope, Uri uri, UploadCallback uploadCallback){
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(uri);
		init(context, scope, uris, uploadCallback);
	}
	
	public FileUploader(Context context, String scope, ArrayList<Uri> uris, UploadCallback uploadCallback){
		init(context, scope, uris, uploadCallback);
	}
	
	private void init(Context context, String scope, ArrayList<Uri> uris, UploadCallback uploadCallback){
		this.context = context;
		this.scope = scope;
		this.uris = uris;
		this.uploadCallback = uploadCallback;
		this.isCancel = false;
	}
	
	public void execute(){
		getToken();
	}
	
	private void getToken(){
		SwitchLogger.d(TAG, "FileUploader.getToken()");
		
		//获取 filename
		JSONArray jsonArray = new JSONArray();
		int len = uris.size();
		for(int i=0;i<len;i++){
			Uri uri = uris.get(i);
			// Names each file by list position plus lower-cased extension, for example
			// ["0.jpg","1.png"], and getTokenSuccess rebuilds the same names to find each file's
			// entry in the reply.
			jsonArray.put(i+getUriSuffix(uri));
		}
		String filename = jsonArray.toString();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scope", scope);
		params.put("filename", filename);
        params.put("auth", new LoginBusiness(context).getAccount().getAuth());
        params.put("pauth", new LoginBusiness(context).getAccount().getPauth());
        
        HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				FileUploader.this.getTokenSuccess((JSONObject)response);
			}
			
			@Override
			public void onError(int ret) {
				SwitchLogger.d(TAG, "FileUploader.getTokenError()");
				// Server code 123 also shows a file format tip; other codes, including
				// HttpRequestHelper's negative ones, only report failure.
				if(ret == 123){
				    Tip.show(context, "文件格式错误，仅限jpg/png/gif/amr");
				}
				if(uploadCallback != null){
					uploadCallback.onFailed(INDEX_GET_TOKEN, CODE_GET_TOKEN_FAILED);
				}
				mtaReport("get_token_failure", "ret=" + ret);
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return jsonObject;
			}
		};
        HttpRequestHelper helper = new HttpRequestHelper(context, callback);
        helper.startGetting(URL, params);
		
	}
	
	
	
	private void getTokenSuccess(JSONObject json){
		SwitchLogger.d(TAG, "FileUploader.getTokenSuccess()");
		try {
			JSONObject jsonObject = json.getJSONObject("data");
			// 重新获取token时丢弃旧的上传任务
			qiniuFiles.clear();
			int len = uris.size();
			for(int i=0;i<len;i++){
				String fileName = i+getUriSuffix(uris.get(i));
				// If any file's entry lacks a key or token, the catch reports
				// CODE_PARSE_TOKEN_FAILED and no upload starts.
				String key = jsonObject.getJSONObject(fileName).getString("key");
				String uptoken = jsonObject.getJSONObject(fileName).getString("token");
				
				qiniuFiles.add(new QiniuSdk.QiniuFile(uris.get(i), uptoken, key));
			}
			
			index = 0;
			uploadFiles();
			
		} catch (Exception e) {
			e.printStackTrace();
			if(uploadCallback != null){
				uploadCallback.onFailed(INDEX_GET_TOKEN, CODE_PARSE_TOKEN_FAILED);
			}
			mtaReport("parse_token_failure", e.toString());
			return;
		}
	}
	
	/**
	 * Takes the text after the last slash, then after its last dot, lower-cased with a leading
	 * dot. For example, ".../Photo.JPG" gives ".jpg", and a segment with no dot such as "42" gives
	 * ".42".
	 */
	private String getUriSuffix(Uri uri){
		String[] strs = uri.toString().split("/");
		String suffix = "";
		if(strs != null && strs.length > 0){
			suffix = strs[strs.length - 1];
		}
		
		strs = suffix.split("\\.");
		if(strs != null && strs.length > 0){
			suffix = strs[strs.length - 1];
			suffix = "." + suffix;
			suffix = suffix.toLowerCase();
		} else{
			suffix = "";
		}
		
		return suffix;
	}
	
	private void uploadFiles(){
		isCancel = false;
		SwitchLogger.d(TAG, "FileUploader.uploadFiles()   index = " + index);
		// Reached when there are no files or when a retry index is past the end.
		if(index >= qiniuFiles.size()){
			if(uploadCallback != null){
				uploadCallback.onFailed(index, CODE_INDEX_OUT_OF_BOUNDS);
			}
			mtaReport("index_out_of_bounds", "index=" + index + ",size=" +qiniuFiles.size());
			
		} else {
		    
		    if(uploadCallback != null){
		        // Reports 0 of 100 as a start marker before QiniuSdk's own progress arrives.
		        uploadCallback.onProgress(index, 0, 100);
		    }
		    QiniuSdk.putFile(context, qiniuFiles.get(index), callBack);
		}
		
	}
	
	/**
	 * INDEX_GET_TOKEN fetches fresh tokens and restarts at the first file. Any other index reuses
	 * the stored tokens, resumes at that file and continues through the rest.
	 */
	public void retry(int index){
		
		if(index == INDEX_GET_TOKEN){
			//重新getToken 从uri重新上传
			getToken();
		} else{
			//只重新上传当前文件
			this.index = index;
			uploadFiles();
		}
		
	}
	
	public void cancel(){
		isCancel = true;
	}
	
	CallBack callBack = new CallBack() {
		@Override
		public void onProcess(long current, long total) {
			SwitchLogger.d(TAG, "onProcess()   index = " + index + " , current = " + current + " , total = " + total);
			if(uploadCallback != null){
				uploadCallback.onProgress(index, current, total);
			}
		}
		
		@Override
		public void onSuccess(UploadCallRet ret) {
			SwitchLogger.d(TAG, "上传成功!index ="+index+" ,ret: " + ret.toString());
			
			if(uploadCallback != null){
				// The finished file is reported before the cancel check, even when cancelling.
				// There is no separate all-done call, so the last file's onSuccess carries index
				// size-1.
				uploadCallback.onSuccess(index, ret.getKey(), ret.getResponse());
			}
			
			if(isCancel==true){
				if(uploadCallback != null){
					uploadCallback.onCancel(index);
				}
			} else {
				index++;
				if(index < qiniuFiles.size()){
					QiniuSdk.putFile(context, qiniuFiles.get(index), callBack);
				}
			}
		}
		@Override
		public void onFailure(CallRet ret) {
			SwitchLogger.e(TAG, "错误: " + ret.toString());
			
			// The chain stops here, and this index can be passed to retry.
			if(uploadCallback != null){
				uploadCallback.onFailed(index, CODE_UPLOAD_IMG_FAILED);
			}
			mtaReport("upload_file_to_qiniu_failure", ret.toString());
			
		}
	};
	
	/**
	 * Records a failure event whose detail joins app version, reason and detail with semicolons,
	 * for example "<version>;get_token_failure;ret=-1".
	 */
	private void mtaReport(String reason, String detail){
		Properties properties = new Properties();
		properties.put("reason", reason);
		
		String version = ActivityUtil.getCurrentVersionName(context);
		detail = version + ";" + reason + ";"  + detail;
		properties.put("detail", detail);
		
		SwitchLogger.e(TAG, "文件上传失败：detail = " + detail);
		MtaNewCfg.count(context, "v210_file_upload_failure", properties);
	}
	
	public static interface UploadCallback{
		public void onProgress(int index, long current, long total);
		public void onSuccess(int index, String key, String responseJson);
		public void onFailed(int index, int errCode);
		public void onCancel(int index);
	}

}
