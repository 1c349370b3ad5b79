/*
 * Drives the reply box on a post detail screen. Its click handlers collect the text, at most one
 * picture, the @-friend list and the anonymous flag into the activity's reply entity, then submit
 * it. sendReply screens and locks each attempt, then either uploads the picture first through
 * uploadImg, whose success for the last index calls sendPostContent, or posts plain text at once.
 * The hosting activity must forward picker and photo-wall results to onActivityResult; picked
 * images are compressed and then added to the activity's picture list. Most shared state lives on
 * the activity: the picture list, the friends list and the reply entity, which this class reads
 * and clears.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.FirstGetScoreDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailPojo;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.mine.friend.MineAtFriendsIndexActivity;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.post.PostModel;
import com.obrabex.apps.guimiquan.post.common.DialogGridPicShow;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.PostCommonPictureWall;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.imageLoader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmsReplyMgr {
    private final String TAG = GmsReplyMgr.class.getSimpleName();
    
    /**
     * Used by sendContentSuccess as a modulus on the loaded list size, to tell whether the list
     * ends exactly on a full page.
     */
    private final int REPLY_PAGE_SIZE = 10;
    /**
     * Cap on attached pictures; the add-image and local-picture handlers stop opening the photo
     * wall once the activity's picture list reaches this size.
     */
    private final int REPLY_IMG_MAX_SIZE = 1;
    
    private GmsDetailActivity activity = null;
    private GmsReplyMsgView   replyView = null;
    private GmsReplyLogic     replyLogic = null;
    /**
     * Time in milliseconds of the last accepted send; sendReply drops any attempt less than 3000
     * ms after it.
     */
    private long  beforeTime = 0L;
    /**
     * Notified through onSendSuccess only after a reply posts and the form has been reset.
     */
    private DialogGmsReply.Callback callback = null;
    
    private PostLogic  postLogic = null;
    private PostCommonPictureWall pictureWall = null;
    
    // 防止重复发送
    private boolean isSend = false;
    
    /**
     * Kept after an upload starts so that the failure dialog can retry one index on the same
     * uploader.
     */
    private FileUploader imageUploader = null;
    /**
     * Holds the parsed server response for each uploaded image; it is recreated on each upload run
     * and serialized into the reply entity when the last index succeeds.
     */
    private JSONArray imagesInfoArray;
 
    public PostLogic getPostLogic() {
        return postLogic;
    }

    public GmsReplyMgr(GmsDetailActivity activity, GmsReplyMsgView replyView, DialogGmsReply.Callback callback){
        this.activity = activity;
        this.replyView = replyView;
        this.callback = callback;
        
        // The picture-load listener sends each loaded image file into the same compression step
        // that photo-wall picks use.
        postLogic = new PostLogic(activity, new PicShowListener());
        
        replyLogic = new GmsReplyLogic(activity);
        pictureWall = new PostCommonPictureWall(activity, new CompressCallback());
        
        // Listeners are attached last, after replyLogic, postLogic and pictureWall exist, because
        // the handlers use them.
        initClickEvent();
    }
    
    private void initClickEvent(){
        replyView.getReplyLocalPic().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before showing the picture panel, checks that the SD card is ready and has at
                // least 10 MB (10*1024*1024 bytes) free; if either check fails, the panel is
                // hidden.
                if(!FileUtil.isSDCardReady()){
                    Tip.show(activity,"请插入SD卡");
                    replyView.hidePicLayout();
                    return;
                }
                long availdableSize = DeviceInfo.getSDCardAvailableSize();
                if(availdableSize < 10*1024*1024L){
                    Tip.show(activity,"没有足够的存储空间");
                    replyView.hidePicLayout();
                    return;
                }
                replyView.showPicLayout();
                // With a picture already attached, the panel is shown but the photo wall is not
                // opened; with none attached, selectNum is 1 - 0 = 1.
                if(activity.getPicList().size() >= REPLY_IMG_MAX_SIZE){
                    return;
                }
                // Set before a picker is launched; selectPicSuccess and selectPicFail reset it to
                // false.
                activity.setClickPic(true);
                int selectNum = 1 - activity.getPicList().size();
                startPhotoWall(selectNum);
            }
        });
        
        replyView.getReplyDeleteImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes through replyLogic, and the view is updated only from the success
                // callback in DeleteReplyImage.
                replyLogic.deleteFile(new DeleteReplyImage());
            }
        });

        // 提交数据
        replyView.getSendText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isShowLoginDialog reports true, the send stops here; sendReply checks logon
                // again on its own.
                boolean isShow = PostLogic.isShowLoginDialog(activity);
                if(isShow){
                    return;
                }
                sendReply();
            }
        });
        
        replyView.getReplyPicImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previews only the first path in the picture list; with an empty list the tap
                // does nothing.
                if(activity.getPicList().size() != 0){
                    DialogGridPicShow picShow = new DialogGridPicShow(activity, activity.getPicList().get(0));
                    picShow.show();
                }
            }
        });
        addImageClick();
        atFriendsClick();
        anonmyClick();
    }
    
    private void addImageClick(){
        replyView.getReplyAddImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 超过跳出提示框
                if(activity.getPicList().size() >= REPLY_IMG_MAX_SIZE){
                    Tip.show(activity,activity.getString(R.string.repy_pic_exist_tip_text));
                }else{
                    // Example: with the cap at 1 and no picture yet, selectNum is 1 - 0 = 1, so
                    // the photo wall allows a single pick.
                    int selectNum = REPLY_IMG_MAX_SIZE - activity.getPicList().size();
                    startPhotoWall(selectNum );
                }
            }
        });
    }
    
    private void atFriendsClick(){
        replyView.getReplyAtFriendsBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous replies cannot @ friends, so the picker is blocked while the anonymous
                // box is checked.
                if(replyView.getReplyAnonymCheck().isChecked()){
                    String tips = activity.getResources().getString(R.string.posts_anonmy_to_friends);
                    Tip.show(activity, tips);
                    return;
                }
                MtaNewCfg.count(activity, "v190_at_friend", "v190_at_reply");
                activity.setClickPic(true);
                Intent intent = new Intent(activity, MineAtFriendsIndexActivity.class);
                Bundle bundle = new Bundle();
                // Passes the current selection into the picker; the cast requires friendsList to
                // be an ArrayList at runtime.
                bundle.putStringArrayList(MineAtFriendsIndexActivity.AT_FRIENDS_LIST_KEY, (ArrayList<String>)activity.friendsList);
                intent.putExtras(bundle );
                // The request code must match the one checked in onActivityResult.
                activity.startActivityForResult(intent,PostConstant.AT_FREINDS_REQUEST_CODE);
            }
        });
    }
    
    private void anonmyClick(){
        replyView.getReplyAnonymCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SwitchLogger.d(TAG, TAG + " anonmyClick friends size:" + activity.friendsList.size());
                // Checking the box with no friends selected only greys out the @ button; with
                // friends selected it asks for confirmation first; unchecking restores the normal
                // button.
                if(isChecked){
                    if(activity.friendsList.size() <= 0){
                        replyView.getReplyAtFriendsBtn().setImageResource(R.drawable.btn_at_friends_disable);
                    }else{
                        createAnonmyTips();
                    }
                }else{
                    replyView.getReplyAtFriendsBtn().setImageResource(R.drawable.btn_at_friends_selector);
                }
            }
        });
    }
    
    private void createAnonmyTips(){
        String content = "匿名发表将取消@好友，是否继续？";       
        
        GmqAlertDialog dialog = new GmqAlertDialog(activity, content, 
                "确 定", 
                "取消", 
                new GmqAlertDialog.Callback() {
                    
                    @Override
                    public void onCancel() {
                        // Declining unchecks the box, which runs the change listener again with
                        // false and restores the @ button image.
                        replyView.getReplyAnonymCheck().setChecked(false);
                    }
                    
                    @Override
                    public boolean onOk() {
                        // Accepting clears the selected friends and the limit indicator, so an
                        // anonymous reply carries no @ list.
                        replyView.hideAtFriendsLimit();
                        activity.friendsList.clear();
                        replyView.getReplyAtFriendsBtn().setImageResource(R.drawable.btn_at_friends_disable);
                        return false;
                    }
                });
       // Not cancelable, so the checkbox state is always settled by one of the two buttons.
       dialog.setCancelble(false);
       dialog.show();
    }
    
    private void sendReply() {
        if(isSend){ // 防止连续快速点击,已经发送
            return;
        }
        // Order of steps: collapse the panels, validate the text, build the entity, check login
        // and network, throttle, then lock with isSend before dispatching.
        replyView.hideFaceLayout();
        replyView.hidePicLayout();
        String content = replyView.getSmileEditText().getText().toString().trim();
        
        // The trimmed text is passed through PostLogic.getReplyContent along with the current
        // reply target; only an empty result stops the send.
        content = PostLogic.getReplyContent(activity.replyEntity, content);
        if (content.equals("")) {
            Tip.show(activity, activity.getResources().getString(R.string.reply_content_null_tip));
            return;
        }
        // With no reply target chosen, the reply goes to the main post, built from its tid, a null
        // second argument and the author's nickname.
        if(activity.replyEntity == null){
            activity.replyEntity = new GmsPostsReplyEntity(activity.getMainPojo().getTid(),null,activity.getMainPojo().getAuthorEntity().getNickName());
        }
        
        LoginBusiness login = new LoginBusiness(activity);
        Account account = login.getAccount();
        // When the user is not logged on, the method returns silently; the entity may already have
        // been created above.
        if (!login.isLogon()) {
            return;
        }
        activity.replyEntity.setAuth(account.getAuth());
        activity.replyEntity.setPauth(account.getPauth());
        activity.replyEntity.setContent(content);
        activity.replyEntity.setAtFriendsList(activity.friendsList);
        boolean isAnon = replyView.getReplyAnonymCheck().isChecked();
        // Anonymity is sent as the string "1" or "0".
        String anonmy = isAnon == true ?"1":"0";
        activity.replyEntity.setAnoymous(anonmy);
        if (!NetUtil.isConnected(activity)) {
            Tip.show(activity, activity.getResources().getString(R.string.connect_failed));
            return;
        }
        // Example: an attempt at 10000 ms after one accepted at 8000 ms is dropped, since 2000 <
        // 3000. Every return above this point happens before isSend is set, so a rejected attempt
        // leaves the form sendable.
        long currentTime = System.currentTimeMillis();
        if (currentTime - beforeTime < 3000) {
            return;
        }
        isSend = true;
        beforeTime = currentTime;
        
        // Replies with a picture go through uploadImg and are posted when the last upload
        // succeeds; text-only replies show a loading dialog and post at once.
        if (activity.getPicList().size() > 0) {
            uploadImg();
        } else {
            GmqLoadingDialog.create(activity ,activity.getResources().getString(R.string.reply_loading_text) );
            sendPostContent();
        }
    }

    private void uploadImg(){
        // Picture uploads are covered by the progress dialog, not the loading dialog.
        if(!replyView.dialogReplyProgress.isShowing()){
            replyView.dialogReplyProgress.show();
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Each picture path becomes a file Uri in list order, so upload indexes match positions in
        // the picture list.
        for (int i = 0,len = activity.getPicList().size();i < len;i++) {
            String filePath = activity.getPicList().get(i);
            File tempFile = new File(filePath);
            Uri uri = Uri.fromFile(tempFile);
            uris.add(uri);
        }
        
        final int imgSize = uris.size();
        // Starts the display at 0 percent of image 0 out of imgSize, before the first progress
        // event arrives.
        replyView.dialogReplyProgress.updateProgress(0, 0, imgSize);
        
        imagesInfoArray = new JSONArray();
        FileUploader.UploadCallback callback = new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(int index, String url, String response) {
                if(activity == null || activity.isFinishing()){
                    return;
                }
                try {
                    JSONObject imageInfoObj = new JSONObject(response);
                    imagesInfoArray.put(imageInfoObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the success for the last index sends the reply; with one picture, index 0
                // == 1 - 1 triggers it. A response that fails to parse is only logged, so the
                // reply can go out with fewer image entries.
                if (index == imgSize - 1) {
                    activity.replyEntity.setImagesInfo(imagesInfoArray.toString());
                    sendPostContent();
                }
            }

            @Override
            public void onProgress(int index,long current, long total) {
                if(activity == null || activity.isFinishing()){
                    return;
                }
                // Example: 512 of 2048 bytes gives 512*100/2048 = 25; multiplying before dividing
                // keeps the integer result from truncating to 0.
                int percent = (int)(current*100/total);
                replyView.dialogReplyProgress.updateProgress(percent,index,imgSize);
                SwitchLogger.d(TAG, "onProgress() index = " + index + " , percent = " + percent);
            }

            @Override
            public void onFailed(int index, int errCode) {
                if(activity == null || activity.isFinishing()){
                    return;
                }
                // On failure the progress dialog closes and a retry dialog offers to re-upload
                // only the failed index; isSend stays true until the user cancels that dialog or a
                // later send completes.
                Tip.show(activity,"发帖失败~ 请重试! code=" + errCode);
                replyView.dialogReplyProgress.dismiss();
                uploadImgFailDialog(index);
            }

            @Override
            public void onCancel(int index) {
                SwitchLogger.e(TAG, "取消图片上传");
            }
        };
        // Each callback above first checks for a null or finishing activity before touching the
        // UI.
        imageUploader = new FileUploader(activity, "attachment", uris, callback);
        imageUploader.execute();
    }
    
    // 发帖
    private void sendPostContent(){
        // Posts the fully built replyEntity; sends with and without pictures both end here.
        PostModel.initPostModel().sendPostComment(activity ,PostConstant.POST_REPLY_URL, 
                activity.replyEntity, new PostCommonCallbacks.PostAddCommentCallback() {
            
            @Override
            public void commentSuccess(GmsDetailPojo detailPojo, int coin) {
                
                // isSend is cleared before the finishing check, so the lock is released even while
                // the screen is closing.
                isSend = false;
                if(activity == null || activity.isFinishing()){
                    return;
                }
                new FirstGetScoreDialog(activity).show();
                SharedPerferencesUtils.initPerferencesUtils(activity).saveSendReplyTime();
                
                // Reads the anonymity and picture state for reporting before resetReplyData clears
                // them further down, so this order matters.
                String anonym = activity.replyEntity.getAnoymous();
                if(anonym == null){
                    anonym = "0";
                }
                boolean isBusiness = activity.isBusinessPost();
                anonym = anonym.trim().equals("1") ?  "anonymity_yes" : "anonymity_no";
                
                String replyType;
                // The picture list is still filled at this point because resetReplyData clears it
                // later.
                if(activity.getPicList() != null && activity.getPicList().size() > 0){
                    replyType = "post_picture";
                }else{
                    replyType = "post_word";
                }
                 
                Properties prop = new Properties();
                prop.put("anonymity", anonym);
                prop.put("type",replyType );
                if(isBusiness){
                    MtaNewCfg.count(activity, "v180_taohu_reply", prop);
                }else{
                    MtaNewCfg.count(activity, "v180_reply", prop);
                }
                MtaNewCfg.count(activity, "v190_guimi_replySuc_pv");
                // A null @ list counts as zero, and replyAtFriendsMta reports nothing for zero.
                int replyAtNum = activity.replyEntity.getAtFriendsList() == null ? 0 : activity.replyEntity.getAtFriendsList().size();

                replyAtFriendsMta(replyAtNum);
                // A non-zero coin value shows the points earned in the success tip.
                if (coin != 0) {
                    Tip.show(activity, "回复成功，获得" + coin + "积分！");
                } else {
                    Tip.show(activity, activity.getString(R.string.post_reply_success));
                }
                // Updates the reply list from the returned pojo before the form and shared
                // activity state are reset.
                sendContentSuccess(detailPojo);
                
                if(replyView.dialogReplyProgress.isShowing()){
                    replyView.dialogReplyProgress.dismiss();
                }
                // Cleanup order: delete the reply image, clear the form and shared state, cancel
                // the loading dialog, then notify the callback.
                replyLogic.deleteFile(new DeleteReplyImage());
                resetReplyData();
                GmqLoadingDialog.cancel();
                
                callback.onSendSuccess();
            }
            
            @Override
            public void commentFail(String ret) {
                // On failure the entity and form are kept for a resend; only the lock and the
                // dialogs are released. An empty mapped message falls back to the generic
                // connection tip.
                replyView.dialogReplyProgress.dismiss(); 
                isSend = false;
                String msg = ResponseRetTips.resRet(activity, ret);
                if(msg == null || msg.trim().equals("")){
                    Tip.show(activity, activity.getString(R.string.connect_failed));
                }else{
                    Tip.show(activity, msg);
                }
                GmqLoadingDialog.cancel();
            }
        });
    }
    
    private void replyAtFriendsMta(int num){
        if(num == 0){
            return;
        }
        // The friend count is appended to the event label; for example, 3 friends give a label
        // ending in _3.
        MtaNewCfg.count(activity, "v190_at_friend_reply", "v190_at_" + num);
    }

    private void sendContentSuccess(GmsDetailPojo detailPojo) {
        
        // A null pojo leaves the counts and the list unchanged.
        if(detailPojo == null ){
            return;
        }
        // Increments the post's reply count and shows it; once the count is positive, the footer
        // text is set and the footer is enabled.
        activity.getMainPojo().getStatusEntity().addReplies();
        activity.setReplyNumberTxt(activity.getMainPojo().getStatusEntity().getReplyTimes());
        
        if(activity.getMainPojo().getStatusEntity().getReplyTimes() > 0 ){
            activity.setFootText("暂无更多评论");
            activity.getListView().enableFoot();
        }
        
        // Sort type 1 puts the new reply at the top and increases the total by one.
        if(activity.getSortType() == 1){
            activity.getDetailPojos().add(0,detailPojo);
            activity.setReplyTotal(activity.getReplyTotal() + 1);

            activity.refreshList(false);
        }else{
           int replyTims = activity.getMainPojo().getStatusEntity().getReplyTimes();
           int subSize = activity.getDetailPojos().size();
           // Other sort types append only when data was loaded. Example: 20 loaded items with 35
           // replies gives 20 % 10 = 0 and 35 != 20, so more pages remain and nothing is appended;
           // with 7 loaded, 7 % 10 = 7, so the reply is appended.
           int result = subSize % REPLY_PAGE_SIZE;
           SwitchLogger.d(TAG, TAG +" result：" + result+",replyTims："+replyTims);
           if(activity.hasGetDataSuccess){
               if(result==0 && replyTims != 0 &&  replyTims != subSize && subSize != 0){
                   //加载更多的时候再发表的话，不显示
               }else{
                   // Within this branch only sort type 0 appends; any other value leaves the list
                   // unchanged.
                   if(activity.getSortType() == 0){
                       activity.getDetailPojos().add(detailPojo);
                       activity.setFootText(activity.getResources().getString(R.string.scrollbottom_detail));
                       
                       activity.refreshList(true);
                   }
               }
           }
        } 
    }
    
    private void resetReplyData(){
        if(activity.cacheEntity != null){
            // When the cached entity has the same trimmed tid as the sent reply, one entry is
            // dequeued from solideQueueData.
            if(activity.replyEntity.getTid().trim().equals(activity.cacheEntity.getTid().trim())){
                activity.solideQueueData.dequeue();
            }
        }
        activity.getPicList().clear();
        replyView.getSmileEditText().setText("");
        // If the box was checked, unchecking it runs its listener, which restores the @ button
        // image.
        replyView.getReplyAnonymCheck().setChecked(false);
        // Setting replyEntity to null makes the next sendReply address the main post again unless
        // a new target is set.
        activity.replyEntity = null;
        activity.friendsList.clear();
        replyView.hideAtFriendsLimit();
        replyView.hidePicLayout();
    }
    
    public void uploadImgFailDialog(final int index){
        Resources resources = activity.getResources();
        new GmqAlertDialog(activity, resources.getString(R.string.post_upload_img_fail_msg),
                                    resources.getString(R.string.retry),
                                    resources.getString(R.string.cancel),
                                    new GmqAlertDialog.Callback() {
                                        
                    @Override
                    public void onCancel() {
                        // Cancelling the retry is the only path here that releases the send lock
                        // after an upload failure.
                        isSend = false;
                    }
                    
                    @Override
                    public boolean onOk() {
                        if (imageUploader != null) {
                            // Retries only the failed index on the existing uploader, which keeps
                            // its original callback and the imagesInfoArray built so far.
                            imageUploader.retry(index);
                            if(!replyView.dialogReplyProgress.isShowing()){
                                replyView.dialogReplyProgress.show();
                            }
                        }
                        return true;
                    }
                }).show();
    }
    
    //从相册中选择失败
    private void selectPicFail() {
        Tip.show(activity, activity.getString(R.string.posts_choice_img_fail));
        activity.setClickPic(false);
    }
    
    private void selectPicSuccess(File file) {
        activity.setClickPic(false);
        // Gives the activity's picture list and the compressed file's path to the view's addPic.
        replyView.addPic(activity.getPicList(), file.getPath());
    }

    // 启动照片墙
    private void startPhotoWall(int selectNum){
        if(!FileUtil.isSDCardReady()){
            Tip.show(activity,"请插入SD卡");
            return;
        }
        long availdableSize = DeviceInfo.getSDCardAvailableSize();
        SwitchLogger.d(TAG,TAG  + " availdableSize："+availdableSize);
        if(availdableSize < 10*1024*1024L){
            Tip.show(activity,"没有足够的存储空间");
            return;
        }
        PhotoWallHelper.openPhotowall(activity , selectNum);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SwitchLogger.d(TAG, TAG + " requestCode :" + requestCode + ",resultCode:"+resultCode);
        
        // A friend-picker result replaces the whole selection; missing data, extras or list leave
        // the current selection as it is, and an empty list clears it and hides the limit
        // indicator.
        if(requestCode == PostConstant.AT_FREINDS_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            if(data == null){
                return;
            }
            Bundle bundle = data.getExtras();
            if(bundle == null){
                return;
            }
            
            List<String> list = bundle.getStringArrayList(MineAtFriendsIndexActivity.AT_FRIENDS_LIST_KEY);
            if(list == null){
                return;
            }
            activity.friendsList.clear();
            if(list.size() > 0){
                replyView.showAtFriendsLimit(list.size());
                activity.friendsList.addAll(list);
            }else{
                replyView.hideAtFriendsLimit();
            }
            return;
        }
        // Any request code other than the photo wall's is ignored.
        switch(requestCode){
            // An empty or null result counts as a failed pick.
            case PhotoWallHelper.REQUEST_CODE_PHOTOWALL:
                ArrayList<String> imgPaths = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
                if(imgPaths == null || imgPaths.size() <= 0){
                    selectPicFail();
                }else{
                    // Compression results come back through CompressCallback.
                    pictureWall.compressPic(activity.getApplicationContext(), imgPaths);
                }
                break;
        }
        
    }
    
    private class CompressCallback implements PostCommonPictureWall.Callback{

        @Override
        public void onSuccess(File file) {
            // Compressed files over 4 MB (1024*1024*4 = 4194304 bytes) are rejected with a tip
            // instead of being added.
            if(file.length() > 1024*1024*4){
                Tip.show(activity, "你选择的图片过大，暂不支持上传");
            }else{
                selectPicSuccess(file);
            }
        }

        @Override
        public void onFail() {
            selectPicFail();
        }
        
    }
    
    /**
     * Images loaded through postLogic's loader go one file at a time into the same compression
     * step as photo-wall picks.
     */
    private class PicShowListener implements ImageLoader.ImageLoadListener{

        @Override
        public void onSuccess(File tempFile) {
            List<String> filePaths = new ArrayList<String>();
            filePaths.add(tempFile.getPath());
            pictureWall.compressPic(activity, filePaths);
        }

        @Override
        public void onFailed(String failedImage) {
            selectPicFail();
        }
    }
    
    /**
     * Handles only the success case, in which the view removes the picture.
     */
    private class DeleteReplyImage implements GmsReplyMsgView.Callback{

        @Override
        public void onDeleteSingleSuccess() {
            replyView.deletePicImageSuccess();
        }
        
    }
}
