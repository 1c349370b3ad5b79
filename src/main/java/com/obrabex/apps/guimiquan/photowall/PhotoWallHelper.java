/*
 * Static entry points around the photo wall: starting it with a selection limit, unpacking its
 * result, and launching the system camera to write into a new file on external storage.
 * openPhotowall and onActivityResult share the request code and PhotoWallActivity's result
 * constants, so a caller can pass its own onActivityResult arguments straight through.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;

public class PhotoWallHelper {
	
	public static final int REQUEST_CODE_PHOTOWALL = 0x1002;	// 与PhotoWallActivity保持一致
	
	/**
	 * 打开照片墙
	 * @param activity 宿主活动
	 * @param maxCount 最大可选图片数
	 */
	public static void openPhotowall(Activity activity, int maxCount) {
		
		/* maxCount在1与9之间*/
		if (maxCount < 1 || maxCount > 9) {
			// An out-of-range limit is only logged; no screen opens and the caller gets no result.
			SwitchLogger.e("PhotoWallHelper", 
					"openPhotowall():maxCount = "+maxCount+" 1 <= maxCount <= 9");
		} else {
			Intent mIntent = new Intent(activity, PhotoWallActivity.class);
			mIntent.putExtra(PhotoWallActivity.INTENT_PARAMS_MAX_COUNT, maxCount);
			activity.startActivityForResult(mIntent, REQUEST_CODE_PHOTOWALL);
		}
	}
	/* 除非返回结果正常否则永远都返回空列表 */
	public static ArrayList<String> onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other pair, such as a back press with RESULT_CANCELED, yields an empty list.
		if (requestCode == REQUEST_CODE_PHOTOWALL
			&& resultCode == PhotoWallActivity.RESULT_CODE_PHOTOWALL) {
			return data.getStringArrayListExtra(PhotoWallActivity.RESULT_PARAMS_IMAGE_PATHS);
		} else {
			return new ArrayList<String>();
		}
	}
	
	/**
	 * Relative to external storage, for example <sdcard>/data/com.obrabex.apps.guimiquan/camera.
	 */
	private final static String CAMERA_IMAGE_DIR = "data" + File.separator + "com.obrabex.apps.guimiquan"
			+ File.separator + "camera";
	
	/* Camera拍照，返回拍照图片将保存到的文件，失败时返回null */
	public static File openCamera(Activity activity, int requestCode) {
		File file = null;
		if (!DeviceInfo.isSDCardAvailable()) {
			Toast.makeText(activity, "sdcard is not available", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// A millisecond timestamp gives each shot its own file name.
				String fileName = System.currentTimeMillis() + ".jpg";
				// Only the folders and the path are prepared here; the camera app writes the image
				// through EXTRA_OUTPUT.
				file = createFileOnSDCard(CAMERA_IMAGE_DIR, fileName);
				Uri uri = Uri.fromFile(file);
				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				/* 指定拍照图片的保存位置 */
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				activity.startActivityForResult(intent, requestCode);	

			} catch(Exception e) {
				// On any failure null is returned, so the activity ignores the camera result
				// because its cameraFile stays null.
				e.printStackTrace();
				Toast.makeText(activity, "Exception: "+e.toString(), Toast.LENGTH_SHORT).show();
				file = null;
			}
		}
		return file;
	}
	
	private static File createFileOnSDCard(String dir, String fileName) {
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The relative path is split into levels and each level is created if missing: data, then
		// data/com.obrabex.apps.guimiquan, then that path plus camera.
		String[] dirs = dir.split(File.separator);
		for (int i = 0, len = dirs.length; i < len; ++i) {
			filePath += File.separator + dirs[i];
			File dirFile = new File(filePath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
		}
		filePath += File.separator + fileName;
		// Returns the path only; the file itself is not created here.
		return new File(filePath);
	}
}
