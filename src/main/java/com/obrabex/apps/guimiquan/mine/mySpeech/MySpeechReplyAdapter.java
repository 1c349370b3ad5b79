/*
 * Builds the list rows for the replies a user has made. The constructor gets one avatar cache from
 * WebCacheCfg. Each getView call then fills a row with the avatar, the reply time, the reply text,
 * and a line about the post it was made in. The adapter keeps the caller's list itself, not a
 * copy, so the row count and contents follow that list on each call.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.List;

public class MySpeechReplyAdapter extends BaseAdapter {

	private Context context;
	private List<MySpeechReplyEntity> replyPojos;
	private LayoutInflater inflater;
	/**
	 * Shared by every row, so all avatar loads in this adapter go through one cache keyed by the
	 * head-image type string.
	 */
	private WebCache webCache;
	
	public MySpeechReplyAdapter(Context context, List<MySpeechReplyEntity> replyPojos) {
		this.context = context;
		this.replyPojos = replyPojos;
		inflater = LayoutInflater.from(context);
		webCache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_user_head_img");
	}
	
	@Override
	public int getCount() {
		// Read on every call, so items added to the caller's list appear once the list view
		// refreshes.
		return replyPojos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a new view is inflated only when none is passed in, and every
		// field below must be reset on each call.
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_myspeech_reply, null);
		}
		
		MySpeechReplyEntity replyPojo = replyPojos.get(position);
		ImageView icon = (ImageView)convertView.findViewById(R.id.my_reply_icon);
		TextView time = (TextView)convertView.findViewById(R.id.my_reply_time);
		SmileTextView reply = (SmileTextView)convertView.findViewById(R.id.my_reply_reply);
		reply.bindSmileParser(SmileBusiness.getSmileParser(context));
		SmileTextView content = (SmileTextView)convertView.findViewById(R.id.my_reply_content);
		content.bindSmileParser(SmileBusiness.getSmileParser(context));
		// 头像网络地址，缓存中加载
		webCache.get(replyPojo.getIcon(), new WebCache.GetCallback() {
			@Override
			public void onProgress(String arg0, int arg1, Object arg2) {
				
			}
			
			// The third argument is the icon view passed as the tag to get, so a failed load shows
			// the default head drawable on that same view.
			@Override
			public void onFail(String arg0, int arg1, Object arg2) {
				((ImageView)arg2).setImageResource(R.drawable.headback);
			}
			
			@Override
			public void onDone(String arg0, File arg1, Object arg2) {
				// The cached file is decoded at full size and set on the same tagged view.
				Bitmap bitmap = BitmapFactory.decodeFile(arg1.getAbsolutePath());
				((ImageView)arg2).setImageBitmap(bitmap);
			}
		}, icon, false);
		
		time.setText(replyPojo.getDateLine());
		// A null reply means the item answers the post directly; otherwise it answers another
		// user's reply, shown as the reply prefix, a red @nickname, and that reply's content.
		if(replyPojo.getReply() == null){
			reply.setText(replyPojo.getMessage());
			reply.showSmile();
			// The text is cleared before appending, because the append calls add to whatever text
			// the recycled view still holds.
			content.setText("");
			String s = "<font color=\"#ff0000\">回复帖子：</font>";
			content.appendHtmlString(s);
			// isPostDeleted is true exactly when there is no post entity, so the red prefix is
			// cleared and only a red notice is shown.
			if(replyPojo.isPostDeleted()) {
				content.setText("");
				String showTextString = "帖子已删除";
				if(replyPojo.getPostEntity() != null) {
					showTextString = replyPojo.getPostEntity().getContent();
				}
				content.appendHtmlString("<font color=\"#ff0000\">" + showTextString + "</font>");
			} else if (replyPojo.getPostEntity() != null) {
				content.appendSmileString(replyPojo.getPostEntity().getContent());
			}
		}else{
			reply.setText("回复");
			String name = "<font color=\"#ff0000\">@"+ replyPojo.getReply().getNickname() +"</font>";
			reply.appendHtmlString(name);
			reply.appendSmileString(replyPojo.getReply().getContent());
			// The post line is cleared and rebuilt the same way as in the direct-reply case.
			content.setText("");
			String s = "<font color=\"#ff0000\">在帖子：</font>";
			content.appendHtmlString(s);
			if(replyPojo.isPostDeleted()) {
				content.setText("");
				content.appendHtmlString("<font color=\"#ff0000\">帖子已删除</font>");
			} else {
				// This check matters only if isPostDeleted were ever false with a null post; as it
				// stands, the post is always present here.
				if(replyPojo.getPostEntity() != null) {
					content.appendSmileString(replyPojo.getPostEntity().getContent());
				} else {
					content.appendHtmlString("<font color=\"#ff0000\">帖子不存在</font>");
				}
			}
		}
		
		return convertView;
	}

}
