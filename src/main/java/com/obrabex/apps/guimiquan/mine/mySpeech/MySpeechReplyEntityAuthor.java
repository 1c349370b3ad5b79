/*
 * Holds a reply's author: their name, id, icon, level, and two flags for merchant and seller
 * status. Every value is set once in the constructor and only read through getters afterward,
 * since there are no setters.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

public class MySpeechReplyEntityAuthor {
	private String author;
	private String authorId;
	private String authorIcon;
	/**
	 * Stored exactly as passed in, with no range check.
	 */
	private int level;
	/** 是否是商家 */
	private boolean isBusiness;
	/** 是否有出售商品 */
	private boolean isSeller;
	
	public MySpeechReplyEntityAuthor(String author, String authorId, String authorIcon, int level, boolean isBusiness, boolean isSeller){
		this.author = author;
		this.authorId = authorId;
		this.authorIcon = authorIcon;
		this.level = level;
		this.isBusiness = isBusiness;
		this.isSeller = isSeller;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public String getAuthorId() {
		return authorId;
	}
	
	public String getAuthorIcon() {
		return authorIcon;
	}
	
	public  int getLevel() {
		return level;
	}
	
	public boolean isBusiness() {
		return isBusiness;
	}
	
	public boolean isSeller() {
		return isSeller;
	}
}
