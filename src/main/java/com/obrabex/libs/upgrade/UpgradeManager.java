package com.obrabex.libs.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one upgrade: check() tells the callback the version is the latest, or shows the detail
 * dialog; upgrading downloads the package from the param's URL (HTTP GET) and starts its install.
 * A forced upgrade that does not go ahead asks the callback to exit the app.
 */
public class UpgradeManager {
    private static final String TAG = UpgradeManager.class.getSimpleName();
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private Context context;
    private UpgradeParam param;
    private UpgradeCallback callback;
    private Handler handler = new Handler(Looper.getMainLooper());

    public UpgradeManager(Context context, UpgradeParam param, UpgradeCallback callback) {
        this.context = context;
        this.param = param;
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    public UpgradeParam getParam() {
        return param;
    }

    public void check() {
        if (param.getUpgradeType() == UpgradeParam.TYPE_NONE) {
            callback.onLatestVersion();
            callback.onComplete(UpgradeResult.RESULT_LATEST_VERSION);
            return;
        }
        createDetailDialog().show();
    }

    /**
     * The dialog offering the upgrade; its buttons must end in chooseToUpgrade() or
     * choosetToSkip().
     */
    protected Dialog createDetailDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    chooseToUpgrade();
                } else {
                    choosetToSkip();
                    callback.onSkipUpgrade();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(param.getCurrentVersionName() + " -> " + param.getHighestVersionName() + "\n"
                        + param.getUpgradeDetail())
                .setCancelable(false)
                .setPositiveButton("立即升级", listener);
        if (param.getUpgradeType() == UpgradeParam.TYPE_OPTIONAL) {
            builder.setNegativeButton("以后再说", listener);
        }
        return builder.create();
    }

    public void chooseToUpgrade() {
        callback.onDownloadStarted();
        new Thread() {
            @Override
            public void run() {
                final File apk = download();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apk == null) {
                            finish(UpgradeResult.RESULT_ERROR_TRY_IT);
                        } else {
                            install(apk);
                        }
                    }
                });
            }
        }.start();
    }

    public void choosetToSkip() {
        finish(UpgradeResult.RESULT_SKIP_UPGRADE);
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            callback.onComplete(UpgradeResult.RESULT_INSTALL_STARTED);
            if (param.getUpgradeType() == UpgradeParam.TYPE_FORCED) {
                // the old version must not go on running
                callback.exitApp();
            }
        } catch (ActivityNotFoundException e) {
            SwitchLogger.e(TAG, "no installer: " + e);
            finish(UpgradeResult.RESULT_ERROR_FATAL);
        }
    }

    private void finish(int result) {
        callback.onComplete(result);
        if (result != UpgradeResult.RESULT_SKIP_UPGRADE && param.getUpgradeType() == UpgradeParam.TYPE_FORCED) {
            callback.exitApp();
        }
    }

    /** The downloaded package, or null. Progress goes to the callback on the main thread. */
    private File download() {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File apk = new File(dir, "upgrade.apk");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(param.getApkUrl()).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SwitchLogger.e(TAG, "download " + param.getApkUrl() + " status=" + conn.getResponseCode());
                return null;
            }
            final long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buf = new byte[16 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        final long now = done;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloadProgress(now, total);
                            }
                        });
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            return apk;
        } catch (IOException e) {
            SwitchLogger.e(TAG, "download " + param.getApkUrl() + " fail: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
