/*
 * Holds a fixed set of relationship flags and a punishment state, all set once by the constructor
 * and only read afterwards.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import java.io.Serializable;

public class GmsStateEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These are the values punishState uses, and PUNISH_STATE_DEFAULT is also the field's starting
     * value; the constructor stores whatever int it is given without checking it against them.
     */
    public static final int PUNISH_STATE_DEFAULT = 0;
    // 被系统禁言
    public static final int PUNISH_STATE_SYSTEM_BANNED = 1;
    // 被系统封禁
    public static final int PUNISH_STATE_SYSTEM_BLACK = 2;

    private boolean friends = false;
    private boolean reqWait = false;
    private boolean inBlackList = false;
    private boolean inOtherBlacklist = false;
    private boolean refuseFriend = false;
    private int punishState = PUNISH_STATE_DEFAULT;

    public GmsStateEntity(boolean friends, boolean reqWait, boolean inBlackList, boolean inOtherBlacklist,
            boolean refuseFriend, int punishState) {
        super();
        this.friends = friends;
        this.reqWait = reqWait;
        this.inBlackList = inBlackList;
        this.inOtherBlacklist = inOtherBlacklist;
        this.refuseFriend = refuseFriend;
        this.punishState = punishState;
    }

    /**
     * Private, so code outside the class can only build instances through the full constructor.
     */
    private GmsStateEntity() {
    }

    public boolean isFriends() {
        return friends;
    }

    public boolean isReqWait() {
        return reqWait;
    }

    public boolean isInBlackList() {
        return inBlackList;
    }

    public boolean isInOtherBlacklist() {
        return inOtherBlacklist;
    }

    public boolean isRefuseFriend() {
        return refuseFriend;
    }

    public int getPunishState() {
        return punishState;
    }

}
