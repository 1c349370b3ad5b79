/*
 * Draws one row per MainEntity in the given list: avatar, post time, post text with smileys, and
 * reply count. Each row's ImageView is tagged with the avatar URL it asked the WebCache for. The
 * done callback compares that tag so a recycled row keeps only the image meant for its current
 * binding.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.List;

/**
 * 我的贴子：adapter
 */
public class MySpeechPostAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    /**
     * Read directly by getCount and getView, so the caller must call notifyDataSetChanged after
     * changing it.
     */
    private List<MainEntity> mainEntities;
    private WebCache webCache;
    private Context context;
    public MySpeechPostAdapter(Context context,List<MainEntity> list){
        this.context = context;
        this.mainEntities = list;
        inflater = LayoutInflater.from(context);
        webCache = WebCacheCfg.getInstance().getWebCache(context,
                "type_cache_user_head_img");
    }

    @Override
    public int getCount() {
        return mainEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Rows are recycled: a new view is inflated only when none is offered, so every field
        // below is set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_myspeech_post, null);
        }
        MainEntity entity = mainEntities.get(i);
        MainPostEntity postEntity = entity.getPostEntity();
        //头像
        ImageView icon = (ImageView) convertView.findViewById(R.id.my_post_icon);
        //时间
        TextView time = (TextView) convertView.findViewById(R.id.my_post_time);
        //内容
        SmileTextView content = (SmileTextView) convertView.findViewById(R.id.my_post_content);
        
        //get and set the smile
        content.bindSmileParser(SmileBusiness.getSmileParser(context));
        

        //回复条数
        TextView replyNum = (TextView) convertView.findViewById(R.id.my_post_replyNum);
        //设置头像，匿名时使用默认头像
        String p = ServerCfg.HOST + "/resources/avatars/anonymous.jpg";
        // Anonymous posts always get the server's anonymous avatar URL; other posts use the
        // author's icon URL.
        if (!postEntity.isAnonymous()) {
            p = postEntity.getAuthorEntity().getIcon();
        }
        final String requestUrl = p;
        // The tag holds the exact String object passed to the cache, which the done callback
        // checks.
        icon.setTag(requestUrl);
        webCache.get(p, new WebCache.GetCallback() {
            @Override
            public void onProgress(String s, int i, Object o) {

            }

            @Override
            public void onFail(String s, int i, Object o) {
                // The view comes back as the context object that was passed with the request.
                ImageView imageView = (ImageView) o;
                imageView.setImageResource(R.drawable.headback);
            }

            @Override
            public void onDone(String s, File file, Object o) {
                // This is a reference comparison with the String captured above. If the row has
                // since been rebound, its tag is a different object and the file is not decoded.
                if (((ImageView) o).getTag() != requestUrl) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                ImageView imageView = (ImageView) o;
                imageView.setImageBitmap(bitmap);
            }
        }, icon, false);
        //时间
        time.setText(postEntity.getDateLine());
        //内容
        
        if(postEntity.isDeleted()){
        	// Deleted posts are shown in red by wrapping the text in a font tag and parsing it as
        	// HTML.
        	String tempMsg = "<font color= '#ff0000'>"+postEntity.getContent()+"</font>";
        	content.setText(Html.fromHtml(tempMsg));
        } else {
        	content.setText(postEntity.getContent());
        }
        
        // Called after setText in both branches, so the smiley parser bound above renders the text
        // just set.
        content.showSmile();

        //回复次数
        replyNum.setText("(" + postEntity.getStatusEntity().getReplyTimes() + ")");
        return convertView;
    }
}
