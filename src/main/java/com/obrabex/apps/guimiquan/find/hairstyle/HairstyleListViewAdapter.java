/*
 * Binds a list of HairstylePairEntity rows to a ListView, drawing each row as two side-by-side
 * image cells, each with a title and hot-factor text. The constructor fixes one cell size from the
 * screen width. getView reuses row views through a ViewHolder kept in the view tag, shows a
 * placeholder in each cell, then swaps in the bitmap that WebCache delivers. Tapping either image
 * goes through jumpToDetail to the detail screen. The list passed in is kept by reference, so the
 * caller changes it in place and then calls notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.webCache.WebCache;
import com.obrabex.libs.webCache.WebCache.GetImageCallback;

import java.util.ArrayList;
import java.util.List;

public class HairstyleListViewAdapter extends BaseAdapter{

	private Activity activity;
	private List<HairstylePairEntity> list = new ArrayList<HairstylePairEntity>();
	private int imgWidth;
	private int imgHeight;
	private WebCache webCache;
	/**
	 * Dividing the width by this gives the cell height, so each image is 1.4 times as tall as it
	 * is wide.
	 */
	private static final double ratio = 0.7142857142857143;
	
	public HairstyleListViewAdapter(Activity activity, List<HairstylePairEntity> list) {
		this.activity = activity;
		this.webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
		this.list = list;
		
		// Two cells share the screen after three 5dp gaps are taken out. For example, on a 1080px
		// screen where 5dp is 15px, the width is (1080 - 45) / 2 = 517px.
		this.imgWidth = (int) ((DeviceInfo.getScreenWidth(activity) - GmqUtil.dp2px(activity, 5.0f) * 3.0) / 2.0);
		// With that width, 517 / ratio is about 723.8, which the cast truncates to 723px.
		this.imgHeight = (int) (imgWidth/ ratio);
	}
	
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HairstylePairEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions rather than items, so they change whenever the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getLeft is used without a null check, so every pair must have a left item; only right
		// may be null.
		final HairstylePairEntity data = getItem(position);
		
		ViewHolder holder = null;
        if (convertView == null) {
        	// The layout is inflated with no parent, so the XML root's layout params are not
        	// applied. The child views are looked up once here and cached in the tag.
        	convertView = activity.getLayoutInflater().inflate(R.layout.item_hairstyle_set_hot, null);
        	holder = new ViewHolder();
        	
        	holder.leftImageView = (ImageView)convertView.findViewById(R.id.hairstyle_set_hot_left_imageview);
        	holder.leftTxt = (TextView)convertView.findViewById(R.id.hairstyle_set_hot_left_txt);
        	
        	holder.rightImageView = (ImageView)convertView.findViewById(R.id.hairstyle_set_hot_right_imageview);
        	holder.rightTxt = (TextView)convertView.findViewById(R.id.hairstyle_set_hot_right_txt);
        	
        	holder.leftHotTxt = (TextView)convertView.findViewById(R.id.hairstyle_set_hot_left_num_txt);
        	holder.rightHotTxt = (TextView)convertView.findViewById(R.id.hairstyle_set_hot_right_num_txt);
        	
        	holder.leftLayout = (RelativeLayout)convertView.findViewById(R.id.hairstyle_set_hot_left_layout);
        	holder.rightLayout = (RelativeLayout)convertView.findViewById(R.id.hairstyle_set_hot_right_layout);
        	
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		// The item's img value is appended to the CDN base with a slash in between.
		String urlLeft = ServerCfg.CDN + "/" + data.getLeft().getImg();
		
		holder.leftTxt.setText(data.getLeft().getTitle());
		holder.leftHotTxt.setText(data.getLeft().getHotFactor());
		
		// onDone checks this tag later. A recycled view that has since been bound to another row
		// carries a different URL and ignores the stale bitmap.
		holder.leftImageView.setTag(urlLeft);
		// Size and placeholder are reset on every bind because a recycled view may come from any
		// row. FIT_XY stretches the placeholder until the real image arrives.
		holder.leftImageView.getLayoutParams().height = imgHeight;
		holder.leftImageView.getLayoutParams().width = imgWidth;
		holder.leftImageView.setScaleType(ScaleType.FIT_XY);
		holder.leftImageView.setImageResource(R.drawable.image_default);
		
		holder.leftImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToDetail(data.getLeft().getId(), data.getLeft().getTitle());
			}
		});
		webCache.getImage(urlLeft, new GetImageCallback() {
			
			@Override
			public void onProgress(String imgUrl, int total, ImageView view) {
			}
			
			@Override
			public void onFail(String imgUrl, int errorCode, ImageView view) {
			}
			
			@Override
			public void onDone(String imgUrl, Bitmap bitmap, ImageView view) {
				// A bitmap is applied only while the view still shows this URL. The loaded image
				// switches to CENTER_CROP so it fills the fixed cell without distortion, while
				// progress and failure leave the placeholder in place.
				if(bitmap != null && view != null && view.getTag().equals(imgUrl)) {
					view.setScaleType(ScaleType.CENTER_CROP);
					view.setImageBitmap(bitmap);
				}
			}
		}, holder.leftImageView, false);
		
			
		//右侧内容
		
		if ( data.getRight() != null ) {
			holder.rightLayout.setVisibility(View.VISIBLE);
			
			final String urlRight = ServerCfg.CDN + "/" + data.getRight().getImg();
			holder.rightTxt.setText(data.getRight().getTitle());
			holder.rightHotTxt.setText(data.getRight().getHotFactor());
			
			holder.rightImageView.setTag(urlRight);
			holder.rightImageView.getLayoutParams().height = imgHeight;
			holder.rightImageView.getLayoutParams().width = imgWidth;
			holder.rightImageView.setScaleType(ScaleType.FIT_XY);
			holder.rightImageView.setImageResource(R.drawable.image_default);
			
			holder.rightImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToDetail(data.getRight().getId(), 
							data.getRight().getTitle());
				}
			});
			
			webCache.getImage(urlRight, new GetImageCallback() {
				
				@Override
				public void onProgress(String imgUrl, int total, ImageView view) {
				}
				
				@Override
				public void onFail(String imgUrl, int errorCode, ImageView view) {
				}
				
				@Override
				public void onDone(String imgUrl, Bitmap bitmap, ImageView view) {
					if(bitmap != null && view != null && view.getTag().equals(imgUrl)) {
						view.setScaleType(ScaleType.CENTER_CROP);
						view.setImageBitmap(bitmap);
					}
				}
			}, holder.rightImageView, false);
			
		} else {
			// INVISIBLE rather than GONE keeps the empty half taking up its space. The listener is
			// dropped so a reused view cannot open the right item of an earlier row.
			holder.rightLayout.setVisibility(View.INVISIBLE);
			holder.rightImageView.setOnClickListener(null);
		}
		
		return convertView;
	}
	
	private void jumpToDetail(String id, String title) {
		// The rank event is counted only when the adapter sits in HairstyleSetActivity, but the
		// detail screen opens from any host, with id and title as extras.
		if ( activity instanceof HairstyleSetActivity) {
			MtaNewCfg.count(activity, "v220_faxing_rank", id);
		}
		
		Intent  intent = new Intent(activity, HairstyleDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}
	
	/**
	 * Holds the eight child views found once at inflation, so rebinding skips findViewById.
	 */
	private static class ViewHolder {
		 ImageView leftImageView;
		 TextView leftTxt;
		 TextView leftHotTxt;
		 RelativeLayout leftLayout;
		 
		 ImageView rightImageView;
		 TextView rightTxt;
		 TextView rightHotTxt;
		 RelativeLayout rightLayout;
	}

}
