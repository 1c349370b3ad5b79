/*
 * Shows a paged list of group notifications and lets the user ignore, blacklist, report or accept
 * each one, or clear them all. onCreate builds the views and starts a first load. Pulling down
 * calls refresh, which replaces the shared groupMessages list, and reaching the bottom calls
 * getMoreData, which appends the next page keyed by the last message id. Ignore, blacklist and
 * report end in DelGroupMsgCallback, which deletes the notification on the server, closes the
 * loading dialog and removes the item locally. Accepting instead marks the item in place, and the
 * tips view covers the loading, error and empty states.
 */
package com.obrabex.apps.guimiquan.message.group;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.message.friendRequest.MFRModel;
import com.obrabex.apps.guimiquan.message.friendRequest.ReportMFRDialog;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback here edits the same groupMessages list and then notifies the adapter, so a list
 * change without notifyDataSetChanged leaves the adapter out of step.
 */
public class GroupMessageListActivity extends BaseActivity {

    /**
     * Makes every server call for this screen and parses message pages for refresh and
     * getMoreData.
     */
    private GroupMessageLogic logic;
    /**
     * Shared with the adapter for playback, and stopped in onPause and before each list reload so
     * no item keeps playing after the list changes under it.
     */
    private MediaPlayerHelper mediaPlayerHelper;
    
    private ScrollListView listView = null;
    private GroupMessageListAdapter adapter = null;
    /**
     * This same instance is handed to the adapter, so it is cleared and filled in place and never
     * reassigned; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<GroupMessage> groupMessages = new ArrayList<GroupMessage>();
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_group_msg);
        logic = new GroupMessageLogic(this);
        mfrModel = new MFRModel(this, new LoginBusiness(this));
        // initView must run before showLoading and refresh, since refresh uses listView and
        // adapter and showLoading uses dataTipsBusiness.
        initView();
        showLoading();
        refresh();
    }
    
    @Override 
    protected void onPause() {
        super.onPause();
        cancelPlayer();
    }
    
    private void cancelPlayer() {
        if(mediaPlayerHelper != null) {
            mediaPlayerHelper.cancelPlaying();
        }
    }
    
    private void initView() {
        initTitleView();
        initGetDataTipsShow();
        initListView();
    }
    
    private void initTitleView() {
        findViewById(R.id.head_title_btn_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title's submit button is reused as the clear-all button by giving it the clear
        // image.
        ImageButton clearImg = (ImageButton)findViewById(R.id.head_title_btn_submit);
        clearImg.setImageResource(R.drawable.title_btn_clear_selector);
        clearImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                clearMsg();
            }
        });
        
        ((TextView)findViewById(R.id.head_title_txt)).setText("群通知");
    }
    
    private void initListView() {
        listView = (ScrollListView)findViewById(R.id.group_msg_list);
        // A pull at the top reloads the first page; reaching the bottom loads the next page after
        // the last item.
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            
            @Override
            public void onTopAction() {
                refresh();
            }
            
            @Override
            public void onBottomAction() {
                getMoreData();
            }
        });
        // Created before the adapter because the adapter receives it.
        mediaPlayerHelper = new MediaPlayerHelper(this);
        
        adapter = new GroupMessageListAdapter(this, groupMessages, mediaPlayerHelper, new GroupMessageListener());
        listView.getRefreshableView().setAdapter(adapter);
    }
    
    /**
     * Maps each item action to a handler; position is the item's index at click time. Ignore
     * deletes at once with type 0, so no tip follows the delete.
     */
    private class GroupMessageListener implements GroupMessageItemBaseView.GroupMessageCallBack {
        @Override
        public void onIgnore(int position, GroupMessage gm) {
            logic.delGroupMsg(gm.msgId, new DelGroupMsgCallback(position, 0));
        }
        
        @Override
        public void onInBlack(int position, GroupMessage gm) {
            addInBlack(position, gm);
        }
        
        @Override
        public void onReport(int position, GroupMessage gm) {
            GroupMessageListActivity.this.report(position, gm);
        }

        @Override
        public void onAcceptInvite(int position, GroupMessage gm) {
            acceptInvite(position, gm.msgId);
        }

        @Override
        public void onAcceptRequest(int position, GroupMessage gm) {
            acceptRequest(position, gm.msgId);
        }
    }
    
    /**
     * Blacklists the sender in that group, then deletes the notification with type 1, so the
     * loading dialog stays open until the delete returns and the blacklisted tip is shown there.
     */
    private void addInBlack(final int position, final GroupMessage gm) {
        if(!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_connected);
            return;
        }
        
        GmqLoadingDialog.create(this);
        logic.addBlack(gm.groupId, gm.userId, new NHttpRequestHelper.Callback<Object>() {

            @Override
            public void onSuccess(Object response) {
                logic.delGroupMsg(gm.msgId, new DelGroupMsgCallback(position, 1));
            }

            @Override
            public void onError(int ret, JSONObject jsonObject) {
                // An error without a "msg" field only closes the dialog, with no tip.
                if(jsonObject == null || !jsonObject.has("msg")) {
                    GmqLoadingDialog.cancel();
                    return;
                }
                
                String errorMsg = jsonObject.optString("msg", "");
                // For ret 140 the server text, or a fixed tip when it is empty, is shown and the
                // notification is still deleted, with type 0 so no second tip appears; any other
                // code closes the dialog and leaves the item.
                if(ret == 140) {
                    if(errorMsg.length() > 0) {
                        Tip.show(GroupMessageListActivity.this, errorMsg);
                    } else {
                        Tip.show(GroupMessageListActivity.this, "已经在黑名单中");
                    }
                    logic.delGroupMsg(gm.msgId, new DelGroupMsgCallback(position, 0));
                } else {
                    GmqLoadingDialog.cancel();
                    if(errorMsg.length() > 0) {
                        Tip.show(GroupMessageListActivity.this, errorMsg);
                    } else {
                        Tip.show(GroupMessageListActivity.this, R.string.network_exception);
                    }
                }
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }
        });
    }

    private MFRModel mfrModel;

    /**
     * Loads the report reasons on each call and shows them in a dialog; only a chosen reason goes
     * on to submitReport, and cancelling does nothing.
     */
    private void report(final int position, final GroupMessage gm) {
        mfrModel.getReportCFG(new MFRModel.GetReportCFGCallBack() {
            @Override
            public void onSucc(List<ReportEntity> reportEntitys) {

                new ReportMFRDialog(GroupMessageListActivity.this, reportEntitys).setCallBack(new ReportMFRDialog.CallBack() {
                    @Override
                    public void onReport(ReportEntity entiry) {
                        submitReport(position, gm, entiry);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }

            @Override
            public void onFail() {
                Tip.show(GroupMessageListActivity.this, R.string.network_exception);
            }
        });

    }

    /**
     * Reports the sender with the chosen reason id. Success deletes the notification with type 2,
     * so the report-success tip appears only after the delete returns.
     */
    private void submitReport(final int position, final GroupMessage gm
            , ReportEntity entiry) {
        if(!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_connected);
            return;
        }

        GmqLoadingDialog.create(this);

        logic.report(gm.userId, entiry.id, new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object response) {
                logic.delGroupMsg(gm.msgId, new DelGroupMsgCallback(position, 2));
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }

            @Override
            public void onError(int ret) {
                // ret 38 shows the repeat tip and deletes the notification silently; any other
                // code closes the dialog, shows the failure tip and keeps the item.
                if (ret == 38) {
                    Tip.show(GroupMessageListActivity.this, R.string.mfr_report_repeat);
                    logic.delGroupMsg(gm.msgId, new DelGroupMsgCallback(position, 0));
                } else {
                    GmqLoadingDialog.cancel();
                    Tip.show(GroupMessageListActivity.this, R.string.mfr_report_fail);
                }
            }
        });
    }

    /**
     * Sets hadAccepted to 1 and clears the adapter's selection so the item redraws as accepted;
     * the item stays in the list.
     */
    private void refreshView(GroupMessage groupMessage) {
        groupMessage.hadAccepted = 1;
        adapter.setSelectedPosition(- 1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Accepts a join request for the clicked notification; the item is marked accepted in place
     * rather than removed.
     */
    private void acceptRequest(final int position, String msgId) {
        if(! NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_connected);
            return;
        }

        GmqLoadingDialog.create(this);
        // Read before the request starts, so position must still be a valid index when the user
        // clicks.
        final GroupMessage requested = groupMessages.get(position);
        logic.accpetRequest(msgId, new NHttpRequestHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object response) {
                GmqLoadingDialog.cancel();

                // The message was taken from the list at click time, as in acceptInvite.
                refreshView(requested);
            }

            @Override
            public void onError(int ret, JSONObject jsonObject) {
                // The dialog is closed before any check, so an error without a "msg" field ends
                // silently.
                GmqLoadingDialog.cancel();

                if(jsonObject == null || !jsonObject.has("msg")) {
                    return;
                }

                String errorMsg = jsonObject.optString("msg", "");
                // ret 144 also marks the item accepted, and the server text or generic tip is
                // still shown after it.
                if (ret == 144) {
                    refreshView(requested);
                }

                if(errorMsg.length() > 0) {
                    Tip.show(GroupMessageListActivity.this, errorMsg);
                } else {
                    Tip.show(GroupMessageListActivity.this, R.string.network_exception);
                }
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }
        });
    }

    /**
     * Like acceptRequest, but success also prepares local state for the newly joined group; ret
     * 143 marks the item accepted without that local setup.
     */
    private void acceptInvite(final int position, String msgId) {
        if(! NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_connected);
            return;
        }

        GmqLoadingDialog.create(this);

        final GroupMessage invited = groupMessages.get(position);
        logic.accpetInvite(msgId, new NHttpRequestHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object response) {
                GmqLoadingDialog.cancel();

                // The message was taken from the list at click time, so a later refresh or
                // shrink of the list does not change which message is marked accepted.
                GroupMessage gm = invited;
                refreshView(gm);

                // Gets the habit model for the logged-in account's uid and turns on both per-group
                // display flags for this group.
                TalkUserHabitModel talkUserHabitModel = TalkUserHabitModel.getInstance(GroupMessageListActivity.this, new LoginBusiness(GroupMessageListActivity.this).getAccount().getUid());
                talkUserHabitModel.setDelayGroupFlowerShow(gm.groupId, true);
                talkUserHabitModel.setGroupAnnounceShow(gm.groupId, true);
                // Adds the group to the local group list using the notification's group id, name
                // and sender id; the other constructor arguments are fixed values.
                MineGroupModel.getInstance(GroupMessageListActivity.this).addGroupEntity(
                        new MineGroupEntity(gm.groupId, gm.groupName, 0, "", gm.userId, false, false));
            }

            @Override
            public void onError(int ret, JSONObject jsonObject) {
                GmqLoadingDialog.cancel();

                if(jsonObject == null || !jsonObject.has("msg")) {
                    return;
                }

                String errorMsg = jsonObject.optString("msg", "");
                if (ret == 143) {
                    refreshView(invited);
                }

                if(errorMsg.length() > 0) {
                    Tip.show(GroupMessageListActivity.this, errorMsg);
                } else {
                    Tip.show(GroupMessageListActivity.this, R.string.network_exception);
                }
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }
        });
    }
    
    /**
     * Reloads the first page by passing a null beforeId, and on success replaces the whole list
     * with it. onTopActionSuccess receives the page size.
     */
    private void refresh() {
        listView.onTopAction();
        logic.getGroupMessageListData(null, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object response) {
                cancelPlayer();
                groupMessages.clear();
                // The cast holds because doParse returns the result of parseGroupMessages for this
                // request.
                List<GroupMessage> tempList = (List<GroupMessage>) response;
                groupMessages.addAll(tempList);
                adapter.notifyDataSetChanged();
                listView.onTopActionSuccess(tempList.size());
                // Switches between the list and the empty-state tips depending on whether the new
                // page had any items.
                showIfNull();
            }
            
            @Override
            public void onError(int ret) {
                listView.onTopActionFailed();
                // With nothing loaded the error tips view and its retry action are shown;
                // otherwise the old items stay and only a toast appears.
                if (groupMessages == null 
                        || groupMessages.size() <= 0) {
                    showError();
                } else {
                    Tip.show(GroupMessageListActivity.this, R.string.network_exception);
                }
            }
            
            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return logic.parseGroupMessages(jsonObject);
            }
        });
    }
    
    /**
     * Pages by the msgId of the last loaded item: with 20 items loaded, the 20th item's msgId is
     * sent. With an empty list beforeId stays null, which requests the same first page as refresh.
     */
    private void getMoreData() {
        listView.onBottomAction();
        String beforeId = null;
        if(groupMessages != null && groupMessages.size() > 0) {
            beforeId = groupMessages.get(groupMessages.size() - 1).msgId;
        }
        
        logic.getGroupMessageListData(beforeId, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object response) {
                cancelPlayer();
                List<GroupMessage> tempList = (List<GroupMessage>) response;
                // Appends without clearing; on error nothing in the list changes and only a toast
                // is shown.
                groupMessages.addAll(tempList);
                adapter.notifyDataSetChanged();
                listView.onBottomActionSuccess(tempList.size());
            }
            
            @Override
            public void onError(int ret) {
                listView.onBottomActionFailed();
                Tip.show(GroupMessageListActivity.this, R.string.network_exception);
            }
            
            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return logic.parseGroupMessages(jsonObject);
            }
        });
    }

    /**
     * Stays null if its construction throws, which is why each show method below checks for null
     * first.
     */
    private PageDataTipsViewBusiness dataTipsBusiness;
    private void initGetDataTipsShow() {
    	View view = findViewById(R.id.group_msg_layout_null);
    	try {
			dataTipsBusiness = new PageDataTipsViewBusiness(view);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
    	dataTipsBusiness.setErrorTips(getString(R.string.get_data_error_drop));
    	dataTipsBusiness.setErrorActionTips(getString(R.string.click_to_retry));
    	dataTipsBusiness.setErrorIcon(R.drawable.img_tips_default);
    	// The retry action on the error view shows the loading state and reloads the first page.
    	dataTipsBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				showLoading();
                refresh();
			}
		});
    }
    
    private void showData() {
        if (dataTipsBusiness != null) {
            dataTipsBusiness.hide();
        }
    }
    
    private void showLoading() {
        if (dataTipsBusiness != null) {
            dataTipsBusiness.showLoading();
        }
    }
    
    private void showError() {
        if (dataTipsBusiness != null) {
            dataTipsBusiness.showError();
        }
    }
    
    /**
     * With items it hides the tips view; with none it hides the list and shows the empty-message
     * state, and it does nothing when dataTipsBusiness is null.
     */
    private void showIfNull() {
        if (groupMessages.size() > 0) {
            showData();
        } else if (dataTipsBusiness != null) {
            listView.setVisibility(View.GONE);
            PageDataTipsViewBusiness.DataState dataState = new PageDataTipsViewBusiness.StateBuilder().setIconId(R.drawable.img_tips_default)
                    .setTips("暂无消息")
    				.create();
    		dataTipsBusiness.show(dataState);
        }
    }
    
    /**
     * Network is checked before the confirm dialog appears, and only the OK button goes on to
     * clear.
     */
    private void clearMsg() {
        if(!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_connected);
            return;
        }
        
        GmqAlertDialog dialog = new GmqAlertDialog(this, "清空群消息后所有记录将被清除，是否确认操作？", "确认", "取消", new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                clear();
                return false;
            }
            
            @Override
            public void onCancel() {
                
            }
        });
        dialog.show();
    }
    
    /**
     * Clears all group notifications on the server. On success it records a stat event, empties
     * the list and stores an empty latest-message text in TalkModel under the same fixed id used
     * by DelGroupMsgCallback.
     */
    private void clear() {
        GmqLoadingDialog.create(this);
        logic.clearGroupMsg(new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object response) {
                MtaNewCfg.count(GroupMessageListActivity.this, "v210_group_news_delete");
                
                GmqLoadingDialog.cancel();
                groupMessages.clear();
                TalkModel.instance().updateLatestMsg("00001", "");
                // Here the list is hidden with the empty state shown; the adapter is not notified
                // in this method.
                showIfNull();
            }

            @Override
            public void onError(int ret) {
                GmqLoadingDialog.cancel();
                Tip.show(GroupMessageListActivity.this, R.string.network_exception);
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }
        });
    }

    // type: 1 shows the blacklisted tip, 2 the report success tip, anything else no tip
    private class DelGroupMsgCallback implements HttpRequestHelper.Callback {
        /**
         * The message is recorded when the callback is created, and its index is looked up again
         * when the response arrives, since the list may change in between.
         */
        private int position = 0;
        private GroupMessage message;
        private int type = 0;

        /**
         * position must be a valid index when the callback is created, since the message at that
         * index is captured here.
         */
        public DelGroupMsgCallback(int position, int type) {
            this.position = position;
            this.message = groupMessages.get(position);

            this.type = type;
        }

        @Override
        public void onSuccess(Object response) {
            // The dialog is closed first, then the tip for type 1 or 2; type 0 shows none.
            GmqLoadingDialog.cancel();

            switch (type) {
                case 1:
                    Tip.show(GroupMessageListActivity.this, "已拉黑");
                    break;
                case 2:
                    Tip.show(GroupMessageListActivity.this, R.string.mfr_report_succ);
                    break;
            }

            // After a refresh, load-more or another removal the message may have moved or gone;
            // only the message the action started on is removed.
            position = groupMessages.indexOf(message);
            // indexOf returns -1 when the message is gone, so nothing is removed. For example, a
            // message clicked at index 3 that a refresh moved to index 1 is removed at index 1.
            if(position >= 0 && position < groupMessages.size()) {
                groupMessages.remove(position);
                adapter.setSelectedPosition(- 1);
                adapter.notifyDataSetChanged();
                // Removing the first item also stores an empty latest-message text in TalkModel
                // for the fixed id, as clear does.
                if(position == 0) {
                    TalkModel.instance().updateLatestMsg("00001", "");
                }
            }
        }

        @Override
        public void onError(int ret) {
            GmqLoadingDialog.cancel();
            Tip.show(GroupMessageListActivity.this, R.string.network_exception);
        }

        @Override
        public Object doParse(JSONObject jsonObject) throws JSONException {
            return null;
        }
    }
}
