/*
 * Shows the signed-in user's reply and mention notices in a pull-to-refresh list. The list is
 * filled first from a per-user DeadList cache and then refreshed from the network on every resume.
 * A pull down asks MsgReplyLogic for the first page with an empty message id and replaces both
 * msgList and the cache. A pull up passes the id of the last shown message and appends. Results
 * arrive through MessageGetCallback, which updates the shared msgList that the adapter reads, then
 * chooses between the list, the empty tip and the error tip. A tap opens a post or topic detail
 * screen, and a long press confirms and deletes one message.
 */
package com.obrabex.apps.guimiquan.message.reply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class MsgReplyIndexActivity extends BaseActivity{
    
    private final String TAG=MsgReplyIndexActivity.class.getSimpleName();
    
    public static boolean isFirstLoadingData = true;
    private ScrollListView listView = null;
    private List<MsgReplyDetailEntity>msgList = null;
    private MsgReplyAdapter msgAdapter = null;
    private PageDataTipsViewBusiness dataTipsBusiness;
    private Account account = null;
    private Context context = null;
    /**
     * Persisted copy of msgList, keyed by the account uid so each user gets a separate cache; it
     * stays null if no user was logged in when initCacheData ran.
     */
    private DeadList<MsgReplyDetailEntity> deadCache = null;
    /**
     * Never cleared in the code shown, so every initData call locks pull-down on the list until
     * the request comes back.
     */
    private boolean lockFistPullDown = true;
    /**
     * Pull-type codes are sent to MsgReplyLogic and handed back to MessageGetCallback, which uses
     * them to decide whether the top or the bottom of the list finished loading.
     */
    private final int PULL_UP_DATA = 1;
    private final int PULL_DOWN_DATA = 2;
    /**
     * Runs from initListView before the adapter is built, so cached entries are already in msgList
     * when the adapter first reads it. It needs context and msgList, which onCreate and initView
     * set beforehand. For a logged-out user nothing is loaded.
     */
    private void initCacheData() {
        LoginBusiness loginBusiness = new LoginBusiness(context);
        boolean isLogin = loginBusiness.isLogon();
        if (isLogin) {
            account = loginBusiness.getAccount();
            // The cache name joins the uid and a fixed suffix; for uid 42 it becomes
            // "42_dead_list_cache_message_data".
            deadCache = new DeadList<MsgReplyDetailEntity>(context,account.getUid()+"_"+"dead_list_cache_message_data",200,null);
            List<MsgReplyDetailEntity> entities = deadCache.getList();
            if (entities.size() > 0) {
                msgList.clear();
                msgList.addAll(entities);
                showData();
            }
        }
        
    }

    /**
     * Applies each change to both msgList and deadCache so the two hold the same entries: a pull
     * down replaces everything and a pull up appends. A null list leaves both untouched. Because
     * it calls deadCache directly, it relies on a user having been logged in when initCacheData
     * ran.
     */
    public void setCacheData(List<MsgReplyDetailEntity> data,int pullDataType){
        
        if(null!=data){
            if(pullDataType==PULL_DOWN_DATA){
                SwitchLogger.d(TAG, TAG+" setCacheData is not null and clear the cache");
                msgList.clear();
                deadCache.clear();
            }
            msgList.addAll(data);
            deadCache.addAll(data);
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before initView, because initCacheData builds a LoginBusiness from
        // it.
        context = this;
        setContentView(R.layout.activity_message_index);
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MtaNewCfg.count(this, "v180_comments_pv");
        // Reloads the first page on every resume, not just on creation, so returning from a detail
        // screen shows fresh notices.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        msgList = new ArrayList<MsgReplyDetailEntity>();
        listView = (ScrollListView)findViewById(R.id.message_list);
        ImageButton back = (ImageButton)findViewById(R.id.message_comment_title_btn_back);
        // msgList must already exist here, because initListView fills it from the cache and hands
        // the same instance to the adapter.
        initListView();
        initGetDataTipsShow();
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initListView() {
        initCacheData();
        // The adapter keeps this same msgList instance, so later edits to the list show only after
        // notifyDataSetChanged.
        msgAdapter = new MsgReplyAdapter(context, msgList, new MessageReplyCallback());
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                getDataByNet(PULL_DOWN_DATA);
            }

            @Override
            public void onBottomAction() {
                getDataByNet(PULL_UP_DATA);
            }
        });
        listView.getRefreshableView().setAdapter(msgAdapter);
        listView.getRefreshableView().setOnItemClickListener(new MessageItemClick());
        listView.getRefreshableView().setOnItemLongClickListener(new MessageLongItemClick());
    }
    
    private class MessageItemClick implements AdapterView.OnItemClickListener{
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Ignores positions that have no matching entry in msgList.
            if(msgList == null||position >= msgList.size()){
                return;
            }
            MsgReplyDetailEntity entity = msgList.get(position);
            // A deleted post, or an @-mention reply whose content was deleted, is not opened; a
            // tip is shown instead.
            if (entity.isDeletePost()||(entity.isAtFriendscontentDelete()&&entity.getAtFriendsType() ==MsgReplyDetailEntity.AT_FRIENDS_REPLY_TYPE)) {
                Tip.show(MsgReplyIndexActivity.this, "该帖子已删除了");
                return;
            }
            SwitchLogger.d(TAG, TAG+" MessageItemClick  post type:"+entity.getPostType());
            GmsPostsReplyEntity replyEntity = new GmsPostsReplyEntity(entity.getTid(), entity.getPid(), entity.getUserName());
            // msgType 1 or a post-type entry opens the post detail, while msgType 2 with
            // TYPE_TOPIC opens the topic detail. Any other combination does nothing. For example,
            // msgType 2 with TYPE_POST opens the post detail, because the first test already
            // matches.
            if (entity.getMsgType() == 1 || entity.getPostType() == MsgReplyDetailEntity.TYPE_POST || entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC_POST) {
                startGmsDetailActivity(replyEntity);
            } else if (entity.getMsgType() == 2 && entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC) {
                startGmsTopicDetailActivity(replyEntity);
            }
            
        }
        
    }
    
    private class MessageLongItemClick implements AdapterView.OnItemLongClickListener{

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            if(msgList == null||position >= msgList.size()){
                return false;
            }
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            deteteDialog(position);
            return true;
        }
        
    }
    
    private class MessageGetCallback implements MsgReplyLogic.MessageCallback{

        @Override
        public void onMessageSuccess(int pullType,List<MsgReplyDetailEntity> list) {
            // A request can finish after the screen is closing; the view updates are skipped then.
            if(isFinishing()){
                return;
            }
            hideLoadingDialog();
            // The page is stored first so that showData sees the new size when it chooses between
            // the list and the empty tip.
            setCacheData(list,pullType);
            SwitchLogger.d(TAG, TAG+"--handler GET_DATA_OK is ok ");
            showData();
            msgAdapter.notifyDataSetChanged();
            if(pullType==PULL_DOWN_DATA){
                // Passes the number of entries received in this response, not the total number of
                // rows.
                listView.onTopActionSuccess(list.size());
            }else{
                listView.onBottomActionSuccess(list.size());
            }
        }

        @Override
        public void onMessageFail(int pullType) {
            if(isFinishing()){
                return;
            }
            hideLoadingDialog();
            SwitchLogger.e(TAG, TAG+"-- GET_DATA_OK is fail pullType: "+pullType);
            Tip.show(MsgReplyIndexActivity.this, R.string.network_exception);
            if(pullType==PULL_DOWN_DATA){
                listView.onTopActionFailed();
            }else{
                listView.onBottomActionFailed();
            }
            
        }

        @Override
        public void onMessageOver(int pullType) {
            if(isFinishing()) {
                return;
            }
            SwitchLogger.d(TAG, TAG+" on message over pullType :"+pullType);
            hideLoadingDialog();
            showData();
            msgAdapter.notifyDataSetChanged();
            if(pullType==PULL_DOWN_DATA){
                listView.onTopActionSuccess(0);
            }else{
                listView.onBottomActionSuccess(0);
            }
        }
        
        
    }
    
    private class MessageReplyCallback implements MsgReplyAdapter.Callback{

        @Override
        public void startDetailActivity(GmsPostsReplyEntity  gmsEntity) {
            startGmsDetailActivity(gmsEntity);
        }

        @Override
        public void startZoneMainActivity(String uid) {
            startUserZoneMainActivity(uid);
        }

        @Override
        public void startTopicDetailActivity(GmsPostsReplyEntity  gmsEntity) {
            startGmsTopicDetailActivity(gmsEntity);
        }
        
    }

    /**
     * If the tips view cannot be built, dataTipsBusiness stays null and the tips setup below is
     * skipped.
     */
    private void initGetDataTipsShow() {
        View view = findViewById(R.id.message_layout_null);
        try {
            dataTipsBusiness = new PageDataTipsViewBusiness(view);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        dataTipsBusiness.setNullTips(getString(R.string.message_reply_null_tips));
        dataTipsBusiness.setNullIcon(R.drawable.img_tips_default);
        dataTipsBusiness.setErrorTips(getString(R.string.get_data_error_drop));
        dataTipsBusiness.setErrorIcon(R.drawable.img_tips_default);
        dataTipsBusiness.setNullActionCallback(null);
    }
    
    /**
     * Acts only when nothing is listed, so a failed refresh keeps existing rows on screen. The
     * list is hidden only when the error tip has its own action callback.
     */
    private void showError() {
        if (msgList == null || msgList.size() <= 0) {
            if (null!=dataTipsBusiness) {
                dataTipsBusiness.showError();
            }
            if (dataTipsBusiness.hasErrorActionCallBack()) {
                listView.setVisibility(View.GONE);
                return;
            }
            listView.setVisibility(View.VISIBLE);
        }
    }
    
    private void showNullView() {
        if(dataTipsBusiness!=null){
            dataTipsBusiness.showNull();
        }
        if (dataTipsBusiness.hasNullActionCallBack()) {
            listView.setVisibility(View.GONE);
            return;
        }
        listView.setVisibility(View.VISIBLE);
    }
    
    private void showListView() {
        if (null!=dataTipsBusiness) {
            dataTipsBusiness.hide();
        }
        listView.setVisibility(View.VISIBLE);
    }
    /**
     * An empty msgList shows the empty tip; otherwise the tips are hidden and the list is shown.
     */
    private void showData() {
        if (msgList.size() <= 0) {
            showNullView();
            return;
        }
        showListView();
    }

    /**
     * The full-page loading tip appears only when there are no rows; with rows present, initData
     * uses the list's own refresh indicator.
     */
    private void showLoadiDialog() {
        if (msgList == null || msgList.size() <= 0) {
            if (dataTipsBusiness != null) {
                dataTipsBusiness.showLoading();
            }
        }
    }

    /**
     * Runs on every request outcome. It cancels GmqLoadingDialog and hides whatever tip is
     * showing, so a later showData or showError is needed to bring a tip back.
     */
    private void hideLoadingDialog() {
        GmqLoadingDialog.cancel();
        if(dataTipsBusiness!=null){
            dataTipsBusiness.hide();
        }
    }
    /**
     * A logged-out user gets only the empty-or-list decision and no request. For a logged-in user,
     * account is refreshed here, and deleteOk later uses that account.
     */
    public void initData() {
        LoginBusiness loginBusiness = new LoginBusiness(context);
        boolean isLogin = loginBusiness.isLogon();
        if (isLogin) {
            account = loginBusiness.getAccount();
        }else{
            showData();
            return;
        }
        if (msgList.size() <= 0) {
            showLoadiDialog();
        }else{
            showRefreshView();
        }
        if(lockFistPullDown){
            listView.lockPullDownUntilRequestBack();
        }
        getDataByNet(PULL_DOWN_DATA);
    }
    
    /**
     * 
     * @param pullType 1表示向上拉加载更多，2表示向下刷新
     */
    public void getDataByNet(final int pullType){
        // The list's top or bottom action is started first, so every failure path below has a
        // started action to end.
        if(pullType==PULL_DOWN_DATA){
            listView.onTopAction();
        }else{
            listView.onBottomAction();
        }
        // With no connection, no request is sent and the pending list action is failed at once.
        if(!NetUtil.isConnected(this)){
            Tip.show(this,this.getResources().getString(R.string.connect_failed));
            showError();
            hideLoadingDialog();
            if(pullType==PULL_DOWN_DATA){
                listView.onTopActionFailed();
            }else{
                listView.onBottomActionFailed();
            }
            return;
        }
        // Pages are keyed by the id of the last message shown; when the list is empty it falls
        // back to an empty id.
        if(PULL_UP_DATA ==pullType){
            MsgReplyDetailEntity lastMsg =null;
            if(msgList!= null&&msgList.size() >0){
                lastMsg =msgList.get(msgList.size()-1);
            }
            String msgId = (lastMsg ==null)?"":lastMsg.getMsgId();
            MsgReplyLogic.initMsgLogic().messageNoticeList(this,msgId,PULL_UP_DATA,new MessageGetCallback());
        }else if(PULL_DOWN_DATA==pullType){
            // A pull down always asks from the start, which is why setCacheData replaces the whole
            // list with its result.
            MsgReplyLogic.initMsgLogic().messageNoticeList(this,"",PULL_DOWN_DATA,new MessageGetCallback());
        }
        
    }
    
    private void deteteDialog(final int position){
        String ok = getString(R.string.ok);
        String cancel = getString(R.string.cancel);
        new GmqAlertDialog(this,"确定删除这条消息吗？",ok,cancel,new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                // The list may change while the dialog is open, so the captured position is
                // checked again before it is used.
                if(msgList == null||msgList.size() ==0||msgList.size() <= position){
                    return true;
                }
                MsgReplyDetailEntity entity = msgList.get(position);
                if(entity ==null){
                    return true;
                }
                deleteOk(entity.getMsgType()+"", entity.getMsgId(),position);
                return true;
            }
            
            @Override
            public void onCancel() {
            }
        }).show();
    }
    
    /**
     * On success the entry is removed from a copy of msgList, and the copy is passed back through
     * setCacheData as a pull down, which clears and refills both msgList and deadCache. The copy
     * is required because setCacheData clears msgList before adding to it. If msgList itself were
     * passed, the clear would empty the source list and nothing would be added back.
     */
    private void deleteOk(final String msgType,final String msgId,final int position){
        MsgReplyLogic.initMsgLogic().delMessage(
                MsgReplyIndexActivity.this, msgType, account, msgId, new MsgReplyLogic.DelMessageCallback() {
                    
                    @Override
                    public void onDelSuccess() {
                        Tip.show(MsgReplyIndexActivity.this, "删除成功");
                        List<MsgReplyDetailEntity> list =new ArrayList<MsgReplyDetailEntity>();
                        list.addAll(msgList);
                        if(list.size() ==0||position>=list.size()){
                            return;
                        }
                        list.remove(position);
                        setCacheData(list,PULL_DOWN_DATA);
                        msgAdapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                    }
                    
                    @Override
                    public void onDelFail() {
                        Tip.show(MsgReplyIndexActivity.this, "删除失败");
                    }
                });
    }

    private void showRefreshView() {
        if (null!=listView) {
            SwitchLogger.d("msgdev","showRefreshView.........");
            listView.setRefreshShow();
        }
    }

    /**
     * The topic screen receives only the tid, under the key "topicId".
     */
    private void startGmsTopicDetailActivity(GmsPostsReplyEntity replyEntity) {
        Intent intent= new Intent();
        intent.setClass(this, TopicDetailActivity.class);
        intent.putExtra("topicId", replyEntity.getTid());
        startActivity(intent);
    }

    /**
     * The tid is sent as "postId" and is also stored inside the serialized reply entity, which
     * carries the pid and the user name as well.
     */
    private void startGmsDetailActivity(GmsPostsReplyEntity replyEntity) {
        Intent intent= new Intent(this, GmsDetailActivity.class);
        Bundle  bundle = new Bundle();
        bundle.putSerializable("replyEntity", replyEntity);
        intent.putExtra("postId",replyEntity.getTid());
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    private void startUserZoneMainActivity(String uid) {
        int from = 10;
        ActivityJump.startActivityToZoneMain(this, uid, from,false);
    }
    
}
