/*
 * Integer codes, 0 to 5, for how an automatic upgrade attempt ended: already the latest version,
 * skipped by the user, install started, or one of three error levels from retryable to fatal.
 */
package com.obrabex.libs.upgrade;

public class UpgradeResult {

    /**
     * 当前已经是最新版本
     */
    public static final int RESULT_LATEST_VERSION = 0;
    
    /**
     * 用户主动跳过这次升级
     */
    public static final int RESULT_SKIP_UPGRADE = 1;
    
    /**
     * 开始了安装操作
     */
    public static final int RESULT_INSTALL_STARTED = 2;
    
    /**
     * 自动更新没能继续，本次尝试结束
     */
    public static final int RESULT_ERROR_TRY_IT = 3;
    
    /**
     * 本次自动更新没能完成，这个错误可以接受
     */
    public static final int RESULT_ERROR_SKIPPABLE = 4;
    
    /**
     * 自动更新由于一些错误没能继续，这个错误需要报错给开发人员解决
     */
    public static final int RESULT_ERROR_FATAL = 5;

}
