/*
 * Helper for the zone header. It turns a city code into a place name from the hometown.json data,
 * loads a user's head image into an ImageView as a circle, and tells whether an id belongs to the
 * logged-in user.
 */
package com.obrabex.apps.guimiquan.zone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.GetAddressUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;

public class ZoneLogic {

    private Activity activity;
    /**
     * Created on the first setHeadIcon call and reused after that.
     */
    private WebCache webCache;
    private GetAddressUtil getAddressUtil;

    public ZoneLogic(Activity activity) {
        this.activity = activity;
        getAddressUtil =  new GetAddressUtil(activity, "hometown.json");
    }
    
    public String getProAndCityByCityCode(String cityCode) {
        return getAddressUtil.getCity(cityCode);
    }
    
    public void setHeadIcon(final ImageView imageView, String url) {
        if (webCache == null) {
            webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_user_head_img");
        }
        webCache.get(url, new WebCache.GetCallback() {

            @Override
            public void onProgress(String url, int progress, Object param) {
            }

            @Override
            public void onFail(String url, int reason, Object param) {
            }

            @Override
            public void onDone(String url, File file, Object param) {
                Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
                if (bitmap != null && imageView != null) {
                    SwitchLogger.d("ulex", "bitmap.width=" + bitmap.getWidth() + ",bitmap.height=" + bitmap.getHeight());
                    // Passes the decoded bitmap and its width to BitmapHelper.createCircleImage.
                    // This happens only when decoding returned a bitmap and the view is non-null.
                    imageView.setImageBitmap(BitmapHelper.createCircleImage(bitmap, bitmap.getWidth()));
                }
            }

        }, imageView, false);
    }
    
    
    public boolean isUserSelf(String id) {
        LoginBusiness loginBusiness = new LoginBusiness(activity);
        String uid = loginBusiness.getAccount().getUid();
        
        // A null id always gives false. The logged-in uid is read again on each call through a new
        // LoginBusiness.
        if(id != null && id.equals(uid)) {
            return true;
        }
        return false;
    }
}
