/*
 * Serializable value for one blacklisted user; equality depends only on uid, so list lookups such
 * as contains, remove and indexOf match entries by uid regardless of name or icon.
 */
package com.obrabex.apps.guimiquan.mine.blackList;

import java.io.Serializable;

public class MBLEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String uid;
    public String name;
    public String icon;
    
    public MBLEntity(String uid, String name, String icon) {
    	this.uid="";
    	this.name="";
    	this.icon="";
    	
    	this.uid=uid;
    	this.name=name;
    	this.icon=icon;
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }
        MBLEntity other = (MBLEntity)obj;
        // A null uid matches nothing except the same instance.
        if ( uid == null || !uid.equals(other.uid) ) {
            return false;
        }
        return true;
    }
}
