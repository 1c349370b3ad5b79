package com.obrabex.libs.accountSystem;

/**
 * The signed-in user as the server knows them: uid, auth and pauth tokens, and the account type
 * (1 = the app's own phone/email account). An account without uid or auth is not logged on.
 */
public class Account {
    private String uid;
    private String auth;
    private String pauth;
    private int type;

    public Account(String uid, String auth, String pauth, int type) {
        this.uid = uid;
        this.auth = auth;
        this.pauth = pauth;
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public String getAuth() {
        return auth;
    }

    public String getPauth() {
        return pauth;
    }

    /**
     * Package-private, so only this package reads the type.
     */
    int getType() {
        return type;
    }

    public boolean isLogon() {
        // Empty counts as missing too, so the blank account loaded when none is kept is not logged
        // on.
        return uid != null && uid.length() > 0 && auth != null && auth.length() > 0;
    }
}
