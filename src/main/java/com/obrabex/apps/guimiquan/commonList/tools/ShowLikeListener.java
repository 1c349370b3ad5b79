/*
 * Sends a like ("zan") for a post when its button is clicked. onClick goes to zanAction, which
 * shows the login dialog for a guest and skips posts already voted. zan guards with isLoading,
 * animates the icon, records statistics and sends the request through GmsDataMaker. A return code
 * of 0 updates the entity, icon and counter, then reads an "upgrade" level from the response that
 * may trigger a level-up dialog. A nonzero code or a transport error shows a failure tip. The
 * callback and both views are optional and are null-checked before each use.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.mine.achievement.AchievementLevelDialog;
import com.obrabex.apps.guimiquan.mine.achievement.LoveAchievementActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowLikeListener implements View.OnClickListener {

    private Activity activity;
    private MainPostEntity postEntity;
    private ImageView goodImg;
    private TextView goodNum;
    /**
     * Set just before the request is sent and cleared in both handlers; while true, further taps
     * are ignored.
     */
    private boolean isLoading = false;
    private Callback callback;

    /**
     * This constructor leaves callback null, so the request still runs but nobody is notified of
     * the result.
     */
    public ShowLikeListener(Activity activity, MainPostEntity postEntity, ImageView goodImg, TextView goodNum){
        this.activity = activity;
        this.postEntity = postEntity;
        this.goodImg = goodImg;
        this.goodNum = goodNum;
    }

    public ShowLikeListener(Activity activity, MainPostEntity postEntity, ImageView goodImg, TextView goodNum, Callback callback){
        this.activity = activity;
        this.postEntity = postEntity;
        this.goodImg = goodImg;
        this.goodNum = goodNum;
        this.callback = callback;
        
    }

    @Override
    public void onClick(View v) {
        zanAction();
    }

    private void zanAction() {
        LoginBusiness login = new LoginBusiness(activity);
        // For a guest or an already-voted post, no request, tip or callback happens.
        if (!login.isLogon()) {
            login.showLoginDialog(null);
        } else {
            // 已赞过的帖子不再处理
            if (!postEntity.getMyEntity().isVotedGood()) {
                zan();
            }
        }
    }

    private void zan() {
        // A repeated tap during a pending request is ignored entirely, including the animation.
        if (!isLoading) {
            if (null != goodImg) {
                // The animation plays before the request, so it also plays when the like later
                // fails.
                GmqUtil.startScaleAnimation(goodImg);
            }
            isLoading = true;
            // 帖子赞
            MtaNewCfg.count(activity, "v180_post_fav");
            // Business threads are counted twice: under the general post event and under this
            // extra event.
            if(postEntity.isBusinessThread()){
                MtaNewCfg.count(activity, "v180_taohuo_fav");
            }
            
            HttpListener listener = new HttpListener() {

                @Override
                public void onReceive(int ret, JSONObject response) {
                    // Cleared first so that every outcome of the response unblocks the listener.
                    isLoading = false;
                    if (ret == 0){
                        if (null != goodImg) {
                            goodImg.setImageResource(R.drawable.icon_post_zan_selected);
                        }
                        // The count is read after postEntity.zan(), so the label shows the
                        // entity's updated value; for example, a goodTimes of 12 is written as
                        // "12".
                        postEntity.zan();
                        // 若赞数目为0，要显示"爱心"
                        if (postEntity.getStatusEntity().getGoodTimes() == 0) {
                            if (null != goodNum) {
                                goodNum.setText("爱心");
                            }
                        } else {
                            if (null != goodNum) {
                                goodNum.setText(postEntity.getStatusEntity().getGoodTimes() + "");
                            }
                        }
                        // A missing or malformed "data" object is only logged; the like still
                        // counts and callback.onSuccess still runs below.
                        try {
                            JSONObject dataJson = response.getJSONObject("data");
                            int levelRank = MainParser.getInt(dataJson, "upgrade");
                            showLevelUpDialog(levelRank);
                        } catch (JSONException e) {
                            SwitchLogger.e(e);
                        }
                        if(null != callback){
                            callback.onSuccess();
                        }
                    } else {
                        Tip.show(activity, "送爱心失败！");
                        if(null != callback){
                            callback.onFailed();
                        }
                        return;
                    }
                }

                @Override
                public void onError() {
                    // This path has no return code, so it gives the same tip and callback as a
                    // nonzero code.
                    isLoading = false;
                    Tip.show(activity, "送爱心失败！");
                    if(null != callback){
                        callback.onFailed();
                    }
                }
            };

            new GmsDataMaker().zan(activity, postEntity.getTid(), listener);
        }
    }

    /**
     * 升级时显示升级对话框
     * @param levelRank 等级
     */
    private void showLevelUpDialog(int levelRank){
        // A levelRank of 0 means no upgrade, so nothing is saved or shown.
        if(levelRank != 0) {
            ULog.d("showLevelUpDialog.....levelRank=" + levelRank);
            // The level is saved even when the activity is finishing and the dialog below is never
            // shown.
            saveUpFlag(levelRank);
            AchievementLevelDialog dialog = new AchievementLevelDialog(activity,
                    1, levelRank, new AchievementLevelDialog.ICallback() {

                @Override
                public void share() {
                    MtaNewCfg.count(activity, "v180_love_share");
                    Intent intent = new Intent(activity, LoveAchievementActivity.class);
                    activity.startActivity(intent);
                }
            });
            // The dialog is built first but shown only while the activity is still alive.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * 保存等级
     * @param level 等级
     */
    private void saveUpFlag(int level){
        // Persists the level through the shared preferences helper built from the activity.
        SharedPerferencesUtils sharedPerferencesUtils = SharedPerferencesUtils.initPerferencesUtils(activity);
        sharedPerferencesUtils.saveAchievementLoveUpgradeFlag(level);
    }

    /**
     * Optional result hooks; neither one carries a return code.
     */
    public static interface Callback{
        void onSuccess();
        void onFailed();
    }
}
