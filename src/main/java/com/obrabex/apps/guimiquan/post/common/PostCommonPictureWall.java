/*
 * Turns a list of picture paths into upload-ready files on a background thread and reports each
 * one back through the handler. compressPic shows the loading dialog and rewrites the caller's
 * list so that rotated pictures are replaced by upright copies. It then compresses each non-gif
 * into a timestamped jpg in the LocalPicMgr directory. Each picture that is not gif is handled
 * this way, and every picture produces one message. The handler turns that message into onSuccess
 * or onFail, and it cancels the dialog when the message flagged as last arrives.
 */
package com.obrabex.apps.guimiquan.post.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostCommonPictureWall {
	 private final String TAG = PostCommonPictureWall.class.getSimpleName();
	 private Activity activity = null;
	 /**
	  * Serves both as a message's what and as its arg1 flag. An arg1 equal to this value marks the
	  * final picture of a batch.
	  */
	 private final int COMPRESS_PIC_SUCCESS = 1;
	 private final int COMPRESS_PIC_FAIL = 2;
	 private Callback callback = null;
	 
	 
	public PostCommonPictureWall(Activity activity, Callback callback) {
		super();
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Not callable from outside. An instance built this way has no activity and no callback.
	 */
	private PostCommonPictureWall() {
			super();
		}
	
	/**
	 * The worker thread rewrites filePaths in place, so the caller should not read or change that
	 * list until the callbacks arrive. With an empty list no message is sent and the dialog stays
	 * open.
	 */
	public void compressPic(final Context context, final List<String> filePaths) {

		GmqLoadingDialog.create(activity);
		
		final String savePath = LocalPicMgr.instance().initDir(context);
		new Thread(new Runnable() {			
			@Override
			public void run() {
				LocalPicMgr.instance().init(context);
				List<String> filePaths_temp = new ArrayList<String>();
				for(int i = 0 ; i < filePaths.size();i++){
					int degree = BitmapUtil.readPictureDegree(filePaths.get(i));
					// Rotated pictures other than gifs are redrawn upright first; if that yields
					// null the original picture is kept.
					if( degree > 0 && !filePaths.get(i).endsWith(".gif") ){
						String normalPicPath = BitmapUtil.getNormalPic(context, degree, filePaths.get(i));
						SwitchLogger.e(TAG, "need delete pic path:"+normalPicPath);
						filePaths_temp.add(normalPicPath != null ? normalPicPath : filePaths.get(i));		
					}else{
						filePaths_temp.add(filePaths.get(i));
					}
				}
				filePaths.clear();
				filePaths.addAll(filePaths_temp);
				for(int i = 0 ; i < filePaths.size();i++){
					int status = COMPRESS_PIC_FAIL;
					File tempFile = new File(filePaths.get(i));
					// Only the last index gets arg1 = 1. For example, with three pictures the
					// messages carry arg1 values of 2, 2 and 1, so only the third message cancels
					// the dialog.
					if((i+1) == filePaths.size()){
						status = COMPRESS_PIC_SUCCESS;
					}
					Message msg = new Message();
					if(!tempFile.exists()){
						SwitchLogger.e(TAG, TAG+" not exist :"+tempFile.getPath());
						msg.what = COMPRESS_PIC_FAIL;
						msg.arg1 = status;
						handler.sendMessage(msg);
						if(status == COMPRESS_PIC_SUCCESS){
							return;
						}
						continue;
					}
					//是否可以不用压缩
					if(tempFile.getPath().endsWith(".gif")){
						// gif files are used as they are
					}else{
						String originFilePath = tempFile.getPath();
						String temp = System.currentTimeMillis()+".jpg";
						String savePath1 = savePath+"/"+temp ;
						SwitchLogger.d(TAG, "originFilePath：" + originFilePath + "，savePath：" + savePath);
						// When compression fails, tempFile still points at the original picture,
						// which is then sent as is.
						boolean result = BitmapHelper.compressBitmapBeforeUpload(activity, originFilePath, savePath1);
						if(result){
							tempFile = new File(savePath1);
						}
					}		
					// A missing or zero-length result is reported as a failure instead of as a
					// file.
					if(tempFile != null && tempFile.length() > 0){
						msg.what = COMPRESS_PIC_SUCCESS;
						msg.obj = tempFile;
					}else{
						msg.what = COMPRESS_PIC_FAIL;
					}
					msg.arg1 = status;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}


	/**
	 * Created without a Looper, so it binds to the thread that constructs this object. The
	 * callbacks run on that thread, not on the worker thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COMPRESS_PIC_SUCCESS:
				Object object = msg.obj;
				if(msg.arg1 == 1){
					GmqLoadingDialog.cancel();
				}
				if(object == null){
					if(callback != null){
						callback.onFail();
					}
					return;
				}
				File tempFile = (File)object;			
				if(callback != null){
					SwitchLogger.e(TAG, "tempFile path:"+tempFile.getPath());
					callback.onSuccess(tempFile);					
				}
				break;
			case COMPRESS_PIC_FAIL:
				SwitchLogger.e(TAG, " select more pic is fail "+msg.arg1);
				if(msg.arg1 == 1){
					GmqLoadingDialog.cancel();		
				}
				if(callback != null)
					callback.onFail();
				break;			
			}
		}
	};

	
	/**
	 * Called once per picture: onSuccess with the final file, or onFail when that picture could
	 * not be produced.
	 */
	public interface Callback{
		public void onSuccess(File file);
		
		public void onFail();
	}
}
