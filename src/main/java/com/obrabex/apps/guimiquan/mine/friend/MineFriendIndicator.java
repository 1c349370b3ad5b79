/*
 * Serializable holder for one section letter of the friend list, kept in a DeadList; two instances
 * are equal only when they hold the same non-null indicator, so one with a null indicator equals
 * nothing but itself.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import java.io.Serializable;

public class MineFriendIndicator implements Serializable {	
	private static final long serialVersionUID = 1L;
	
	String indicator = null;
	
	public MineFriendIndicator(){
	}

	public String getIndicator() {
		return indicator;
	}

	public void setIndicator(String indicator) {
		this.indicator = indicator;
	}
	
	@Override
	public boolean equals(Object o) {
		if ( this == o ) {
			return true;
		}
		if( o == null ) {
			return false;
		}
		if( getClass() != o.getClass() ) {
			return false;
		}
		MineFriendIndicator entity = (MineFriendIndicator)o;
		if( indicator != null && indicator.equals(entity.getIndicator()) ) {
			return true;
		} else {
			return false;
		}
	}
}
