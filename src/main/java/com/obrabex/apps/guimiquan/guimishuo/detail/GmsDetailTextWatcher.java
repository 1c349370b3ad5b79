/*
 * Watches a SmileEditText for edits. beforeTextChanged saves the old text and the edit span, and
 * afterTextChanged reads that snapshot back. When an "@name：" prefix loses its colon, the rest of
 * the prefix is removed too. The text is also capped at 512 characters, and a companion TextView
 * shows how many characters remain.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.smile.SmileEditText;

/**
 * GmsDetailTextWatcher.java
 * 功能：控制评论输入框输入文字个数有所限制 并显示剩余可输入个数
 */
public class GmsDetailTextWatcher implements TextWatcher{
    
    private final String TAG = GmsDetailTextWatcher.class.getSimpleName();
    
    /**
     * Written by beforeTextChanged and read by afterTextChanged. For each edit the framework calls
     * these in order before, on, then after, so the fields describe the edit in progress.
     */
    private String oldString = null;
    private int after = 0;
    private int count = 0;
    private int start = 0;
    private SmileEditText editText = null;
    private TextView limitTextView = null;
    private Context context = null;
    
    public GmsDetailTextWatcher(Context context,SmileEditText edit,TextView tipText){
        this.context = context;
        this.editText = edit;
        this.limitTextView = tipText;
    }
    

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        SwitchLogger.d(TAG, TAG + " onTextChanged " + s.length());
    }
    


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        oldString = s.toString();
        this.start = start;
        this.count = count;
        this.after = after;
        
        SwitchLogger.d(TAG, TAG + " beforeTextChanged oldString:" + oldString 
                + "s.length：" + s.length() + ",start:" + start + ",count:" + count + ",after:" + after);
    }


    @Override
    public void afterTextChanged(Editable s) {
        int spaceIndex = oldString.toString().indexOf("：");
        // after <= 0 with count > 0 means characters were only removed, with nothing inserted.
        if(after <= 0 && count > 0){
            boolean isStartZuanText = oldString.toString().trim().startsWith("@");
            // If the removed span started at the full-width colon and the old text began with "@",
            // the leading name goes too. For example, in "@Amy：hi" deleting the colon (start 4)
            // leaves "@Amyhi", and delete(0,4) then leaves "hi".
            if(spaceIndex == start && isStartZuanText){
                editText.getText().delete(0,start);
            }
        }
        
        int length = s.toString().length();
        // Text over 512 characters is cut to 512 and re-inserted through addSmile, the cursor
        // moves to the end and a tip appears. Otherwise the counter shows what is left, e.g. 500
        // characters shows 12.
        if(length > 512) {
            String strText = s.toString();
            strText = strText.substring(0, 512);
            
            editText.setText("");
            editText.addSmile(strText);
            editText.setSelection(strText.length());
            
            Tip.show(context, context.getString(R.string.post_surpass_limit));
        } else if(limitTextView != null){
            limitTextView.setText(512 - length + "");
        }
    }
}
