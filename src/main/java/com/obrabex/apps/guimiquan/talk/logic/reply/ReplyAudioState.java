/*
 * Hold-to-talk state of the reply bar: pressing the record box starts the shared recorder, moving
 * gives record or release-to-cancel feedback, and the last finger up ends or cancels the take
 * depending on where it lifts. onTouch drives the flow, and startRecord registers a recorder
 * callback that passes a finished file to IReplyCallBack and resets the UI on failure.
 * _isRecording and _isPrepareing gate the move and up handling. downPointer and outEdgeDownPointer
 * count fingers so that extra touches do not end a recording early. Leaving the state ends any
 * active recording.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.talk.logic.MediaRecorderLogic;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;

class ReplyAudioState extends AbsReplyState implements View.OnClickListener, View.OnTouchListener {

    private static String TAG = ReplyAudioState.class.getSimpleName();


    /**
     * Fetched on first entry and kept, because the pool reuses this state object across
     * transitions.
     */
    private MediaRecorderLogic _mediaRecorderLogic;
    /**
     * _isRecording is set on a granted press and cleared by setRecordFlag(false); _isPrepareing is
     * true from startRecord until the recorder reports positive volume or success.
     */
    private boolean _isRecording = false;
    private boolean _isPrepareing = false;

    /**
     * Number of fingers down inside the record area; recording ends only when it falls back to 0.
     */
    private int downPointer = 0;
    /**
     * Pointer ids of extra fingers that went down outside the record area; when they lift they are
     * dropped without touching downPointer.
     */
    private ArrayList<Integer> outEdgeDownPointer = new ArrayList<Integer>();

    @Override
    public void inState() {
        if (this._mediaRecorderLogic == null) {
            this._mediaRecorderLogic = MediaRecorderLogic.getInstance();
        }
        initViewToState();
        setViewAction();

        // Entering shows the idle record box with the extra input panels closed.
        this._replyView.getAudioRecordCheckBox().setChecked(false);
        this._replyView.hideAllInput();
    }

    private void initViewToState() {

        this._replyView.getMoreSelectBtn().setVisibility(View.VISIBLE);
        this._replyView.getAudioRecordCheckBox().setVisibility(View.VISIBLE);
        this._replyView.getImeSelectBtn().setVisibility(View.VISIBLE);

        this._replyView.getAudioSelectBtn().setVisibility(View.GONE);
        this._replyView.getTextImputLayout().setVisibility(View.GONE);
        this._replyView.getSendBtn().setVisibility(View.GONE);

    }

    private void setViewAction() {
        this._replyView.getMoreSelectBtn().setOnClickListener(this);
        this._replyView.getImeSelectBtn().setOnClickListener(this);
        this._replyView.getAudioRecordCheckBox().setOnTouchListener(this);

    }

    @Override
    public void outState() {
        // Resets the box and record view before leaving; an unfinished take goes through endRecord
        // rather than cancelRecord, and the finger counter is cleared so the next entry starts
        // from zero.
        this._replyView.getAudioRecordCheckBox().setChecked(false);
        this._replyView.getAudioRecordCheckBox().setText(R.string.talk_audio_tips_down_to_start);
        this._replyView.hideRecordView();
        if (this._isRecording) {
            this.endRecord();
        }
        this.resetDownPointer();
        this.setRecordFlag(false);
    }

    public void onClick(View v) {
        if (v.getId() == this._replyView.getMoreSelectBtn().getId()) {
            this.changeToMoreState();
        } else if (v.getId() == this._replyView.getImeSelectBtn().getId()) {
            this.changeToTextState();
        }
    }

    private void changeToMoreState() {
        AbsReplyState targetState = ReplyStatePool
                .create(ReplyStatePool.STATE_INPUT_MORE);
        this._stateCB.onStateChange(ReplyAudioState.this, targetState);
    }

    private void changeToTextState() {
        AbsReplyState target = ReplyStatePool
                .create(ReplyStatePool.STATE_INPUT_TEXT);
        this._stateCB.onStateChange(ReplyAudioState.this, target);
    }

    private void startRecord() {
        this._replyView.showRecordPreparingView();
        // Marks preparing before the recorder starts, so ACTION_MOVE leaves the preparing view
        // alone until real audio arrives.
        this._isPrepareing = true;

        this._mediaRecorderLogic.startRecord(new MediaRecorderLogic.CallBack() {

            @Override
            public void onSucc(String path, long seconds) {
                logMsg("on record succ:" + path);
                // A finished take goes to the host with its file path and length, then the bar
                // returns to idle.
                ReplyAudioState.this._replyCB.onSendAudio(path, seconds);
                ReplyAudioState.this.setRecordFlag(false);
                ReplyAudioState.this._isPrepareing = false;
            }

            @Override
            public void onRecorde(long startTime, long curTime, float volume) {
                // Zero or negative volume means the recorder is not capturing yet, so preparing
                // stays set.
                if(volume <= 0){
                    logMsg("on recording with volume : " + volume + ",recorder has not start");
                    return;
                }
                ReplyAudioState.this._isPrepareing = false;

                // Once the finger is up or the take is cancelled, late samples no longer update
                // the view.
                if (!ReplyAudioState.this._isRecording) {
                    return;
                }

                // curTime is counted against a 60000 limit; e.g. 52300 gives (60000-52300)/1000 =
                // 7, so a 7-second tip shows, while 59500 gives 0 and shows nothing.
                int remainSecond = (60 * 1000 - (int) curTime) / 1000;
                if (remainSecond <= 10 && remainSecond > 0) {
                    if (ReplyAudioState.this._isRecording) {
                        Tip.showAndCoverIfNeed(_activity, "还剩" + remainSecond + "秒");
                    }
                }

                ReplyAudioState.this._replyView
                        .showRecordingViewWithVoice(volume);
            }

            @Override
            public void onFail(int ret) {
                logMsg("on record fail:ret" + ret);
                // 3: the recording was too short
                if(ret == 3){
                    Tip.show(_activity, R.string.talk_audio_tips_short_time);
                }else{
                    Tip.show(_activity, R.string.talk_audio_record_unsurpport);
                }

                // Either failure returns the record box and view to idle.
                ReplyAudioState.this.setRecordFlag(false);
            }

        });

        this.logMsg("start record");
    }

    private void cancelRecord() {
        this._mediaRecorderLogic.cancelRecord();
        MtaNewCfg.count(_activity, "v180_voiceMessage_back");
        this.logMsg("cancel record");
    }

    private void endRecord() {
        this.logMsg("end record");
        this._mediaRecorderLogic.endRecord();
    }

    private boolean isInAudioCheckBox(MotionEvent event) {
        View view = this._replyView.getAudioRecordCheckBox();
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);

        // The hit area is the box widened upward by an eighth of the screen and downward by a
        // whole screen, so only sliding well above it counts as outside; e.g. on a 1920-pixel
        // screen with the box top at 1700, a finger above y=1460 is outside.
        int screenHeight = DeviceInfo.getScreenHeight(this._activity);
        r.top = r.top - screenHeight / 8;
        r.bottom = r.bottom + screenHeight;

        return r.contains((int) event.getRawX(), (int) event.getRawY());
    }

    private void logMsg(String msg) {
        SwitchLogger.d(TAG, msg);
    }

    /**
     * True when no inside finger is left, meaning the last one has lifted.
     */
    private boolean isEndRecordInAble() {
        return this.downPointer <= 0;
    }

    private void resetDownPointer() {
        this.downPointer = 0;
    }

    private void addDownPointer() {
        this.downPointer++;
    }

    /**
     * Clamped at 0 so extra up events after a reset cannot make the count negative.
     */
    private void removeDownPointer() {
        this.downPointer--;
        if (this.downPointer < 0) {
            this.downPointer = 0;
        }
    }

    /**
     * Clearing the flag also restores the unchecked press-to-start look and hides the record
     * overlay; setting it changes no view.
     */
    private void setRecordFlag(boolean flag) {
        if (flag) {
            this._isRecording = true;
        } else {
            this._isRecording = false;
            this._replyView.getAudioRecordCheckBox().setChecked(false);
            this._replyView.getAudioRecordCheckBox().setText(R.string.talk_audio_tips_down_to_start);
            this._replyView.hideRecordView();
        }


    }

    /**
     * Called on a secondary finger down; returns true and remembers the pointer id only when that
     * finger lands outside the record area.
     */
    private boolean addOutEdgeDownPointer(MotionEvent event) {
        boolean isAdded = false;

        if (!this.isInAudioCheckBox(event)) {
            isAdded = true;
            this.outEdgeDownPointer.add(event.getPointerId(event.getActionIndex()));
        }

        return isAdded;
    }

    /**
     * Returns true when the lifting pointer is one that landed outside, removing it from the list
     * by index.
     */
    private boolean deleteEdgeDownPointer(MotionEvent event) {
        int deleteId = this.indexOfOutEdgeDownPointer(event);
        boolean isDeleted = false;
        if (deleteId >= 0 && deleteId < this.outEdgeDownPointer.size()) {
            isDeleted = true;
            this.outEdgeDownPointer.remove(deleteId);
        }
        return isDeleted;
    }

    /**
     * Linear search for the pointer id at the event's action index; -1 when absent.
     */
    private int indexOfOutEdgeDownPointer(MotionEvent event) {
        int index = -1;
        for (int i = 0; i < this.outEdgeDownPointer.size(); i++) {
            if (event
                    .getPointerId(event.getActionIndex()) == this.outEdgeDownPointer
                    .get(i)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public boolean onTouch(View v, MotionEvent event) {

        // Touches on any other view are consumed without effect.
        if (v.getId() != this._replyView.getAudioRecordCheckBox().getId()) {
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The host may refuse to start by returning false, and then no recording is set up
                // for this press.
                if (this._replyCB.onStartRecordAudio()) {
                    // Counters are reset on each first press so stale counts from an earlier
                    // gesture cannot block the end of this one.
                    this.resetDownPointer();
                    this.outEdgeDownPointer.clear();
                    this.setRecordFlag(true);
                    this.addDownPointer();
                    this._replyView.getAudioRecordCheckBox().setChecked(true);
                    this._replyView.getAudioRecordCheckBox().setText(R.string.talk_audio_tips_up_to_end);

                    this._replyView.showRecordingView();
                    startRecord();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Feedback is given only once recording has really begun: listed outside pointers,
                // an idle bar and the preparing phase are skipped.
                if (this.indexOfOutEdgeDownPointer(event) < 0) {

                    if (!this._isRecording) {
                        return true;
                    }

                    if(this._isPrepareing){
                        return true;
                    }

                    this._replyView.getAudioRecordCheckBox().setChecked(true);

                    // Sliding out of the area shows release-to-cancel; sliding back in restores
                    // the recording view.
                    if (!this.isInAudioCheckBox(event)) {
                        this._replyView.showUptoCancelRecordView();
                        this._replyView.getAudioRecordCheckBox().setText(R.string.talk_audio_tips_up_to_cancel);
                        return true;
                    }else{
                        this._replyView.showRecordingView();
                        this._replyView.getAudioRecordCheckBox().setText(R.string.talk_audio_tips_up_to_end);
                    }

                }
                break;
            case MotionEvent.ACTION_OUTSIDE:

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger landing inside adds to the count; one landing outside is only
                // remembered.
                if (!this.addOutEdgeDownPointer(event)) {
                    this.addDownPointer();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Outside fingers are removed from the list and otherwise ignored.
                if (this.deleteEdgeDownPointer(event)) {
                    this.logMsg("delete an down pointer out of edge");
                    return true;
                }
                // a pointer that went down inside the button is handled like an up

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // Each inside lift decrements the count; e.g. with two inside fingers the first
                // lift leaves 1 and recording goes on, the second leaves 0 and finishes it.
                if (this._isRecording) {

                    this.removeDownPointer();
                    if (this.isEndRecordInAble()) {
                        this._replyView.getAudioRecordCheckBox().setChecked(false);
                        this._replyView.getAudioRecordCheckBox().setText(R.string.talk_audio_tips_down_to_start);
                        // The last finger's lift position decides: outside the widened area
                        // cancels the take, inside calls endRecord.
                        if (!this.isInAudioCheckBox(event)) {
                            this.cancelRecord();
                        } else {
                            this.endRecord();
                        }
                        this._replyView.hideRecordView();
                    }

                }

                break;
            default:
                break;
        }

        // Returning true consumes every event, so the checkbox's own touch handling never runs and
        // its checked state is set only by this method.
        return true;
    }
}
