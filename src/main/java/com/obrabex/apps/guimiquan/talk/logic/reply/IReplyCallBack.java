/*
 * Actions the reply bar hands to its host: starting a recording and sending audio, text, pictures
 * or a call.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

public interface IReplyCallBack {
    public boolean onStartRecordAudio();
    public void onSendAudio(String path, long seconds);
    public void onSendMsg();
    public void onSendCameraPicture();
    public void onSendLocalPicture();
    public void onSendCall();
}
