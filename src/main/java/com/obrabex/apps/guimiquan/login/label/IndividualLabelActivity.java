/*
 * Lets a newly signed-in user pick personal labels from seven check boxes, then submits the chosen
 * label ids and moves on to topic recommendations. initData fills the boxes in random order, and
 * each box carries its label in its tag. CheckListener keeps selectedLabel in step with the boxes.
 * Submitting sends the ids through LabelModel and opens RecommendTopicActivity on success; this
 * screen then finishes with RESULT_OK once that screen returns OK. Backing out, by button or key,
 * asks for confirmation, then logs the account out and returns to the login screen.
 */
package com.obrabex.apps.guimiquan.login.label;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.LoginAppActivity;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IndividualLabelActivity extends BaseActivity implements View.OnClickListener {

	private final String LOG_TAG = "IndividualLabelActivity";
	/**
	 * Selected labels keyed by label id, so checking a box again never duplicates an entry. Only
	 * CheckListener fills and empties it, and sumit reads it.
	 */
	private Map<String, String> selectedLabel = new HashMap<String, String>();

	/**
	 * One label as shown on a box: id from the id array, name from the text array, and selectBg,
	 * the drawable used while the box is checked, which initData assigns.
	 */
	private class LabelEntity {

		private String id;
		private String name;
		private int selectBg;

		private LabelEntity() {
		}

		public LabelEntity(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_label);
		initView();
		initData();
	}

	private void initView() {
		TextView labelTitle = (TextView) this
				.findViewById(R.id.head_title_txt);
		labelTitle.setText(getResources().getString(
				R.string.gms_individual_label_title));
		this.findViewById(R.id.head_title_btn_submit).setOnClickListener(this);
		this.findViewById(R.id.head_title_btn_back).setOnClickListener(this);
	}

	private void initData() {
		String[] label = getResources().getStringArray(
				R.array.gms_individual_label_array);
		int[] buttonIds = { R.id.label_center, R.id.label_bottom,
				R.id.label_top, R.id.label_top_left, R.id.label_top_right,
				R.id.label_bottom_left, R.id.label_bottom_right };
		int[] selectedBg = { R.drawable.bg_gms_label_select_1,
				R.drawable.bg_gms_label_select_2,
				R.drawable.bg_gms_label_select_3,
				R.drawable.bg_gms_label_select_4,
				R.drawable.bg_gms_label_select_5,
				R.drawable.bg_gms_label_select_6,
				R.drawable.bg_gms_label_select_7 };
		int[] labelIds = getResources().getIntArray(
				R.array.gms_individual_label_ids);

		// Seven buttons and seven backgrounds are fixed here, so the label text array must also
		// hold exactly seven entries. Otherwise the boxes are left without text, tags or
		// listeners.
		if (label.length != buttonIds.length || buttonIds.length != selectedBg.length || label.length != selectedBg.length) {
			SwitchLogger.e(LOG_TAG, LOG_TAG + " length is error !");
			return;
		}

		List<LabelEntity> list = new ArrayList<LabelEntity>();
		int i = 0;
		for (i = 0; i < label.length; i++) {
			LabelEntity entity = new LabelEntity(labelIds[i] + "", label[i]);
			list.add(entity);
		}
		// Shuffling whole entities keeps each id with its name while placing the labels on random
		// boxes each time the screen is created.
		Collections.shuffle(list);

		// labels and their selected backgrounds are shuffled independently
		List<Integer> numberList = new ArrayList<Integer>();
		for (i = 0; i < label.length; i++) {
			numberList.add(i);
		}
		Collections.shuffle(numberList);

		// Box i gets the i-th shuffled label and the background at the i-th shuffled index. For
		// example, if numberList starts 4, 0, the center box turns bg_gms_label_select_5 when
		// checked.
		for (i = 0; i < numberList.size(); i++) {
			int position = numberList.get(i);
			CheckBox box = (CheckBox) this.findViewById(buttonIds[i]);
			LabelEntity entity = list.get(i);
			entity.selectBg = selectedBg[position];		
			box.setText(entity.name);
			// CheckListener finds the entity through this tag and ignores a box that has none.
			box.setTag(entity);
			box.setOnCheckedChangeListener(new CheckListener());
		}
	}

	/**
	 * Applies the checked or unchecked look to a box and adds or removes its label id in
	 * selectedLabel.
	 */
	private class CheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getTag() == null) {
				return;
			}
			LabelEntity entity = (LabelEntity) buttonView.getTag();
			if (isChecked) {
				SwitchLogger.d(LOG_TAG, "选中：" + entity.name);
				buttonView.setBackgroundResource(entity.selectBg);
				buttonView.setTextColor(Color.WHITE);
					
				selectedLabel.put(entity.id, entity.name);
			} else {
				buttonView.setBackgroundResource(R.drawable.individual_label_normal);
				buttonView.setTextColor(Color.parseColor("#8c8c8c"));
					
				selectedLabel.remove(entity.id);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_title_btn_back:
			backClick();
			break;
		case R.id.head_title_btn_submit:
			sumit();
			break;

		default:
			break;
		}
	}

	/**
	 * Confirms leaving. On OK, unless the activity is already finishing, it clears the global
	 * account, logs out through AccountSystem and opens the login screen before finishing.
	 */
	private void backClick(){
		GmqAlertDialog alertDialog = new GmqAlertDialog(IndividualLabelActivity.this, 
				"资料不填好，闺蜜好难找，确定要返回吗？",
				"确 定", "取消", new GmqAlertDialog.Callback(){

					@Override
					public boolean onOk() {
						if (!IndividualLabelActivity.this.isFinishing()) {
							GmqApplication.account = null;
							AccountSystem
									.instance(
											IndividualLabelActivity.this
													.getApplicationContext())
									.logout();
							startAppLogin();
							finish();
						}
						return false;
					}

					@Override
					public void onCancel() {
						
					}
			
		});
		alertDialog.setCancelble(false);
		alertDialog.show();
	}
	
	private void startAppLogin() {
		Intent intent = new Intent(IndividualLabelActivity.this,
				LoginAppActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Joins the selected ids with "|" in HashMap iteration order and drops the trailing separator,
	 * so ids 3 and 5 give "3|5|" and then "3|5". The size check ensures the buffer is non-empty
	 * before its last character is dropped. With nothing selected, only a tip is shown.
	 */
	private void sumit() {
		if (selectedLabel.size() > 0) {
			Iterator<Map.Entry<String, String>> i = selectedLabel.entrySet().iterator();
			StringBuffer buffer = new StringBuffer();
			while (i.hasNext()) {
				Map.Entry<String, String> entry = i.next();
	            String value = entry.getKey();
	            buffer.append(value + "|"); 
			}
			String labels = buffer.substring(0, buffer.length() - 1);
			SwitchLogger.d(LOG_TAG, LOG_TAG + " 选择的id是：" + labels);
			
			// The loading dialog stays up until startRecommendTopic or onFailed cancels it.
			GmqLoadingDialog.create(IndividualLabelActivity.this);
			LabelModel.getInstance().userAddLabels(IndividualLabelActivity.this, labels, new LabelModel.BaseCallback() {
				
				@Override
				public void onSuccess() {
					if (!IndividualLabelActivity.this.isFinishing()) {
						startRecommendTopic();
					}
				}
				
				@Override
				public void onFailed(int ret) {
					if (!IndividualLabelActivity.this.isFinishing()) {
						GmqLoadingDialog.cancel();
						
						SwitchLogger.e(LOG_TAG, LOG_TAG + " ret ：" + ret);
						
						// ResponseRetTips turns the numeric ret into a message; LabelModel reports
						// 1 when offline or not logged in.
						Tip.show(IndividualLabelActivity.this, ResponseRetTips.resRet(IndividualLabelActivity.this, ret + ""));
					}
				}
			});
		} else {
			Tip.show(IndividualLabelActivity.this, "你还未选择属性标签哦");
		}
	}
	
	private void startRecommendTopic() {
		GmqLoadingDialog.cancel();
		Intent intent = new Intent(IndividualLabelActivity.this,
				RecommendTopicActivity.class);
		// Request code 28 must match the check in onActivityResult.
		startActivityForResult(intent, 28);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key press opens the same confirmation as the back button and is consumed, so the
		// default back handling never runs for it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			backClick();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the recommendation screen finishes with OK, this screen passes RESULT_OK on to its
		// own caller and closes too.
		if (resultCode == RESULT_OK && requestCode == 28) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
