/*
 * Slides a full-width popup menu up from the bottom of the screen with setting, feedback and exit
 * entries, and routes taps to the matching screen or dialog. The class is its own click listener,
 * and every tap first dismisses the popup. Setting and feedback then check login and either open
 * their activity or show the login dialog, while exit opens an ExitDialog. _isVisible is set by
 * show and cleared by dismiss and by the popup's dismiss listener, so closing by an outside touch
 * also resets it. The context is cast to Activity for the finishing check, startActivityForResult
 * and ExitDialog.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.mine.setting.MineSettingActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;

public class MenuDialog implements OnClickListener {
	private final static String TAG = MenuDialog.class.getSimpleName();

	/**
	 * Public flag read by callers; show, dismiss and the dismiss listener keep it in step with the
	 * popup.
	 */
	public boolean _isVisible = false;

	private Context _context = null;
	private PopupWindow _popWindow = null;
	private View _view = null;

	public MenuDialog(Context context) {
		_context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(_context).inflate(
				R.layout.popwindow_menu, null);

		TextView setting = (TextView) view.findViewById(R.id.menu_txt_setting);
		TextView feedback = (TextView) view.findViewById(R.id.menu_txt_feedback);
		TextView exit = (TextView) view.findViewById(R.id.menu_txt_exit);

		setting.setOnClickListener(this);
		feedback.setOnClickListener(this);
		exit.setOnClickListener(this);

		_popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		// Outside touches close the popup. A background drawable is set alongside, since
		// PopupWindow needs one on older Android versions to react to outside touches and back.
		_popWindow.setOutsideTouchable(true);
		_popWindow.setBackgroundDrawable(new PaintDrawable());
		_popWindow.setAnimationStyle(R.style.popupwindow_share);
		// show() anchors on _view, which is assigned only here, and the listener resets _isVisible
		// however the popup closes.
		if (!((Activity) _context).isFinishing()) {
			_view = view;
			_popWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					SwitchLogger.e(TAG, "popwindow dismiss");
					_isVisible = false;
				}
			});
		}
	}

	public void show() {
		// The anchor only supplies a window; gravity BOTTOM with zero offsets places the popup at
		// the bottom edge.
		_popWindow.showAtLocation(_view, Gravity.BOTTOM, 0, 0);
		_isVisible = true;
	}

	public void dismiss() {
		_popWindow.dismiss();
		_isVisible = false;
	}

	@Override
	public void onClick(View v) {
		// Closing first means the popup is already gone when a new activity or dialog opens.
		dismiss();
		switch (v.getId()) {
		case R.id.menu_txt_setting:
			// Started for a result under MainActivity.REQUEST_CODE_SETTING, so the outcome returns
			// to the host activity's onActivityResult.
			if (isLogin()) {
				MtaNewCfg.count(_context, "v180_menu_set");// -----MTA事件计数------
				Intent intent = new Intent(_context,
						MineSettingActivity.class);
				((Activity) _context)
						.startActivityForResult(
								intent,
								MainActivity.REQUEST_CODE_SETTING);
			}
			break;
		case R.id.menu_txt_feedback:
			if (isLogin()) {
				MtaNewCfg.count(_context, "v180_menu_feedback");// -----MTA事件计数------
				goToAssistant();
			}
			break;
		case R.id.menu_txt_exit:

			MtaNewCfg.count(_context, "v180_menu_signOut");// -----MTA事件计数------

			SwitchLogger.d(TAG, "click exit");
			new ExitDialog((Activity) _context).show();

			break;
		}
	}

	/**
	 * Returns true when logged on. Otherwise it closes the popup, shows the login dialog with a
	 * null argument and returns false, so the caller skips its action.
	 */
	private boolean isLogin() {
		LoginBusiness business = new LoginBusiness(_context);
		if (!business.isLogon()) {
			dismiss();
			business.showLoginDialog(null);
			return false;
		} else {
			return true;
		}
	}

	private void goToAssistant() {
		Intent intent = new Intent(_context, AssistantIndexActivity.class);
		intent.putExtra(AssistantIndexActivity.ASSISTANT_SOURCE_KEY,
				1);
		_context.startActivity(intent);
	}
}
