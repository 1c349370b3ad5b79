package com.obrabex.apps.guimiquan.group.info;

import java.io.Serializable;

/**
 * One member of a group: id, avatar, name, age, about text (keyWord), address (location) and the
 * last time she spoke, in seconds. It is kept inside the cached GroupInfo, so it is Serializable.
 */
public class GroupMember implements Serializable {

    /**
     * Fixed so cached GroupInfo objects holding members stay readable after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String icon;
    private String name;
    private int age;
    private String keyWord;
    private String location;
    /**
     * Seconds, not ms: 1000 here is 1000000 in System.currentTimeMillis terms.
     */
    private long time;

    public GroupMember() {
    }

    /**
     * The other fields stay 0 or null until they are set.
     */
    public GroupMember(String id, String icon, String name) {
        this.id = id;
        this.icon = icon;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
