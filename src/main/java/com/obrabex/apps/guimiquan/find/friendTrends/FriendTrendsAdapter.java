/*
 * Adapts a list of MainEntity to list rows, picking one of the item views built by ItemViewManager
 * for each entry. getItemViewType chooses the type; getView builds a view of that type only when
 * no recycled one is given, then passes the entity to it through MainEntityItemView.setData. The
 * list is kept as given, not copied.
 */
package com.obrabex.apps.guimiquan.find.friendTrends;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.find.friendTrends.view.MainEntityItemView;

import java.util.List;

/**
 * The friends' feed: a friend's post, a topic a friend created, or a topic a friend followed
 * (a topic that carries the friend who followed it), each in its own item view.
 */
public class FriendTrendsAdapter extends BaseAdapter {

	private Activity activity;
	private List<MainEntity> dataList;

	public FriendTrendsAdapter(Activity activity, List<MainEntity> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public MainEntity getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ItemViewManager.TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		MainEntity entity = getItem(position);
		// A topic counts as followed by a friend only when it carries a friend entity with a
		// non-empty id; otherwise it shows as created. Every non-topic entry shows as a post.
		if (entity.getType() == MainEntity.TYPE_TOPIC) {
			MainTopicEntity topic = entity.getTopicEntity();
			boolean byFriend = topic.getFriendEntity() != null && !"".equals(topic.getFriendEntity().getId());
			return byFriend ? ItemViewManager.TYPE_FOCUS_TOPIC : ItemViewManager.TYPE_CREATE_TOPIC;
		}
		return ItemViewManager.TYPE_POST;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled convertView already has this position's view type, since rows are
			// recycled by getItemViewType, so it is only refilled.
			convertView = ItemViewManager.getViewByItemType(activity, getItemViewType(position));
		}
		((MainEntityItemView) convertView).setData(getItem(position));
		return convertView;
	}
}
