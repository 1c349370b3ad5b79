/*
 * Renders collection entries with two row layouts, one for live entries and one for deleted posts,
 * and reuses row views through a holder stored in each view's tag. getView picks the layout from
 * getItemViewType, then fills the row through the holder according to the entry type: posts,
 * heart-hole items, beauty items and hair-style items each set an image, a count line, content
 * text and a type badge. Images load asynchronously through a WebCache, and the requested URL is
 * kept in the ImageView tag so that a late result for a recycled row is dropped.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainHeartHoleEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class MyCollectionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * The same list object the activity changes; the adapter never edits it, so callers must call
	 * notifyDataSetChanged after editing it.
	 */
	private List<MyCollectionEntity> entities;
	private WebCache webCache;
	
	
	public MyCollectionAdapter(Activity activity, List<MyCollectionEntity> entities) {
		this.activity = activity;
		this.entities = entities;
		inflater = LayoutInflater.from(activity);
		webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_user_head_img");
	}
	
	@Override
	public int getCount() {
		return entities == null ? 0 : entities.size();
	}

	@Override
	public MyCollectionEntity getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when an earlier entry is removed.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		MyCollectionEntity entity = getItem(position);
		int viewType = 0;
		// Type 0 is a live entry and type 1 a deleted one; only setPostEntity sets the deleted
		// flag, so only posts can have type 1.
		if(!entity.isDeleted()) {
			viewType = 0;
		}else {
			viewType = 1;
		}
		return viewType;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the number of values getItemViewType returns, so the list reuses each layout
		// only for rows of the same type.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCollectionEntity entity = getItem(position);
		MyCollectionItemView itemView;
		
		// A recycled view always comes from a row of the same view type, so the holder in its tag
		// has the fields set up for that layout.
		if(convertView == null) {
			itemView = new MyCollectionItemView();
			switch (getItemViewType(position)) {
			case 0:
				convertView = inflater.inflate(R.layout.item_my_collection, null);
				itemView.init(convertView);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.item_my_collection_del, null);
				itemView.initDel(convertView);
				break;
			default:
				break;
			}
			convertView.setTag(itemView);
		}else {
			itemView = (MyCollectionItemView)convertView.getTag();
		}
		
		// Uses the same test as getItemViewType, so setData only runs on holders built by init and
		// setDelData only on holders built by initDel.
		if(!entity.isDeleted()) {
			itemView.setData(entity);
		}else {
			itemView.setDelData(entity.getPostEntity());
		}
		
		return convertView;
	}
	
	private class MyCollectionItemView {
		private ImageView img;
		private TextView typeTxt;
		private SmileTextView contentTxt;
		private TextView replyNumTxt;
		private TextView deleteTipTxt;
		
		public void init(View view) {
			img = (ImageView)view.findViewById(R.id.my_collection_img);
			typeTxt = (TextView)view.findViewById(R.id.my_collection_txt_type);
			contentTxt = (SmileTextView)view.findViewById(R.id.my_collection_txt_content);
			replyNumTxt = (TextView)view.findViewById(R.id.my_collection_txt_replyNum);
			
			contentTxt.bindSmileParser(SmileBusiness.getSmileParser(activity));
		}
		
		public void initDel(View view) {
			deleteTipTxt = (TextView)view.findViewById(R.id.my_collection_txt_deleted_tips);
		}

		private void setData(MyCollectionEntity entity) {
			switch (entity.getType()) {
			case MyCollectionEntity.TYPE_POST:
				setPostData(entity.getPostEntity());
				break;
			case MyCollectionEntity.TYPE_HERAT_HOLE:
				setHeartHoleData(entity.getHeartHoleEntity());
				break;
			case MyCollectionEntity.TYPE_BEAUTY: // 美丽秘诀
				setBeautyData(entity.getBeautyEntity());
				break;
			case MyCollectionEntity.TYPE_HAIR_STYLE: // 扎发大全
				setHairStyleData(entity.getHairStyleEntity());
				break;
			default:
				break;
			}
		}

		private void setDelData(MainPostEntity postEntity) {
			// Adds a highlighted rules label after the post content; Html.fromHtml turns the font
			// tag into a colored span.
			String msg = postEntity.getContent() + "更多详情请查看" + "<font color= " + "'#0084e8'" + ">" + "发言规范" + "</font>";
			deleteTipTxt.setText(Html.fromHtml(msg));
		}
		
		private void setPostData(MainPostEntity postEntity) {
			String headIcon = postEntity.getAuthorEntity().getIcon();
			// Anonymous posts show a fixed avatar from the CDN instead of the author's icon.
			if(postEntity.isAnonymous()){
				headIcon = ServerCfg.CDN + "/resources/avatars/anonymous.jpg";
			}
			setImg(img, headIcon);
			
			replyNumTxt.setText("评论  " + postEntity.getStatusEntity().getReplyTimes());
			// Cleared first because the calls below append, and a recycled row would otherwise
			// keep the previous row's text.
			contentTxt.setText("");
			if(postEntity.isTopicPost()){
				String topicTitle = "<font color= '#ff6380' >"+"#"+postEntity.getTopicTitle()+"# </font>";
				contentTxt.appendHtmlString(topicTitle);
			}
			contentTxt.appendSmileString(postEntity.getContent());
			
			typeTxt.setBackgroundResource(R.drawable.item_type_bg_post);
			typeTxt.setText("闺蜜说");
		}
		
		private void setHeartHoleData(MainHeartHoleEntity heartHoleEntity) {
			setImg(img, ServerCfg.CDN + "/" + heartHoleEntity.getIcon());
			
			replyNumTxt.setText("阅读  " + heartHoleEntity.getReadCount());
			contentTxt.setText(heartHoleEntity.getTitle());
			
			typeTxt.setBackgroundResource(R.drawable.item_type_bg_heart);
			typeTxt.setText("闺蜜心语");
		}
		
		private void setBeautyData(MyCollectionBeautyEntity beautyEntity) {
			setImg(img, beautyEntity.getIcon());
			
			replyNumTxt.setText("阅读  " + beautyEntity.getReadCount());
			contentTxt.setText(beautyEntity.getTitle());
			
			typeTxt.setBackgroundResource(R.drawable.item_type_bg_beauty);
			typeTxt.setText("美丽秘诀");
		}
		
		private void setHairStyleData(MyCollectionHairStyleEntity hairStyleEntity) {
			// Requests a sized variant of the icon through GmqUrlUtil with the value 150.
			setImg(img, GmqUrlUtil.getSizeUrl(hairStyleEntity.getIcon(), 150));
			
			replyNumTxt.setText("阅读  " + hairStyleEntity.getReadCount());
			contentTxt.setText(hairStyleEntity.getTitle());
			
			typeTxt.setBackgroundResource(R.drawable.item_type_bg_hair_style);
			typeTxt.setText("扎发大全");
		}
	}
	
	private void setImg(ImageView imageView,String url){
		// On a recycled view that showed a different URL, the old bitmap is cleared so it is not
		// seen in the new row; on first use the tag is null and this step is skipped.
		if(imageView.getTag() != null && !url.equals(imageView.getTag())){
			imageView.setImageBitmap(null);
		}
		imageView.setTag(url);
		
		webCache.getImage(url, new WebCache.GetImageCallback() {
			@Override
			public void onProgress(String arg0, int arg1, ImageView arg2) {
			}
			
			@Override
			public void onFail(String arg0, int arg1, ImageView arg2) {
			}
			
			@Override
			public void onDone(String url, Bitmap bitmap, ImageView imageView) {
				// The bitmap is applied only if the view's tag still holds this URL, so a response
				// that arrives after the row was rebound to another entry is ignored.
				if(imageView != null && imageView.getTag().equals(url)){
					imageView.setImageBitmap(bitmap);
				}
			}
		}, imageView, false);
	}

}
