/*
 * Builds a centered dialog around a caller-supplied content view, with an optional title, OK and
 * cancel buttons. Setters only store values and return this for chaining. Nothing is inflated
 * until the first show(), which runs create() to inflate the layout, build the dialog, swap in a
 * forwarding window callback and apply the stored settings. Because create runs once, settings
 * changed after the first show() are not re-applied. Button callbacks decide whether the dialog
 * closes, and a focus callback can intercept window focus changes.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

public class GmqCommitDialog {
	
	/**
	 * A null callback behaves as if onAction returned true, so the dialog closes.
	 */
	public interface ActionCallBack {
		/**
		 * 该函数返回值代表点击确定/取消后是否自动关闭对话框
		 * @return
		 */
		boolean onAction();
	}
	
	private Context _context = null;
	private View _contentView = null;
	private String _title = null;
	private String _okText = null;
	private String _cancelText = null;
	private ActionCallBack _okCallBack = null;
	private ActionCallBack _cancelCallBack = null;
	private boolean _isCancelAble = true;
	private DialogInterface.OnKeyListener _onKeyListener = null;
	private WindowFocusChangeCallback _windowFocusChangeCallback = null;
	/**
	 * Holds the dialog window's original callback, saved in create so that WindowCallback can pass
	 * every event on to it.
	 */
	private android.view.Window.Callback _windowCallback;
	
	private View _dialogView = null;
	private Dialog _dialog = null;
	
	public GmqCommitDialog(Context context) {
		_context = context;
	}
	
	public GmqCommitDialog setTitle(String title) {
		_title = title;
		return this;
	}
	
	/**
	 * Detaches the previous content view from the built layout, then accepts the new view only if
	 * it has no parent. A view can belong to only one parent, so addView would fail otherwise. A
	 * view that already has a parent is logged and ignored, which leaves _contentView unchanged.
	 */
	public GmqCommitDialog setContent(View view) {
		if (_contentView != null && _dialogView != null) {
			LinearLayout contentLayout = (LinearLayout)_dialogView.findViewById(R.id.dialog_gmq_commit_layout_content);
			if (_contentView.getParent() == contentLayout) {
				contentLayout.removeView(_contentView);
			}
		}
		if (view.getParent() == null) {
			_contentView = view;
		} else {
			logMsg("the content view has parant");
		}
		
		return this;
	}
	
	public GmqCommitDialog setOkText(String okText, ActionCallBack callback) {
		_okText = okText;
		_okCallBack = callback;
		return this;
	}
	
	public GmqCommitDialog setCancelText(String cancelText, ActionCallBack callBack) {
		_cancelText = cancelText;
		_cancelCallBack = callBack;
		return this;
	}
	
	public GmqCommitDialog setKeyEventListener(DialogInterface.OnKeyListener onKeylistener) {
		_onKeyListener = onKeylistener; 
		return this;
	}
	/**
	 * Returning true from onChange stops the focus change from reaching the original window
	 * callback.
	 */
	public interface WindowFocusChangeCallback {
		
		boolean onChange(boolean hasWindowFocus);
	}
	public GmqCommitDialog setWindowFocusChangeCallback(WindowFocusChangeCallback changeCallback) {
		_windowFocusChangeCallback = changeCallback;
		
		return this;
	}
	/**
	 * A content view must already be set, because this method adds _contentView without checking
	 * it.
	 */
	private void create() {
		if (_dialog == null) {
			_dialogView = ((LayoutInflater)_context.getSystemService("layout_inflater")).inflate(R.layout.dialog_gmq_commit, null);
			_dialog = DialogFactory.createCenterDialog(_context, _dialogView, R.style.custom_dialog, WindowManager.LayoutParams.WRAP_CONTENT, 0.5f, true);
			
			// The original callback is saved before it is replaced; without it, WindowCallback
			// would have nothing to forward to and every window event would fail.
			_windowCallback = _dialog.getWindow().getCallback();
			_dialog.getWindow().setCallback(new WindowCallback());
		}
		
		TextView titleTxt = (TextView)_dialogView.findViewById(R.id.dialog_gmq_commit_txt_title);
		LinearLayout contentLayout = (LinearLayout)_dialogView.findViewById(R.id.dialog_gmq_commit_layout_content);
		Button cancelBtn = (Button)_dialogView.findViewById(R.id.dialog_gmq_commit_btn_cancel);
		Button okBtn = (Button)_dialogView.findViewById(R.id.dialog_gmq_commit_btn_ok);
		
		if (_title != null && _title.length() > 0) {
			titleTxt.setVisibility(View.VISIBLE);
			titleTxt.setText(_title);
		} else {
			titleTxt.setVisibility(View.GONE);
		}
		
		// The content is 400 dp wide when that fits. At density 3 this is 1200 px, which is too
		// wide for a 1080 px screen, so the view keeps its own layout params. On a 1440 px screen
		// it gets a fixed 1200 px width and a wrapped height.
		int screenWidth = DeviceInfo.getScreenWidth(_context);
		int width = (int)(DeviceInfo.getDensity(_context) * 400);
		if (width > screenWidth) {
			contentLayout.addView(_contentView);
		} else {
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        	contentLayout.addView(_contentView, params);
		}
		
		// The layout's own OK text stays when no text was set.
		if (_okText != null && _okText.length() >= 0) {
			okBtn.setText(_okText);
		}
		
		// The cancel button shows only when its text is non-empty.
		if (_cancelText != null && _cancelText.length() > 0) {
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setText(_cancelText);
		} else {
			cancelBtn.setVisibility(View.GONE);
		}
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The callback runs first, and the dialog closes only if it returns true or no
				// callback was set.
				if (_cancelCallBack == null || _cancelCallBack.onAction()) {
					_dialog.cancel();
				}
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (_okCallBack == null || _okCallBack.onAction()) {
					_dialog.dismiss();
				}
			}
		});
		
		// Cancelability and the key listener are applied only here, so they must be set before the
		// first show().
		_dialog.setCancelable(_isCancelAble);
		if (_onKeyListener != null) {
			_dialog.setOnKeyListener(_onKeyListener);
		}
	}
	
	/**
	 * Builds the dialog on the first call; later calls reuse it.
	 */
	public void show() {
		if (_dialog == null) {
			create();
		}
		_dialog.show();
	}
	
	/**
	 * Does nothing before the first show(), since no dialog exists yet.
	 */
	public void cancel() {
		if (_dialog != null) {
			_dialog.cancel();
		}
	}
	
	public GmqCommitDialog setCancelble(boolean isCancelAble) {
		_isCancelAble = isCancelAble;
		return this;
	}
	
	/**
	 * Wraps the dialog window's original callback and forwards every method to it unchanged,
	 * except focus changes.
	 */
	private class WindowCallback implements Window.Callback {

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			// When the focus callback returns true, the change is consumed; otherwise, or when no
			// callback is set, it goes on to the original.
			boolean finish = false;
			if (_windowFocusChangeCallback != null) {
				finish = _windowFocusChangeCallback.onChange(hasFocus);
			}
			if (!finish) {
				_windowCallback.onWindowFocusChanged(hasFocus);
			}
			
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			
			return _windowCallback.dispatchKeyEvent(event);
		}

		@Override
		public boolean dispatchKeyShortcutEvent(KeyEvent event) {
			
			return _windowCallback.dispatchKeyShortcutEvent(event);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			
			return _windowCallback.dispatchTouchEvent(event);
		}

		@Override
		public boolean dispatchTrackballEvent(MotionEvent event) {
			
			return _windowCallback.dispatchTrackballEvent(event);
		}

		@Override
		public boolean dispatchGenericMotionEvent(MotionEvent event) {
			
			return _windowCallback.dispatchGenericMotionEvent(event);
		}

		@Override
		public boolean dispatchPopulateAccessibilityEvent(
				AccessibilityEvent event) {
			
			return _windowCallback.dispatchPopulateAccessibilityEvent(event);
		}

		@Override
		public View onCreatePanelView(int featureId) {
			
			return _windowCallback.onCreatePanelView(featureId);
		}

		@Override
		public boolean onCreatePanelMenu(int featureId, Menu menu) {
			
			return _windowCallback.onCreatePanelMenu(featureId, menu);
		}

		@Override
		public boolean onPreparePanel(int featureId, View view, Menu menu) {
			
			return _windowCallback.onPreparePanel(featureId, view, menu);
		}

		@Override
		public boolean onMenuOpened(int featureId, Menu menu) {
			
			return _windowCallback.onMenuOpened(featureId, menu);
		}

		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
			
			return _windowCallback.onMenuItemSelected(featureId, item);
		}

		@Override
		public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
			
			_windowCallback.onWindowAttributesChanged(attrs);
		}

		@Override
		public void onContentChanged() {
			
			_windowCallback.onContentChanged();
		}

		@Override
		public void onPanelClosed(int featureId, Menu menu) {
			
			_windowCallback.onPanelClosed(featureId, menu);
		}

		@Override
		public boolean onSearchRequested() {
			
			return _windowCallback.onSearchRequested();
		}

		@Override
		public ActionMode onWindowStartingActionMode(
				android.view.ActionMode.Callback callback) {
			
			return _windowCallback.onWindowStartingActionMode(callback);
		}

		@Override
		public ActionMode onWindowStartingActionMode(
				android.view.ActionMode.Callback callback, int type) {
			
			return _windowCallback.onWindowStartingActionMode(callback, type);
		}

		@Override
		public boolean onSearchRequested(android.view.SearchEvent searchEvent) {
			
			return _windowCallback.onSearchRequested(searchEvent);
		}

		@Override
		public void onActionModeStarted(ActionMode mode) {
			
			_windowCallback.onActionModeStarted(mode);
		}

		@Override
		public void onActionModeFinished(ActionMode mode) {
			
			_windowCallback.onActionModeFinished(mode);
		}

		@Override
		public void onAttachedToWindow() {
			
			_windowCallback.onAttachedToWindow();
		}

		@Override
		public void onDetachedFromWindow() {
			
			_windowCallback.onDetachedFromWindow();
		}
		
	}
	
	/**
	 * Debug logging tagged with this class's simple name.
	 */
	private void logMsg(String msg) {
		SwitchLogger.d(GmqCommitDialog.class.getSimpleName(), msg);
	}
}
