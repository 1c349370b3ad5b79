/*
 * Builds the upgrade prompt for the inherited upgrade flow. The prompt has a title, a message
 * giving the current version, the new version and the upgrade detail, and buttons whose clicks go
 * back into the base manager's chooseToUpgrade or choosetToSkip. The callback is kept in a field
 * so that a skip can also be reported to it. When the parameter's upgrade type is 0, both the
 * dialog's creation and the upgrade click are reported through ReportDeviceInfo, which needs the
 * manager's context to be an Activity.
 */
package com.obrabex.apps.guimiquan.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import com.obrabex.apps.guimiquan.ReportDeviceInfo;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.upgrade.UpgradeCallback;
import com.obrabex.libs.upgrade.UpgradeManager;
import com.obrabex.libs.upgrade.UpgradeParam;

public class GmqUpgradeManager extends UpgradeManager {

	private UpgradeCallback _callback;
	
	public GmqUpgradeManager(Context context, UpgradeParam param, UpgradeCallback callback) {
		super(context, param, callback);
		_callback = callback;
	}
	
	@Override
	protected Dialog createDetailDialog() {
		// Forcing setCancelable(false) inside create() makes every dialog from this builder
		// non-cancelable, so the user must press a button to leave it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()) {
			@Override
			public AlertDialog create() {
				this.setCancelable(false);
				return super.create();
			}			
		};
		
		DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					if(GmqUpgradeManager.this.getParam().getUpgradeType() == 0){
						String reportType = "clk_upgrade_btn";
						reportDeviceInfo(reportType);
					}
					GmqUpgradeManager.this.chooseToUpgrade();
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					GmqUpgradeManager.this.choosetToSkip();
					if (null != _callback) {
						_callback.onSkipUpgrade();
					}
					break;
				default:
					break;
				}
			}
		};
		
		Context context = getContext();
		builder.setTitle(context.getString(R.string.upgrade_new_version_found));
		
		UpgradeParam param = getParam();
		String format = context.getString(R.string.upgrade_current_version) + ": %s<br>" +
				context.getString(R.string.upgrade_new_version) + ": %s<br>"+
				context.getString(R.string.upgrade_detail) + ": <br>%s";

		String tip = String.format(format, param.getCurrentVersionName(), param.getHighestVersionName(), param.getUpgradeDetail());
		// The HTML is parsed so that the <br> tags become line breaks; converting the result back
		// to a plain String drops any styling.
		Spanned span = Html.fromHtml(tip);
		tip = span.toString();
		builder.setMessage(tip);
		
		builder.setPositiveButton(context.getString(R.string.upgrade_now), ok);
		// The skip button is added only for upgrade type 1; every other type gets just the upgrade
		// button.
		if (1 == getParam().getUpgradeType()) {
			builder.setNeutralButton(context.getString(R.string.upgrade_ignore), ok);
		}
		if(getParam().getUpgradeType() == 0){
			String reportType = "prompt_upgrade_layer";
			reportDeviceInfo(reportType);
		}
		return builder.create();
	}
	
	private void reportDeviceInfo(String reportType){
		ReportDeviceInfo deviceInfo = ReportDeviceInfo.initDeviceInfo();
		deviceInfo.reportDeviceInfo((Activity) getContext(), reportType);
	}

}
