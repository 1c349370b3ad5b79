/*
 * Shows a centred popup for one medal level of either the sign-in or the love type. The
 * constructor stores the type and level, finds the icon and text views, fills them through
 * setView, sets the share button's label from the type and wires both buttons, and then builds the
 * dialog. setView passes both the love and the sign-in text and icon for the level, and
 * setLevelAndDescTxt keeps the pair that matches the type.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class AchievementLevelDialog {
    
    /**
     * These values match the adapter's TYPE_SIGN and TYPE_LOVE, so the same type integer can be
     * passed to both classes.
     */
    public static final int TYPE_SIGN = 0;          //签到
    public static final int TYPE_LOVE = 1;          //爱心
    
    private Dialog dialog = null;                   //对话框
    private Activity activity = null;               //上下文
    private ImageView levelImg = null;              //勋章图标
    private TextView levelTxt = null;               //勋章等级
    private TextView levelDescTxt = null;           //勋章描述(某某某勋章 获得当前类型的什么什么成就)
    private ICallback callback = null;              //回调接口
    private int level = 1;                          //勋章等级
    private int type = TYPE_SIGN;                   //对话框类型
    
    public AchievementLevelDialog(Activity activity, int type, int level, ICallback callback) {
        this.activity = activity;
        this.level = level;
        this.type = type;
        this.callback = callback;
        
        init();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_achievement_level, null);
        
        levelImg  = (ImageView)view.findViewById(R.id.dialog_achievement_level_icon);
        levelTxt  = (TextView)view.findViewById(R.id.dialog_achievement_level_txt);
        levelDescTxt = (TextView)view.findViewById(R.id.dialog_achievement_level_desc_txt);
        
        // Must come after the three views are found, because setLevelAndDescTxt writes into them;
        // it uses the level already stored by the constructor.
        setView(level);
        
        //取消按钮
        view.findViewById(R.id.dialog_achievement_level_cancel_btn).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        Button shareBtn = (Button)view.findViewById(R.id.dialog_achievement_level_share_btn);
        // A sign-in dialog offers to show off the medal and a love dialog offers to claim the
        // reward, yet both labels trigger the same callback.share(). Any other type keeps the
        // label from the layout.
        switch (type) {
        case TYPE_SIGN:
            shareBtn.setText("炫耀一下");
            break;
        case TYPE_LOVE:
            shareBtn.setText("领取奖励");
            break;
        default:
            break;
        }
        
        //分享按钮
        shareBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.share();
                }
                dismiss();
            }
        });
        
        // The dialog is built after the view is fully wired, so it appears with its text and
        // listeners already in place.
        dialog = DialogFactory.createCenterDialog(activity, view, R.style.custom_dialog, LayoutParams.WRAP_CONTENT, 0.5f, true);
    }
    
    public void show() {
        dialog.show();
    }
    
    public void dismiss() {
        // Only cancels a dialog that is showing, so repeated calls do nothing.
        if(dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
    
    private void setView(int level) {
        // A level outside 1 to 10 matches no case, so the icon and texts keep whatever the layout
        // set.
        switch (level) {
        case 1:
            setLevelAndDescTxt("一级勋章", "获得爱心成就勋章！", "获得签到成就勋章！", R.drawable.achievement_icon_love_level_1, R.drawable.achievement_icon_sign_level_1);
            break;
        case 2:
            setLevelAndDescTxt("二级勋章", "获得爱心成就二级勋章！", "获得签到二级勋章！", R.drawable.achievement_icon_love_level_2, R.drawable.achievement_icon_sign_level_2);
            break;
        case 3:
            setLevelAndDescTxt("三级勋章", "获得爱心成就三级勋章！", "获得签到三级勋章！", R.drawable.achievement_icon_love_level_3, R.drawable.achievement_icon_sign_level_3);
            break;
        case 4:
            setLevelAndDescTxt("四级勋章", "获得爱心成就四级勋章！", "获得签到四级勋章！", R.drawable.achievement_icon_love_level_4, R.drawable.achievement_icon_sign_level_4);
            break;
        case 5:
            setLevelAndDescTxt("五级勋章", "获得爱心成就五级勋章！", "获得签到五级勋章！", R.drawable.achievement_icon_love_level_5, R.drawable.achievement_icon_sign_level_5);
            break;
        case 6:
            setLevelAndDescTxt("六级勋章", "获得爱心成就六级勋章！", "获得签到六级勋章！", R.drawable.achievement_icon_love_level_6, R.drawable.achievement_icon_sign_level_6);
            break;
        case 7:
            setLevelAndDescTxt("七级勋章", "获得爱心成就七级勋章！", "获得签到七级勋章！", R.drawable.achievement_icon_love_level_7, R.drawable.achievement_icon_sign_level_7);
            break;
        case 8:
            setLevelAndDescTxt("八级勋章", "获得爱心成就八级勋章！", "获得签到八级勋章！", R.drawable.achievement_icon_love_level_8, R.drawable.achievement_icon_sign_level_8);
            break;
        case 9:
            setLevelAndDescTxt("九级勋章", "获得爱心成就九级勋章！", "获得签到九级勋章！", R.drawable.achievement_icon_love_level_9, R.drawable.achievement_icon_sign_level_9);
            break;
        case 10:
            setLevelAndDescTxt("十级勋章", "获得爱心成就十级勋章！", "获得签到十级勋章！", R.drawable.achievement_icon_love_level_10, R.drawable.achievement_icon_sign_level_10);
            break;
        default:
            break;
        }
    }
    
    /**
     * The level label is set for every type. The description and icon are chosen by type, and an
     * unknown type leaves them unchanged. For example, with type TYPE_LOVE and level 3, the love
     * text and achievement_icon_love_level_3 are shown.
     */
    private void setLevelAndDescTxt(String levelStr, String levelDescLoveStr, String levelDescSignStr, int loveIcon, int signIcon) {
        levelTxt.setText(levelStr);
        switch (type) {
        //签到成就勋章
        case TYPE_SIGN:
            levelDescTxt.setText(levelDescSignStr);
            levelImg.setImageResource(signIcon);
            break;
        //爱心成就勋章
        case TYPE_LOVE:
            levelDescTxt.setText(levelDescLoveStr);
            levelImg.setImageResource(loveIcon);
            break;
        default:
            break;
        }
    }
    
    public interface ICallback {
        void share();
    }
}
