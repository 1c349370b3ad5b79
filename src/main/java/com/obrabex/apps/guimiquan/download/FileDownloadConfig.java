/*
 * Holds the preference file name, the keys and the external folder name that FileLoader and
 * FileDownloadReceiver use to track one apk download at a time.
 */
package com.obrabex.apps.guimiquan.download;

public class FileDownloadConfig {

    
    public static final String PREFERENCE_FILE_NAME = "apk_download";
    
    /**
     * Holds the title of the running download; while it is non-empty, FileLoader.load refuses to
     * start another.
     */
    public static final String PREFERENCE_KEY_APK_LOADING = "download_apk_loading";
    
    /**保存下载的id的key ， 为该key拼接上id就是真正保存id的key*/
    public static final String PREFERENCE_KEY_ID = "download_id_";
    
    public static final String DOWNLOAD_DIRECTORY = "gmq_download";
       
        
}
