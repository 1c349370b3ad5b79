/*
 * Handler invoked with the latest and old group configs; its only effect is a debug log line, and
 * both arguments are ignored.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.group;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.libs.common.util.SwitchLogger;

public class BackendCfgGroupUpdatedHandler implements IBackendCfgUpdatedHandler {
	private static final String LOG_TAG = BackendCfgGroupUpdatedHandler.class.getSimpleName();
	
	@Override
	public void onCfgUpdated(IBackendCfg latestCfg, IBackendCfg oldCfg) {
		SwitchLogger.d(LOG_TAG, "BackendCfgGroupUpdatedHandler.onCfgUpdated");
	}
}
