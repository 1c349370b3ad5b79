/*
 * Shows why creating a group failed, using the code and message that arrive in the starting
 * intent. Codes 130 and 131 label the action button for the user's own groups and open
 * MineGroupActivity. 132 and every other code open the hot-groups screen, though only 132 sets a
 * button label.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.mine.group.MineGroupActivity;
import com.obrabex.apps.guimishuo.R;

public class GroupCreateErrorActivity extends BaseActivity{
	public static final String INTENT_KEY_TYPE = "intent_key_type";
	public static final String INTENT_KEY_MSG = "intent_key_msg";
	
	/**
	 * Stays 0 when the intent carries no code, which sends the button to the default branch.
	 */
	private int type = 0;
	private String msg = "";
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_group_create_error);
		getIntentData();
		initView();
	}
	
	private void getIntentData(){
		Intent intent = this.getIntent();
		if(intent != null){
			this.type = intent.getIntExtra(INTENT_KEY_TYPE, 0);
			this.msg = intent.getStringExtra(INTENT_KEY_MSG);
		}
	}
	
	private void initView(){
		TextView txt = (TextView)findViewById(R.id.head_title_txt2);
		txt.setText("创建群闺蜜");
		
		findViewById(R.id.head_title_btn_back2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView tipTxt = (TextView)findViewById(R.id.group_create_error_txt);
		Button actionBtn = (Button)findViewById(R.id.group_create_error_btn_action);
		actionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// type is read when the button is clicked; getIntentData has set it before
				// initView adds this listener.
				switch (type) {
				
				case 130:
				case 131:
					Intent intent = new Intent(GroupCreateErrorActivity.this,MineGroupActivity.class);
					intent.putExtra(MineGroupActivity.INTENT_KEY_FROM, "from_build");
					startActivity(intent);
					break;
				default:
					ActivityJump.startGroupHotActivity(GroupCreateErrorActivity.this, "from_build");
					break;
				}
				
			}
		});
		// The passed message is shown for every code, including 0 from
		// startGroupCreateErrorActivity. For codes other than 130 to 132 the button keeps the text
		// from its layout.
		tipTxt.setText(this.msg);
		
		switch (this.type) {
		case 130:
			actionBtn.setText("我的闺蜜群");
			break;
		case 131:
			actionBtn.setText("我的闺蜜群");
			break;
		case 132:
			actionBtn.setText("去看看热聊群");
			break;
		default:
			break;
		}
		
	}

	
}
