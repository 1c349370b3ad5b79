/*
 * Handles a click on a reply control: a user who is not logged in gets the login dialog and no
 * callback, while a logged-in user gets a GmsPostsReplyEntity describing the reply target passed
 * to onDetailSuccess.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.content.Context;
import android.view.View;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * 回复的点击监听器：已登录时构造回复实体并回调，未登录时弹出登录框
 */
public class ReplyListener implements View.OnClickListener {

    private final String TAG = ReplyListener.class.getSimpleName();
    private Context context = null;
    private MainPostEntity mainPojo = null;
    private GmsDetailPojo detailPojo = null;
    private PostCommonCallbacks.PostGetDetailCallback callback = null;

    /**
     * Each constructor fills only one source and leaves the other null; onClick checks mainPojo
     * first.
     */
    public ReplyListener(Context context, MainPostEntity mainPojo,
            PostCommonCallbacks.PostGetDetailCallback callback) {
        this.context = context;
        this.mainPojo = mainPojo;
        this.callback = callback;
    }

    public ReplyListener(Context context, GmsDetailPojo detailPojo,
            PostCommonCallbacks.PostGetDetailCallback callback) {
        this.context = context;
        this.detailPojo = detailPojo;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        SwitchLogger.d(TAG, TAG + "  onclick  ....");
        LoginBusiness loginBusiness = new LoginBusiness(context);
        // Login state is checked on every click with a fresh LoginBusiness, so logging in between
        // clicks takes effect on the next click.
        if (!loginBusiness.isLogon()) {
            loginBusiness.showLoginDialog(null);
        } else {
            if (mainPojo != null) {
                // Replying to the main post: pid is null and the target name is the author's
                // nickname.
                GmsPostsReplyEntity entity = new GmsPostsReplyEntity(
                        mainPojo.getTid(), null, mainPojo.getAuthorEntity()
                                .getNickName());
                this.callback.onDetailSuccess(entity);
            } else if (detailPojo != null) {
                GmsPostsReplyEntity entity = new GmsPostsReplyEntity(
                        detailPojo.getTid(), detailPojo.getpId(),
                        detailPojo.getAuthor());
                this.callback.onDetailSuccess(entity);
            } else {
                // Reached only when both sources are null.
                this.callback.onDetailFail();
            }
        }
    }

}
