/*
 * Handler called with the latest and previous mix configs; it writes one debug log line and does
 * nothing else with either argument.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.mix;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.libs.common.util.SwitchLogger;

public class BackendCfgMixUpdatedHandler implements IBackendCfgUpdatedHandler{

	private static final String LOG_TAG = BackendCfgMixUpdatedHandler.class.getSimpleName();
	
	@Override
	public void onCfgUpdated(IBackendCfg latestCfg, IBackendCfg oldCfg) {
		SwitchLogger.d(LOG_TAG, "BackendCfgMixUpdatedHandler.onCfgUpdated");
	}
}
