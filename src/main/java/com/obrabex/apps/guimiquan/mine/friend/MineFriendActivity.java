/*
 * Shows the friends screen with its header title set from a string resource. The back button is
 * the only view given a click listener here, and any click it handles finishes the activity.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimishuo.R;

public class MineFriendActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_mine_friend);

        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.head_title_txt2);
        title.setText(R.string.myfriend_title);

        findViewById(R.id.head_title_btn_back2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

}
