/*
 * Shares content to WeChat through PlatformTencent and records the share. startToShare runs
 * onShare, counts an analytics event tagged with the origin, and sends a server report when the
 * origin maps to a report type, without waiting for the share itself to finish. onShare uses the
 * given ShareParam, or fetches random text from the backend mix config when there is none.
 * prepareShareToWx then trims the text, saves the type to preferences, and picks a text-only share
 * for type "1" or an image share otherwise. The image comes from the param, a cached URL or the
 * app icon. addCoin posts a coin request on a worker thread, and analyseCoinResponse shows the
 * result on the calling thread.
 */
package com.obrabex.apps.guimiquan.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.WxShareParam;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTo {
    /**
     * Passed as the app id to every WxShareParam built in this class.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private final String LOG_TAG = ShareTo.class.getSimpleName();
    private Context _context = null;
    private ShareParam _shareParam = null;
    private String _type = null;
    
    /**
     * Endpoint that addCoin posts auth, pauth and type to.
     */
    private static final String ADD_COIN = ServerCfg.HOST + "/mobi/v2/coin/get_feed_coin.json";
    
    /**
     * Endpoint that report requests with the type and id parameters.
     */
    private static final String REPORT_CENTER = ServerCfg.HOST + "/mobi/v6/share/report_center.json";
    /**
     * Codes that initReportType picks from the from tag and that are sent as the report type.
     */
    public static final String REPORT_TYPE_HEART = "2005";
    public static final String REPORT_TYPE_HAIR_STYLE = "2006";
    
    private String from = "";
    private String id = "";
    
    /**
     * Stays null unless from matches a known origin, and in that case report sends nothing.
     */
    private String reportType = null;
    
    public ShareTo(Context context, ShareParam shareParam, String type,String from, String id){
        _context = context;
        _shareParam = shareParam;
        _type = type;
        
        this.from = from;
        this.id = id;
        
        // Has to run after from is assigned, because it reads from.
        initReportType();
    }
    
    public void startToShare(){
        onShare();
        Properties properties = new Properties();
        properties.put("position", from);
        MtaNewCfg.count(_context, "v190_share_wx_timeline", properties);
        // Runs right after onShare returns, which can be before a fetched ShareParam or a
        // downloaded image has been shared.
        report(_context, reportType, id);
    }
    
    private void onShare(){
        // Both flags passed to getShareInfo are true, so a fetched param is filled only when the
        // type is "1".
        if (null == _shareParam) {
            ShareTo.getShareInfo(_context, true, true, 
            new GetInfoCallback() {
				@Override
				public void getSucc(ShareParam shareParam) {
					prepareShareToWx(true, shareParam);
				}
				
				@Override
				public void getFail() {
					Tip.show(_context, "获取分享信息失败，请稍后再试");
				}
			}, _type);
        } else {
            prepareShareToWx(true, _shareParam);
        }
    }
 
    private void prepareShareToWx(boolean tocircle, final ShareParam shareParam){
        SwitchLogger.d(LOG_TAG, "shareToWx，type:"+_type);
        // A 60-character title becomes its first 50 characters plus "...", 53 in all. Content over
        // 150 characters is cut to 150 with no marker. A null content is left as it is.
        if(shareParam.title.length() > 50){
            shareParam.title = shareParam.title.substring(0, 50)+"...";
        }
        if(shareParam.content != null && shareParam.content.length() > 150){
            shareParam.content = shareParam.content.substring(0, 150);
        }
        
        // The type is stored under key current_type in a private preferences file named after the
        // package plus "_share". commit writes it synchronously before the share starts.
        SharedPreferences sp = _context.getSharedPreferences(_context.getPackageName()+"_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("current_type", _type);
        editor.commit();
        
        // Type "1" sends a text-only share with just the content, through wxType 0.
        if (_type.equals("1")) {
			final WxShareParam param = new WxShareParam(WX_APP_ID,
					null, shareParam.content,null,
					null, tocircle);
			shareToWx(param, 0);
		}else {
			if (shareParam.getImg() != null) {
				SwitchLogger.d(LOG_TAG, "with img,wx share img:"+shareParam.getImg()+",content:"+shareParam.getContent()+",utl:"+shareParam.targetUrl+",title:"+shareParam.getTitle());
				
				// The image is scaled down to a 120 by 120 resolution before it is attached.
				shareParam.img = BitmapUtil.compressBitmapByResolution(shareParam.img, 120, 120);
				
				final WxShareParam param = new WxShareParam(WX_APP_ID, 
						shareParam.title,
						shareParam.content,
						shareParam.targetUrl, shareParam.img, tocircle);
				shareToWx(param, 1); 
			} else if (shareParam.getImgUrl() != null) {
				SwitchLogger.d(LOG_TAG, "wx share img" + shareParam.getImgUrl());
				WebCache webCache = WebCacheCfg.getInstance().getWebCache(_context, "type_cache_post_small_img");
				webCache.get(shareParam.getImgUrl(), new WebCache.GetCallback(){
					@Override
					public void onProgress(String url, int proMil, Object userData) {
					}

					@Override
					public void onFail(String url, int progress, Object userData) {
						Tip.show(_context, "分享失败，请重试！");
					}

					@Override
					public void onDone(String url, File file, Object userData) {
						try {
							// If the cached file cannot be opened, the exception is printed and
							// nothing is shared.
							InputStream is = new FileInputStream(file);
							Bitmap bitmap = BitmapFactory.decodeStream(is);
                            shareParam.img = BitmapUtil.compressBitmapByResolution(bitmap, 120, 120);
							final WxShareParam param = new WxShareParam(WX_APP_ID, 
									shareParam.title,
									shareParam.content,
									shareParam.targetUrl, shareParam.img, tocircle);
							SwitchLogger.d(LOG_TAG, "wx share img:"+shareParam.getImg()+",content:"+shareParam.getContent()+",utl:"+shareParam.targetUrl+",title:"+shareParam.getTitle());
							shareToWx(param, 1);
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					
				}, null, false);
			} else {
				// no image available, fall back to the app icon
				shareParam.setImg(BitmapFactory.decodeResource(_context.getResources(), R.drawable.ic_launcher));
				final WxShareParam param = new WxShareParam(WX_APP_ID, 
						shareParam.title,
						shareParam.content,
						shareParam.targetUrl, shareParam.img, tocircle);
				shareToWx(param, 1);
			}
		}
    }
    
    /**
     * wxType 0 sends a text share and 1 sends a share with title, URL and image. Any other value
     * does nothing.
     */
    private void shareToWx(WxShareParam wxShareParam, int wxType) {
		SwitchLogger.e(LOG_TAG, "content:"+wxShareParam.getDesc()+",tocircle:"+wxShareParam.isToCircle());
		switch (wxType) {
		case 0:
			PlatformTencent.shareTextToWx(_context, wxShareParam);
			break;
		case 1:
			PlatformTencent.shareToWx(_context, wxShareParam);
			break;
		}
    }
	
	@SuppressLint("HandlerLeak")
	public static void getShareInfo(final Context _context, final boolean isWX, 
			final boolean isWXCircle, final GetInfoCallback callBack, final String type) {
		// The no-argument Handler binds to the calling thread's Looper, so callBack runs on the
		// caller's thread, which must have a Looper. what 0 carries the ShareParam, and any other
		// value means failure.
		final Handler mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					callBack.getSucc((ShareParam) msg.obj);
				} else {
					callBack.getFail();
				}
			};
		};
		
		BackendCfgCenter bcc = BackendCfgCenter.getInstance(_context);
		bcc.get(BackendCfgCenter.TYPE_CFG_MIX, new BackendCfgCenter.Callback() {
            public void onSucc(int cfgType, final IBackendCfg backendCfg) {
                SwitchLogger.d("ShareTo", "get cfg info succ" + backendCfg);
                BackendCfgMix bcm = (BackendCfgMix)backendCfg;
                BackendCfgMix.Feed feed = bcm.getFeed();
                ShareParam param = new ShareParam();
                Random rd = new Random();
                
                // With isWX set, fields are filled only for type "1". Title and content are each
                // drawn at random from wx_desc, so they may differ. With three entries, nextInt(3)
                // gives an index from 0 to 2. Without isWX, a random title, desc and image URL are
                // picked, and the download URL is used as the target.
                if (isWX) {
                	if (type.equals("1")) {
                		param.title = feed.wx_desc[rd.nextInt(feed.wx_desc.length)];
                        param.setContent(feed.wx_desc[rd.nextInt(feed.wx_desc.length)]); 
					}
				} else {
					param.title = feed.title[rd.nextInt(feed.title.length)];
					param.setContent(feed.desc[rd.nextInt(feed.desc.length)]);
					param.setImgUrl(feed.imgs[rd.nextInt(feed.imgs.length)]);
					param.setTargetUrl(feed.downloadUrl);
				}
                SwitchLogger.d("ShareTo", "get cfg info succ url:"+param.imgUrl);
                
                Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.obj = param;
				mHandler.sendMessage(msg);
            }
            
            public void onFail(int type) {
                // Any config failure arrives as what 1, which the handler turns into getFail.
                mHandler.sendEmptyMessage(1);
            }
        });
	}
	
	@SuppressLint("HandlerLeak")
    public static void addCoin(final Context _context, final String type) {
        // Created on the calling thread, so analyseCoinResponse and its tips run there while the
        // request runs on the worker thread below.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    SwitchLogger.d("ShareTo", "add coin call back,msg.arg1:"+msg.arg1);
                    analyseCoinResponse((String)msg.obj, _context);
                    break;
                }
                super.handleMessage(msg);
            }
        };
    
        new Thread() {
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                AccountSystem accountSystem = AccountSystem
                        .instance(_context.getApplicationContext());
                Account account = accountSystem.getAccount();
                params.put("auth", account.getAuth());
                params.put("pauth", account.getPauth());
                params.put("type", type);
               
                String responseMsg = GmqHttpUtil.post(_context, ADD_COIN, params);
                // A null response sends no message, so no tip is shown.
                if (responseMsg != null) {
                    SwitchLogger.d("ShareTo", "responseMsg" + responseMsg);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = responseMsg;
                    mHandler.sendMessage(msg);
                }
            };
        }.start();
    }
    
    private static int analyseCoinResponse(String response, Context context) {
        int coin = 0;
        // The response is parsed only if it contains "ret". ret 0 reads data.coin and shows the
        // amount when it is positive, or a plain success tip otherwise. ret 17 shows a
        // not-logged-in tip. Other ret values and parse errors show nothing, and the method
        // returns 0 unless a coin value was read.
        if (response.contains("ret")) {
            JSONObject json;
            try {
                json = new JSONObject(response);
                if (json.getInt("ret") == 0) {
                    JSONObject data = json.getJSONObject("data");
                    coin = data.getInt("coin");
                    if (coin > 0) {
                        Tip.show(context, "分享成功，获得"+coin+"积分");
                    } else {
                        Tip.show(context, "分享成功");
                    }
                } else if (json.getInt("ret") == 17) {
                    Tip.show(context, "未登录无法增加积分");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return coin;
    }
    
    public interface GetInfoCallback{
    	void getSucc(final ShareParam shareParam);
    	void getFail();
    }
	
	private void initReportType() {
		// An origin of "v190_heart" maps to 2005 and "v220_faxing" maps to 2006. Any other from
		// leaves reportType null.
		if ("v190_heart".equals(from)) {
			reportType = REPORT_TYPE_HEART;
		} else if ("v220_faxing".equals(from)) {
			reportType = REPORT_TYPE_HAIR_STYLE;
		}
		
	}
	
	public static void report(Context context, 
			String type, String id) {
		// If either type or id is null, no request is made.
		if ((type == null) || (id == null)) {
			return;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("id", id);
		
        HttpRequestHelper httpRequest = new HttpRequestHelper(context, null);
		String url = REPORT_CENTER;

		// Fires a GET to REPORT_CENTER with type and id. The response is not examined here.
		httpRequest.startGetting(url, params);
	}
}
