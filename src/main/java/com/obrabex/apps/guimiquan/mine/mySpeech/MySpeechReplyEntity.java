/*
 * Holds one reply written by the user: its id, message text, time, thread id, a deleted flag, its
 * author, the reply it answers, and the post. The values are fixed at construction and exposed
 * only through getters. The reply is null when the item answers the post itself. Post deletion is
 * derived from a missing post rather than stored.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;

import java.io.Serializable;

public class MySpeechReplyEntity implements Serializable{
	private String icon;
	private String pId;
	private String message;
	private String dateLine;
	private String tid;
	private boolean isReplyDeleted;
	private MySpeechReplyEntityAuthor author;
	private MySpeechReplyEntityReply reply;
	private MainPostEntity postEntity;
	
	public MySpeechReplyEntity(String pId, String message, String dateLine, String tid, boolean isReplyDeleted, MySpeechReplyEntityAuthor author, MySpeechReplyEntityReply reply, MainPostEntity postEntity){
		this.pId = pId;
		this.message = message;
		this.dateLine = dateLine;
		this.tid = tid;
		this.isReplyDeleted = isReplyDeleted;
		this.author = author;
		this.reply = reply;
		this.postEntity = postEntity;
		// The icon is not a constructor argument. It is copied from MineInfoModel at construction,
		// so later changes there do not update existing entries.
		this.icon = MineInfoModel.instance().getIcon();
	}
	
	public String getIcon() {
		return icon;
	}

	public String getpId() {
		return pId;
	}

	public String getMessage() {
		return message;
	}

	public String getDateLine() {
		return dateLine;
	}

	public String getTid() {
		return tid;
	}
	
	public boolean isReplyDeleted() {
		return isReplyDeleted;
	}

	/**
	 * A null post counts as deleted, which is separate from the stored isReplyDeleted flag.
	 */
	public boolean isPostDeleted() {
		return postEntity == null;
	}

	public MySpeechReplyEntityAuthor getAuthor() {
		return author;
	}

	public MySpeechReplyEntityReply getReply() {
		return reply;
	}

	public MainPostEntity getPostEntity() {
		return postEntity;
	}

}
