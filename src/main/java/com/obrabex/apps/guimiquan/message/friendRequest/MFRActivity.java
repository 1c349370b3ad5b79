/*
 * Shows a paged list of incoming friend requests and lets the user accept, ignore, block, report
 * or clear them. On create, init builds the login helper, MFRModel, MFRLogic, the adapter and the
 * views, then start shows any cached rows and always requests the first page from the network.
 * Pulling at the top reloads the first page and replaces the list; pulling at the bottom appends
 * the page after the last shown entry. Row actions pass through confirmation dialogs to MFRLogic,
 * and its callbacks edit _itemList, the list handed to the adapter, then notify the adapter. The
 * empty, error and loading tips follow the list's size.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.mine.blackList.MBILModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.LinkedList;
import java.util.List;

public class MFRActivity extends BaseActivity {
    private static final String LOG_TAG = MFRActivity.class.getSimpleName();
    
    /**
     * Result codes from MFRLogic that accept maps to specific tips; any other code falls back to
     * the server-busy tip.
     */
    private static final int ERR_IN_OTHER_BLACK_LIST    = 58;   //你在对方的黑名单里
    private static final int ERR_IN_SYS_BLACK_LIST      = 28;   //在系统黑名单里
    private static final int ERR_IN_YOUR_BLACK_LIST     = 61;   //对方在你的黑名单里
    private static final int ERR_OWN_FRIEND_LIMIT       = 54;   //你的好友已到达上限， 不能添加好友
    private static final int ERR_OTHER_FRIEND_LIMIT     = 55;   //对方好友已达上限，不能添加好友
    private static final int ERR_ALREADY_FRIEND         = 59;   //对方已是你的好友, 不能添加好友
    private static final int ERR_NOT_ALLOWED_SPEAK      = 36;   //没有发言权限
    
    /**
     * Maximum number of entries requested per network page, for both top and bottom loads.
     */
    private static final int EACH_GET_NUM = 10;
    private LoginBusiness _loginBusiness = null;
    private MFRModel _model = null;
    private MFRAdapter _adpater = null;
    private MediaPlayerHelper _mediaPlayerHelper = null;
    private MFRLogic _logic = null;
    /**
     * The list handed to the adapter at construction; after any change to it, notifyDataSetChanged
     * must be called for rows to update.
     */
    private List<MFRItem> _itemList = null;
    private ScrollListView _listView = null;
    /**
     * Stays null if its construction throws in initGetDataTipsShow.
     */
    private PageDataTipsViewBusiness _dataTipsBusiness;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_friend_request);
        // init must run first, because start reads the model cache and uses the adapter and list
        // view that init creates.
        init();
        start();
        
        // Logs a page-view count event on each creation.
        MtaNewCfg.count(MFRActivity.this, "v180_girlsReq_pv");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops any audio started from a row, so playback does not go on after the screen is left.
        if(_mediaPlayerHelper != null) {
            _mediaPlayerHelper.cancelPlaying();
        }
    }
    
    private void init() {
        // The model and logic both take the login helper, so it is built first; the list must
        // exist before initAdapter hands it to the adapter.
        _loginBusiness = new LoginBusiness(this);
        _itemList = new LinkedList<MFRItem>();
        _model = new MFRModel(this, _loginBusiness);
        _logic = new MFRLogic(this, _model, _loginBusiness);
        // The adapter must exist before initView, since initListView attaches it to the list view.
        initAdapter();
        initView();
    }
    
    private void initAdapter() {
        // One helper is shared by the adapter's rows and onPause, which cancels its playback.
        _mediaPlayerHelper = new MediaPlayerHelper(this);
        _adpater = new MFRAdapter(this, _itemList, _mediaPlayerHelper, new MFRAdapter.Callback() {
            
            @Override
            public void onIcon(String userId) {
                ActivityJump.startActivityToZoneMain(MFRActivity.this, userId, 0, false);
            }
            
            @Override
            public void onAccept(final int position, final MFRItem item,
                    final MFRItemView itemView) {
                String msg = getString(R.string.mfr_alert_msg_accept);
                showAlerDialog(msg, new GmqAlertDialog.Callback() {
                    
                    @Override
                    public boolean onOk() {
                        // The count event is logged as soon as the user confirms, before the
                        // server has answered the accept request.
                        accept(position, item);
                        MtaNewCfg.count(MFRActivity.this, "v180_makefriend_sucess");
                        return false;
                    }
                    
                    @Override
                    public void onCancel() {
                    }
                });
            }

            @Override
            public void onReport(int position) {
                // The report dialog opens only after the report reasons are fetched.
                showReportDialog(position);
            }
            
            @Override
            public void onIgnore(final int position) {
                String msg = getString(R.string.mfr_alert_msg_ignore);
                showAlerDialog(msg, new GmqAlertDialog.Callback() {
                    
                    @Override
                    public boolean onOk() {
                        // False means ignore without blocking; onInBlack sends the same ignore
                        // call with true to also block the sender.
                        ignore(position, false);
                        return false;
                    }
                    
                    @Override
                    public void onCancel() {
                    }
                });
            }
            
            @Override
            public void onInBlack(final int position) {
                String msg = getString(R.string.mfr_alert_msg_black);
                showAlerDialog(msg, new GmqAlertDialog.Callback() {
                    
                    @Override
                    public boolean onOk() {
                        ignore(position, true);
                        return false;
                    }
                    
                    @Override
                    public void onCancel() {
                    }
                });
            }
            
        });
    }
    
    private void showReportDialog(final int position) {
        // Report reasons are fetched again each time. On failure no dialog opens, and the tip
        // depends on whether the device is offline or the request failed.
        _model.getReportCFG(new MFRModel.GetReportCFGCallBack() {
            
            @Override
            public void onSucc(List<ReportEntity> reportEntitys) {
                new ReportMFRDialog(MFRActivity.this, reportEntitys).setCallBack(new ReportMFRDialog.CallBack() {
                    @Override
                    public void onReport(ReportEntity entiry) {
                        report(position,entiry);
                    }
                    @Override
                    public void onCancel() {
                    }
                }).show();
            }
            
            @Override
            public void onFail() {
                if(NetUtil.isConnected(MFRActivity.this)){
                    Tip.show(MFRActivity.this, R.string.tip_connect_failed);
                }else {
                    Tip.show(MFRActivity.this, R.string.tip_connect_disable);
                }
            }
        });
    }
    
    private void showAlerDialog(String msg, GmqAlertDialog.Callback callback) {
        // Every confirmation shares the same ok and cancel labels; only the message and callback
        // differ.
        GmqAlertDialog dialog = new GmqAlertDialog(this, msg, getString(R.string.mfr_alert_ok), 
                getString(R.string.mfr_alert_cancel), callback);
        dialog.show();
    }
    
    private void initView() {
        initListView();
        initBack();
        initClear();
        initGetDataTipsShow();
    }
     
    private void initBack() {
        ImageButton back = (ImageButton) findViewById(R.id.message_friend_request_title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void initClear() {
        ImageButton clearBtn = (ImageButton) findViewById(R.id.message_friend_request_title_btn_clear);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goClear();
            }
        });
    }
    
    private void initListView() {
        
        // The top action reloads the first page and the bottom action loads the next one; both go
        // through getNetworkDataAndShow.
        _listView = (ScrollListView) findViewById(R.id.message_friend_request_list);
        _listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            
            @Override
            public void onTopAction() {
                getNetworkDataAndShow(true);
            }
            
            @Override
            public void onBottomAction() {
                getNetworkDataAndShow(false);
            }
        });
        // The adapter is set on the inner list returned by getRefreshableView, not on the refresh
        // wrapper.
        _listView.getRefreshableView().setAdapter(_adpater);
    }
    
    private void initGetDataTipsShow() {
        View view = findViewById(R.id.message_friend_request_layout_null);
        // If the tips helper cannot be built, the tip setup below is skipped.
        try {
            _dataTipsBusiness = new PageDataTipsViewBusiness(view);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        _dataTipsBusiness.setNullTips(getString(R.string.mfr_null_tips));
        _dataTipsBusiness.setNullIcon(R.drawable.img_tips_default);
        _dataTipsBusiness.setErrorTips(getString(R.string.get_data_error_drop));
        _dataTipsBusiness.setErrorIcon(R.drawable.img_tips_default);
        // No action is attached to the empty state.
        _dataTipsBusiness.setNullActionCallback(null);
    }
    
    
    /**
     * Acts only when no rows are shown; with rows on screen a failure leaves them as they are. The
     * list is hidden only when the tips helper has an error action callback.
     */
    private void showError() {
        if(_itemList == null || _itemList.size() <= 0){
            if(_dataTipsBusiness != null) {
                _dataTipsBusiness.showError();
            }
            if(_dataTipsBusiness.hasErrorActionCallBack()){
                _listView.setVisibility(View.GONE);
            } else {
                _listView.setVisibility(View.VISIBLE);
            }
            
        }
        
    }
    
    /**
     * Shows the empty tip; the list is hidden only when the helper has a null action callback.
     */
    private void showNullView(){
        if(_dataTipsBusiness != null) {
            _dataTipsBusiness.showNull();
        }
        if(_dataTipsBusiness.hasNullActionCallBack()) {
            _listView.setVisibility(View.GONE);
        } else {
            _listView.setVisibility(View.VISIBLE);
        }
    }
    
    private void showListView() {
        if(_dataTipsBusiness != null) {
            _dataTipsBusiness.hide();
        }
        _listView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Picks the empty view or the list from the current size of _itemList.
     */
    private void showData() {
        if(_itemList.size() <= 0){
            showNullView();
        } else {
            showListView();
        }
    }
    
    /**
     * The loading tip appears only over an empty list, so a refresh does not cover rows already
     * shown.
     */
    private void showLoading() {
        if(_itemList == null || _itemList.size() <= 0) {
            if(_dataTipsBusiness != null) {
                _dataTipsBusiness.showLoading();
            }
        }
    }
    private void hideLoading() {
        if(_dataTipsBusiness != null) {
            _dataTipsBusiness.hide();
        }
    }
    
    /**
     * Recomputes the empty or list state from the whole list, whatever count is passed in.
     */
    private void showListDataAdd(int addSize) {
        showData();
    }
    
    private void getNetworkDataAndShow(final boolean isOnTop) {
        // Puts the list view into its top or bottom loading state first, so each path below must
        // end it with a success, failure or complete call.
        if (isOnTop) {
            _listView.onTopAction();
        } else {
            _listView.onBottomAction();
        }
        
        // When offline, the pending refresh is failed at once and no request is sent.
        if(!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_connected);
            showError();
            if(isOnTop){
                _listView.onTopActionFailed();
            }else{
                _listView.onBottomActionFailed();
            }
            hideLoading();
            return;
        }
        // A top load sends an empty beforeId for the first page. A bottom load with 10 rows shown
        // sends the id of the entry at index 9, asking for up to EACH_GET_NUM entries after it.
        String beforeId = "";
        if(!isOnTop && _itemList.size() > 0) {
            beforeId = _itemList.get(_itemList.size() - 1).id;
        }
        _model.getFromNetwork(isOnTop, beforeId, EACH_GET_NUM,new MFRModel.GetCallback() {

            @Override
            public void onSucc(List<MFRItem> itemList) {
                // Responses can arrive after the activity has closed; each callback then returns
                // early and touches no views.
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                // A null list counts as a failure, while an empty list is a success that adds
                // nothing.
                if(itemList == null) {
                    SwitchLogger.e(LOG_TAG, "getFromNetwork fail, no data return");
                    showError();
                    if(isOnTop){
                        _listView.onTopActionFailed();
                    }else{
                        _listView.onBottomActionFailed();
                    }
                    return ;
                }
                
                // A top load replaces the rows and a bottom load appends. With 10 rows shown, a
                // bottom page of 4 gives 14 rows, and a top page of 10 gives 10.
                if (isOnTop) {
                    _itemList.clear();
                }
                _itemList.addAll(itemList);
                
                if(isOnTop){
                    _adpater.notifyDataSetChanged();
                    // The list view is told how many rows the page returned, not the new total.
                    _listView.onTopActionSuccess(itemList.size());
                }else{
                    _adpater.notifyDataSetChanged();
                    _listView.onBottomActionSuccess(itemList.size());
                }
                showListDataAdd(itemList.size());
            }

            @Override
            public void onIgnore() {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                _adpater.notifyDataSetChanged();
                _listView.onRefreshComplete();
            }

            @Override
            public void onFail() {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                showError();
                if(isOnTop){
                    _listView.onTopActionFailed();
                }else{
                    _listView.onBottomActionFailed();
                }
                // A failure keeps the rows already shown and only shows the server-busy tip.
                Tip.show(MFRActivity.this, R.string.server_busy);
            }
        });
    }
    
    private void start() {
        // Cached entries are shown at once; the network load below still runs and replaces them
        // when it succeeds.
        if (_model.hasCache()) {
            List<MFRItem> itemList = _model.getFromCache();
            _itemList.addAll(itemList);
            showListDataAdd(itemList.size());
        } else {
            // With no cache the list starts empty, so the loading tip is shown until the first
            // page arrives.
            _adpater.notifyDataSetChanged();
             _listView.onRefreshComplete();
             showLoading();
        }
        getNetworkDataAndShow(true);
    }
    
    /**
     * 接受好友请求
     */
    private void accept(final int position, final MFRItem item) {
        // Unlike ignore and report, accept does not check the position and works on the item
        // itself.
        if(!NetUtil.isConnected(this)){
            Tip.show(this, R.string.network_not_connected);
            return;
        }
        // The loading dialog opened here is cancelled in both callbacks.
        GmqLoadingDialog.create(this);
        _logic.accept(item, new MFRLogic.Callback() {
            
            @Override
            public void onSucc() {
                SwitchLogger.d(LOG_TAG, "accept friend request succ");
                
                // The entry is looked up again, since the list may have shifted while the request
                // was in flight; the cache slot and the row follow the entry's current index.
                int index = _itemList.indexOf(item);
                if (index >= 0) {
                    // If the entry has left the list, neither the cache nor a row is marked, but
                    // the tip, friend sync and chat tip still happen.
                    _model.setAcceptedInCache(index);
                    _itemList.get(index).accepted = true;
                }
                _adpater.notifyDataSetChanged();
                GmqLoadingDialog.cancel();
                Tip.show(MFRActivity.this, R.string.mfr_accept_succ);
                
                // 要通知好友列表、私信列表要重新获取数据
                MineFriendModel.instance().syncFromNet(true);
                addAcceptTipsInTalkModel(item.userId, item.name);
            }
            
            @Override
            public void onFail(int ret) {
                SwitchLogger.e(LOG_TAG, "accept friend request fail, ret=" + ret);
                
                if (ERR_OWN_FRIEND_LIMIT == ret) {
                    Tip.show(MFRActivity.this, R.string.mfr_own_friend_limit);
                } else if (ERR_OTHER_FRIEND_LIMIT == ret) {
                    Tip.show(MFRActivity.this, R.string.mfr_other_friend_limit);
                } else if (ERR_ALREADY_FRIEND == ret) {
                    Tip.show(MFRActivity.this, R.string.mfr_already_friend);
                } else if (ERR_IN_OTHER_BLACK_LIST == ret) {
                    Tip.show(MFRActivity.this, R.string.mfr_rejected_by_other);
                } else if (ERR_IN_SYS_BLACK_LIST == ret || ERR_NOT_ALLOWED_SPEAK == ret) {
                    Tip.show(MFRActivity.this, R.string.mfr_rejected_by_sys);
                } else if (ERR_IN_YOUR_BLACK_LIST == ret) {
                    Tip.show(MFRActivity.this, R.string.mfr_in_your_black_list);
                } else {
                    Tip.show(MFRActivity.this, R.string.server_busy);
                }
                
                GmqLoadingDialog.cancel();
            }
        });
    }
    
    /**
     * After an accept, adds a local tip message to the new friend's chat, makes it that
     * conversation's latest message and clears its unread count, so the tip does not show as
     * unread.
     */
    private void addAcceptTipsInTalkModel(String userId, String userName) {
        String msgTxt = "你已添加了【" + userName + "】现在可以开始聊天了";
        TalkMsgItem tmi = GmqTalkClient.createTipTmi(userId, msgTxt);
        TalkModel.instance().addMsg(tmi);
        
        // Uses the tip's recipient id and send time; the other fields are empty strings or zero.
        LatestMsgEntity lm = new LatestMsgEntity(tmi.toUid, "", tmi.sendTime, 0, 0, "", 0);
        TalkModel.instance().setLatestMsg(lm);
        TalkModel.instance().clearUnreadCount(userId);
    }
    
    /**
     * 忽略好友请求
     */
    private void ignore(final int position, final boolean addToBlackList) {
        // The position comes from a row, and the list can change before the user confirms; a
        // position outside the list shows the data-updated tip instead.
        if (position < 0 || position >= _itemList.size()) {
            Tip.show(this, R.string.data_updated);
            return;
        }
        
        if(!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_connected);
            return;
        }
        
        SwitchLogger.d(LOG_TAG, "ignore, position=" + position + ",addToBlackList=" + addToBlackList);
        // The entry is captured now so that the success callback removes this exact entry.
        final MFRItem item = _itemList.get(position);
        _logic.ignore(position,_itemList.get(position), addToBlackList, new MFRLogic.Callback() {
            
            @Override
            public void onSucc() {
                if (isFinishing()) {
                    return;
                }
                
                // Removes the entry itself, so a list change during the request cannot remove a
                // different entry.
                _itemList.remove(item);
                _adpater.notifyDataSetChanged();
                _listView.onRefreshComplete();
                if (addToBlackList) {
                    // After blocking, the block list ids are also synced from the network.
                    MBILModel.instance().syncIdListFromNetwork(true);
                    Tip.show(MFRActivity.this, R.string.mfr_add_to_black_list_succ);
                } else {
                    Tip.show(MFRActivity.this, R.string.mfr_ignore_succ);
                }
            }
            
            @Override
            public void onFail(int ret) {
                if (isFinishing()) {
                    return;
                }
                
                SwitchLogger.e(LOG_TAG, "ignore friend request fail, ret=" + ret);
                Tip.show(MFRActivity.this, R.string.mfr_operate_fail);
            }
        });
    }
    
    private void report(final int position,ReportEntity entiry) {
        // Same stale-position check as ignore, since the list can change while the report dialog
        // is open.
        if (position < 0 || position >= _itemList.size()) {
            Tip.show(this, R.string.data_updated);
            return;
        }
        
        if(!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_connected);
            return;
        }
        
        GmqLoadingDialog.create(this);
        // Captured so that either callback acts on the reported entry, not on whatever now sits at
        // position.
        final MFRItem reportItem = _itemList.get(position);
        _logic.report(position, entiry, _itemList.get(position), new MFRLogic.Callback() {
            
            @Override
            public void onSucc() {
                if (isFinishing()) {
                    return;
                }
                GmqLoadingDialog.cancel();
                _itemList.remove(reportItem);
                _adpater.notifyDataSetChanged();
                _listView.onRefreshComplete();
                Tip.show(MFRActivity.this, R.string.mfr_report_succ);
            }
            
            @Override
            public void onFail(int ret) {
                if (isFinishing()) {
                    return;
                }
                GmqLoadingDialog.cancel();
                
                // On code 38 the entry is removed from both the model cache and the list, and the
                // repeat-report tip is shown; a plain success removes it only from the list.
                if(ret == 38){
                    MFRItem item = reportItem;
                    _model.removeFromCach(item);
                    _itemList.remove(item);
                    _adpater.notifyDataSetChanged();
                    Tip.show(MFRActivity.this, R.string.mfr_report_repeat);
                }else{
                    Tip.show(MFRActivity.this, R.string.mfr_report_fail);
                }
                
            }
        });
    }
    
    private void goClear() {
        // With nothing to clear, a tip is shown and no dialog opens.
        if(_itemList == null || _itemList.size() == 0) {
            Tip.show(this, R.string.mfr_clear_null);
            return;
        } else {
            showAlerDialog(getString(R.string.mfr_alert_msg_clear), new GmqAlertDialog.Callback() {
                
                @Override
                public boolean onOk() {
                    clear();
                    return false;
                }
                
                @Override
                public void onCancel() {
                }
            });
        }
    }
    
    /**
     * Asks MFRLogic to clear every request; rows are removed only after the server succeeds, and a
     * failure leaves the list as it was.
     */
    private void clear() {
        if(!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_connected);
            return;
        }
        
        GmqLoadingDialog.create(this);
        _logic.clearAllMsg(new MFRLogic.Callback() {
            
            @Override
            public void onSucc() {
                _itemList.clear();
                 _adpater.notifyDataSetChanged();
                _listView.onRefreshComplete();
                
                GmqLoadingDialog.cancel();
                Tip.show(MFRActivity.this, R.string.mfr_clear_succ);
                // The empty view is shown directly here because this path does not go through
                // showData.
                showNullView();
            }

            @Override
            public void onFail(int ret) {
                GmqLoadingDialog.cancel();
                Tip.show(MFRActivity.this, R.string.mfr_clear_fail);
            }
            
        });
    }
    
}
