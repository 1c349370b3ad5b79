/*
 * Serializable holder for a group's basic data: id, name, member count, icon URL and owner id.
 * Values come in through the five-argument constructor, through the protected setEntityData for
 * subclasses, or through the single-field setters, and getters read them back. Because it is
 * Serializable, it can be carried in Intent extras.
 */
package com.obrabex.apps.guimiquan.group;

import java.io.Serializable;

public class GroupBaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _groupId;

    private String _groupName;

    private int _memberNum;

    private String _iconUrl;

    private String _ownerId;

    public GroupBaseEntity() {

    }

    public GroupBaseEntity(String groupId, String groupName, int memberNum, String iconUrl, String ownerId) {
        _groupId = groupId;
        _groupName = groupName;
        _memberNum = memberNum;
        _iconUrl = iconUrl;
        _ownerId = ownerId;
    }

    /**
     * Makes the same assignments as the five-argument constructor, for subclasses that start from
     * the empty constructor and fill in data later.
     */
    protected void setEntityData(String groupId, String groupName, int memberNum, String iconUrl, String ownerId) {
        _groupId = groupId;
        _groupName = groupName;
        _memberNum = memberNum;
        _iconUrl = iconUrl;
        _ownerId = ownerId;
    }

    public String getGroupId() {
        return _groupId;
    }

    public String getGroupName() {
        return _groupName;
    }

    public int getMemberNum() {
        return _memberNum;
    }

    /**
     * Returns the owner id stored by setOwnerId or by either data-setting path.
     */
    public String getOwnId() {
        return _ownerId;
    }

    public String getIconUrl() {
        return _iconUrl;
    }

    public void setGroupId(String _groupId) {
        this._groupId = _groupId;
    }

    public void setGroupName(String _groupName) {
        this._groupName = _groupName;
    }

    public void setMemberNum(int _memberNum) {
        this._memberNum = _memberNum;
    }

    public void setIconUrl(String _iconUrl) {
        this._iconUrl = _iconUrl;
    }

    public void setOwnerId(String _ownerId) {
        this._ownerId = _ownerId;
    }
}
