/*
 * Inflates one reply-notice row and keeps references to its views, so an adapter can fill them
 * without looking them up again. The constructor binds a smile parser from SmileBusiness to each
 * of the three SmileTextViews, so their text can render emoticons. The heart line and the user's
 * answer text share one slot: showHeartText shows the heart line and hides the answer, and
 * hideHeartText does the opposite. Whichever of the two was called last decides what the row
 * shows.
 */
package com.obrabex.apps.guimiquan.message.reply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileTextView;

public class MsgReplyItemView {
    
    private View view = null;
    private ImageView userIconImg = null;
    private ImageView userRankImg = null;
    private SmileTextView msgUserAnswerText = null;
    private SmileTextView msgAuthorAnswerText = null;
    private SmileTextView msgPostsText = null;
    private TextView msgAnswerTimeText = null;
    private ImageView msgReplyImg = null;
    private TextView heartText = null;
    private Context context = null;
    public MsgReplyItemView(Context context){
        this.context = context;
        // Inflated without a parent, so the root layout params in the XML are not resolved against
        // any container.
        view = LayoutInflater.from(context).inflate(R.layout.item_list_reply_msg, null);
        heartText = (TextView)view.findViewById(R.id.msg_reply_heart_count);
        msgReplyImg = (ImageView)view.findViewById(R.id.message_item_reply_img);
        msgAnswerTimeText = (TextView)view.findViewById(R.id.message_item_answer_time_text);
        msgPostsText = (SmileTextView)view.findViewById(R.id.message_item_posts_text);
        msgAuthorAnswerText = (SmileTextView)view.findViewById(R.id.message_item_author_answer_text);
        msgUserAnswerText = (SmileTextView)view.findViewById(R.id.message_user_answer_text);
        userRankImg = (ImageView)view.findViewById(R.id.message_item_user_rank_img);
        userIconImg = (ImageView)view.findViewById(R.id.message_user_icon_img);
        msgUserAnswerText.bindSmileParser(SmileBusiness.getSmileParser(context));
        msgPostsText.bindSmileParser(SmileBusiness.getSmileParser(context));
        msgAuthorAnswerText.bindSmileParser(SmileBusiness.getSmileParser(context));
    }
    
    /**
     * heartCount is put into the message_heart string resource with String.format, so that
     * resource needs a placeholder for it; passing "3" fills that placeholder with 3.
     */
    public void showHeartText(String heartCount){
        heartText.setVisibility(View.VISIBLE);
        msgUserAnswerText.setVisibility(View.GONE);
        String heartMsg = context.getResources().getString(R.string.message_heart);
        String msg = String.format(heartMsg, heartCount);
        heartText.setText(msg);
    }
    
    public void hideHeartText(){
        heartText.setVisibility(View.GONE);
        msgUserAnswerText.setVisibility(View.VISIBLE);
    }
    
    /**
     * Returns the row root built in the constructor; the getters below return child views of this
     * same row every time they are called.
     */
    public View getView(){
        return view;
    }
    
    public ImageView getUserIconImg(){
        return userIconImg;
    }
    
    public ImageView getUserRankImg(){
        return userRankImg;
    }
    
    public SmileTextView getMsgAuthorAnswerText(){
        return msgAuthorAnswerText;
    }
    
    public SmileTextView getMsgUserAnswerText(){
        return msgUserAnswerText;
    }
    
    public SmileTextView getMsgPostsText(){
        return msgPostsText;
    }
    
    public TextView getMsgAnswerTimeText(){
        return msgAnswerTimeText;
    }
    
    public ImageView getMsgReplyImg(){
        return msgReplyImg;
    }
}
