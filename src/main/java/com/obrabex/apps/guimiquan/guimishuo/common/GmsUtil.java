/*
 * Builds share data for a post and hands it either to a share popup or straight to a WeChat share.
 * The title is the post text cut to 50 characters. Both the content and the target URL point to
 * the post's detail page on ServerCfg.HOST. The image comes from the post's first attachment,
 * which getShareImg loads through a WebCache and decodes, or from a backend-configured or
 * resource-listed feed image. Results come back through Handlers created inside each call, so
 * callers must be on a thread with a Looper, and the callbacks run on that same thread.
 */
package com.obrabex.apps.guimiquan.guimishuo.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.ShareHelper;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.share.ShareParam;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.share.ShareTo;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.platform.IPlatformListener;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Random;

import org.json.JSONObject;

public class GmsUtil {
	private static final String	LOG_TAG	= GmsUtil.class.getSimpleName();
	/**
	 * Called only after a cached file was found and decoded; if the download fails or the file is
	 * missing, it is never called.
	 */
	public interface GetBitmapCallback {
		public void onsucc(Bitmap bitmap);
	}
	/**
	 * The popup is shown only once an image is resolved. With an attachment, it gets both the
	 * bitmap and its URL. Without one, it gets only a config-chosen image URL and no bitmap.
	 */
	public static void startToShare(Context context, final MainPostEntity mpe, final SharePopupWindow sharePopWindow) {
        final ShareParam param = new ShareParam();
        if(mpe.isTopicPost()) {
            param.setTopicName(mpe.getTopicTitle());
        }
        String title = mpe.getContent();
        // For example, 80 characters of content become the first 50 plus "...", 53 in all; content
        // of 50 or fewer stays whole, and null content throws NullPointerException.
        if(title.length() > 50)
            title = title.substring(0, 50) + "...";
        param.setTitle(title);
        param.setContent(ServerCfg.HOST + "/detail.html?tid=" + mpe.getTid());
        param.setTargetUrl(ServerCfg.HOST + "/detail.html?tid=" + mpe.getTid());
        if(mpe.isHasAttachMent()) {
        	ULog.d("post...shareimg=" + mpe.getImgEntitys().get(0).getImage_small());
            // Only the first attachment is used, so the list is assumed non-empty whenever
            // isHasAttachMent is true.
            param.setImgUrl(mpe.getImgEntitys().get(0).getImage_small());
            getShareImg(context, param.getImgUrl(), new GetBitmapCallback() {
				
				@Override
				public void onsucc(Bitmap bitmap) {
		            param.setImg(bitmap);
		            SwitchLogger.d(LOG_TAG, param.getTitle()+","+param.getContent()+","+param.getTargetUrl()+","+param.getImgUrl()+","+param.getImg());
		            sharePopWindow.setShareParam(param);
		            sharePopWindow.showPopWindow();					
				}
			});
        }else {
            // Created without a Looper argument, this Handler binds to the calling thread, so the
            // config callback can arrive on any thread and the popup still opens on the caller's.
            final Handler mHandler = new Handler(){
            	
            	public void handleMessage(Message msg) {
            		// Only what 0 carries an image URL; onFail sends 1, which falls through, so no
            		// popup is shown when the config cannot be fetched.
            		if(msg.what == 0) {
            			param.setImgUrl((String) msg.obj);
            			SwitchLogger.d(LOG_TAG, param.getTitle()+","+param.getContent()+","+param.getTargetUrl()+","+param.getImgUrl()+","+param.getImg());
            	        sharePopWindow.setShareParam(param);
            	        sharePopWindow.showPopWindow();

            		}
            	}
            };
        	BackendCfgCenter bcc = BackendCfgCenter.getInstance(context);
        	bcc.get(BackendCfgCenter.TYPE_CFG_MIX, new BackendCfgCenter.Callback() {
				
				@Override
				public void onSucc(int _type, IBackendCfg backendCfg) {
					SwitchLogger.d(LOG_TAG, "get cfg info succ" + backendCfg);
					BackendCfgMix bcm = (BackendCfgMix)backendCfg;
					BackendCfgMix.Feed feed = bcm.getFeed();
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					// Picks one configured image at random: with 4 images, nextInt(4) yields an
					// index 0 to 3; an empty array makes nextInt(0) throw
					// IllegalArgumentException.
					msg.obj = feed.imgs[new Random().nextInt(feed.imgs.length)];
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onFail(int _type) {
					mHandler.sendEmptyMessage(1);
				}
			});
        }
    }
    
    /**
     * Fetches url through the shared post-small-image WebCache and, when the file is ready,
     * decodes it and posts the Bitmap to a Handler bound to the caller's thread, which then
     * invokes callBack.
     */
    public static void getShareImg(final Context context, final String url, final GetBitmapCallback callBack) {
    	final Handler mHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case 0:
    				callBack.onsucc((Bitmap)msg.obj);
    				break;

    			default:
    				break;
    			}
    		};
    	};
    	
       // Uses the same cache name as the post thumbnails, so an image already shown in a list can
       // be reused without a new download.
       String cache_name= "type_cache_post_small_img";
       WebCache webCache = WebCacheCfg.getInstance().getWebCache(context, cache_name);   
		webCache.get(url, new WebCache.GetCallback() {
			
			
			@Override
			public void onProgress(String url, int progress, Object param) {
				
			}
			
			@Override
			public void onFail(String url, int reason, Object param) {
				
			}
			
			@Override
			public void onDone(String url, File file, Object param) {
				try {
					// decodeStream returns null for a file that is not a decodable image, so the
					// callback can receive a null bitmap.
					Bitmap bitmap=BitmapFactory.decodeStream(new FileInputStream(file));
		            Message msg = mHandler.obtainMessage();
		            msg.what = 0;
		            msg.obj = bitmap;
		            SwitchLogger.d(LOG_TAG, "bitmap get succ" +url);
		            // Posted instead of calling back directly because onDone may run off the
		            // caller's thread.
		            mHandler.sendMessage(msg);					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}
		}, null, false);		
	}
	
	/**
	 * Shares a post directly to one platform instead of through a popup; only sharePlateformId 1
	 * does anything, sending a WeChat share once the image bitmap is loaded.
	 */
	public static void startToShare(final Activity activity,MainPostEntity mpe, final int sharePlateformId) {
		String title = mpe.getContent();
		if (title.length() > 50){
			title = title.substring(0, 50) + "...";
		}

		final String sharetitle = title;
		final String content = ServerCfg.HOST + "/detail.html?tid=" + mpe.getTid();
		final String targetUrl = ServerCfg.HOST + "/detail.html?tid=" + mpe.getTid();
		
		String imgurl = null;
		if (mpe.isHasAttachMent()) {
			imgurl = mpe.getImgEntitys().get(0).getImage_small();
		} else {
			// With no attachment, the image is the CDN host plus an entry ShareHelper takes from
			// the feeds_array_qq_invite_img_url resource array.
			imgurl = ServerCfg.CDN + ShareHelper.getFeedFromArray(activity, R.array.feeds_array_qq_invite_img_url);
		}
		final String shareImgUrl = imgurl;
		
		SwitchLogger.d(LOG_TAG, " startToShare title："+sharetitle+",content："+content+",targetUrl："+targetUrl+",imageUrl："+shareImgUrl);
		
		new IPlatformListener() {
			
			@Override
			public void onError() {
				SwitchLogger.e(LOG_TAG, "libShare  error!!!");
			}
			
			@Override
			public void onComplete(JSONObject data) {
				ShareTo.addCoin(activity, "2");
				SwitchLogger.d(LOG_TAG, "libShare succ sharePlateformId:"+sharePlateformId);
			}
			
			@Override
			public void onCancel() {
				SwitchLogger.d(LOG_TAG, "libShare cancel");
			}
		};
		
		// Any other id falls to default and shares nothing.
		switch (sharePlateformId) {
		case 1:
			getShareImg(activity, shareImgUrl, new GetBitmapCallback() {
				
				@Override
				public void onsucc(Bitmap bitmap) {
					// The image loads asynchronously, so the activity may have finished by the
					// time the bitmap arrives; sharing is skipped then.
					if(activity == null || activity.isFinishing())return;
					ShareHelper.shareToWX(activity, targetUrl, sharetitle, content, bitmap,true);
				}
			});
			break;
		default:
			break;
		}
	}
}
