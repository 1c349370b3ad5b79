/*
 * Binds a list of GroupMember records to list rows, reusing row views through a ViewHolder kept as
 * each row's tag. getView inflates and caches a row's child views once through initView, then
 * setView fills them for the requested position on every call. Clicks and long clicks on a row go
 * back to the owner as list positions through Callback. The first two positions get header labels,
 * so the list order matters: GroupMemberModel.parseGroupMember puts the owner record at index 0.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.UserLogic;
import com.obrabex.apps.guimishuo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GroupMemberListAdapter extends BaseAdapter {

    
    /**
     * Caches the child views of one inflated row so a recycled row can be refilled without
     * repeating the findViewById lookups.
     */
    private class ViewHolder {
        
        TextView typeTxt;
        
        ImageView iconImg;
        
        TextView nameTxt;
        
        TextView ageTxt;
        
        TextView hometownTxt;
        
        TextView keyWordsTxt;
        
        TextView timeTxt;
        
        RelativeLayout contentLayout;
    }
    
    /**
     * Implemented by the owning screen; both methods receive the adapter position of the touched
     * row, which indexes the list passed to the constructor.
     */
    public interface Callback {
        
        public void itemClick(int position);
        
        public void itemLongClick(int position);
    }
    
    private ArrayList<GroupMember> groupMembers;
    
    private LayoutInflater inflater;
    
    private UserLogic userLogic;
    
    private Callback callback;
    
    public GroupMemberListAdapter(Activity activity, ArrayList<GroupMember> groupMembers, Callback callback) {
        this.groupMembers = groupMembers;
        this.inflater = LayoutInflater.from(activity);
        this.userLogic = new UserLogic(activity);
        this.callback = callback;
    }

    @Override
    public int getCount() {

        // A null list is shown as an empty list instead of failing.
        return groupMembers == null ? 0 : groupMembers.size();
    }

    @Override
    public GroupMember getItem(int position) {

        return groupMembers.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        ViewHolder view = null;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is attached as the tag; otherwise the holder saved on the recycled row is reused.
        if (convertView == null) {
            view = new ViewHolder();
            convertView = initView(view, parent);
            convertView.setTag(view);
        }else {
            
            view = (ViewHolder) convertView.getTag();
        }
        setView(position, view);
        
        return convertView;
    }
    
    private View initView(ViewHolder view, ViewGroup viewGroup) {
        
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // adding the row, which the list adds itself.
        View convertView = inflater.inflate(R.layout.item_group_member, viewGroup, false);
        view.typeTxt = (TextView) convertView.findViewById(R.id.item_group_member_txt_type);
        view.iconImg = (ImageView) convertView.findViewById(R.id.item_group_member_icon);
        view.nameTxt = (TextView) convertView.findViewById(R.id.item_group_member_txt_name);
        view.ageTxt = (TextView) convertView.findViewById(R.id.item_group_member_txt_age);
        view.hometownTxt = (TextView) convertView.findViewById(R.id.item_group_member_txt_hometown);
        view.keyWordsTxt = (TextView) convertView.findViewById(R.id.item_group_member_txt_content);
        view.timeTxt = (TextView) convertView.findViewById(R.id.item_group_member_txt_time);
        view.contentLayout = (RelativeLayout) convertView.findViewById(R.id.item_group_member_layout_content);
        return convertView;
    }
    
    private void setView(final int position,ViewHolder view) {
        
        // Each branch sets visibility explicitly because a recycled row keeps the state of its
        // last position; a row reused from position 0 would otherwise still show its label at
        // position 5.
        if (position == 0) {
            view.typeTxt.setVisibility(View.VISIBLE);
            view.typeTxt.setText("群主");
        }else if (position == 1) {
            view.typeTxt.setVisibility(View.VISIBLE);
            view.typeTxt.setText("成员");
        }else {
            view.typeTxt.setVisibility(View.GONE);
        }
        
        GroupMember groupMember = getItem(position);
        userLogic.showIcon(view.iconImg, groupMember.getIcon());
        view.nameTxt.setText(groupMember.getName());
        view.ageTxt.setText(groupMember.getAge() + "岁");
        view.hometownTxt.setText(groupMember.getLocation());
        // A null or empty keyword falls back to a fixed prompt text.
        if (groupMember.getKeyWord() != null && !"".equals(groupMember.getKeyWord())) {
            view.keyWordsTxt.setText(groupMember.getKeyWord());
        }else {
            view.keyWordsTxt.setText("点击进入我的主页了解更多");
        }
        if (groupMember.getTime() > 0) {
            view.timeTxt.setVisibility(View.VISIBLE);
            view.timeTxt.setText(formatTime(groupMember.getTime()) + "发言"); 
        }else {
            view.timeTxt.setVisibility(View.GONE);
        }
        // The listeners are replaced on every bind so each one captures the current position and
        // not the one the recycled row held before.
        view.contentLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                callback.itemClick(position);
            }
        });

        view.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                
                callback.itemLongClick(position);
                // Returning true consumes the long press, so a normal click is not delivered as
                // well.
                return true;
            }
        });
        
    }
    
    /**
     * Treats time as seconds since the epoch and multiplies it by 1000 to get milliseconds
     * (1500000000 becomes 1500000000000), then formats it as two-digit year, month and day in the
     * default locale and time zone.
     */
    private String formatTime(long time) {
        
        SimpleDateFormat  formatDate  =   new SimpleDateFormat("yy/MM/dd");
        String dateStr = formatDate.format(new Date(time * 1000));
        
        return dateStr;
    }

}
