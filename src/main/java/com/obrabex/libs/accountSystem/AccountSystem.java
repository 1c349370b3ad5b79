package com.obrabex.libs.accountSystem;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Login state of the app: logs in or registers against the server's URL (a form POST answered
 * with {"ret":0, ...}), keeps the account through AccountKeeper, and logs out. The answer's
 * fields are read from its "data" object when it has one, else from the top level: userid (or
 * uid), auth, pauth. Callbacks come on the main thread; onError gets the server's non-zero ret,
 * or ERROR_NETWORK, ERROR_BAD_RESPONSE, ERROR_NO_ACCOUNT.
 */
public class AccountSystem {
    private static final String TAG = AccountSystem.class.getSimpleName();

    private static final int ERROR_NETWORK = -1;
    private static final int ERROR_BAD_RESPONSE = -2;
    private static final int ERROR_NO_ACCOUNT = -3;
    /** Type of the accounts that register() makes: the app's own phone account. */
    private static final int REGISTER_ACCOUNT_TYPE = 1;

    public interface Callback {
        /** response: the object the account was read from. */
        void onComplete(JSONObject response);
        void onError(int ret);
    }

    private static AccountSystem _instance;

    private Context _context;

    public static synchronized AccountSystem instance(Context context) {
        if (_instance == null) {
            // Application context, because the singleton lives as long as the process and must not
            // hold an Activity.
            _instance = new AccountSystem(context.getApplicationContext());
        }
        return _instance;
    }

    private AccountSystem(Context context) {
        _context = context;
    }

    /**
     * The current account, never null; not logged on after logout().
     */
    public Account getAccount() {
        // Read from preferences on every call, so it reflects the latest save or logout.
        return AccountKeeper.loadAccount(_context);
    }

    public void login(String url, Map<String, String> params, int type, Callback callback) {
        request(url, params, type, callback);
    }

    public void register(String url, Map<String, String> params, Callback callback) {
        request(url, params, REGISTER_ACCOUNT_TYPE, callback);
    }

    public void logout() {
        AccountKeeper.clearAccount(_context);
    }

    private void request(final String url, final Map<String, String> params, final int type, final Callback callback) {
        // One thread per request, because the network call must not run on the main thread.
        new Thread() {
            @Override
            public void run() {
                String response = NetUtil.httpPost(url, params, 1);
                if (response == null) {
                    SwitchLogger.e(TAG, "no answer from " + url);
                    answer(callback, ERROR_NETWORK, null);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // getInt throws JSONException when ret is missing or not a number, which ends
                    // as ERROR_BAD_RESPONSE.
                    int ret = json.getInt("ret");
                    if (ret != 0) {
                        answer(callback, ret, null);
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        data = json;
                    }
                    // userid wins over uid. optString gives an empty string when neither is there,
                    // and the isLogon check below turns that into ERROR_NO_ACCOUNT.
                    String uid = data.optString("userid", data.optString("uid"));
                    Account account = new Account(uid, data.optString("auth"), data.optString("pauth"), type);
                    if (!account.isLogon()) {
                        SwitchLogger.e(TAG, "no account in answer of " + url);
                        answer(callback, ERROR_NO_ACCOUNT, null);
                        return;
                    }
                    // Saved before the callback is posted, so onComplete already finds the account
                    // in getAccount().
                    AccountKeeper.saveAccount(_context, account);
                    answer(callback, 0, data);
                } catch (JSONException e) {
                    SwitchLogger.e(TAG, "bad answer from " + url + ": " + e);
                    answer(callback, ERROR_BAD_RESPONSE, null);
                }
            }
        }.start();
    }

    private void answer(final Callback callback, final int ret, final JSONObject data) {
        // Posted to the main looper, so callbacks never run on the worker thread. callback must
        // not be null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ret == 0) {
                    callback.onComplete(data);
                } else {
                    callback.onError(ret);
                }
            }
        });
    }
}
