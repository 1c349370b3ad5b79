/*
 * Fills one friend-trends feed row for a post: the constructor inflates the row layout and caches
 * its child views, and setData copies a MainPostEntity's author, counts, topic, time and text into
 * them. Helper methods set the topic link, pick the time label, render highlighted or plain
 * content with smileys, and load the avatar through a shared WebCache. The view can be bound again
 * with different entities, so each helper resets whatever the previous post left behind, such as
 * the text, the click listeners and the avatar tag.
 */
package com.obrabex.apps.guimiquan.find.friendTrends.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.search.GmsSearchUtils;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

public class PostItemView extends FrameLayout implements MainEntityItemView {
    
    private Activity activity;
    private WebCache webCache;
    private View contentView;
    
    private TextView nameTxt;
    private TextView timeTxt;
    private TextView commentTxt;
    private TextView likeTxt;
    private ImageView imgTagImageView;
    private ImageView headImageView;
    private SmileTextView contentTxt;
    private TextView fromTxt;
    
    public PostItemView(Activity activity) {
        super(activity);
        this.activity = activity;
        // Inflating with attachToRoot true makes this FrameLayout the layout's parent, so every
        // later findViewById searches inside this row.
        contentView = LayoutInflater.from(activity).inflate(R.layout.item_friend_trends_post, this,true);
        
        nameTxt = (TextView) contentView.findViewById(R.id.friend_trends_post_friend_name_txt);
        contentTxt = (SmileTextView) contentView.findViewById(R.id.friend_trends_post_content_txt);
        fromTxt  =(TextView) contentView.findViewById(R.id.friend_trends_post_from_txt);
        commentTxt = (TextView) contentView.findViewById(R.id.friend_trends_post_comment_txt);
        likeTxt = (TextView) contentView.findViewById(R.id.friend_trends_post_like_txt);
        timeTxt = (TextView) contentView.findViewById(R.id.friend_trends_post_time_txt);
        imgTagImageView = (ImageView) contentView.findViewById(R.id.friend_trends_post_friend_tag_imageview);
        headImageView = (ImageView) contentView.findViewById(R.id.friend_trends_post_friend_icon_imageview);
        // The avatar cache is looked up by its type key, so rows built with the same key go
        // through the same cache.
        webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_user_head_img");
    }

    @Override
    public void setData(MainEntity entity) {
        final MainPostEntity post = entity.getPostEntity();
        String headImgUrl = null;
        // Anonymous posts show a fixed CDN avatar and the anonymous label instead of the author's
        // icon and nickname.
        if (post.isAnonymous()) {
            headImgUrl = ServerCfg.CDN + "/resources/avatars/anonymous.jpg"; // 设置匿名的头像
        } else {
            headImgUrl = post.getAuthorEntity().getIcon();
            
        }
        nameTxt.setText(post.isAnonymous() ? "匿名" : post.getAuthorEntity().getNickName());
        // showTime overwrites this text below with a suffixed label, so the value set here is not
        // what the row finally shows.
        timeTxt.setText(post.getDateLine());
        commentTxt.setText(GmqUtil.convertNumberToThousand(post.getStatusEntity().getReplyTimes()));
        likeTxt.setText(GmqUtil.convertNumberToThousand(post.getStatusEntity().getGoodTimes()));
        imgTagImageView.setVisibility(post.isHasAttachMent()?View.VISIBLE:View.GONE);

        showFrom(post);
        showTime(post);
        showContent(post);
        loadIcon(headImgUrl);
        // The click target comes from getAuthorEntity().getId(), whatever the anonymous flag says.
        setHeadOnClick(activity,post.getAuthorEntity().getId());
    }
    
    private void showFrom(final MainPostEntity post) {
        fromTxt.setText("来自：" + post.getTopicTitle());
        fromTxt.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity,TopicDetailActivity.class);
                intent.putExtra("topicId", post.getTopicId());
                // Request code 11 lets the host activity recognise the topic detail's result in
                // its onActivityResult.
                activity.startActivityForResult(intent,11);
            }
        });
    }
    
    private void setHeadOnClick(final Activity activity, final String uid) {
        headImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	ActivityJump.startActivityToZoneMain(activity, uid, 0, false);
            }
        });
    }
    
    private void showTime(MainPostEntity post) {
        PostLastPostEntity postLastPostEntity = post.getLastPostEntity();
        // A post with a non-empty last-reply time shows that time plus the reply suffix. A missing
        // last-post entity or an empty time falls back to the post's own date with the posted
        // suffix.
        if(postLastPostEntity != null) {
            String lastPostTime = postLastPostEntity.getPosttime();
            if(!TextUtils.isEmpty(lastPostTime)) {
                timeTxt.setText(lastPostTime + " 回复");
            } else {
                timeTxt.setText(post.getDateLine() + " 发表");
            }
        } else {
            timeTxt.setText(post.getDateLine() + " 发表");
        }
        
    }
    
    private void loadIcon(String url) {

        // The tag records which URL this ImageView is currently meant to show. The placeholder is
        // reset only when the URL changes, so binding the same URL again does not flicker.
        if (headImageView.getTag() == null || !headImageView.getTag().equals(url)) {
        	headImageView.setImageResource(R.drawable.headback);
        	headImageView.setTag(url);
        }
        
        WebCache.GetImageCallback imageCallback = new WebCache.GetImageCallback() {

            public void onProgress(String url, int percent, ImageView iv) {}

            public void onFail(String url, int ret, ImageView iv) {}

            public void onDone(String url, final Bitmap bm, ImageView iv) {
                // The tag check drops late results. If this row moved from URL A to URL B and A's
                // download finishes afterwards, the tag is B, so A's bitmap is ignored.
                if (iv != null && iv.getTag().equals(url)) {
                    iv.setImageBitmap(bm);
                }
            }
        };

        webCache.getImage(url, imageCallback, headImageView, false);
    }
    
    /*
     * 显示内容
     */
    private void showContent(MainPostEntity postEntity) {
 
        // 显示内容
        contentTxt.setText("");
        // The text and its click handler are cleared first because the row may still hold the
        // previous post's content. A null content leaves the view empty.
        contentTxt.setTextClickListener(0, null);
        String contentString = postEntity.getContent();
        if (null != contentString) {
            String[] searchMark = postEntity.getSearchMark();
            if (null != searchMark) {
                // With search marks present, the keywords are highlighted while the text is added.
                // Otherwise the raw text is appended as it is.
                GmsSearchUtils.showKeyword(contentTxt, contentString, searchMark);
            } else {
                contentTxt.append(contentString);
            }
            // Smiley conversion runs after the text is in place so it sees the full content.
            contentTxt.showSmile();
        }
    }

}
