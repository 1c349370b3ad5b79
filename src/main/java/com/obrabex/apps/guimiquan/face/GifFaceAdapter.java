/*
 * Lists gif smiley items, one row each with an image from the item's resource id and its name.
 * getView reuses recycled rows through a holder stored in the view tag, so inflation and view
 * lookups happen only for new rows.
 */
package com.obrabex.apps.guimiquan.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

import java.util.List;

public class GifFaceAdapter extends BaseAdapter{

	private List<SmileGifItem> gifList = null;
	private Context context = null;
	
	public GifFaceAdapter(Context context, List<SmileGifItem> entities){
		this.context = context;
		// The list is kept by reference, so the caller's later changes show after the adapter is
		// notified.
		gifList = entities;
	}

	@Override
	public int getCount() {
		return gifList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return gifList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, since items carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GifItemView itemView = null;
		if(convertView == null){
			itemView = new GifItemView(context, parent);
			convertView = itemView.getView();
			convertView.setTag(itemView);
		}else{
			itemView = (GifItemView)convertView.getTag();
		}
		SmileGifItem item = gifList.get(position);
		itemView.setData(item);
		return convertView;
	}
	
	private class GifItemView{
		
		private View view = null;
		 ImageView gifImg = null;
		 TextView gifName = null;
		 
		public GifItemView(Context context,ViewGroup parent){
			// Inflates against the parent for layout params but does not attach, because the list
			// adds the row itself.
			view = LayoutInflater.from(context).inflate(R.layout.item_gif_face, parent, false);
			gifImg = (ImageView)view.findViewById(R.id.item_gif_img);
			gifName = (TextView)view.findViewById(R.id.item_gif_name);
		}	
		
		public View getView(){
			return view;
		}
		public void setData(SmileGifItem item){
			// Both views are set on every bind, so a recycled row shows no old content.
			gifImg.setImageResource(item.getSourseId());
			gifName.setText(item.getName());
		}
	}

}
