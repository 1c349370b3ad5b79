/*
 * Holds one friend request for the list. requestType picks text or voice; for voice, msg is an
 * audio path the adapter appends to a CDN base, and voiceLength is in milliseconds, as the adapter
 * divides it by 1000. Two items are equal when their ids match, whatever their other fields hold.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import java.io.Serializable;

public class MFRItem implements Serializable{
    
    public static final int TYPE_TXT_REQUEST = 0;
    public static final int TYPE_VOICE_REQUEST = 1;
    private static final long serialVersionUID = 1L;
    
    public String id = "";
    public String userId = "";
    public String name = "";
    public String msg = "";
    public String icon = "";
    public boolean accepted = false;
    public boolean isBuseness = false;
    public int level = 0;
    public int requestType = TYPE_TXT_REQUEST;
    public long voiceLength = 0;
    
    public MFRItem(String id, String userId, String name, String msg, String icon, boolean accepted, boolean isBuseness, int level, int requestType, long voiceLength){
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.msg = msg;
        this.icon = icon;
        this.accepted = accepted;
        this.isBuseness = isBuseness;
        this.level = level;
        this.requestType = requestType;
        this.voiceLength = voiceLength;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MFRItem other = (MFRItem) obj;
        // An item with a null id equals no other item, only itself through the first check.
        if (id == null || !id.equals(other.id))
            return false;
        return true;
    }
}
