/*
 * Reacts to changes in the extent config only by writing a debug log, without reading either
 * config argument. BackendCfgCenter calls it when CfgMgr reports a fetched extent config as
 * changed and the old copy parses.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.extent;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.libs.common.util.SwitchLogger;

public class BackendCfgExtentUpdateHandler implements IBackendCfgUpdatedHandler {
    private static final String LOG_TAG = BackendCfgExtentUpdateHandler.class.getSimpleName();

    @Override
    public void onCfgUpdated(IBackendCfg latestCfg, IBackendCfg oldCfg) {
        SwitchLogger.d(LOG_TAG, "BackendCfgExtentUpdateHandler.onCfgUpdated");
    }

}
