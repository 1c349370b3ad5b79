/*
 * Fills the header of a post detail screen from one post entity: author, topic, time, text with
 * @-mentions, up to nine thumbnails, location and counters, plus the add-friend button. The
 * constructor binds all child views once; setData stores the post and redraws everything through
 * setViews, which calls showImages, setContent and loadIcon. Every click listener reads the stored
 * post when it runs, so setData must come before any redraw. The add-friend button is hidden on
 * each redraw and only appears again when the owning GmsDetailActivity calls showAddFriendLayout
 * with the relationship flags it has loaded.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.GmqAtClickSpan;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.commonList.tools.AddFriendListener;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowLikeListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsUtil;
import com.obrabex.apps.guimiquan.search.GmsSearchUtils;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class GmsDetailHeadView {
    /**
     * Default display mode; any value other than TYPE_POST_DETAIL_FROM_TOPIC_DETAIL makes the
     * topic title open a new topic screen.
     */
    public final static int TYPE_POST_DETAIL = 1;
    public final static int TYPE_POST_DETAIL_FROM_TOPIC_DETAIL = 5;//从话题详情进入帖子详情
    private Activity activity = null;
    private View view = null;
    private WebCache iconWebCache;
    private ImageView authorHead;
    private WebCache imgWebCache;
    private TextView authorName;
    private ImageView authorRankIcon;
    private TextView topicNameTextView;
    private TextView time;
    private SmileTextView content;
    private LinearLayout locationLayout;
    private TextView locationText;
    private TextView distanceText;

    private LinearLayout goodLayout;
    private ImageView goodIcon;
    private TextView goodNum;
    private LinearLayout saveLayout ;
    private TextView saveNum;
    private LinearLayout replyLayout;
    private TextView replyNum;

    private LinearLayout addFriendLayout;
    private ImageView addFriendIcon;
    private TextView addFriendText;

    /**
     * Nine thumbnail slots and their matching badge overlays, indexed together; showImages relies
     * on both arrays having the same length.
     */
    private ImageView[] pics = new ImageView[9];
    private ImageView[] picMarks = new ImageView[9];
    private ImageView tagImageView;

    /**
     * Display mode passed in by the caller; only compared against
     * TYPE_POST_DETAIL_FROM_TOPIC_DETAIL in the topic click handler.
     */
    private int type;
    private SharePopupWindow sharePopWindow;
    /**
     * Post currently shown; null until setData is called, and read by setViews, setContent,
     * showImages and every click listener.
     */
    private MainPostEntity postEntity;
    private boolean showTag = false;//是否显示帖子标签

    /**
     * activity and view are assigned before initViews because initViews looks up children in view
     * and passes activity to the smile parser. The two image caches are created afterwards, so no
     * image may be loaded from inside initViews.
     */
    public GmsDetailHeadView(Activity activity, View view, int type, boolean showTag) {
        this.activity = activity;
        this.view = view;
        this.type = type;
        initViews();
        this.showTag = showTag;
        // One share popup is built per header and reused for every share tap, so it is never null
        // after construction.
        sharePopWindow = new SharePopupWindow(activity, null, "2",
                "v190_postShare");
        iconWebCache = WebCacheCfg.getInstance().getWebCache(activity,
                "type_cache_user_head_img");
        imgWebCache = WebCacheCfg.getInstance().getWebCache(activity,
                "type_cache_post_small_img");
    }

    /**
     * Looks up each child view once. The title is cleared so no placeholder text shows before
     * setData runs.
     */
    private void initViews() {
        topicNameTextView = (TextView)view.findViewById(R.id.gms_detail_txt_topic);
        topicNameTextView.setText("");
        authorHead = (ImageView)view.findViewById(R.id.gms_detail_icon);
        authorName = (TextView)view.findViewById(R.id.gms_detail_name);
        authorRankIcon = (ImageView)view.findViewById(R.id.gms_detail_rank);
        time = (TextView)view.findViewById(R.id.gms_detail_time);
        content = (SmileTextView)view.findViewById(R.id.gms_detail_content);
        content.bindSmileParser(SmileBusiness.getSmileParser(activity));

        locationLayout = (LinearLayout)view.findViewById(R.id.gms_detail_location_layout);
        locationText = (TextView)view.findViewById(R.id.gms_detail_location_text);
        distanceText = (TextView)view.findViewById(R.id.gms_detail_location_distance);

        goodLayout = (LinearLayout)view.findViewById(R.id.gms_detail_good_layout);
        goodIcon = (ImageView)view.findViewById(R.id.gms_detail_good); 
        goodNum = (TextView)view.findViewById(R.id.gms_detail_goodNum);
        saveLayout = (LinearLayout)view.findViewById(R.id.gms_detail_save_layout);
        saveNum = (TextView)view.findViewById(R.id.gms_detail_saveNum);
        replyLayout = (LinearLayout)view.findViewById(R.id.gms_detail_reply_layout);
        replyNum = (TextView)view.findViewById(R.id.gms_detail_replyNum);

        addFriendLayout = (LinearLayout)view.findViewById(R.id.gms_detail_layout_add_friend);
        addFriendIcon = (ImageView)view.findViewById(R.id.gms_detail_add_friend_icon);
        addFriendText = (TextView)view.findViewById(R.id.gms_detail_add_friend_text);

        // Slot i in pics pairs with slot i in picMarks; both are filled in the same order, pic1 to
        // pic9.
        try {
            pics[0] = (ImageView)view.findViewById(R.id.gms_detail_pic1);
            pics[1] = (ImageView)view.findViewById(R.id.gms_detail_pic2);
            pics[2] = (ImageView)view.findViewById(R.id.gms_detail_pic3);
            pics[3] = (ImageView)view.findViewById(R.id.gms_detail_pic4);
            pics[4] = (ImageView)view.findViewById(R.id.gms_detail_pic5);
            pics[5] = (ImageView)view.findViewById(R.id.gms_detail_pic6);
            pics[6] = (ImageView)view.findViewById(R.id.gms_detail_pic7);
            pics[7] = (ImageView)view.findViewById(R.id.gms_detail_pic8);
            pics[8] = (ImageView)view.findViewById(R.id.gms_detail_pic9);
        } catch (Exception e) {
            SwitchLogger.e(e);
        }
        
        try {
            picMarks[0] = (ImageView)view.findViewById(R.id.gms_detail_pic1_mark);
            picMarks[1] = (ImageView)view.findViewById(R.id.gms_detail_pic2_mark);
            picMarks[2] = (ImageView)view.findViewById(R.id.gms_detail_pic3_mark);
            picMarks[3] = (ImageView)view.findViewById(R.id.gms_detail_pic4_mark);
            picMarks[4] = (ImageView)view.findViewById(R.id.gms_detail_pic5_mark);
            picMarks[5] = (ImageView)view.findViewById(R.id.gms_detail_pic6_mark);
            picMarks[6] = (ImageView)view.findViewById(R.id.gms_detail_pic7_mark);
            picMarks[7] = (ImageView)view.findViewById(R.id.gms_detail_pic8_mark);
            picMarks[8] = (ImageView)view.findViewById(R.id.gms_detail_pic9_mark);
        } catch (Exception e) {
            SwitchLogger.e(e);
        }
        tagImageView = (ImageView)view.findViewById(R.id.gms_detail_item_post_tag);
    }

    public View getView() {
        return view;
    }
    /**
     * Stores the post and redraws the header right away. Calling it again with another post
     * replaces every field, because setViews resets each view it touches.
     */
    public void setData(MainPostEntity postEntity) {
        this.postEntity = postEntity;
        setViews();
    }
    
    /**
     * Redraws every part of the header from postEntity, so it must not run before setData has
     * stored one.
     */
    public void setViews() {
        topicNameTextView.setText(postEntity.getTopicTitle());
        topicNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the detail was opened from a topic screen, closing this screen is used
                // instead of starting another topic screen for the same topic.
                if (GmsDetailHeadView.this.type == TYPE_POST_DETAIL_FROM_TOPIC_DETAIL) {
                    GmsDetailHeadView.this.activity.finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, TopicDetailActivity.class);
                    intent.putExtra("topicId", postEntity.getTopicId());
                    activity.startActivity(intent);
                }
            }
        });
        
        // Anonymous posts keep this CDN placeholder avatar and show a fixed name; only named posts
        // read the author entity's icon and nickname.
        String headIcon = new StringBuilder()
        .append(ServerCfg.CDN)
        .append("/resources/avatars/anonymous.jpg").toString();
        if (postEntity.isAnonymous()) {
            authorName.setText("匿名");
        } else {
            headIcon = postEntity.getAuthorEntity().getIcon();
            authorName.setText(postEntity.getAuthorEntity().getNickName());
        }
        loadIcon(headIcon);
        
        // Shows the last reply time with the reply suffix when one exists and is non-empty;
        // otherwise it falls back to the post's own date with the posted suffix.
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
        
        // Zero counts show a word label instead of "0". For example, 0 likes shows the like label,
        // while 12 likes shows "12".
        int goodNumber = postEntity.getStatusEntity().getGoodTimes();
        int replyNumber = postEntity.getStatusEntity().getReplyTimes();
        int shareNumber = postEntity.getStatusEntity().getFeedTimes();
        String text = "";
        
        if (0 == goodNumber) {
            text = "爱心";
        } else {
            text = String.valueOf(goodNumber);  
        }
        goodNum.setText(text);
        if (0 == replyNumber) {
            text = "评论";
        } else {
            text = String.valueOf(replyNumber);
        }
        replyNum.setText(text);
        if (0 == shareNumber) {
            text = "分享";
        } else {
            text = String.valueOf(shareNumber);
        }
        // The save counter view holds the feed (share) count, which matches the share action wired
        // to saveLayout below.
        saveNum.setText(text);
        
        // The rank badge is shown only for named authors, so an anonymous post never reveals a
        // level.
        if (!postEntity.isAnonymous()) {
            int level = postEntity.getAuthorEntity().getLevel();
            authorRankIcon.setVisibility(View.VISIBLE);
            authorRankIcon.setImageResource(UserLevel.getLevImageSourse(level));
        } else {
            authorRankIcon.setVisibility(View.GONE);
        }
        
        showImages();
        // Hidden on every redraw; showAddFriendLayout or hideAddFriendLayout decides its final
        // state once the friend status is known.
        addFriendLayout.setVisibility(View.GONE);
        
        // Sets the like icon from the current user's vote; ShowLikeListener receives the same icon
        // and count views so it can update them after a tap.
        if (postEntity.getMyEntity().isVotedGood()) {
            goodIcon.setImageResource(R.drawable.icon_post_zan_selected);
        } else {
            goodIcon.setImageResource(R.drawable.icon_post_zan_normal);
        }
        
        goodLayout.setOnClickListener(new ShowLikeListener(activity, postEntity, goodIcon, goodNum));
        
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != sharePopWindow) {
                    // The post type and id are set on the shared popup at tap time, so it always
                    // refers to the post shown now.
                    sharePopWindow.setPostType(1, postEntity.getTid());
                    sharePopWindow.setHasShareToFriendsItem(true);
                    GmsUtil.startToShare(activity, postEntity, sharePopWindow);
                }
            }
        });
        
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get the login dialog instead. Logged-in users restart GmsDetailActivity
                // for this post with an empty reply target; with CLEAR_TOP, an existing instance
                // on the back stack is reused and the activities above it are closed.
                LoginBusiness loginBusiness = new LoginBusiness(activity);
                if (!loginBusiness.isLogon()) {
                    loginBusiness.showLoginDialog(null);
                } else {
                    GmsPostsReplyEntity replyEntity = new GmsPostsReplyEntity(postEntity.getTid(), "", "");
                    Intent intent = new Intent(activity, GmsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("replyEntity", replyEntity);
                    intent.putExtra("postId", replyEntity.getTid());
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            }
        });
        
        // The anonymous flag goes along with the author id, so the listener can tell whether a
        // profile can be opened.
        authorHead.setOnClickListener(new ShowZoneListener(activity, 
                postEntity.getAuthorEntity().getId(), postEntity.isAnonymous(), 2));
       
        // The location row appears only when the post has a location. A distance is shown only
        // when the device's last known location exists and the post has non-zero latitude and
        // longitude; otherwise the distance text is cleared.
        if (null != postEntity.getLocationEntity()) {
            PostLocationEntity locationEntity = postEntity.getLocationEntity();
            locationLayout.setVisibility(View.VISIBLE);
            locationText.setText(locationEntity.getAddress());
            locationLayout.setOnClickListener(new LocationListener(activity, postEntity));
            LocationManager locationManager = LocationManager.getInstance();
            // init is called on every redraw before getLastLocation, so the manager is ready even
            // when this screen is the first to use it.
            locationManager.init(activity);
            VLocation lastlLocation = locationManager.getLastLocation();
            if (null != lastlLocation 
                    && 0 != locationEntity.getLat() 
                    && 0 != locationEntity.getLng()) {
                distanceText.setText(locationEntity.getDistatce(lastlLocation.getLat(), lastlLocation.getLon()));
            } else {
                distanceText.setText("");
            }
        }else {
            distanceText.setText("");
            locationLayout.setVisibility(View.GONE);
        }
        // setContent appends rather than sets, so the old text and click listener are cleared
        // first; without this, redrawing would stack the new post's text after the previous one.
        content.setText("");
        content.setTextClickListener(0, null);
        setContent();
        
        // The tag badge depends on the post's label, item type and the showTag flag given to the
        // constructor.
        MainEntityUtils.setTagImageView(tagImageView, postEntity.getLabel(), postEntity.getItemType(), showTag);
    }
    
    /**
     * When logged out, the button is shown as a plain friend button. On tap, the login state is
     * checked again, because the user may have logged in since. If still logged out, a successful
     * login only sets detailActivity.addFriendIsLogin, and only while that activity is not
     * finishing, so the activity can act on it later. When logged in, the full status check runs
     * at once.
     */
    public void showAddFriendLayout(final GmsDetailActivity detailActivity, final MainPostEntity postEntity, final boolean isFriend, 
            final boolean reqWait, final boolean inBlacklist, final boolean inOtherBlacklist, final boolean isRefuseFriend, final int isInSystemBlacklist) {
        LoginBusiness loginBusiness = new LoginBusiness(activity);
        
        if (!loginBusiness.isLogon()) {
            addFriendLayout.setVisibility(View.VISIBLE);
            addFriendText.setText("好友");
            addFriendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginBusiness loginBusiness = new LoginBusiness(activity);
                    if (loginBusiness.isLogon()) {
                        showAddFriend(postEntity, isFriend, reqWait, inBlacklist,
                                inOtherBlacklist, isRefuseFriend, isInSystemBlacklist);
                    } else {
                        loginBusiness.showLoginDialog(new LoginBusiness.Callback() {
                            @Override
                            public void onError(int ret) {
                            }
                            @Override
                            public void onComplete() {
                                if (!detailActivity.isFinishing()) {
                                    detailActivity.addFriendIsLogin = true;
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
            });
        } else {
            showAddFriend(postEntity, isFriend, reqWait, inBlacklist,
                    inOtherBlacklist, isRefuseFriend, isInSystemBlacklist);
        }
    }

    /**
     * Picks one state from an ordered chain, and the first match wins. Own post, anonymous post, a
     * system blacklist value of 2, or a refused request hide the button. Friend and pending states
     * show grey, non-clickable text. Either blacklist shows the button but only raises a tip.
     * Anything else gets a working AddFriendListener. For example, isFriend and inBlacklist both
     * true shows the added state.
     */
    private void showAddFriend(MainPostEntity postEntity,boolean isFriend,boolean reqWait,boolean inBlacklist,
            boolean inOtherBlacklist,boolean isRefuseFriend,int isInSystemBlacklist) {
        LoginBusiness loginBusiness = new LoginBusiness(activity);
        // Compares the author id with the logged-in uid, so this branch assumes a logged-in
        // account and a non-null author id.
        if(postEntity.getAuthorEntity().getId().equals(loginBusiness.getAccount().getUid())){
            addFriendLayout.setVisibility(View.GONE);
            addFriendLayout.setOnClickListener(null);
        }else if(postEntity.isAnonymous()){
            addFriendLayout.setVisibility(View.GONE);
            addFriendLayout.setOnClickListener(null);
        }else if(isFriend){
            addFriendLayout.setVisibility(View.VISIBLE);
            // A background color of 0 is fully transparent, so the added or pending state looks
            // like plain text rather than a button.
            addFriendLayout.setBackgroundColor(0);
            addFriendText.setTextColor(activity.getResources().getColor(R.color.text_color_tip));
            addFriendText.setText("已添加");
            addFriendIcon.setVisibility(View.GONE);
            addFriendLayout.setOnClickListener(null);
        }else if(reqWait){
            SwitchLogger.d("MainEntityPostItemView", "MainEntityPostItemView reqWait");
            addFriendLayout.setOnClickListener(null);
            addFriendLayout.setVisibility(View.VISIBLE);
            addFriendLayout.setBackgroundColor(0);
            addFriendText.setTextColor(activity.getResources().getColor(R.color.text_color_tip));
            addFriendText.setText("等待验证");
            addFriendIcon.setVisibility(View.GONE);
        }else if (isInSystemBlacklist == 2) {
            addFriendLayout.setVisibility(View.GONE);
            addFriendLayout.setOnClickListener(null);
        } else if (isRefuseFriend) {
            addFriendLayout.setVisibility(View.GONE);
            addFriendLayout.setOnClickListener(null);
        } else if (inBlacklist) {
            addFriendLayout.setVisibility(View.VISIBLE);
            addFriendText.setText("好友");
            addFriendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tip.show(activity, "你已将该用户拉黑，不能加为蜜友");
                }
            });
        } else if (inOtherBlacklist) {
            addFriendLayout.setVisibility(View.VISIBLE);
            addFriendText.setText("好友");
            addFriendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tip.show(activity, "对方已将你拉黑，不能加为蜜友");
                }
            });
        } else {
            SwitchLogger.d("MainEntityPostItemView", " showAddFriends 其他情况");
            addFriendLayout.setVisibility(View.VISIBLE);
            addFriendText.setText("好友");
            // The listener gets the layout, text and icon views so it can update the button itself
            // after sending a request.
            addFriendLayout.setOnClickListener(new AddFriendListener(activity,
                    postEntity.getAuthorEntity().getId(), addFriendLayout,
                    addFriendText, addFriendIcon));
        }
    }
    
    /**
     * Returns the button to its hidden, inert state and removes any listener left from an earlier
     * showAddFriend call.
     */
    public void hideAddFriendLayout() {
        addFriendLayout.setVisibility(View.GONE);
        addFriendText.setText("");
        addFriendLayout.setOnClickListener(null);
    }
    
    /**
     * Nothing is appended when the content is null, and then showSmile is skipped as well. With
     * search marks, GmsSearchUtils writes the text with its keywords highlighted; otherwise the
     * plain text is appended.
     */
    private void setContent() {
        String contentString = postEntity.getContent();
        if(contentString != null){
            String [] searchMark =  postEntity.getSearchMark();
            if (null != searchMark) {
                GmsSearchUtils.showKeyword(content, contentString, searchMark);
            } else {
                content.append(contentString);
            }
            List<GmsAtFriendsEntity> atFriendsList = postEntity.getAtFriendsList();
            // Mentions are appended after the body as " @a @b ", with one clickable span per name
            // that carries that friend's uid.
            if (0 < atFriendsList.size()) {
                StringBuffer contentBuffer = new StringBuffer();
                contentBuffer.append(" ");
                // start is 1 here because the text begins with a single space, so the first span
                // starts right after it.
                int start = contentBuffer.length();
                
                for (int i = 0, len = atFriendsList.size(); i < len; i++) {
                    // Both loops must choose the same name (remark first, then user name), or the
                    // span offsets would not match the text built in the first loop.
                    String userName = atFriendsList.get(i).getRemark(); 
                    if (TextUtils.isEmpty(userName)) {
                        userName = atFriendsList.get(i).getUserName();
                    }
                    contentBuffer.append("@" + userName + " ");
                }
                
                Spannable span = new SpannableString(contentBuffer.toString());
                
                for (int i = 0, len = atFriendsList.size(); i < len; i++) {
                    String userName = atFriendsList.get(i).getRemark(); 
                    if (TextUtils.isEmpty(userName)) {
                        userName = atFriendsList.get(i).getUserName();
                    }
                    // Each span covers "@", the name and its trailing space, so its length is the
                    // name length plus 2. With names "Ann" and "Bo", the text " @Ann @Bo " has
                    // spans [1,6) and [6,10).
                    int length = userName.length() + 2;
                    span.setSpan(new GmqAtClickSpan(atFriendsList.get(i).getUid()), start, start + length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = start + length;
                }
                content.append(span);
                // LinkMovementMethod routes touches to clickable spans in a TextView; it is set
                // only when mention spans were added.
                content.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Runs once all text, including mentions, has been appended.
            content.showSmile();
        }
    }
    
    /**
     * Hides the whole grid when the post has no images. Otherwise it first hides all nine slots
     * and badges, so a redraw with fewer images leaves no stale thumbnails, then shows the first
     * min(n, 9) of them.
     */
    private void showImages() {
        RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.gms_detail_image_layout);
        List<PostImgEntity> imageGroups = postEntity.getImgEntitys();

        if (null == imageGroups || imageGroups.size() == 0) {
            layout.setVisibility(View.GONE);
            return;
        } else {
            layout.setVisibility(View.VISIBLE);
        } 
        
        int i;
        for(i = 0; i < pics.length; i++){
            pics[i].setVisibility(View.GONE);
            picMarks[i].setVisibility(View.GONE);
        }
        
        int imgSize = Math.min(imageGroups.size(), pics.length);
        for (i = 0; i < imgSize; i++) {
            pics[i].setVisibility(View.VISIBLE);
            picMarks[i].setVisibility(View.VISIBLE);
            
            // The first slot's size depends on the image count. A single image gets a fixed 150dp
            // square, for example 300 by 300 pixels at density 2.0. With several images it copies
            // slot two's size, so it lines up with the grid.
            if (i == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)pics[0].getLayoutParams();
                float density = DeviceInfo.getDensity(activity);
                if (imgSize == 1) {
                    params.width = (int) (150 * density);
                    params.height = (int) (150 * density);
                } else {
                    params.width = pics[1].getLayoutParams().width;
                    params.height = pics[1].getLayoutParams().height;
                }
                pics[i].setLayoutParams(params);
            }
            
            loadImage(pics[i], imageGroups.get(i).getImage_small());
            // A GIF badge takes priority over a long-image badge; images that are neither hide the
            // badge that was just made visible.
            if (imageGroups.get(i).isGif()) {
                picMarks[i].setImageResource(R.drawable.icon_image_gif);
            } else if (imageGroups.get(i).isLong()){
                picMarks[i].setImageResource(R.drawable.icon_image_long);
            } else {
                picMarks[i].setVisibility(View.GONE);
            } 
            // Each listener gets the whole list and its own index, so the viewer can open at the
            // tapped image.
            pics[i].setOnClickListener(new ImageClickListener(activity, imageGroups, i));
        }
    }
    
    /**
     * The view tag holds the URL being shown. The placeholder is set only when the URL changes, so
     * redrawing the same avatar does not flash back to the default image.
     */
    private void loadIcon(String url) {
        if (authorHead.getTag() == null || !authorHead.getTag().equals(url)) {
            authorHead.setImageResource(R.drawable.headback);
            authorHead.setTag(url);
        }

        iconWebCache.getImage(url, new WebCache.GetImageCallback() {
            public void onProgress(String url, int progress, ImageView imageView) {
            }
            
            public void onFail(String url, int errorCode, ImageView imageView) {
            }
            
            // A bitmap is applied only when the view's tag still matches its URL, so a slow reply
            // for an old URL cannot replace a newer avatar.
            public void onDone(String url, Bitmap bitmap, ImageView imageView) {
                if (imageView != null && imageView.getTag().equals(url)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, authorHead, false);
    }
    
    /**
     * Works the same way as loadIcon, but for post thumbnails, using the small-image cache and its
     * own placeholder.
     */
    private void loadImage(ImageView imageView, String url) {
        if (imageView.getTag() == null || !imageView.getTag().equals(url)) {
            imageView.setImageResource(R.drawable.imageback);
            imageView.setTag(url);
        }

        imgWebCache.getImage(url, new WebCache.GetImageCallback() {
            public void onProgress(String url, int progress, ImageView imageView) {
            }

            public void onFail(String url, int errorCode, ImageView imageView) {
            }
            
            // The tag check drops results for a URL this slot no longer shows, which matters when
            // setData runs again before earlier loads have finished.
            public void onDone(String url, Bitmap bitmap, ImageView imageView) {
                if (imageView != null && imageView.getTag().equals(url)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, imageView, false);
    }
}
