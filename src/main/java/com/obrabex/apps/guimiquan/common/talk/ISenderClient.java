package com.obrabex.apps.guimiquan.common.talk;

import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;

import java.io.File;

/**
 * Each talk method sends a new message. Each retalk method takes the msgId of an existing one; the
 * pic and share retalk variants take the prepared msg string instead of the raw input.
 */
interface ISenderClient {
    void talkText(String toUid, String text);
    void retalkText(String msgId, String toUid, String text);
    void talkShare(String toUid, TalkShareData talkShareData) ;
    void retalkShare(String msgId, String toUid, String msg);
    void talkLocalPic(String toUid, File pic);
    void retalkLocalPic(String msgId, String toUid, File pic);
    void talkRemotePic(String toUid, String picUrl);
    void retalkRemotePic(String msgId, String toUid, String picMsg);
    void talkLocalAudio(String toUid, TalkAudioData audio);
    void retalkLocalAudio(String msgId, String toUid, TalkAudioData audio);
    void retalkRemoteAudio(String msgId, String toUid, TalkAudioData audio);    
}
