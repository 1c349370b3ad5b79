/*
 * Shares an in-app thread link for one stored id with a chosen contact after the user confirms.
 * excute inflates a preview, shows it in a confirm dialog, and on OK runs the punish-status check
 * and then the send. The preview hides the title row, renders the description as HTML, and fetches
 * the icon through a web cache. Sending builds the thread URL from the id, posts TalkShareData to
 * the friend, opens TalkActivity for that friend and finishes the caller. All state is the three
 * constructor-set Strings.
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

public class SendGmsCommand implements ActionCommand {

    private static final long serialVersionUID = 1L;
    /**
     * Only input to the thread URL built at send time.
     */
    private String _gmsId;
    /**
     * May hold HTML markup: it is rendered with Html.fromHtml in the preview but passed unrendered
     * as the share text.
     */
    private String _gmsDesc;
    /**
     * Null skips the preview image; the value is also the icon of the shared message.
     */
    private String _gmsIcon;
    
    public SendGmsCommand(String gmsId, String gmsDesc, String gmsIcon) {
        _gmsId = gmsId;
        _gmsDesc = gmsDesc;
        _gmsIcon = gmsIcon;
    }
    
    @Override
    public void excute(final Activity activity, final AddressBookData data) {
        // The icon download begins here, while the dialog is being built.
        View shareView = getContentView(activity);

        new GmqCommitDialog(activity)
                .setContent(shareView)
                .setCancelText(activity.getString(R.string.cancel), null)
                .setOkText(activity.getString(R.string.ok), new GmqCommitDialog.ActionCallBack(){
                    @Override
                    public boolean onAction() {
                        // A refused check has already shown its tip; true is returned in both
                        // branches.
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
        
        // The title row is hidden, unlike the goods share, which fills it.
        titleTxt.setVisibility(View.GONE);
        
        if(null != _gmsDesc)
            msgTxt.setText(Html.fromHtml(_gmsDesc));
        
        if(null != _gmsIcon)
            showImage(context, iconImg, _gmsIcon);
         
        return shareView;
        
    }
    
    /**
     * The target ImageView is passed as the request param and cast back in onDone. Failures and
     * progress are ignored, leaving the view unchanged.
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
     * Status 2 refuses every friend; status 1 refuses all but GMQ_ASSISTANT_ID; any other value
     * allows. Example: status 0 returns true with no tip.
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
        // Only the id goes into the URL; the description is used just as the share text.
        String url = ActivityURIJumper.getInternalThreadUrl(_gmsId);
        TalkShareData talkShareData = TalkShareData.create(url, _gmsIcon, _gmsDesc);
        
        // No share data means a tip only: no message, no navigation, the caller stays open.
        if(null == talkShareData) {
            Tip.show(activity, R.string.talk_share_data_wrong);
        } else {
            
            // The message is handed off before the chat screen starts.
            GmqTalkClient.instance().talkShare(data.getUid(), talkShareData);
            
            Intent intent = new Intent(activity, TalkActivity.class);
            intent.putExtra("friend_id", data.getUid());
            intent.putExtra("friend_name", data.getName());
            intent.putExtra("friend_icon", data.getIconURL());
            intent.putExtra("logon_uid", (new LoginBusiness(activity)).getAccount().getUid());
            intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
            intent.putExtra("friend_type", 1);

            // CLEAR_TOP removes activities above an existing TalkActivity; finishing the caller
            // keeps Back from returning to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();    
        }
    }
}
