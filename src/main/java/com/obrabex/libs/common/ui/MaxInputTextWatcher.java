package com.obrabex.libs.common.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText at most maxLen characters long: longer input is cut back to maxLen and
 * reported through onMaxInputReached; every accepted change is passed to onTextChanged.
 */
public class MaxInputTextWatcher implements TextWatcher {

    public interface Callback {
        public void onMaxInputReached(int maxLen);
        public void onTextChanged(String currentStr, int maxLen);
    }

    private int _maxLen;
    private Callback _callback;

    /**
     * The EditText is not kept. The caller has to add this watcher to it.
     */
    public MaxInputTextWatcher(EditText editText, int maxLen, Callback callback) {
        _maxLen = maxLen;
        _callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With maxLen 10 and a paste that makes 14 characters, the last 4 are dropped. The nested
        // call then passes the first 10 to onTextChanged.
        if (s.length() > _maxLen) {
            _callback.onMaxInputReached(_maxLen);
            // Cutting the text calls this watcher again, which reports the shortened text.
            s.delete(_maxLen, s.length());
            return;
        }
        _callback.onTextChanged(s.toString(), _maxLen);
    }
}
