/*
 * Holds the share settings (context, ShareParam, type string, origin tag and post id) and, on
 * every show or share call, hands them to a new ShareTo and starts it. No popup view is drawn.
 * setPostType keeps only the post id.
 */
package com.obrabex.apps.guimiquan.share;

import android.content.Context;
import android.view.View;

public class SharePopupWindow {
    private Context _context = null;
    private ShareParam _shareParam = null;
    private String _type = null;
    public static final int POST_TYPE_NULL = 0;
    public static final int POST_TYPE_POST = 1;
    public static final int POST_TYPE_TOPIC = 2;
    public static final int POST_TYPE_H5 = 3;
    public static final int POST_TYPE_HEART_HOLE = 4;
    public static final int POST_TYPE_HAIR_STYLE = 5;
    public static final String TYPE_MAIN_INDEX = "3";
    
    private String from = "";
    private String id;
    
    /**
     * Only postId is stored; ShareTo later sends it as the id in the share report.
     */
    public void setPostType(int postType,String postId){
    	this.id = postId;
    }
    
    public SharePopupWindow(Context context, ShareParam shareParam, String type,String from){
        _context = context;
        _shareParam = shareParam;
        _type = type;
        this.from = from;
    }
    
    public void setShareParam(ShareParam shareParam){
        _shareParam = shareParam;
    }
    
    public void setType(String type){
    	_type = type;
    }
    
    public void setHasShareToFriendsItem(boolean hasShare){
    	
    }
    
	public void showPopWindow() {
		share();
	}
	
	public void showPopWindow(View view) {
		share();
	}
	
    public void share(){
        // A fresh ShareTo is built on each call, so any setter called beforehand applies to the
        // next share. A null ShareParam makes ShareTo fetch one from backend config.
        ShareTo shareTo = new ShareTo(_context, _shareParam, _type,from,id);
        shareTo.startToShare();
    }
}
