/*
 * Binds the chat reply bar's widgets from the activity's layout and switches the bottom area among
 * the soft keyboard, an emoji panel and an extra-options panel. Both panels sit inside addLayout,
 * and that container's visibility is the shared state. Show methods hide the keyboard and then
 * post a handler task that makes addLayout and one panel visible. Hide methods collapse them, and
 * a deferred keyboard request checks addLayout before it fires. The emoji panel has a normal tab
 * and a GIF tab that share one pager, and onClick rebuilds it only when the tab changes; recording
 * display calls go to TalkAudioRecordView and other widgets are handed out through getters.
 */
package com.obrabex.apps.guimiquan.talk.view;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimiquan.face.GifFaceGridView;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileEditText;

/**
 * Listens only to the two face tabs; every other widget's clicks must be wired by the owner
 * through the getters below.
 */
public class TalkReplyView implements View.OnClickListener {
    
    /**
     * 音频选择按钮  -> [audioSelectBtn]
     * 键盘选择按钮  -> [imeSelectBtn]
     * 录音控件  -> [audioRecordCheckBox]
     * 文字输入控件   -> [smileEditText]
     * 表情输入控件  -> [faceCheckBox] -> [faceTab1]/[faceTab2]
     * 高级面板选择按钮 -> [moreSelectBtn]
     * 高级面板 -> 图片 -> [btnLocalPic]
     */
    
    private ImageButton audioSelectBtn = null;
    private SmileEditText smileEditText = null;
    private CheckBox faceCheckBox = null;
    private ImageButton imeSelectBtn = null;
    private CheckBox audioRecordCheckBox = null;
    private Button sendBtn = null;
    private ImageButton moreSelectBtn = null;
    private View textImputLayout = null;

    /**
     * Parent of faceLayout and moreLayout, set VISIBLE by both show methods. Its visibility sets
     * the delay in showFaceInput, decides whether runnShowIme does anything, and is what
     * hideAllInput and hideFaceAndFaceInput return.
     */
    private RelativeLayout addLayout = null;
    private RelativeLayout faceLayout = null;
    private RelativeLayout moreLayout = null;
    private RadioButton faceTab1 = null;
    private RadioButton faceTab2 = null;
    
    private TalkAudioRecordView talkAudioRecordView = null;
    
    private Button btnLocalPic = null;
    private Button btnCall = null;
    private View callLayout = null;
    private LinearLayout dotLayout = null;
    private ViewPager viewPager = null;
    
    private Callback callback = null;
    
    private Activity activity = null;
    private SoftInputBusiness softInputBusiness = null;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this object; create it on the UI thread so the posted panel changes run there.
     */
    private Handler handler = new Handler();
    
    private GifFaceGridView faceGifGridView = null;
    /**
     * When false, the first call to showImeIfNoOtherInputShowing does nothing except flip this to
     * true; every later call schedules the keyboard.
     */
    private boolean isShowImeFirst = true;
    
    /**
     * onMoreShow fires after either the face panel or the more panel is made visible, and
     * onImeShow fires after showImeInput requests the keyboard. Both calls are skipped when no
     * callback was given.
     */
    public interface Callback {
        public void onMoreShow();
        public void onImeShow();
    }
    
    /**
     * Leaves callback null and isShowImeFirst true, so the first showImeIfNoOtherInputShowing call
     * already schedules the keyboard.
     */
    public TalkReplyView(Activity activity) {
        this.activity = activity;
        softInputBusiness = new SoftInputBusiness(activity);
        // Runs only after activity is stored, because every view lookup goes through it.
        initReplyView();
    }
    
    public TalkReplyView(Activity activity, boolean isShowImeFirst, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        softInputBusiness = new SoftInputBusiness(activity);
        this.isShowImeFirst = isShowImeFirst;
        initReplyView();
    }
    
    /**－－－－－－－－－－－－－－－表情tag配置－－－－－－－－－－－－－－－**/
    private final int FACE_TAB_1 = 1;
    private final int FACE_TAB_2 = 2;
    /**
     * Starts at FACE_TAB_1 because construction builds the normal grid through initFace(), so a
     * first tap on tab 1 does no rebuild. Field initializers run before any constructor body, so
     * these values are in place when initReplyView runs even though they are declared after the
     * constructors.
     */
    private int current_face_tab = 1;
    private GifFaceGridView.OnGifItemClickListener gifItemClickListener = null;
    private TextView gifNewTag = null;
    private FaceGridView faceGridView = null;
    
    /**
     * Only stored here; initGifFace hands it to the GIF grid on each switch to tab 2. If it is set
     * after the user has opened tab 2, it takes effect only after switching to tab 1 and back.
     */
    public void setGifItemClickListener(GifFaceGridView.OnGifItemClickListener itemClickListener) {
        gifItemClickListener = itemClickListener;
    }
    /** 表情配置结束 **/

    private void initReplyView() {
        // The activity's content view must already contain these ids; findViewById returns null
        // otherwise, and the later calls on these fields throw.
        audioSelectBtn = (ImageButton)activity.findViewById(R.id.chat_audio_btn);
        imeSelectBtn = (ImageButton)activity.findViewById(R.id.chat_ime_btn);
        audioRecordCheckBox = (CheckBox)activity.findViewById(R.id.chat_audio_record_checkbox);
        faceCheckBox = (CheckBox)activity.findViewById(R.id.chat_face_checkBox);
        moreSelectBtn = (ImageButton)activity.findViewById(R.id.chat_more_btn);
        sendBtn = (Button)activity.findViewById(R.id.chat_send_btn);
        textImputLayout = activity.findViewById(R.id.chat_text_input_layout);
        faceLayout = (RelativeLayout)activity.findViewById(R.id.chat_face_layout);
        addLayout = (RelativeLayout)activity.findViewById(R.id.chat_add_content_layout);
        moreLayout = (RelativeLayout)activity.findViewById(R.id.chat_add_more_layout);
        
        btnLocalPic = (Button)activity.findViewById(R.id.btn_chat_local_pic);
        btnCall = (Button) activity.findViewById(R.id.btn_chat_call);
        callLayout = activity.findViewById(R.id.chat_call_layout);
        dotLayout = (LinearLayout) activity.findViewById(R.id.layout_picture_pager_dot);
        viewPager = (ViewPager) activity.findViewById(R.id.face_viewpager);
        
        // Must run before the FaceGridView below is built, since that grid receives smileEditText
        // and would otherwise get null.
        initSmileEditText();
        
        /**------------------初始化face------------------**/
        faceTab1 = (RadioButton) activity.findViewById(R.id.chat_face_tab1);
        faceTab2 = (RadioButton) activity.findViewById(R.id.chat_face_tab2);
        faceTab1.setOnClickListener(this);
        faceTab2.setOnClickListener(this);
        
        // Both grids are given the same dotLayout and viewPager; the tab handler reruns the chosen
        // grid's initFace on them when the tab changes.
        faceGridView = new FaceGridView(activity, smileEditText, dotLayout, viewPager);
        // Configured before initFace() is called further down.
        faceGridView.setLineNum(4);
        faceGridView.setMax_text_length(512);    
        
        faceGifGridView = new GifFaceGridView(activity, dotLayout, viewPager);
        
        initFace();
        /**------------------face结束------------------**/
        
        initAudioReply();
        
        gifNewTag = (TextView) activity.findViewById(R.id.chat_face_tab2_new_tag);
        // Shows the marker on the GIF tab while the stored flag says so; initGifFace clears both
        // the view and the stored flag the first time tab 2 is opened.
        boolean isShowGifNew = SharedPerferencesUtils.initPerferencesUtils(activity).showTalkGifNewTag();
        if (isShowGifNew) {
            gifNewTag.setVisibility(View.VISIBLE);
        } else {
            gifNewTag.setVisibility(View.GONE);
        }
    }
    
    private void initAudioReply() {
        talkAudioRecordView = new TalkAudioRecordView(activity);
    }

    private void initSmileEditText() {
        smileEditText = (SmileEditText)activity.findViewById(R.id.chat_content_text);
        smileEditText.setFocusable(true);  
        smileEditText.setFocusableInTouchMode(true);  
        // Focus is requested at construction so the text field is the active input as soon as the
        // bar is set up.
        smileEditText.requestFocus();
    }
    
    private void initFace() {
        
        if (null != faceGridView) {
            faceGridView.initFace();
        }
        
    }
    
    private void initGifFace() {
        if (null != faceGifGridView) {
            // Writes the preference only while the marker is still visible, so later tab switches
            // do not write it again.
            if (gifNewTag.getVisibility() == View.VISIBLE) {
                SharedPerferencesUtils.initPerferencesUtils(activity).hideTalkGifNewTag();
                gifNewTag.setVisibility(View.GONE);
            }
            // Reattached on every switch so the latest listener from setGifItemClickListener is
            // the one used.
            faceGifGridView.setItemClickListener(gifItemClickListener);
            faceGifGridView.initFace();
        }
    }
    
    /**
     * Posted by showImeIfNoOtherInputShowing. The check runs when the task fires, not when it is
     * posted, so a panel opened during the 100 ms wait keeps the keyboard from appearing.
     */
    private Runnable runnShowIme = new Runnable() {
        @Override
        public void run() {
            if (addLayout.getVisibility() != View.VISIBLE) {
                showImeInput();
            }
        }
    };    
    
    public void hideFaceInput() {
        // Returns early only on GONE; any other state of faceLayout falls through and collapses
        // addLayout. moreLayout is left as it is.
        if (faceLayout.getVisibility() == View.GONE) {
            return;
        }
        addLayout.setVisibility(View.GONE);
        faceLayout.setVisibility(View.GONE);
    }
    
    public void showFaceInput() {
        // The keyboard is hidden first; the panel itself is shown from a posted task.
        softInputBusiness.hideSoftInput(activity);
        
        int delay = 0;
        // Example: from typing (addLayout GONE) the panel appears after 100 ms; switching from the
        // more panel (addLayout VISIBLE) uses 0, which still runs on a later turn of the message
        // loop.
        if (addLayout.getVisibility() != View.VISIBLE) {
            delay = 100;
        }
        
        handler.postDelayed(new Runnable() {            
            @Override
            public void run() {
                addLayout.setVisibility(View.VISIBLE);
                faceLayout.setVisibility(View.VISIBLE);
                // Turning moreLayout off keeps exactly one child of addLayout visible.
                moreLayout.setVisibility(View.GONE);
                
                if (callback != null) {
                    callback.onMoreShow();
                }
            }
        }, delay);
        
    }
    
    public void hideMoreInput() {
        if (moreLayout.getVisibility() == View.GONE) {
            return;
        }
        addLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
    }
    
    public void showMoreInput() {
        softInputBusiness.hideSoftInput(activity);
        
        // Posted with no delay, unlike showFaceInput, so the panel appears on the next handler
        // turn whatever was showing before.
        handler.post(new Runnable() {            
            @Override
            public void run() {
                addLayout.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.VISIBLE);
                faceLayout.setVisibility(View.GONE);
                
                if (callback != null) {
                    callback.onMoreShow();
                }
            }
        });
    }
    
    public void showImeInput() {
        // Collapsing the parent hides whichever panel was open. The children keep their own
        // visibility, which showFaceInput and showMoreInput set again anyway.
        addLayout.setVisibility(View.GONE);
        smileEditText.requestFocus();
        softInputBusiness.showEditSoftInput(smileEditText);
        if (callback != null) {
            callback.onImeShow();
        }
    }
    
    /**
     * 当其他输入方式没有展示的情况，延迟显示键盘
     * */
    public void showImeIfNoOtherInputShowing() {
        // Example: built with isShowImeFirst false, call 1 only sets it true, and call 2 posts
        // runnShowIme to run 100 ms later.
        if (!isShowImeFirst) {
            isShowImeFirst = true;
        } else {
            handler.postDelayed(runnShowIme, 100);
        }
    }
    
    public boolean hideAllInput() {
        
        // Read before hiding, so true means a panel was open and has now been closed.
        boolean flag = addLayout.getVisibility() == View.VISIBLE;
        
        softInputBusiness.hideSoftInput(activity);
        // Only the container is hidden; faceLayout and moreLayout keep their own visibility.
        addLayout.setVisibility(View.GONE);
        
        return flag;
    }
    
    public boolean hideFaceAndFaceInput() {
        
        // Unlike hideAllInput, this leaves the keyboard untouched and also sets both panels to
        // GONE.
        boolean flag = addLayout.getVisibility() == View.VISIBLE;
        
        faceLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        
        return flag;
    }
    
    /**
     * These getters expose widgets found in initReplyView; their listeners and the send logic
     * belong to the caller.
     */
    public Button getSendBtn() {
        return sendBtn;
    }
    
    public SmileEditText getSmileEditText() {
        return smileEditText;
    }
    
    public CheckBox getFaceCheckBox() {
        return faceCheckBox;
    }
    
    public ImageButton getAudioSelectBtn() {
        return audioSelectBtn;
    }
    
    public CheckBox getAudioRecordCheckBox() {
        return audioRecordCheckBox;
    }
    
    public ImageButton getImeSelectBtn() {
        return imeSelectBtn;
    }
    
    public ImageButton getMoreSelectBtn() {
        return moreSelectBtn;
    }
    
    public View getTextImputLayout() {
        return textImputLayout;
    }
    
    public Button getBtnLocalPic() {
        return btnLocalPic;
    }
    
    public Button getBtnCall() {
        return btnCall;
    }
    
    public View getCallView() {
        return callLayout;
    }
    
    /**
     * The recording methods only forward to the TalkAudioRecordView created in initAudioReply.
     */
    public void showRecordPreparingView() {
        talkAudioRecordView.showPreparing();
    }
    
    public void showRecordingView() {
        talkAudioRecordView.showSlideToCancel();
    }
    
    public void showRecordingViewWithVoice(float voice) {
        talkAudioRecordView.showRecording(voice);
    }
    
    public void showUptoCancelRecordView() {
        talkAudioRecordView.showUpToCancle();
    }
    
    public void hideRecordView() {
        talkAudioRecordView.cancel();
    }

    
    /**
     * 选中普通表情与gif表情
     * */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.chat_face_tab1:
            // Tapping the tab that is already selected does nothing, so a grid is rebuilt only on
            // an actual change.
            if (FACE_TAB_1 != current_face_tab) {
                current_face_tab = FACE_TAB_1;
                initFace();
            }
            break;
        case R.id.chat_face_tab2:
            if (FACE_TAB_2 != current_face_tab) {
                current_face_tab = FACE_TAB_2;
                initGifFace();
            }
            break;
        }
    }
    
}
