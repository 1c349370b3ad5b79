/*
 * Binds a list of TopicFocusData records to list rows showing each user's name, avatar, age,
 * hometown, about text and level icon. The constructor keeps the caller's list and sets up an
 * image loader backed by a web cache for head images. getView fills one row per position and
 * starts an asynchronous avatar load through showImage. The avatar ImageView is tagged with its
 * URL so that the load callback can find the right view, and tapping the avatar opens that user's
 * zone page. getCount and getView read the list on every call, so its size and order must stay in
 * step with the adapter.
 */
package com.obrabex.apps.guimiquan.topic.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class TopicFocusAdapter extends BaseAdapter {
    
    private static final String TAG = TopicFocusAdapter.class.getSimpleName();

    /**
     * Kept as passed in, with no copy, so getCount and getView always read the caller's current
     * list.
     */
    private List<TopicFocusData> _attentionDataList = null;
    private Context _context;
    private CachedImageLoader _imageLoader;
    private WebCache _webCache;
    
    public TopicFocusAdapter(List<TopicFocusData> attentionDataList, Context context) {
		_context = context;
		_attentionDataList = attentionDataList;
		_imageLoader = new CachedImageLoader();
		WebCacheCfg webCacheCfg = WebCacheCfg.getInstance();
		// The cache is looked up under the head-image cache key, and every loadImage call made by
		// showImage shares it.
		_webCache = webCacheCfg.getWebCache(_context, "type_cache_user_head_img");	//头像图片缓存
		
		initIconLevelArr();
	}

	private void initIconLevelArr(){
	}

	
	@Override
	public int getCount() {
		return _attentionDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's name string, not the TopicFocusData record itself.
		return  _attentionDataList.get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever items are inserted or removed before
		// a row.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// A new row is inflated only when there is no view to recycle; the row stores itself as
		// its tag, so the else branch gets back that same view.
		if(convertView==null){
			view = LayoutInflater.from(_context).inflate(R.layout.item_topic_focus, null);
			convertView = view;
			convertView.setTag(view);
		}else{
			view = (View) convertView.getTag();
		}
		TextView nameText = (TextView)view.findViewById(R.id.topic_focus_name);
		ImageView headIcon = (ImageView)view.findViewById(R.id.topic_focus_icon);
		ImageView authorImg = (ImageView)view.findViewById(R.id.topic_focus_author);
        TextView authorText = (TextView)view.findViewById(R.id.topic_focus_author_name);
        
        TextView ageTV = (TextView)view.findViewById(R.id.topic_focus_age);
        TextView addressTV = (TextView)view.findViewById(R.id.topic_focus_address);
        ImageView level = (ImageView)view.findViewById(R.id.mine_icon_level);
        TextView descriptionTV = (TextView)view.findViewById(R.id.topic_focus_description);
        
        String description = _attentionDataList.get(position).getAbout();
        String address = _attentionDataList.get(position).getHometown();
        String name = _attentionDataList.get(position).getName();
        int age = _attentionDataList.get(position).getAge();
        
		// A hometown that is null or only whitespace hides the field; otherwise the field is made
		// visible again, because a recycled row may have been hidden for an earlier item.
		if(address==null||address.trim().equals("")){
		    addressTV.setVisibility(View.GONE);
		}else{
		    addressTV.setVisibility(View.VISIBLE);
		    addressTV.setText(address);
		}
		
		// A null or blank description clears the text, so a recycled row does not keep an earlier
		// item's description.
		if(description==null||description.trim().equals("")){
		    descriptionTV.setText("");
		}else{
		    descriptionTV.setText(description);
		}
		
		level.setImageResource(UserLevel.getLevImageSourse(_attentionDataList.get(position).getLevel()));
		
		// Visibility is reset before the check because recycled rows may arrive with the age
		// hidden; -1 hides it, and any other value shows as the number plus the suffix, e.g. 25
		// gives "25岁".
		ageTV.setVisibility(View.VISIBLE);
        if (age==-1) {
            ageTV.setVisibility(View.GONE);
        } else {
            ageTV.setText(_attentionDataList.get(position).getAge()+"岁");
        }
        
        nameText.setText(name);
        
        // The author views are hidden on every row and shown again only for position 0, so only
        // the first item carries the author marker.
        authorImg.setVisibility(View.GONE);
        authorText.setVisibility(View.GONE);
       if(position==0){
           authorImg.setVisibility(View.VISIBLE);
           authorText.setVisibility(View.VISIBLE);
       }
        
       
        String url = _attentionDataList.get(position).getIconUrl();
        // showImage's callback searches for this URL tag; the placeholder is set first so a
        // recycled row does not show the previous avatar while the new one loads.
        headIcon.setTag(url);
        headIcon.setImageResource(R.drawable.headback);
		showImage(convertView, url);
        // The listener captures position, so a tap reads the uid of whatever item is at that index
        // when the click happens.
        headIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String uid = _attentionDataList.get(position).getUid();
                ActivityJump.startActivityToZoneMain(_context, uid, ZoneMainActivity.FROM_ACTIVITY_TOPIC_CARELIST, false);
            }
        });
        
		return convertView;
	} 
	
    /**
     * parentView is the row. Searching it by URL tag means a load that finishes after the row was
     * rebound finds no view: a row moved from URL A to URL B logs an error and drops A's bitmap
     * instead of showing it.
     */
    private void showImage(final View parentView, String url) {
        _imageLoader.loadImage(url, _webCache, new CachedImageLoader.Callback(){
            public void onSucc(String url, Bitmap cachedImage) {
                ImageView imageView = (ImageView) parentView.findViewWithTag(url);
                if(imageView == null){
                    SwitchLogger.e(TAG, "imageview is null");
                    return ;
                }
                
                imageView.setImageBitmap(cachedImage);
            }
            public void onFail(String url) {
            }

            @Override
            public void onProgress(String url, int percent) {
            }
        });
    }


}
