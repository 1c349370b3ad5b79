/*
 * Shows a non-cancelable horizontal progress dialog while an upgrade package downloads. The dialog
 * is built once in the constructor, shown when the download starts, and updated with a percentage
 * and kilobyte counts on each progress report. It is dismissed on completion whatever the result
 * code, and exiting the app kills the current process.
 */
package com.obrabex.apps.guimiquan.upgrade;

import android.app.ProgressDialog;
import android.content.Context;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.upgrade.UpgradeCallback;

public class GmqBaseUpgradeCallback extends UpgradeCallback {
	
	private static final String LOG_TAG = GmqBaseUpgradeCallback.class.getSimpleName();
	private ProgressDialog _progressDialog;
	public GmqBaseUpgradeCallback(Context context) {
		super(context);
		initProgressDialog();
	}
	
	private void initProgressDialog() {
		_progressDialog = new ProgressDialog(getContext());
		_progressDialog.setCancelable(false);
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progressDialog.setMax(100);
		_progressDialog.setTitle(getContext().getString(R.string.upgrade_progress));
		_progressDialog.setMessage(getContext().getString(R.string.upgrade_desc));
	}

	@Override
	public void onDownloadStarted() {
		_progressDialog.show();
	}

	@Override
	public void onDownloadProgress(long downloadedBytes, long fileTotalBytes) {
		// The percentage is computed in long arithmetic before the int cast, so large files don't
		// overflow; for example, 512000 of 1024000 bytes gives 100 * 512000 / 1024000 = 50.
		_progressDialog.setProgress((int) (100L * downloadedBytes / fileTotalBytes));
		String tip = String.format("正在下载安装包...\n已下载: %d K\n总大小: %d K", (int) (downloadedBytes / 1024), (int) (fileTotalBytes / 1024));
		_progressDialog.setMessage(tip);
	}

	@Override
	public void onComplete(int result) {
		_progressDialog.dismiss();
	}

	@Override
	public void exitApp() {
		SwitchLogger.d(LOG_TAG, "implement exitApp");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
