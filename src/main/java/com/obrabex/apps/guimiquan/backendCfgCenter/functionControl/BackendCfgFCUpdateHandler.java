/*
 * Callback run with the newest and previous function-control configs; it only writes a debug log
 * line and leaves both arguments untouched.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.functionControl;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.libs.common.util.SwitchLogger;

public class BackendCfgFCUpdateHandler implements IBackendCfgUpdatedHandler{
	private static final String LOG_TAG = BackendCfgFCUpdateHandler.class.getSimpleName();

	@Override
	public void onCfgUpdated(IBackendCfg latestCfg, IBackendCfg oldCfg) {
		SwitchLogger.d(LOG_TAG, "BackendCfgFCUpdateHandler.onCfgUpdated");
	}

}
