/*
 * Binds a list of MainEntity items to the rows of a list view, one row per entity, and recycles
 * rows through a holder kept in each view's tag. Each row shows a topic's title wrapped in hash
 * marks, its content and its first attached small image. It also shows exactly one of three
 * controls: an edit button, a follow button or a plain mark. The mode value passed to the
 * constructor and the entity's own flags decide which control appears, and taps on edit or follow
 * go to the screen's callback along with the bound entity.
 */
package com.obrabex.apps.guimiquan.mine.myTopicList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class MyTopicListAdapter extends BaseAdapter {
    
    /**
     * Implemented by the screen that owns the list; the adapter only forwards taps and does no
     * editing or following itself.
     */
    public interface MyTopicListCallback {
        public void editTopic(MainEntity entity);
        /**
         * position is the row index in the adapter, which is also the index in the shared list, so
         * the caller can update that entry and refresh.
         */
        public void addFocus(int position, MainEntity entity);
    }
    
    private Activity activity = null;
    /**
     * Only the value 1 enables the edit button for owned topics. Any other value, including this
     * default of 2 (which the constructor always overwrites), shows the mark or the follow button
     * instead.
     */
    private int myTopicListFromValue = 2;
    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private List<MainEntity> mainEntities = null;
    private MyTopicListCallback myTopicListCallback = null;
    
    public MyTopicListAdapter(Activity activity, List<MainEntity> mainEntities, MyTopicListCallback myTopicListCallback, int myTopicListFromValue) {
        this.activity = activity;
        this.mainEntities = mainEntities;
        this.myTopicListCallback = myTopicListCallback;
        this.myTopicListFromValue = myTopicListFromValue;
    }

    @Override
    public int getCount() {
        return mainEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mainEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyTopicListItemView itemView;
        // A null convertView means no recycled row is available, so a new holder is inflated and
        // stored in the tag; otherwise the holder from an earlier inflation is reused and only
        // rebound.
        if(convertView == null) {
            itemView = new MyTopicListItemView(activity, parent);
            convertView = itemView.getView();
            convertView.setTag(itemView);
        } else {
            itemView = (MyTopicListItemView)convertView.getTag();
        }
        
        itemView.setTopicData(position,mainEntities.get(position));
        return convertView;
    }
    
    /**
     * Row holder: keeps the looked-up child views so findViewById runs once per inflated row, and
     * handles clicks on the row's buttons.
     */
    private class MyTopicListItemView implements View.OnClickListener {

        private View view = null;
        
        private ImageView icon = null;
        
        private TextView edit = null;
        private TextView addFocus = null;
        private TextView topicMark = null;
        private TextView title = null;
        private TextView content = null;

        /**
         * Set on each bind so that a click reports the item the recycled row currently shows, not
         * the one the row was first created for.
         */
        private int position = 0;
        private MainEntity mainEntity = null;
        private WebCache webCache;
        
        public MyTopicListItemView(Activity activity, ViewGroup parent) {
            this.webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");

            // Passing the parent with attachToRoot false gives the row the list's layout params
            // without adding it to the list here.
            view = LayoutInflater.from(activity).inflate(R.layout.item_my_topic_list, parent, false);
            icon = (ImageView) view.findViewById(R.id.item_my_topic_icon);
            edit = (TextView) view.findViewById(R.id.item_my_topic_edit);
            addFocus = (TextView) view.findViewById(R.id.item_my_topic_add_focus);
            
            topicMark = (TextView) view.findViewById(R.id.item_my_topic_mark);
            title = (TextView) view.findViewById(R.id.item_my_topic_title);
            content = (TextView) view.findViewById(R.id.item_my_topic_content);
        }
        
        public View getView() {
            return view;
        }
        
        public void setTopicData(int position, MainEntity mainEntity) {
            // Only type 2 entities are bound. For any other type the method returns before
            // touching a view, so a recycled row keeps its previous contents and click target.
            if(mainEntity.getType() != 2) {
                return ;
            }
            
            this.position = position;
            this.mainEntity = mainEntity;
            MainTopicEntity topicEntity = mainEntity.getTopicEntity();
            
            title.setText("#"+topicEntity.getTopicTitle()+"#");
            content.setText(topicEntity.getContent());
            
            showImages(topicEntity);
            
            //增加事件监听
            edit.setOnClickListener(this);
            addFocus.setOnClickListener(this);
            
            PostMyEntity myEntity = topicEntity.getMyEntity();
             
            // Example: in mode 1 an owned topic shows edit, while in mode 2 the same topic shows
            // the mark. A followed topic shows the mark in either mode, and a topic that is
            // neither owned nor followed shows the follow button.
            if(myTopicListFromValue  == 1 && myEntity.isOwned()) {
                this.showEdit();
            } else {
                if(myEntity.isFocused() || myEntity.isOwned()) {
                    this.showMark();
                } else {
                    this.showAddFocus();
                }
            }
        }
        
        /**
         * Each of the three show methods makes one control visible and hides the other two, so a
         * recycled row never shows two at once.
         */
        private void showEdit() {
            edit.setVisibility(View.VISIBLE);
            addFocus.setVisibility(View.GONE);
            topicMark.setVisibility(View.GONE);
        }
        
        private void showAddFocus() {
            edit.setVisibility(View.GONE);
            addFocus.setVisibility(View.VISIBLE);
            topicMark.setVisibility(View.GONE);
        }
        
        private void showMark() {
            edit.setVisibility(View.GONE);
            addFocus.setVisibility(View.GONE);
            topicMark.setVisibility(View.VISIBLE);
        }
        
        /**
         * Shows the first image only when the topic has attachments and a non-empty image list. In
         * both other cases the icon gets a placeholder and loses its click handler and tag, so a
         * recycled row neither opens old images nor keeps a stale URL.
         */
        private void showImages(MainTopicEntity topicEntity ) {
            if(topicEntity.isHasAttachMent()){
                if(topicEntity.getImgEntitys() != null && topicEntity.getImgEntitys().size() >0 ){
                    showHeadImage(icon, topicEntity.getImgEntitys().get(0).getImage_small());
                    // Tapping the icon opens the full image list starting at index 0.
                    icon.setOnClickListener(new ImageClickListener(activity,topicEntity.getImgEntitys(),0));
                }else{
                    icon.setOnClickListener(null);
                    icon.setClickable(false);
                    icon.setTag(null);
                    icon.setImageResource(R.drawable.empty);
                }
            }else{
                icon.setOnClickListener(null);
                icon.setClickable(false);
                icon.setTag(null);
                icon.setImageResource(R.drawable.empty);
            }
        }
        
        /**
         * The image view's tag holds the URL it should display; this ties each asynchronous result
         * to the row that requested it.
         */
        private void showHeadImage(ImageView imageView, String url) {
            // The bitmap is cleared only when the URL changed, so rebinding a row to the same
            // image does not flash blank while the cache answers.
            if(imageView.getTag() == null || !imageView.getTag().equals(url)){
                imageView.setImageBitmap(null);   // 设置默认头像背景
            }
            imageView.setTag(url);
    
            webCache.getImage(url,
                    new WebCache.GetImageCallback() {
    
                        @Override
                        public void onProgress(String url, int percent,
                                ImageView imageView) {
                        }
    
                        @Override
                        public void onFail(String url, int error,
                                ImageView imageView) {
                        }
    
                        @Override
                        public void onDone(String url, Bitmap bitmap,
                                ImageView imageView) {
                            // The row may have been recycled to another topic before the load
                            // finished; comparing the tag with this URL drops such stale results.
                            if(imageView!=null && url.equals(imageView.getTag())){
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }, imageView, false);
        }
        
        
        @Override
        public void onClick(View v) {
            // Both buttons share this one listener, so the view id tells which of them was tapped.
            switch(v.getId()) {
            case R.id.item_my_topic_edit:
                if(myTopicListCallback != null){
                    myTopicListCallback.editTopic(mainEntity);
                }                
                break;
            case R.id.item_my_topic_add_focus:
                if(myTopicListCallback != null){
                    myTopicListCallback.addFocus(position,mainEntity);  
                }
                break;
            }
        }
        
    }
}
