/*
 * Holds one person's id and icon, with profile details filled only by the longer constructor.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

public class ZanPeopleEntity {
    public String id;
    public String icon;

    private String name;
    private int age;
    private String about;
    private int level;
    private String homeTown;
    private boolean isBusuness;
    private boolean isSeller;

    /**
     * Leaves name, about and homeTown null, age and level 0, and both flags false.
     */
    public ZanPeopleEntity(String id, String icon) {
        super();
        this.id = id;
        this.icon = icon;
    }

    public ZanPeopleEntity(String id, String name, String icon, int age,
            String about, int level, String homeTown,
            boolean isBusuness, boolean isSeller) {
        super();
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.age = age;
        this.about = about;
        this.level = level;
        this.homeTown = homeTown;
        this.isBusuness = isBusuness;
        this.isSeller = isSeller;
    }

}
