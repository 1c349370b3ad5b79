/*
 * Shows an article's body entries as list rows, each entry either a text row or a picture row.
 * getView inflates a layout by entry type only when no recycled view is given, keeps its child
 * views in a ViewHolder tag, and setData fills them. Picture rows are sized from the screen width
 * and the entry's ratio, then loaded through one WebCache. Each ImageView carries its current URL
 * as its tag, so a late bitmap for an earlier URL is dropped. Tapping a picture with a non-empty
 * link passes the link and link type to the ContentCallback.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class HeartHoleContentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<HeartHoleDetailContentEntity> entities;
    private Activity activity;
    private ContentCallback callback;

    public HeartHoleContentAdapter(Activity activity, List<HeartHoleDetailContentEntity> entities, ContentCallback callback) {
        this.activity = activity;
        this.entities = entities;
        this.callback = callback;
        this.inflater = LayoutInflater.from(activity);
        this.webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
    }

    @Override
    public int getCount() {
        return entities != null ? entities.size() : 0;
    }

    @Override
    public HeartHoleDetailContentEntity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The entry type doubles as the view type, so the list only hands getView a recycled view of
     * the same type; entry types must stay within 0 and 1 to match getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeartHoleDetailContentEntity entity = getItem(position);
        ViewHolder view;
        // A layout is inflated only when nothing is recycled; because of the view type, a recycled
        // view's holder already has the field this type needs, and the other field stays null.
        if (convertView == null) {
            view = new ViewHolder();
            switch (entity.type) {
            case HeartHoleDetailContentEntity.TYPE_CONTENT_MSG:
                convertView = inflater.inflate(R.layout.item_heart_hole_detail_msg_layout, null);
                view.contentTxt = (TextView) convertView.findViewById(R.id.item_heart_hole_detail_msg_txt);
                break;
            case HeartHoleDetailContentEntity.TYPE_CONTENT_PIC:
                convertView = inflater.inflate(R.layout.item_heart_hole_detail_pic_layout, null);
                view.contentImg = (ImageView) convertView.findViewById(R.id.item_heart_hole_detail_img);
                break;
            default:
                break;
            }
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }
        setData(entity, view);
        return convertView;
    }

    private void setData(HeartHoleDetailContentEntity entity, ViewHolder view) {
        switch (entity.type) {
        case HeartHoleDetailContentEntity.TYPE_CONTENT_MSG:
            view.contentTxt.setText(entity.content);
            break;
        case HeartHoleDetailContentEntity.TYPE_CONTENT_PIC:
            setPic(view.contentImg, entity);
            break;
        default:
            break;
        }
    }

    private void setPic(ImageView contentImg, final HeartHoleDetailContentEntity entity) {
        // The picture fills the screen width less 30 dp and keeps the entity's width-to-height
        // ratio, e.g. a width of 990 px with ratio 1.5 gives a height of 660 px.
        int width = DeviceInfo.getScreenWidth(activity) - GmqUtil.dp2px(activity, 30.0F);
        int height = (int) (width / entity.ratio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        contentImg.setLayoutParams(params);
        setImg(contentImg, ServerCfg.CDN + "/" + entity.content);
        // A listener is added for a linked picture and cleared otherwise, so a recycled picture row
        // does not keep a listener from an earlier entity.
        if(!"".equals(entity.link)){
            contentImg.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    callback.onPicLink(entity.link, entity.linkType);
                }
            });
        } else {
            contentImg.setOnClickListener(null);
        }
    }

    private void setImg(ImageView imageView, String url) {
        // The placeholder is shown and the URL stored as the tag only when the view is bound to a
        // different URL, so rebinding the same picture does not flash the placeholder.
        if (imageView.getTag() == null || !imageView.getTag().equals(url)) {
            imageView.setImageResource(R.drawable.heart_hole_content_icon_default);
            imageView.setTag(url);
        }
        webCache.getImage(url, new WebCache.GetImageCallback() {

            @Override
            public void onProgress(String url, int progress, ImageView imageView) {

            }

            @Override
            public void onFail(String url, int errorCode, ImageView imageView) {

            }

            @Override
            public void onDone(String url, Bitmap bitmap, ImageView imageView) {
                // By the time this bitmap arrives, a recycled ImageView may have been rebound to
                // another URL; comparing its tag drops the stale result.
                if (imageView != null && imageView.getTag().equals(url)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, imageView, false);
    }

    /**
     * The cache for post images, fetched in the constructor under the post small image key and
     * shared by every picture row.
     */
    private WebCache webCache;

    private class ViewHolder {
        TextView contentTxt;
        ImageView contentImg;
    }
    /**
     * Implemented by the screen hosting the list, to act on a tap on a linked picture.
     */
    public interface ContentCallback{
        void onPicLink(String link, String linkType);
    }
}
