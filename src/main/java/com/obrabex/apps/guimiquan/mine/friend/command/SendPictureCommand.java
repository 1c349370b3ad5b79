/*
 * Sends a picture link to a chosen contact. excute asks for confirmation with a prompt that names
 * the contact. On OK, the punish status is checked before anything is sent. sendPicture strips the
 * host from the stored URL, hands the remaining path to the talk client, opens TalkActivity for
 * the contact and finishes the current activity. The picture URL given to the constructor is the
 * only state.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;

import java.net.MalformedURLException;
import java.net.URL;

public class SendPictureCommand implements ActionCommand {

    private static final long serialVersionUID = 1L;
    private String _picUrl;
    
    public SendPictureCommand(String picUrl) {
        _picUrl = picUrl;
    }
    
    @Override
    public void excute(final Activity activity, final AddressBookData data) {
        // The OK callback returns false on both paths, whether the punish check stopped the send
        // or the picture went out. onCancel does nothing.
        GmqAlertDialog dialog = new GmqAlertDialog(activity, "确定将图片发送给" + data.getName() + "?", activity.getString(R.string.ok), activity.getString(R.string.cancel), new GmqAlertDialog.Callback() {

            @Override
            public boolean onOk() {
                if(!checkUserForTalk(activity, data.getUid())) {
                    return false;
                }
                sendPicture(activity, data);
                return false;
            }

            @Override
            public void onCancel() {
                
            }
        });
        
        dialog.show();
    }
    
    private String getPictureUrlwithoutHost() {
        String picUrl;
        try {
            URL url = new URL(_picUrl);
            String urlPath = url.getPath();
            picUrl = urlPath;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            picUrl =_picUrl;
        }
        
        return picUrl;
        
    }
    
    /**
     * The null check is the only guard on the path. A non-null path is sent as is, and then the
     * chat is opened and this activity finished, in that order.
     */
    private void sendPicture(Activity activity, AddressBookData data) {
        GmqTalkClient client = GmqTalkClient.instance();
        String picUrl = getPictureUrlwithoutHost();
        if (picUrl == null) {
            Tip.show(activity, R.string.talk_picture_url_disavailable);
            return;
        }
        client.talkRemotePic(data.getUid(), picUrl);
        
        startTalkIntent(activity, data.getUid(), data.getName(), data.getIconURL(), new LoginBusiness(activity).getAccount().getUid());
        activity.finish();
    }
    
    // punish status 1: talk disabled (except with the official account), 2: in black list
    private boolean checkUserForTalk(Context context, String friendId) {
        // Status 1 still allows sending to the assistant id, status 2 blocks every contact, and
        // any other value passes.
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
     * Puts the contact id, name and icon, plus the logged-in uid and own icon, into the intent.
     * CLEAR_TOP brings an existing TalkActivity in the task forward instead of adding another.
     * Finishing the current activity is left to the caller.
     */
    private void startTalkIntent(Activity activity, String userId, String title, String frinedIcon, String mineUid) {
        Intent intent = new Intent(activity, TalkActivity.class);
        intent.putExtra("friend_id", userId);
        intent.putExtra("friend_name", title);
        intent.putExtra("friend_icon", frinedIcon);
        intent.putExtra("logon_uid", mineUid);
        intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

}
