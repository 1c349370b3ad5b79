/*
 * Feeds a grid of fixed entry tiles, each an icon above a label, and routes taps on them to other
 * screens. The constructor builds the tile list once. getView binds each tile to a recycled row
 * view and attaches a click listener that carries the tile's icon resource ID, and onItemClick
 * switches on that ID to record an event and start the matching activity. The feedback tile also
 * shows a tag view while a stored preference says to, and tapping it clears that preference and
 * redraws the grid.
 */
package com.obrabex.apps.guimiquan.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GMSFeedbackActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.find.hairstyle.HairstyleSetActivity;
import com.obrabex.apps.guimiquan.period.PeriodIndexActivity;
import com.obrabex.apps.guimishuo.R;

import java.util.ArrayList;

class FindItemGridViewAdapter extends BaseAdapter {
    
	private Activity activity;
	/**
	 * List order is display order; the list is filled once in the constructor and never changed,
	 * so getCount stays at six.
	 */
	private ArrayList<FindItem> findItems = new ArrayList<FindItem>();
	private static class FindItem{
		int imgId;
		String txt;
		
		public FindItem(int imgId,String txt){
			this.imgId = imgId;
			this.txt = txt;
		}
	}
	
	private class ViewHolder {  
		RelativeLayout itemLayout;
		TextView itemTextView;
		TextView tagTextView;
    }
	
	public FindItemGridViewAdapter(Activity activity){
		this.activity = activity;
		this.findItems.add(new FindItem(R.drawable.find_icon_group, "私密群聊"));
		this.findItems.add(new FindItem(R.drawable.icon_find_heart_hole, "女生课堂"));
		this.findItems.add(new FindItem(R.drawable.period, "姨妈助手"));
		this.findItems.add(new FindItem(R.drawable.icon_find_hair_style, "扎发大全"));
		
		this.findItems.add(new FindItem(R.drawable.find_icon_feedback, "反馈"));
		// This entry has an empty label and an icon with no case in onItemClick, so it renders as
		// a white tile that does nothing when tapped.
		this.findItems.add(new FindItem(R.drawable.find_icon_null, ""));
	}
	
	@Override
	public int getCount() {
		return findItems.size();
	}

	@Override
	public FindItem getItem(int position) {
		return findItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are inflated and looked up only for a fresh row; a recycled row carries its
		// ViewHolder in its tag, which saves the findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_gridview_find, parent, false);
			viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_gridview_find_layout);
			viewHolder.itemTextView = (TextView) convertView.findViewById(R.id.item_gridview_find_txt);
			viewHolder.tagTextView = (TextView) convertView.findViewById(R.id.item_gridview_find_txt_tag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String txt = getItem(position).txt;
		// The icon resource ID is also the tile's identity. It is final so the click listener can
		// capture it, and onItemClick dispatches on it, so changing a tile's icon means changing
		// the matching case too.
		final int imgId = getItem(position).imgId;
		viewHolder.itemTextView.setText(txt);
		viewHolder.itemTextView.setCompoundDrawablesWithIntrinsicBounds(0, imgId, 0, 0);
		if(TextUtils.isEmpty(txt)){
			viewHolder.itemLayout.setBackgroundColor(Color.WHITE);
		}
		
		// Only the feedback tile can show the tag, and only while the preference reports the tip
		// as pending. Every other tile hides it explicitly, because a recycled view may come from
		// the feedback tile.
		if((getItem(position).imgId == R.drawable.find_icon_feedback)){
			if(SharedPerferencesUtils.initPerferencesUtils(activity).showTipsFindFeedback()){
				viewHolder.tagTextView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tagTextView.setVisibility(View.GONE);
			}
		}else{
			viewHolder.tagTextView.setVisibility(View.GONE);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(imgId);
			}	
		});
		return convertView;
	}

	private void onItemClick(int imgId){
		switch (imgId) {
	    case R.drawable.find_icon_group:
	    	MtaNewCfg.count(activity, "v120_find_group_click");
	    	ActivityJump.startGroupHotActivity(activity, "from_findList");
	    	break;
	    case R.drawable.period:
	    	MtaNewCfg.count(activity, "v120_find_yima_click");
	    	Intent i = new Intent(activity, PeriodIndexActivity.class);
	    	activity.startActivity(i);
	    	break;
	    case R.drawable.icon_find_heart_hole:
	    	MtaNewCfg.count(activity, "v220_find_xindong");
	    	Intent i2 = new Intent(activity , HeartHoleListActivity.class);
	    	activity.startActivity(i2);
	    	break;
	    case R.drawable.icon_find_hair_style:
	    	MtaNewCfg.count(activity, "v220_find_faxing_click");
	    	Intent intent = new Intent(activity , HairstyleSetActivity.class);
	    	activity.startActivity(intent);
	    	break;
	    // The tip flag is cleared before notifyDataSetChanged, so the redraw sees it off and
	    // getView hides the tag; the feedback screen starts after that.
	    case R.drawable.find_icon_feedback:
	    	MtaNewCfg.count(activity, "v120_find_feedback_click");
	    	SharedPerferencesUtils.initPerferencesUtils(activity).hideTipsFindFeedback();
	    	notifyDataSetChanged();
	    	feedback();
	    	break;
	    	default:
	    		break;
		}
	}
	
	private void feedback() {
		Intent intent = new Intent(activity, GMSFeedbackActivity.class);
		activity.startActivity(intent);
	}

}
