/*
 * Handles a follow-button click on a topic by following or unfollowing it for the logged-in user.
 * A click first notifies the callback. onFocus then opens the login dialog for a guest, opens a
 * confirmation dialog for a topic that is already followed, or sends a follow request. Only a
 * confirmed dialog sends the unfollow request. The isLoading flag is set before each request and
 * cleared in both the success and error handlers. This stops overlapping requests, and on success
 * the entity's follow state is updated before the callback hears of it.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.libs.common.ui.Tip;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowFocusListener implements View.OnClickListener{

    public ShowFocusListener(Activity activity, MainTopicEntity topicEntity, Callback callback) {
        this.activity = activity;
        this.topicEntity = topicEntity;
        this.callback = callback;
    }

    private Activity activity;
    private MainTopicEntity topicEntity;
    /**
     * True only while a follow or unfollow request is in flight; onFocus does nothing while it is
     * set.
     */
    private boolean isLoading = false;
    private Callback callback;

    @Override
    public void onClick(View v) {
        // The callback fires on every click, before the login and loading checks, so it also fires
        // for clicks that onFocus then ignores.
        callback.onFocusBtnClick();
        onFocus();
    }

    /**
     * Can also be called directly to run the follow toggle without the button-click notification.
     */
    public void onFocus(){
        if(!isLoading){

            LoginBusiness login = new LoginBusiness(activity);

            if (login.isLogon()){
                // For a followed topic, isLoading is set only once the user confirms in the
                // dialog, so dismissing the dialog leaves the listener ready for the next click.
                if(topicEntity.isFocused()){
                    cancelFocusDialog();
                }else{
                    isLoading = true;
                    showFocus();
                }
                
            }else{
                // For a guest, no request is sent and isLoading stays unchanged.
                login.showLoginDialog(null);
            }
        }
    }

    private void showFocus() {
        MtaNewCfg.count(activity, "v180_topic_focus");

        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object response) {
                // Reset before the finishing check, so that a response arriving after the activity
                // closes still unblocks the listener.
                isLoading = false;
                // If the activity is gone or finishing, the entity is not updated and the callback
                // is not told of the success.
                if(activity == null || activity.isFinishing()){
                    return;
                }
                Tip.show(activity, "关注成功！");

                // The local follow state changes only after the server confirms, so a failed
                // request leaves the entity as it was.
                topicEntity.addFocus();
                if(callback != null){
                    callback.onFocusSuccess();
                }
            }

            @Override
            public void onError(int ret) {
                // The callback receives the raw server code before any tip is chosen, whatever
                // that code is.
                if(callback != null){
                    callback.onFocusFailed(ret);
                }
                isLoading = false;
                // Three specific server codes each get their own tip; any other code falls through
                // to the generic failure tip.
                if(ret == 68){
                    Tip.show(activity, "不能关注自己的圈子");
                }
                else if(ret == 65){
                    Tip.show(activity, "该圈子已被删除");
                }
                else if(ret == 70){
                    Tip.show(activity, "你的圈子关注达到上限了");
                }else{
                    Tip.show(activity, "关注失败！");
                }
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                // The response body is not parsed, so onSuccess only signals that the request
                // completed.
                return null;
            }
        };

        new CommonDataMaker().showFocus(activity, topicEntity.getTid(), listener);
    }

    private void cancelFocus() {
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object response) {
                isLoading = false;
                if(activity == null || activity.isFinishing()){
                    return;
                }
                Tip.show(activity, "已取消关注！");

                topicEntity.cancelFocus();
                if(callback != null){
                    callback.onCancelFocusSuccess();
                }
            }

            @Override
            public void onError(int ret) {
                if(callback != null){
                    callback.onCancelFocusFailed(ret);
                }
                isLoading = false;
                Tip.show(activity, "取消关注失败！");
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }
        };

        new CommonDataMaker().cancelFocus(activity, topicEntity.getTid(), listener);
    }

    private void cancelFocusDialog() {
        GmqAlertDialog alertDialog = new GmqAlertDialog(activity, "不再关注该圈子？", "确 定", "取消", new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                isLoading = true;
                cancelFocus();
                return false;
            }

            @Override
            public void onCancel() {
            }
        });
        alertDialog.setCancelble(false);
        alertDialog.show();
    }

    /**
     * The two failure hooks carry the server's return code; onFocusBtnClick is the per-click hook
     * called from onClick.
     */
    public static interface Callback{
        void onFocusSuccess();
        void onFocusFailed(int ret);
        void onCancelFocusSuccess();
        void onCancelFocusFailed(int ret);
        void onFocusBtnClick();
    }
}
