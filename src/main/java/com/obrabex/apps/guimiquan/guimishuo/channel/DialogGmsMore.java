/*
 * Shows a two-button prompt built from the dialog_channel_alert layout and reports the user's
 * choice through Callback. The constructor inflates the view and builds the dialog right away.
 * show() then only displays that same dialog, and can be called again after it is dismissed. Each
 * button first notifies the optional callback and then dismisses the dialog.
 */
package com.obrabex.apps.guimiquan.guimishuo.channel;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class DialogGmsMore {
    private Context _context = null;
    
    /**
     * May be null; both button handlers check it before calling.
     */
    private Callback callback = null;
    
    private View _view = null;
    /**
     * Built once in initView and reused by show() and by both buttons' dismiss calls.
     */
    private Dialog _dialog = null;
    
    /**
     * OnCancel is called for the cancel button and onAgree for the agree button, each before the
     * dialog closes.
     */
    public interface Callback{
        void OnCancel();
        void onAgree();
    }
    
    public DialogGmsMore(Context context,Callback callback) {
        _context = context;
        this.callback = callback;
        initView();
    }
    
    private void initView() {
        LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _view = inflater.inflate(R.layout.dialog_channel_alert, null);
        
        TextView contentTxt = (TextView) _view.findViewById(R.id.dialog_channel_content);
        // Lets the content text scroll when it is longer than its box.
        contentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        Button cancelBtn = (Button) _view.findViewById(R.id.dialog_channel_cancel);
        Button agreeBtn = (Button) _view.findViewById(R.id.dialog_channel_agree);
        _dialog = DialogFactory.createCenterDialog(_context, _view,
                R.style.custom_dialog, LayoutParams.WRAP_CONTENT, 0.5f, true);
        
        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    callback.OnCancel();
                }
                _dialog.dismiss();

            }
        });
        agreeBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAgree();
                }
                _dialog.dismiss();
                
            }
        });
    }
    
    public void show() {
        _dialog.show();
    }

    

}
