/*
 * A serializable holder for one entry in the reply-message list, read field by field by the list
 * adapter. Several groups of integer codes (message kind, reply kind, post kind, at-friends kind)
 * decide how an entry is rendered and where a click leads. Grouped setters fill related fields
 * together: the author, the comment on another reply, or the mention. Equality rests on msgId
 * alone.
 */
package com.obrabex.apps.guimiquan.message.reply;

import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MsgReplyDetailEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public static final int MESSAGE_TYPE_POST = 1;	// 帖子回复
	public static final int MESSAGE_TYPE_HEART = 2;		// 多个心
	public static final int MESSAGE_TYPE_AT_FIRENDS = 3;	// @我
	
	/**
	 * The code groups reuse the same numbers (1 means a post message, a reply to my post, a topic,
	 * and a post mention), so each value only has meaning within its own field. The adapter
	 * compares them with ==.
	 */
	public static int reply_msg_post = 1;		// 回复我的帖子
	public static int reply_msg_reply = 2;		// 回复我的回复
	public static int reply_msg_reply_other_reply = 3;	// 点评别人的回复
	
	public static int TYPE_POST = 0;		// 帖子：普通帖子
	public static int TYPE_TOPIC = 1;		// 话题
	public static int TYPE_TOPIC_POST = 2;		// 话题帖
	
	public static int AT_FRIENDS_POST_TYPE = 1;	// @发帖
	public static int AT_FRIENDS_REPLY_TYPE = 2;	// @回复
	
	/**
	 * A fresh entity counts as a post message replying to my post on an ordinary post until
	 * setters say otherwise.
	 */
	private int msgType = MESSAGE_TYPE_POST;
	private int replyType = reply_msg_post;
	private int postType = TYPE_POST;
	private String msgId = null;
	private String tid = null;
	private String pid = null;
	private String userName = null;
	private String userId = null;
	private String userIconUrl = null;
	private int userLevel = 0;
	private boolean isBusiness = false;
	private boolean anonymouse = false;
	private String userAnswerTime = null;
	private boolean deletePost = false;		// 帖子是否删除
	private boolean deleteReply = false;	// 回复是否删除
	private String content = null;			// 回复内容
	private String replyContent = null;		// 回复的回复内容
	private String postsSubject = null;		// 帖子标题
	
	/**
	 * Kept as a string, with "0" as its default, and passed to showHeartText unchanged.
	 */
	private String heartCount = "0";		// 心的数量
	/**
	 * A null array means no sender names, and the adapter then shows only the "from" prefix.
	 */
	private String[] heartFroms = null;		// 来自
	
	// 评论别人的回复
	private String replyOtherContent = null;
	private boolean deleteOtherContent = false;
	private String replyOtherAtName = null;
	private boolean replyOtherAnonmy = false;
	
	// @我
	private String atFriendsPostMsg = null;
	private int atFriendsType = AT_FRIENDS_POST_TYPE;
	private boolean atFriendscontentDelete = false;
	/**
	 * Starts as an empty list so the adapter's loop runs even when setAtFriendsInfo was never
	 * called. That setter stores the caller's list object itself.
	 */
	private List<GmsAtFriendsEntity> atFriendsList = new ArrayList<GmsAtFriendsEntity>();
	
	/**
	 * Sets five author fields in one call; the anonymity flag is not among them and has its own
	 * setter.
	 */
	public void setUserInfo(String userId,String userName,String userIconUrl,int userLevel ,boolean isBusiness){
		this.userId = userId;
		this.userName = userName;
		this.userIconUrl = userIconUrl; 
		this.userLevel = userLevel;
		this.isBusiness = isBusiness;
	}
	
	/**
	 * Filled for entries whose replyType is reply_msg_reply_other_reply; the adapter shows this
	 * content and name, and a true deleteContent hides the reply image.
	 */
	public void setReplyOtherInfo(String content , boolean deleteContent ,String userName,boolean anonymouse){
		this.replyOtherContent = content;
		this.deleteOtherContent = deleteContent;
		this.replyOtherAtName = userName;
		this.replyOtherAnonmy = anonymouse;
	}
	
	/**
	 * Mention data: type picks the post or reply wording, and contentDelete only hides the reply
	 * image together with the reply type.
	 */
	public void setAtFriendsInfo(String content,int type,List<GmsAtFriendsEntity> friendsList,boolean contentDelete){
		this.atFriendsPostMsg = content;
		this.atFriendsType = type;
		this.atFriendsList = friendsList;
		this.atFriendscontentDelete = contentDelete;
	}
	
	public String getAtFriendsPostMsg(){
		return this.atFriendsPostMsg;
	}
	
	public int getAtFriendsType(){
		return this.atFriendsType;
	}
	
	public boolean isAtFriendscontentDelete(){
		return this.atFriendscontentDelete;
	}
	
	public List<GmsAtFriendsEntity> getAtFriendsList(){
		return this.atFriendsList;
	}
	
	public String getReplyOtherContent(){
		return this.replyOtherContent;
	}
	
	public boolean isDeleteOtherContent(){
		return this.deleteOtherContent;
	}
	
	public String getReplyOtherAtName(){
		return this.replyOtherAtName;
	}
	
	public boolean isReplyOtherAnonmy(){
		return this.replyOtherAnonmy;
	}
	
	public void setReplyType(int replyType){
		this.replyType = replyType;
	}
	
	public int getReplyType(){
		return this.replyType;
	}
	
	public void setReplyContent(String content){
		this.replyContent = content;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	public String getContent(){
		return this.content;
	}
	
	public String getReplyContent(){
		return this.replyContent;
	}

	public void setDeletePost(boolean deletePost){
		this.deletePost = deletePost;
	}
	
	public void setDeleteReply(boolean deleteReply){
		this.deleteReply = deleteReply;
	}
	
	public boolean isDeletePost(){
		return this.deletePost;
	}
	
	public boolean isDeleteReply(){
		return this.deleteReply;
	}
	
	
	public int getPostType() {
		return postType;
	}

	public void setPostType(int postType) {
		this.postType = postType;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getHeartCount() {
		return heartCount;
	}

	public void setHeartCount(String heartCount) {
		this.heartCount = heartCount;
	}

	public String[] getHeartFroms() {
		return heartFroms;
	}

	public void setHeartFroms(String[] heartFroms) {
		this.heartFroms = heartFroms;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUserId(){
		return this.userId;
	}
	
	public void setUserId(String userId){
		this.userId = userId;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public String getUserAnswerTime() {
		return userAnswerTime;
	}

	public void setUserAnswerTime(String userAnswerTime) {
		this.userAnswerTime = userAnswerTime;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}

	public String getPostsSubject() {
		return postsSubject;
	}

	public void setPostsSubject(String postsSubject) {
		this.postsSubject = postsSubject;
	}
	
	public boolean isBusiness(){
		return this.isBusiness;
	}
	
	public void setBusiness(boolean isBusiness){
		this.isBusiness = isBusiness;
	}
	
	public boolean isAnonymouse(){
		return anonymouse;
	}
	
	public void setAnonymouse(boolean anonymouse){
		this.anonymouse = anonymouse;
	}

	/**
	 * Identity and null are checked first, then the exact class, then msgId. Two distinct
	 * instances are equal only if both have the same non-null msgId, e.g. two entities with msgId
	 * "7" match even when their content differs, while two with a null msgId do not.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(o == null){
			return false;
		}
		if(getClass() != o.getClass()){
			return false;
		}
		MsgReplyDetailEntity entity = (MsgReplyDetailEntity) o;
		if(this.msgId != null && this.msgId.equals(entity.getMsgId())){
			return true;
		}
		return false;
	}	
	
	
}
