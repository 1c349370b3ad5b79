/*
 * Builds a centered message dialog from a custom layout, with an OK button and an optional cancel
 * button. All setup happens in the constructor: the texts are applied, and the cancel button is
 * hidden when its text is null. Each button calls the matching Callback method, if a callback was
 * given, before closing. The value returned by onOk is not read, so OK always dismisses.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.SwitchLogger;

public class GmqAlertDialog {

	private Context _context = null;
	private String _msg = null;
	private String _okText = null;
	private String _cancelText = null;
	private Callback _callback = null;
	
	private Dialog _dialog = null;
	private View _view = null;
	
	public GmqAlertDialog(Context context, String msg, String okText, String cancelText, Callback callback) {
		_context = context;
		_msg = msg;
		_okText = okText;
		_cancelText = cancelText;
		_callback = callback;
		init();
	}
	
	private void init() {
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		_view = ((LayoutInflater)_context.getSystemService("layout_inflater")).inflate(R.layout.dialog_gmq_alert, null);
		TextView text = (TextView)_view.findViewById(R.id.dialog_common_msg);
		Button cancelBtn = (Button)_view.findViewById(R.id.dialog_common_cancel);
		Button okBtn = (Button)_view.findViewById(R.id.dialog_common_ok);
		
		text.setText(_msg);
		okBtn.setText(_okText);
		if (_cancelText == null) {
			SwitchLogger.d("tag", "cancel button set gone");
			cancelBtn.setVisibility(View.GONE);
		} else {
			SwitchLogger.d("tag", "cancel button set visible");
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setText(_cancelText);
		}
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_callback != null ) {
					_callback.onCancel();
				}
				// cancel() closes the dialog like dismiss() but also fires any cancel listener set
				// on it; the OK button uses dismiss() instead.
				_dialog.cancel();
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_callback != null) {
					_callback.onOk();
				}
				
				_dialog.dismiss();
			}
		});
		
		// The click handlers read _dialog only when clicked, which is after this assignment, so
		// creating the dialog last works.
		_dialog = DialogFactory.createCenterDialog(_context, _view, R.style.custom_dialog, WindowManager.LayoutParams.WRAP_CONTENT, 0.5f, true);
	}
	
	public void show() {
		_dialog.show();
	}
	
	public void setCancelble(boolean isCancelBle) {
		_dialog.setCancelable(isCancelBle);
	}
	
	public interface Callback {
		boolean onOk();
		void onCancel();
	}
}
