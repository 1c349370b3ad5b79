/*
 * Shows a screen with a title bar that has a back button and a fixed title, and a single
 * GmsHeartFragment placed in the heart_hole_container view.
 */
package com.obrabex.apps.guimiquan.find;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.guimishuo.GmsHeartFragment;
import com.obrabex.apps.guimishuo.R;

public class HeartHoleListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hearthole);
		initTitle();
		// A recreated activity gets its fragment back from the saved state.
		if (null == savedInstanceState) {
			initFragment();
		}
	}

	/**
	 * The back button only finishes the activity, and the title text is set here rather than
	 * passed in.
	 */
	private void initTitle() {
		findViewById(R.id.head_title_btn_back2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.head_title_txt2)).setText("女生课堂");
	}

	private void initFragment() {
		// The fragment is added without a back stack entry, so the system back key closes the
		// activity instead of removing the fragment.
		GmsHeartFragment heartFragment = new GmsHeartFragment();
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		fragmentTransaction.add(R.id.heart_hole_container, heartFragment);
		fragmentTransaction.commit();
	}

}
