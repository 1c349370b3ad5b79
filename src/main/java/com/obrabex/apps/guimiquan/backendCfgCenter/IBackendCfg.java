/*
 * Empty marker type for the parsed backend configurations that BackendCfgCenter passes around.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter;

public interface IBackendCfg {

}
