/*
 * Generic one-field edit screen. Its title, starting text, length limit, input filtering and
 * submit handling all come from a GroupInfoEditStrategy passed in the starting Intent under
 * INTERN_FLAG_STRATEGY. onCreate sets the layout, reads the strategy, then wires the header
 * buttons and the edit field. A text watcher keeps the remaining-character counter current and
 * applies the strategy's checkText on each change. Submit passes the raw text to the strategy's
 * result, which does its own checks, talks to the server and decides when to finish.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.Serializable;

public class GroupInfoEditActivity extends BaseActivity {

    private GroupInfoEditStrategy _infoEditStrategy = null;
    private EditText _editText = null;
    private TextView _lastTxt = null;
    
    public static final String INTERN_FLAG_STRATEGY = "edit_strategy";
    
    /**
     * Extends Serializable so an implementation can be put in an Intent and read back with
     * getSerializableExtra. Every field an implementation holds must therefore be serializable
     * too.
     */
    public static interface GroupInfoEditStrategy extends Serializable {
        String getTitle();
        void renderEditText(EditText editText);
        int getMaxLength();
        /**
         * 
         * @param currentText 最新的文字
         * @return 处理过的文字
         */
        String checkText(String currentText);
        void result(Activity activity, String result);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_group_info_edit);
        // initData runs first because every init step after it reads _infoEditStrategy.
        initData();
        initView();
    }
    
    private void initView() {
        initHeadView();
        initEditView();
    }

    private void initHeadView() {
        TextView headTtile = (TextView) this.findViewById(R.id.head_title_txt);
        headTtile.setText(_infoEditStrategy.getTitle());
        
        this.findViewById(R.id.head_title_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.findViewById(R.id.head_title_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void initData() {
        // A missing extra, or one that is not a strategy, makes the screen close.
        Serializable object = this.getIntent().getSerializableExtra(INTERN_FLAG_STRATEGY);
        if (object == null || !(object instanceof GroupInfoEditStrategy)) {
            finish();
            return;
        } else {
            _infoEditStrategy = (GroupInfoEditStrategy)object;
        }
    }

    private void initEditView() {
        _lastTxt = (TextView) this.findViewById(R.id.group_info_edit_rules);
        _editText = (EditText) this.findViewById(R.id.group_info_edit_edt);
        _lastTxt.setText(_infoEditStrategy.getMaxLength() + "");
        _infoEditStrategy.renderEditText(_editText); // 显示当前值
        int maxLength = _infoEditStrategy.getMaxLength();
        // Remaining count is computed after the current value is rendered. Example: limit 10 with
        // "Team" shown gives 6.
        _lastTxt.setText("" + (maxLength - _editText.getText().toString().length()));
        MaxInputTextWatcher textWatcher = new MaxInputTextWatcher(_editText, maxLength,
                new MaxInputTextWatcher.Callback() {
            @Override
            public void onMaxInputReached(int maxLen) {
                
            }
            @Override
            public void onTextChanged(String currentStr, int maxLen) {
                SwitchLogger.d("GroupInfoEditActivity", "input text with currentStr:" + currentStr + ",maxLen:" + maxLen);
                // Past the limit a tip is shown and the counter keeps its last value; otherwise
                // the counter shows maxLen minus the current length.
                if (currentStr.length() > maxLen) {
                    Tip.show(GroupInfoEditActivity.this, "最多能输入" + _infoEditStrategy.getMaxLength() + "个字");
                } else {
                    _lastTxt.setText("" + (maxLen - currentStr.length()));
                }
                // When the strategy changes the text, the field is overwritten and the cursor
                // moved to the end.
                String checkString = _infoEditStrategy.checkText(currentStr);
                if (!checkString.equals(currentStr)) {
                    _editText.setText(checkString);
                    _editText.setSelection(checkString.length());
                }
            }
        }
                
        );   
        _editText.addTextChangedListener(textWatcher);
    }

    /**
     * No checks happen here; the strategy's result decides whether the text is accepted.
     */
    private void commit() {
        String result = _editText.getText().toString();
        _infoEditStrategy.result(this, result);
    }

}
