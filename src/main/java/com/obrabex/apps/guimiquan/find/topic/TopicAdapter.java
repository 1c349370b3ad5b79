/*
 * Binds a topic list owned by the host activity to list rows. Each inflated row keeps its
 * TopicItemView in a holder stored in the view tag, so recycled rows are rebound rather than
 * rebuilt. The adapter reads that list directly, so the host fills or clears it and then calls
 * notifyDataSetChanged. When a row reports a focus or unfocus result, the whole list is redrawn.
 * Focus taps are counted under a statistics key chosen by the class of the hosting activity.
 */
package com.obrabex.apps.guimiquan.find.topic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.GmsTopicItemView;
import com.obrabex.apps.guimishuo.R;

import java.util.List;

public class TopicAdapter extends BaseAdapter {

    private Activity activity;
    private List<MainTopicEntity> list;
    
    public TopicAdapter(Activity activity, List<MainTopicEntity> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MainTopicEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow entities when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainTopicEntity entity = getItem(position);
        ViewHolder viewHolder = null;
        if(convertView == null) {
            // The row is inflated with a null parent, so the parent's layout params are not
            // applied. The holder is made once per inflated row and reused each time the row is
            // recycled.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_list_topic_recommend, null);
            viewHolder = new ViewHolder();
            viewHolder.viewWapper = new TopicItemView(activity, convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // A new callback is attached on every bind, so it always refers to the entity now shown in
        // this row.
        viewHolder.viewWapper.setData(entity, new GmsTopicItemView.IRecommendItemViewCallBack() {
            
            @Override
            public void onFocusSucc(MainTopicEntity topicEntity) {
                // Redraws every visible row so the focus label set in TopicItemView.setData
                // reflects the new state.
                notifyDataSetChanged();
            }
            
            @Override
            public void onCancelSucc(MainTopicEntity topicEntity) {
                notifyDataSetChanged();
            }
            
            @Override
            public void itemClick() {
                
            }
            
            @Override
            public void focusBtnClick() {
                // Only these two host classes log an event; a host of any other class logs nothing
                // for the tap.
                if(TopicAdapter.this.activity instanceof TopicHotActivity) {
                    MtaNewCfg.count(TopicAdapter.this.activity, "v120_find_hotCircle_care_click");
                }
                if(TopicAdapter.this.activity instanceof TopicLastActivity) {
                    MtaNewCfg.count(TopicAdapter.this.activity, "v120_find_newCircle_care_click");
                }
            }
        });
        return convertView;
    }
    
    private static class ViewHolder{
        TopicItemView viewWapper;
    }

}
