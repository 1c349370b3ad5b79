/*
 * Holds one chat participant's user id, icon and display name as plain public fields.
 */
package com.obrabex.apps.guimiquan.talk;

public class TalkUser {

    public String uid;
    public String icon;
    public String name;

    public TalkUser(String uid, String icon, String name) {
        this.uid = uid;
        this.icon = icon;
        this.name = name;
    }
    
}
