/*
 * Base for the reply bar's input states: the machine injects the shared activity, view and
 * callbacks through setState, then calls inState on entry and outState on exit, and a state asks
 * for a switch through IStateCallBack.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.app.Activity;

import com.obrabex.apps.guimiquan.talk.view.TalkReplyView;

abstract class AbsReplyState {
    protected TalkReplyView _replyView;
    protected IStateCallBack _stateCB;
    protected IReplyCallBack _replyCB;
    protected Activity _activity;

    public void setState(Activity activity, TalkReplyView replyView, IStateCallBack cb, IReplyCallBack replyCB) {
        this._replyView = replyView;
        this._stateCB = cb;
        this._replyCB = replyCB;
        this._activity = activity;
    }
    public abstract void inState();
    public abstract void outState();

    /**
     * Unchecks the face box first, then returns whatever hideAllInput reports.
     */
    public boolean hideFaceAndMoreInput() {
        this._replyView.getFaceCheckBox().setChecked(false);
        return this._replyView.hideAllInput();
    }

    public interface IStateCallBack {
        public void onStateChange(AbsReplyState fromState, AbsReplyState toState);
    }
}
