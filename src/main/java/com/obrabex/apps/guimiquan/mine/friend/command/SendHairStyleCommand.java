/*
 * Shares an in-app hairstyle detail link with a chosen contact after the user confirms. excute
 * inflates a preview, puts it in a confirm dialog, and on OK checks the account's punish status
 * and then sends. The preview hides the title row, renders the title as HTML, and loads the icon
 * through a web cache. Sending builds a detail URL from the id and title, posts TalkShareData to
 * the friend, opens TalkActivity for that friend and finishes the caller. Its three String fields
 * are fixed at construction.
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

/**
 * 发型
 *
 */
public class SendHairStyleCommand implements ActionCommand {

    private static final long serialVersionUID = 1L;
    /**
     * Used three ways: rendered as HTML in the preview, passed into the detail URL, and sent as
     * the share text.
     */
    private String hairTitle;
    /**
     * Null skips the preview image; it is also the icon of the shared message.
     */
    private String hairIcon;
    /**
     * Combined with hairTitle to build the detail URL.
     */
    private String hairId;
    
    /**
     * Parameters arrive as id, title, icon; the field assignments below follow a different order,
     * which has no effect.
     */
    public SendHairStyleCommand(String hairId, String hairTitle, String hairIcon) {
        this.hairId = hairId;
        this.hairIcon = hairIcon;
        this.hairTitle = hairTitle;
    }
    
    @Override
    public void excute(final Activity activity, final AddressBookData data) {
        // The icon download starts while the dialog is being set up.
        View shareView = getContentView(activity);

        new GmqCommitDialog(activity)
                .setContent(shareView)
                .setCancelText(activity.getString(R.string.cancel), null)
                .setOkText(activity.getString(R.string.ok), new GmqCommitDialog.ActionCallBack(){
                    @Override
                    public boolean onAction() {
                        // On refusal the check has already shown its tip; onAction returns true in
                        // both cases.
                        if(checkUserForTalk(activity, data.getUid())) {
                            sendGmsAndJumpToTalk(activity, data);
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
        
        // Only the message text and the icon remain visible.
        titleTxt.setVisibility(View.GONE);
        
        if(null != hairTitle) {
            // HTML tags in the title are rendered, while the raw title is what gets sent.
            msgTxt.setText(Html.fromHtml(hairTitle));
        }
        
        if(null != hairIcon) {
            showImage(context, iconImg, hairIcon);
        }
         
        return shareView;
        
    }
    
    /**
     * The ImageView is the request's param and is cast back in onDone. Empty onFail and onProgress
     * leave the image as inflated when loading fails.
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
                Bitmap bitmap = BitmapUtil.getSuitableBitmap(newFile);
                ((ImageView)param).setImageBitmap(bitmap);
            }
        }, iconImg, false);
    }
    
    /**
     * Status 2 refuses everyone, status 1 refuses all but GMQ_ASSISTANT_ID, other values allow.
     * Example: status 1 with GMQ_ASSISTANT_ID returns true with no tip.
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
    
    private void sendGmsAndJumpToTalk(Activity activity, AddressBookData data) {
        // The detail URL takes both the id and the title, unlike the thread and goods links, which
        // take only an id.
        String url = ActivityURIJumper.getInternalHairStyleDetailUrl(hairId, hairTitle);
        TalkShareData talkShareData = TalkShareData.create(url, hairIcon, hairTitle);
        
        // A null result shows a tip and stops: no message, no navigation.
        if(null == talkShareData) {
            Tip.show(activity, R.string.talk_share_data_wrong);
        } else {
            
            // The share is handed to the talk client before the chat activity starts.
            GmqTalkClient.instance().talkShare(data.getUid(), talkShareData);
            
            Intent intent = new Intent(activity, TalkActivity.class);
            intent.putExtra("friend_id", data.getUid());
            intent.putExtra("friend_name", data.getName());
            intent.putExtra("friend_icon", data.getIconURL());
            intent.putExtra("logon_uid", (new LoginBusiness(activity)).getAccount().getUid());
            intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
            intent.putExtra("friend_type", 1);

            // CLEAR_TOP removes activities stacked above an existing TalkActivity; finish() closes
            // the caller so Back skips it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();    
        }
    }

}
