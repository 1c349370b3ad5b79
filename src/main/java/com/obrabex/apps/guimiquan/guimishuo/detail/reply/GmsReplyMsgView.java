/*
 * Builds the reply panel for the post detail screen and switches it between three input modes:
 * soft keyboard, emoji grid and picture area. Showing a mode first hides the others, and the emoji
 * and picture panels become visible 100 ms after the keyboard hide request. Reply text is loaded
 * from the activity's replyEntity and saved back to it. When a fetched tempReplyEntity targets a
 * different pid while text is being typed, the user must confirm before it replaces replyEntity,
 * the attached picture is deleted and the editor is refilled.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailTextWatcher;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.smile.SmileEditText;

import java.util.List;

/**
 * Acts as the click listener for the keyboard and emoji toggles, and as the touch listener for the
 * input and title areas, where a touch collapses every panel.
 */
public class GmsReplyMsgView implements View.OnClickListener,View.OnTouchListener {
    private final String TAG=GmsReplyMsgView.class.getSimpleName();
    /**
     * Holds the shared reply state (replyEntity, tempReplyEntity) that this view reads and
     * replaces.
     */
    private GmsDetailActivity activity = null;

    private TextView cancelText = null;
    private TextView sendText = null;
    private SmileEditText smileEditText = null;
    private CheckBox replyAnonymCheck = null;
    private TextView replyLimitTextSize = null;
    private CheckBox replyInputBtn = null; 
    private CheckBox replyLocalPic = null;
    private TextView replyLocalLimit = null;
    private CheckBox replyFaceCheck = null;
    private RelativeLayout replyPicLayout = null;
    
    private ImageView replyAddImg = null;
    private ImageView replyPicImg = null;
    private ImageView replyDeleteImg = null; 
    private FrameLayout replyFaceLayout = null;
    
    private TextView atFrindsLimitNum = null;
    private ImageView replyAtFriendsBtn = null;
    private View view = null;
    
    private SoftInputBusiness softInputBusiness = null;
    
    /**
     * Created once in initView and exposed for the caller to show or dismiss around sending.
     */
    public ProgressDialog dialogReplyProgress = null;
    
    public GmsReplyMsgView(GmsDetailActivity activity){
        this.activity = activity;
        this.softInputBusiness = new SoftInputBusiness(activity);
        initView();
    }
    
    private void initView(){
        // Inflated with no parent; the caller gets this root through getView and places it.
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_reply_layout, null);
        
        cancelText = (TextView)view.findViewById(R.id.btn_reply_cancle);
        sendText = (TextView)view.findViewById(R.id.btn_reply_send);
        smileEditText = (SmileEditText)view.findViewById(R.id.reply_content_text);
        replyAnonymCheck = (CheckBox)view.findViewById(R.id.reply_anonym_checkBox);
        replyLimitTextSize = (TextView)view.findViewById(R.id.reply_limit_tips_text);
        replyInputBtn = (CheckBox)view.findViewById(R.id.reply_input_btn);
        
        replyLocalPic = (CheckBox)view.findViewById(R.id.reply_local_pic_btn);
        replyLocalLimit = (TextView)view.findViewById(R.id.reply_local_pic_limit_text);
        replyFaceCheck = (CheckBox)view.findViewById(R.id.reply_face_checkbox);
        
        replyPicLayout = (RelativeLayout)view.findViewById(R.id.reply_pic_layout);
        replyAddImg = (ImageView)view.findViewById(R.id.reply_add_pic_img);
        replyPicImg = (ImageView)view.findViewById(R.id.reply_pic_img);

        replyDeleteImg = (ImageView)view.findViewById(R.id.reply_delete_img);
        replyFaceLayout = (FrameLayout)view.findViewById(R.id.reply_face_layout);
        
        LinearLayout dotLayout = (LinearLayout)view.findViewById(R.id.layout_picture_pager_dot);
        ViewPager faceViewPager = (ViewPager)view.findViewById(R.id.face_viewpager);
        
        
        atFrindsLimitNum = (TextView)view.findViewById(R.id.reply_at_friends_limit_text);
        replyAtFriendsBtn = (ImageView)view.findViewById(R.id.reply_at_firends);
        
        smileEditText.requestFocus();
        // The grid inserts emoji into smileEditText and pages them through faceViewPager with
        // dotLayout as indicator; its setters run before initFace.
        FaceGridView faceGridView = new FaceGridView(activity, smileEditText,dotLayout,faceViewPager);
        faceGridView.setLineNum(4);
        faceGridView.setMax_text_length(512);
        faceGridView.initFace();
        
        replyFaceCheck.setOnClickListener(this);
        replyInputBtn.setOnClickListener(this);
        // Touching the editor switches to keyboard mode without an explicit keyboard request, and
        // returns false so the EditText still gets the touch.
        smileEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showInputView(false);
                return false;
            }
        });
        // Keeps replyLimitTextSize in step with the typed text.
        smileEditText.addTextChangedListener(new GmsDetailTextWatcher(activity, smileEditText, replyLimitTextSize));
        
        initDialogReplyProgress();
        // Touching either area runs onTouch below, closing emoji, picture and keyboard together.
        view.findViewById(R.id.reply_input_layout).setOnTouchListener(this);
        
        view.findViewById(R.id.reply_title_layout).setOnTouchListener(this);
    }
    
    public void hideAtFriendsLimit(){
        atFrindsLimitNum.setVisibility(View.GONE);
    }
    
    public void showAtFriendsLimit(int friendsNumber){
        atFrindsLimitNum.setVisibility(View.VISIBLE);
        // The int is turned into a String first because setText(int) would treat it as a string
        // resource id, so 3 is shown as "3".
        atFrindsLimitNum.setText(new StringBuilder().append(friendsNumber).toString());
    }
    
    public void hideAtFriends(){
        atFrindsLimitNum.setVisibility(View.GONE);
        replyAtFriendsBtn.setVisibility(View.GONE);
        
    }
    
    private void initDialogReplyProgress(){
        dialogReplyProgress = new ProgressDialog(activity);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false afterwards, so the touched view still handles the event.
        hideFaceLayout();
        hidePicLayout();
        hideInputView(true);
        return false;
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.reply_input_btn:
                // A CheckBox flips its checked state before onClick runs, so isChecked is already
                // the new state.
                if(replyInputBtn.isChecked()){
                    showInputView(true);
                }else{
                    hideInputView(true);
                }
                
                break;  
            case R.id.reply_face_checkbox:
                
                // The toggle is decided by panel visibility, not by the checkbox state.
                if(replyFaceLayout.getVisibility() == View.VISIBLE){
                    hideFaceLayout();
                }else{
                    showFaceLayout();
                }
                break;
        }
    }
    
    /**
     * Closes the keyboard and shows the attached-picture count.
     */
    public void showPicLimitText(int count){
        hideInputView(true);
        replyLocalLimit.setVisibility(View.VISIBLE);
        replyLocalLimit.setText(new StringBuilder().append(count).toString());
    }
    
    /**
     * Switches the picture area to its "picture attached" state: count, delete button and
     * thumbnail shown, add button gone. showAddImg below is its exact inverse.
     */
    public void hideAddImg(){
        replyLocalLimit.setVisibility(View.VISIBLE);
        replyDeleteImg.setVisibility(View.VISIBLE);
        replyPicImg.setVisibility(View.VISIBLE);
        replyAddImg.setVisibility(View.GONE);
    }
    
    public void showAddImg(){
        replyLocalLimit.setVisibility(View.GONE);
        replyDeleteImg.setVisibility(View.GONE);
        replyPicImg.setVisibility(View.GONE);
        replyAddImg.setVisibility(View.VISIBLE);
    }
    
    private void picShow(String filePath){
    
        // Decodes a thumbnail bounded by 100 by 100; if decoding yields null, the previous image
        // stays.
        Bitmap bitmap = BitmapHelper.getBitmapThumbnails(filePath, 100, 100);
        SwitchLogger.d(TAG, " filePath:"+filePath+",bitmap:"+bitmap);
        if(bitmap != null){
            replyPicImg.setImageBitmap(bitmap);
        }
    }
    
    public void addPic(List<String> picList, String filePath){
        // Only one picture is kept. The caller's list is emptied and refilled with this path, so
        // it always ends with size 1, hideAddImg runs and the count reads "1".
        picList.clear();
        picList.add(filePath);
        picShow(filePath);
        showPicLayout();
        if(picList != null && picList.size()>0){
            hideAddImg();
            showPicLimitText(picList.size());
        }
    }
    
    /**
     * Takes effect at once, unlike showFaceLayout, which waits 100 ms.
     */
    public void hideFaceLayout(){
        replyFaceCheck.setChecked(false);
        replyFaceLayout.setVisibility(View.GONE);
    }
    
    public void showFaceLayout(){
        hidePicLayout();
        hideInputView(true);
        
        // The Handler binds to the calling thread's looper, so this must be called on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                replyFaceCheck.setChecked(true);
                replyFaceLayout.setVisibility(View.VISIBLE);
            }
        }, 100);
    }
    
    public void showInputView(boolean isShowSoft){
        // isShowSoft is false from the editor's touch listener, where the touch itself goes on to
        // the EditText. The picture and emoji panels are hidden either way.
        replyInputBtn.setChecked(true);
        if(isShowSoft){
            softInputBusiness.showEditSoftInput(smileEditText);
        }
        
        hidePicLayout();
        hideFaceLayout();
    }
    
    public void hideInputView(boolean isHide){
        // With isHide false, only the toggle is unchecked and the keyboard is left as it is; every
        // call in this class passes true.
        replyInputBtn.setChecked(false);
        if(isHide){
            softInputBusiness.hideSoftInput(smileEditText);
        }
    }
    
    public void hidePicLayout(){
        replyPicLayout.setVisibility(View.GONE);
        replyLocalPic.setChecked(false);
    }
    
    public boolean showPicLayout(){
        // Returns false when the picture area is already visible, with the toggle re-checked.
        // Otherwise it closes keyboard and emoji, returns true and shows the area 100 ms later.
        boolean result = true;
        replyLocalPic.setChecked(true);
        if(replyPicLayout.getVisibility() == View.VISIBLE){
            result = false;
        }else{
            hideInputView(true);
            hideFaceLayout();
            
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    replyPicLayout.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
        return result;
    }
    
    /**
     * Asks before switching the reply target. OK promotes tempReplyEntity to replyEntity and
     * clears it. It then deletes the attached image, whose success callback restores the add
     * button, and refills the editor with the keyboard shown. Cancel leaves both entities
     * unchanged.
     */
    private void resetReplyDialog(){
        Resources res = activity.getResources();
        GmqAlertDialog gmqDialog = new GmqAlertDialog(activity, res.getString(R.string.reply_dialog_message), res.getString(R.string.ok), res.getString(R.string.cancel), new GmqAlertDialog.Callback(){
            @Override
            public boolean onOk() {
                GmsPostsReplyEntity temp = activity.tempReplyEntity;
                activity.replyEntity = temp;
                activity.tempReplyEntity = null;
                SwitchLogger.d(TAG, TAG+" reset reply dialog button psitive "+activity.replyEntity.getPid());
                
                GmsReplyLogic replyLogic = new GmsReplyLogic(activity);
                replyLogic.deleteFile(new DeleteReplyImage());
                replyView(activity.replyEntity.getAuthorName(),activity.replyEntity.getPid(),true);
                return true;
            }

            @Override
            public void onCancel() {
            }}); 
        gmqDialog.show();
        
    }
    
    private void keepOwnerAnonymous(){
        // Only when both checks hold is the anonymous box forced on and the @friends count hidden;
        // otherwise the box keeps its state.
        if(activity.isOwnThread()){
            if (activity.isAuthorAnonym()){
                replyAnonymCheck.setChecked(true);
                hideAtFriendsLimit();
            }
        }
    }
    
    /**
     * 回复内容
     * @param replyName
     */
    public void replyView(String replyName,String pid,boolean isShowSoft){
        
        // With a null or blank pid, the saved content is restored through addSmile with the cursor
        // at the end, and isShowSoft is ignored. Otherwise replyEntity must be non-null; the text
        // is prefixed with "@name：", so name "Ann" and content "hi" give "@Ann：hi" with the cursor
        // after 7 characters. The keyboard opens 100 ms later if isShowSoft is set.
        String content = "";
        if(pid == null || (pid != null && pid.trim().equals(""))){
            if(activity.replyEntity != null){
                if(activity.replyEntity.getContent() == null){
                    content = "";
                }else{
                    content = activity.replyEntity.getContent().trim();
                }
            } 
            smileEditText.setText("");
            smileEditText.addSmile(content);
            smileEditText.setSelection(content.length());
            
            keepOwnerAnonymous();
        }else{
            if(activity.replyEntity.getContent() == null){
                content = "";
            }else{
                content = activity.replyEntity.getContent().trim();
            }
            String editContent = "@"+replyName+"："+content;
            smileEditText.setText(editContent);
            smileEditText.setSelection(editContent.length());
            keepOwnerAnonymous();
            
            if(isShowSoft){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        softInputBusiness.showEditSoftInput(smileEditText);
                    }
                }, 100);
            }
        }
    }
    
    /**
     * Writes the panel's state back into replyEntity, and does nothing if the activity is gone,
     * finishing, or has no replyEntity.
     */
    public void saveInputMsg(){
        if(activity == null){
            return;
        }
        if(activity.isFinishing()){
            return;
        }
        if(activity.replyEntity == null){
            return;
        }
        // Defaults to anonymous ("1") when the checkbox is absent; otherwise "1" or "0" follows
        // it.
        String anoy = "1";
        if(replyAnonymCheck != null){
            if(replyAnonymCheck.isChecked()){
                anoy = "1";
            }else{
                anoy = "0";
            }
        }
        String replyContent = "";
        if(smileEditText != null){
            replyContent = smileEditText.getText().toString();
        }
        
        if(replyContent == null){
            replyContent = "";
        }else{
            replyContent = replyContent.trim();
        }
        
        // The trimmed text goes through PostLogic.getReplyContent with the entity, and that result
        // is what gets stored.
        replyContent = PostLogic.getReplyContent(activity.replyEntity, replyContent);
        
        activity.replyEntity.setAnoymous(anoy);
        activity.replyEntity.setContent(replyContent);
    }
    
    /**
     * 切换回复内容 
     * @param instead
     */
    public void insteadMsg(boolean instead){
        SwitchLogger.d(TAG,TAG+" instead :"+instead);
        
        // With instead false, the current replyEntity is redrawn without the keyboard. With
        // instead true, tempReplyEntity must be non-null, because both branches below read it.
        if(!instead){
            replyView(activity.replyEntity.getAuthorName(),activity.replyEntity.getPid(),false);
        }else{
            // Typed text is not discarded silently. If the pids differ (null counts as ""), the
            // user must confirm; if they match, only the keyboard is shown.
            if(!smileEditText.getText().toString().trim().equals("")){
                if(activity.replyEntity != null){
                    String replyPid = "";
                    if(activity.replyEntity.getPid() == null){
                        replyPid = "";
                    }else{
                        replyPid = activity.replyEntity.getPid();
                    }
                    String tempReplyPid = "";
                    if(activity.tempReplyEntity.getPid() == null){
                        tempReplyPid = "";
                    }else{
                        tempReplyPid = activity.tempReplyEntity.getPid();
                    }
                    if(!replyPid.equals(tempReplyPid)){
                        resetReplyDialog();
                    }else{
                        softInputBusiness.showEditSoftInput(smileEditText);
                    }
                }
            }else{
                // An empty editor has nothing to lose, so the fetched entity replaces the current
                // one without asking.
                GmsPostsReplyEntity temp = activity.tempReplyEntity;
                activity.replyEntity = temp;
                activity.tempReplyEntity = null;
                replyView(activity.replyEntity.getAuthorName(),activity.replyEntity.getPid(),false);
            }
        }
        
    }
    
    public void deletePicImageSuccess(){
        // Clears the thumbnail before the picture area goes back to its add-button state.
        replyPicImg.setImageBitmap(null);
        showAddImg();
    }
    
    /**
     * Passed to GmsReplyLogic.deleteFile so the panel resets once the image is deleted.
     */
    private class DeleteReplyImage implements Callback{
        @Override
        public void onDeleteSingleSuccess() {
            deletePicImageSuccess();
        }
    }
    
    public View getView(){
        return view;
    }

    public TextView getCancelText() {
        return cancelText;
    }

    public TextView getSendText() {
        return sendText;
    }

    public SmileEditText getSmileEditText() {
        return smileEditText;
    }

    public CheckBox getReplyAnonymCheck() {
        return replyAnonymCheck;
    }

    public TextView getReplyLimitTextSize() {
        return replyLimitTextSize;
    }

    public CheckBox getReplyInputBtn() {
        return replyInputBtn;
    }

    public CheckBox getReplyLocalPic() {
        return replyLocalPic;
    }

    public CheckBox getReplyFaceCheck() {
        return replyFaceCheck;
    }

    public RelativeLayout getReplyPicLayout() {
        return replyPicLayout;
    }

    public ImageView getReplyPicImg() {
        return replyPicImg;
    }

    public ImageView getReplyDeleteImg() {
        return replyDeleteImg;
    }
    
    public ImageView getReplyAddImg() {
        return replyAddImg;
    }

    public FrameLayout getReplyFaceLayout() {
        return replyFaceLayout;
    }
    
    public SoftInputBusiness getSoftInputBusiness() {
        return softInputBusiness;
    }
    
    public ImageView getReplyAtFriendsBtn() {
        return replyAtFriendsBtn;
    }

    /**
     * Single-method hook called after one reply image has been deleted.
     */
    public interface Callback {
        
        public void onDeleteSingleSuccess();
        
    }
    
}
