// Stand-in for Tencent MTA analytics' StatReportStrategy: the send strategies MTASdk picks.
package com.tencent.stat;

public enum StatReportStrategy {
    INSTANT,
    APP_LAUNCH
}
