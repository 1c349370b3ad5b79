/*
 * Plain holder for one reply's fields, all public and mutable, with empty or zero defaults instead
 * of null.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

public class HeartHoleReplyEntity {
	public String id="";
	public String userName="";
	public String userId="";
	public String userIcon="";
	public int userLevel=0;
	public String dateLine="";
	public String content="";
	public boolean isAuthor=false;
	public boolean isAnonymous=false;
}
