/*
 * Builds and binds one row for a topic list: init inflates the row and finds its views once, and
 * setData fills them from a MainTopicEntity whenever the row is reused. A tap on the row counts a
 * statistics event and opens the topic detail screen with the bound entity. The row image loads
 * through a shared web cache, using the view's tag as the URL currently wanted, so late downloads
 * for an earlier topic don't overwrite a recycled row.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.webCache.WebCache;

public class GmsMainTopicItemView{
	
	
	private Activity activity = null;
	private View view = null;
	
	protected TextView focusNumTxt;
	protected TextView followNumTxt;
	
	private TextView newNumTxt;
	
	private TextView topicTitleTxt;
	
	private WebCache webCache;
	
	private ImageView topicImg;
	
	private MainTopicEntity topicEntity;
	
	public GmsMainTopicItemView(Activity activity, ViewGroup viewGroup){
		this.activity = activity;
		init(activity, viewGroup);
	}

	private void init(Activity activity, ViewGroup viewGroup) {
		// Looks up the cache by its type key, so all rows of this kind share the same small-image
		// cache.
		this.webCache = WebCacheCfg.getInstance().getWebCache(
				activity, "type_cache_post_small_img");
		
		// Inflates against the parent without attaching, so the list adapter decides where the row
		// goes.
		this.view = LayoutInflater.from(activity).inflate(R.layout.item_list_topic, viewGroup, false);
		topicImg = (ImageView) view.findViewById(R.id.item_topic_pic);
		topicTitleTxt = (TextView) view.findViewById(R.id.item_topic_title);
		focusNumTxt = (TextView) view.findViewById(R.id.item_topic_focus_num);
		followNumTxt= (TextView) view.findViewById(R.id.item_topic_follow_num);
		newNumTxt = (TextView) view.findViewById(R.id.item_topic_new_num);
		view.setOnClickListener(new ItemClickListener());
	}
	
	public View getView(){
		return view;
	}
	
	private class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MtaNewCfg.count(activity, "v130_careCircle_circle_pv");
			topicEntityClick();
		}
		
	}
	
	/**
	 * Passes the last entity given to setData; it is sent as Serializable under the key
	 * "topicEntity".
	 */
	private void topicEntityClick(){
		Intent intent = new Intent(activity, TopicDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("topicEntity", topicEntity);
		intent.putExtras(bundle);
		
		// Starts the detail screen with request code 9, which the hosting activity sees in
		// onActivityResult.
		activity.startActivityForResult(intent, 9);
	}
	
	/**
	 * The entity must be non-null, since its fields are read without a check.
	 */
	public void setData(MainTopicEntity topicEntity){
		this.topicEntity = topicEntity;
		showImages(topicEntity);
		this.topicTitleTxt.setText(topicEntity.getTopicTitle());
		setNewNum(topicEntity.msgNumber);
		this.focusNumTxt.setText("关注数： " +  topicEntity.getFocusNum());
		this.followNumTxt.setText("帖子数： " + topicEntity.getFollowNum());
		
	}
	
	public void setNewNum(int num) {
		// Zero or negative counts hide the label; for example 3 shows "今日：3".
		if(num > 0) {
			newNumTxt.setVisibility(View.VISIBLE);
			newNumTxt.setText("今日：" + String.valueOf(num));
		} else {
			newNumTxt.setVisibility(View.GONE);
		}
	}
	
	private void showImages(MainTopicEntity topicEntity) {
		// An image shows only if the attachment flag is set and the image list is non-empty; only
		// the first image's small version is shown, and tapping opens the image viewer at index 0.
		if(topicEntity.isHasAttachMent() && topicEntity.getImgEntitys()!=null
				&& topicEntity.getImgEntitys().size() > 0) {
			
			showHeadImage(topicImg, topicEntity.getImgEntitys().get(0).getImage_small());
			topicImg.setOnClickListener(
					new ImageClickListener(activity, topicEntity.getImgEntitys(), 0));
		} else {
			// Clearing the tag makes any pending download for this view fail the tag check in
			// onDone.
			topicImg.setTag(null);
			topicImg.setOnClickListener(null);
			topicImg.setClickable(false);
			topicImg.setImageResource(R.drawable.empty);
		}
	}
	
	
	private void showHeadImage(ImageView imageView, final String url) {
		
		// Clears the old bitmap only when the URL changes, so rebinding the same topic doesn't
		// flash an empty image.
		if(imageView.getTag() == null || imageView.getTag().equals(url) == false) {
			imageView.setImageBitmap(null);
		}
		imageView.setTag(url);
		
		
		webCache.getImage(url, new WebCache.GetImageCallback() {

			@Override
			public void onProgress(String imgUrl, int progress,
					ImageView imgView) {
			}

			@Override
			public void onFail(String imgUrl, int reason, ImageView imgView) {
			}

			@Override
			public void onDone(String url, Bitmap src,
					ImageView imgView) {
				
				// Applies the bitmap only if the view still wants this URL; a recycled row with a
				// newer tag ignores it.
				if(imgView!=null && url != null && url.equals(imgView.getTag())){	
					imgView.setImageBitmap(src);
				}
			}
		}, imageView, false);
	}
}
