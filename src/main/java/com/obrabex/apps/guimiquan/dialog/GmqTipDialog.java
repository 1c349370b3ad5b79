/*
 * Shows a centred notice with an image, a message, one OK button and an optional close icon, and
 * reports the user's choice to a Callback. init inflates the layout and then sets up the dialog,
 * image, message and buttons in that order. setMsg can replace the message text later. The
 * cancelable flag is passed to the dialog factory and, when false, also hides the close icon. OK
 * closes the tip only when onOk returns true, and show does nothing once the activity is
 * finishing.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class GmqTipDialog {
    private Dialog _dialog = null;
    private View _view = null;
    private Activity _activity = null;
    private int _imgResId = 0;
    private String _msg = null;
    private String _okText = null;
    private boolean _cancelable = true;
    private Callback _callback = null;

    public interface Callback {
        public boolean onOk();

        public void onCancel();
    }

    public GmqTipDialog(Activity activity, int imgResId, String msg,
                        String okText, boolean cancelable, Callback callback) {

        _activity = activity;
        _imgResId = imgResId;
        _msg = msg;
        _okText = okText;
        _cancelable = cancelable;
        _callback = callback;

        init();
    }
    /**
     * Rewrites only the message view, so it works before or after show; MaintenceDialog uses it to
     * swap in fetched text.
     */
    public void setMsg(String msg) {
    	_msg = msg;
    	initMsg();
    }
    private void init() {
        LayoutInflater inflater =
                (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _view = inflater.inflate(R.layout.dialog_gmq_tip, null);

        // initDialog runs first so _dialog exists for the dismiss() calls the button handlers
        // make.
        initDialog();
        initImg();
        initMsg();
        initOk();
        initCancel();
    }

    private void initDialog() {
        _dialog = DialogFactory.createCenterDialog(_activity, _view, R.style.custom_dialog,
                LayoutParams.WRAP_CONTENT, 0.5f, _cancelable);
        // Reports cancels made through the dialog itself. The close icon below calls dismiss and
        // then onCancel directly, and dismiss does not fire this listener, so that path reports
        // once.
        _dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                _callback.onCancel();
            }
        });
    }

    private void initImg() {
        ImageView img = (ImageView) _view.findViewById(R.id.dialog_gmq_tip_img);
        img.setImageResource(_imgResId);
    }

    private void initMsg() {
        TextView msg = (TextView) _view.findViewById(R.id.dialog_gmq_tip_msg);
        msg.setText(_msg);
    }

    private void initOk() {
        Button ok = (Button) _view.findViewById(R.id.dialog_gmq_tip_ok);

        ok.setText(_okText);

        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returning false leaves the tip showing, so the caller decides when it closes.
                if(_callback.onOk()) {
                    dismiss();
                }
            }
        });
    }

    private void initCancel() {
        ImageButton cancel = (ImageButton)_view.findViewById(R.id.dialog_gmq_tip_cancel);

        // Non-cancelable tips hide the close icon and give it no click handler.
        if(!_cancelable) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    _callback.onCancel();
                }
            });
        }
    }

    public void show() {
    	// Showing a dialog over a finishing activity's window can fail with a bad-token error, so
    	// show is skipped then.
    	if(!_activity.isFinishing()) {
    		_dialog.show();
    	}
        
    }

    public void dismiss() {
        _dialog.dismiss();
    }
}
