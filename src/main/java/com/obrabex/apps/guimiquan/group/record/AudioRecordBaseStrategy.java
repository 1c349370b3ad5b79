/*
 * Holds the five values that IAudioRecordStrategy exposes, all fixed at construction, and leaves
 * result() to subclasses, which decide what happens to the submitted file.
 */
package com.obrabex.apps.guimiquan.group.record;

public abstract class AudioRecordBaseStrategy implements IAudioRecordStrategy {

    /**
     * Instances travel as intent extras, so they are serialized and every field is a String or a
     * long.
     */
    private static final long serialVersionUID = 1L;
    
    private String _title;
    private String _recordTips;
    private String _filePath;
    private String _defaultAudioFilePath;
    private long _defaultAudioDuration;
    
    /**
     * Argument order differs from the getters: the recording path comes second, before the tips
     * text.
     */
    public AudioRecordBaseStrategy(String title, String filePath, String recordTips, 
            String defaultAudioFilePath, long defaultAudioDuration) {
        this._title = title;
        this._recordTips = recordTips;
        this._filePath = filePath;
        this._defaultAudioFilePath = defaultAudioFilePath;
        this._defaultAudioDuration = defaultAudioDuration;
    }
    
    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public String getRecordTips() {
        return _recordTips;
    }

    @Override
    public String getAbsAudioFilePath() {
        return _filePath;
    }

    @Override
    public String getDefaultAudioAbsFilePath() {
        return _defaultAudioFilePath;
    }
    
    @Override
    public long getDefaultAudioDuration() {
        return _defaultAudioDuration;
    }

}
