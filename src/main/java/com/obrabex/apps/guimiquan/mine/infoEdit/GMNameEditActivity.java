/*
 * Edit screen for the user's guimi id, built on InfoEditBaseActivity. It fills the explain and
 * rules text and limits input to one line of at most 20 characters. The trimmed text is valid only
 * with a length from 6 to 20, only letters, digits, '-' and '_', and a letter first. submit asks
 * for confirmation with the value quoted, and on OK goSumit sends auth, pauth and guimi_id. On
 * success the activity ends returning the new value; otherwise a tip is chosen by the returned
 * code.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.widget.EditText;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GMNameEditActivity extends InfoEditBaseActivity {

	private static final int MAX_LENGTH = 20;
	private static final int MIN_LENGTH = 6;
	
	private static final String SUBMIT_GM_ID_URL = ServerCfg.HOST +"/mobi/v4/user/set_guimi_id.json";
	
	@Override
	protected void initTxt() {
		// Missing or empty extras set an empty string, so no text from the layout is left showing.
		String explain = getLocalExplain();
		if(explain != null && explain.length() > 0) {
			_explainTxt.setText(explain);
		}else{
			_explainTxt.setText("");
		}
		
		String rules = getLocalRules();
		if(rules != null && rules.length()>0){
			_rulesTxt.setText(rules);
		}else{
			_rulesTxt.setText("");
		}
	}
	
    @Override
	protected void initEdit(EditText edit, String text, String hint) {
    	if(hint != null) {
    		edit.setHint(hint);
    	}
    	edit.setSingleLine(true);
    	edit.setMaxLines(1);
    	// The watcher callback shows a tip at the 20-character limit and strips typed or pasted
    	// newlines.
    	edit.addTextChangedListener(new MaxInputTextWatcher(edit, MAX_LENGTH, new InfoMaxInputTextWatcherCallback(edit)));
	}
    
    
    @Override
	protected boolean checkText(String localSting, String newString) {
		if(newString != null){
			if(newString.length() <= MAX_LENGTH && newString.length() >= MIN_LENGTH){
				if(!checkIdChar(newString)){
					Tip.show(this, R.string.personal_info_edit_gmname_rules);
				}else if(!checkIdFirst(newString)){
					Tip.show(this, R.string.personal_info_edit_gmname_rules_first);
				}else{
					return true;
				}
			}else{
				Tip.show(this, R.string.personal_info_edit_gmname_rules);
			}
		}
		return false;
	}
    
    private boolean checkIdChar(String id){
		// The pattern is anchored at both ends, so find() succeeds only when every character is a
		// letter, digit, '-' or '_'.
		String regEx= new String("^[-_A-Za-z0-9]+$");
		Pattern pattern = Pattern.compile(regEx);
		Matcher match = pattern.matcher(id);
		boolean isId = match.find();
		if(isId){
			return true;
		}
		return false;
	}
    
    private boolean checkIdFirst(String id){
		// checkText calls this only after the length check, so the text has at least 6 characters;
		// only ASCII letters pass.
		char idFirstChar = id.charAt(0);
		if((idFirstChar>='a' && idFirstChar<='z') || (idFirstChar>='A' && idFirstChar<='Z')){
			return true;
		}
		return false;
	}
    
    @Override
	protected String getParamsKey() {
		// Used as the request parameter name in goSumit; the base class also treats an empty key
		// as "do not submit".
		return "guimi_id";
	}
    
    private Map<String, String> getPublicParams() {
    	LoginBusiness loginAccount = new LoginBusiness(this);
		Map<String,String> params = new HashMap<String, String>();
		params.put("auth", loginAccount.getAccount().getAuth());
		params.put("pauth", loginAccount.getAccount().getPauth());
		return params;
	}
    
    @Override
    protected void submit(final String key, final String value){
    	// Replaces the base InfoSetter path: an empty key returns at once, otherwise the request
    	// waits for the user to confirm.
    	if(key == null || key.length() <= 0) return;
    	new GmqAlertDialog(this, getString(R.string.personal_info_edit_gmname_commit_tips) +"\""+ value +"\"?" + "\n"
    						+ getString(R.string.personal_info_edit_gmname_commit_warm), "确定", "取消", new GmqAlertDialog.Callback(){
			@Override
			public boolean onOk() {
				goSumit(key, value);
				return false;
			}
			@Override
			public void onCancel() {
			}
    	}).show();
    }
    
    private void goSumit(String key,final String value) {
    	Map<String,String> params = getPublicParams();
    	params.put(key, value);
		HttpRequestHelper.Callback cb = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				// A finishing activity skips the result handling and leaves without ending again.
				if(GMNameEditActivity.this == null 
					|| GMNameEditActivity.this.isFinishing() 
					) {
					return;
				}
				GmqLoadingDialog.cancel();
				
				MtaNewCfg.count(GMNameEditActivity.this, "v180_profile", "profile_guimiNum");
				
				end(value);
			}
			
			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				// Codes 77 and 78 have their own tips; any other code shows the generic ret_2
				// string.
				if(ret == 77){
					Tip.show(GMNameEditActivity.this, R.string.personal_info_edit_gmname_set_again);
				}else if(ret == 78){
					Tip.show(GMNameEditActivity.this, R.string.personal_info_edit_gmname_has_used);
				}else{
					Tip.show(GMNameEditActivity.this, R.string.ret_2);
				}
			}
			
			@Override
			public Object doParse(JSONObject jObj) throws JSONException {
				// The response body is unused; only success or error matters.
				return null;
			}
		}; 
		// The loading dialog is shown before the request and cancelled in both onSuccess and
		// onError.
		GmqLoadingDialog.create(this);
    	HttpRequestHelper httpHelper = new HttpRequestHelper(this, cb);
    	httpHelper.startGetting(SUBMIT_GM_ID_URL, params);
	}
    
    private class InfoMaxInputTextWatcherCallback implements MaxInputTextWatcher.Callback{
		private EditText _filterEdit = null;
		
		private InfoMaxInputTextWatcherCallback(){
			_filterEdit = null;
		}
		
		private InfoMaxInputTextWatcherCallback(EditText filterEdit){
			_filterEdit = filterEdit; 
		}

		@Override
		public void onMaxInputReached(int maxLen) {
			Tip.show(GMNameEditActivity.this, "你只能输入" + maxLen + "个字");	
		}

		@Override
		public void onTextChanged(String currentStr, int maxLen) {
			if(_filterEdit != null) { 
		       //检测为换行,替换为空
		       String blank = "\n"; 
		       // Every newline is removed and the cursor moved to the end; the new text has no
		       // newline, so a repeat call changes nothing.
		       String strTemp = new String(currentStr);
		       boolean filterAvailable = strTemp.contains(blank); 
		       if (filterAvailable) {
		    	   strTemp = strTemp.replace(blank, "");
		    	   _filterEdit.setText(strTemp);
		    	   _filterEdit.setSelection(_filterEdit.getText().toString().length());
		       }
			}
		}		
	}
}
