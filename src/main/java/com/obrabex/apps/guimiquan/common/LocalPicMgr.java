/*
 * Keeps a per-app folder for downscaled copies of pictures, and removes those copies after use.
 * init must run first. It calls initDir, which sets the shared _dirPath under external storage
 * when the SD card is ready, or under the app's internal files folder otherwise. compressPic and
 * compressPicInNewThread decode the source, pass it through BitmapUtil.compressBitmapByResolution
 * with 1280 by 1280, and save it in _dirPath, falling back to the source file if saving fails.
 * deleteFileAfterUsed deletes a path through PostModel only when it lies in the rotation temp
 * folder or in _dirPath.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.post.PostModel;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.StringUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

public class LocalPicMgr {
	/**
	 * Name of the subfolder, under the storage root chosen by initDir, that holds the compressed
	 * copies.
	 */
	private static final String TALK_TMP_FILE_DIR_NAME = "local_pic";
	
	private static final String LOG_TAG = LocalPicMgr.class.getSimpleName();;
	/**
	 * The single shared instance, created lazily by instance().
	 */
	public static LocalPicMgr _instance = null;
	
	private Context _context = null;
	
	/**
	 * Folder for compressed copies. It stays null until init or initDir(Context) has run, so both
	 * compress methods depend on that call.
	 */
	private String _dirPath = null;
	
	private LocalPicMgr(){};
	
	public static LocalPicMgr instance(){
		if(_instance == null){
			_instance = new LocalPicMgr();
		}
		return _instance;
	}
	
	public void init(Context context){
		_context = context;
		initDir(_context);
	}
	
	/**
	 * Takes the last segment after splitting on the platform separator, e.g. "/sdcard/DCIM/a.jpg"
	 * gives "a.jpg". An empty path yields one empty segment, and then a timestamped .jpg name is
	 * used instead.
	 */
	private String splitFileNameFromPath(String path){
		String[] pathStringArr = path.split(File.separator);
		String fileName = pathStringArr[pathStringArr.length-1];
		if(fileName.equals("")){
			String currentDateStr = StringUtil.currentDateToString("yyyyMMDD_HHmmss");
			fileName = currentDateStr+".jpg";
		}
		return fileName;
	}
	
	
	/**
	 * 压缩图片 
	 * @param originalFile 源文件
	 * 
	 * @return 返回新的文件 
	 */
	public File compressPic(File originalFile){
		// Names the copy after the current milliseconds, so each call normally writes a new file.
		// If a file with that name already exists, it is returned as is without compressing.
		String fileName = System.currentTimeMillis()+".jpg";
		String newFilePath = _dirPath + "/" +fileName;
		SwitchLogger.d(LOG_TAG, "new file path="+newFilePath);
		File newFile = new File(newFilePath);
		if(!newFile.exists()){
			Bitmap originalBitmap = BitmapUtil.getSuitableBitmap(originalFile);
			Bitmap compressedBitmap = BitmapUtil.compressBitmapByResolution(originalBitmap, 1280, 1280);
			boolean succ = BitmapUtil.saveBitmapToFile(compressedBitmap, newFilePath);
			if(succ){
				newFile = new File(newFilePath);
			}else{
				newFile = originalFile;
			}
		}
		return newFile;
	}
	
	public interface CompressCallback{
		void onDone(File newFile);
	}
	
	/**
	 * Runs the same decode-and-save steps as compressPic on a worker thread, but the copy keeps
	 * the source's file name, so a picture already compressed under that name is reused. The
	 * Handler binds to the calling thread's looper, so callback.onDone runs on that thread, and
	 * the caller must have a looper.
	 */
	public void compressPicInNewThread(final File originalFile,final CompressCallback callback){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				callback.onDone((File)msg.obj);
			}
		};
		
		new Thread(){
			public void run(){
				String originalFilePath = originalFile.getPath();
				String fileName = splitFileNameFromPath(originalFilePath);
				String newFilePath = _dirPath + "/" +fileName;
				SwitchLogger.d(LOG_TAG, "new file path="+newFilePath);
				File newFile = new File(newFilePath);
				// Reuses an earlier copy with the same name instead of decoding again.
				if(newFile.exists()){
					handler.obtainMessage(0, newFile).sendToTarget();
					return;
				}
				Bitmap originalBitmap = BitmapUtil.getSuitableBitmap(originalFile);
				Bitmap compressedBitmap = BitmapUtil.compressBitmapByResolution(originalBitmap, 1280, 1280);
				boolean succ = BitmapUtil.saveBitmapToFile(compressedBitmap, newFilePath);
				if(succ){
					File newFile1 = new File(newFilePath);
					handler.obtainMessage(0, newFile1).sendToTarget();
				}else{
					handler.obtainMessage(0, originalFile).sendToTarget();
				}
				
			};
		}.start();
	}
	
	/**
	 * Builds <external root>/data/<package>/local_pic when FileUtil reports the SD card ready, or
	 * <files dir>/local_pic otherwise. It stores the result in _dirPath and creates the folder if
	 * absent. deleteFileAfterUsed calls it too, so each call also resets _dirPath.
	 */
	public String initDir(Context _context){
		// 图片路径 /data/<包名>/local_pic
		if (FileUtil.isSDCardReady()) {
			File file = Environment.getExternalStorageDirectory();
			String packageName = _context.getPackageName();
			_dirPath = file.getAbsolutePath() + "/data/" + packageName + "/" + TALK_TMP_FILE_DIR_NAME;
		} else {
			File file = _context.getFilesDir();
			_dirPath = file.getAbsolutePath() + "/" + TALK_TMP_FILE_DIR_NAME;
		}
		File dir = new File(_dirPath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		SwitchLogger.d(LOG_TAG, "_fileDirPath:" + _dirPath);
		return _dirPath;
	}
	
	/**
	 * Uses the same choice of root as initDir(Context) for any subfolder name, but only returns
	 * the path and leaves _dirPath untouched.
	 */
	public String initDir(Context _context, String dirPath){
		String tempDirPath;
		if (FileUtil.isSDCardReady()) {
			File file = Environment.getExternalStorageDirectory();
			String packageName = _context.getPackageName();
			tempDirPath = file.getAbsolutePath() + "/data/" + packageName + "/" + dirPath;
		} else {
			File file = _context.getFilesDir();
			tempDirPath = file.getAbsolutePath() + "/" + dirPath;
		}
		File dir = new File(tempDirPath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		SwitchLogger.d(LOG_TAG, "_fileDirPath:" + tempDirPath);
		return tempDirPath;
	}
	
	/**
	 * Deletes filePath only if it sits in one of the two folders this class builds; paths
	 * elsewhere and all GIFs are kept. The check is a substring match, e.g. with _dirPath
	 * "/sdcard/data/pkg/local_pic", "/sdcard/data/pkg/local_pic/1.jpg" is deleted while
	 * "/sdcard/DCIM/1.jpg" is kept.
	 */
	public void deleteFileAfterUsed(Context context,String filePath) {
    	if(filePath.endsWith(".gif")) {
    		return;
    	}
    	// The temp_change_angle_img folder under the same root; files there are deleted as well.
    	String anglePath = LocalPicMgr.instance().initDir(context, "temp_change_angle_img");
    	if(anglePath == null) {
    		anglePath = "";
    	}
    	if (filePath.contains(anglePath)) {
    		PostModel.initPostModel().deleteFile(filePath, null, 0);
    	}else {
    		String dirPath = LocalPicMgr.instance().initDir(context);
        	if(dirPath == null) {
        		dirPath = "";
        	}
        	if (filePath.contains(dirPath)) {
        		PostModel.initPostModel().deleteFile(filePath, null, 0);
        	}
    	}
    }
	}
