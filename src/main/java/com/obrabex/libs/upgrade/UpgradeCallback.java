package com.obrabex.libs.upgrade;

import android.content.Context;

/**
 * What an UpgradeManager reports, on the main thread. onComplete gets an UpgradeResult code;
 * exitApp is asked for when a forced upgrade did not go ahead.
 */
public abstract class UpgradeCallback {
    private Context context;

    public UpgradeCallback(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void onDownloadStarted();

    public abstract void onDownloadProgress(long downloadedBytes, long fileTotalBytes);

    public abstract void onComplete(int result);

    public abstract void exitApp();

    /** The user chose to skip an optional upgrade. */
    public void onSkipUpgrade() {
    }

    /** The running version is already the highest. */
    public void onLatestVersion() {
    }
}
