/*
 * Holds one list row: a left item, always set by addAllByPair, and a right item that stays null
 * when the row has only one item.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

public class HairstylePairEntity {
	private HairstyleItemEntity left;
	private HairstyleItemEntity right;
	
	public HairstyleItemEntity getLeft() {
		return left;
	}
	
	public void setLeft(HairstyleItemEntity left) {
		this.left = left;
	}
	
	public HairstyleItemEntity getRight() {
		return right;
	}
	
	public void setRight(HairstyleItemEntity right) {
		this.right = right;
	}
	
	
}
