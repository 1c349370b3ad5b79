/*
 * Persists and restores the unsent reply draft for the current post through a SolidQueue stored on
 * the activity and named after the logged-in uid. initCacheData reloads the queue and, when its
 * head belongs to the shown thread, copies it into activity.replyEntity and refills the view's
 * text, @friends, anonymity flag and picture. saveCacheData does the reverse: it empties the queue
 * when the draft is blank, and otherwise writes the view state into the reply entity and enqueues
 * it. Both read and write activity fields shared with the dialog and the detail screen, so those
 * fields must already be set up.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.SolidQueue;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class GmsReplyCacheData {
    
    private final String TAG = GmsReplyCacheData.class.getSimpleName();
    
    private GmsDetailActivity activity = null;
    private GmsReplyMsgView replyView = null;
    
    public GmsReplyCacheData(GmsDetailActivity activity, GmsReplyMsgView replyView) {
        this.activity = activity;
        this.replyView = replyView;
        this.initCache();
    }
    
    private void initCache() {
        String uid = "";
        LoginBusiness login = new LoginBusiness(activity);
        Account account = login.getAccount();
        if (account != null) {
            uid = account.getUid();
        }
        // The queue name starts with the uid, so each account keeps its own draft. This replaces
        // whatever queue the activity held before.
        activity.solideQueueData = new SolidQueue<GmsPostsReplyEntity>(activity, uid + "dead_list_cache_reply_data", 1, null);
    }
    
    public void initCacheData() {
        // Rebuilding the queue here picks up the account that is current at restore time rather
        // than at construction.
        this.initCache();
        SwitchLogger.d(TAG, TAG + " init cache data");
        LinkedList<GmsPostsReplyEntity> entities = activity.solideQueueData.getQueue();
        if (entities != null && entities.size() > 0) {
            // Only the head of the queue is treated as the draft.
            activity.cacheEntity = entities.getFirst();
            //处理时候为当前帖子
            MainPostEntity mainPojo = activity.getMainPojo();
            String tid = "";
            if (mainPojo != null) {
                tid = mainPojo.getTid();
            }
            // A draft saved for a different thread stays in the queue and is not shown.
            if (activity.cacheEntity.getTid().trim().equals(tid)) {
                activity.replyEntity = activity.cacheEntity;
                if (activity.replyEntity != null) {
                    //加载@好友
                    List<String> tempList = activity.replyEntity.getAtFriendsList();
                    if(tempList != null && tempList.size() > 0) {
                        activity.friendsList.clear();
                        activity.friendsList.addAll(tempList);
                        replyView.showAtFriendsLimit(activity.friendsList.size());
                    }
                    String content = "";
                    StringBuffer tempBuffer = new StringBuffer();
                    // A non-null pid means the reply targets a comment, so the text gets an
                    // "@name：" prefix; a reply to the thread itself gets none.
                    if (activity.replyEntity.getPid() != null) {
                        String replyName = "@" +  activity.replyEntity.getAuthorName() +"：";
                        tempBuffer.append(replyName);
                    }
                    content = activity.replyEntity.getContent() == null? "":activity.replyEntity.getContent().trim();
                    tempBuffer.append(content);
                    content = tempBuffer.toString() == null? "":tempBuffer.toString().trim();
                    // Clearing first keeps addSmile from adding to text already in the box.
                    replyView.getSmileEditText().setText("");
                    replyView.getSmileEditText().addSmile(content);
                    replyView.getSmileEditText().setSelection(content.length());
                    // Characters left from a 512 limit. For example, a restored 12-character text
                    // shows 500.
                    int limitTextSize = 512 - content.length();
                    replyView.getReplyLimitTextSize().setText(limitTextSize+"");
                    //加载图片
                    String filePath = activity.replyEntity.getFilePath();
                    if (filePath != null) {
                        // The anonymous flag is restored only when the draft has a file path. The
                        // picture is re-added only if that file still exists on disk.
                        boolean isAnonymous = activity.replyEntity.getAnoymous().trim().equals("1");
                        replyView.getReplyAnonymCheck().setChecked(isAnonymous); //恢复匿名标志
                        File file = new File(filePath);
                        if (file.exists()) {
                            replyView.hideFaceLayout();
                            replyView.addPic(activity.getPicList(), filePath);
                        }
                    }
                }
            }
        }
    }

    public void saveCacheData() {
        String content = replyView.getSmileEditText().getText().toString().trim();
        boolean isAnon = replyView.getReplyAnonymCheck().isChecked();
        SwitchLogger.d(TAG, TAG + " save cache data friends list size:" + activity.friendsList.size());
        // A draft counts as blank only with no text, anonymity off, no pictures and no @friends.
        if (content.equals("") && !isAnon && activity.getPicList().size() <= 0 && activity.friendsList.size() <= 0) {
            // 删除该回复记录，条件是删除队列头当前帖子
            if (activity.cacheEntity != null && activity.getMainPojo() != null) {
                String tid = activity.getMainPojo().getTid();
                String cacheTid = activity.cacheEntity.getTid();
                // The queue is cleared only when the cached draft belongs to this thread, so a
                // blank box here does not drop a draft saved for another post.
                if (tid != null && cacheTid != null && tid.trim().equals(cacheTid)) {
                    this.solideDequeue();
                }
            }
        } else {
            //尚无回复对象时新建
            if (activity.replyEntity == null) {
                MainPostEntity mainPojo = activity.getMainPojo();
                // Without a main post, the new entity gets tid "0" and no author name.
                String postTid = mainPojo == null ? "0" : mainPojo.getTid();
                String authorName = mainPojo == null ? null : mainPojo.getAuthorEntity().getNickName();
                activity.replyEntity = new GmsPostsReplyEntity(postTid, null, authorName);
            }
            content = PostLogic.getReplyContent(activity.replyEntity, content);
            // A blank result keeps the entity's previous content.
            if(!content.trim().equals("")){
                activity.replyEntity.setContent(content);
            }
            String anoy = isAnon ? "1" : "0";
            activity.replyEntity.setAnoymous(anoy);
            activity.replyEntity.setAtFriendsList(activity.friendsList);
            if (activity.getPicList().size() > 0) {
                // Only the first picture path is stored. With no picture, the path is set to an
                // empty string.
                activity.replyEntity.setFilePath(activity.getPicList().get(0));
            } else {
                activity.replyEntity.setFilePath("");
            }
            activity.solideQueueData.enqueue(activity.replyEntity);
        }
    }

    public void solideDequeue(){
        // Drains every entry, not just the head.
        while(activity.solideQueueData.size()>0){
            activity.solideQueueData.dequeue();
        }
    }
    
}
