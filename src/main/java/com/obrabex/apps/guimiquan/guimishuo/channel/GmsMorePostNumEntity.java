/*
 * Pairs an id string with an integer count, both set by the constructor.
 */
package com.obrabex.apps.guimiquan.guimishuo.channel;

public class GmsMorePostNumEntity {

	public String id;
	public int num;
	
	public GmsMorePostNumEntity(String id,int num){
		this.id = id;
		this.num = num;
	}
}
