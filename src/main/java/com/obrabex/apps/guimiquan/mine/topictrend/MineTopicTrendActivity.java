/*
 * Hosts a single MineTopicTrendFragment, passing it the "from" mode and user id read from the
 * launching intent, and sets the header title from the same mode. The back button closes the
 * screen, and activity results are passed on to the fragment.
 */
package com.obrabex.apps.guimiquan.mine.topictrend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimishuo.R;

public class MineTopicTrendActivity extends BaseActivity implements View.OnClickListener {
	
	private MineTopicTrendFragment fragment;
	
	private int from;
	private String userId;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mine_topictrend);

		getData();
		initView();
		// After recreation the fragment manager already holds the restored fragment, so it is
		// looked up here instead of adding a second copy.
		if (null != arg0) {
			fragment = (MineTopicTrendFragment) getSupportFragmentManager().findFragmentById(R.id.mine_topictrend_layout_content);
		}
		if (null == fragment) {
			setupFragment();
		}
	}
	
	private void getData() {
		// A missing "from" extra defaults to FROM_MINE, so the title check below treats it as
		// the user's own list.
		from = getIntent().getIntExtra(MineTopicTrendFragment.FROM, MineTopicTrendFragment.FROM_MINE);
		// May be null; the fragment sends it only in FROM_OTHER mode.
		userId = getIntent().getStringExtra(MineTopicTrendFragment.USER_ID);
	}
	
	private void initView() {
		// Every value other than FROM_MINE takes the posts title.
		if (MineTopicTrendFragment.FROM_MINE == from) {
			((TextView) findViewById(R.id.head_title_txt2)).setText(R.string.myspeech_title_tab1);
		} else {
			((TextView) findViewById(R.id.head_title_txt2)).setText("帖子");
		}
		findViewById(R.id.head_title_btn_back2).setOnClickListener(this);
	}
	
	private void setupFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragment = new MineTopicTrendFragment();
		
		Bundle bundle = new Bundle();
		// The fragment reads both values back from these arguments in its own getData.
		bundle.putInt(MineTopicTrendFragment.FROM, from);
		bundle.putString(MineTopicTrendFragment.USER_ID, userId);
		
		fragment.setArguments(bundle);
		fragmentTransaction.add(R.id.mine_topictrend_layout_content, fragment);
		
		fragmentTransaction.commit();
	}
	
	@Override
	public void onClick(View v) {
		// The back button is the only view registered here, so any click closes the screen.
		finish();
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Passing results on lets the fragment patch an item that was edited or deleted under
		// request code 1.
		super.onActivityResult(requestCode, resultCode, data);
		
		if (null != fragment) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
