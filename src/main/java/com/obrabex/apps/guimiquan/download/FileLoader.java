/*
 * Starts an apk download through the system DownloadManager, opens the url in a browser when that
 * fails, and opens downloaded apk files with the package installer. load stores the enqueued id
 * and the title in preferences. FileDownloadReceiver later matches the id on completion, clears
 * both keys and calls openApkFile. While the title key is set, load refuses new downloads, so only
 * one tracked download runs at a time.
 */
package com.obrabex.apps.guimiquan.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

public class FileLoader{
    
    private static final String TAG = "FileLoader";
    
    /**
     * 调用系统下载组件进行下载
     * 
     * @param context
     * @param url
     *            apk文件网络路径
     * @param title
     * @param desc
     *            下载界面显示的消息
     */
	public static void load(Context context, String url, String title, String desc) {

		// An empty default means no tracked download is running.
		String _title = PreferenceUtil.getPreference(context).getString(FileDownloadConfig.PREFERENCE_KEY_APK_LOADING, "");
		
		if (!_title.equals("")) {//表示当前顶已经有个下载在进行
		    // Shows the stored title of the running download in quotes and starts nothing.
		    Tip.show(context, "\"" + _title + "\"正在下载，请稍后...");
		    return;
		}
		
		try {
			
			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request r = new DownloadManager.Request(Uri.parse(url));
			r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			r.setVisibleInDownloadsUi(true);
			r.setTitle(title);
			r.setDescription(desc);

			//表明下载网络环境
			r.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			r.setAllowedOverRoaming(false);

			//如果外存存在，则放到外存中，首先调用getExternalStorageState ，检查外存 是否可用
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Log.i(FileLoader.class.getSimpleName(), "sd card exists!");
				r.setDestinationUri(getExternalUri(title));
			} else {
				Log.i(FileLoader.class.getSimpleName(), "sd card does not exist!");
			}
			// The returned id becomes the key suffix, for example 42 gives "download_id_42".
			long id = manager.enqueue(r);
	
			
			SharedPreferences.Editor editor = PreferenceUtil.getEditor(context);
			// The id and the title go into one commit, so the receiver can match the id once the
			// download completes.
			editor.putBoolean(FileDownloadConfig.PREFERENCE_KEY_ID + id, true);
			editor.putString(FileDownloadConfig.PREFERENCE_KEY_APK_LOADING, title);
			editor.commit();
			
			Log.i(FileLoader.class.getSimpleName(), "FileDownLoader.load():   id=" + id);

		} catch (Throwable e) {
			SwitchLogger.e(TAG, "调用系统下载组件失败，使用浏览器下载...");
			SwitchLogger.e(TAG, "FileDownloader.load() : e = " + e.toString());
			e.printStackTrace();
			// Any Throwable from the try block, such as a bad url or a missing download service,
			// falls back to opening the url in a browser.
			openUrl(context, url);
		}
	}

	/**
	 * 获取本地uri
	 * @param title 文件标题
	 * @return
	 */
	private static Uri getExternalUri(String title) {
		// Builds the file under external storage in the gmq_download folder and names it after the
		// title, so "Demo" becomes "Demo.apk".
		Uri uri = null;
		String fileName = title;
		if (!fileName.endsWith(".apk")) {
			fileName += ".apk";
		}
		File path = Environment.getExternalStorageDirectory();
		path = new File(path.getPath() + File.separator + FileDownloadConfig.DOWNLOAD_DIRECTORY);
		if (!path.exists()) {
			// Creates the folder on first use so DownloadManager has a directory to write into.
			path.mkdirs();
		}
		File file = new File(path.getPath() + File.separator + (fileName));
		Log.i(FileLoader.class.getSimpleName(), "file.getPath()=" + file.getPath());
		uri = Uri.fromFile(file);
		return uri;

	}
	
	public static void openApkFile(Context context, String filePath) {
        
        if (context == null || filePath == null) {
            return;
        }
        
		if (!"".equals(filePath) && filePath.endsWith(".apk")) {
		    //补上file头
		    if (!filePath.startsWith("file://")) {
		        filePath = "file://" + filePath;
            }
			Log.i(FileLoader.class.getSimpleName(), "openApkFile():path=" + filePath);
			try{
				Intent intent = new Intent();
				// NEW_TASK is needed because the caller may pass a receiver or application context
				// rather than an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.intent.action.VIEW");
				
				intent.setDataAndType(Uri.parse(filePath),"application/vnd.android.package-archive");
				context.startActivity(intent);
			}catch(Exception e){
				// Errors such as no activity to handle the apk are logged and not thrown.
				Log.w(FileLoader.class.getSimpleName(), "open apk failed,e=" + e);
				e.printStackTrace();
			}
		}
	}
    
    /**
     * 通过url打开
     * @param context
     * @param url
     */
    public static void openUrl(Context context, String url) {
        // Opens the url as a new browsable view task; exceptions from startActivity reach the
        // caller.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }


}
