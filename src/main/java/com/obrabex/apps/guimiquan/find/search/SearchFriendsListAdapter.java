/*
 * Adapter that renders search results, with one row per entity showing the avatar, level badge,
 * name, ID line and description. Rows are recycled through a ViewHolder kept in each row's tag.
 * Avatars load asynchronously from a web cache, and each ImageView's tag records the URL it is
 * waiting for so that a late download for a recycled row is dropped. The owning activity supplies
 * the list and calls notifyDataSetChanged after setListData.
 */
package com.obrabex.apps.guimiquan.find.search;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.ArrayList;

public class SearchFriendsListAdapter extends BaseAdapter {
    
    /**
     * The caller's list is stored by reference, so its later changes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<SearchFriendsEntity> searchFriendsEntities;
    private LayoutInflater inflater;
    private WebCache headWebCache;

    public SearchFriendsListAdapter(Activity activity, ArrayList<SearchFriendsEntity> searchFriendsEntities) {
        this.searchFriendsEntities = searchFriendsEntities;
        inflater = LayoutInflater.from(activity);
        // The avatar cache is obtained from the WebCacheCfg instance by its type key.
        headWebCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_user_head_img");
    }
    
    public void setListData(ArrayList<SearchFriendsEntity> searchFriendsEntities){
        this.searchFriendsEntities = searchFriendsEntities;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of failing.
        return null==searchFriendsEntities?0:searchFriendsEntities.size();
    }

    @Override
    public SearchFriendsEntity getItem(int position) {
        return searchFriendsEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_listview_search_friends, null);
            holder = new ViewHolder();
            holder.iconImg = (ImageView) convertView.findViewById(R.id.item_search_friends_icon);
            holder.iconMarkImg = (ImageView) convertView.findViewById(R.id.item_search_friends_img_mark);
            holder.nameTxt = (TextView) convertView.findViewById(R.id.item_search_friends_name);
            holder.nickTxt = (TextView) convertView.findViewById(R.id.item_search_friends_guimihao);
            holder.msgTxt = (TextView) convertView.findViewById(R.id.item_search_friends_desc);
            
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Fresh and recycled rows are both bound here, so every field of a reused row is
        // overwritten.
        initView(holder, position);
        
        return convertView;
    }



    private void initView(ViewHolder holder, int position) {
        SearchFriendsEntity searchFriendsEntity = getItem(position);
        showHeadImage(holder.iconImg, searchFriendsEntity.getIcon());
        
        holder.iconMarkImg.setImageResource(UserLevel.getLevImageSourse(searchFriendsEntity.getLevel()));
        
        holder.nameTxt.setText(searchFriendsEntity.getName());
        holder.nickTxt.setText("闺蜜号：" + searchFriendsEntity.getNick());
        holder.msgTxt.setText(searchFriendsEntity.getMsg());
        
    }
    
    private void showHeadImage(final ImageView imageView, String url){
        // The old bitmap is cleared first so a recycled row does not show the previous user's
        // avatar while loading. The tag marks the URL this view currently wants.
        imageView.setImageBitmap(null);
        imageView.setTag(url);
        final String requestUrl = url;
        headWebCache.get(url, new WebCache.GetCallback() {
            
            @Override
            public void onProgress(String url, int total, Object param) {
                
            }
            
            @Override
            public void onFail(String url, int errno, Object param) {
                
            }
            
            @Override
            public void onDone(String url, File file, Object param) {
                // param is the ImageView passed to get(). If the view has been rebound to another
                // URL since the request, its tag no longer matches and the file is ignored.
                if (((ImageView)param).getTag() != requestUrl) {
                    return;
                }
                Bitmap bmp = BitmapUtil.getSuitableBitmap(file);
                ((ImageView)param).setImageBitmap(bmp);
            }
        }, imageView, false);
    }
    
    private class ViewHolder{
        ImageView iconImg;
        ImageView iconMarkImg;
        TextView nameTxt;
        TextView nickTxt;
        TextView msgTxt;
    }

}
