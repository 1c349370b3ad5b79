/*
 * Lets each feed row type be filled from one MainEntity through setData.
 */
package com.obrabex.apps.guimiquan.find.friendTrends.view;

import com.obrabex.apps.guimiquan.common.entity.MainEntity;

public interface MainEntityItemView {
	public void setData(MainEntity data);
}
