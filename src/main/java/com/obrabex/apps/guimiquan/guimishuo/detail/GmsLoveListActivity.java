/*
 * Screen listing the users who liked a post. It reads the post id and like count from the Intent
 * and shows the count in the title. It loads pages from URL_GET_LOVELIST through
 * HttpRequestHelper. getData with no beforeId reloads from the start and replaces the list; with a
 * beforeId it fetches the next page and appends. That same argument picks both the success path
 * and the failure path. _list is shared by the adapter, the row click handler and paging, and
 * tapping a row opens that user's zone page.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmsLoveListActivity extends Activity implements View.OnClickListener{
    
    /**
     * Intent extra keys the caller must supply: the post id as a String and the like count as an
     * int.
     */
    public static final String EXTRA_STRING_GMS_ID = "gms_id";
    public static final String EXTRA_INT_LOVE_NUM = "love_num";
    
    private static final String URL_GET_LOVELIST = ServerCfg.HOST + "/mobi/v6/stream/threads_good_users_list.json";
    
    private String _gmsId;
    private int _loveNum;
    
    /**
     * Backing list of the adapter; every change to it is followed by notifyDataSetChanged.
     */
    private List<GmsLoveUser> _list = new ArrayList<GmsLoveUser>();
    private ScrollListView _scrollListView;
    private BaseAdapter _adapter;
    private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gms_lovelist);
        
        // initData runs before initView because initHead reads _loveNum. initDataTips runs before
        // initView because initScrollView calls showLoading, which uses _pageDataTipsViewBusiness.
        initData();
        initDataTips();
        initView();
        
        MtaNewCfg.count(this, "v180_postDetail_lovelist");
    }

    private void initDataTips() {
        View view = findViewById(R.id.gms_lovelist_layout_data_tips);
        // If construction throws, the field stays null. Every user of it checks for null and then
        // just skips the tips view.
        try {
            _pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        _gmsId = getIntent().getStringExtra(EXTRA_STRING_GMS_ID);
        _loveNum = getIntent().getIntExtra(EXTRA_INT_LOVE_NUM, 0);
        // A count of zero or less, or a missing or empty id, shows a tip and finishes the
        // activity.
        if(_loveNum <= 0){
            Tip.show(GmsLoveListActivity.this, R.string.gms_lovelist_num_null);
            finish();
        }
        if(_gmsId == null || _gmsId.length() <= 0){
            Tip.show(GmsLoveListActivity.this, R.string.gms_lovelist_id_disavail);
            finish();
        }
    }

    private void initView() {
        initHead();
        initScrollView();
    }

    private void showLoading(){
        _scrollListView.setVisibility(View.GONE);
        if(_pageDataTipsViewBusiness != null){
            _pageDataTipsViewBusiness.showLoading();
        }
    }
    
    private void initHead() {
        ImageButton backBtn = (ImageButton)findViewById(R.id.head_title_btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        findViewById(R.id.head_title_btn_submit).setVisibility(View.GONE);
        TextView titleTxt = (TextView)findViewById(R.id.head_title_txt);
        // With a count of 7 the title reads as the label followed by "(7)".
        titleTxt.setText(getString(R.string.gms_lovelist) + "(" + _loveNum + ")");
    }

    private void initScrollView() {
        _scrollListView = (ScrollListView)findViewById(R.id.gms_lovelist_scroll);
        
        _adapter = new GmsLoveListAdapter(GmsLoveListActivity.this, _list);
        _scrollListView.getRefreshableView().setAdapter(_adapter);
        _scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Guards clicks on positions beyond the loaded data.
                if(position >= _list.size()){
                    SwitchLogger.e("GmsLoveListActivity", "listView onItemclick position out of list");
                    return;
                }
                GmsLoveUser user = _list.get(position);
                String zoneId = user.getUserId();
                // opened from the post's love list
                ActivityJump.startActivityToZoneMain(GmsLoveListActivity.this, zoneId, ZoneMainActivity.FROM_ACTIVITY_FAVLIST, false);
            }
        });
        
        _scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                dataRefresh();
            }
            
            @Override
            public void onBottomAction() {
                dataGetMore();
            }
        });
        
        // First load: hides the list behind the loading tip and requests the first page.
        showLoading();
        getData(null);
    }
    
    private void getData(final String beforeId){
        HashMap<String, String> reqMap = new HashMap<String, String>();
        // beforeid is sent only when non-empty; tid is always sent.
        if(beforeId != null && beforeId.length() > 0) reqMap.put("beforeid", beforeId);
        reqMap.put("tid", _gmsId);
        
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(GmsLoveListActivity.this, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object data) {
                List<GmsLoveUser> gmsLoveList = (List<GmsLoveUser>)data;
                if(beforeId != null && beforeId.length() > 0){
                    dataGetMoreSuccess(gmsLoveList);
                }
                else{
                    dataRefreshSuccess(gmsLoveList);
                }
                showData();
            }
            
            @Override
            public void onError(int status) {
                if(beforeId != null && beforeId.length() > 0){
                    dataGetMoreFailed();
                }
                else{
                    dataRefreshFailed();
                }
                showError(status);
            }
            
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                List<GmsLoveUser> gmsLoveList = new ArrayList<GmsLoveUser>();
                // A missing or non-array "data" throws JSONException, so the request goes down the
                // helper's error handling instead of onSuccess.
                JSONArray jsonArray = json.getJSONArray("data");
                for(int i = 0; i < jsonArray.length(); i++){
                    GmsLoveUser user = new GmsLoveUser(jsonArray.getJSONObject(i));
                    gmsLoveList.add(user);
                }
                return gmsLoveList;
            }
        });
        httpRequestHelper.startGetting(URL_GET_LOVELIST, reqMap);
    }
    
    /**
     * Pull-to-refresh: updates the list view's top state, then reloads from the first page.
     */
    protected void dataRefresh() {
        _scrollListView.onTopAction();
        getData(null);
    }

    /**
     * Replaces all loaded rows with the new page, then reports its size to the list view.
     */
    private void dataRefreshSuccess(List<GmsLoveUser> list){
        _list.clear();
        _list.addAll(list);
        _adapter.notifyDataSetChanged();
        showIfNull();
        _scrollListView.onTopActionSuccess(list.size());
    }
    
    private void dataRefreshFailed(){
        _scrollListView.onTopActionFailed();
    }
    
    private void dataGetMore(){
        _scrollListView.onBottomAction();
        String beforeId = null;
        // The next page is keyed by the last loaded user's id. A list ending with user "u42" sends
        // beforeid=u42. With an empty list beforeId stays null, which getData treats as a refresh.
        if(_list.size() > 0) beforeId = _list.get(_list.size() - 1).getUserId();
        getData(beforeId);
    }
    /**
     * Appends the page to the rows already loaded, unlike dataRefreshSuccess, which replaces them.
     */
    private void dataGetMoreSuccess(List<GmsLoveUser> list){
        _list.addAll(list);
        _adapter.notifyDataSetChanged();
        _scrollListView.onBottomActionSuccess(list.size());
        showData();
    }
    
    private void dataGetMoreFailed(){
        _scrollListView.onBottomActionFailed();
    }
    
    private void showData() {
        _scrollListView.setVisibility(View.VISIBLE); 
        if(_pageDataTipsViewBusiness != null){
            _pageDataTipsViewBusiness.hide();
        }
    }

    /**
     * Shows the list when it has rows. Otherwise it shows an empty-list tip in place of the list,
     * unless the tips view is missing.
     */
    private void showIfNull() {
        if(_list.size() > 0) {
            showData();
            return;
        }
        
        if(_pageDataTipsViewBusiness == null){
            return;
        }
        
        _scrollListView.setVisibility(View.GONE);
        PageDataTipsViewBusiness.DataState dataState = new PageDataTipsViewBusiness.StateBuilder().setIconId(R.drawable.img_tips_default)
            .setTips("爱心列表为空")
            .create();
        _pageDataTipsViewBusiness.show(dataState);
    }

    /**
     * The network tip always appears. The error view with a retry action replaces the list only
     * when nothing is loaded, and retrying restarts from the first page.
     */
    private void showError(int status) {
        Tip.show(GmsLoveListActivity.this, R.string.network_exception);
        
        if(_list.size() > 0){
            return;
        }
        
        if(_pageDataTipsViewBusiness == null){
            return;
        }
        
        _scrollListView.setVisibility(View.GONE);
        
        PageDataTipsViewBusiness.DataState dataState = new PageDataTipsViewBusiness.StateBuilder()
            .setIconId(R.drawable.img_tips_default)
            .setTips("加载出错").setActionTips("点击重新加载")
            .setCallBack(new PageDataTipsViewBusiness.CallBack() {
                
                @Override
                public void onAction() {
                    showLoading();
                    getData(null);
                }
            })
            .create();
        _pageDataTipsViewBusiness.show(dataState);
    }

    @Override
    public void onClick(View v) {
        // Only the head back button is handled; it closes the screen.
        switch(v.getId()){
        case R.id.head_title_btn_back:
            finish();
            break;
        default:
            break;
        }
    }
}
