/*
 * Turns uncaught exceptions into text reports. init installs the single instance as the default
 * handler and remembers the one it replaces. On a crash, uncaughtException builds a report of
 * time, device model, SDK level, release, thread name and stack trace, logs it, gives it to the
 * callback, writes it to a file, and finally delegates, so the earlier handler still sees the
 * exception.
 */
package com.obrabex.libs.common.task;

import android.content.Context;
import android.os.Build;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler: writes each crash report to files/crash/ (after handing it to the
 * callback, if any), then passes the exception on to the handler that was installed before.
 */
public class CustomUEH implements Thread.UncaughtExceptionHandler {

    public interface Callback {
        public void beforeSave(String crash);
    }

    private static final String TAG = "CustomUEH";
    private static final String DIR_NAME = "crash";

    private static CustomUEH _instance = null;

    private Context _context;
    private Callback _callback;
    private Thread.UncaughtExceptionHandler _defaultHandler;

    private CustomUEH() {
    }

    public static synchronized CustomUEH instance() {
        if (_instance == null) {
            _instance = new CustomUEH();
        }
        return _instance;
    }

    /**
     * Installs this handler for all threads; callback may be null.
     */
    public void init(Context context, Callback callback) {
        _context = context;
        _callback = callback;
        // Without this check a second init would store this object as its own predecessor, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            _defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String crash = buildReport(thread, ex);
        SwitchLogger.e(TAG, crash);
        if (_callback != null) {
            _callback.beforeSave(crash);
        }
        save(crash);
        // When no handler was installed before init, nothing else runs after the report is saved.
        if (_defaultHandler != null) {
            _defaultHandler.uncaughtException(thread, ex);
        }
    }

    private String buildReport(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The time uses the device's default locale and time zone.
        pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        pw.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT + ", release=" + Build.VERSION.RELEASE);
        pw.println("thread=" + thread.getName());
        ex.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private void save(String crash) {
        // Depends on init having set _context; a crash before init would fail here.
        File dir = new File(_context.getFilesDir(), DIR_NAME);
        dir.mkdirs();
        // The millisecond clock names the file, so each crash normally gets its own file rather
        // than overwriting the last.
        File file = new File(dir, "crash_" + System.currentTimeMillis() + ".txt");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(crash.getBytes("UTF-8"));
        } catch (IOException e) {
            SwitchLogger.e(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    SwitchLogger.e(e);
                }
            }
        }
    }
}
