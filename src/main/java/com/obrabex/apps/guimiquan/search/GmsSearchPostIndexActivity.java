/*
 * Screen for searching posts by keyword and paging through the results. A search from the button
 * or the keyboard trims the input, counts analytics and calls dataRefresh, which asks
 * GmsSearchPostLogic for the first page; reaching the bottom of the list calls dataGetMore for the
 * next page. Both requests share searchContent and track: each response's parse step stores the
 * server's track, the next-page request sends it back, and a new search resets it. Results go into
 * mainList, which backs both the adapter and the item click listener, and setViewShow swaps the
 * list for a tips text whenever it is empty.
 */
package com.obrabex.apps.guimiquan.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.commonList.MainEntityAdapter;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GmsSearchPostIndexActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = GmsSearchPostIndexActivity.class.getSimpleName();
    
    /**
     * Input length limit handed to EditTextWatcher; onMaxLength below is what runs when it is
     * reached.
     */
    private final int INPUT_MAX_SIZE = 20;

    private ImageButton delInputBtn = null;
    private EditText searchEditText = null;

    private ScrollListView scrollListView = null;
    
    private TextView resultNullText = null;

    private GmsSearchPostLogic searchPostLogic = null;
    
    /**
     * A single shared list: the adapter and the item click listener both hold this object, so it
     * is only cleared and refilled in place and never reassigned.
     */
    private List<MainEntity> mainList = new ArrayList<MainEntity>();
    private MainEntityAdapter mainAdapter = null;

    /**
     * Keyword of the last submitted search. Refresh and load-more both use it, so paging continues
     * that search even if the text in the box has changed since.
     */
    private String searchContent = "";
    /**
     * Paging cursor from the server. It is cleared on each new search, overwritten by every parsed
     * response, and sent with the next load-more request.
     */
    private String track = "";
    /**
     * True until the first search is submitted; it chooses which analytics event name is counted
     * for searches and for leaving the screen.
     */
    private boolean searchFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gms_search_post_index);
        initView();
    }

    private void initView() {
        searchPostLogic = new GmsSearchPostLogic(this);

        findViewById(R.id.gms_search_post_title_btn_back).setOnClickListener(this);
        findViewById(R.id.gms_search_post_btn).setOnClickListener(this);

        
        delInputBtn = (ImageButton) findViewById(R.id.gms_search_post_del_input_btn);
        searchEditText = (EditText) findViewById(R.id.gms_search_post_edt_search);
        resultNullText = (TextView)findViewById(R.id.gms_search_post_result_null_tips);
        

        delInputBtn.setOnClickListener(this);
        // Tapping the title bar only hides the keyboard.
        findViewById(R.id.gms_search_post_title_layout).setOnClickListener(this);

        initListView();
        
        initSearchInputWatcher();
    }

    private void initSearchInputWatcher() {
        searchEditText.addTextChangedListener(new EditTextWatcher(INPUT_MAX_SIZE,
                new EditTextWatcher.Callback() {

                    @Override
                    public void onMaxLength(String maxString, int max) {
                        // Replaces the text with the truncated string the watcher supplies and
                        // puts the cursor at its end, so typing continues after the cut.
                        searchEditText.setText(maxString);
                        searchEditText.setSelection(maxString.length());
                        
                        String tips = "您输入的内容已经够多了，搜索一下试试看";
                        Tip.show(GmsSearchPostIndexActivity.this, tips);
                    }

                    @Override
                    public void onInput(String left, int length) {
                        // The clear button is visible only while the box still has text in it.
                        if (left.length() > 0) {
                            delInputBtn.setVisibility(View.VISIBLE);
                        }
                        else {
                            delInputBtn.setVisibility(View.GONE);
                        }

                    }
                }));
        
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus ){
                    searchEditText.setSelection(searchEditText.getText().toString().length());
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Both Next and Done submit the search and return true to consume the action; any
                // other action returns false and gets default handling.
                if( actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE ){
                    searchPost();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void initListView() {
        scrollListView = (ScrollListView) findViewById(R.id.gms_search_post_listview);

        mainAdapter = new MainEntityAdapter(this, mainList);

        // Pulling down reloads the first page of the current search; reaching the bottom loads the
        // next page using the saved track.
        scrollListView
                .setOnRefreshListener(new ScrollBase.OnRefreshListener() {

                    @Override
                    public void onTopAction() {
                        dataRefresh();
                    }

                    @Override
                    public void onBottomAction() {
                        dataGetMore();
                    }
                });
        scrollListView.getRefreshableView().setAdapter(mainAdapter);

        scrollListView.lockPullDownUntilRequestBack();

        // The click listener gets the same mainList object, so it always sees the items that are
        // currently shown.
        MainEntityItemClickListener itemClickListener = new MainEntityItemClickListener(this,
                mainList, 0, 24);
        scrollListView.getRefreshableView().setOnItemClickListener(itemClickListener);
        
        // 处理搜索框的键盘逻辑
        scrollListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard; returning false lets the list still
                // handle scrolling and item clicks.
                GmqUtil.hideSoftInput(GmsSearchPostIndexActivity.this, searchEditText);
                
                return false;
            }
        });
    }
    
    private void setViewShow(){
        // An empty result hides the list and shows tips. The wording depends on connectivity, so
        // being offline is not reported as "no matching content".
        if( mainList == null || mainList.size() == 0 ){
            scrollListView.setVisibility(View.GONE);
            resultNullText.setVisibility(View.VISIBLE);
            
            String nullTips = "没有相关内容，试试搜索其他内容";
            if( !NetUtil.isConnected(this) ){
                nullTips = "网络不给力，请检查您的网络";
            }
            resultNullText.setText(nullTips);
        }else{
            resultNullText.setVisibility(View.GONE);
            scrollListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gms_search_post_title_layout:
                GmqUtil.hideSoftInput(this, searchEditText);
                break;

            case R.id.gms_search_post_title_btn_back:
                // A different event is counted depending on whether a search was ever submitted
                // before leaving.
                if( searchFirst ){
                    //没有点击过搜索按钮
                    MtaNewCfg.count(this, "v191_return_searchpage_no");
                }else{
                    MtaNewCfg.count(this, "v191_return_searchresultpage");
                }
                GmqUtil.hideSoftInput(this, searchEditText);
                finish();
                break;

            case R.id.gms_search_post_del_input_btn:
                // Clears the box and reopens the keyboard so a new keyword can be typed right
                // away.
                searchEditText.setText("");
                GmqUtil.showSoftInput(this, searchEditText);
                break;

            case R.id.gms_search_post_btn:
                searchPost();
                break;
        }
    }

    private void searchPost() {
        String search = searchEditText.getText().toString();
        if (search == null) {
            search = "";
        }
        else {
            search = search.trim();
        }
        // A blank or whitespace-only input only shows a prompt: no request is made and searchFirst
        // stays unchanged. For example, "  abc " is trimmed to "abc" and searched.
        if( search.equals("") ){
            Tip.show(this, "请输入内容");
        }else{
            // Analytics separate the first search on this screen from later ones; searchFirst is
            // cleared afterwards, so all later searches count as searches from the result page.
            if( searchFirst ){
                MtaNewCfg.count(this, "v191_search_searchpage");
            }else{
                MtaNewCfg.count(this, "v191_search_searchresultpage");
            }
            searchFirst = false;
            GmqUtil.hideSoftInput(GmsSearchPostIndexActivity.this, searchEditText);
            
            // A new keyword starts paging over. track is cleared, and the loading dialog stays up
            // until a refresh callback or the offline branch cancels it.
            searchContent = search;
            track = "";
            GmqLoadingDialog.create(this, "搜索中...");
            dataRefresh();
        }
        
    }

    private void dataRefresh() {
        // Offline: no request is sent. The dialog is cancelled, and the failure path ends the pull
        // state and shows the network tips.
        if (!NetUtil.isConnected(this)) {
            String tips = getResources().getString(R.string.tip_connect_disable);
            Tip.show(this, tips);

            GmqLoadingDialog.cancel();
            dataRefreshFailed();
            return;
        }

        // Puts the list into its refreshing state; onTopActionSuccess or onTopActionFailed ends it
        // when the request comes back.
        scrollListView.onTopAction();

        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object result) {
                SwitchLogger.d(TAG, " refresh onSuccess");
                // Callbacks that arrive while the screen is finishing are dropped, so the views of
                // a closing activity are not touched.
                if( isFinishing() ){
                    return;
                }
                GmqLoadingDialog.cancel();
                // A null parse result takes the same path as a request error.
                if (result == null) {
                    onError(-1);

                } else {
                    @SuppressWarnings("unchecked")
                    List<MainEntity> tempList = (List<MainEntity>) result;
                    dataRefreshSuccess(tempList);
                }
            }

            @Override
            public void onError(int err) {
                if( isFinishing() ){
                    return;
                }
                GmqLoadingDialog.cancel();
                dataRefreshFailed();
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
            	// Runs while each response is parsed. track is stored before the entries are
            	// parsed, so even the first page sets the cursor for the following load-more.
            	track = JsonParamAnalyze.getString(json, "track");
                return searchPostLogic.parseSearchPost(searchContent, json);
            }
        };

        // The first page is always requested with an empty track, whatever value is stored.
        searchPostLogic.searchPost(searchContent, "", listener);
    }

    private void dataRefreshSuccess(List<MainEntity> tempList) {
        // A refresh replaces the list contents in place instead of appending to them.
        mainList.clear();
        mainList.addAll(tempList);
        
        // A result-found event is counted when entries arrived. An empty result is counted as
        // no-result only while online, so offline emptiness is not logged against the keyword.
        if( mainList == null || mainList.size() != 0 ){
            MtaNewCfg.count(this, "v191_searchresult_pv", "v191_searchresult_yes");
        }else{
            if( NetUtil.isConnected(this) ){
                MtaNewCfg.count(this, "v191_searchresult_pv", "v191_searchresult_no");
            }
        }
        
        setViewShow();
        mainAdapter.notifyDataSetChanged();
        scrollListView.onTopActionSuccess(tempList.size());

        // Scrolls back to the top so a new search starts at its first result.
        GmqUtil.listviewScrollToTop(scrollListView.getRefreshableView());
    }

    private void dataRefreshFailed() {
        scrollListView.onTopActionFailed();
        setViewShow();
    }

    private void dataGetMore() {
        if (!NetUtil.isConnected(this)) {
            String tips = getResources().getString(R.string.tip_connect_disable);
            Tip.show(this, tips);

            dataGetMoreFailed();
            return;
        }

        // Starts the bottom-loading state; dataGetMoreSuccess or dataGetMoreFailed ends it.
        scrollListView.onBottomAction();

        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object result) {
                // Unlike refresh, load-more shows no loading dialog, so there is nothing to cancel
                // here.
                if( isFinishing() ){
                    return;
                }
                if (result == null) {
                    onError(-1);

                } else {
                    @SuppressWarnings("unchecked")
                    List<MainEntity> tempList = (List<MainEntity>) result;
                    dataGetMoreSuccess(tempList);
                }
            }

            @Override
            public void onError(int err) {
                if( isFinishing() ){
                    return;
                }
                dataGetMoreFailed();
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
            	track = JsonParamAnalyze.getString(json, "track");
                return searchPostLogic.parseSearchPost(searchContent, json);
            }
        };

        // Sends the cursor stored from the previous response so the server returns the following
        // page.
        searchPostLogic.searchPost(searchContent, track, listener);
    }

    private void dataGetMoreSuccess(List<MainEntity> tempList) {
        // Appends to the entries already shown; because mainList is the adapter's list,
        // notifyDataSetChanged is enough to display them.
        mainList.addAll(tempList);

        mainAdapter.notifyDataSetChanged();
        
        scrollListView.onBottomActionSuccess(tempList.size());
        
        // An empty page marks the end of the results, and the list's no-data text is replaced with
        // a prompt to try another search.
        if( tempList.size() == 0 ){
            scrollListView.setNoDataString("没有更多了，试试搜索其他内容？");
        }
    }

    private void dataGetMoreFailed() {
        scrollListView.onBottomActionFailed();
        
        // Re-checks the empty or non-empty display, which matters when the list is still empty
        // after a failed load.
        setViewShow();
    }
}
