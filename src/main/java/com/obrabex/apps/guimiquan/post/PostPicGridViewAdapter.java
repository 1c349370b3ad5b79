/*
 * Drives the picture grid of a new post. Each non-blank path in the list shows a 100x100 thumbnail
 * with a delete button, and a blank path shows the add tile instead. Thumbnails live in the static
 * LruCache that PostCommonLogic.initBitmapCache hands to every caller. A delete click evicts that
 * path's thumbnail and passes the position to the DeleteTempFileCallback; the adapter itself never
 * changes the list.
 */
package com.obrabex.apps.guimiquan.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.PostCommonLogic;
import com.obrabex.apps.guimishuo.R;

import java.util.List;

/**
 * 九宫格发帖子适配
 *
 */
public class PostPicGridViewAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so getCount and getView see whatever the caller has put in
     * its list since.
     */
    private List<String> fileList = null;
    private Context context = null;
    private PostCommonCallbacks.DeleteTempFileCallback callback = null;
    
    /**
     * Time of the last accepted delete, shared by every tile, so two deletes less than 1.5 s apart
     * are refused even when they target different tiles.
     */
    private long beforeDeleteTime = 0L;
    
    private LruCache<String, Bitmap> bitmapCache;
    
    public PostPicGridViewAdapter(Context context, List<String> fileList, PostCommonCallbacks.DeleteTempFileCallback callback) {
        super();
        this.context = context;
        this.fileList = fileList;
        this.callback = callback;
        
        // initBitmapCache only builds the cache when its static field is null, so every adapter
        // instance reads and writes the same thumbnails.
        bitmapCache = PostCommonLogic.initCommontLogic().initBitmapCache();
    }
    
    @Override
    public int getCount() {
        if (fileList != null && fileList.size() > 0) {
            return fileList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (fileList != null && fileList.size() > 0) {
            return fileList.get(position);
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GridItemView itemView = null;
        
        // The views are inflated and looked up only for a new row, and the holder is stored as the
        // tag; a recycled row gets its holder back from the tag and skips findViewById.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_gridview_posts, null);
            itemView = new GridItemView();
            itemView.imgDelete = (ImageView) view.findViewById(R.id.posts_item_delete_img);
            itemView.imgShow = (ImageView) view.findViewById(R.id.posts_item_img);
            itemView.postsItemLayout = (RelativeLayout) view.findViewById(R.id.posts_item_layout);
            itemView.postsAddLayout = (ImageView) view.findViewById(R.id.posts_item_add_layout);
            
            view.setTag(itemView);
        } else {
            itemView = (GridItemView)view.getTag();
        }
        
        String imagePath = fileList.get(position);
        
        // A path that trims to empty marks the add slot. For example, "  " hides the picture
        // layout and shows only the add image.
        if (imagePath.trim().equals("")) {
            itemView.postsItemLayout.setVisibility(View.GONE);
            itemView.postsAddLayout.setVisibility(View.VISIBLE);
        } else {
            itemView.postsItemLayout.setVisibility(View.VISIBLE);
            itemView.postsAddLayout.setVisibility(View.GONE);
            
            // Thumbnails are keyed by path. On a miss the image is decoded, and only a non-null
            // result is stored, so a failed decode is tried again on the next bind.
            Bitmap bitmap = bitmapCache.get(imagePath);
            if (bitmap == null) {
                bitmap = this.compressImage(imagePath);
                if (bitmap != null) {
                    bitmapCache.put(imagePath, bitmap);
                }
            }
            
            if (bitmap != null) {
                itemView.imgShow.setImageBitmap(bitmap);
            }
            
            // A new listener is set on every bind so that it captures the position this row shows
            // now, not the one it showed before being recycled.
            itemView.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    // Example: an accepted delete at 1000 ms followed by a click at 2000 ms gives
                    // 1000 < 1500, so the second click is dropped. The time is stamped only when a
                    // delete goes ahead.
                    if (currentTime - beforeDeleteTime < 1500L ) {
                        return;
                    }
                    
                    // Skips a position that lies past the end of a list that has shrunk since this
                    // row was bound.
                    if(fileList.size() > position){
                    	beforeDeleteTime = currentTime;
                    	String filePath = fileList.get(position);
                    	bitmapCache.remove(filePath);
                    	
                    	if (callback != null) {
                    		callback.onDeleteSingleSuccess(position);
                    	}
                    }
                }
            });
        }
        
        return view;
    }
    
    /**
     * Both bounds are 100, matching the small grid tiles.
     */
    private Bitmap compressImage(String imgPath) {
        return BitmapHelper.getBitmapThumbnails(imgPath, 100, 100);
    }
    
    /**
     * Row holder kept in the view tag. postsItemLayout wraps the picture and delete button, and
     * postsAddLayout is the add tile.
     */
    private class GridItemView {
        public ImageView imgShow = null;
        public ImageView imgDelete = null;

        public RelativeLayout postsItemLayout = null;
        public ImageView postsAddLayout = null;
    }
}
