package com.obrabex.libs.common.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes every occurrence of a string as it is typed into an EditText and reports the text
 * that remains through onFiltered.
 */
public class FilterInputTextWatcher implements TextWatcher {

    public interface Callback {
        public void onFiltered(String filteredStr);
    }

    private String _filter;
    private Callback _callback;
    // Set while this watcher edits the text, so the changes it makes itself are not handled again.
    private boolean _filtering = false;

    /**
     * The EditText is not kept. The caller still has to add this watcher to it.
     */
    public FilterInputTextWatcher(EditText editText, String filter, Callback callback) {
        _filter = filter;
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
        // Text that does not contain the filter string is neither changed nor reported.
        if (_filtering || s.toString().indexOf(_filter) < 0) {
            return;
        }
        _filtering = true;
        int index;
        // Searches again after each delete, because a removal can join two pieces into a new
        // match. With filter "ab", the text "aabb" becomes "ab" and then "".
        while ((index = s.toString().indexOf(_filter)) >= 0) {
            s.delete(index, index + _filter.length());
        }
        _filtering = false;
        _callback.onFiltered(s.toString());
    }
}
