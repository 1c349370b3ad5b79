/*
 * Decodes and shrinks images with BitmapFactory for small thumbnails, for JPEG files prepared for
 * upload, and for round avatars. Both decode paths work in two passes: they first read only the
 * image bounds, then pick an inSampleSize from them, then decode again as 16-bit RGB_565. For
 * upload, the target edge comes from the screen width and the JPEG quality from whether wifi is
 * available, and the result is written to the given path.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.FileOutputStream;

public class BitmapHelper {
	private static final String LOG_TAG = BitmapHelper.class.getSimpleName();
	/**
	 * Target long-edge sizes for upload; 640 is also the short-edge target for very long images in
	 * calculateInSampleSize.
	 */
	private static final int BITMAP_MAX_SIZE_960 = 960;
	private static final int BITMAP_MAX_SIZE_640 = 640;
	private static final int BITMAP_MAX_SIZE_480 = 480;
	
	private static final int BITMAP_QUALITY_MOBILE = 40;
	private static final int BITMAP_QUALITY_WIFI = 65;
	
	//获取缩略图
	public static Bitmap getBitmapThumbnails(String imgPath, int reqWidth, int reqHeight) {
		Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;  
		//先读取图片的option信息
		BitmapFactory.decodeFile(imgPath, options);
		
		// At this point only outWidth and outHeight are filled, and the sample size derived from
		// them divides each dimension on the second decode.
		options.inSampleSize = calculateThumbnailsInSampleSize(options, reqWidth, reqHeight);
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 16bit
        options.inInputShareable = true;
        options.inPurgeable = true;
        options.inJustDecodeBounds = false; // 这里一定要将其设置回false，因为之前我们将其设置成了true，不设回去就无法加载图片了
        return BitmapFactory.decodeFile(imgPath, options);
	}

    /**
     * 压缩图片，发表图片前用此方法
     * 
     * @param context
     *            上下文
     * @param imgPath
     *            图片路径
     * @param outputImgPath
     *            带生成的压缩后的图片路径
     * 
     * @return 返回false表示压缩失败
     */
    public static boolean compressBitmapBeforeUpload(Context context, String imgPath, String outputImgPath) {
    	
    	//首先读取图片的Options信息
        Options options = new Options(); 
        options.inJustDecodeBounds = true;    
        Bitmap orginalImg = BitmapFactory.decodeFile(imgPath, options);
        
        int reqSize = getUploadBitmapSize(context);
        options.inSampleSize = calculateInSampleSize(options, reqSize);
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 16bit
        options.inInputShareable = true;
        options.inPurgeable = true;
        options.inJustDecodeBounds = false; // 这里一定要将其设置回false，因为之前我们将其设置成了true，不设回去就无法加载图片了
        // This returns null if the file cannot be decoded, and compressBitmap then fails inside
        // its try and reports false.
        orginalImg = BitmapFactory.decodeFile(imgPath, options);

        int quality = getUploadBitmapQuality(context);
        return compressBitmap(orginalImg, quality, outputImgPath);
    }
    
    
    
    private static int getUploadBitmapSize(Context context){
    	int reqWidth = BITMAP_MAX_SIZE_480;
    	int screenWidth = DeviceInfo.getScreenWidth(context);
    	// Screens wider than 480 get 960, screens exactly 480 get 640, and narrower screens get
    	// 480.
    	if(screenWidth > 480){
    		reqWidth = BITMAP_MAX_SIZE_960;
    	} else if(screenWidth == 480) {
    		reqWidth = BITMAP_MAX_SIZE_640;
    	}
    	
    	return reqWidth;
    }
    
    private static int getUploadBitmapQuality(Context context){
    	return isWifiAvailable(context) ? BITMAP_QUALITY_WIFI : BITMAP_QUALITY_MOBILE;
    }
    
    private static int calculateInSampleSize(Options options, int reqSize) {
    	int outHeight = options.outHeight;
    	int outWidth = options.outWidth;
    	float ratio = 1.0f * outWidth / outHeight;
    	int max = Math.max(outWidth, outHeight);
    	int min = Math.min(outWidth, outHeight);
    	float inSampleSize = 0.0f;
    	// Very tall or very wide images (aspect at most 0.4 or at least 2.5) whose long edge is
    	// 1280 or more are scaled by their short edge toward 640. For example, 1000x3000 gives
    	// 1000/640 = 1.56, which becomes sample 2.
    	if((ratio <= 0.4f || ratio >= 2.5f) && max >= 1280){
    		inSampleSize = 1.0f * min / BITMAP_MAX_SIZE_640;
    	} else {
    		inSampleSize = 1.0f * max / reqSize;
    	}
    	
    	// Maps the raw ratio to a sample size: below 1.5 gives 1, below 3 gives 2, below 6.5 gives
    	// 4, below 8 gives 8, and anything larger gives the truncated ratio. For example,
    	// 4000x3000 with reqSize 960 gives 4000/960 = 4.17, so sample 4 and about 1000x750.
    	int result = 1;
    	if(inSampleSize < 1.5f) {
    		result = 1;
    	} else if(inSampleSize < 3) {
    		result = 2;
    	} else if(inSampleSize < 6.5f) {
    		result = 4;
    	} else if(inSampleSize < 8) {
    		result = 8;
    	} else {
    		result = (int) inSampleSize;
    	}
    	SwitchLogger.d(LOG_TAG, "reqSize = " + reqSize + " ;calculateInSampleSize: " + result);
    	return result;
    }
	
	//计算缩略图的inSampleSize
	private static int calculateThumbnailsInSampleSize(Options options, int reqWidth, int reqHeight) {
		//获取图片的长和宽
		int height = options.outHeight;  
		int width = options.outWidth;  
		int inSampleSize = 1;
		if(height > reqHeight || width > reqWidth) {
			
			// The smaller ratio, rounded up, is used, so the side that needs less shrinking ends
			// near its request. For example, 3000x2000 against 200x200 gives ratios 10 and 15 and
			// sample 10, about 300x200; the decoder may round this down to a power of two.
			float hRatio = 1.0f * height / reqHeight;   
			float wRatio = 1.0f * width / reqWidth;       
			//计算出长宽的最小值  
			inSampleSize = (int) Math.ceil(Math.min(hRatio, wRatio));
			inSampleSize = Math.max(inSampleSize, 1);
		}
		SwitchLogger.d(LOG_TAG, "calculateThumbnailsInSampleSize: " + inSampleSize);
		return inSampleSize;
	}
	//压缩图片
	private static boolean compressBitmap(Bitmap bitmap, int quality, String newPath) {
	    boolean isSuccess = false;
        try{
            FileOutputStream out = new FileOutputStream(newPath);  
            // Always writes JPEG, whatever the source format, and any exception, such as a null
            // bitmap or an unwritable path, yields false.
            isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        } catch(Exception e){
            e.printStackTrace();
            isSuccess = false;
        }
	    return isSuccess;
	}
	private static boolean isWifiAvailable(Context context) {
	    Context myContext = context;
	    if (myContext == null) {
	        return false;
	    }
	    ConnectivityManager connectivityManager = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Asks only whether the wifi network type is available, and a null context counts as no
	    // wifi.
	    NetworkInfo nwInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    return (nwInfo != null && nwInfo.isAvailable() == true);
	}
	public static Bitmap createCircleImage(Bitmap source, int min) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // ARGB_4444 keeps alpha so the corners stay transparent. The circle drawn first acts as a
        // mask, and SRC_IN keeps source pixels only where it lies. The source is drawn unscaled at
        // 0,0, so only its top-left min by min area shows.
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_4444);
        /**
         * 产生一个同样大小的画布
         */
        Canvas canvas = new Canvas(target);
        /**
         * 首先绘制圆形
         */
        canvas.drawCircle(min / 2, min / 2, min / 2, paint);
        /**
         * 使用SRC_IN
         */
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        /**
         * 绘制图片
         */
        canvas.drawBitmap(source, 0, 0, paint);
      return target;
}
    
}
