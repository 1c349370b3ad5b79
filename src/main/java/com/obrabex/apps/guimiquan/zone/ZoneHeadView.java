/*
 * Fills and handles the header of a user's zone screen inside an existing view. The constructor
 * looks up the child views, hooks click listeners onto the score, love and sign areas, and creates
 * a ZoneLogic. setView then writes a ZoneEntity into the views and keeps it for the click
 * handlers. Each click records an analytics count first, then opens a page only when the network
 * is up; otherwise it shows a network-error tip.
 */
package com.obrabex.apps.guimiquan.zone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.mine.MineIndexLogic;
import com.obrabex.apps.guimiquan.mine.achievement.AchievementLoveDialog;
import com.obrabex.apps.guimiquan.mine.achievement.AchievementSignDialog;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

/**
 * 空间头部
 */

public class ZoneHeadView implements View.OnClickListener {

    private Activity activity;
    private View view;
    private TextView gmIdTxt;
    private ImageView iconImg;
    private ImageView levelImg;
    private TextView ageTxt;
    private TextView constellationTxt;
    private TextView distanceTxt;
    private TextView keyWordTxt;
    private TextView scoreNumTxt;
    private TextView loveNumTxt;
    private TextView signNumTxt;
    
    /**
     * Set only by setView. The love and sign handlers read its uid, so setView must run before
     * either of those areas is clicked.
     */
    private ZoneEntity zoneEntity;
    
    private ZoneLogic logic = null;
    
    public ZoneHeadView(Activity activity, View view) {
        super();
        this.activity = activity;
        this.view = view;
        
        // init only touches views, so it can run before logic exists. setView needs both.
        init();
        
        logic = new ZoneLogic(activity);
    }
    
    private void init() {
        gmIdTxt = (TextView) view.findViewById(R.id.homeinfo_guimihao_txt);
        iconImg = (ImageView) view.findViewById(R.id.homeinfo_head_img);
        levelImg = (ImageView) view.findViewById(R.id.homeinfo_level_img);
        ageTxt = (TextView) view.findViewById(R.id.homeinfo_age_txt);
        constellationTxt = (TextView) view.findViewById(R.id.homeinfo_star_txt);
        distanceTxt = (TextView) view.findViewById(R.id.homeinfo_location_txt);
        keyWordTxt = (TextView) view.findViewById(R.id.homeinfo_introduce_txt);
        scoreNumTxt = (TextView) view.findViewById(R.id.homeinfo_score_txt);
        loveNumTxt = (TextView) view.findViewById(R.id.homeinfo_love_txt);
        signNumTxt = (TextView) view.findViewById(R.id.homeinfo_sign_txt);
        // The update icon in the shared layout is always hidden in this header.
        view.findViewById(R.id.homeinfo_update_img).setVisibility(View.GONE);
        initListener();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.homeinfo_score_layout:
            gotoScoreActivity();
            break;
        case R.id.homeinfo_love_layout:
            gotoLoveAchievementActivity();
            break;
        case R.id.homeinfo_sign_layout:
            gotoSignActivity();
            break;
        default:
            break;
        }
    }
    
    
    
    /**
     * zoneEntity must be non-null. Its null or empty text fields fall back to fixed placeholder
     * texts.
     */
    public void setView(ZoneEntity zoneEntity) {
        this.zoneEntity = zoneEntity;
        
        String gmIdStr = zoneEntity.gmId;
        if(gmIdStr != null && gmIdStr.length() > 0) {
            gmIdTxt.setText("闺蜜号：" + gmIdStr);
        } else {
            gmIdTxt.setText("闺蜜号：未设置");
        }
        
        logic.setHeadIcon(iconImg, zoneEntity.icon);
        
        levelImg.setImageResource(UserLevel.getLevImageSourse(zoneEntity.level));
        
        // A negative age hides the text. An age of 0, the field's default, is shown as a real age.
        if (zoneEntity.age >= 0) {
            ageTxt.setText(String.valueOf(zoneEntity.age) + "岁");
        } else {
            ageTxt.setVisibility(View.GONE);
        }
        // Set visible on each call, and the text is always filled: with the city name, or with the
        // locating placeholder when the code is missing or unknown.
        distanceTxt.setVisibility(View.VISIBLE);
        ULog.d("cityCode:" + zoneEntity.cityCode);
        if(zoneEntity.cityCode == null || "".equals(zoneEntity.cityCode)) {
            distanceTxt.setText("定位中...");
        } else {
            // Looks the code up in the hometown data loaded by ZoneLogic. A null or empty result
            // is treated like a missing code.
            String city = logic.getProAndCityByCityCode(zoneEntity.cityCode);
            ULog.d("city:" + city);
            if(city != null && !"".equals(city)) {
                distanceTxt.setText(city);
            } else {
                distanceTxt.setText("定位中...");
            }
        }
        
        // The constellation is derived from the birth string by MineIndexLogic.
        constellationTxt.setText(MineIndexLogic.getConstellationByDate(zoneEntity.birth));
        
        if (zoneEntity.keyWord == null || zoneEntity.keyWord.equals("")) {
            keyWordTxt.setText("这位蜜蜜还没留下个性签名");
        } else {
            keyWordTxt.setText(zoneEntity.keyWord);
        }
        
        // The counts are shown as plain numbers. topicNum is not displayed here.
        scoreNumTxt.setText(String.valueOf(zoneEntity.scoreNum));
        loveNumTxt.setText(String.valueOf(zoneEntity.heartNum));
        signNumTxt.setText(String.valueOf(zoneEntity.signNum));
    }

    /**
     * The tab_fav event is counted even when the network check then stops the dialog from opening.
     */
    private void gotoLoveAchievementActivity() {
        MtaNewCfg.count(activity, "v180_homepage_tab", "tab_fav");
        if(isNetConnected()) {
            new AchievementLoveDialog(activity, zoneEntity.uid).show();
        }
    }
    
    private void gotoSignActivity() {
        MtaNewCfg.count(activity, "v180_homepage_tab", "tab_sign");
        if(isNetConnected()) {
            new AchievementSignDialog(activity, zoneEntity.uid).show();
        }
    }

    /**
     * Opens the credit-level help page in H5Activity instead of a dialog.
     */
    private void gotoScoreActivity() {
        MtaNewCfg.count(activity, "v180_homepage_tab", "tab_rank");
        if(isNetConnected()) {
            Intent intent = new Intent(activity, H5Activity.class);
            intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.CREDITE_LEVEL_URL);
            intent.putExtra(H5Activity.INTENT_TITLE, "积分说明");
            activity.startActivity(intent);
        }
    }
    /**
     * 
     * @return true  网络连接正常
     */
    private boolean isNetConnected() {
        // Shows the network-exception tip itself, so callers need no message of their own.
        if(!NetUtil.isConnected(activity)) {
            Tip.show(activity, R.string.network_exception);
            return false;
        }
        return true;
    }
    
    /**
     * These three layouts are the only views given this listener, so they are the only ids onClick
     * receives here.
     */
    private void initListener() {
        view.findViewById(R.id.homeinfo_score_layout).setOnClickListener(this);
        view.findViewById(R.id.homeinfo_love_layout).setOnClickListener(this);
        view.findViewById(R.id.homeinfo_sign_layout).setOnClickListener(this);
    }
}
