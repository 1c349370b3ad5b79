/*
 * Shows a list of MainEntity posts two to a row: row p shows entries 2p and 2p+1, and when the
 * count is odd the right half of the last row is hidden. Each row's ViewHolder fills both halves
 * through setView, which builds the picture, author name and avatar, time label, hot score, image
 * count and content text from the entity's post. The picture and the avatar load through two
 * separate WebCache instances. Each ImageView's tag holds the URL it should show, so late
 * callbacks for a recycled view are dropped. A press on a half opens GmsDetailActivity for a
 * result. Every touch listener shares the adapter-wide isClick flag.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class GmsPicListAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so entries the owner adds to or removes from this list show up the next
	 * time rows are bound.
	 */
	private List<MainEntity> entities;
	private Activity activity;
	private LayoutInflater inflater;
	private WebCache imgWebCache;
	private WebCache iconWebCache;
	
	
	/**
	 * Each picture gets half the screen width after 15dp is taken off. For example, if the screen
	 * is 1080 px and dp2px returns 45, then (1080-45)/2 = 517 px wide and (int)(517*1.4) = 723 px
	 * high.
	 */
	private int imgWidth;
	private int imgHeight;
	/**
	 * Shared by every row's touch listener. It is set on a press and cleared on its release, so a
	 * second press anywhere while one is held is swallowed.
	 */
	private boolean isClick = false;
	
	public GmsPicListAdapter(List<MainEntity> dataList, Activity context) {
		this.entities = dataList;
		this.activity = context;
		this.inflater = LayoutInflater.from(context);
		String typeImgCache = "type_cache_post_small_img";
		imgWebCache = WebCacheCfg.getInstance().getWebCache(context, typeImgCache);
		iconWebCache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_user_head_img");
		imgWidth = (DeviceInfo.getScreenWidth(context) - GmqUtil.dp2px(context, 15)) / 2;
		imgHeight = (int)(imgWidth * 1.4);
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows: 5 entries give 2 + 1 = 3 rows, 4 give 2, and 0 give 0.
		int entityCount = entities.size() / 2;
		int flag = entities.size() % 2 == 0 ? 0 : 1;
		
		return  entityCount + flag;
	}

	@Override
	public MainEntity getItem(int position) {
		// Indexes entries directly, not rows; ViewHolder.setData converts a row position by
		// calling this with position*2 and position*2+1.
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its holder in the tag, so views are inflated and looked up only
		// once per row view.
		if (null == convertView) {
			ViewHolder viewHolder = new ViewHolder(parent);
			convertView = viewHolder.getView();
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		viewHolder.setData(position);
		return convertView;
	}
	
	/**
	 * Holds the views of both halves of one row; the suffix 1 is the left entry and 2 is the right
	 * entry.
	 */
	class ViewHolder {
		private TextView layout1;
		private ImageView picImg1;
		private SmileTextView contentTxt1;
		private ImageView iconImg1;
		private TextView nameTxt1;
		private TextView timeTxt1;
		private TextView hotTxt1;
		private TextView picNumTxt1;
		private TextView layout2;
		private ImageView picImg2;
		private SmileTextView contentTxt2;
		private ImageView iconImg2;
		private TextView nameTxt2;
		private TextView timeTxt2;
		private TextView hotTxt2;
		private TextView picNumTxt2;
		private View view = null;
		
		public ViewHolder(ViewGroup parent) {
			// Inflating with the parent but without attaching lets the list add the view itself
			// while the layout params still come from the parent.
			view = inflater.inflate(R.layout.item_main_entity_gms_pic, parent, false);
			initView();
		}

		private void initView() {
			// The layout views are TextViews in this row layout, and setListener puts the touch
			// and click handling on them.
			layout1 = (TextView)view.findViewById(R.id.item_gms_pic_layout1);
			picImg1 = (ImageView)view.findViewById(R.id.item_gms_pic_img1);
			contentTxt1 = (SmileTextView)view.findViewById(R.id.item_gms_pic_content_txt1);
			iconImg1 = (ImageView)view.findViewById(R.id.item_gms_pic_head_img1);
			nameTxt1 = (TextView)view.findViewById(R.id.item_gms_pic_name_txt1);
			timeTxt1 = (TextView)view.findViewById(R.id.item_gms_pic_time_txt1);
			hotTxt1 = (TextView)view.findViewById(R.id.item_gms_pic_hot_txt1);
			picNumTxt1 = (TextView)view.findViewById(R.id.item_gms_pic_num_txt1);
			
			layout2 = (TextView)view.findViewById(R.id.item_gms_pic_layout2);
			picImg2 = (ImageView)view.findViewById(R.id.item_gms_pic_img2);
			contentTxt2 = (SmileTextView)view.findViewById(R.id.item_gms_pic_content_txt2);
			iconImg2 = (ImageView)view.findViewById(R.id.item_gms_pic_head_img2);
			nameTxt2 = (TextView)view.findViewById(R.id.item_gms_pic_name_txt2);
			timeTxt2 = (TextView)view.findViewById(R.id.item_gms_pic_time_txt2);
			hotTxt2 = (TextView)view.findViewById(R.id.item_gms_pic_hot_txt2);
			picNumTxt2 = (TextView)view.findViewById(R.id.item_gms_pic_num_txt2);
			
			contentTxt1.bindSmileParser(SmileBusiness.getSmileParser(activity));
			contentTxt2.bindSmileParser(SmileBusiness.getSmileParser(activity));
			
			// Fixing both picture sizes here keeps every row the same height before any bitmap
			// arrives.
			picImg1.getLayoutParams().width = imgWidth;
			picImg1.getLayoutParams().height = imgHeight;
			picImg2.getLayoutParams().width = imgWidth;
			picImg2.getLayoutParams().height = imgHeight;
		}
		
		
		
		public void setData(int position) {
			setView(GmsPicListAdapter.this.getItem(position * 2), layout1, picImg1, contentTxt1, iconImg1, nameTxt1, timeTxt1, hotTxt1, picNumTxt1);
			// With 5 entries, row 2 shows index 4, and since 5 >= 5 the right half is hidden.
			if (position * 2 + 1 >= entities.size()) {
				setLayout2Gone();
			}else {
				// This must be shown again each time, because a recycled row view may have been
				// hidden for an earlier odd last row.
				setLayout2Visibility();
				setView(GmsPicListAdapter.this.getItem(position * 2 + 1), layout2, picImg2, contentTxt2, iconImg2, nameTxt2, timeTxt2, hotTxt2, picNumTxt2);
			}
		}
		
		private void setLayout2Visibility() {
			layout2.setVisibility(View.VISIBLE);
			picImg2.setVisibility(View.VISIBLE);
			contentTxt2.setVisibility(View.VISIBLE);
			iconImg2.setVisibility(View.VISIBLE);
			nameTxt2.setVisibility(View.VISIBLE);
			timeTxt2.setVisibility(View.VISIBLE);
			hotTxt2.setVisibility(View.VISIBLE);
			picNumTxt2.setVisibility(View.VISIBLE);
		}

		
		private void setLayout2Gone() {
			layout2.setVisibility(View.GONE);
			picImg2.setVisibility(View.GONE);
			contentTxt2.setVisibility(View.GONE);
			iconImg2.setVisibility(View.GONE);
			nameTxt2.setVisibility(View.GONE);
			timeTxt2.setVisibility(View.GONE);
			hotTxt2.setVisibility(View.GONE);
			picNumTxt2.setVisibility(View.GONE);
		}

		private void setView(MainEntity mainEntity, TextView layout, ImageView picImg, SmileTextView contentTxt, ImageView iconImg, TextView nameTxt, TextView timeTxt, TextView hotTxt, TextView picNumTxt) {
			// When getPostEntity returns null, nothing in this half is set or wired.
			MainPostEntity postEntity = mainEntity.getPostEntity();
			if (null != postEntity) {
				List<PostImgEntity> imgEntities = postEntity.getImgEntitys();
				// The picture is taken from imgEntities.get(0), so the list needs at least one
				// image; an empty list throws there.
				if (imgEntities.size() > 1) {
					picNumTxt.setVisibility(View.VISIBLE);
					picNumTxt.setText(new StringBuilder(String.valueOf(imgEntities.size())).append(" 张").toString());
				}else {
					picNumTxt.setVisibility(View.GONE);
				}
				String imgUrl = GmqUrlUtil.getSizeUrl(imgEntities.get(0).getImage(), 2);
				
				setImg(picImg, imgUrl);
				// The anonymous avatar is the default; for a named author it is replaced with the
				// author's icon.
				String iconUrl = ServerCfg.CDN + "/resources/avatars/anonymous.jpg";//匿名
				if (postEntity.isAnonymous()) {
					nameTxt.setText("匿名");
				}else {
					iconUrl = postEntity.getAuthorEntity().getIcon();
					nameTxt.setText(postEntity.getAuthorEntity().getNickName());
				}
				setIcon(iconImg, iconUrl);
				
				// The label uses the last reply's time with " 回复" when present and non-empty;
				// otherwise it uses the post's dateLine with " 发表".
				if (postEntity.getLastPostEntity() != null) {
					String replyTime = postEntity.getLastPostEntity().getPosttime();
					if (!TextUtils.isEmpty(replyTime)) {
						timeTxt.setText(new StringBuilder(String.valueOf(replyTime)).append(" 回复").toString());
					}else {
						timeTxt.setText(new StringBuilder(String.valueOf(postEntity.getDateLine())).append(" 发表").toString());
					}
				} else {
					timeTxt.setText(new StringBuilder(String.valueOf(postEntity.getDateLine())).append(" 发表").toString());
				}
				
				int hotNum = postEntity.getStatusEntity().getHotScore();
				// Integer division drops the remainder: 25000 shows "2w+", and 9999 shows "9999".
				if (hotNum/10000 > 0) {
					hotTxt.setText(new StringBuilder(String.valueOf(hotNum/10000)).append("w+").toString());
				}else {
					hotTxt.setText(String.valueOf(hotNum));
				}
				
				// The view is cleared first, because a recycled view still holds the old text and
				// everything below is appended.
				contentTxt.setText("");
				if (postEntity.isTopicPost()) {
				     // false means no tap callback is attached to the topic title from this list.
				     setTopicTitle(contentTxt,postEntity,false);
				}
				
				
				String tempContent = postEntity.getContent();
				// A 300-character body becomes its first 256 characters plus "...", 259 in all.
				if (tempContent.length() > 256) {
					tempContent = new StringBuilder(String.valueOf(tempContent.substring(0, 256))).append("...").toString();
				}
				contentTxt.append(tempContent);
				
				// This runs after the topic title and body are both appended, so smiley parsing
				// covers the whole text.
				contentTxt.showSmile();
				
				// The listener is set again on every bind so the click refers to the entity now in
				// this half, not the one from before recycling.
				setListener(layout, mainEntity);
			}
		}
		
		/**
		 * isRun belongs to this one listener, while isClick is shared by all of them. A press that
		 * arrives while isClick is set is consumed and marks isRun. Its matching up or cancel is
		 * also consumed, clearing isRun but leaving isClick. Events that return false go on to the
		 * click listener.
		 */
		private void setListener(TextView layout,final MainEntity mainEntity) {
			layout.setOnTouchListener(new View.OnTouchListener() {
				boolean isRun = false;
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (isClick) {
							isRun = true;
							return true;
						}
						isClick = true;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (isRun) {
							isRun = false;
							return true;
						}
						isClick = false;
						break;
					default:
						break;
					}
					return false;
				}
			});
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					postEntityClick(mainEntity);
				}
			});
		}
		
		/**
		 * The entity is passed as a Serializable under "mainEntity" together with the list origin.
		 * When a post is present, an advert click is reported before the detail screen starts with
		 * request code 1.
		 */
		private void postEntityClick(MainEntity mainEntity) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(activity, GmsDetailActivity.class);
			bundle.putSerializable("mainEntity", mainEntity);
			bundle.putInt("from_activity", GmsDetailActivity.FROM_ACTIVITY_PIC_LIST);
			intent.putExtras(bundle);

			MainPostEntity mainPostEntity = mainEntity.getPostEntity();
			if(null != mainPostEntity){
				MainEntityUtils.advertClickReport(activity, mainPostEntity.getAdvertiseId(), "v191_click_post");
			}

			(activity).startActivityForResult(intent, 1);
		}
		/**
		 * A non-empty title is appended as "#title# " in colour. When clickable, the tap span is
		 * title length + 2, covering both '#' marks.
		 */
		private void setTopicTitle(SmileTextView content,final MainPostEntity postEntity,boolean topicClickable){
			String topicTitle = postEntity.getTopicTitle();
			if(null != topicTitle && !topicTitle.equals("")){
				String htmlString = "<font color= '#ff6380' >#" + topicTitle + "# </font>";
				content.appendHtmlString(htmlString);
				if(topicClickable){
					SmileTextView.Callback callback = new SmileTextView.Callback(){

						@Override
						public void onClick(String str) {
							Intent intent = new Intent();
							intent.setClass(activity, TopicDetailActivity.class);
							intent.putExtra("topicId", postEntity.getTopicId());
							activity.startActivity(intent);
						}						
					};
					content.setTextClickListener(topicTitle.length() + 2, callback);
				}
			}
		}
		
		public View getView() {
			return view;
		}
		
		private void setImg(final ImageView imageView, String imgUrl) {
			// The placeholder is reset only when the URL changes, so rebinding the same URL does
			// not flash the default image.
			if (null == imageView.getTag() || !imageView.getTag().equals(imgUrl)) {
				imageView.setImageResource(R.drawable.image_default);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setTag(imgUrl);
			}
			WebCache.GetImageCallback imageCallback = new WebCache.GetImageCallback() {
				@Override
				public void onProgress(String url, int progress, ImageView iv) {
				}

				@Override
				public void onFail(String url, int errCode, ImageView iv) {
				}

				@Override
				public void onDone(String url, Bitmap bm, ImageView iv) {
					if (null != bm && null != iv) {
						// The tag check drops a bitmap whose view has since been rebound to a
						// different URL.
						if (iv.getTag().equals(url)) {
							// The placeholder is stretched with FIT_XY, while the real picture is
							// cropped to fill the fixed-size box.
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							iv.setImageBitmap(bm);
						}
					}
				}
			};		
			imgWebCache.getImage(imgUrl, imageCallback, imageView, false);
		}
		
		private void setIcon(ImageView imageView, String iconUrl) {
			// This follows the same tag-and-URL rule as setImg, but uses the avatar placeholder
			// and the avatar cache, and leaves the scale type unchanged.
			if (null == imageView.getTag() || !imageView.getTag().equals(iconUrl)) {
				imageView.setImageResource(R.drawable.headback);
				imageView.setTag(iconUrl);
			}
			WebCache.GetImageCallback imageCallback = new WebCache.GetImageCallback() {
				@Override
				public void onProgress(String url, int progress, ImageView iv) {
				}

				@Override
				public void onFail(String url, int errCode, ImageView iv) {
				}

				@Override
				public void onDone(String url, Bitmap bm, ImageView iv) {
					if (null != bm && null != iv) {
						if (iv.getTag().equals(url)) {
							iv.setImageBitmap(bm);
						}
					}
				}
			};		
			iconWebCache.getImage(iconUrl, imageCallback, imageView, false);
		}
		
	}
}
