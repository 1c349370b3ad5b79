/*
 * Contract for a group notice row: bind one message at its list position.
 */
package com.obrabex.apps.guimiquan.message.group;

public interface IGroupMessageItemView {

    /**
     * 绑定数据
     */
    public void setData(int itemPosition, final GroupMessage groupMessage);
}
