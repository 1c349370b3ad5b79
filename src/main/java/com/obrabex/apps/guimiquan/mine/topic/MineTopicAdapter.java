/*
 * Lists a user's topics, binding each MainEntity's topic to a row with a title, follower and post
 * counts, and a thumbnail. The from value selects the mode: 0 shows an edit icon on owned topics,
 * and any value other than 1 enables long-press actions. A long press on a topic that is followed
 * but not owned offers to unfollow it. Any other long press opens an edit/delete menu, whose
 * delete option asks for confirmation, calls the server, and removes the entry from the shared
 * list on success. Taps open the detail screen and edits open the edit screen, both started for
 * result with request code 9.
 */
package com.obrabex.apps.guimiquan.mine.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.mine.myTopicList.MyTopicListDataMaker;
import com.obrabex.apps.guimiquan.topic.TopicEditActivity;
import com.obrabex.apps.guimiquan.topic.TopicNextEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineTopicAdapter extends BaseAdapter {
    private Activity activity = null;
    /**
     * The caller shares this list, and the delete and unfollow callbacks remove entries from it
     * directly.
     */
    private List<MainEntity> list = null;
    private WebCache webCache;
    private int from = 1;

    public MineTopicAdapter(Activity activity, List<MainEntity> list, int from) {
        this.activity = activity;
        this.list = list;
        this.from = from;
        // Thumbnails for every row come from this small-post-image cache through showHeadImage.
        this.webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the topic inside the entry rather than the MainEntity itself, so code that needs the
     * entry or its id reads list directly.
     */
    @Override
    public MainTopicEntity getItem(int position) {
        return list.get(position).getTopicEntity();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final MainTopicEntity data = getItem(position);

        // A new row is inflated only when no recycled one is given; the ViewHolder kept as its tag
        // avoids repeating the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_mine_topic, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.mine_topic_pic);
            holder.focusNumTxt = (TextView) convertView.findViewById(R.id.mine_topic_focus_num);
            holder.newNumTxt = (TextView) convertView.findViewById(R.id.mine_topic_num);
            holder.editImageView = (ImageView) convertView.findViewById(R.id.mine_topic_edit);
            holder.titleTxt = (TextView) convertView.findViewById(R.id.mine_topic_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleTxt.setText(data.getTopicTitle());
        holder.focusNumTxt.setText(new StringBuffer("关注数: ").append(data.getFocusNum()));
        holder.newNumTxt.setText(new StringBuffer("帖子数: ").append(data.getFollowNum()));
        // The edit icon shows only when from is 0 and the topic is owned, although its click
        // listener is still set on every bind.
        holder.editImageView.setVisibility(data.getMyEntity().isOwned() && from == 0 ? View.VISIBLE : View.GONE);
        // Listeners are replaced on each bind so that a recycled row acts on the topic it now
        // shows, captured here as data.
        holder.editImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                jumpToEditTopic(data);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                jumpToDetail(data);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Rejects a position that fell out of range after the list shrank through a delete
                // or unfollow.
                if (position < 0 || position >= list.size()) {
                    return false;
                }
                if (from == 1) {
                    return false;
                }
                if (data != null) {
                    PostMyEntity myEntity = data.getMyEntity();
                    // A topic that is only followed, not owned, gets an unfollow prompt instead of
                    // the edit/delete menu.
                    if (myEntity != null && !myEntity.isOwned() && myEntity.isFocused()) {
                        showCancelFocusDialog(list, position);
                        return true;
                    }
                }
                MineTopicAdapter.this.onLongClick(position);
                return true;
            }
        });
        showImages(holder.img, data);
        return convertView;
    }

    /**
     * Menu index 0 opens the editor and 1 asks to confirm deletion; the entry is read from list
     * again by index at click time.
     */
    private void onLongClick(final int index) {
        List<String> strList = new ArrayList<String>();
        strList.add("编辑");
        strList.add("删除");
        new GmqMenuDialog(activity, "操 作", strList, new GmqMenuDialog.Callback() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                case 0:
                    jumpToEditTopic(list.get(index).getTopicEntity());
                    break;
                case 1:
                    showDeleteDialog(list, index);
                    break;
                }
            }
            @Override
            public void onCancel() {}
        }).show();
    }
    
    private void showDeleteDialog(final List<MainEntity> dataList, final int index) {
        new GmqAlertDialog(activity, "您真的要删除话题吗？", "确定", "取消", new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                deleteTopic(dataList, index);
                return true;
            }
            @Override
            public void onCancel() {}
        }) .show();
    }
    
    private void deleteTopic(final List<MainEntity> dataList, final int index) {
        final MainEntity entity = dataList.get(index);
        HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object data) {
                Tip.show(activity, "删除话题成功！");
                // The tip is shown before this check, so only the list update is skipped when the
                // activity is finishing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Removes the item captured when the menu opened, even if the list changed
                // meanwhile.
                dataList.remove(entity);
                notifyDataSetChanged();
                
            }
            @Override
            public void onError(int ret) {
                Tip.show(activity, "删除话题失败！");
            }
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
        };
        // The id is read from the same index when the request is made.
        String topicId = dataList.get(index).getId();
        MyTopicListDataMaker maker = new MyTopicListDataMaker();
        maker.deleteTopic(activity, topicId, callback);
    }
    
    private void showCancelFocusDialog(final List<MainEntity> dataList, final int index) {
        LoginBusiness business = new LoginBusiness(activity);
        // Unfollowing needs a logged-in account; otherwise only the login dialog is shown.
        if (!business.isLogon()) {
            business.showLoginDialog(null);
            return;
        }
        // An index past the end of the list shows no dialog.
        if (index < dataList.size()) {
            new GmqAlertDialog(activity, "您要取消关注该话题吗？", "确定", "取消", new GmqAlertDialog.Callback() {
                @Override
                public boolean onOk() {
                    deleteFocusTopic(dataList, index);
                    return false;
                }
                @Override
                public void onCancel() {}
            }).show();
        }
    }
    
    private void deleteFocusTopic(final List<MainEntity> dataList, final int index) {
        // Captured so that success removes this entity through List.remove(Object), which matches
        // by equals.
        final MainEntity entity = dataList.get(index);
        HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object data) {
                // Here the tip is shown only after the activity check passes.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                Tip.show(activity, "取消关注成功！");
                dataList.remove(entity);
                notifyDataSetChanged();
            }
            @Override
            public void onError(int ret) {
                Tip.show(activity, "取消关注失败！");
            }
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
        };
        String topicId = dataList.get(index).getId();
        CommonDataMaker maker = new CommonDataMaker();
        maker.cancelFocus(activity, topicId, callback);
    }

    private void jumpToDetail(MainTopicEntity topicEntity) {
        // A null topic does nothing.
        if (topicEntity != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(activity, TopicDetailActivity.class);
            bundle.putSerializable("topicEntity", topicEntity);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 9);
        }
    }

    private void jumpToEditTopic(MainTopicEntity data) {
        TopicNextEntity entity = new TopicNextEntity(data.getTopicTitle(), data.getContent());
        // The editor gets only the first image's small URL, as a one-element list.
        if (data.isHasAttachMent()) {
            List<String> topicImgList = new ArrayList<String>();
            topicImgList.add(data.getImgEntitys().get(0).getImage_small());
            entity.setTopicImgList(topicImgList);
        }
        entity.setId(data.getTid());
        entity.setTypeId(data.getClassId());
        Intent intent = new Intent(activity, TopicEditActivity.class);
        intent.putExtra("topicEntity", entity);
        intent.putExtra("is_create_topic", false);
        activity.startActivityForResult(intent, 9);
    }

    private void showImages(ImageView imageView, MainTopicEntity topicEntity) {
        // A thumbnail shows only when the topic has an attachment and a non-empty image list, and
        // tapping it opens the images starting at index 0.
        if (topicEntity.isHasAttachMent() && topicEntity.getImgEntitys() != null
                && topicEntity.getImgEntitys().size() > 0) {
            showHeadImage(imageView, topicEntity.getImgEntitys().get(0).getImage_small());
            imageView.setOnClickListener(new ImageClickListener(activity, topicEntity.getImgEntitys(), 0));
        } else {
            // Clearing the tag makes a late download for the row's previous URL fail the check in
            // onDone, so it cannot replace the placeholder.
            imageView.setTag(null);
            imageView.setOnClickListener(null);
            imageView.setClickable(false);
            imageView.setImageResource(R.drawable.empty);
        }
    }
    
    private void showHeadImage(ImageView imageView, String headImageUrl) {
        // The old bitmap is cleared only when the URL changed, so rebinding the same URL keeps the
        // current picture instead of blanking it. Example: a recycled row tagged with URL A and
        // now bound to URL B is blanked and retagged B, and A's later onDone is ignored.
        if(imageView.getTag() == null || !imageView.getTag().equals(headImageUrl)){
            imageView.setImageBitmap(null);
        }
        imageView.setTag(headImageUrl);
        webCache.getImage(headImageUrl, new WebCache.GetImageCallback(){

            @Override
            public void onProgress(String url, int percent, ImageView view) {
                
            }

            @Override
            public void onFail(String url, int state, ImageView view) {
                
            }

            @Override
            public void onDone(String url, Bitmap bitmap, ImageView view) {
                
                // only show the bitmap if the view still waits for this url
                if(view != null && url != null && url.equals(view.getTag())){
                    view.setImageBitmap(bitmap);
                }
                
            }
            
        }, imageView, false);
    }
    
    /**
     * Holds a row's child views and is stored as that row's tag.
     */
    private static class ViewHolder{
        ImageView img;
        TextView focusNumTxt;
        TextView newNumTxt;
        TextView titleTxt;
        ImageView editImageView;
    }

}
