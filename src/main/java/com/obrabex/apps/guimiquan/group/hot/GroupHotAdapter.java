/*
 * Feeds GroupHotActivity's grid with one cell per GroupHotEntity, reading straight from the list
 * the activity passed in, so changes to that list appear after notifyDataSetChanged. getView
 * reuses cells through a holder, ItemGroupHotView, kept in each view's tag. The holder sizes its
 * cell to half the screen width once, when inflated. On every bind it sets the level badge, name,
 * member text and an icon loaded through a shared VolleyHelper cache.
 */
package com.obrabex.apps.guimiquan.group.hot;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.webCache.VolleyHelper;

import java.util.List;

public class GroupHotAdapter extends BaseAdapter {
	private Activity activity = null;
	private List<GroupHotEntity> hotEntities = null;
	private VolleyHelper volleyHelper;
	
	/**
	 * Leaves every field null, and being private it cannot be used from outside, so callers must
	 * use the two-argument constructor.
	 */
	private GroupHotAdapter(){}
	
	public GroupHotAdapter(Activity activity, List<GroupHotEntity> hotEntities) {
		this.activity = activity;
		this.hotEntities = hotEntities;
		// Every cell loads its icon through this one helper.
		volleyHelper = VolleyHelper.getInstance(activity, "type_cache_post_small_img", 200);
	}
	
	@Override
	public int getCount() {
		return hotEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return hotEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemGroupHotView hotView;
		// Only a new view is inflated and sized; a recycled view brings its holder back through
		// the tag, so sizing is not repeated.
		if (convertView == null) {
			hotView = new ItemGroupHotView(activity, parent);
			convertView=hotView.getView();
			convertView.setTag(hotView);
		} else {
			hotView = (ItemGroupHotView) convertView.getTag();
		}
		
		GroupHotEntity entity = hotEntities.get(position);
		// Binding runs for both new and recycled cells, so every shown field of a reused cell is
		// overwritten.
		hotView.setHotGroupData(entity);
		return convertView;
	}
	
	private class ItemGroupHotView {
		private View view = null;
		private RelativeLayout parentLayout = null;
		private NetworkImageView hotImg = null;
		private TextView groupName = null;
		private TextView groupMember = null;
		private ImageView groupLevel = null;
		
		public ItemGroupHotView(Context context, ViewGroup parent) {
			// Inflated against the parent for its layout params but not attached; the grid
			// attaches the returned view.
			view = LayoutInflater.from(context).inflate(R.layout.item_group_hot, parent, false);
			parentLayout = (RelativeLayout)view.findViewById(R.id.item_group_hot_parent_layout);
			hotImg = (NetworkImageView)view.findViewById(R.id.item_group_hot_img);
			groupName = (TextView)view.findViewById(R.id.item_group_hot_name_txt);
			groupMember = (TextView)view.findViewById(R.id.item_group_hot_member_txt);
			groupLevel = (ImageView)view.findViewById(R.id.item_group_hot_level_img);
			setLayout(context);
		}
		
		public View getView() {
			return view;
		}
		
		private void setLayout(Context context) {
			int screemWidth = DeviceInfo.getScreenWidth(context);
			int horsize = GmqUtil.dp2px(context, 15);
			// Two columns share the screen width minus 15dp. For example, a 1080px screen at 3x
			// density gives (1080 - 45) / 2 = 517px, with integer division dropping the half
			// pixel.
			int width = (screemWidth - horsize) / 2;
			
			ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
			params.width = width;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			parentLayout.setLayoutParams(params);
			ViewGroup.LayoutParams imgParams = hotImg.getLayoutParams();
			imgParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// Making the height equal to the cell width keeps the icon square.
			imgParams.height = width;
			hotImg.setLayoutParams(imgParams);
		}
		
		public void setHotGroupData(GroupHotEntity entity) {
			int levelRes = getHotGroup(entity.getHotLevel());
			groupLevel.setImageResource(levelRes);
			groupName.setText(entity.getGroupName());
			groupMember.setText(entity.getGroupMember());
			setGroupImg(entity.getGroupIcon(), hotImg);
		}
		
		private void setGroupImg(String iconUrl, NetworkImageView hotImg) {
			volleyHelper.loadNetworkImageView(hotImg, iconUrl, R.drawable.imageback);
		}
		
		private int getHotGroup(int level) {
			int levelRes = 0;
			// Levels 1 to 5 each have their own badge; any other value shows the level 1 badge.
			switch (level) {
            case 1:
                levelRes = R.drawable.group_hot_leve1;
                break;
            case 2:
                levelRes = R.drawable.group_hot_leve2;
                break;
            case 3:
                levelRes = R.drawable.group_hot_leve3;
                break;
            case 4:
                levelRes = R.drawable.group_hot_leve4;
                break;
            case 5:
                levelRes = R.drawable.group_hot_leve5;
                break;
            default:
                levelRes = R.drawable.group_hot_leve1;
                break;
            }
			return levelRes;
		}
	}
}
