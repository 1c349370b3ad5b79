/*
 * Shares a topic with a chosen contact. excute wraps a preview in a confirm dialog, and on OK
 * checks the user's punish status before sending. The preview uses the dialog_share_chat layout
 * with the title row hidden, the description as plain text, and an icon fetched asynchronously
 * through a web cache. sendTopicAndJumpToTalk turns the topic id into an internal link, wraps it
 * with icon and description into TalkShareData, sends it, then opens TalkActivity for the contact
 * and finishes the current activity.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class SendTopicCommand implements ActionCommand {
    private static final long serialVersionUID = 1L;
    
    /**
     * _topicId feeds only the internal link. _topicDesc and _topicIcon appear in both the preview
     * and the shared data, and a null value is skipped in the preview.
     */
    private String _topicId,_topicDesc,_topicIcon;
    
    public SendTopicCommand(String topicId, String topicDesc, String topicIcon){
        _topicId = topicId;
        _topicDesc = topicDesc;
        _topicIcon = topicIcon;
    }

    /**
     * A new preview and dialog are built each time. Cancel carries no callback. The OK callback
     * returns true on both the blocked path and the sent path.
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
                        sendTopicAndJumpToTalk(activity, data);
                        return true;
                    }

                }).show();
    }
    
    /**
     * With the title row hidden, the description is the only text. It is set as plain text, not
     * parsed as HTML.
     */
    private View getContentView(Context context) {
        View shareView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_share_chat, null);
        TextView titleTxt = (TextView) shareView
                .findViewById(R.id.dialog_share_txt_title);
        ImageView iconImg = (ImageView) shareView
                .findViewById(R.id.dialog_share_img_icon);
        TextView msgTxt = (TextView) shareView
                .findViewById(R.id.dialog_share_txt_msg);
        titleTxt.setVisibility(View.GONE);
        if (_topicDesc != null) {
            msgTxt.setText(_topicDesc);
        }
        if (_topicIcon != null) {
            showImage(context, iconImg, _topicIcon);
        }
        return shareView;
    }
    
    /**
     * The ImageView is handed over as the param and cast back in onDone, so the bitmap reaches the
     * requesting view. Since onProgress and onFail do nothing, a failed fetch leaves the default
     * image in place.
     */
    private void showImage(Context context, ImageView iconImg, String url) {
        WebCache _headWebCache = WebCacheCfg.getInstance().getWebCache(context,
                "type_cache_user_head_img");
        _headWebCache.get(url, new WebCache.GetCallback() {

            @Override
            public void onProgress(String url, int progress, Object param) {

            }

            @Override
            public void onFail(String url, int reason, Object param) {

            }

            @Override
            public void onDone(String url, File file, Object param) {
                // The cached file becomes a bitmap via BitmapUtil before being shown.
                Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
                ((ImageView) param).setImageBitmap(bitmap);
            }
        }, iconImg, false);
    }
    
    // punish status 1: talk disabled (except with the official account), 2: in black list
    private boolean checkUserForTalk(Context context, String friendId) {
        // Only status 1 and 2 block: status 1 lets the assistant id through, status 2 stops every
        // contact, and anything else returns true. A null friendId would fail at equals when
        // status is 1.
        MineInfoModel userInfo = MineInfoModel.instance();
        int status = userInfo.getPunishStatus();
        final String amigoId = GmqConst.GMQ_ASSISTANT_ID;
        if (1 == status && !friendId.equals(amigoId)) {
            Tip.show(context, R.string.talk_punish_disable);
            return false;
        } else if (2 == status) {
            Tip.show(context, R.string.talk_punish_in_black_list);
            return false;
        } else {
            return true;
        }
    }

    /**
     * A null TalkShareData ends the method with a tip before any send, keeping this activity open.
     * On success the share goes to the talk client first and the chat is started afterwards.
     */
    private void sendTopicAndJumpToTalk(Activity activity, AddressBookData data) {
        String url = ActivityURIJumper.getInternalTopicUrl(_topicId);
        TalkShareData talkData = TalkShareData.create(url, _topicIcon,
                _topicDesc);
        if (talkData == null) {
            Tip.show(activity, R.string.talk_share_data_wrong);
            return;
        }

        GmqTalkClient.instance().talkShare(data.getUid(), talkData);
        Intent intent = new Intent(activity, TalkActivity.class);
        intent.putExtra("friend_id", data.getUid());
        intent.putExtra("friend_name", data.getName());
        intent.putExtra("friend_icon", data.getIconURL());
        // The uid comes from LoginBusiness when the share is sent, and the own icon from the
        // MineInfoModel singleton.
        intent.putExtra("logon_uid",
                new LoginBusiness(activity).getAccount().getUid());
        intent.putExtra("logon_icon", MineInfoModel.instance()
                .getIcon());
        intent.putExtra("friend_type",
                1);
        // CLEAR_TOP brings an existing TalkActivity in the task forward, removing the activities
        // above it. finish runs only after startActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
