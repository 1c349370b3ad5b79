/*
 * Holds one row of a chat list: a message from the friend or from the logged-on user, a time
 * separator, or a tip, told apart by type. Each constructor fills only the fields its kind of row
 * uses and leaves the rest at their defaults.
 */
package com.obrabex.apps.guimiquan.talk;

import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;

public class TalkListItem {
	
	public static final int TYPE_FRIEND = 0;
	public static final int TYPE_MYSELF = 1;
	public static final int TYPE_TIME = 2;
	public static final int TYPE_TIP = 3;
	public static final int TYPE_NULL = -1;
	
	public int type = TYPE_NULL;
	public String icon = null;
	public String name = "";
	public long time = 0;
	public TalkMsgItem tmi = null;
	
	public TalkListItem(int type, String friendIcon, TalkMsgItem tmi) {
		this.type = type;
		this.icon = friendIcon;
		this.tmi = tmi;
	}
	
	public TalkListItem(int type, String icon, String name, TalkMsgItem tmi) {
		this.type = type;
		this.icon = icon;
		this.name = name;
		this.tmi = tmi;
	}
	
	/**
	 * Time rows leave tmi null and serve as separators between messages far apart in time.
	 */
	public TalkListItem(long time) {
		this.type = TYPE_TIME;
		this.time = time;
	}
	
	public TalkListItem(TalkMsgItem tmi) {
		this.type = TYPE_TIP;
		this.tmi = tmi;
	}
	
}
