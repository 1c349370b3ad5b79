/*
 * Callback that BackendCfgCenter invokes with the new and the previous parsed configs after a
 * change.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter;

public interface IBackendCfgUpdatedHandler {
    public void onCfgUpdated(IBackendCfg latestCfg, IBackendCfg oldCfg);
}
