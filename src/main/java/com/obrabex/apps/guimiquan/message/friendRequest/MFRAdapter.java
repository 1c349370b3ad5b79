/*
 * Feeds an AdapterView with friend-request rows. For each position it builds or reuses an
 * MFRItemView and fills it from the MFRItem there. Button presses go out through Callback with the
 * row position. The "more" toggle is kept here as a single selected position, which decides the
 * one row whose action drop view is shown. Voice requests get a play button sized by length; one
 * AudioPlayCommand at a time drives the shared MediaPlayerHelper, and its request id marks which
 * row animates as playing. An outside call to notifyDataSetChanged clears the selection, while
 * internal refreshes call the base version so it is kept.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.List;

public class MFRAdapter extends BaseAdapter{
    
    private static final String LOG_TAG = MFRAdapter.class.getSimpleName();
    
    /**
     * Receives the row actions; the adapter never edits the list itself, so the owner accepts,
     * ignores, reports or blacklists and then refreshes. Only onIgnore, onReport and onInBlack are
     * guarded against a null callback.
     */
    public interface Callback{
        void onAccept(int position, MFRItem item, MFRItemView view);
        void onIgnore(int position);
        void onIcon(String contactId);
        void onReport(int position);
        void onInBlack(int position);
    }
    
    /**
     * Means no row has its drop view open; being negative, it never equals a real position.
     */
    private static final int SELECTED_DEFAULT = -1;
    
    
    private Context _context;
    private CachedImageLoader _imgLoader;
    private List<MFRItem> _itemList;
    /**
     * Position whose action drop view is open, so at most one row is expanded at a time.
     */
    private int _selectedPosition = SELECTED_DEFAULT;
    
    private MediaPlayerHelper _mediaPlayerHelper;
    /**
     * The one playback in progress, or null; getView compares its request id to decide which row
     * animates, and both end callbacks in playVoice reset it to null.
     */
    private AudioPlayCommand _currentAudioPlayCommand;
    
    private Callback _callback;
    
    
    public MFRAdapter(Context context, List<MFRItem> itemList, MediaPlayerHelper mediaPlayerHelper, Callback callback){
        _context = context;
        _itemList = itemList;
        _callback = callback;
        _imgLoader = new CachedImageLoader();
        _mediaPlayerHelper = mediaPlayerHelper;
    }
    
    @Override
    public int getCount() {
        return _itemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives null for a null list or an out-of-range position, and getView then leaves the row
        // unfilled.
        return (_itemList == null 
                || position < 0 
                || position >= _itemList.size() 
                ? null
                : _itemList.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // Clears the open drop view before rebinding because positions may now point to other
        // items; internal refreshes call super directly to keep the selection.
        disableSelcted();
        super.notifyDataSetChanged();
    }
    
    private void bindViewListener(final MFRItemView itemView){    
        // Tapping the row body closes any open drop view and redraws through the base method.
        itemView.view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                disableSelcted();
                MFRAdapter.super.notifyDataSetChanged();
            }
        });
    }
    
    private void bindAcceptListener(final MFRItemView itemView, final int position){
        itemView.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchLogger.d(LOG_TAG, "itemView.onClick, position=" + position);
                
                // The item is read at click time, so the callback gets whatever sits at that
                // position when tapped.
                MFRItem item = _itemList.get(position);
                
                _callback.onAccept(position, item, itemView);
            }
        });
    }
    
    private void bindIconListener(final MFRItemView itemView, final MFRItem item){
        itemView.icon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                SwitchLogger.d(LOG_TAG, "icon clicked, use id=" + item.userId);
                
                _callback.onIcon(item.userId);
            }
        });
    }
    
    private void bindMoreListener(final MFRItemView itemView, final int position){
        itemView.more.setOnClickListener(new View.OnClickListener() {    
            @Override
            public void onClick(View view) {
                SwitchLogger.d(LOG_TAG, "more btn clicked, position=" + position);
                
                selectMore(position);
            }
        });
    }
    
    private void bindIgnoreListener(final MFRItemView itemView, final int position){
        itemView.ignoreBtn.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                if(null != _callback){          
                    _callback.onIgnore(position);
                }
            }
        });
    }
    
    private void bindReportListener(final MFRItemView itemView, final int position){
        itemView.reportBtn.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View v) {
                if(null != _callback){
                    _callback.onReport(position);
                }
            }
        });
    }
    
    private void bindBlackListener(final MFRItemView itemView, final int position){
        itemView.blackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != _callback){
                    _callback.onInBlack(position);
                }
            }
        });
    }

    /**
     * Listeners are rebound on every call, new row or recycled, because each one captures a
     * position or item and a recycled view would otherwise report the row it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MFRItem item = (MFRItem)getItem(position);
        
        MFRItemView itemView;
        if(null == convertView){
            itemView = new MFRItemView(_context);
            
            convertView = itemView.view;
            // The holder rides on the view's tag so a recycled convertView hands back its child
            // references without inflating again.
            convertView.setTag(itemView);
        }
        else{
            itemView = (MFRItemView)convertView.getTag();
        }
        
        bindViewListener(itemView);
        bindAcceptListener(itemView, position);
        bindIconListener(itemView, item);
        bindMoreListener(itemView, position);
        bindIgnoreListener(itemView, position);
        bindBlackListener(itemView, position);
        bindReportListener(itemView, position);
        
        if(itemView != null && item != null){
            initView(itemView, item, position);
        }
        
        return convertView;
    }
    
    private void initView(MFRItemView itemView, MFRItem item, int position){
        itemView.name.setText(item.name);

        setIcon(itemView, item);
        setIconMark(itemView, item);
        setStateShow(itemView, item.accepted);
        setDropView(itemView, item.accepted, position);
        
        // A voice request whose length is zero or negative falls back to the text layout and shows
        // msg as it is.
        if(item.requestType == MFRItem.TYPE_VOICE_REQUEST && item.voiceLength > 0){
            itemView.msg.setVisibility(View.GONE);
            itemView.voiceView.setVisibility(View.VISIBLE);
            
            initVoiceView(itemView, item);
        }
        else{
            itemView.voiceView.setVisibility(View.GONE);
            itemView.msg.setVisibility(View.VISIBLE);
            itemView.msg.setText(item.msg);
        }
    }
    
    private void initVoiceView(final MFRItemView itemView, final MFRItem item){
        
        final AudioModel audioModel = AudioModel.getInstance(_context);
        // For voice requests msg holds a path appended to the CDN base; the resulting URL is also
        // the key AudioModel caches by.
        final String url = ServerCfg.CDN + item.msg;
        
        // The label truncates, so 2500 ms reads 2" while showAudioWithTime rounds the same length
        // up to 3 seconds for the width.
        final long voiceSecond = item.voiceLength / 1000;
        
        itemView.voiceTxt.setText(voiceSecond + "\"");
        
        showAudioWithTime(itemView.voiceBtn, item.voiceLength);
        
        // When this row's request is the one playing, the command is pointed at this view, since
        // after recycling it may differ from the view playback started on and the end callbacks
        // must reset the icon that is on screen.
        if(isPlayingVoice(item.id, url)){
            _currentAudioPlayCommand.setShowView(itemView);
            showSoundViewPlay(itemView.voiceImg);
        }
        else{
            showSoundViewInit(itemView.voiceImg);
        }
        
        itemView.voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPlayingVoice(item.id, url)){
                    cancelVoice();
                }
                else{
                    // If the file is not cached yet, this tap only shows a loading tip and starts
                    // the download; playback needs another tap once the file is present.
                    if(!audioModel.hasAudio(url)){
                        Tip.showAndCoverIfNeed(_context, "正在加载...");
                        audioModel.getAudio(url);
                    }
                    else{
                        // Cached case: the file comes back through the callback and plays; a
                        // failure is ignored.
                        audioModel.getAudio(url, new AudioModel.Callback() {
                            @Override
                            public void onSucc(String url, File file){
                                playVoice(itemView, item.id, file);
                            }
                            
                            @Override
                            public void onFail(String url, int reason) {
                            }
                        });
                    }
                }
            }
        });
        
        /**
         * 不关注加载一定成功，就不进行回调了
         */
        if(!audioModel.hasAudio(url)){
            audioModel.getAudio(url);
        }
    }
    
    /**
     * Widens the voice button with its length, in up to 11 steps between 50 dp and 85/240 of the
     * screen width. The time is rounded up to whole seconds; 2 s adds one step, each second from 3
     * to 10 adds one, and past 10 one more per started 10 seconds up to the 30-second cap. Example
     * at density 2 and 720 px width: base 100, max 255, step 155/11 = 14; 25000 ms gives 25 s,
     * 1+8+2 = 11 steps, width 254.
     */
    private void showAudioWithTime(View talkView, long time) {
        
        int defaultWith = (int) (50 * DeviceInfo.getDensity(_context));
        
        int maxWidth = DeviceInfo.getScreenWidth(_context) * 85 / 240;
        
        int oneInternal = (maxWidth - defaultWith)/11;
        
        ViewGroup.LayoutParams params = talkView.getLayoutParams();
        
        long second = 0;
        if(time > 0){
            second = time / 1000;
            if(time%1000 != 0)
                second += 1;
        }
        int width = defaultWith;
        if (second > 1) {
            width += 1*oneInternal;
        }
        
        if(second > 2){
            width += Math.min(8, second-2)*oneInternal;
        }
        
        if(second > 10){
            
            if(second>30){
                second = 30;
            }
            
            // Ceiling of (second-10)/10: 11 to 20 seconds give 1, 21 to 30 give 2.
            int tWidth = (int) ((second-10) % 10 == 0 ? (second-10)/10 : (second-10)/10+1);
            width += Math.min(5, tWidth) * oneInternal;
        }
        
        params.width = width;
        talkView.setLayoutParams(params);
    }
    
    /**
     * The icon reset and the clearing of the command are left to the onCancel callback set up in
     * playVoice.
     */
    private void cancelVoice(){
        if(null != _currentAudioPlayCommand){
            _currentAudioPlayCommand.cancel();
        }
    }
    
    private void playVoice(final MFRItemView itemView, String requestId, File audioFile){
        // Any earlier playback is stopped first so only one command drives the helper at a time.
        if(null != _currentAudioPlayCommand){
            _currentAudioPlayCommand.cancel();
        }
        
        _currentAudioPlayCommand = new AudioPlayCommand(audioFile, requestId, new MediaPlayerHelper.CallBack() {
            @Override
            public void onPrepared() {
                // Animation starts only once the player is prepared, on whatever view the command
                // points to by then, which getView may have changed meanwhile.
                showSoundViewPlay(_currentAudioPlayCommand.getShowView().voiceImg);
            }
            
            @Override
            public void onPlaying(long currentPosition, long allDuration){
            }
            
            @Override
            public void onComplete() {
                // Both end callbacks rewind the icon and drop the command so isPlayingVoice turns
                // false for every row; with no command or view there is nothing to reset, so only
                // a log line is written.
                if(null != _currentAudioPlayCommand && null != _currentAudioPlayCommand.getShowView()){
                    showSoundViewInit(_currentAudioPlayCommand.getShowView().voiceImg);
                    _currentAudioPlayCommand = null;
                }else{
                    SwitchLogger.d(LOG_TAG, "audio complete with command null or showview null");
                }
            }
            
            @Override
            public void onCancel() {
                if(null != _currentAudioPlayCommand && null != _currentAudioPlayCommand.getShowView()){
                    showSoundViewInit(_currentAudioPlayCommand.getShowView().voiceImg);
                    _currentAudioPlayCommand = null;
                }else{
                    SwitchLogger.d(LOG_TAG, "audio cancel with command null or showview null");
                }
            }
        });
        
        // The view is set before excute so onPrepared can find it.
        _currentAudioPlayCommand.setShowView(itemView);
        _currentAudioPlayCommand.excute();
    }
    
    private boolean isPlayingVoice(String requestId, String url){
        // A row counts as playing when its request id equals the current command's.
        return (_currentAudioPlayCommand != null && requestId.equals(_currentAudioPlayCommand.getPlayRequestId()));
    }
    
    private void showSoundViewPlay(View soundView){
        // The voice image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable an = (AnimationDrawable) soundView.getBackground();
        an.start();
    }
    
    private void showSoundViewInit(View soundView){
        AnimationDrawable an = (AnimationDrawable) soundView.getBackground();
        if (an.isRunning()) {
            an.stop();
        }
        
        // Rewinds to the first frame so a stopped icon always looks the same.
        an.selectDrawable(0);
    }
    
    /**
     * Pairs one audio file with its request id and the row view to animate. excute and cancel both
     * act on the shared MediaPlayerHelper, and cancel passes no file, so it stops whatever the
     * helper is playing.
     */
    private class AudioPlayCommand{
        
        private MFRItemView _itemView;
        private String _requestId;
        
        private File _file;
        private MediaPlayerHelper.CallBack _callback;
        
        public AudioPlayCommand(File file, String requestId, MediaPlayerHelper.CallBack callBack){
            _requestId = requestId;
            
            _file = file;
            _callback = callBack;
        }
        
        public void setShowView(MFRItemView itemView){
            _itemView = itemView;
        }
        
        public MFRItemView getShowView(){
            return _itemView;
        }
        
        public String getPlayRequestId(){
            return _requestId;
        }
        
        public void excute(){
            _mediaPlayerHelper.startPlaying(_file.getAbsolutePath(), _callback);
        }
        
        public void cancel(){
            _mediaPlayerHelper.cancelPlaying();
        }
    }
    
    private void setIconMark(MFRItemView itemView, MFRItem item){
        itemView.iconMark.setImageResource(UserLevel.getLevImageSourse(item.level));
    }
    
    private void setDropView(MFRItemView itemView, boolean isAccept, int position){
        // The drop view opens only for the selected row and only while the request is not
        // accepted; the more toggle's checked state follows it.
        if(position == _selectedPosition && !isAccept){
            itemView.dropView.setVisibility(View.VISIBLE);
            itemView.more.setChecked(true);
        }
        else{
            itemView.dropView.setVisibility(View.GONE);
            itemView.more.setChecked(false);
        }
    }
    
    private void setStateShow(MFRItemView itemView, boolean isAccept){
        // INVISIBLE keeps the buttons' space so the row does not shift between states, and
        // clickability is switched along with visibility.
        if(isAccept){
            itemView.accept.setClickable(false);
            itemView.more.setClickable(false);
            itemView.accept.setVisibility(View.INVISIBLE);
            itemView.more.setVisibility(View.INVISIBLE);
            itemView.stateTxt.setVisibility(View.VISIBLE);
        }
        else{
            itemView.accept.setClickable(true);
            itemView.more.setClickable(true);
            itemView.accept.setVisibility(View.VISIBLE);
            itemView.more.setVisibility(View.VISIBLE);
            itemView.stateTxt.setVisibility(View.INVISIBLE);
        }
    }
    
    private void setIcon(final MFRItemView itemView, MFRItem item){
        final WebCache webCache = WebCacheCfg.getInstance().getWebCache(_context, "type_cache_user_head_img");
        final String iconUrl = item.icon;
        // The icon is tagged with this call's URL so a bitmap that arrives after the view was
        // recycled for another row is dropped.
        itemView.icon.setTag(iconUrl);
        
        _imgLoader.loadImage(item.icon, webCache, new CachedImageLoader.Callback() {
            @Override
            public void onSucc(String url, Bitmap bitmap) {
                // The check is by reference, so it passes only while the tag still holds this same
                // String object.
                if(itemView.icon.getTag() == iconUrl){
                    itemView.icon.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onProgress(String url, int progress) {
            }

            @Override
            public void onFail(String url) {
                SwitchLogger.e(LOG_TAG, "CachedImageLoader get fail, url=" + url);
            }
        });
    }
    
    private void selectMore(int position){
        // Tapping the open row's more button closes it; tapping another row moves the selection
        // there, closing the old one.
        if(position == _selectedPosition){          
            disableSelcted();
            refreshShow();
        }
        else{           
            _selectedPosition = position;
            refreshShow();
        }
    }
    
    private void disableSelcted(){
        _selectedPosition = SELECTED_DEFAULT;
    }
    
    private void refreshShow(){
        // Calls the base method to bypass the override, which would clear _selectedPosition.
        super.notifyDataSetChanged();
    }
}
