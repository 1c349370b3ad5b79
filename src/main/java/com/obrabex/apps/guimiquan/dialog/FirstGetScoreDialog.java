/*
 * Shows a tip the first time the user earns points. The constructor reads a boolean flag from the
 * private "config" preferences. When the flag is unset, it writes the flag at once and builds the
 * dialog, whose OK button records an event and opens H5Activity on the points explanation page.
 * Once the flag is stored, later instances leave dialog null, so show() does nothing.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimishuo.R;

public class FirstGetScoreDialog {

	private GmqTipDialog dialog;
	
	private static final String XML_NAME = "config";
	private static final String VALUE_NAME = "hasShowedfirstGet";
	
	public FirstGetScoreDialog(final Activity activity) {
		if(!hasShowed(activity)) {
			//显示第一次获得积分的对话框
			showed(activity);
			GmqTipDialog.Callback callback = new GmqTipDialog.Callback() {
				
				@Override
				public boolean onOk() {
					MtaNewCfg.count(activity, "v180_score_des");
					Intent intent = new Intent();
					intent.setClass(activity, H5Activity.class);
					intent.putExtra(H5Activity.INTENT_TITLE, "积分说明");
					intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.CREDITE_LEVEL_URL);
					activity.startActivity(intent);
					return true;
				}
				
				@Override
				public void onCancel() {
					
					
				}
			};
			
			dialog = new GmqTipDialog(activity, R.drawable.img_tips_default,
					"恭喜你获取积分成功！\n了解更多请查看积分说明~", "查看积分说明",
					true, callback);
		}
	}
	
	public void show() {
		if(dialog != null) {
			dialog.show();
		}
	}
	
	private boolean hasShowed(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences(XML_NAME, Activity.MODE_PRIVATE);
		return sp.getBoolean(VALUE_NAME, false);
	}
	
	private void showed(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences(XML_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(VALUE_NAME, true);
		edit.commit();
	}
}
