/*
 * Edit screen for the signature, filling the same base-activity hooks as the nickname screen: a
 * 20-character limit, a counter in the rules view and a newline filter. There is no single-line
 * setting, so the filter is what strips newlines from the text.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.view.Gravity;
import android.widget.EditText;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;

public class SignEditActivity extends InfoEditBaseActivity {

	private static final int SIGN_MAX_LEN = 20;

	@Override
	protected void initTxt() {
		String explainString = getLocalExplain();
		if (null != explainString && explainString.length() > 0) {
			_explainTxt.setText(explainString);
		}
		
		String rulesString = getLocalRules();
		if (null != rulesString && rulesString.length() > 0) {
			_rulesTxt.setText(rulesString);
		}
	}

	@Override
	protected void initEdit(EditText edit, String text, String hint) {
		if (hint != null) {
			edit.setHint(hint);
		}
		
		initRulesText();

		if (text != null) {
			edit.setText(text);
			showLastInput(text.length(), SIGN_MAX_LEN);
		} else {
			showLastInput(0, SIGN_MAX_LEN);
		}
		
		edit.addTextChangedListener(new MaxInputTextWatcher(edit, 
				SIGN_MAX_LEN, new InfoMaxInputTextWatcherCallback(edit)));
	}

	@Override
	protected boolean checkText(String localSting, String newString) {
		boolean result = false;
		if (null != newString) {
			if (newString.length() > SIGN_MAX_LEN) {
				Tip.show(this, "你只能输入" + SIGN_MAX_LEN + "个字");
			} else {
				if (localSting.equals(newString)) {
					Tip.show(this, R.string.submit_change_null);
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	protected String getParamsKey() {
		return InfoSetter.SUBMIT_PARAMS_SIGN;
	}
	
	private void initRulesText() {
		_rulesTxt.setGravity(Gravity.RIGHT);
	}
	
	/**
	 * Clamps at zero: 23 characters against a limit of 20 gives 20 - 23 = -3, which shows "0".
	 */
	private void showLastInput(int currentNum, int maxNum){
		int lastNum = maxNum - currentNum;
		if (lastNum < 0) {
			lastNum = 0;
		}
		_rulesTxt.setText(lastNum + "");
	}
	
	private class InfoMaxInputTextWatcherCallback implements MaxInputTextWatcher.Callback{
		private EditText  _filterEdit = null;
		private InfoMaxInputTextWatcherCallback(){
			_filterEdit = null;
		}
		
		private InfoMaxInputTextWatcherCallback(EditText filterEdit){
			_filterEdit = filterEdit;
		}
		
		@Override
		public void onMaxInputReached(int maxLen) {
			Tip.show(SignEditActivity.this, "你只能输入" + maxLen + "个字");
		}

		@Override
		public void onTextChanged(String currentStr, int maxLen) {
			//  过滤换行符
			if (_filterEdit != null) {
				String filterString = "\n";
				String targetString = new String(currentStr);

				boolean filterAvailable = targetString.contains(filterString);
				if (filterAvailable) {
					targetString = targetString.replace(filterString, "");
					_filterEdit.setText(targetString);
					_filterEdit.setSelection(_filterEdit.getText().toString().length());
				}

				showLastInput(_filterEdit.getText().toString().length(), maxLen);
			}
		}
	}
}
