/*
 * A progress dialog that shows a 0–100 bar with a text label, extends Dialog directly and ignores
 * outside touches. init inflates the layout, centres the window, applies cancelability and then
 * resets progress to 0. Two forms of updateProgress format the label. One wraps the number in
 * caller-supplied head and tail strings that persist for later calls. The other writes the percent
 * plus a 1-based item counter. Pressing back while it is showing also notifies an optional cancel
 * listener.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimishuo.R;

public class ProgressDialog extends Dialog {

	private Context _context = null;
	private ProgressBar _progressBar = null;
	private TextView _progressTextView = null;

	private String head;
	private String tail;

	/**
	 * Defaults to false, so the one-argument constructor makes a dialog that back cannot cancel.
	 */
	private boolean isCancelDialog = false;
	private PostCommonCallbacks.UploadImageCancelListener cancelListener = null;

	public ProgressDialog(Context context) {
		super(context, R.style.custom_dialog);
		_context = context;
		init();
	}

	public ProgressDialog(Context context, boolean isCancelable) {
		super(context, R.style.custom_dialog);
		_context = context;
		// Must be set before init, which passes it to setCancelable.
		isCancelDialog = isCancelable;
		init();
	}

	public void setCancelListener(
			PostCommonCallbacks.UploadImageCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void init() {
		View view = LayoutInflater.from(_context).inflate(
				R.layout.dialog_progress, null);
		_progressBar = (ProgressBar) view.findViewById(R.id.dialog_progress_bar);
		// The bar's range is 0..100, matching the upper clamp in updateProgress.
		_progressBar.setMax(100);
		_progressTextView = (TextView) view
				.findViewById(R.id.dialog_progress_text);

		this.setContentView(view);

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.height = LayoutParams.WRAP_CONTENT;

		setCancelable(isCancelDialog);
		setCanceledOnTouchOutside(false);

		updateProgress(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The listener hears the back press whether or not the dialog is cancelable; default key
		// handling still follows.
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()
				&& cancelListener != null) {
			cancelListener.cancelDialog();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void updateProgress(int progress) {
		// Values above 100 are clamped, so 130 shows as 100; lower values pass through unchanged.
		if (progress > 100) {
			progress = 100;
		}
		_progressBar.setProgress(progress);
		// head and tail persist from the last three-argument call; for example, head "Uploading "
		// and tail "%" with 42 give "Uploading 42%".
		_progressTextView.setText(this.head + progress + this.tail);
	}

	public void updateProgress(int progress, String head, String tail) {
		this.head = head;
		this.tail = tail;
		updateProgress(progress);
	}

	public void updateProgress(int progress, int index, int size) {
		if (progress > 100) {
			progress = 100;
		}
		_progressBar.setProgress(progress);
		// index is 0-based, so the counter shows index + 1; progress 50, index 2 and size 5 give
		// "50% (3/5)". This form ignores head and tail.
		String text = progress + "% (" + (index + 1) + "/" + size + ")";
		_progressTextView.setText(text);
	}
}
