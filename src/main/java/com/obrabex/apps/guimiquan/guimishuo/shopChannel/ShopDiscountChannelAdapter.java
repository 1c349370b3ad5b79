/*
 * List adapter showing discount goods, one ShopDiscountItemView per row. The list passed in is
 * held by reference, and a null list counts as empty. Rows are recycled by keeping the item view
 * in the row's tag, and each bind refills the data and hands the discount image URL to the shared
 * CachedImageLoader.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.libs.common.task.CachedImageLoader;

import java.util.List;

public class ShopDiscountChannelAdapter extends BaseAdapter {

	private List<ShopDiscountEntity> discountEntities = null;
	private Activity activity = null;
	/**
	 * One loader per adapter, shared by every row it binds.
	 */
	private CachedImageLoader _imageLoader;

	public ShopDiscountChannelAdapter(Activity activity,List<ShopDiscountEntity> discountEntities) {
		this.activity = activity;
		this.discountEntities = discountEntities; 
		_imageLoader = new CachedImageLoader();
	}

	@Override
	public int getCount() {
		return discountEntities != null?discountEntities.size():0;
	}

	@Override
	public Object getItem(int pos) {
		return discountEntities.get(pos);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built only when convertView is null; otherwise the item view stored in its
		// tag is reused and rebound below.
		ShopDiscountItemView itemView = null;
		if(convertView == null){
			itemView = new ShopDiscountItemView(activity);
			convertView = itemView.getView();
			convertView.setTag(itemView);
		}else{
			itemView = (ShopDiscountItemView) convertView.getTag();
		}

		ShopDiscountEntity discountEntity = discountEntities.get(position);
		itemView.showData(discountEntity);
		itemView.showImage(_imageLoader, discountEntity.getDiscountImg());

        return convertView;
	}

}
