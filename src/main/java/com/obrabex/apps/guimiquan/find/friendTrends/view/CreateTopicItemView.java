/*
 * Renders a feed row about a created topic: the author's name and avatar, the topic title, time
 * and content, and a focus button. The constructor inflates the layout into this FrameLayout and
 * caches its child views and an avatar WebCache; setData then refills every widget from the entry.
 * Tapping the row opens TopicDetailActivity for a result, and tapping the avatar opens the
 * author's zone. Tapping an unfocused button sends a follow request through
 * FocusTopicClickListener and restyles the button on success.
 */
package com.obrabex.apps.guimiquan.find.friendTrends.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.find.friendTrends.ViewCompat;
import com.obrabex.apps.guimiquan.find.friendTrends.FocusTopicClickListener;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.webCache.WebCache;

public class CreateTopicItemView extends FrameLayout implements MainEntityItemView {

	private Activity activity;
	private View contentView;
	
	private TextView nameTxt;
	private TextView timeTxt;
	private TextView topicTxt;
	private TextView focusTxt;
	private TextView contentTxt;
	
	private ImageView headImageView;
	
	private WebCache webCache;

	public CreateTopicItemView(Activity activity) {
		super(activity);
		this.activity = activity;
		
		// With attachToRoot true, inflate returns this view itself, so contentView is the row and
		// its click listener covers the whole row.
		contentView = LayoutInflater.from(activity).inflate(R.layout.item_friend_trends_create_topic, this, true);

		nameTxt = (TextView)contentView.findViewById(R.id.friend_trends_create_topic_friend_name_txt);
		timeTxt = (TextView)contentView.findViewById(R.id.friend_trends_create_topic_time_txt);
		topicTxt = (TextView)contentView.findViewById(R.id.friend_trends_create_topic_topic_txt);
		focusTxt = (TextView)contentView.findViewById(R.id.friend_trends_create_topic_focus_txt);
		contentTxt = (TextView)contentView.findViewById(R.id.friend_trends_create_topic_content_txt);
		headImageView = (ImageView)contentView.findViewById(R.id.friend_trends_create_topic_friend_icon_imageview);
		
		webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_user_head_img");
	}
	
	@Override
	public void setData(MainEntity data) {
		// topic, getAuthorEntity() and getMyEntity() are used without null checks, so any entry
		// passed here must have all three.
		final MainTopicEntity topic = data.getTopicEntity();
		
		nameTxt.setText(topic.getAuthorEntity().getNickName());
		topicTxt.setText(topic.getTopicTitle());
		timeTxt.setText(topic.getDateLine());
		contentTxt.setText(topic.getContent());
		this.loadIcon(topic.getAuthorEntity().getIcon());
		this.showFocus(topic);
		this.setHeadOnClick(activity,topic.getAuthorEntity().getId());
		this.setItemOnClick(activity, topic);
	}
	
	private void setItemOnClick(final Activity activity,final MainTopicEntity topic) {
		
		contentView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, TopicDetailActivity.class);
				intent.putExtra("topicId", topic.getTid());
				intent.putExtra("topicEntity", topic);
				// Request code 11 sends the detail screen's result back to the hosting activity's
				// onActivityResult.
				activity.startActivityForResult(intent, 11);
			}
		});
	}
	
	private void showFocus(MainTopicEntity topic) {
		boolean isFocused = topic.getMyEntity().isFocused();
		
		final Resources res = activity.getResources();
		
		// showHasFocused turns clicking off, so a listener left from an earlier binding cannot
		// fire. In the unfocused path, setOnClickListener makes the button clickable again.
		if (isFocused) {
			showHasFocused(res);
		} else {
			showNotFocused(res);
		}
		
		if (!isFocused) {
			setFocusClickListener(topic,res);
		}
	}
	
	
	
	private void setFocusClickListener(final MainTopicEntity topic,final Resources res){
		FocusTopicClickListener clickListener = new FocusTopicClickListener(activity, topic, new FocusTopicClickListener.Callback() {
			
			@Override
			public void onFocusSuccess() {
				if (null == activity  || activity.isFinishing() ||  null == topic) {
					return ;
				}
				// By now the listener has already shown its tip and updated the entity. This marks
				// the topic held by this row, then restyles the button.
				topic.setFocused(true);
				showHasFocused(res);
			}
			
			// Left empty because the listener already shows the failure tip, and the button keeps
			// its unfocused look.
			@Override
			public void onFocusFailed(int ret) {
			}
		});
		
		focusTxt.setOnClickListener(clickListener);
		
	}
	private void setHeadOnClick(final Activity activity, final String uid) {
		headImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityJump.startActivityToZoneMain(activity, uid, 0, false);
			}
		});
	}
	
	private void showNotFocused(Resources res) {
		focusTxt.setText("关 注");
		focusTxt.setTextColor(Color.WHITE);
		ViewCompat.setBackground(focusTxt, res.getDrawable(R.drawable.btn_topic_detail_bg_selector));
	}
	
	private void showHasFocused(Resources res) {
		focusTxt.setText("已关注");
		focusTxt.setTextColor(Color.rgb(0x74, 0x74, 0x74));
		ViewCompat.setBackground(focusTxt, res.getDrawable(R.drawable.bg_item_friend_trends_topic_focused));
		focusTxt.setClickable(false);
	}


	private void loadIcon(final String url) {
		
    	// The tag holds the URL this view expects. The placeholder is shown only when the URL
    	// changes, so rebinding the same avatar doesn't make it flash.
    	if(null == headImageView.getTag() || (!headImageView.getTag().equals(url))){
			headImageView.setImageResource( R.drawable.headback);
			headImageView.setTag(url);
		}
    	
    	WebCache.GetImageCallback callback = new WebCache.GetImageCallback(){

			@Override
			public void onProgress(String url, int percent, ImageView view) {
				
			}
			
			@Override
			public void onFail(String url, int reason, ImageView view) {
				
			}

			@Override
			public void onDone(String url, Bitmap bitmap, ImageView view) {
				// A download that finishes after the row was rebound to another URL is dropped by
				// this tag check.
				if(null != view && view.getTag().equals(url)){
		        	view.setImageBitmap(bitmap);
		        }
			}
    	};
    	
    	
		webCache.getImage(url, callback, headImageView, false);
	}
}
