/*
 * Feeds a list of PostTypeChooseEntity items to a list view, one item_gms_more row per entry. The
 * adapter keeps the list reference passed in, so getCount and getView read its current contents.
 * Each row shows the entry's name, desc, icon resource, and a selected or unselected marker.
 */
package com.obrabex.apps.guimiquan.guimishuo.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.entity.PostTypeChooseEntity;
import com.obrabex.apps.guimishuo.R;

import java.util.List;

public class GmsMorePostTypeAdapter extends BaseAdapter {

    private List<PostTypeChooseEntity> chooseEntitys;
    private LayoutInflater inflater;
    
    public GmsMorePostTypeAdapter(Context context,List<PostTypeChooseEntity> chooseEntitys) {
        this.chooseEntitys = chooseEntitys;
        this.inflater = LayoutInflater.from(context);
    }
    
    public int getCount() {
        return chooseEntitys.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        // Positions double as ids, so an entry's id shifts if entries before it are inserted or
        // removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one and only inflates a new row otherwise.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_gms_more, null);
        }
        PostTypeChooseEntity chooseEntity = chooseEntitys.get(position);
        
        ImageView icon = (ImageView) convertView.findViewById(R.id.gms_more_item_image);
        ImageView choose = (ImageView) convertView.findViewById(R.id.gms_more_item_choose);
        TextView content = (TextView) convertView.findViewById(R.id.gms_more_item_text);
        TextView number = (TextView) convertView.findViewById(R.id.gms_more_item_number);
        
        content.setText(chooseEntity.name);
        number.setText(chooseEntity.desc);
        // Both branches set the marker, so a recycled row never keeps the previous entry's state.
        if(chooseEntity.isChoosed){
            choose.setImageResource(R.drawable.icon_category_seleted);
        }else{
            choose.setImageResource(R.drawable.icon_category_unseleted);
        }
        icon.setImageResource(chooseEntity.sourseId_icon_pic);
        return convertView;
    }

}
