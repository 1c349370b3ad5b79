/*
 * Configures AudioRecordActivity and receives its submitted clip through result(); it extends
 * Serializable so it can be passed as an intent extra.
 */
package com.obrabex.apps.guimiquan.group.record;

import android.app.Activity;

import java.io.Serializable;

public interface IAudioRecordStrategy extends Serializable {

    public String getTitle();
    
    public String getRecordTips();
    
    public String getAbsAudioFilePath();
    
    public String getDefaultAudioAbsFilePath();
    
    public long getDefaultAudioDuration();
    
    public void result(Activity activity, String filePath, long duration, boolean isNewRecord);
}
