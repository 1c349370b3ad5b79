/*
 * Lets the user save a recorded voice clip as the group's voice intro and sends its server path
 * and length back to the calling activity. result checks the network, then either reuses the path
 * from an earlier upload or calls uploadAndSubmit. The upload callback stores the server path in
 * _remoteAudioPath, caches the local file under its CDN address and calls submitMsg. submitMsg
 * saves the path and length through GroupInfoEditor. On success it returns both as Intent extras
 * with RESULT_OK and finishes the activity; each failure shows a tip and leaves the activity open.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.group.record.AudioRecordBaseStrategy;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAudioRecordStrategy extends AudioRecordBaseStrategy {
    
    private static final long serialVersionUID  = 1L;
    
    /**
     * Extra keys read by whoever started the recording screen; the length extra is put as a long.
     */
    public static final String INTENT_KEY_REMOTE_AUDIO_PATH = "intent_key_remote_audio_path";
    public static final String INTENT_KEY_AUDIO_LENGTH = "intent_key_audio_length";
    private String _groupId = "";
    /**
     * Server path with a leading slash from the last successful upload, null before any upload and
     * during one. A submit that failed after a good upload can be retried without uploading again.
     */
    private String _remoteAudioPath = null;
    
    public GroupAudioRecordStrategy(String title, 
            String saveAudioUrl, 
            String hintText, 
            String defaultAudioUrl, 
            long defaultAudioTime, 
            String groupId) {
        super(title, saveAudioUrl, hintText, defaultAudioUrl, defaultAudioTime);
        this._groupId = groupId;
    }

    /**
     * When offline this only shows a tip and sends nothing. A saved remote path is reused only
     * when the caller says the audio is not new.
     */
    @Override
    public void result(final Activity activity, String audioUrl, long time, boolean isNewAudio) {
        if (!NetUtil.isConnected(activity)) {
            Tip.show(activity, R.string.mfr_send_recorde_connect_fail);
            return;
        }
        
        
        // Example: the upload succeeds but the group edit fails; the user submits again with
        // isNewAudio false, so only submitMsg runs.
        if (_remoteAudioPath != null && !isNewAudio) {
            submitMsg(activity, _remoteAudioPath, time);
        } else {
            uploadAndSubmit(activity, audioUrl, time);
        }
        
    }
    
    private void uploadAndSubmit(
            final Activity activity,
            final String audioUrl,
            final long time) {
        // Cleared before uploading so that if this upload fails, a later call cannot resubmit the
        // previous clip's path.
        _remoteAudioPath = null;
        GmqLoadingDialog.create(activity, R.string.audio_uploading);
        // Used only for its absolute path as the cache key below.
        final File audioFile  = new File(audioUrl);
        FileUploader audioUploader = new FileUploader(
                activity, 
                "chat", 
                Uri.parse(audioUrl),
                new FileUploader.UploadCallback() {
            
            @Override
            public void onSuccess(int id, String path, String response) {
                // The uploader's path gets a slash in front, so "x/y" becomes "/x/y" and the CDN
                // address is ServerCfg.CDN + "/x/y".
                _remoteAudioPath = "/" + path;
                AudioModel.getInstance(activity).putLocalFile2Cache(
                        audioFile.getAbsolutePath(), 
                        ServerCfg.CDN + _remoteAudioPath
                        );
                submitMsg(activity, _remoteAudioPath, time);
            }
            
            @Override
            public void onProgress(int id, long current, long fullLen) {
                
            }
            
            @Override
            public void onFailed(int id, int code) {
                // The remote path stays null here, so the next result call uploads again.
                GmqLoadingDialog.cancel();
                Tip.show(activity, "发送失败;code=" + code);
            }
            
            @Override
            public void onCancel(int id) {
                
            }
        });
        audioUploader.execute();
    }
    
    private void submitMsg(
            final Activity activity, 
            final String newUrl,
            final long newTime) {       
        // Opened again here because this path is also reached straight from result, where no
        // dialog is showing yet.
        GmqLoadingDialog.create(activity, R.string.audio_uploading);
        LoginBusiness loginBusiness = new LoginBusiness(activity);
        GroupInfoEditor editor = new GroupInfoEditor(
                loginBusiness.getAccount().getAuth(),
                loginBusiness.getAccount().getPauth(),
                this._groupId);
        editor.setGroupVoice(newUrl, newTime).commit(activity, new NHttpRequestHelper.Callback<Object>() {
            // Example of the event label: newTime 2300 gives 2 + 1 = 3, so "v210_group_voice_3";
            // 3000 gives exactly 3.
            @Override
            public void onSuccess(Object data) {
                // duration in ms, rounded up to whole seconds
                MtaNewCfg.count(activity, "v210_group_voice_recording", 
                        "v210_group_voice_" + 
                                (int)(newTime / 1000L + (newTime % 1000L != 0L ? 1 : 0)));
                
                GmqLoadingDialog.cancel();
                Intent intent = new Intent();
                intent.putExtra(INTENT_KEY_REMOTE_AUDIO_PATH, newUrl);
                intent.putExtra(INTENT_KEY_AUDIO_LENGTH, newTime);
                // The caller gets the same path and length that were sent to the server.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
            @Override
            public void onError(int ret, JSONObject json) {
                GmqLoadingDialog.cancel();
                String msg = "修改失败";
                // Falls back to "修改失败" when the response has no JSON or no msg key.
                if(json != null) {
                    msg = json.optString("msg", msg);
                }
                Tip.show(activity, msg);
            }
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
            
        });
    }

    
}
