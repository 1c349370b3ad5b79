/*
 * Holds one string constant, WX_APP_ID, for the rest of the app to read.
 */
package com.obrabex.apps.guimiquan.cfg;

public class PlatfromCfg {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
