/*
 * Edit screen for the nickname, filling InfoEditBaseActivity's hooks. initTxt fills the explain
 * and rules views, initEdit loads the current text and attaches a 12-character watcher, checkText
 * validates before submit, and getParamsKey names the server field. The rules view is reused as a
 * right-aligned counter of characters left, which the inner callback keeps current as the text
 * changes.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.view.Gravity;
import android.widget.EditText;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;

public class NickNameEditActivity extends InfoEditBaseActivity {

    @Override
    protected void initTxt() {
        String explainString = getLocalExplain();
        if (null != explainString && explainString.length() > 0) {
            _explainTxt.setText(explainString);
        } else {
            _explainTxt.setText("");
        }

        String rulesString = getLocalRules();
        if (null != rulesString && rulesString.length() > 0) {
            _rulesTxt.setText(rulesString);
        } else {
            _rulesTxt.setText("");
        }
    }

    @Override
    protected void initEdit(EditText edit, String text, String hint) {
        if (hint != null) {
            edit.setHint(hint);
        }

        // Right alignment is set before the first count is written, since the rules view doubles
        // as the counter.
        initRulesText();

        if (text != null) {
            edit.setText(text);
            // The counter shows 12 minus the current length; for example, a 5-character nickname
            // displays "7".
            showLastInput(text.length(), 12);
        } else {
            showLastInput(0, 12);
        }

        edit.setSingleLine(true);
        edit.setMaxLines(1);
        edit.addTextChangedListener(new MaxInputTextWatcher(edit,
                12, new InfoMaxInputTextWatcherCallback(edit)));
    }

    @Override
    protected boolean checkText(String localSting, String newString) {
        boolean result = false;
        if (null != newString && newString.length() > 0) {
            if (newString.length() > 12) {
                Tip.show(this, "你只能输入12个字");
            } else {
                if (localSting.equals(newString)) {
                    Tip.show(this, R.string.submit_change_null);
                } else {
                    result = true;
                }
            }
        } else {
            Tip.show(this, R.string.personal_name_empty);
        }
        return result;
    }

    @Override
    protected String getParamsKey() {
        return InfoSetter.SUBMIT_PARAMS_NICKNAME;
    }

    private void initRulesText() {
        _rulesTxt.setGravity(Gravity.RIGHT);
    }

    private void showLastInput(int currentNum, int maxNum){
        _rulesTxt.setText(maxNum - currentNum + "");
    }

    private class InfoMaxInputTextWatcherCallback implements MaxInputTextWatcher.Callback {
        private EditText _filterEdit = null;

        private InfoMaxInputTextWatcherCallback() {
            _filterEdit = null;
        }

        private InfoMaxInputTextWatcherCallback(EditText filterEdit) {
            _filterEdit = filterEdit;
        }

        @Override
        public void onMaxInputReached(int maxLen) {
            Tip.show(NickNameEditActivity.this, "你只能输入" + maxLen + "个字");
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
