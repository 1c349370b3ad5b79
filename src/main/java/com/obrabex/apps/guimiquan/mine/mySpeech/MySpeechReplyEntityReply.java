/*
 * Holds the earlier reply that a reply answers: its id, content, deleted flag, and author
 * nickname. The adapter shows the nickname after a red @, followed by the content.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

public class MySpeechReplyEntityReply {
	private String ppid;
	private String content;
	private boolean isDeleted;
	private String nickname;
	
	public MySpeechReplyEntityReply(String ppid, String content, boolean isDeleted, String nickname){
		this.ppid = ppid;
		this.content = content;
		this.isDeleted = isDeleted;
		this.nickname = nickname;
	}
	
	public String getPpid() {
		return ppid;
	}

	public String getContent() {
		return content;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public String getNickname() {
		return nickname;
	}
}
