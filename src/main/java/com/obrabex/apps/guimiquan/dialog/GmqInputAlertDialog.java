/*
 * Shows a centred modal with a message, a text input and OK/cancel buttons. The constructor builds
 * it once by inflating a layout and wrapping it in a dialog from DialogFactory. The caller's
 * Callback decides the outcome. Cancel always notifies and then closes. OK passes the current text
 * to onOk and closes only if that returns true, so the caller can reject input and keep the dialog
 * open. An EditTextWatcher caps the input at the given maximum length, and setHint and show act on
 * the views created during construction.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.ui.Tip;

public class GmqInputAlertDialog {
    private Context _context = null;
    private String _msg = null;
    private String _okText = null;
    private String _cancelText = null;
    /**
     * Limit handed to EditTextWatcher; the watcher decides when input has reached it.
     */
    private int _maxLength = 0;
    private Callback _callback = null;
    private Dialog _dialog = null;
    private View _view = null;
    private EditText _editText = null;

    public interface Callback{
        void onCancel();
        /**
         * The return value controls whether the dialog closes; onCancel, by contrast, is always
         * followed by a dismiss.
         */
        public boolean onOk(String input);
    }

    public GmqInputAlertDialog(Context context, String msg, String okText, String cancelText,
                               int maxLength, Callback callback) {
        _context = context;
        _msg = msg;
        _okText = okText;
        _cancelText = cancelText;
        _callback = callback;
        _maxLength = maxLength;

        // init must run after every field is assigned, because it reads the texts and length and
        // captures _callback in the listeners.
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _view = inflater.inflate(R.layout.dialog_gmq_input_alert, null);

        TextView textView = (TextView) _view.findViewById(R.id.dialog_common_msg);
        Button cancelBtn = (Button) _view.findViewById(R.id.dialog_common_cancel);
        Button okBtn = (Button) _view.findViewById(R.id.dialog_common_ok);
        _editText = (EditText) _view.findViewById(R.id.dialog_common_input);

        textView.setText(_msg);
        okBtn.setText(_okText);

        // A null cancel label hides the cancel button, leaving OK as the only button.
        if(_cancelText == null) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setText(_cancelText);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _callback.onCancel();
                _dialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only when onOk accepts the text; returning false keeps the dialog and the
                // typed text in place.
                if(_callback.onOk(_editText.getText().toString())) {
                    _dialog.dismiss();
                }
            }
        });

        _editText.addTextChangedListener(new EditTextWatcher(_maxLength, new EditTextWatcher.Callback() {
            @Override
            public void onMaxLength(String maxString, int leftCount) {
                // Replaces the field's contents with the truncated text the watcher supplies, then
                // shows the over-limit tip.
                _editText.setText(maxString);
                Tip.show(_context, _context.getString(R.string.post_surpass_limit));
            }

            @Override
            public void onInput(String msg, int leftCount) {

            }
        }));

        // Created after the listeners are attached; they read _dialog only when clicked, so it is
        // set by then.
        _dialog = DialogFactory.createCenterDialog(_context, _view, R.style.custom_dialog, LayoutParams.WRAP_CONTENT, 0.5f, true);
    }

    public void show() {
        _dialog.show();
    }

    /**
     * Usable before or after show, since the input view already exists once the constructor
     * returns.
     */
    public void setHint(String hint) {
        _editText.setHint(hint);
    }
}
