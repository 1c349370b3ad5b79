/*
 * Feeds a list of group notices into an Android list view, choosing one of three row layouts by
 * message type and binding each row through a holder stored as the row view's tag. Join-request
 * rows (message type 4) can also play a voice note. At most one AudioPlayCommand is held in
 * _currentAudioPlayCommand and run through the shared MediaPlayerHelper, so starting a new clip
 * cancels the old one. Every action a request row reports first cancels any playing voice and then
 * forwards to the outer callback if one was given.
 */
package com.obrabex.apps.guimiquan.message.group;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.io.File;
import java.util.ArrayList;

public class GroupMessageListAdapter extends BaseAdapter{
    
    private Activity activity;
    private ArrayList<GroupMessage> groupMessages;
    private LayoutInflater inflater;
    private MediaPlayerHelper mediaPlayerHelper;
    /**
     * The one clip in progress across all rows, or null when nothing plays; set by playVoice and
     * cleared by its completion and cancel callbacks.
     */
    private AudioPlayCommand _currentAudioPlayCommand;
    private AudioModel audioModel;
    private GroupMessageItemBaseView.GroupMessageCallBack callback;
    /**
     * -1 means no row is selected; this class only stores the value for callers to read back.
     */
    private int selectedPosition = -1;
    
    public GroupMessageListAdapter(Activity activity,
            ArrayList<GroupMessage> groupMessages, MediaPlayerHelper mediaPlayerHelper, GroupMessageItemBaseView.GroupMessageCallBack callback) {
        super();
        this.activity = activity;
        this.groupMessages = groupMessages;
        this.mediaPlayerHelper = mediaPlayerHelper;
        this.callback = callback;
        this.inflater = LayoutInflater.from(activity);
        this.audioModel = AudioModel.getInstance(activity);
    }
    
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return groupMessages.size();
    }

    @Override
    public GroupMessage getItem(int position) {
        return groupMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, so an item's id changes when earlier items are removed.
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Message type 1 maps to view type 1 (invite row), type 4 to view type 2 (request row),
        // and any other type to 0; for example, a type 3 message gets the base row.
        GroupMessage msg = getItem(position);
        int itemViewType = 0;
        switch (msg.type) {
        case 1:
            itemViewType = 1; break;
        case 4:
            itemViewType = 2; break;
        }
        return itemViewType;
    }
    
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0, 1 and 2), so the
        // list recycles a row only into a row of the same layout.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        GroupMessageItemBaseView itemView = null;
        // A recycled view already carries its holder in its tag, so only new views are inflated;
        // the switch covers every value getItemViewType can return, so itemView is set before the
        // tag is stored.
        if(convertView == null) {
            int type = getItemViewType(position);
            switch (type) {
            case 0:
                convertView = inflater.inflate(R.layout.item_group_msg, parent, false);
                itemView = new GroupMessageItemBaseView(activity, convertView, callback);
                break;
            case 1:
                convertView = inflater.inflate(R.layout.item_group_msg_invite, parent, false);
                itemView = new GroupMessageItemInviteView(activity, convertView, callback);
                break;
            case 2:
                convertView = inflater.inflate(R.layout.item_group_msg_request, parent, false);
                // The request row receives the playing state of the message at this position when
                // it is built; later rebinding of that row goes through setData only.
                itemView = getGroupMessageItemRequestView(position, convertView);
                break;
            }
            convertView.setTag(itemView);
        } else {
            itemView = (GroupMessageItemBaseView) convertView.getTag();
        }
        
        // Runs for new and recycled rows alike, so the holder always shows the message now at this
        // position.
        itemView.setData(position, getItem(position));
        return convertView;
    }

    private GroupMessageItemBaseView getGroupMessageItemRequestView(int position, View convertView) {
        GroupMessage groupMessage = getItem(position);
        final String msgId = groupMessage.msgId;
        // The message's voice path is appended to the CDN base; this URL is only passed to
        // isPlayingVoice here.
        final String url = ServerCfg.CDN + groupMessage.voice;
        GroupMessageItemRequestView itemView = new GroupMessageItemRequestView(
                activity,
                convertView,
                isPlayingVoice(msgId, url),
                new GroupMessageItemRequestView.GroupMessageRequestCallback() {
                    
                    @Override
                    public void onReport(int position, GroupMessage gm) {
                        cancelVoice();
                        if(null != callback) {
                            callback.onReport(position, gm);
                        }
                    }
                    
                    @Override
                    public void onInBlack(int position, GroupMessage gm) {
                        cancelVoice();
                        if(null != callback) {
                            callback.onInBlack(position, gm);
                        }
                    }
                    
                    @Override
                    public void onIgnore(int position, GroupMessage gm) {
                        cancelVoice();
                        if(null != callback) {
                            callback.onIgnore(position, gm);
                        }
                    }
                    
                    @Override
                    public void onAcceptRequest(int position, GroupMessage gm) {
                        cancelVoice();
                        if(null != callback) {
                            callback.onAcceptRequest(position, gm);
                        }
                    }
                    
                    @Override
                    public void onAcceptInvite(int position, GroupMessage gm) {
                        cancelVoice();
                        if(null != callback) {
                            callback.onAcceptInvite(position, gm);
                        }
                    }
                    
                    @Override
                    public void onAudioClick(final GroupMessageItemRequestView itemView,
                            final String msgId, 
                            final String url) {
                        // Tapping the clip that is playing stops it; tapping another clip leads to
                        // playVoice, which replaces the current one.
                        if(isPlayingVoice(msgId, url)) {
                            cancelVoice();
                        } else {
                            // When the audio is not yet stored locally, a loading tip is shown and
                            // a fetch is started without a callback, so this tap plays nothing; a
                            // tap after the file is stored takes the branch below.
                            if(!audioModel.hasAudio(url)) {
                                Tip.showAndCoverIfNeed(activity, "正在加载...");
                                audioModel.getAudio(url);
                            } else {
                                audioModel.getAudio(url, new AudioModel.Callback() {
                                    
                                    @Override
                                    public void onSucc(String url, File file) {
                                        playVoice(itemView, msgId, file);
                                    }
                                    
                                    @Override
                                    public void onFail(String url, int reason) {
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onMoreClick() {
                        cancelVoice();
                    }
        });
        itemView.setAdapter(this);
        return itemView;
    }
    
    private boolean isPlayingVoice(String msgId, String url) {
        // Only the message id is compared: a row counts as playing when the current command was
        // started for that id.
        return _currentAudioPlayCommand != null && _currentAudioPlayCommand.getPlayRequestId().equals(msgId);
    }
    
    private void cancelVoice() {
        if (_currentAudioPlayCommand != null) {
            _currentAudioPlayCommand.cancel();
        }
    }
    
    private void playVoice(final GroupMessageItemRequestView itemView, String requestId, File audioFile) {
        // Stops the previous clip before replacing the command, so the shared helper plays only
        // one file at a time.
        if(_currentAudioPlayCommand != null) { 
            _currentAudioPlayCommand.cancel();
        }
        
        _currentAudioPlayCommand = new AudioPlayCommand(audioFile, requestId, new MediaPlayerHelper.CallBack() {
            
            @Override
            public void onPrepared() {
                // The row switches to its playing look once the player reports it is ready.
                itemView.showSoundViewPlay();
            }
            
            @Override
            public void onPlaying(long currentPosition, long allDuration) {
            }
            
            @Override
            public void onComplete() {
                // Completion and cancel both reset the row's flag and look and drop the command,
                // so isPlayingVoice reports false afterwards.
                itemView.setPlayingVoice(false);
                itemView.showSoundViewInit();
                _currentAudioPlayCommand = null;
            }
            
            @Override
            public void onCancel() {
                itemView.setPlayingVoice(false);
                itemView.showSoundViewInit();
                _currentAudioPlayCommand = null;
            }
        });
        
        _currentAudioPlayCommand.excute();
    }
    
    
    /**
     * Couples a local audio file with the message id it belongs to and the row's player callbacks;
     * that id is what isPlayingVoice matches against.
     */
    private class AudioPlayCommand {
        private String _requestId;
        private File _file;
        private MediaPlayerHelper.CallBack _callback;
        
        public AudioPlayCommand(File file, String requestId, MediaPlayerHelper.CallBack callback) {
            _requestId = requestId;
            _file = file;
            _callback = callback;
        }
        
        public String getPlayRequestId() {
            return _requestId;
        }
        
        public void excute() {
            mediaPlayerHelper.startPlaying(_file.getAbsolutePath(), _callback);
        }
        
        public void cancel() {
            // cancelPlaying takes no file, so this stops whatever the shared helper is playing,
            // not only this command's file.
            mediaPlayerHelper.cancelPlaying();
        }
    }
}
