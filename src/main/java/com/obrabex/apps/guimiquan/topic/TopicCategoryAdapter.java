/*
 * Backs a list with a flat run of TopicCategory entries in which heading entries and selectable
 * sub-categories are mixed. Each entry's isTitle flag chooses its row layout, its view type and
 * whether it can be tapped. getView reads the owning activity's selectedCategoryId each time a row
 * is bound, so after the activity changes that field it must call notifyDataSetChanged for the
 * ticks to move.
 */
package com.obrabex.apps.guimiquan.topic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

import java.util.List;

/**
 * The topic categories to choose from: a heading row per category followed by its
 * sub-categories; the sub-category the activity has selected shows a ticked mark.
 */
public class TopicCategoryAdapter extends BaseAdapter {

	private static final int TYPE_TITLE = 0;
	private static final int TYPE_CATEGORY = 1;

	private TopicSortTypeActivity activity;
	private List<TopicCategory> categories;

	public TopicCategoryAdapter(TopicSortTypeActivity activity, List<TopicCategory> categories) {
		this.activity = activity;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public TopicCategory getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list is not reordered.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types so the list only passes back a recycled row of the same kind: headings map to
		// 0 and sub-categories to 1, which keeps the reuse of convertView in getView matched to
		// the right layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isTitle() ? TYPE_TITLE : TYPE_CATEGORY;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headings are disabled so tapping them neither fires the item click nor draws a pressed
		// highlight.
		return !getItem(position).isTitle();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicCategory category = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(activity);
		if (category.isTitle()) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_topic_category_title, parent, false);
			}
			TextView titleTxt = (TextView) convertView.findViewById(R.id.item_topic_category_title_txt);
			titleTxt.setText(category.getName());
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_topic_category, parent, false);
			}
			TextView nameTxt = (TextView) convertView.findViewById(R.id.item_topic_category_txt_name);
			ImageView checkImg = (ImageView) convertView.findViewById(R.id.item_topic_category_img_check);
			nameTxt.setText(category.getName());
			// A sub-category with a null id throws here. A null selectedCategoryId only makes
			// equals return false, so no row is ticked.
			boolean selected = category.getId().equals(activity.selectedCategoryId);
			checkImg.setImageResource(selected ? R.drawable.topic_category_icon_selected
					: R.drawable.topic_category_icon_unselected);
		}
		return convertView;
	}
}
