/*
 * Base screen for editing one profile field. Title, explanation, rules, current text and hint come
 * from Intent extras. Subclasses customise it through initTxt, initEdit, checkText, getParamsKey
 * and submit. The submit button checks the network, trims the text, runs checkText, then calls
 * submit(key, text). On success end returns the text as "edit_result" with RESULT_OK and finishes;
 * back calls end(null), so no result is set.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoEditBaseActivity extends BaseActivity implements View.OnClickListener{
	
    static final String EXTRA_TITLE = "title";//title开头
    static final String EXTRA_RULES = "rules"; //规则 开头用
    static final String EXTRA_EXPLAINATION = "explaination";
    
    static final String EXTRA_TXT = "txt";
    static final String EXTRA_TXT_HINT = "hint";
    
    protected TextView _explainTxt;
    protected TextView _rulesTxt;
	protected EditText _edit;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_info_edit);
		// Must follow setContentView because initView looks up views in that layout.
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!_edit.isFocusable()) {
			_edit.requestFocus();
		}
		// Puts the cursor after the last character of the current text.
		_edit.setSelection(_edit.getText().toString().length());
	}

	@Override
	protected void onDestroy() {
		// Hides the soft keyboard before the activity is torn down.
		ActivityUtil.hideInputPanel(InfoEditBaseActivity.this);
		super.onDestroy();
	}

	private void initView() {
		//init title
		initTitle();
		//init info
		initInfo();
	}
	
	private void initTitle() {
		TextView title = (TextView)this.findViewById(R.id.head_title_txt);
		ImageButton btnBack = (ImageButton)this.findViewById(R.id.head_title_btn_back);
		ImageButton btnCommit = (ImageButton)this.findViewById(R.id.head_title_btn_submit);
		btnCommit.setImageResource(R.drawable.title_btn_ok_selector);
		btnBack.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		
		String titleStr = getIntent().getStringExtra(EXTRA_TITLE);
		if(titleStr != null) {
			title.setText(titleStr);
		}
	}
	
	private void initInfo() {
		_explainTxt = (TextView)this.findViewById(R.id.info_edit_explaination);
		_rulesTxt = (TextView)this.findViewById(R.id.info_edit_rules);
		_edit = (EditText)this.findViewById(R.id.info_edit_edt);
		
		// Runs after the three views are bound, so subclass overrides can use _explainTxt,
		// _rulesTxt and _edit.
		initTxt();
		
		//设置可编辑edit内容
		final String text = getLocalText();
		initEdit(_edit, text, getLoalTextHint());
	}
	
	/**
	 * Default does nothing; the base initEdit also leaves the EditText unchanged, including its
	 * text.
	 */
	protected void initTxt() {}
	
	protected void initEdit(EditText edit, String text, String hint) {}
	
    //检查edit内容
    protected boolean checkText(String localSting, String newString) {
		return true;
	}
    
    /**
     * An empty key makes the base submit(key, text) return without sending anything.
     */
    protected String getParamsKey() {
		return "";
    	
    }
	
	//从本地获取规则内容
	protected String getLocalRules() {
		return getIntent().getStringExtra(EXTRA_RULES);
	}
	
	//从本地获取说明内容
	protected String getLocalExplain() {
		return getIntent().getStringExtra(EXTRA_EXPLAINATION);
	}
	
	protected String getLoalTextHint() {
		return getIntent().getStringExtra(EXTRA_TXT_HINT);
	}

	//从本地获取编辑内容
	protected String getLocalText() {
		return getIntent().getStringExtra(EXTRA_TXT);
	}
	
	private void submit() {
		if(!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.connect_failed);
			return;
		}
		
		String editString = _edit.getText().toString();
		if(editString != null) {
			// Trimming means a field of only spaces reaches checkText as "".
			editString = editString.trim();
			final String text = editString;
			String local = getLocalText();
			// The original text from the Intent is passed to checkText along with the new text.
			if(checkText(local, text)) {
				submit(getParamsKey(),text);
			}
		}
	}
	
	/**
	 * 在edit内容检查通过后 进行提交操作
	 */
	protected void submit(String key, final String text) {
		String paramsKey = getParamsKey();
		// The guard uses getParamsKey() rather than the key argument, although submit() passes the
		// same value.
		if(paramsKey == null || paramsKey.length() <= 0) return;
		GmqLoadingDialog.create(this);
		final InfoSetter infoStter = new InfoSetter(this);
		infoStter.setParams(key, text);
		// The InfoSetter is final so the success callback can call its mtaSucc after ending the
		// screen.
		infoStter.start(new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				if(InfoEditBaseActivity.this == null || InfoEditBaseActivity.this.isFinishing()) return;
				GmqLoadingDialog.cancel();
				end(text);
				infoStter.mtaSucc();
			}
			
			@Override
			public void onError(int ret) {
				if(InfoEditBaseActivity.this == null || InfoEditBaseActivity.this.isFinishing()) return;
				GmqLoadingDialog.cancel();
				// Codes 28, 63, 73 and 75 map to specific tips; any other code shows the generic
				// submit_fail string.
				if(28 == ret){
					Tip.show(InfoEditBaseActivity.this, R.string.submit_info_fail_in_black);
				}else if(63 == ret){
					Tip.show(InfoEditBaseActivity.this, R.string.submit_info_fail_name_fail);
				}else if(73 == ret){
					Tip.show(InfoEditBaseActivity.this, R.string.submit_info_fail_sign_fail);
				}else if(75 == ret){
					Tip.show(InfoEditBaseActivity.this, R.string.fuction_disable);
				}else{
					Tip.show(InfoEditBaseActivity.this, R.string.submit_fail);
				}
			}
			
			@Override
			public Object doParse(JSONObject jObj) throws JSONException {
				return null;
			}
		});
	}
	
	protected void end(String result){
		// With a null result no setResult is called, so the caller gets the activity's default
		// result.
		if(result != null) {
    		Intent intent = new Intent();
    		intent.putExtra("edit_result", result);
    		setResult(Activity.RESULT_OK, intent);
    	}
    	
    	finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.head_title_btn_back:
			end(null);
			break;
		case R.id.head_title_btn_submit:
			submit();
			break;		
		default:
			break;
		}
	}
}
