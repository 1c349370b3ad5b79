/*
 * Shows a request to join a group, which may carry a voice clip or a picture. setData picks the
 * media widget and the accepted or pending buttons. It also decides whether the report, blacklist
 * and ignore panel is open, reading this from the adapter's single selected position. The voice
 * button passes this view to the callback's onAudioClick, so the list owner can later switch
 * playback through setPlayingVoice and the show methods; the more button toggles the selection and
 * makes the adapter rebind every row.
 */
package com.obrabex.apps.guimiquan.message.group;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.UserLogic;
import com.obrabex.apps.guimiquan.commonList.tools.ImageViewerDialog;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.libs.webCache.WebCache;

import java.util.LinkedList;

public class GroupMessageItemRequestView extends GroupMessageItemBaseView {

    public RelativeLayout voiceLayout;
    public Button voiceBtn;
    public TextView voiceTimeTxt;
    public ImageView voiceImg;
    public ImageView requestImg;
    public RadioButton moreRb;
    public TextView acceptTxt;
    public TextView acceptedTxt;
    public RelativeLayout actionLayout;
    public Button reportBtn;
    public Button addInBlackBtn;
    public Button ignoreBtn;
    /**
     * Whether this row's clip is playing; seeded by the constructor, updated by setPlayingVoice
     * and read on each bind to start or reset the speaker animation.
     */
    private boolean isPlayingVioce;
    private GroupMessageListAdapter adapter;
    /**
     * Same object as the inherited callBack, kept under its wider type so onAudioClick and
     * onMoreClick can be called.
     */
    private GroupMessageRequestCallback _requestCallback;

    public void setAdapter(GroupMessageListAdapter adapter) {
        this.adapter = adapter;
    }

    public GroupMessageItemRequestView(Activity activity, View view,
            boolean isPlayingVioce, GroupMessageRequestCallback callBack) {
        super(activity, view, callBack);
        // These fields are set only after super returns, so the base constructor's own initView
        // never sees them.
        this._requestCallback = callBack;
        this.isPlayingVioce = isPlayingVioce;
        initView();
    }

    private void initView() {
        voiceLayout = (RelativeLayout) view
                .findViewById(R.id.item_group_msg_request_layout_voice);
        voiceBtn = (Button) view
                .findViewById(R.id.item_group_msg_request_btn_voice);
        voiceTimeTxt = (TextView) view
                .findViewById(R.id.item_group_msg_request_txt_voice);
        voiceImg = (ImageView) view
                .findViewById(R.id.item_group_msg_request_img_voice);
        requestImg = (ImageView)view.findViewById(R.id.item_group_msg_request_img);
        moreRb = (RadioButton) view
                .findViewById(R.id.item_group_msg_request_more);
        moreRb.setOnClickListener(this);
        acceptTxt = (TextView) view
                .findViewById(R.id.item_group_msg_request_accept);
        acceptTxt.setOnClickListener(this);
        acceptedTxt = (TextView) view
                .findViewById(R.id.item_group_msg_request_txt_accepted);
        actionLayout = (RelativeLayout) view
                .findViewById(R.id.item_group_msg_request_action);
        reportBtn = (Button) view
                .findViewById(R.id.item_group_msg_request_btn_report);
        reportBtn.setOnClickListener(this);
        addInBlackBtn = (Button) view
                .findViewById(R.id.item_group_msg_request_btn_addInBlacklist);
        addInBlackBtn.setOnClickListener(this);
        ignoreBtn = (Button) view
                .findViewById(R.id.item_group_msg_request_btn_ignore);
        ignoreBtn.setOnClickListener(this);
    }

    private void showNotDealView() {
        moreRb.setVisibility(View.VISIBLE);
        acceptTxt.setVisibility(View.VISIBLE);
        acceptedTxt.setVisibility(View.GONE);
    }

    private void showHadAcceptedView() {
        moreRb.setVisibility(View.GONE);
        acceptTxt.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        acceptedTxt.setVisibility(View.VISIBLE);
    }

    @Override
    public void setData(int position, GroupMessage gm) {
        super.setData(position, gm);
        if (gm.hadAccepted == 1) {
            showHadAcceptedView();
        } else {
            showNotDealView();
        }

        // A voice clip wins over a picture when both are set. If both are empty neither branch
        // runs, and the two media views keep the visibility they had.
        if (gm.voice != null && !"".equals(gm.voice)) {
            voiceLayout.setVisibility(View.VISIBLE);
            requestImg.setVisibility(View.GONE);
            setVoiceView();
        } else if (gm.image != null && !"".equals(gm.image)) {
            voiceLayout.setVisibility(View.GONE);
            requestImg.setVisibility(View.VISIBLE);
            setRequestImgView();
        }
        
       // Runs after the accepted check, so for the selected row it reopens actionLayout even when
       // showHadAcceptedView had hidden it.
       if(adapter != null && adapter.getSelectedPosition() == position){
           actionLayout.setVisibility(View.VISIBLE);
           moreRb.setChecked(true);
       }else{
           actionLayout.setVisibility(View.GONE);
           moreRb.setChecked(false);
       }
    }
    
    private void setRequestImgView(){
        // Size type 1 gives the thumbnail shown in the row and the device-based size type gives
        // the middle image. CDN plus the raw path gives the full image for the viewer.
        String smallUrl = GmqUrlUtil.getSizeUrl(groupMessage.image, 1);
        int sizeType = GmqUrlUtil.getBigPictureSizeType(activity);
        String middleUrl = GmqUrlUtil.getSizeUrl(groupMessage.image, sizeType);
        UserLogic userLogic = new UserLogic(activity);
        userLogic.showIcon(requestImg, smallUrl);
        WebCache imgWebCache = WebCacheCfg.getInstance().getWebCache(activity,
                "type_cache_user_head_img");
        PictureBrowserDataEntity pbde = new PictureBrowserDataEntity(smallUrl,
                middleUrl, ServerCfg.CDN + groupMessage.image, 0, 0,
                imgWebCache);
        final LinkedList<PictureBrowserDataEntity> list = new LinkedList<PictureBrowserDataEntity>();
        list.add(pbde);
        // Replaced on each bind, so a reused row opens the picture of its current message at index
        // 0 of the one-entry list.
        requestImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                new ImageViewerDialog(activity, list, 0).show();
            }
        });
    }

    private void setVoiceView() {
        final AudioModel audioModel = AudioModel.getInstance(activity);
        final String url = ServerCfg.CDN + groupMessage.voice;
        // Milliseconds rounded up to whole seconds; for example, 1500 gives 1 + 1 = 2, and the
        // label shows 2 followed by a quote mark.
        long voiceSecond = groupMessage.voiceLength / 1000
                + (groupMessage.voiceLength % 1000 > 0 ? 1 : 0);
        voiceTimeTxt.setText(voiceSecond + "\"");
        showAudioWithTime(voiceBtn, groupMessage.voiceLength);
        if (isPlayingVoice()) {
            showSoundViewPlay();
        } else {
            showSoundViewInit();
        }
        voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_requestCallback != null) {
                    _requestCallback.onAudioClick(
                            GroupMessageItemRequestView.this,
                            groupMessage.msgId, url);
                }
            }
        });
        // When hasAudio reports no clip for this URL, getAudio is called during binding rather
        // than on tap.
        if (!audioModel.hasAudio(url)) {   //语音不存在
            audioModel.getAudio(url);
        }
    }
    
    public void setPlayingVoice(boolean isPlaying){
        isPlayingVioce = isPlaying;
    }
    
    private boolean isPlayingVoice(){
        return isPlayingVioce;
    }
    
    /**
     * The background of voiceImg must be an AnimationDrawable, or the cast here and in
     * showSoundViewInit throws.
     */
    void showSoundViewPlay() {
        AnimationDrawable an = (AnimationDrawable) (voiceImg.getBackground());
        an.start();
    }

    void showSoundViewInit() {
        AnimationDrawable an = (AnimationDrawable) (voiceImg.getBackground());
        if(an.isRunning()){
            an.stop();
        }
        // Stopping alone would freeze the current frame; selecting frame 0 returns the icon to its
        // resting image.
        an.selectDrawable(0);
    }
    
    private void showAudioWithTime(View talkView,long time) {
        // Width grows from DEFAULT_WIDTH in at most 11 steps of ONE_INTERNAL, which is why the gap
        // to MAX_WIDTH is divided by 11.
        int DEFAULT_WIDTH = (int)(50*DeviceInfo.getDensity(activity));
        int MAX_WIDTH = (DeviceInfo.getScreenWidth(activity)*85)/(4*60) ;
        int ONE_INTERNAL = (MAX_WIDTH-DEFAULT_WIDTH)/11 ;
        ViewGroup.LayoutParams  params = talkView.getLayoutParams();
        // milliseconds rounded up to whole seconds
        long second = 0;
        if(time > 0){
            second = time / 1000;
            if(time % 1000 != 0){
                second += 1;
            }
        }
        int width = DEFAULT_WIDTH;
        // Trace with 25000 ms: second is 25, which adds 1 step here and 8 more below, then (25-10)
        // rounds up to 2 tens, for 11 steps in all. 3000 ms gives 1 + 1 = 2 steps.
        if(second > 1){
            width += ONE_INTERNAL; 
        }
        if(second > 2){
            width += Math.min(8, second-2) * ONE_INTERNAL;
        }
        if(second>10){
            // With the cap at 30 seconds, this part adds at most 2 steps, so the total never
            // passes 11 steps.
            if(second > 30) second = 30 ;
            second =  ((second - 10) % 10 == 0) ? ((second-10) / 10) : ((second-10) / 10 + 1) ;
            width += Math.min(5, (int)second) * ONE_INTERNAL;
        }
        params.width = width;
        talkView.setLayoutParams(params);
    }
    
    /**
     * Keeps only one panel open in the list. Tapping the open row closes it by storing -1, tapping
     * another row moves the selection, and the full rebind lets setData redraw every row's panel.
     */
    private void more(){
        if(adapter != null){
            if(position == adapter.getSelectedPosition()){
                adapter.setSelectedPosition(-1);
            }else{
                adapter.setSelectedPosition(position);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Base ids are handled first; the request ids below are distinct, so at most one branch
        // acts per tap.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_group_msg_request_more:
                more();
                if(_requestCallback != null){
                    // Called after the selection has already changed and the rebind was requested.
                    _requestCallback.onMoreClick();
                }
                break;
            case R.id.item_group_msg_request_accept:
                MtaNewCfg.count(activity, "v210_group_news_requestAccept");
                if(callBack != null){
                    callBack.onAcceptRequest(position, groupMessage);
                }
                break;
            case R.id.item_group_msg_request_btn_report:
                MtaNewCfg.count(activity, "v210_group_news_report");
                if(callBack != null){
                    callBack.onReport(position, groupMessage);
                }
                break;
            case R.id.item_group_msg_request_btn_addInBlacklist:
                MtaNewCfg.count(activity, "v210_group_news_black");
                if(callBack != null){
                    callBack.onInBlack(position, groupMessage);
                }
                break;
            case R.id.item_group_msg_request_btn_ignore:
                MtaNewCfg.count(activity, "v210_group_news_requestIgnore");
                if(callBack != null){
                    callBack.onIgnore(position, groupMessage);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Adds the audio and more-panel hooks to the shared callback; the list owner must implement it
     * to build this row.
     */
    public static interface GroupMessageRequestCallback extends GroupMessageCallBack{
        
        public void onAudioClick(GroupMessageItemRequestView requestView,String msgId,String url);
        
        public void onMoreClick();
        
    }

}
