/*
 * Handles system download broadcasts for downloads that this app started. On completion it checks
 * that the id was recorded by FileLoader.load and looks up the downloaded file's local path. It
 * then clears the tracking keys so a new download can begin, and passes the path to
 * FileLoader.openApkFile to launch installation. Notification clicks are received but do nothing.
 */
package com.obrabex.apps.guimiquan.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

public class FileDownloadReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
	    if(null == context || null == intent) return;
	    
		String action = intent.getAction();
		Log.d("FileLoadCompleteReceiver", "onReceive()   action = " + action);
		if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
		    loadComplete(context,intent);
		}else if(action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
			//TODO 点击消息通知后执行的动作
		}
	}
	
		
	private void loadComplete(Context context,Intent intent){
	    
		// A missing extra gives 0, which passes the id >= 0 check but only matches if a key for id
		// 0 was stored.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		
		// 若id与保存的不一致，则返回
		if(!isIdMatch(context, id)){
		    return;
		}
		
		// Filters the query to this single download so the cursor holds at most its row.
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cur = manager.query(query);
		
		String fileName = "";
		cur.moveToNext();
		try {
			//如果本身路径就有　则可直接获取
			fileName = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
		} catch (Exception e) {
		    // The local filename column could not be read, so the path is taken from other columns
		    // instead.
		    Log.w(FileLoader.class.getSimpleName(), e.toString());
		    try {
		        //其他情况　则需要根据本身路径获取
			    fileName = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			    // If the local URI does not end in .apk, the "file_path" column is read as a
			    // further source.
			    if (!fileName.endsWith(".apk")) {
			        //若上一步取到的路径不是以.apk结尾　则可能取到的是文件名  获取不到真正的路径
			        //使用另一种方式重新获取路径
			        fileName = cur.getString(cur.getColumnIndex("file_path"));
			    }
			} catch (Exception e1) {
				e1.printStackTrace();
				// An empty name makes openApkFile return without doing anything.
				fileName = "";
			}
		    
		}
		
		
		//删除保存的id
        SharedPreferences.Editor editor = PreferenceUtil.getEditor(context);
        // Removing the id key makes a repeated broadcast for the same id fail isIdMatch, and
        // removing the loading title lets FileLoader.load accept a new download.
        editor.remove(FileDownloadConfig.PREFERENCE_KEY_ID + id);
		editor.remove(FileDownloadConfig.PREFERENCE_KEY_APK_LOADING);
        editor.commit();
        
        
		// Runs after the keys are cleared, so a failed install still frees the slot for the next
		// download.
		FileLoader.openApkFile(context, fileName);
	}
	
    /**
     * 检查是否是要找的id
     *
     * @param id
     * @return
     */
    private boolean isIdMatch(Context context, long id) {
        boolean isLoadingFile = false;//确定是否是　自己需要的
        if(null != context && id >= 0){
            SharedPreferences preference = PreferenceUtil.getPreference(context);
            // Only ids stored as true by FileLoader.load match, and an absent key defaults to
            // false; for example id 42 is looked up as "download_id_42".
            isLoadingFile = preference.getBoolean(FileDownloadConfig.PREFERENCE_KEY_ID + id, false);
        }
        return isLoadingFile;
    }
    
}
