package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

/**
 * A group item in the main feed (itemType 5): group id, name, icon and the name of its master.
 */
public class MainGroupEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All fields start as "", so an unset field reads "" rather than null; the setters can still
     * store null.
     */
    private String id = "";
    private String name = "";
    private String icon = "";
    private String master = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }
}
