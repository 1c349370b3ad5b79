/*
 * Gates the start of a post from the shop channel. With no network it shows a tip, and without
 * login it shows the login dialog; only then does it check whether the current account is a shop.
 * Shop accounts go through FunctionControlBusiness.goPostGms, whose Runnable opens
 * PostIndexActivity. Other accounts get a confirmation dialog whose OK opens the shop registration
 * screen, with the same PostIndexActivity intent as its target. Both routes build that intent in
 * toPostIndexFromShop, so its extras match either way, and one lazily created instance is shared
 * through initShopAddPostLogic.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.shop.MineInfoShopEditActivity;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class ShopAddPostLogic {

    /**
     * Created on the first initShopAddPostLogic call and reused after; the class keeps no per-call
     * state, so one instance serves every caller.
     */
    private static ShopAddPostLogic shopAddPostLogic = null;
    private final String LOG_TAG = ShopAddPostLogic.class.getSimpleName();

    private ShopAddPostLogic() {
    }

    public static ShopAddPostLogic initShopAddPostLogic() {
        if (shopAddPostLogic == null) {
            shopAddPostLogic = new ShopAddPostLogic();
        }
        return shopAddPostLogic;
    }

    /**
     * classId and topicTitle may be null. isTopicPost decides whether topicTitle, or classId and
     * isFromChannel, reach the intent. The callers in this package already check login, and the
     * check here repeats it.
     */
    public void publishPostBusiness(final Context context, final String classId, final boolean isTopicPost, final String topicTitle, final boolean isFromChannel) {

        if (!NetUtil.isConnected(context)) {
            Tip.show(context, context.getResources().getString(R.string.network_not_connected));
            return;
        }
        LoginBusiness loginBusiness = new LoginBusiness(context);
        if (!loginBusiness.isLogon()) {
            loginBusiness.showLoginDialog(null);
            return;
        }

        SwitchLogger.d(LOG_TAG, LOG_TAG + " isShop：" + MineInfoModel.instance().isShop());

        if (MineInfoModel.instance().isShop()) {
            // The Runnable is handed over rather than run here, so goPostGms decides whether and
            // when PostIndexActivity starts.
            FunctionControlBusiness.getInstance().goPostGms(context, new Runnable() {

                @Override
                public void run() {
                    Intent intent = toPostIndexFromShop(context, classId, isTopicPost, topicTitle, isFromChannel);
                    context.startActivity(intent);
                }
            });
        } else {
            showBusinessDialog(context, classId, isTopicPost, topicTitle, isFromChannel);
        }
    }


    private void showBusinessDialog(final Context context, final String classId, final boolean isTopicPost, final String topicTitle, final boolean isFromChannel) {
        String content = context.getResources().getString(R.string.gms_shop_content_tips);
        String str_ok = context.getResources().getString(R.string.ok);
        String str_cancel = context.getResources().getString(R.string.cancel);
        GmqAlertDialog alertDialog = new GmqAlertDialog(context, content, str_ok, str_cancel, new GmqAlertDialog.Callback() {

            @Override
            public boolean onOk() {
                // The post screen intent is built now and wrapped by
                // getJumpRegisterIntentWithTargetIntent, so the registration screen receives it as
                // its target.
                Intent intent = MineInfoShopEditActivity.getJumpRegisterIntentWithTargetIntent(context,
                        toPostIndexFromShop(context,classId, isTopicPost, topicTitle, isFromChannel));
                context.startActivity(intent);
                return false;
            }

            @Override
            public void onCancel() {
            }
        });
        // onCancel does nothing and the dialog is not cancelable, so the user has to press one of
        // the two buttons to leave it.
        alertDialog.setCancelble(false);
        alertDialog.show();
    }

    /**
     * Topic posts carry only topicTitle. Other posts carry post_add_from_chanel, plus
     * post_add_type when classId is non-empty: for example, null becomes "" and no post_add_type
     * is put, while "12" puts post_add_type=12. post_add_from_business is set in every case.
     */
    private Intent toPostIndexFromShop( Context context,String classId, boolean isTopicPost, String topicTitle,boolean isFromChannel) {
        Intent intent = new Intent();
        if (isTopicPost) {
            intent.putExtra("topicTitle", topicTitle);
        } else {
            intent.putExtra("post_add_from_chanel",isFromChannel);
            classId = classId==null?"":classId;
            if (!classId.equals("")) {
                intent.putExtra("post_add_type", classId);
            }
        }
        intent.putExtra("post_add_from_business", true);
        intent.setClass(context, PostIndexActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing PostIndexActivity in the task to the top and
        // closes the activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
