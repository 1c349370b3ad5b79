/*
 * Shares an in-app web link, built from a target URL and title, with one chosen contact after the
 * user confirms. excute builds a preview view, wraps it in a confirm dialog, and on OK checks the
 * account's punish status before sending. The preview hides the title row, shows the title as
 * plain message text, and loads the icon through a web cache. Sending turns the URL and title into
 * a TalkShareData message for the friend, opens TalkActivity for that friend, and finishes the
 * calling activity. The three String fields are set once by the constructor and read by every
 * later step.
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
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;

public class SendBeautySecretCommand implements ActionCommand {

    /**
     * Because ActionCommand extends Serializable, the command keeps only String state alongside
     * this fixed version id.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Icon URL, used for the preview image and as the icon of the shared message; null skips the
     * preview image.
     */
    private String _bsIcon;
    /**
     * Used three ways: as preview text, inside the built H5 link, and as the share text.
     */
    private String _title;
    /**
     * Read only when sending, as input to ActivityURIJumper.getInternalH5.
     */
    private String _targetUrl;
    
    public SendBeautySecretCommand(String targetUrl, String title, String bsIcon) {
        _targetUrl = targetUrl;
        _title = title;
        _bsIcon = bsIcon;
    }
    
    @Override
    public void excute(final Activity activity, final AddressBookData data) {
        // Building the view here starts the icon request when the dialog is created, before the
        // user confirms.
        View shareView = getContentView(activity);

        new GmqCommitDialog(activity)
                .setContent(shareView)
                .setCancelText(activity.getString(R.string.cancel), null)
                .setOkText(activity.getString(R.string.ok), new GmqCommitDialog.ActionCallBack(){
                    @Override
                    public boolean onAction() {
                        // checkUserForTalk shows its own tip when it refuses, so nothing more is
                        // shown here; onAction returns true whether or not the share went out.
                        if(checkUserForTalk(activity, data.getUid())) {
                            sendBsAndJumpToTalk(activity, data);
                        }
                        return true;
                    }
                    
                })
            .show();
    }
    
    private View getContentView(Context context) {
        View shareView = LayoutInflater.from(context).inflate(R.layout.dialog_share_chat, null);
        
        TextView titleTxt = (TextView)shareView.findViewById(R.id.dialog_share_txt_title);
        ImageView iconImg = (ImageView)shareView.findViewById(R.id.dialog_share_img_icon);
        TextView msgTxt = (TextView)shareView.findViewById(R.id.dialog_share_txt_msg);
        
        // Only the message text and the icon are visible in this preview.
        titleTxt.setVisibility(View.GONE);
        
        if(null != _title)
            msgTxt.setText(_title);
        
        if(null != _bsIcon)
            showImage(context, iconImg, _bsIcon);
         
        return shareView;
        
    }
    
    /**
     * The ImageView travels as the request's param and is read back in onDone, so one callback
     * works for any view. onProgress and onFail do nothing, so a failed download leaves the image
     * as inflated.
     */
    private void showImage(Context context, ImageView iconImg, String url){
        WebCache _headWebCache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_user_head_img");
        
        _headWebCache.get(url, new WebCache.GetCallback() {
            
            @Override
            public void onProgress(String url, int percent, Object param) {
            }
            
            @Override
            public void onFail(String url, int errorId, Object param) {
            }
            
            @Override
            public void onDone(String url, File newFile, Object param) {
                // The bitmap is decoded from the cached file by BitmapUtil.getSuitableBitmap, not
                // from the URL directly.
                Bitmap bitmap = BitmapUtil.getSuitableBitmap(newFile);
                ((ImageView)param).setImageBitmap(bitmap);
            }
        }, iconImg, false);
    }
    
    /**
     * Status 1 blocks sending unless the friend is GMQ_ASSISTANT_ID, status 2 blocks every friend,
     * any other value allows. Example: status 1 with the assistant returns true; status 2 with the
     * assistant shows the blacklist tip and returns false.
     */
    private boolean checkUserForTalk(Context context, String friendId) {
        int punishStatus = MineInfoModel.instance().getPunishStatus();
        boolean canSend = false;
        if(1 == punishStatus && !friendId.equals(GmqConst.GMQ_ASSISTANT_ID))
            Tip.show(context, R.string.talk_punish_disable);
        else if(2 == punishStatus)
            Tip.show(context, R.string.talk_punish_in_black_list);
        else
            canSend = true;
        return canSend;
    }
    
    private void sendBsAndJumpToTalk(Activity activity, AddressBookData data) {
        ULog.d("_targetUrl=" + _targetUrl);
        // The raw target URL and the resulting in-app address are both logged, so a bad link can
        // be traced.
        String url = ActivityURIJumper.getInternalH5(_targetUrl, _title);
        ULog.d("url:" + url);
        TalkShareData talkShareData = TalkShareData.create(url, _bsIcon, _title);
        
        // When no share data is created, only a tip appears: nothing is sent and the activity
        // stays open.
        if(null == talkShareData) {
            Tip.show(activity, R.string.talk_share_data_wrong);
        } else {
            
            // The share goes to the talk client before the chat screen is started.
            GmqTalkClient.instance().talkShare(data.getUid(), talkShareData);
            
            Intent intent = new Intent(activity, TalkActivity.class);
            intent.putExtra("friend_id", data.getUid());
            intent.putExtra("friend_name", data.getName());
            intent.putExtra("friend_icon", data.getIconURL());
            // The logged-in uid comes from a fresh LoginBusiness account lookup, and the user's
            // icon from MineInfoModel.
            intent.putExtra("logon_uid", (new LoginBusiness(activity)).getAccount().getUid());
            intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
            intent.putExtra("friend_type", 1);

            // With CLEAR_TOP, an existing TalkActivity in the task has the activities above it
            // removed. finish() then closes the calling activity, so Back does not return to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();    
        }
    }
}
