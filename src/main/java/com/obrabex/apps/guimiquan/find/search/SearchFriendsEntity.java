/*
 * Holds one user from a friend search as plain fields filled through setters.
 */
package com.obrabex.apps.guimiquan.find.search;

/**
 * One user found by 闺蜜号: avatar, name, about text (msg), 闺蜜号 (nick), user id, level and the
 * business-account flag.
 */
public class SearchFriendsEntity {
    /**
     * Every field stays null or 0 until its setter is called; the setters store values as given,
     * without checks.
     */
    private String icon;
    private String name;
    private String msg;
    private String nick;
    private String id;
    /**
     * level and isBusiness are whole numbers as the search answer gives them.
     */
    private int level;
    private int isBusiness;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIsBusiness(int isBusiness) {
        this.isBusiness = isBusiness;
    }
}
