package com.obrabex.libs.common.util;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean isSDCardReady() {
        // The state must be MEDIA_MOUNTED, which excludes read-only mounts.
        return DeviceInfo.isSDCardAvailable();
    }
}
