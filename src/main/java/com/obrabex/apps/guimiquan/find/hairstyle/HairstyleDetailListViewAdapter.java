/*
 * Renders the steps of a hairstyle as two kinds of rows chosen by each item's type: text rows with
 * a step label and detail text, and image rows whose detail is a path under ServerCfg.CDN. Rows
 * are recycled per type through a ViewHolder kept in the convertView tag. Each image view also
 * carries, as its own tag, the URL it is showing. That tag keeps the placeholder from being reset
 * when the same URL is bound again, and it stops a late bitmap from landing in a view reused for
 * another row. Image rows take their width from the screen width and their height from each item's
 * ratio.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class HairstyleDetailListViewAdapter extends BaseAdapter{

    /**
     * Must match HairstyleDetailContentEntity.getType(): 0 for text, 1 for image; ListView
     * requires every type to lie between 0 and getViewTypeCount() - 1.
     */
    private static final int TYPE_TXT = 0;
    private static final int TYPE_IMG = 1;
    private static final int TYPE_COUNT = 2;
    private Activity activity;
    private List<HairstyleDetailContentEntity> list;
    private WebCache webCache;
    /**
     * Computed once as the screen width less dp2px(43), e.g. 1080 - 129 = 951.
     */
    private int imgWidth;//图片宽度
    
    public HairstyleDetailListViewAdapter(Activity activity,List<HairstyleDetailContentEntity> list){
        this.activity = activity;
        this.webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
        this.list = list;
        imgWidth = DeviceInfo.getScreenWidth(activity) - GmqUtil.dp2px(activity, 43);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HairstyleDetailContentEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; ids are not stable across data changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }
    
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HairstyleDetailContentEntity data = getItem(position);
        int type = getItemViewType(position);
        ViewHolder holder = null;
        // ListView only hands back a convertView of the same view type, so a holder taken from its
        // tag has the fields this type needs.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
            case TYPE_TXT:
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_hairstyle_detail_txt, null);
                holder.stepTxt = (TextView) convertView.findViewById(R.id.hairstyle_detail_step_txt);
                holder.descTxt = (TextView) convertView.findViewById(R.id.hairstyle_detail_desc_txt);
                convertView.setTag(holder);
                break;
            case TYPE_IMG:
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_hairstyle_detail_img, null);
                holder.picImageView = (ImageView) convertView.findViewById(R.id.hairstyle_detail_pic_imageview);
                convertView.setTag(holder);
                break;
            default:
                break;
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (type) {
        case TYPE_TXT:
            // Step 3 shows as "步骤3".
            StringBuffer buffer = new StringBuffer("步骤");
            holder.stepTxt.setText(buffer.append(data.getStep()));
            holder.descTxt.setText(data.getDetail());
            break;
        case TYPE_IMG:
            // The height keeps the aspect ratio: a width of 951 and a ratio of 0.75 give 1268.
            holder.picImageView.getLayoutParams().width = imgWidth;
            holder.picImageView.getLayoutParams().height = (int) (imgWidth / data.getRatio());
            final String imgUrl = new StringBuffer(ServerCfg.CDN).append("/").append(data.getDetail()).toString();
            // The placeholder is reset only when the view shows a different URL, so rebinding the
            // same row does not flash.
            if (holder.picImageView.getTag() == null || !holder.picImageView.getTag().equals(imgUrl)) {
                holder.picImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.picImageView.setImageResource(R.drawable.heart_hole_content_icon_default);
            }
            // The tag is set before the request so onDone can check that the view still belongs to
            // this URL.
            holder.picImageView.setTag(imgUrl);
            webCache.getImage(imgUrl, new WebCache.GetImageCallback() {
                
                @Override
                public void onProgress(String url, int progress, ImageView imageView) {
                    
                }
                
                @Override
                public void onFail(String url, int errorCode, ImageView imageView) {
                    
                }
                
                @Override
                public void onDone(String url, Bitmap bitmap, ImageView imageView) {
                    // Drops the bitmap if the recycled view has since been bound to another URL.
                    if (bitmap == null || imageView == null || !imageView.getTag().equals(url)) {
                        return;
                    }
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);
                }
            }, holder.picImageView, false);
            break;
        default:
            break;
        }
        return convertView;
    }
    
    /**
     * Only the text fields or only the image field are set, depending on the row type.
     */
    private static class ViewHolder {
        TextView stepTxt;
        TextView descTxt;
        ImageView picImageView;
    }

}
