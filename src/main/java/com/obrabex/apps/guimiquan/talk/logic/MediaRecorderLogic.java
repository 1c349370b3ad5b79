/*
 * Records voice clips through MediaRecorderHelper into .amr files named by time under a talk_audio
 * folder on external storage, and keeps that folder from growing without limit. The shared
 * instance must get a Context through init before startRecord, cancelRecord or endRecord act;
 * until then they only log. The helper is built with a 60-second maximum and a 1-second minimum
 * length. After a successful recording the caller is told first and the folder is pruned next:
 * once it holds more than 100 entries, the 5 with the oldest modification times are deleted.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.content.Context;
import android.os.Environment;

import com.obrabex.apps.guimiquan.common.MediaRecorderHelper;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * 在录音时使用的类
 */
public class MediaRecorderLogic {

    /**
     * In milliseconds: 60 * 1000 = 60000, passed to the helper as the longest allowed recording.
     */
    public static final int MEDIA_RECORD_MAX_DURATION = 60 * 1000;
    /**
     * Passed to the helper as the shortest length, 1000 milliseconds.
     */
    private static final int MEDIA_RECORD_MIN_DURATION = 1000;

    /**
     * Created lazily by getInstance and cleared by destory.
     */
    private static MediaRecorderLogic _instance;

    private Context              _context;
    private MediaRecorderHelper  _mediaRecorderHelper;

    private static String        TAG                   = MediaRecorderLogic.class.getSimpleName();

    /** 文件数超过这个值时删除最早的文件 */
    private static long          LRU_AUDIO_FILE_MAX_NUM = 100;
    /** 当LRU_AUDIO_FILE_MAX_NUM超出时,删除掉的最早文件个数 */
    private static long          LRU_AUDIO_FILE_NUM     = 5;

    public interface CallBack extends MediaRecorderHelper.CallBack {

    }

    public static MediaRecorderLogic getInstance() {
        if (_instance == null) {
            _instance = new MediaRecorderLogic();
        }
        return _instance;
    }

    /**
     * Ends any recording in progress; if the instance was never initialized, only the instance is
     * cleared, because the helper is still null.
     */
    public static void destory() {
        if (_instance != null) {
            if (_instance._mediaRecorderHelper != null) {
                _instance._mediaRecorderHelper.endRecord();
            }
            _instance = null;
        }
    }

    public void init(Context context) {
        this._context = context;
        // Calling init again replaces the helper; this class then no longer reaches the previous
        // one.
        this._mediaRecorderHelper = new MediaRecorderHelper(context, MEDIA_RECORD_MAX_DURATION, MEDIA_RECORD_MIN_DURATION);
    }

    public boolean isInitailized() {
        return _context != null;
    }

    private MediaRecorderLogic() {

    }

    /**
     * 开始录音
     * @param callBack 回调
     */
    public void startRecord(final CallBack callBack) {
        logMsg("start recorder");
        if (!isInitailized()) {
            logMsg("has not init");
            return;
        }
        // Each recording gets a fresh file name built from the current time in milliseconds.
        this._mediaRecorderHelper.startRecord(getFilePath(), new CallBack() {

            @Override
            public void onSucc(String filePath, long timeLenth) {
                if (callBack != null) {
                    callBack.onSucc(filePath, timeLenth);
                }
                // Pruning runs after the caller's onSucc, and the count it checks includes the
                // file just recorded.
                lruIfNeed(getDirAbsolutePath());
            }

            @Override
            public void onRecorde(long startTime, long timeLenth, float radius) {
                if (callBack != null) {
                    callBack.onRecorde(startTime, timeLenth, radius);
                }
            }

            @Override
            public void onFail(int errorCode) {
                if (callBack != null) {
                    callBack.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 取消录音
     */
    public void cancelRecord() {
        logMsg("cancel recorder");
        if (!isInitailized()) {
            logMsg("has not init");
            return;
        }
        this._mediaRecorderHelper.cancelRecord();
    }

    /**
     * 停止录音
     */
    public void endRecord() {
        logMsg("end recorder");
        if (!isInitailized()) {
            logMsg("has not init");
            return;
        }
        this._mediaRecorderHelper.endRecord();
    }

    private String getFilePath() {
        String dirPath = getDirAbsolutePath();
        // Gives paths like <dir>/<millis>.amr.
        String filePath = dirPath + "/" + new Date().getTime() + ".amr";
        return filePath;
    }

    private String getDirAbsolutePath() {
        // The folder is data/<package>/talk_audio under external storage and is created if
        // missing; lruIfNeed still checks isDirectory before listing it.
        File file = new File(Environment.getExternalStorageDirectory(), "data/" + _context.getPackageName() + "/talk_audio");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    private void lruIfNeed(String dirPath) {
        File file = new File(dirPath);
        if (!file.isDirectory()) {
            logErrorMsg("lru file path not dir");
            return;
        }

        String[] names = file.list();
        // Counts every entry in the folder, not only .amr files; e.g. 101 entries trigger pruning
        // and 100 do not.
        if (names.length <= LRU_AUDIO_FILE_MAX_NUM) {
            logMsg("not need to lru,file num=" + names.length);
            return;
        }

        lru(dirPath, names);
    }

    private void lru(String dirPath, String[] names) {
        logMsg("lru start,file num=" + names.length);
        ArrayList<File> list = new ArrayList<File>();
        for (int i = 0; i < names.length; i++) {
            File file = new File(dirPath, names[i]);
            list.add(file);
        }

        // 排序: 最新的在前,最早的在后
        Comparator<File> comparator = new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                // Sorts by modification time, newest first: a newer lhs returns -1, so the oldest
                // files end up at the tail.
                return lhs.lastModified() > rhs.lastModified() ? -1 : lhs.lastModified() == rhs.lastModified() ? 0 : 1;
            }
        };
        Collections.sort(list, comparator);

        // Deletes from the tail, oldest first, stopping after LRU_AUDIO_FILE_NUM files or at the
        // list start; e.g. 103 entries leave 98, and count records the attempts since delete
        // results are not checked.
        int index = list.size() - 1;
        int count = 0;
        while (index >= 0 && count < LRU_AUDIO_FILE_NUM) {
            File file = list.get(index);
            file.delete();
            index--;
            count++;
        }
        logMsg("lru end,delete file num=" + count);
    }

    private void logMsg(Object... msg) {
        StringBuffer logtips = new StringBuffer();
        for (int i = 0; i < msg.length; i++) {
            logtips.append(msg[i].toString());
            logtips.append(",");
        }
        SwitchLogger.d(TAG, logtips.toString());
    }

    private void logErrorMsg(Object... msg) {
        StringBuffer logtips = new StringBuffer();
        for (int i = 0; i < msg.length; i++) {
            logtips.append(msg[i].toString());
            logtips.append(",");
        }
        SwitchLogger.e(TAG, logtips.toString());
    }

}
