/*
 * Lets a screen pick a picture by camera or gallery through an ImageLoader, then compress the
 * picture stored at a fixed temporary path and upload it. choosePic comes first so the loader has
 * a listener and can produce the image. uploadPic later reads the file at getTmpIconFilePath,
 * compresses it through PostCommonPictureWall and hands the result to fileUpLoader, which reports
 * the stored key through UploadPicCallback. The activity and the single ImageLoader are shared by
 * every step.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;

import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.dialog.BottomListDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.post.common.PostCommonPictureWall;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.imageLoader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadPicLogic{
	private Activity activity;
	private ImageLoader imgLoader;
	
	public UploadPicLogic (Activity activity) {
		this.activity = activity;
		// One loader per instance; getImgLoader returns this same object, the one choosePic
		// configures.
		imgLoader = new ImageLoader(activity);
	}
	
	public ImageLoader getImgLoader() {
		return this.imgLoader;
	}
	
	public void choosePic(ImageLoader.ImageLoadListener listener) {
		// The listener is set before the dialog appears, so whichever option is tapped reports to
		// it.
		imgLoader.setListener(listener);
		List<String> btnTextList = new ArrayList<String>();
		Resources res = activity.getResources();
		btnTextList.add(res.getString(R.string.dialog_menu_camera));
		btnTextList.add(res.getString(R.string.dialog_menu_pic));
		BottomListDialog dialog = new BottomListDialog(activity, btnTextList, new BottomListDialog.Callback(){
            @Override
            public void onClick (int index) {
                // The index follows the order of btnTextList: 0 is the camera entry added first
                // and 1 the gallery entry. Any other index does nothing.
                switch (index) {
                    case 0: // TAKE PHOTO
                        imgLoader.takeAndCutPhotoFromCamera(6, 6);
                        break;
                    case 1: // CHANGE IMAGE
                        imgLoader.chooseAndCutPhotoFromLocal(6, 6);
                        break;
                }
                
            }
            @Override
            public void onCancel () {
                // Cancelling only logs; the listener is not told.
                ULog.d("bottom btn, cancel");
            }
        });
		dialog.show();
	}
	
	public void uploadPic(final UploadPicCallback uploadPicCallback) {
		// uploadPic works on whatever is currently stored at the fixed temp path.
		final String imgPath = getTmpIconFilePath();
		PostCommonPictureWall.Callback callback = new PostCommonPictureWall.Callback() {
			
			@Override
			public void onSuccess(File file) {
				// On a successful compression the compressed file is uploaded, not the original at
				// imgPath.
				fileUpLoader(file.getAbsolutePath(), uploadPicCallback);
				
			}
			
			@Override
			public void onFail() {
				// If compression fails, the original uncompressed file at imgPath is uploaded
				// instead, so an upload is still attempted.
				fileUpLoader(imgPath, uploadPicCallback);
			}
		};
		PostCommonPictureWall postCommonPictureWall = new PostCommonPictureWall(activity, callback);
		ArrayList<String> filePahts = new ArrayList<String>();
		filePahts.add(imgPath);
		postCommonPictureWall.compressPic(activity, filePahts);
	}
	
	private void fileUpLoader(final String imgPath, final UploadPicCallback uploadPicCallback){
        GmqLoadingDialog.cancel();
        GmqLoadingDialog.create(activity, "正在上传图片…");
        // Sent under the "chat" category. On success the caller gets the storage key with a
        // leading slash, not the returned url; for example, key abc.jpg becomes "/abc.jpg". On
        // failure the dialog closes and a tip shows the error code, but uploadPicCallback is not
        // called, so the caller gets no failure signal.
        new FileUploader(activity, "chat", Uri.parse(imgPath), new FileUploader.UploadCallback() {
            
            @Override
            public void onSuccess (int fileIndex, String key, String url) {
                GmqLoadingDialog.cancel();
                uploadPicCallback.uploadPicSucc("/"+key);
            }
            
            @Override
            public void onProgress (int fileIndex, long uploaded, long size) {
            }
            
            @Override
            public void onFailed (int fileIndex, int errorCode) {
                GmqLoadingDialog.cancel();
                Tip.show(activity, "图片上传失败，请重试! code=" + errorCode);
            }
            
            @Override
            public void onCancel (int fileIndex) {
            }
        }).execute();
    }
	
	public String getTmpIconFilePath() {
        File dir = activity.getFilesDir();
        if (!dir.exists()) {
            dir.mkdir();      
        }
        // The name is fixed, so each call returns the same path inside the app's private files
        // directory.
        return (dir.getAbsolutePath() + "/" + "tmp_talk_group_icon.jpg");
    }
	
	public interface UploadPicCallback {
		void uploadPicSucc(String url);
	}
}
