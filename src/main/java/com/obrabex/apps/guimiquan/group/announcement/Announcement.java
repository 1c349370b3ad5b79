/*
 * Serializable record of one group announcement: the author's id, name and icon, its text, and a
 * numeric timestamp.
 */
package com.obrabex.apps.guimiquan.group.announcement;

import java.io.Serializable;

public class Announcement implements Serializable {
    private static final long serialVersionUID = 1L;

    public String       uid;
    public String       uName;
    public String       uIcon;

    public String 		content;
    public long 		time;

}
