/*
 * Fills a list view with one row per GmsLoveUser, showing avatar, name, age, hometown, about text
 * and a level badge. getView recycles row views through a ViewHolder kept in each row's tag, so
 * child views are looked up only when a row is first inflated. Avatars load asynchronously through
 * CachedImageLoader backed by a shared WebCache for user head images. Each avatar view is tagged
 * with the URL it asked for, so a late result only lands on the row that still wants it.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class GmsLoveListAdapter extends BaseAdapter {
    
    private Context _context = null;
    /**
     * The list is kept by reference, not copied, so getCount and getItem always reflect its
     * current contents.
     */
    private List<GmsLoveUser> _list = null;
    private CachedImageLoader _imageLoader = null;
    private WebCache _webCache = null;
    
    public GmsLoveListAdapter(Context context, List<GmsLoveUser> list) {
        _context = context;
        _list = list;
        _imageLoader = new CachedImageLoader();
        WebCacheCfg webCacheCfg = WebCacheCfg.getInstance();
        // One cache named for user head images is fetched from the WebCacheCfg singleton and
        // reused for every avatar request this adapter makes.
        _webCache = webCacheCfg.getWebCache(_context, "type_cache_user_head_img");
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup root) {
        
        ViewHolder vh = null;
        
        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its child views are looked up once and stored in a holder on the row's tag; otherwise
        // the holder already on the recycled row is reused.
        if(null == convertView) {
            
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_gms_love, null);
            
            vh = new ViewHolder();
            vh.iconImg = (ImageView) convertView.findViewById(R.id.item_gms_love_img_icon);
            vh.ageTxt = (TextView) convertView.findViewById(R.id.item_gms_love_txt_age);
            vh.contentTxt = (TextView) convertView.findViewById(R.id.item_gms_love_txt_content);
            vh.homeTownTxt = (TextView) convertView.findViewById(R.id.item_gms_love_txt_hometown);
            vh.levelImg = (ImageView) convertView.findViewById(R.id.item_gms_love_img_level);
            vh.nameTxt = (TextView) convertView.findViewById(R.id.item_gms_love_txt_name);
            
            convertView.setTag(vh);
            
        }else {
            vh = (ViewHolder) convertView.getTag();
        }
        
        GmsLoveUser loverUser = (GmsLoveUser) this.getItem(position);
        
        //初始化一个背景
        vh.iconImg.setImageResource(R.drawable.headback);
        // The placeholder is set first so a recycled row does not keep showing the previous user's
        // avatar while the new one loads.
        showIcon(vh.iconImg, loverUser.getUserIcon());
        
        vh.nameTxt.setText(loverUser.getUserName());
        // Ages of zero or below are shown as 0; for example -1 gives "0岁" while 25 gives "25岁".
        int age = 0;
        if(loverUser.getUserAge() > 0) {
            age = loverUser.getUserAge();
        }
        vh.ageTxt.setText(age + "岁");
        
        vh.homeTownTxt.setText(loverUser.getUserHometown());
        vh.contentTxt.setText(loverUser.getUserContent());
        
        showLevel(vh.levelImg, loverUser.getUserLevel());
        
        return convertView;
    }
    
    private void showIcon(ImageView iconImage, String url) {
        
        final String requestUrl = url;
        // Tagging the view with the exact String object being requested lets the callback tell
        // whether the row has since been rebound to another user.
        iconImage.setTag(requestUrl);
        _imageLoader.loadImage(url, _webCache, new CachedImageLoader.Callback() {
            
            @Override
            public void onSucc(String url, Bitmap bitmap) {
                // Comparing references works because the tag is the same object set above; a
                // recycled row has been re-tagged with a different String, so a bitmap arriving
                // for its earlier URL is dropped.
                if(null != iconImage && requestUrl == iconImage.getTag()) {
                    iconImage.setImageBitmap(bitmap);
                }
            }
            
            // Progress and failure are ignored, so a failed load leaves the placeholder in place.
            @Override
            public void onProgress(String url, int progress) {
                
            }
            
            @Override
            public void onFail(String url) {
                
            }
        });
        
    }
    
    //显示等级
    private void showLevel(ImageView levelImage, int level) {
        // UserLevel maps the numeric level to the badge drawable.
        levelImage.setImageResource(UserLevel.getLevImageSourse(level));
    }
    
    /**
     * Caches a row's child views so rebinding a recycled row needs no findViewById calls.
     */
    private class ViewHolder {
        public ImageView iconImg;
        public TextView nameTxt;
        public TextView ageTxt;
        public TextView homeTownTxt;
        public TextView contentTxt;
        public ImageView levelImg;
    }
}
