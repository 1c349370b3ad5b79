/*
 * Binds one post into a list row inflated by the caller. The constructor looks up the row's child
 * views once and takes two image caches. Each setData call then fills in the author, the counters,
 * the time, up to three thumbnails, the topic line and the text, and installs click handlers. The
 * int overload of setData turns a screen-type constant into click flags and forwards them to the
 * flag overload. The flag overload also reads the stored type to pick the avatar-click source and
 * to decide whether the topic line shows. Avatar and thumbnail loads tag each ImageView with its
 * URL, so a late download only lands on a view still showing that URL, which matters when rows are
 * reused.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowLikeListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsUtil;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.search.GmsSearchUtils;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class MainEntityPostItemView {
    
    private Activity activity = null;
    private View view = null;
    
    private ImageView authorHead;
    private TextView authorName;
    private ImageView arrowIcon;
    private ImageView hotIcon;
    private TextView time;
    private SmileTextView content;
    /**
     * Thumbnail slots and their badge overlays; index i of both arrays belongs to the same
     * picture, so at most three images of a post can appear.
     */
    private ImageView[] pics = new ImageView[3];
    private ImageView[] picMarks = new ImageView[3];
    
    private TextView topicTitleTxt;
    
    private LinearLayout goodLayout;
    private ImageView goodIcon;
    private TextView goodNum;
    
    private LinearLayout saveLayout;
    private TextView saveNum;
    
    private LinearLayout replyLayout;
    private TextView replyNum;
    
    /**
     * Set once per row and passed to MainEntityUtils.setTagImageView on every bind.
     */
    private boolean showTag = false;
    
    private ImageView tagImageView;
    
    private WebCache iconWebCache;
    private WebCache imgWebCache;

    /**
     * Screen type from the last call to the int overload of setData. The flag overload reads it
     * for the avatar-click source and the topic line. If only the flag overload is ever called, it
     * keeps its default of 0, which equals TYPE_DEFAULT_LIST.
     */
    private int type;
    
    /**
     * Created lazily on the first share tap and reused for later taps on this row, even after the
     * row is rebound to another post.
     */
    private SharePopupWindow sharePopWindow;
    
    /**
     * Accepted types are 0, 2, 3 and 4; there is no constant for 1, and any other value falls into
     * the switch default.
     */
    public static final int TYPE_DEFAULT_LIST = 0;
    public static final int TYPE_TOPIC_DETAIL = 2;
    public static final int TYPE_LOCATION_DETAIL = 3;
    public static final int TYPE_ZONE_MAIN_LIST = 4;
    
    public MainEntityPostItemView(Activity activity, View view, boolean showTag){
        this.activity = activity;
        this.view = view;
        
        // init needs activity and view already assigned, because it uses view for the lookups and
        // activity for the smile parser; showTag is only read later, by setData.
        init();
        
        this.showTag = showTag;
        
        // Avatars and post thumbnails use separate cache categories from the shared WebCacheCfg
        // instance.
        iconWebCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_user_head_img");
        imgWebCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
    }
    
    private void init(){
        authorHead = (ImageView)view.findViewById(R.id.main_entity_post_author_icon);
        authorName = (TextView)view.findViewById(R.id.main_entity_post_author_name);
        arrowIcon = (ImageView)view.findViewById(R.id.main_entity_post_arrow);
        hotIcon = (ImageView)view.findViewById(R.id.main_entity_post_hot);
        time = (TextView)view.findViewById(R.id.main_entity_post_time);
        content = (SmileTextView) view.findViewById(R.id.main_entity_post_content);
        // The parser is bound once per row view, so setContent can call showSmile on every bind
        // without binding it again.
        content.bindSmileParser(SmileBusiness.getSmileParser(activity));
        
        topicTitleTxt = (TextView) view.findViewById(R.id.main_entity_post_topic_title_txt);
        
        goodLayout = (LinearLayout) view.findViewById(R.id.main_entity_post_good_layout);
        goodIcon = (ImageView)view.findViewById(R.id.main_entity_post_good_icon);
        goodNum = (TextView)view.findViewById(R.id.main_entity_post_goodNum);
        
        saveLayout = (LinearLayout) view.findViewById(R.id.main_entity_post_save_layout);
        saveNum = (TextView)view.findViewById(R.id.main_entity_post_saveNum);
        
        replyLayout = (LinearLayout) view.findViewById(R.id.main_entity_post_reply_layout);
        replyNum = (TextView)view.findViewById(R.id.main_entity_post_replyNum);
        
        pics[0] = (ImageView)view.findViewById(R.id.main_entity_post_pic0);
        pics[1] = (ImageView)view.findViewById(R.id.main_entity_post_pic1);
        pics[2] = (ImageView)view.findViewById(R.id.main_entity_post_pic2);
        picMarks[0] = (ImageView)view.findViewById(R.id.main_entity_post_pic0_mark);
        picMarks[1] = (ImageView)view.findViewById(R.id.main_entity_post_pic1_mark);
        picMarks[2] = (ImageView)view.findViewById(R.id.main_entity_post_pic2_mark);
        
        tagImageView = (ImageView)view.findViewById(R.id.main_entity_post_tag);
        
    }

    public View getView(){
        return view;
    }
    
    public void setData(MainPostEntity postEntity,int type){
        
        this.type = type;
       
        boolean clickableLayout = false;
        boolean clickableHead = false;
        boolean clickableSearchLoc = false; // 关键字搜索标签
        boolean clickableTopicName = false;
        // The type only chooses flags. For example, TYPE_ZONE_MAIN_LIST enables everything except
        // the avatar click, and TYPE_TOPIC_DETAIL enables everything except the topic-name flag.
        switch (type) {
        case TYPE_DEFAULT_LIST:
            clickableLayout = true;
            clickableHead = true;
            clickableSearchLoc = true;
            clickableTopicName = true;
            break;
        case TYPE_TOPIC_DETAIL:
            clickableLayout = true;
            clickableHead = true;
            clickableSearchLoc = true;  //同默认列表
            clickableTopicName = false;
            break;
        case TYPE_LOCATION_DETAIL:
            clickableLayout = true;
            clickableHead = true;
            clickableSearchLoc = false;
            clickableTopicName = true;
            break;
        case TYPE_ZONE_MAIN_LIST:   //去掉头像点击跳转
            clickableLayout = true;
            clickableHead = false;
            clickableSearchLoc = true;  //同默认列表
            clickableTopicName = true;  //同默认列表
            break;
        // Unknown types leave every flag false, so the flag overload installs no like, share,
        // reply or avatar handlers.
        default:
            break;
        }
        
        setData(postEntity, clickableLayout, clickableHead, clickableSearchLoc,clickableTopicName);
    }
    
    /**
     * Empty hooks: calls to this method and to hideAddFriendLayout have no effect on the row.
     */
    public void showAddFriendLayout(GmsDetailActivity activity,MainPostEntity postEntity, boolean isFriend, boolean isWaittingForAdd, boolean inOurBlacklist, boolean inOtherBlacklist,boolean isRefuseFriend, int isInSystemBlacklist){
        // do nothing
    }
    
    public void hideAddFriendLayout(){
        // do nothing
    }
    
    /**
     * A null entity is logged and returns at once, leaving every view in the row as it was before
     * the call.
     */
    public void setData(final MainPostEntity postEntity,boolean clickableLayout,boolean clickableHead,boolean clickableSearchLoc,boolean clickableTopicName){
        if (postEntity == null) {
            ULog.d("postEntity==null");
            return;
        }
        // Anonymous posts keep the CDN default avatar and a fixed name. Otherwise the author
        // entity supplies both, so it has to be non-null for named posts.
        String icon = ServerCfg.CDN + "/resources/avatars/anonymous.jpg";
        if (postEntity.isAnonymous()) {
            authorName.setText("匿名");
        } else {
            icon = postEntity.getAuthorEntity().getIcon();
            authorName.setText(postEntity.getAuthorEntity().getNickName());
        }
        
        loadIcon(icon);
        
        String goodNumStr = "";
        String replyNumStr = "";
        String saveNumStr = "";
        // Each counter shows its number, or a fixed word label when the count is zero. For
        // example, 0 likes shows the label and 12 likes shows "12". The share counter reads the
        // feed count.
        int goodTimes = postEntity.getStatusEntity().getGoodTimes();
        int replyTimes = postEntity.getStatusEntity().getReplyTimes();
        int saveTimes = postEntity.getStatusEntity().getFeedTimes();
        
        if (goodTimes == 0) {
            goodNumStr = "爱心";
        } else {
            goodNumStr = String.valueOf(goodTimes);
        }
        goodNum.setText(goodNumStr);
        
        if (replyTimes == 0) {
            replyNumStr = "评论";
        } else {
            replyNumStr = String.valueOf(replyTimes);
        }
        replyNum.setText(replyNumStr);
        
        if (saveTimes == 0) {
            saveNumStr = "分享";
        } else {
            saveNumStr = String.valueOf(saveTimes);
        }
        saveNum.setText(saveNumStr);
        
        
        
        // The time line prefers the last reply's time with a reply suffix. A missing last-post
        // entity or an empty time string falls back to the post's dateline with a posted suffix.
        PostLastPostEntity postLastPostEntity = postEntity.getLastPostEntity();
        if (postLastPostEntity != null) {
            String lastPostTime = postLastPostEntity.getPosttime();
            if (!TextUtils.isEmpty(lastPostTime)) {
                time.setText(lastPostTime + " 回复");
            } else {
                time.setText(postEntity.getDateLine() + " 发表");
            }
        } else {
            time.setText(postEntity.getDateLine() + " 发表");
        }
        
        showImages(postEntity);
        
        // Both icons are set on every bind, so a reused row never keeps the hot or arrow state of
        // the previous post.
        if(postEntity.isPin()){
            hotIcon.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.GONE);
        }else {
            hotIcon.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.VISIBLE);
        }
        
        // Like, share and reply handlers are only installed when the layout is clickable; the like
        // icon's starting image reflects whether the viewer has already voted.
        if(clickableLayout){
            if (postEntity.getMyEntity().isVotedGood()) {
                goodIcon.setImageResource(R.drawable.icon_post_zan_selected);
            } else {
                goodIcon.setImageResource(R.drawable.icon_post_zan_normal);
            }
            goodLayout.setOnClickListener(new ShowLikeListener(activity, postEntity,goodIcon, goodNum));
            
            saveLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The window is built on first use with fixed share parameters; later taps
                    // only update the post it targets.
                    if (sharePopWindow == null) {
                       sharePopWindow = new SharePopupWindow(activity,null,"2", "v190_postShare");
                    }
                    // Post type 1 and the tid are set on every tap, so the reused window always
                    // targets the post captured when this handler was installed.
                    sharePopWindow.setPostType(1, postEntity.getTid());
                    sharePopWindow.setHasShareToFriendsItem(true);
                    GmsUtil.startToShare(activity, postEntity,sharePopWindow );
                }
            });
            
            replyLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Replying needs a logged-in user: without one, only the login dialog is shown
                    // and the reply screen is not opened.
                    LoginBusiness loginBll = new LoginBusiness(activity);
                    if(!loginBll.isLogon()){
                        loginBll.showLoginDialog(null);
                        return ;
                    }
                
                    // The reply entity carries only the tid, with empty strings for the other two
                    // fields; the tid also goes in separately as the postId extra.
                    GmsPostsReplyEntity replyEntity = new GmsPostsReplyEntity(postEntity.getTid(),"","");
                    Intent intent = new Intent(activity,GmsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("replyEntity", replyEntity);
                    intent.putExtra("postId", replyEntity.getTid());
                    intent.putExtras(bundle);
                    // With CLEAR_TOP, if a GmsDetailActivity is already in the task, the
                    // activities above it are closed instead of stacking another instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            });
            

        }
        if(clickableHead){
            // Source 2 marks a tap from a topic detail screen and 0 any other screen. It is
            // decided from the type stored by the last call to the int overload, not from the
            // flags.
            int start_source = 0;
            if(type == TYPE_TOPIC_DETAIL){
                start_source = 2;
            }
            
            authorHead.setOnClickListener(new ShowZoneListener(activity, postEntity.getAuthorEntity().getId(),postEntity.isAnonymous(),start_source));
        }
        
        // Clears the old text and its click listener first, because setContent appends to the view
        // and would otherwise add to the previous post's text.
        content.setText("");
        content.setTextClickListener(0, null);
        
        
        // A topic post shows a clickable "from" line except on the topic detail screen. This is
        // decided by the stored type, not by clickableTopicName.
        if (postEntity.isTopicPost()) {
            if (type != TYPE_TOPIC_DETAIL) {
                topicTitleTxt.setVisibility(View.VISIBLE);
                topicTitleTxt.setText("来自：" + postEntity.getTopicTitle());
                topicTitleTxt.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        gotoTopicDetailActivity(postEntity.getTopicId());
                    }
                });
            } else {
                topicTitleTxt.setVisibility(View.GONE);
            }
        } else {
            topicTitleTxt.setVisibility(View.GONE);
        }
        setContent(postEntity);
        
        // showTag decides whether the label badge is allowed to appear for this row.
        MainEntityUtils.setTagImageView(tagImageView, postEntity.getLabel(), postEntity.getItemType(),showTag);
    }
    
    /**
     * Opens the topic detail screen, passing the id under the topicId extra.
     */
    private void gotoTopicDetailActivity(String extra) {
        Intent intent = new Intent();
        intent.setClass(activity, TopicDetailActivity.class);
        intent.putExtra("topicId", extra);
        activity.startActivity(intent);
    }
    
    /**
     * Null content leaves the view as cleared by setData. When search marks exist, the text goes
     * through keyword highlighting instead of a plain append, and smiles are rendered afterwards
     * in both cases.
     */
    private void setContent(MainPostEntity postEntity) {
        String contentString = postEntity.getContent();
        if (contentString != null) {
            String[] searchMark = postEntity.getSearchMark();
            if (searchMark != null) {
                GmsSearchUtils.showKeyword(content, contentString, searchMark);
            } else {
                content.append(contentString);
            }
            content.showSmile();
        }
    }
    
    /**
     * A post that has no attachment flag, or whose image list is null or empty, hides the whole
     * picture block and installs no image listeners.
     */
    private void showImages(MainPostEntity postEntity){
        RelativeLayout pictures= (RelativeLayout) view.findViewById(R.id.main_entity_post_layout_picture);
        List<PostImgEntity> imageGroups = postEntity.getImgEntitys();
        if(!postEntity.isHasAttachMent() || imageGroups == null || imageGroups.size() == 0){
            pictures.setVisibility(View.GONE);
            return;
        }

        pictures.setVisibility(View.VISIBLE);
        
        int i;
        // All slots are hidden first, so a reused row never keeps slots left over from a post with
        // more images.
        for(i = 0; i < pics.length; i++){
            pics[i].setVisibility(View.GONE);
            picMarks[i].setVisibility(View.GONE);
        }
        
        int showImageSize = imageGroups.size();
        // Caps the count at the number of slots; for example, 5 images show 3 and 2 images show 2.
        showImageSize = showImageSize < pics.length ? showImageSize : pics.length; 
        for(i = 0; i < showImageSize; i++){
           
            pics[i].setVisibility(View.VISIBLE);
            picMarks[i].setVisibility(View.VISIBLE);
            // The first slot is resized on every bind. A single image becomes a 150 dp square,
            // which is 150 × density pixels, so 300 px at density 2.0. With more images it copies
            // the second slot's size, which also undoes an earlier single-image enlargement.
            if (i == 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pics[0].getLayoutParams();
                float density = DeviceInfo.getDensity(activity);
                
                if (showImageSize == 1) {
                    layoutParams.width = (int)(150 * density);
                    layoutParams.height = (int)(150 * density);
                } else {
                    layoutParams.width = pics[1].getLayoutParams().width;
                    layoutParams.height = pics[1].getLayoutParams().height;
                }
                pics[i].setLayoutParams(layoutParams);
            } 
            loadImage(pics[i],imageGroups.get(i).getImage_small());
            // A badge shows only for GIF or long images; any other image hides the badge made
            // visible just above.
            if(imageGroups.get(i).isGif()){
                picMarks[i].setImageResource(R.drawable.icon_image_gif);
            }else if(imageGroups.get(i).isLong()){
                picMarks[i].setImageResource(R.drawable.icon_image_long);
            }else {
                picMarks[i].setVisibility(View.GONE);
            }
            // The listener receives the full image list and this index, even when the post has
            // more images than are shown.
            pics[i].setOnClickListener(new ImageClickListener(activity, imageGroups, i));

        }
    }    
    
    /**
     * The placeholder is shown only when the URL differs from the tagged one, so rebinding the
     * same avatar doesn't flicker; the tag becomes the URL that a finished download must match.
     */
    private void loadIcon(String url){
        if(authorHead.getTag() == null || !authorHead.getTag().equals(url)){
            authorHead.setImageResource(R.drawable.headback);
            authorHead.setTag(url);
        }

        iconWebCache.getImage(url,new WebCache.GetImageCallback() {

            @Override
            public void onProgress(String url, int bytes, ImageView view) {
            }

            @Override
            public void onFail(String url, int errorCode, ImageView view) {
            }

            @Override
            public void onDone(String url, Bitmap image, ImageView view) {
                if(view == null)
                    return;

                // Drops the bitmap if the view has been retagged for another URL since the
                // request, which happens when the row is rebound before the download finishes.
                if(view.getTag().equals(url)){
                    view.setImageBitmap(image);
                }
            }
        },authorHead,false);
    }
    
    /**
     * Uses the same placeholder-and-tag scheme as loadIcon, with the thumbnail cache and the image
     * placeholder.
     */
    private void loadImage(ImageView imageView, String url){
        if(imageView.getTag() == null || !imageView.getTag().equals(url)){
            imageView.setImageResource(R.drawable.imageback);
            imageView.setTag(url);
        }
        imgWebCache.getImage(url,new WebCache.GetImageCallback() {

            @Override
            public void onProgress(String url, int bytes, ImageView view) {
            }

            @Override
            public void onFail(String url, int errorCode, ImageView view) {
            }

            @Override
            public void onDone(String url, Bitmap image, ImageView view) {
                if(view == null)
                    return;

                if(view.getTag().equals(url)){
                    view.setImageBitmap(image);
                }
            }
        },imageView,false);
     
    }
    
    
}
