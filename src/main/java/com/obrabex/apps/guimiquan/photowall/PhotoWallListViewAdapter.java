/*
 * Shows one row per photo album, with a thumbnail, name, photo count and a marker on the album the
 * activity reports as selected, and loads the thumbnails lazily from local files. Each thumbnail
 * ImageView is tagged with its image path. That tag lets loadImages find on-screen rows with
 * findViewWithTag, and lets load callbacks ignore results meant for a row that has since been
 * recycled. Thumbnails are requested when a row is bound, on the first scroll callback that
 * reports visible rows, and whenever scrolling goes idle, while a fling or touch scroll cancels
 * pending loads in the loader.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.photowall.PhotoWallModel.Album;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

class PhotoWallListViewAdapter extends BaseAdapter implements OnScrollListener {

    /**
     * Cleared after the first onScroll that reports visible rows, so that initial range load runs
     * only once.
     */
    private boolean isFirstEnter = true;

    private ListView listView;    
    private ArrayList<Album> albums;
    private PhotoWallActivity activity;
    private LocalPhotoLoader localImageLoader;
    
    /**
     * Latest visible range reported by onScroll, kept so onScrollStateChanged can load exactly
     * that range when scrolling stops.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    
    public PhotoWallListViewAdapter(PhotoWallActivity activity, ListView listView, ArrayList<Album> albums) {
        this.activity = activity;
        this.listView = listView;
        // Registers this adapter as the list's scroll listener; all scroll-driven loading and
        // cancelling depends on this call.
        this.listView.setOnScrollListener(this);
        this.albums = albums;
        localImageLoader = new LocalPhotoLoader();
    }
    
    @Override
    public int getCount() {
        // A null album list counts as empty.
        return ((albums == null) ? 0 : albums.size());
    }

    @Override
    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private class ViewHolder {
        ImageView imageView;
        TextView nameTextView;
        TextView numTextView;
        ImageView selectedImageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();          
            convertView = activity.getLayoutInflater().inflate(R.layout.photowall_listview_item, null);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.photowall_listview_item_imgv);
            viewHolder.nameTextView = (TextView)convertView.findViewById(R.id.photowall_listview_item_txt_name);
            viewHolder.numTextView = (TextView)convertView.findViewById(R.id.photowall_listview_item_txt_num);
            viewHolder.selectedImageView = (ImageView)convertView.findViewById(R.id.photowall_listview_item_imgv_selected);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder)convertView.getTag();
        
        
        Album album = getItem(position);
        
        viewHolder.nameTextView.setText(album.name);
        viewHolder.numTextView.setText(album.count + "张");
        String imagePath = album.img;
        // The tag must be set before loadImage, because both its immediate and its callback paths
        // compare it with the requested path; a recycled row gets its new path here, so a late
        // callback for the old path fails that check.
        viewHolder.imageView.setTag(imagePath);
        
        loadImage(viewHolder.imageView, imagePath);
        
        
        // Only the row whose position equals the activity's selected index shows the marker; the
        // else branch resets recycled rows that showed it before.
        if (activity.getSelectedAlbumIndex() == position)
            viewHolder.selectedImageView.setVisibility(View.VISIBLE);
        else
            viewHolder.selectedImageView.setVisibility(View.INVISIBLE);
        
        return convertView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        // The visibleItemCount check skips callbacks that report no visible rows, so the flag
        // stays set until a real range arrives.
        if (isFirstEnter && visibleItemCount > 0) {
            loadImages(mFirstVisibleItem, mVisibleItemCount);
            isFirstEnter = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
            loadImages(mFirstVisibleItem, mVisibleItemCount);
            break;
        // Fling and touch scrolling both cancel outstanding loads so rows passing by do not pile
        // up work; the idle case reloads the final visible range.
        case OnScrollListener.SCROLL_STATE_FLING:
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            localImageLoader.cancelTask();
            break;
        default:
            break;
        }
    } 
    
    private void loadImages(int firstVisibleItem, int visibleItemCount) {         
        // Exclusive end of the range: firstVisibleItem 3 with 5 visible rows loads positions 3 to
        // 7.
        int len = firstVisibleItem + visibleItemCount;
        for (int i = firstVisibleItem; i < len; ++i) {
            Album album = getItem(i);
            String imagePath = album.img;
            // Gives null for a row that is not currently attached; loadImage skips a null view.
            ImageView imageView = (ImageView)listView.findViewWithTag(imagePath);
            loadImage(imageView, imagePath);
        }  
    }
    
    private void loadImage(final ImageView imageView, String imagePath) {
        if (imageView != null) {
            // The placeholder goes in first, so a recycled row never keeps the previous album's
            // thumbnail while the new one loads.
            imageView.setImageResource(R.drawable.photowall_img_default);
            
            LocalPhotoLoader.Callback callback = new LocalPhotoLoader.Callback() {
                @Override
                public void onLoadComplete(String filePath, Bitmap bitmap) {
                    // Applies the bitmap only if the view is still tagged with the path that was
                    // requested.
                    if (imageView != null && 
                        imageView.getTag().equals(filePath) &&
                        bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                    }
                }              
            };
            // Square target of 72 density-independent pixels; at a density of 2.0 this is 144 by
            // 144 pixels.
            int imgSize = (int)(72 * DeviceInfo.getDensity(this.activity));
            // A non-null return is a bitmap available right away and is applied below; otherwise
            // the callback delivers it later.
            Bitmap bitmap = localImageLoader.execute(imagePath, imgSize, imgSize, callback);

            if (imageView.getTag().equals(imagePath) &&
                bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }  
        }
    }
    
    public void cancelTask() {
        localImageLoader.cancelTask();
    }
    
    public void shutdown() {
        localImageLoader.shutdown();
    }

}
