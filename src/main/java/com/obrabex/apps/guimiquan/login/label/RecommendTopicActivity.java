/*
 * Screen that lists recommended topics, routes focus actions through RecommendFocusLogic, and only
 * lets the user move on once at least one topic id is recorded. Data flows from
 * LabelModel.recommendTopicList into the list the adapter renders; row clicks and the adapter's
 * buttons share one callback, whose success paths update the static focusIdMap and redraw the
 * list. The data-tips view switches between loading, error, empty and hidden, with the scroll view
 * hidden or shown to match. Submitting saves the login, opens MainActivity and clears focusIdMap;
 * backing out asks for confirmation first.
 */
package com.obrabex.apps.guimiquan.login.label;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ScrollInsideListView;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐关注圈子界面
 */
public class RecommendTopicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ids of topics focused on this screen, keyed and valued by the id itself; being static, it
     * outlives any one instance and is emptied only when submit goes through to the main screen.
     */
    public static Map<String, String> focusIdMap = new HashMap<String, String>();

    private final String LOG_TAG = RecommendTopicActivity.class.getSimpleName();

    /**
     * Same list object the adapter holds, refilled in place so notifyDataSetChanged shows new
     * data.
     */
    private List<RecommendTopicEntity> list = new ArrayList<RecommendTopicEntity>();
    
    private ScrollView scrollView = null;
    
    private RecommendTopicAdapter adapter = null;
    
    private PageDataTipsViewBusiness _pageDataTipsViewBusiness = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_topic);
        
        // The tips view must exist before initData, whose showLoading shows it; isNextBatch is
        // still false here, so the first load passes false.
        initDataTips();
        initView();
        initData(isNextBatch);
    }
    
    private RecommendTopicFocusCallback callback = null;
    private void initView() {
        ScrollInsideListView listView = (ScrollInsideListView) findViewById(R.id.interest_topic_listview);
        scrollView = (ScrollView) findViewById(R.id.interest_topic_scroll);
        findViewById(R.id.interest_topic_batch_btn).setOnClickListener(this);
        findViewById(R.id.head_title_btn_submit).setOnClickListener(this);
        findViewById(R.id.head_title_btn_back).setOnClickListener(this);
        TextView titleTextView = (TextView) findViewById(R.id.head_title_txt);
        titleTextView.setText("关注感兴趣的圈子");
        adapter = new RecommendTopicAdapter(this, list);
        callback = new RecommendTopicFocusCallback();
        adapter.setCallback(callback);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position indexes list directly because the adapter renders that same list.
                RecommendTopicEntity entity = list.get(position);
                if(null != callback) {
                    // Row clicks use the same RecommendFocusLogic and callback as the adapter's
                    // button, so both paths update focusIdMap alike.
                    RecommendFocusLogic logic = new RecommendFocusLogic(RecommendTopicActivity.this, entity, callback);
                    logic.onFoucs();
                }
            }
        });
        
    }
    
    private void scrollViewMoveToTop() {
        scrollView.smoothScrollTo(0, 0);
    }
    
    private boolean isNextBatch = false;
    /**
     * Scrolls to the top and shows loading, then on success replaces the list or shows the empty
     * state, and on failure logs ret and shows the retry state.
     */
    private void initData(boolean isNextBatch) {
        scrollViewMoveToTop();
        showLoading();
        LabelModel model = LabelModel.getInstance();
        model.recommendTopicList(this, isNextBatch, new LabelModel.RecommendTopicListCallback() {
            
            @Override
            public void onSuccess(List<RecommendTopicEntity> tempList) {
                // Cleared before the size check, so an empty result also drops the previous batch.
                list.clear();
                if(tempList.size() <= 0) {
                    showIfNull();
                }else {
                    list.addAll(tempList);
                    showData();
                    adapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void onFailed(int ret) {
                SwitchLogger.e(LOG_TAG, "RecommendTopicActivity init data failed ret:" + ret);
                showError(ret);
            }
        });
    }

    private void initDataTips(){
        View necessaryTipView = findViewById(R.id.gms_interest_topic_layout_data_tips);
        // Construction failures are only printed; every state helper checks for null, so the
        // screen then runs without tips.
        try {
            _pageDataTipsViewBusiness = new PageDataTipsViewBusiness(necessaryTipView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showScrollView() {
        scrollView.setVisibility(View.VISIBLE);
    }
    
    private void hideScrollView() {
        scrollView.setVisibility(View.GONE);
    }
    
    private void showLoading() {
        if(null != _pageDataTipsViewBusiness){
            _pageDataTipsViewBusiness.showLoading();
        }
        hideScrollView();
    }
    
    private void showData() {
        if(null != _pageDataTipsViewBusiness){
            _pageDataTipsViewBusiness.hide();
        }
        showScrollView();
    }
    
    /**
     * Shows the response tip for ret, then, if the tips view exists, a retry state whose action
     * reruns initData with the current isNextBatch, so a failed batch change retries with true.
     */
    private void showError(int ret){
        ResponseRetTips.resRet(this, ret + "");
        if(null != _pageDataTipsViewBusiness){
            hideScrollView();
            PageDataTipsViewBusiness.DataState dataState = new PageDataTipsViewBusiness.StateBuilder()
                .setIconId(R.drawable.img_tips_default)
                .setTips("加载出错了(⊙o⊙)哦")
                .setActionTips("点击重新加载")
                .setCallBack(new PageDataTipsViewBusiness.CallBack() {
                    @Override
                    public void onAction() {
                        initData(isNextBatch);
                    }
                }).create();
            _pageDataTipsViewBusiness.show(dataState);
        }
    }
    
    /**
     * Empty state carries no action callback, so it offers no retry.
     */
    private void showIfNull(){
        if(null != _pageDataTipsViewBusiness){
            hideScrollView();
            PageDataTipsViewBusiness.DataState dataState = new PageDataTipsViewBusiness.StateBuilder()
                .setIconId(R.drawable.img_tips_default)
                .setTips("没有更多可关注的推荐圈子啦，进入首页看看吧！")
                .create();
            _pageDataTipsViewBusiness.show(dataState);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.interest_topic_batch_btn:
            MtaNewCfg.count(this, "v130_careCircle_changeClick");
            // Never reset to false afterwards, so later retries also pass true.
            isNextBatch = true;
            initData(isNextBatch);
            break;
            
        case R.id.head_title_btn_back:
            backClick();
            break;
            
        case R.id.head_title_btn_submit:
            submit();
            break;
            
        default:
            break;
        }
    }

    /**
     * Checks in order for at least one id in focusIdMap, then a connection, showing a tip for the
     * first check that fails.
     */
    public void submit() {
        if (focusIdMap.size() <= 0) {
            Tip.show(this, "至少要选择一个关注的圈子哦~！");
        } else if (!NetUtil.isConnected(this)) {
            Tip.show(this, getString(R.string.network_not_connected));
        } else {
            startMainActivity();
        }
    }
    
    /**
     * Order: save login info, call onLogon and set the user label tag, start MainActivity, set
     * RESULT_OK, then clear focusIdMap before finishing so a later visit starts with no
     * selections.
     */
    private void startMainActivity() {
        if (!isFinishing()) {
            GmqLoadingDialog.create(this);
            LoginBusiness loginBusiness = new LoginBusiness(this);
            loginBusiness.saveLoginInfo(this, GmqApplication.account);
            loginBusiness.onLogon();
            SharedPerferencesUtils.initPerferencesUtils(this).setUserLabelTag(true);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            setResult(RESULT_OK);
            focusIdMap.clear();
            GmqLoadingDialog.cancel();
            finish();
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is consumed and sent to the confirmation dialog; its
        // ACTION_UP and all other keys go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backClick();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    private void backClick() {
        // Cancel leaves the screen as is; OK finishes the activity unless it is already finishing.
        GmqAlertDialog alertDialog = new GmqAlertDialog(this, "选好标签后，就可关注好多好玩的圈子啦，确定要返回吗？", "确 定", "取消", new GmqAlertDialog.Callback() {
            
            @Override
            public void onCancel() {
            }
            
            @Override
            public boolean onOk() {
                if(!RecommendTopicActivity.this.isFinishing()) {
                    RecommendTopicActivity.this.finish();
                }
                return false;
            }
        });
        alertDialog.setCancelble(false);
        alertDialog.show();
    }
    public static interface FocusCallback {
        public void onFocus();
    }
    
    /**
     * On success, adds or removes the id in focusIdMap and redraws the list; failure callbacks
     * change nothing here.
     */
    private class RecommendTopicFocusCallback implements RecommendFocusLogic.BaseFocusCallback {
        @Override
        public void onFocusSuccess(String id) {
            // The containsKey guards make a repeated or unknown id harmless.
            if(!focusIdMap.containsKey(id)) {
                focusIdMap.put(id, id);
            }
            adapter.notifyDataSetChanged();
        }
        
        @Override
        public void onFocusFailed(int ret) {
        }
        
        @Override
        public void onCancelFocusSuccess(String id) {
            if(focusIdMap.containsKey(id)) {
                focusIdMap.remove(id);
            }
            adapter.notifyDataSetChanged();
        }
        
        @Override
        public void onCancelFocusFailed(int ret) {
        }
        
    } 
}
