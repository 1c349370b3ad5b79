/*
 * Binds one reply row of a detail list to its views and keeps the row reusable when the list
 * recycles it. The constructor looks up every child view once and takes two shared web caches, one
 * for avatars and one for small post images. setData then fills the row from the reply at a given
 * position. A deleted reply gets a tinted notice that opens the rules page. Any other reply gets
 * its avatar, its text with clickable @-mentions, the quoted reply target, its first image and a
 * reply button. Every bind sets visibility, text and listeners again, so nothing from an earlier
 * reply stays on a reused row.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.GmqAtClickSpan;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.List;

/**
 * Meant to be stored as the tag of its root view, so the adapter can find the bound views again
 * without calling findViewById each time.
 */
public class DetailItemView {
	private Activity context = null;
	private View view = null;
	private ImageView head;
	private ImageView image;
	private SmileTextView content;
	private SmileTextView originalContent;
	private TextView name;
	private ImageView lev;
	private TextView time;
	private ImageView reply;
	/**
	 * Both caches come from the shared WebCacheCfg singleton under fixed cache type keys. Rows
	 * that use the same key therefore share one cache.
	 */
	private WebCache headCache;
	private WebCache imageCache;
	private TextView positionTextView;
	private ImageView redLine;
	private TextView deleteContent;
	private RelativeLayout dataLayout;
	private ImageView picMarkImg;
		
	public DetailItemView(Activity context, View view) {
		this.context = context;
		headCache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_user_head_img");
		imageCache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_post_small_img");
		this.view = view;
	    head = (ImageView)view.findViewById(R.id.gms_detail_head);
	    image = (ImageView)view.findViewById(R.id.gms_detail_image);
	    content = (SmileTextView)view.findViewById(R.id.gms_detail_content);
	    // Each SmileTextView needs a smile parser bound before showSmile or appendSmileString can
	    // render emoticons.
	    content.bindSmileParser(SmileBusiness.getSmileParser(context));
	    originalContent = (SmileTextView)view.findViewById(R.id.gms_detail_originalContent);
	    originalContent.bindSmileParser(SmileBusiness.getSmileParser(context));
	    name = (TextView)view.findViewById(R.id.gms_detail_name);
	    lev = (ImageView)view.findViewById(R.id.gms_detail_rank);
	    time = (TextView)view.findViewById(R.id.gms_detail_time);
	    reply = (ImageView)view.findViewById(R.id.gms_detail_reply);
	    dataLayout = (RelativeLayout) view.findViewById(R.id.gms_detail_reply_layout);
	    deleteContent = (TextView) view.findViewById(R.id.gms_detail_noreply_text);
	    redLine = (ImageView) view.findViewById(R.id.gms_detail_red_line);
	    positionTextView = (TextView) view.findViewById(R.id.gms_detail_floor);
	    picMarkImg = (ImageView) view.findViewById(R.id.gms_detail_image_mark);
	}
	
	public View getView() {
		return view;
	}
	
	/**
	 * 
	 * @param position
	 * @param sortType  0 顺序 1 逆序
	 * @param replyCount 总回复数 仅仅逆序的时候用到
	 */
	public void setData(List<GmsDetailPojo> detailPojos, int position, PostCommonCallbacks.PostGetDetailCallback callback, int sortType, int replyCount){
		// The whole list is passed in, not one item, because the floor number depends on the
		// position and the sort order as well as on the item.
		GmsDetailPojo detailPojo = detailPojos.get(position);
		int replyFloor = 0;
		// In normal order the floor is position+1, so position 0 is floor 1. In reverse order it
		// is replyCount-position, so with replyCount 10 position 0 is floor 10 and position 9 is
		// floor 1. A negative replyCount forces 0. Any other sortType leaves the floor at 0.
		if(sortType == 0){
			replyFloor = position+1;
		}
		else if(sortType == 1){
			replyFloor = replyCount-position;
			if(replyCount<0){
				replyFloor = 0;
			}
		}
		// Floors from 100 up have three or more digits and get a different background drawable.
		if(replyFloor<100){
			positionTextView.setBackgroundResource(R.drawable.gms_detail_floor);
		} else {
			positionTextView.setBackgroundResource(R.drawable.gms_detail_floor2);
		}
		positionTextView.setText(replyFloor+"");
		// The text is cleared first because the @-mention branch appends to it. Without this, a
		// recycled row would add the new text after the old text.
		content.setText("");
		//已删除的回复
		if(detailPojo.isDeleted()){
			// A deleted reply hides the author, level, time, reply button and content block, and
			// shows only the notice text.
			reply.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
			head.setVisibility(View.GONE);
			lev.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			
			deleteContent.setVisibility(View.VISIBLE);
			String orgString = detailPojo.getMessage();
			// The notice is the message with a fixed suffix. The whole string is tinted with the
			// tip color, and then the last four characters of the suffix get a fixed ARGB color.
			// For a 3-character message that span covers [3+3, 3+7) = [6, 10).
			Spannable string = new SpannableString(orgString+ "请遵守发言规范");
			int tipsColor = content.getResources()
					.getColor(R.color.text_color_tip);
			string.setSpan(new ForegroundColorSpan(tipsColor), 0,
					string.length(), 0);
			string.setSpan(new ForegroundColorSpan(0xFF1999ED),
					orgString.length() + "请遵守".length(),
					orgString.length() + "请遵守发言规范".length(), 0);
			deleteContent.setText(string);
			
			// Tapping the notice logs a statistics event, then opens H5Activity at the penalty
			// rules URL under a fixed title.
			deleteContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					MtaNewCfg.count(context, "v180_deleted_comment");
					Intent intent = new Intent();
					intent.setClass(context, H5Activity.class);
					intent.putExtra(H5Activity.INTENT_TITLE, "发言规范");
					intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.PENALTY_URL);
					context.startActivity(intent);
				}
			});
			redLine.setVisibility(View.GONE);
		} else {
			// Every view hidden in the deleted branch is shown again here, because the row may
			// have been used for a deleted reply before.
			reply.setVisibility(View.VISIBLE);
			time.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);
			redLine.setVisibility(View.VISIBLE);
			head.setVisibility(View.VISIBLE);
			lev.setVisibility(View.VISIBLE);
			dataLayout.setVisibility(View.VISIBLE);
			
			deleteContent.setVisibility(View.GONE);
			
			// The old avatar is cleared before the asynchronous load, so a reused row never shows
			// the previous author's picture.
			head.setImageBitmap(null);
			final String headUrl = detailPojo.getAuthorIcon();
			// The tag records which URL this bind asked for. onDone compares it with the URL
			// captured here and drops a result whose row has since been bound to another reply.
			head.setTag(headUrl);
			headCache.get(headUrl, new WebCache.GetCallback() {
				
				public void onProgress(String url, int present, Object extra) {
				}
				
				public void onFail(String url, int code, Object extra) {
					// The cache hands the ImageView back as the extra argument, which is head as
					// passed to get() below. On failure the row falls back to a default avatar.
					ImageView head = (ImageView) extra;
					head.setImageResource(R.drawable.headback);
				}
				
				public void onDone(String url, File file, Object extra) {
					if (((ImageView) extra).getTag() != headUrl) {
						return;
					}
					Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);  
					ImageView head = (ImageView) extra;
					head.setImageBitmap(bitmap);
				}
			}, head, false);
			
			// Tapping the avatar opens the author's zone. The anonymous flag is passed along with
			// the author id.
			head.setOnClickListener(new ShowZoneListener(context, detailPojo.getAuthorId(), detailPojo.isAnonymous(), 1));
			String contentString = detailPojo.getMessage();
			List<GmsAtFriendsEntity> atFriendsList = detailPojo.getAtFriendsEntities();
			//text中包含有@
			if (null != atFriendsList && atFriendsList.size() > 0) {
				// The mentions are added after the message as "@name " pieces, one space after the
				// message. start marks where the first mention begins. The remark is used as the
				// name when it is set, otherwise the user name.
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(contentString);
				stringBuffer.append(" ");
				
				int start = stringBuffer.length();
				for (int i=0, len=atFriendsList.size(); i<len; i++) {
					String userName = atFriendsList.get(i).getRemark();
					if (TextUtils.isEmpty(userName)) {
						userName = atFriendsList.get(i).getUserName();
					}
					
					stringBuffer.append("@" + userName + " ");
				}

				contentString = stringBuffer.toString();
				
				SpannableString spanString = new SpannableString(contentString);
				
				GmqAtClickSpan atClickSpan = null;
				for (int i=0, len=atFriendsList.size(); i<len; i++) {
					String userName = atFriendsList.get(i).getRemark();
					if (TextUtils.isEmpty(userName)) {
						userName = atFriendsList.get(i).getUserName();
					}
										
					// Each span covers '@' plus the name plus its trailing space, which is
					// length+2 characters. For message "hi" and friend "Bob" the text is "hi @Bob
					// ", start is 3 and end is 8. The next mention starts at 8. Both loops must
					// choose the name the same way, or the offsets will drift.
					int end = start + userName.length() + 2 + 0;
					atClickSpan = new GmqAtClickSpan(atFriendsList.get(i).getUid());
					spanString.setSpan(atClickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					start += userName.length() + 2 + 0;
				}

				content.append(spanString);
				// LinkMovementMethod is needed for the click spans on the mentions to receive
				// taps.
				content.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				content.setText(detailPojo.getMessage());
			}
			// The emoticon markup is rendered only after all the text is in place, in both
			// branches.
			content.showSmile();

			name.setText(detailPojo.getAuthor());
			lev.setImageResource(UserLevel.getLevImageSourse(detailPojo.getLevel()));
			time.setText(detailPojo.getDateLine());
			// The quoted reply block and the image are handled in helpers, and each one also hides
			// its views when there is nothing to show.
			setReplyContent(detailPojo,originalContent);
			showImage(detailPojo);
			reply.setOnClickListener(new ReplyListener(context, detailPojo, callback));
		}
		
	}
	
	/**
	 * Only the first image of the reply is shown as a thumbnail. The view is shown only when the
	 * attachment flag is set and the image list is non-empty, and it is hidden otherwise.
	 */
	private void showImage(GmsDetailPojo detailPojo){
		List<PostImgEntity> imgEntities = detailPojo.getImageGrops();
		if(detailPojo.isHasAttachMent() && imgEntities!=null && imgEntities.size()>0){
			image.setImageBitmap(null);
			image.setVisibility(View.VISIBLE);
			// The click listener gets the full image list with start index 0, so tapping the
			// thumbnail can show all the images, not just the first.
			image.setOnClickListener(new ImageClickListener(context, imgEntities, 0));
			PostImgEntity postImgEntity = imgEntities.get(0);
			final String imageUrl = postImgEntity.getImage_small();
			image.setTag(imageUrl);
			imageCache.get(imageUrl, new WebCache.GetCallback() {
				
				public void onProgress(String url, int present, Object extra) {
				}
				
				public void onFail(String url, int code, Object extra) {
				}
				
				public void onDone(String url, File file, Object extra) {
					// This is the same stale-bind check as the avatar's. A failed load leaves the
					// thumbnail blank, because onFail does nothing.
					if (image.getTag() != imageUrl) {
						return;
					}
					Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);  
					image.setImageBitmap(bitmap);
				}
			}, image, false);
			// The badge shows GIF over long-image when both flags are set, and it is hidden when
			// neither is set.
			if(postImgEntity.isGif()){
				picMarkImg.setVisibility(View.VISIBLE);
				picMarkImg.setImageResource(R.drawable.icon_image_gif);
			} else if(postImgEntity.isLong()){
				picMarkImg.setVisibility(View.VISIBLE);
				picMarkImg.setImageResource(R.drawable.icon_image_long);
			} else {
				picMarkImg.setVisibility(View.GONE);
			}
		} else {
			image.setVisibility(View.GONE);
			picMarkImg.setVisibility(View.GONE);
		}
	}
		
	/**
	 * For a reply to another reply, the quoted block shows the target user name, a full-width
	 * colon, then the quoted message. appendSmileString is used so the emoticons in the quoted
	 * message are parsed too.
	 */
	private void setReplyContent(GmsDetailPojo detailPojo, SmileTextView originalContent){
		if(null == detailPojo || detailPojo.isReply()){
			originalContent.setVisibility(View.VISIBLE);
			originalContent.setText("");
			originalContent.append(detailPojo.getTouserName()+"："); 
			originalContent.appendSmileString("  "+detailPojo.getReplyMsg());
		}else{
			originalContent.setVisibility(View.GONE);
		}
    }
}
