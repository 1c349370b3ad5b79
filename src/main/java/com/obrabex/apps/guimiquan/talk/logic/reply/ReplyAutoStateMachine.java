/*
 * Drives the reply bar. init stores the activity, view and host callback; start builds the shared
 * transition callback, fills the state pool and enters the normal state. Each transition runs the
 * old state's outState, makes the new state current, injects the shared objects and then runs its
 * inState. A state may switch again from inside inState, so the current state is whichever one ran
 * last.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.app.Activity;

import com.obrabex.apps.guimiquan.talk.logic.MediaRecorderLogic;
import com.obrabex.apps.guimiquan.talk.view.TalkReplyView;
import com.obrabex.libs.common.util.SwitchLogger;

public class ReplyAutoStateMachine {

    private Activity _activity;

    private AbsReplyState _replyState;
    private AbsReplyState.IStateCallBack _stateCallback;
    private TalkReplyView _replyView;
    private IReplyCallBack _sendCB;

    public void init(Activity activity, TalkReplyView replyView, IReplyCallBack sendCB) {
        this._replyView = replyView;
        this._sendCB = sendCB;
        this._activity = activity;
    }

    public void start() {

        if (this._replyView == null || this._sendCB == null) {
            this.logMsg("start fail replyView null or sendCB null");
            return;
        }

        // The recorder singleton is initialised before any state can reach the audio state.
        MediaRecorderLogic.getInstance().init(this._activity);

        this._stateCallback =  new AbsReplyState.IStateCallBack() {

            public void onStateChange(AbsReplyState fromState, AbsReplyState toState) {
                fromState.outState();
                _replyState = toState;
                // setState must come before inState, since inState reads the injected view and
                // callbacks.
                _replyState.setState(_activity, _replyView, _stateCallback, _sendCB);
                _replyState.inState();

            }
        };

        ReplyStatePool.initAllState();

        this._replyState = ReplyStatePool.create(ReplyStatePool.STATE_NORMAL);
        this._replyState.setState(this._activity, this._replyView, this._stateCallback, this._sendCB);
        this._replyState.inState();

    }

    /**
     * Static because it clears the process-wide pool and recorder; start must run again afterwards
     * to rebuild the states.
     */
    public static void onDestroy() {
        ReplyStatePool.onDestroy();
        MediaRecorderLogic.destory();
    }

    public boolean hideFaceAndMoreInput() {
        return this._replyState.hideFaceAndMoreInput();
    }

    private void logMsg(String msg) {
        SwitchLogger.d("ReplyAutoStateMachine", msg);
    }


}
