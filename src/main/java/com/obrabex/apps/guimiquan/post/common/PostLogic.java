/*
 * Helpers for the post screens. They include an ImageLoader wrapper that starts camera or gallery
 * picking, a fixed temporary path for a topic icon, a login gate, and a cleaner for reply text.
 */
package com.obrabex.apps.guimiquan.post.common;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.libs.imageLoader.ImageLoader;

import java.io.File;

public class PostLogic {
	
	private ImageLoader imgLoader = null;
	
	/**
	 * The listener passed here receives the results of both cameraPic and localPic.
	 */
	public PostLogic(Activity context,ImageLoader.ImageLoadListener imgLoadListener){
		imgLoader = new ImageLoader(context);
		imgLoader.setListener(imgLoadListener);
	}
	

	public ImageLoader getImgLoader() {
		return imgLoader;
	}

	public void cameraPic(){
		imgLoader.takePhotoFromCamera();
	
	}
	
	public void localPic(){
		imgLoader.choosePhotoFromLocal();
		
	}
	
	/**
	 * Returns the same file name in the app's internal files directory on every call, so every use
	 * shares one file.
	 */
	public static String getTopicTmpIconFilePath(Activity context){
		File dir = context.getFilesDir();
		if(!dir.exists()){
			dir.mkdir();
		}
		return dir.getAbsolutePath() + "/tmp_topic_create_icon.png";
	}
	
	/**
	 * Returns true when the user is not logged in and the login dialog has just been shown.
	 * Callers should stop their action in that case.
	 */
	public static boolean isShowLoginDialog(Activity context){
		LoginBusiness login = new LoginBusiness(context);
		if(!login.getAccount().isLogon()){
			login.showLoginDialog(null);
			return true;
		}
		return false;
	}
	
	// Strips the leading "@name：" prefix from a reply to a post
	public static String getReplyContent(GmsPostsReplyEntity fpe ,String  replyContent){
		int startIndex  = 0;
		String reply = replyContent;
		if(fpe == null || fpe.getPid() == null || reply.trim().equals(""))
			return reply;
		// For example, with the author "Tom", "@Tom：hi" is cut after the first full-width colon to
		// give "hi", and "@Tom hi" is cut after the name to give "hi". Text without a leading "@"
		// is only trimmed. replyContent must be non-null whenever fpe has a pid.
		if( reply.startsWith("@") && reply.contains("：")){
			startIndex = reply.indexOf("：") + 1;
		}else if(reply.startsWith("@")
				&& reply.contains(fpe.getAuthorName()) && !reply.contains("：") ){
			startIndex = reply.indexOf(fpe.getAuthorName());
			startIndex += fpe.getAuthorName().length();
		}
		reply = reply.substring(startIndex).trim();
		return reply;
	}
	
}
