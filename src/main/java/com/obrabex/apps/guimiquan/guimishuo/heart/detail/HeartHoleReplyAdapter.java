/*
 * Binds a list of reply entities to list rows and reuses each row's inflated views through a
 * holder stored in the row's tag. For each row, the holder picks the name and avatar URL, using a
 * fixed anonymous avatar on the CDN when the reply is anonymous. It then sets the level badge, the
 * content with smiles and the date, and makes an avatar click show either a tip or the author's
 * zone. Avatars load asynchronously from a shared web cache, and the URL kept in the image view's
 * tag decides whether a finished download still belongs to that row.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.List;

public class HeartHoleReplyAdapter extends BaseAdapter {

	private Activity activity =null;
	private LayoutInflater inflater=null;
	private List<HeartHoleReplyEntity> replyEntities = null;
	/**
	 * Avatar image cache, obtained once per adapter under the user-head cache type.
	 */
	private WebCache headWebCache;
	
	public HeartHoleReplyAdapter(Activity activity,List<HeartHoleReplyEntity> list){
		this.activity=activity;
		this.replyEntities=list;
		inflater=LayoutInflater.from(this.activity);
		headWebCache=WebCache.getInstance(this.activity,"type_cache_user_head_img");
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return replyEntities!=null?replyEntities.size():0;
	}

	@Override
	public HeartHoleReplyEntity getItem(int position) {
		return replyEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeartHoleReplyView replyView=null;
		
		// A new row is inflated and its holder stored as the tag only once; recycled rows reuse
		// that holder, so findViewById and smile-parser binding run once per row view.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_heart_hole_reply, null);
			replyView=new HeartHoleReplyView(convertView);
			convertView.setTag(replyView);
		}else{
			replyView=(HeartHoleReplyView)convertView.getTag();
		}
		
		replyView.setData(position);
		
		return convertView;
	}

	private class HeartHoleReplyView{
		private ImageView headImg=null;
		private ImageView rankImg=null;
		private SmileTextView contentTxt=null;
		private TextView nameTxt=null;
		private TextView timeTxt=null;
		
		public HeartHoleReplyView( View convertView){
			initView(convertView);
		}
		private void initView(View convertView){
			headImg=(ImageView)convertView.findViewById(R.id.heart_hole_reply_head);
			rankImg=(ImageView)convertView.findViewById(R.id.heart_hole_reply_rank);
			contentTxt=(SmileTextView)convertView.findViewById(R.id.heart_hole_reply_content);
			nameTxt=(TextView)convertView.findViewById(R.id.heart_hole_reply_name);
			timeTxt=(TextView)convertView.findViewById(R.id.heart_hole_reply_time);
			contentTxt.bindSmileParser(SmileBusiness.getSmileParser(activity));
		}
		
		private void setData(int position){
			final HeartHoleReplyEntity entity=getItem(position);
			// Starts as the shared anonymous avatar; only non-anonymous replies replace it with
			// their own icon URL.
			String headIcon=ServerCfg.CDN+"/resources/avatars/anonymous.jpg";
			if(entity.isAnonymous){
				nameTxt.setText("匿名");
			}
			else{
				headIcon=entity.userIcon;
				nameTxt.setText(entity.userName);
				
			}
			this.setHeadImg(headIcon, headImg); 
			rankImg.setImageResource(UserLevel.getLevImageSourse(entity.userLevel));
			headImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (entity.isAnonymous) {
						Tip.show(activity,
								R.string.zone_tip_isAnonymous);
					} else {
						ActivityJump.startActivityToZoneMain(activity,
								entity.userId, 0,false);

					}
				}
			});
			contentTxt.setText(entity.content);
			contentTxt.showSmile();
			timeTxt.setText(entity.dateLine);
		}
		
		/**
		 * The image view's tag holds the URL the view should show. When a recycled row switches to
		 * a different URL, the old bitmap is cleared at once, so the previous reply's avatar does
		 * not linger while the new one loads.
		 */
		private void setHeadImg(String url,final ImageView imageView) {
			if(imageView.getTag()!=null && !imageView.getTag().equals(url)){
				imageView.setImageBitmap(null);
			}
			imageView.setTag(url);
			headWebCache.get(url, new WebCache.GetCallback() {
				@Override
				public void onProgress(String ur, int pro, Object param) {
					
				}
				@Override
				public void onFail(String ur, int code, Object param) {
					((ImageView) param).setImageResource(R.drawable.headback);
				}
				@Override
				public void onDone(String ur, File file, Object param) {
					Bitmap bitmap= BitmapUtil.getSuitableBitmap(file);
					ImageView pa = (ImageView) param;
					// Drops a result for a URL the row no longer shows, e.g. when the row was
					// reused for reply B before reply A's avatar finished loading.
					if(pa.getTag().equals(ur))
						pa.setImageBitmap(bitmap);
				}
	    	}, imageView,false);			
		}
	}
}
