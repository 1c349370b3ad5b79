/*
 * Binds a topic into a list row. init finds the child views and takes the thumbnail cache. setData
 * then shows the first attached image, the pinned or label badge, the content and title with
 * search highlighting, and the posting time. The thumbnail is tagged with its URL, so a download
 * that finishes late only lands on a view still tagged with that URL.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimiquan.search.GmsSearchUtils;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.webCache.WebCache;

public class MainEntityTopicItemView {
	private Activity activity;
	private View view;

	private ImageView topicImage;
	private ImageView hotIcon;
	private TextView time;
	private TextView topicTitle;
	private TextView content;
	private ImageView tagImageView;
	private ImageView topicDefImgTag;
	
	private WebCache webCache;
	
	public MainEntityTopicItemView(Activity activity,View view){
		this.activity = null;
		this.view = null;
		this.init(activity,view);
	}
	

	
	private void init(Activity activity,View view){
		this.activity = activity;
		this.view = view;
		webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
		
		topicImage =  (ImageView)view.findViewById(R.id.gms_main_item_topic_pic);
		hotIcon =  (ImageView)view.findViewById(R.id.gms_main_item_topic_hot);

		time = (TextView)view.findViewById(R.id.gms_main_item_topic_time);
		topicTitle = (TextView)view.findViewById(R.id.gms_main_item_topic_title);
		content = (TextView)view.findViewById(R.id.gms_main_item_topic_content);
		tagImageView = (ImageView)view.findViewById(R.id.gms_main_item_topic_tag);
		topicDefImgTag = (ImageView) view.findViewById(R.id.gms_main_item_topic_default_tag);
	}
	
	public View getView(){
		return view;
	}
	
	public void setData(MainTopicEntity topicEntity){
		showImages(topicEntity);
		
		// Pinned topics show the hot icon and hide the default badge. Otherwise the label badge is
		// set first, and the default badge appears only when the label badge ended up hidden.
		if(topicEntity.isPin()){
			hotIcon.setVisibility(View.VISIBLE);
			topicDefImgTag.setVisibility(View.GONE);
		}else{
			hotIcon.setVisibility(View.GONE);
		
			
			MainEntityUtils.setTagImageView(tagImageView, topicEntity.getLabel(), topicEntity.getItemType(), true);
			if (tagImageView.getVisibility() == View.VISIBLE) {
			    topicDefImgTag.setVisibility(View.GONE);
			} else {
			    topicDefImgTag.setVisibility(View.VISIBLE);
			}
		}
		
		setContent(topicEntity);
		setTopicTitle(topicEntity);
		
		time.setText(topicEntity.getDateLine() + " 发表");
	}
	
	/**
	 * Highlighting uses the two-argument showKeyword, which is given only the view, and it runs
	 * after setText has filled that view.
	 */
	private void setContent(MainTopicEntity topicEntity) {
	    String contentValue = topicEntity.getContent();
	    if (contentValue != null) {
	        content.setText(contentValue);
            String[] searchMark = topicEntity.getSearchMark();
            if (searchMark != null) {
                GmsSearchUtils.showKeyword(content, searchMark);
            }
        }
	}
	
	private void setTopicTitle(MainTopicEntity topicEntity) {
	    String topicTitileValue = topicEntity.getTopicTitle();
	    
	    // The title is wrapped in # marks and parsed as HTML, so any markup inside it is rendered
	    // instead of shown literally.
	    topicTitle.setText(Html.fromHtml("#"+topicTitileValue+"#"));
	    
	    String[] searchMark = topicEntity.getSearchMark();
	    
	    if (searchMark != null) {
	         GmsSearchUtils.showKeyword(topicTitle, searchMark);
	     }
	}
	
	private void showImages(MainTopicEntity topicEntity){
		
		// Topics without images show the empty drawable, and the click listener from an earlier
		// row is removed.
		if(!topicEntity.isHasAttachMent() || topicEntity.getImgEntitys() == null || topicEntity.getImgEntitys().size() <= 0){
			topicImage.setTag(null);
			topicImage.setImageResource(R.drawable.empty);
			topicImage.setOnClickListener(null);
			topicImage.setClickable(false);
			return;
		} 
		
		// Only the first image is displayed, but the click listener gets the whole list with index
		// 0.
		showHeadImage(topicImage, topicEntity.getImgEntitys().get(0).getImage_small());
        topicImage.setOnClickListener(new ImageClickListener(activity, topicEntity.getImgEntitys(), 0));

	}	
	
	 private void showHeadImage(ImageView imageView, String url) {
	     // The bitmap is cleared only when the URL changes, so rebinding to the same image keeps
	     // it on screen; the tag is set in both cases for the check in onDone.
	     if (imageView.getTag() == null || !imageView.getTag().equals(url)) {
	         imageView.setImageBitmap(null);
	     }
	     imageView.setTag(url);
	     webCache.getImage(url, new WebCache.GetImageCallback() {

	         @Override
	         public void onProgress(String url, int bytes, ImageView view) {
	         }

	         @Override
	         public void onFail(String url, int errorCode, ImageView view) {
	         }

	         @Override
	         public void onDone(String url, Bitmap image,
	                 ImageView view) {
	             if (view == null) {
	                 return;
	             }
	             
	             // Comparing url.equals(tag) tolerates the null tag that showImages sets for
	             // imageless topics, so a late download meant for an earlier topic is dropped.
	             if(url.equals(view.getTag())){
	                 view.setImageBitmap(image);
	             }
	         }
	     }, imageView, false);
	 }
	
	/**
	 * Converts dp to pixels by truncating dip × density; for example, 10 dp gives 15 px at density
	 * 1.5 and 27 px at density 2.75.
	 */
	public static int dip2px(Context context, int dip) {
	     final float scale = context.getResources().getDisplayMetrics().density;
	     return (int) (dip * scale);
	}

}
