/*
 * Shares an in-app goods link for one stored id with a chosen contact after the user confirms.
 * excute builds a preview view, shows it inside a confirm dialog, and on OK checks the punish
 * status before sending. Unlike the other share commands, the preview fills the title row with a
 * fixed goods-share string and shows the description as plain text. Sending builds the goods URL
 * from the id, posts TalkShareData to the friend through GmqTalkClient, starts TalkActivity for
 * that friend and finishes the caller. The three Strings are set once in the constructor.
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

public class SendGoodsCommand implements ActionCommand {

    private static final long serialVersionUID = 1L;
    /**
     * Only used to build the goods URL when sending.
     */
    private String _goodsId;
    /**
     * Shown unformatted in the preview and sent as the share text; null leaves the message view as
     * inflated.
     */
    private String _goodsDesc;
    /**
     * Icon URL for the preview and the shared message; null skips loading the preview image.
     */
    private String _goodsIcon;
    
    public SendGoodsCommand(String goodsId, String goodsDesc, String goodsIcon) {
        _goodsId = goodsId;
        _goodsDesc = goodsDesc;
        _goodsIcon = goodsIcon;
    }
    
    @Override
    public void excute(final Activity activity, final AddressBookData data) {
        // The preview is built before the dialog, so the icon request is already running when the
        // dialog shows.
        View shareView = getContentView(activity);

        new GmqCommitDialog(activity)
                .setContent(shareView)
                .setCancelText(activity.getString(R.string.cancel), null)
                .setOkText(activity.getString(R.string.ok), new GmqCommitDialog.ActionCallBack(){
                    @Override
                    public boolean onAction() {
                        // When the check fails, its tip is the only feedback; onAction still
                        // returns true.
                        if(checkUserForTalk(activity, data.getUid())) {
                            sendShopAndJumpToTalk(activity, data);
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
        
        // The title row stays visible here, filled from a string resource instead of from the
        // command's data.
        titleTxt.setText(context.getString(R.string.talk_share_goods_title));
        
        if(null != _goodsDesc)
            msgTxt.setText(_goodsDesc);
        
        if(null != _goodsIcon)
            showImage(context, iconImg, _goodsIcon);
         
        return shareView;
        
    }
    
    /**
     * The ImageView is supplied as the request param and recovered by casting in onDone. onFail
     * and onProgress are empty, so a failed fetch leaves the image untouched.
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
                // The decoded size is left to BitmapUtil.getSuitableBitmap working on the cached
                // file.
                Bitmap bitmap = BitmapUtil.getSuitableBitmap(newFile);
                ((ImageView)param).setImageBitmap(bitmap);
            }
        }, iconImg, false);
    }
    
    /**
     * Status 1 allows only GMQ_ASSISTANT_ID, status 2 allows no one, any other status allows
     * everyone. Example: status 1 and an ordinary friend show the punish tip and return false.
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
    
    private void sendShopAndJumpToTalk(Activity activity, AddressBookData data) {
        // The goods URL comes from the id alone; the description only becomes share text.
        String url = ActivityURIJumper.getInternalGoodsUrl(_goodsId);
        TalkShareData talkShareData = TalkShareData.create(url, _goodsIcon, _goodsDesc);
        
        // Null share data stops the flow with a tip, and the caller stays open.
        if(null == talkShareData) {
            Tip.show(activity, R.string.talk_share_data_wrong);
        } else {
            
            // The share is passed to the talk client first, then the chat opens.
            GmqTalkClient.instance().talkShare(data.getUid(), talkShareData);
            
            Intent intent = new Intent(activity, TalkActivity.class);
            intent.putExtra("friend_id", data.getUid());
            intent.putExtra("friend_name", data.getName());
            intent.putExtra("friend_icon", data.getIconURL());
            // The logged-in uid is read through a new LoginBusiness instance on each send.
            intent.putExtra("logon_uid", (new LoginBusiness(activity)).getAccount().getUid());
            intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
            intent.putExtra("friend_type", 1);

            // CLEAR_TOP clears activities above an existing TalkActivity, and finish() removes the
            // caller from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();    
        }
    }
}
