/*
 * Saves a remote image into a folder on external storage and reports the saved path through a
 * Callback. downloadImage resolves the folder and picks a file extension from the URL and a
 * time-based name. It then either reports an existing file at once or fetches the image through a
 * WebCache and copies the cached file to the target on a worker thread. copyFile's Handler brings
 * the result back to the calling thread's Looper. scanMediaFile lets the media scanner index a
 * saved file, and initBrowserLogic hands out one shared instance.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;

public class PictureBrowserLogic {
	private final String LOG_TAG = PictureBrowserLogic.class.getSimpleName();
	private final String downloadPath = "guimiquan";
	/**
	 * Created on the first initBrowserLogic call and reused after that.
	 */
	private static PictureBrowserLogic browserLogic = null;
	
	private PictureBrowserLogic (){
		
	}
	public static PictureBrowserLogic initBrowserLogic(){
		if(browserLogic == null ){
			browserLogic = new PictureBrowserLogic();
		}
		return browserLogic;
	}
	
	public void downloadImage(Context context, String originalUrl, int imgType, final Callback callback){
		
		// Relative to the external storage root: data, then the package name, then guimiquan.
		String savePath = "data/"+context.getPackageName()+"/"+downloadPath;
		// Null when external storage is not ready, which is reported through inExistSD.
		String path = initPostPicTempSdPath(savePath);
		if (path == null) {
			if (callback != null) {
				callback.inExistSD();
			}
		} else {
			// The extension is taken from the url's last dot. A "!suffix" after it is stripped,
			// for example ".png!thumb" becomes ".png". Without a dot in the last path segment, the
			// default is .jpg, or .gif
			// when imgType is 1.
			int lastIndex = originalUrl.lastIndexOf(".");
			String lastName = ".jpg";
			if (-1 == lastIndex || lastIndex < originalUrl.lastIndexOf("/")) {
				switch (imgType) {
				case 1:
					lastName = ".gif";
					break;

				default:
					break;
				}
			} else {
				// Everything from the dot onward is kept except a "!" part, so a query such as
				// "?w=1" after the extension stays in it.
				lastName = originalUrl.substring(lastIndex);

				if (lastName.contains("!")) {
					int end = lastName.indexOf("!");
					lastName = lastName.substring(0, end);
				}

			}
			// The time-based name plus the extension, for example guimiquan followed by year,
			// month, day, "_" and the current milliseconds, then ".png".
			String fileName = getNewFileName() + lastName;

			String newPath = path + "/" + fileName;

			File saveFile = new File(newPath);
			// A file already at the new path is reported as success without downloading.
			if (saveFile != null && saveFile.exists()) {
				if (callback != null) {
					SwitchLogger.d(LOG_TAG, LOG_TAG + " file exist...");
					callback.success(newPath);
				}
			} else {
				downloadImgFromNet(context, originalUrl, newPath, callback);
			}
		}
		
	}
	
	/**
	 * Fetches through the WebCache for the "type_gif_or_big_img" category and copies the cached
	 * file to savePath, so the caller receives the saved path and not the cache path; a null file
	 * becomes an empty path, which copyFile reports as fail.
	 */
	private void downloadImgFromNet(Context context, String downloadUrl, final String savePath , final Callback callback){
		
		WebCache webCache = WebCacheCfg.getInstance().getWebCache(context, "type_gif_or_big_img");
		webCache.get(downloadUrl, new WebCache.GetCallback() {
			@Override
			public void onProgress(String url, int progress, Object param) {
				
			}
			@Override
			public void onFail(String url, int reason, Object param) {
				SwitchLogger.e(LOG_TAG, " download Img from net  fail ...");
				if(callback != null){
					callback.fail();
				}
			}
			@Override
			public void onDone(String url, File file, Object param) {
				SwitchLogger.d(LOG_TAG, "onDone file ："+file);
				String s = file == null?"":file.getPath();
				copyFile(s, savePath, callback);;
			}
		}, null, false);
		
	}
	
	/**
	 * Calendar months start at 0, hence the +1; month and day are padded to two digits, giving
	 * guimiquan, a four-digit year, month, day, "_" and the current milliseconds.
	 */
	private String getNewFileName(){
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH)+1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		String day ;
		if (currentDay < 10) {
			day = "0" + currentDay;
		} else {
			day = currentDay+"";
		}
		return downloadPath + currentYear 
				+ (currentMonth < 10 ? "0" + currentMonth : currentMonth) 
				+ day 
				+ "_" + System.currentTimeMillis();
	}
	/**
	 * 初始化整个图片在SD卡上的文件夹
	 * 
	 * @param savePath
	 *            文件夹路径
	 * @return 返回图片在SD卡上的位置
	 */
	private String initPostPicTempSdPath(String savePath) {
		// Stays null only when FileUtil reports external storage not ready; otherwise the folder
		// is created if missing.
		String sdPath = null;
		if (FileUtil.isSDCardReady()) {
			File file = new File(
					Environment.getExternalStorageDirectory(), savePath);
			SwitchLogger.d(LOG_TAG, LOG_TAG+" sdPath："+ file.getPath());
			if (!file.exists()) {
				file.mkdirs();
			} else {
				SwitchLogger.d(LOG_TAG, " filedirs is exist");
			}
			sdPath = file.getPath();
		}
		return sdPath;
	}

	/**
	 * Copies on a new thread and reports on the calling thread's Looper: message 1 with the new
	 * path means success, and message 2 means the source was missing or an exception occurred.
	 */
	public void copyFile(final String oldPath, final String newPath, final Callback callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (callback != null) {
						Object object = msg.obj;
						if (object == null) {
							callback.fail();
						} else {
							callback.success(String.valueOf(object));
						}
					}
					break;
				case 2:
					if (callback != null) {
						callback.fail();
					}
					break;
				default:
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				int byteread = 0;
				try {
					File oldfile = new File(oldPath);
					if (oldfile.exists()) { // 文件存在时
						InputStream inStream = new FileInputStream(oldPath); // 读入原文件
						// Opened in append mode, so the bytes of an existing target would be kept
						// and the copy added after them.
						FileOutputStream outStream = new FileOutputStream(newPath,true);
						byte[] buffer = new byte[1024];
						while ((byteread = inStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, byteread);
						}
						outStream.flush();
						outStream.close();
						inStream.close();
						
						Message msg = new Message();
						msg.what = 1;
						msg.obj = newPath;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	/**
	 * 刷新图片
	 * @param context
	 * @param filePath
	 */
	public static void scanMediaFile(Context context, String filePath){
		// Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE only for a non-null path whose file exists, so
		// the media store picks up the saved image.
		if(filePath != null ){
			File file = new File(filePath);
			if (file.exists()) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(filePath));
				intent.setData(uri);
				context.sendBroadcast(intent);
			}
		}
		
	}
	
	/**
	 * inExistSD is called when external storage is not ready; fail covers a failed download, a
	 * missing cached file and copy errors; success receives the saved path.
	 */
	public interface Callback{
		void success(String path);
		void inExistSD();
		void fail();
	}
	
}
