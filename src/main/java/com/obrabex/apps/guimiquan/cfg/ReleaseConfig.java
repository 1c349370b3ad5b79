/*
 * Build switches: debug and log flags, plus the environment index that selects every ServerCfg
 * host.
 */
package com.obrabex.apps.guimiquan.cfg;

public class ReleaseConfig {
    public static final boolean DEBUG = false;
    public static final boolean PRINT_LOG_OPEN = false;//日志开关, 正式包将其置为 false
    public static int CURR_ENV = ServerCfg.OFFICIAL_ENV;
}
