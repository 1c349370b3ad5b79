/*
 * Shows the my-collection screen: it sets the layout, puts the title into the header and closes
 * the activity when the header's back button is tapped.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimishuo.R;

/**
 * 我的收藏
 */
public class MineCollectionActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_collection);
        initView();
    }

    private void initView(){
        TextView title = (TextView) this.findViewById(R.id.head_title_txt2);
        title.setText(R.string.mycollection_title);

        findViewById(R.id.head_title_btn_back2).setOnClickListener(this);
    }

    /**
     * Only the back button is registered with this listener, so any click finishes the activity.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

}
