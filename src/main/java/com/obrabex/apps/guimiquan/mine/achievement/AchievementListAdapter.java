/*
 * Binds a list of achievement levels of one type, sign-in or love, into list rows. Each row shows
 * the level label, an icon that is grey until the medal is earned, a text of the threshold and
 * reward, and a button whose label and background follow the entity's state. Tapping the button
 * shows a short tip when nothing can be claimed, and passes the entity to the caller's callback
 * only when it is earned but not yet claimed.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;

public class AchievementListAdapter extends BaseAdapter {
    
    public static final int TYPE_SIGN = 0;          //签到
    public static final int TYPE_LOVE = 1;          //爱心
    
    class ViewHolder {
        ImageView levelIcon = null;         //等级图标
        TextView levelTxt   = null;         //等级文本
        TextView descTxt    = null;         //获勋章描述
        Button getRewardBtn = null;         //领取奖励
    }
    
    private Activity activity = null;
    /**
     * The list is stored as given and read on every bind, so entries the caller changes show up
     * when the list is redrawn.
     */
    private ArrayList<AchievementItemEntity> datas = null;      //数据集
    private int type = TYPE_SIGN;
    private ICallback callback = null;
    
    public AchievementListAdapter(Activity activity, ArrayList<AchievementItemEntity> datas, int type, ICallback callback) {
        this.activity = activity;
        this.datas = datas;
        this.type = type;
        this.callback = callback;
    }
    
    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return (null == datas) ? 0 : datas.size();
    }

    @Override
    public AchievementItemEntity getItem(int position) {
        // Does not check for null; it is only reached for positions below getCount(), which is 0
        // when the list is null.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to reuse; the holder kept in its tag saves
        // the findViewById lookups on later binds.
        if(convertView == null){
            ViewHolder view = new ViewHolder();
            
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_list_achievement, null);
            view.levelIcon  = (ImageView)convertView.findViewById(R.id.item_achievement_icon);
            view.levelTxt   = (TextView)convertView.findViewById(R.id.item_achievement_level_txt);
            view.descTxt    = (TextView)convertView.findViewById(R.id.item_achievement_desc_txt);
            view.getRewardBtn = (Button)convertView.findViewById(R.id.item_achievement_btn);
            convertView.setTag(view);
        }
        
        ViewHolder view = (ViewHolder)convertView.getTag();
        setView(view, position);
        return convertView;
    }
    
    /**
     * Every bound value is set on each call because rows are recycled, so anything left unset
     * would show another entry's data.
     */
    private void setView(ViewHolder view, final int position) {
        final AchievementItemEntity entity = getItem(position);
        
        //等级
        view.levelTxt.setText(AchievementItemEntity.getLevelStr(entity.getLevel()));
        switch (type) {
        case TYPE_SIGN:         //签到
            // Only a not-earned medal gets the grey icon; both the unclaimed and the claimed
            // states show the full icon.
            if (AchievementItemEntity.STATE_NOT_OBTAIN == entity.getState()) {
                view.levelIcon.setImageResource(AchievementItemEntity.getSignLevelNormalIcon(entity.getLevel()));
            } else {
                view.levelIcon.setImageResource(AchievementItemEntity.getSignLevelIcon(entity.getLevel()));
            }
            // For example, requestCnt 7 and rewardCnt 10 give "累计签到7天，奖励10分".
            view.descTxt.setText(String.format("累计签到%d天，奖励%d分", entity.getRequestCnt(), entity.getRewardCnt()));
            break;
        case TYPE_LOVE:         //爱心
            if (AchievementItemEntity.STATE_NOT_OBTAIN == entity.getState()) {
                view.levelIcon.setImageResource(AchievementItemEntity.getLoveLevelNormalIcon(entity.getLevel()));
            } else {
                view.levelIcon.setImageResource(AchievementItemEntity.getLoveLevelIcon(entity.getLevel()));
            }
            view.descTxt.setText(String.format("爱心值达到%d个，奖励%d分", entity.getRequestCnt(), entity.getRewardCnt()));
            break;
        default:
            break;
        }
        
        switch (entity.getState()) {
        case AchievementItemEntity.STATE_NOT_OBTAIN:            //未获得
            view.getRewardBtn.setText("未获得");
            view.getRewardBtn.setBackgroundResource(R.drawable.btn_gray);
            break;
        case AchievementItemEntity.STATE_NOT_GET:               //未领取
            view.getRewardBtn.setText("领取奖励");
            view.getRewardBtn.setBackgroundResource(R.drawable.photo_wall_btn_bg_selector);
            break;
        case AchievementItemEntity.STATE_HAD_GET:               //已领取
            view.getRewardBtn.setText("已领取");
            view.getRewardBtn.setBackgroundResource(R.drawable.btn_gray);
            break;
        default:
            break;
        }
        
        // A new listener is set on each bind so that it captures this row's entity. It reads the
        // state when tapped, so a state changed after binding is still honoured.
        view.getRewardBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (entity.getState()) {
                case AchievementItemEntity.STATE_NOT_OBTAIN:    //未获得
                    Tip.show(activity, "暂未获得该勋章");
                    break;
                case AchievementItemEntity.STATE_NOT_GET:       //未领取
                    if (null != callback) {
                        // The callback gets the entity itself, so it can, for example, set the
                        // state to STATE_HAD_GET and have the row redrawn.
                        callback.getReward(entity);
                    }
                    break;
                case AchievementItemEntity.STATE_HAD_GET:       //已领取
                    Tip.show(activity, "您已领取该奖励");
                    break;
                default:
                    break;
                }
            }
        });
    }
    
    /**
     * Package-private, so only classes in this package can supply the reward callback.
     */
    interface ICallback {
        void getReward(AchievementItemEntity entity);
    }
}
