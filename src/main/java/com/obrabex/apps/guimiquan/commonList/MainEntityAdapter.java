/*
 * Feeds a list of mixed main-feed entities to a list view, keeping one MainEntityItemView per row
 * in the row's view tag so recycled rows skip inflation.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.common.entity.MainEntity;

import java.util.List;

public class MainEntityAdapter extends BaseAdapter{
    
    private Activity activity;
    
    private List<MainEntity> mainEntitys;
    
    /**
     * Passed to every row on each bind; the value given to setActivityType only reaches the rows
     * at their next getView.
     */
    private int activityType = 0;
    
    public MainEntityAdapter(Activity activity, List<MainEntity> mainEntitys) {
        this.activity = activity;
        this.mainEntitys = mainEntitys;
    }
    
    public void setActivityType(int type) {
        this.activityType = type;
    }
    
    @Override
    public int getCount() {
        return this.mainEntitys.size();
    }

    @Override
    public MainEntity getItem(int position) {
        return this.mainEntitys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Entity types 1 to 6 map to view types 0 to 5, matching the count of six below, so the list
     * hands back only a convertView built for the same entity type.
     */
    @Override
    public int getItemViewType(int position) {
        return mainEntitys.get(position).getType() - 1;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets a holder built for this entity's type, stored in the view's tag; a
        // recycled row reuses that holder, and setData then fills it with the current item and
        // activity type.
        MainEntityItemView itemView = null;
        if (convertView == null) {
            itemView = new MainEntityItemView(activity, getItem(position).getType());
            convertView = itemView.getView();
            convertView.setTag(itemView);
        } else {
            itemView = (MainEntityItemView)convertView.getTag();
        }
        itemView.setData(getItem(position), this.activityType);
        return convertView;
    }
}
