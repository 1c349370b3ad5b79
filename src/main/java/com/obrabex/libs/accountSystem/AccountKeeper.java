package com.obrabex.libs.accountSystem;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the current account in private preferences, so it outlives a restart of the app.
 */
public class AccountKeeper {
    private static final String PREFS_NAME = "libs.accountSystem.account";
    private static final String KEY_UID = "uid";
    private static final String KEY_AUTH = "auth";
    private static final String KEY_PAUTH = "pauth";
    private static final String KEY_TYPE = "type";

    /**
     * Makes account the current one.
     */
    public static void saveAccount(Context context, Account account) {
        // commit() writes before returning, so a load right after, from any thread, sees the new
        // account.
        getPrefs(context).edit()
                .putString(KEY_UID, account.getUid())
                .putString(KEY_AUTH, account.getAuth())
                .putString(KEY_PAUTH, account.getPauth())
                .putInt(KEY_TYPE, account.getType())
                .commit();
    }

    /**
     * The kept account; a not-logged-on one (empty fields) when none is kept.
     */
    static Account loadAccount(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // The defaults are empty strings and type 0, so a missing account loads as one that
        // isLogon() rejects, never as null.
        return new Account(prefs.getString(KEY_UID, ""), prefs.getString(KEY_AUTH, ""),
                prefs.getString(KEY_PAUTH, ""), prefs.getInt(KEY_TYPE, 0));
    }

    static void clearAccount(Context context) {
        // Clears the whole preferences file, which holds only this account's keys.
        getPrefs(context).edit().clear().commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
