/*
 * Shares an item identified by heartId with a chosen contact. excute builds a preview and shows it
 * in a confirm dialog. On OK, the current user's punish status is checked before anything is sent.
 * getContentView fills the shared dialog_share_chat layout with the title rendered as HTML and
 * starts loading the icon asynchronously through a web cache. sendGmsAndJumpToTalk wraps an
 * internal link built from heartId, plus the icon and title, into TalkShareData, sends it through
 * the talk client, then opens TalkActivity for the contact and finishes the current activity.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqCommitDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;

public class SendHeartHoleCommand implements ActionCommand {

    private static final long serialVersionUID = 1L;
    
    /**
     * heartId is used only to build the internal link. heartTitle and heartIcon feed both the
     * preview and the shared data, and either may be null, in which case the preview leaves that
     * part as the layout has it.
     */
    private String heartId, heartTitle, heartIcon;
    
    public SendHeartHoleCommand(String id, String title, String icon) {
        heartId = id;
        heartTitle = title;
        heartIcon = icon;
    }
    
    /**
     * A new preview and dialog are built on every call. Cancel has no callback, so dismissing does
     * nothing further. The OK callback returns true on both paths, whether the punish check
     * stopped the send or the share went out.
     */
    @Override
    public void excute(final Activity activity, final AddressBookData data) {
        View shareView = getContentView(activity);
        new GmqCommitDialog(activity).setContent(shareView).setCancelText(activity.getString(R.string.cancel), null)
                .setOkText(activity.getString(R.string.ok), new GmqCommitDialog.ActionCallBack() {
                    
                    @Override
                    public boolean onAction() {
                        if (!checkUserForTalk(activity, data.getUid())) {
                            return true;
                        }
                        sendGmsAndJumpToTalk(activity, data);
                        return true;
                    }
                })
        .show();
    }
    
    /**
     * The title row is hidden, so the message row carries the only text. heartTitle is parsed with
     * Html.fromHtml, so markup in it is rendered rather than shown literally.
     */
    private View getContentView(Context context) {
        View shareView = LayoutInflater.from(context).inflate(R.layout.dialog_share_chat, null);
        TextView titleTxt = (TextView) shareView.findViewById(R.id.dialog_share_txt_title);
        ImageView iconImg = (ImageView) shareView.findViewById(R.id.dialog_share_img_icon);
        TextView msgTxt = (TextView) shareView.findViewById(R.id.dialog_share_txt_msg);
        titleTxt.setVisibility(View.GONE);
        if (heartTitle != null) {
            msgTxt.setText(Html.fromHtml(heartTitle));
        }
        if (heartIcon != null) {
            showImage(context, iconImg, heartIcon);
        }
        return shareView;
    }
    
    /**
     * The ImageView is passed as the request param and cast back in onDone rather than captured,
     * so the bitmap lands on the view that asked for it. Progress and failure are ignored, so
     * after a failed load the icon keeps whatever the layout shows.
     */
    private void showImage(Context context, ImageView iconImg, String url) {
        WebCache _headWebCache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_user_head_img");
        _headWebCache.get(url, new WebCache.GetCallback() {
            
            @Override
            public void onProgress(String url, int progress, Object param) {
                
            }
            
            @Override
            public void onFail(String url, int reason, Object param) {
                
            }
            
            @Override
            public void onDone(String url, File file, Object param){
                // The cached file is turned into a bitmap through BitmapUtil before it is set on
                // the view.
                Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
                ((ImageView) param).setImageBitmap(bitmap);
            }
        }, iconImg, false);
    }
    
    // punish status 1: talk disabled (except with the official account), 2: in black list
    private boolean checkUserForTalk(Context context, String friendId) {
        // Any status other than 1 or 2 allows the talk. Example: with status 1 and friendId equal
        // to the assistant id, the first test is false and the status-2 test is false, so the
        // method returns true. friendId must be non-null when status is 1, because equals is
        // called on it.
        MineInfoModel userInfo = MineInfoModel.instance();
        int status = userInfo.getPunishStatus();
        final String amigoId = GmqConst.GMQ_ASSISTANT_ID;
        if(1 == status && !friendId.equals(amigoId)) {
            Tip.show(context, R.string.talk_punish_disable);
            return false;
        }else if(2 == status) {
            Tip.show(context, R.string.talk_punish_in_black_list);
            return false;
        }else {
            return true;
        }
    }
    
    /**
     * A null TalkShareData stops here with a tip, nothing is sent and this activity stays open.
     * Otherwise the share is handed to the talk client before the chat screen is started.
     */
    private void sendGmsAndJumpToTalk(Activity activity, AddressBookData data) {
        String url = ActivityURIJumper.getInternalHeartUrl(heartId);
        TalkShareData talkData = TalkShareData.create(url, heartIcon, heartTitle);
        if (talkData == null) {
            Tip.show(activity, R.string.talk_share_data_wrong);
            return;
        }
        GmqTalkClient.instance().talkShare(data.getUid(), talkData);
        
        Intent intent = new Intent(activity, TalkActivity.class);
        intent.putExtra("friend_id", data.getUid());
        intent.putExtra("friend_name", data.getName());
        intent.putExtra("friend_icon", data.getIconURL());
        // The logged-in uid is read through LoginBusiness at send time, and the user's own icon
        // comes from the MineInfoModel singleton.
        intent.putExtra("logon_uid", new LoginBusiness(activity).getAccount().getUid());
        intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
        intent.putExtra("friend_type", 1);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing TalkActivity in the task forward and removes
        // the activities above it, instead of stacking a second one. Then finish closes this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
