/*
 * A plain holder for one follower record, filled field by field through setters. There is no
 * constructor logic or validation, so unset strings stay null, the ints stay 0 and the flag stays
 * false.
 */
package com.obrabex.apps.guimiquan.topic.focus;

/**
 * One follower of a topic: avatar, name, uid, about text, age (-1 when unknown), level, home town
 * and whether the account is a business one.
 */
public class TopicFocusData {
    /**
     * Stored exactly as given. No URL check is made.
     */
    private String iconUrl;
    private String name;
    private String uid;
    private String about;
    /**
     * A new instance holds 0 here until setAge is called. Any marker for an unknown age has to be
     * set by the caller.
     */
    private int age;
    private int level;
    private String hometown;
    private boolean business;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }
}
