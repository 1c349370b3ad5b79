/*
 * Inflates one post row and binds a MainPostEntity to it: smiley-rendered content, an optional
 * "from" topic label that opens the topic screen, a time, a thumbnail, and an image count. Callers
 * construct it once, attach getView, and call setData each time the row shows a post. The
 * ImageView's tag holds the URL it should currently display, so a slow image download finishing
 * after the row was rebound is dropped.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class MainTopicFollowItemView {
    private Activity activity = null;
    private View view;
    private TextView timeTxt,titleTxt,picNumTxt;
    private SmileTextView contentTxt;
    private ImageView iconImg;
    private WebCache imgWebCache;
    
    public MainTopicFollowItemView(Activity activity,ViewGroup parent) {
        this.activity = activity;
        this.view = LayoutInflater.from(activity).inflate(R.layout.item_main_topic_follow, parent,false);
        init(this.view);
        // Images come from the web cache registered under this name, fetched once per row
        // instance.
        imgWebCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
    }
    
    public View getView(){
        return this.view;
    }
    
    private void init(View view){
        contentTxt = (SmileTextView)view.findViewById(R.id.main_topic_follow_content);
        titleTxt = (TextView)view.findViewById(R.id.main_topic_follow_title_txt);
        timeTxt = (TextView)view.findViewById(R.id.main_topic_follow_time);
        iconImg = (ImageView)view.findViewById(R.id.main_topic_follow_icon);  
        picNumTxt = (TextView)view.findViewById(R.id.main_topic_follow_pic_num);
        // The smiley parser is bound once here, so each setData only needs showSmile to render
        // emoticons in new text.
        contentTxt.bindSmileParser(SmileBusiness.getSmileParser(activity));
    }
    
    public void setData(final MainPostEntity postEntity){       
        contentTxt.setText(postEntity.getContent());
        contentTxt.showSmile();
        // The label appears only for topic posts. Tapping it opens the topic screen by id and
        // title, while non-topic rows hide the label.
        if(postEntity.isTopicPost()){
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText("来自："+postEntity.getTopicTitle());
            titleTxt.setOnClickListener(new View.OnClickListener() {             
                public void onClick(View v) {
                    gotoTopicDetailActivity(postEntity.getTopicId(),postEntity.getTopicTitle());
                }
            });      
        }else{
            titleTxt.setVisibility(View.GONE);
        }
        PostLastPostEntity lastPostEntity = postEntity.getLastPostEntity();
        // The time shown is the latest reply's post time when it is non-empty; otherwise the
        // post's own dateline is used.
        if(lastPostEntity!=null&&!TextUtils.isEmpty(lastPostEntity.getPosttime())){
            timeTxt.setText(lastPostEntity.getPosttime());
        }else{
            timeTxt.setText(postEntity.getDateLine());
        }
        // The first image's small version is the thumbnail, and the count shows only above one
        // image, so 3 images gives "3 张". A post with no images shows the author's icon instead.
        if(postEntity.getImgEntitys()!=null && postEntity.getImgEntitys().size()!=0){
            List<PostImgEntity> imgList = postEntity.getImgEntitys();
            this.loadImage(iconImg, imgList.get(0).getImage_small());
            if (imgList.size() > 1) {
                picNumTxt.setVisibility(View.VISIBLE);
                picNumTxt.setText(imgList.size()+" 张");
            }else {
                picNumTxt.setVisibility(View.GONE);
            }
        }else{
            picNumTxt.setVisibility(View.GONE);
            this.loadImage(iconImg, postEntity.getAuthorEntity().getIcon());
        }
    }
    
    private void gotoTopicDetailActivity(String topicId,String topicTitle) {
        // Logs an analytics event with the topic title before navigating.
        MtaNewCfg.count(activity, "v120_post_circlePrompt", topicTitle);
        Intent intent = new Intent();
        intent.setClass(activity, TopicDetailActivity.class);
        intent.putExtra("topicId", topicId);
        activity.startActivity(intent);
    }

  
    private void loadImage(final ImageView imgView, String image){
        // The placeholder is reset only when the URL changes, so rebinding the same image does not
        // flash the placeholder over a loaded bitmap.
        if (imgView.getTag()==null||!imgView.getTag().equals(image)) {
            imgView.setImageResource(R.drawable.imageback);
            imgView.setTag(image);
        }
        imgWebCache.getImage(image,new WebCache.GetImageCallback() {
            
            @Override
            public void onProgress(String imageUri, int progress, ImageView imgView) {
            
            }
            
            @Override
            public void onFail(String imageUri, int errCode, ImageView imgView) {
            
            }
            
            @Override
            public void onDone(String imageUri, Bitmap bmp, ImageView imgView) {
                // The callback's imgView parameter is compared by its current tag against the
                // finished URL, so a row already rebound to another image keeps its newer picture.
                if(imgView!=null && imgView.getTag().equals(imageUri)) {
                    imgView.setImageBitmap(bmp);
                }
            }
        }, imgView, false);
                
    }
}
