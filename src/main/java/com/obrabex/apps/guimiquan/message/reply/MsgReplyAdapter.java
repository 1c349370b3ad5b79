/*
 * Binds a list of MsgReplyDetailEntity items to recycled MsgReplyItemView rows for a list view.
 * getView clears the row's text fields and avatar, then picks one of three fill methods by
 * msgType: heart, at-friends, or post for every other value. The avatar is fetched through a
 * WebCache unless the author is anonymous. Clicks on the reply image and the avatar are passed as
 * navigation requests to the Callback the host supplies. The adapter keeps the caller's list
 * reference rather than a copy, so changes the owner makes show on the next bind.
 */
package com.obrabex.apps.guimiquan.message.reply;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.List;

public class MsgReplyAdapter extends BaseAdapter{

	private Context context = null;
	private List<MsgReplyDetailEntity> msgList = null;
	private WebCache webCache = null;
	private Callback callback = null;
	public MsgReplyAdapter(Context c , List<MsgReplyDetailEntity> msgEntities , Callback callback) {
		context = c;
		msgList = msgEntities;
		this.callback = callback;
		
		// One cache handle is fetched per adapter and shared by every row's avatar load.
		webCache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_user_head_img");
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not asked for any position.
		return msgList != null?msgList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Null is returned only for a null or empty list; otherwise position must be a valid
		// index.
		return msgList != null && msgList.size() > 0?msgList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgReplyItemView itemView = null;
		// Holder pattern: a new row stores its MsgReplyItemView in the view tag, and a recycled
		// row gets it back from there.
		if(convertView == null){
			itemView = new MsgReplyItemView(context);
			convertView = itemView.getView();
			convertView.setTag(itemView);
		}else {
			itemView = (MsgReplyItemView) convertView.getTag();
		}		
		// These must be cleared because the fill methods append with appendSmileString and
		// appendHtmlString instead of replacing text, so a recycled row would otherwise pile up
		// text from earlier positions.
		itemView.getMsgUserAnswerText().setText("");
		itemView.getMsgAuthorAnswerText().setText("");
		itemView.getMsgPostsText().setText("");	
		final MsgReplyDetailEntity entity = msgList.get(position);
		itemView.getMsgAnswerTimeText().setText(entity.getUserAnswerTime());
		// Clearing the bitmap stops a recycled row from showing the previous user's avatar while
		// the new one loads, or for an anonymous author.
		itemView.getUserIconImg().setImageBitmap(null);
		if(!entity.isAnonymouse()){
			setUserImg(itemView.getUserIconImg(), entity.getUserIconUrl());
		}
		// Any msgType other than heart or at-friends, including unknown values, is rendered as a
		// post reply.
		if(entity.getMsgType() == MsgReplyDetailEntity.MESSAGE_TYPE_HEART){
			setHeartMsg(itemView,entity);
		}else if(entity.getMsgType() == MsgReplyDetailEntity.MESSAGE_TYPE_AT_FIRENDS){
			setAtFriendsMsg(itemView,entity);
		}else {
			setPostMsg(itemView, entity);
		}
		itemView.getUserRankImg().setImageResource(UserLevel.getLevImageSourse(entity.getUserLevel()));
		
		// The listener is rebuilt on every bind and captures the final entity, so a click always
		// uses this position's data.
		itemView.getMsgReplyImg().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				GmsPostsReplyEntity replyEntity = new GmsPostsReplyEntity(
						entity.getTid(),
						entity.getPid(),
						entity.getUserName());
				if(callback != null){
					SwitchLogger.d("Hester_reply_msg", "msgType：" + entity.getMsgType() + "，postType：" + entity.getPostType());
					// Post messages, and any message whose postType is ordinary post or topic
					// post, open the post detail; a heart message on a topic opens the topic
					// detail. Other combinations do nothing, e.g. msgType 3 with postType 1 fails
					// both tests.
					if(entity.getMsgType() == MsgReplyDetailEntity.MESSAGE_TYPE_POST || entity.getPostType() == MsgReplyDetailEntity.TYPE_POST || entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC_POST){
						callback.startDetailActivity(replyEntity);
					}else if(entity.getMsgType() == MsgReplyDetailEntity.MESSAGE_TYPE_HEART && entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC){
						callback.startTopicDetailActivity(replyEntity);
					}
				}
			}
		});
		itemView.getUserIconImg().setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(callback != null){
					// An anonymous author's profile is not opened; a tip is shown instead.
					if(entity.isAnonymouse()){
						Tip.show(context, "不能查看匿名作者的个人主页哦");
					}else {
						String uid = entity.getUserId();
						callback.startZoneMainActivity(uid);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * The header line depends on atFriendsType, and any other type leaves it empty. The reply
	 * image is hidden only when the mention was in a reply whose content was deleted.
	 */
	private void setAtFriendsMsg(MsgReplyItemView itemView,
			MsgReplyDetailEntity entity) {
		itemView.hideHeartText();
		itemView.getMsgAuthorAnswerText().setVisibility(View.VISIBLE);
		String atContent = entity.getAtFriendsPostMsg();

		String content = "";
		if(entity.getAtFriendsType() == MsgReplyDetailEntity.AT_FRIENDS_POST_TYPE){
			content = entity.getUserName() + "：我在帖子中呼唤你，速速回应~";
		}else if(entity.getAtFriendsType() == MsgReplyDetailEntity.AT_FRIENDS_REPLY_TYPE){
			content = entity.getUserName() + "：我在回复中呼唤你，速速回应~";
		}
		itemView.getMsgUserAnswerText().setText(content);
		itemView.getMsgAuthorAnswerText().appendSmileString(atContent);
		itemView.getMsgAuthorAnswerText().showSmile();
		if(entity.isAtFriendscontentDelete() && entity.getAtFriendsType() == MsgReplyDetailEntity.AT_FRIENDS_REPLY_TYPE){
			itemView.getMsgReplyImg().setVisibility(View.GONE);
		}else {
			itemView.getMsgReplyImg().setVisibility(View.VISIBLE);
		}
		// Builds the list of mentioned friends, using the remark instead of the user name when it
		// is non-empty and treating null as empty. Entries where both are empty are skipped. For
		// example, remark "A" plus a user name "B" gives "@A、@B".
		List<GmsAtFriendsEntity> entities = entity.getAtFriendsList();
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i<entities.size(); i++){
			GmsAtFriendsEntity tempEntity = entities.get(i);
			String remark = tempEntity.getRemark();
			if(remark == null){
				remark = "";
			}
			String friendName = tempEntity.getUserName();
			if(friendName == null){
				friendName = "";
			}
			if(!"".equals(remark)){
				friendName = remark;
			}
			if(!"".equals(friendName)){
				buffer.append("@" + friendName);
				if(i != entities.size()-1){
					buffer.append("、");
				}
			}
		}
		itemView.getMsgPostsText().setText(buffer.toString());
	}

	private void setHeartMsg(MsgReplyItemView itemView, MsgReplyDetailEntity entity) {
		itemView.getUserRankImg().setImageResource(UserLevel.getLevImageSourse(entity.getUserLevel()));
		StringBuffer fromsBuffer = new StringBuffer("来自：");
		String[] froms = entity.getHeartFroms();
		if(froms != null){
			for(int i=0; i<froms.length; i++){
				fromsBuffer.append("@" + froms[i]);
				if(i != froms.length-1){
					fromsBuffer.append("、");
				}
			}
		}
		
		itemView.showHeartText(entity.getHeartCount());
		itemView.getMsgAuthorAnswerText().setVisibility(View.VISIBLE);
		itemView.getMsgAuthorAnswerText().setText(fromsBuffer.toString());
		
		SwitchLogger.d("Hester_msg","postType:" + entity.getPostType());
		// The post label is the default, so postType values other than topic also get it.
		String postsMsg = "在帖子：";
		if(entity.getPostType() == MsgReplyDetailEntity.TYPE_POST || entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC_POST){
			postsMsg = "在帖子：";
		}else if(entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC){
			postsMsg = "在话题：";
		}
		
		// Only deletion of the post hides the reply image for heart rows.
		if(entity.isDeletePost()){
			itemView.getMsgReplyImg().setVisibility(View.GONE);
		}else {
			itemView.getMsgReplyImg().setVisibility(View.VISIBLE);
		}
		itemView.getMsgPostsText().appendSmileString(postsMsg + entity.getPostsSubject());
	}
	
	/**
	 * The user name is wrapped in an HTML font tag and appended as HTML; the reply content is then
	 * appended with smiley parsing. replyType then decides whether the author-answer line is shown
	 * and which prefix goes before the subject. An unknown replyType adds no prefix.
	 */
	private void setPostMsg(MsgReplyItemView itemView ,MsgReplyDetailEntity entity){
		itemView.hideHeartText();
		String userNameString = entity.getUserName();
		StringBuffer replyMsg = new StringBuffer();
		replyMsg.append("<font color='#220902'>").append(userNameString).append(":</font>");
		itemView.getMsgUserAnswerText().appendHtmlString(replyMsg.toString());
		itemView.getMsgUserAnswerText().appendSmileString(entity.getContent());
		
		StringBuffer postsMsg = new StringBuffer();
		if(entity.getReplyType() == MsgReplyDetailEntity.reply_msg_reply){
			itemView.getMsgAuthorAnswerText().setVisibility(View.VISIBLE);
			String authorAnswerText = "回复你的评论：" + entity.getReplyContent();
			itemView.getMsgAuthorAnswerText().appendSmileString(authorAnswerText);
			itemView.getMsgAuthorAnswerText().showSmile();
			postsMsg.append("在帖子：");
		}else if(entity.getReplyType() == MsgReplyDetailEntity.reply_msg_post){
			itemView.getMsgAuthorAnswerText().setVisibility(View.GONE);
			postsMsg.append("回复你的帖子：");
		}else if(entity.getReplyType() == MsgReplyDetailEntity.reply_msg_reply_other_reply){
			itemView.getMsgAuthorAnswerText().setVisibility(View.VISIBLE);
			String replyOtherName = entity.getReplyOtherAtName();
			// A null name is replaced with an empty string so that "null" is not shown after the @
			// sign.
			if(replyOtherName == null){
				replyOtherName = "";
			}
			String contnet = entity.getReplyOtherContent();
			// 评论@xx：评论
			String authorAnswerText = "评论@" + replyOtherName + "：" + contnet;
			itemView.getMsgAuthorAnswerText().appendSmileString(authorAnswerText);
			itemView.getMsgAuthorAnswerText().showSmile();
			postsMsg.append("在帖子：");
		}
		postsMsg.append(entity.getPostsSubject());
		// The reply image is hidden when either the post or the other user's reply was deleted.
		if(entity.isDeletePost() || entity.isDeleteOtherContent()){
			itemView.getMsgReplyImg().setVisibility(View.GONE);
		}else {
			itemView.getMsgReplyImg().setVisibility(View.VISIBLE);
		}
		// The posts line is appended as HTML, so any markup in the subject is interpreted.
		itemView.getMsgPostsText().appendHtmlString(postsMsg.toString());
	}
	
	/**
	 * The ImageView is passed as extParam and comes back in every callback, which casts it back. A
	 * failure or a null file shows the default head drawable; otherwise the file is decoded
	 * through BitmapUtil.getSuitableBitmap.
	 */
	public void setUserImg(final ImageView imgview , String imgUrl) {				
		webCache.get(imgUrl,
				new WebCache.GetCallback() {

					@Override
					public void onProgress(String key, int percent, Object extParam) {

					}

					@Override
					public void onFail(String key, int reason, Object extParam) {
						((ImageView)extParam).setImageResource(R.drawable.headback);
					}

					@Override
					public void onDone(String key, File file, Object extParam) {
						if(file == null){
							((ImageView)extParam).setImageResource(R.drawable.headback);
						}else {
							Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
							((ImageView)extParam).setImageBitmap(bitmap);
						}
					}
				}, imgview,false);
	}

	/**
	 * Implemented by the host to carry out navigation. When the adapter was given a null callback,
	 * both click handlers do nothing.
	 */
	public interface Callback{
		void startDetailActivity(GmsPostsReplyEntity replyEntity);
		void startZoneMainActivity(String userId);
		void startTopicDetailActivity(GmsPostsReplyEntity replyEntity);
	} 
}
