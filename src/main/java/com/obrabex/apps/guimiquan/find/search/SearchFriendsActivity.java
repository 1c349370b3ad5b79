/*
 * Screen that searches for users by the ID typed into a text box and lists the matches. The search
 * button calls search(), which checks the trimmed input, hides the keyboard and passes a callback
 * to SearchFriendsModel. That callback parses the JSON through the model, refills the shared
 * listData and redraws the list via showListView(). The adapter is built over the same listData
 * instance, so refilling it in place keeps the adapter rows and the item-click lookup in step.
 * Tapping a row opens that user's zone page by the entity's id, and a text watcher shows the clear
 * button only while the box holds text.
 */
package com.obrabex.apps.guimiquan.find.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendsActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText inputEditText;
    private ImageButton delInputBtn;
    
    private SearchFriendsModel model;
    
    private ScrollListView scrollListView;
    private ListView listView;
    private SearchFriendsListAdapter listAdapter;
    /**
     * This list is created once and only changed in place with clear and addAll, never reassigned.
     * The adapter and the click listener therefore always hold the same list.
     */
    private ArrayList<SearchFriendsEntity> listData = new ArrayList<SearchFriendsEntity>();
    
    /**
     * Made visible with the "no result" text whenever a search leaves listData empty.
     */
    private TextView resultNullTipTxt;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);
        initView();
    }
    
    private void initView(){
        findViewById(R.id.search_friends_title_btn_back).setOnClickListener(this);
        findViewById(R.id.search_friends_btn).setOnClickListener(this);
        delInputBtn = (ImageButton) findViewById(R.id.search_friends_del_input_btn);
        delInputBtn.setOnClickListener(this);
        inputEditText = (EditText)findViewById(R.id.seach_friends_edt_search);
        inputEditText.addTextChangedListener(new InputTextWatcher());
        
        resultNullTipTxt = (TextView) findViewById(R.id.search_friends_result_null_tips);
        
        initListView();
        model = new SearchFriendsModel(this);
    }
    
    private void initListView(){
        scrollListView = (ScrollListView) findViewById(R.id.search_friends_listview);
        listView = scrollListView.getRefreshableView();
        scrollListView.disableFoot(false);
        scrollListView.disableHead(false);
        initListViewAdapter();
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into listData, which matches the
                // adapter's getItem mapping.
                SearchFriendsEntity entity = listData.get(position);
                goPersonZone(entity.getId());
            }
        });

    }
    
    private void goPersonZone(String id){
        // The false is passed through unchanged to the zone jump; its meaning lies in
        // ActivityJump.
        ActivityJump.startActivityToZoneMain(this, id, ZoneMainActivity.FROM_ACTIVITY_SEARCHGIRLS, false);
    }
    

    private void initListViewAdapter(){
        listAdapter = new SearchFriendsListAdapter(this, listData);
        listView.setAdapter(listAdapter);
    }
    
    /**
     * listAdapter is already set by initListView, so the else branch is what normally runs. It
     * points the adapter at listData again (the same instance) and notifies it so the rows are
     * rebound.
     */
    private void showListView(){
        setViewShow();
        if (null == listAdapter) {
            initListViewAdapter();
        } else {
            listAdapter.setListData(listData);
            listAdapter.notifyDataSetChanged();
        }
        
        SwitchLogger.d("ulex", "size="+listData.size());
    }
    
    private void setViewShow(){
        // An empty list shows the tip. For example, a response with a non-zero ret is parsed to
        // null, which leaves zero entities and shows the tip.
        if (null == listData || listData.size() == 0) {
            resultNullTipTxt.setVisibility(View.VISIBLE);
            resultNullTipTxt.setText(R.string.result_search_null);
        } else {
            resultNullTipTxt.setVisibility(View.GONE); 
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.search_friends_title_btn_back:
            GmqUtil.hideSoftInput(SearchFriendsActivity.this, inputEditText);
            finish();
            break;
        case R.id.search_friends_del_input_btn:
            // Clearing the text triggers InputTextWatcher, which hides this button. The keyboard
            // is then reopened so the user can type again.
            inputEditText.setText("");
            GmqUtil.showSoftInput(SearchFriendsActivity.this, inputEditText);
            break;
        case R.id.search_friends_btn:
            search();
            // This event is counted after every tap on the search button, including taps where
            // search() stops early on empty input.
            MtaNewCfg.count(this, "v180_search_friend");
            break;
        default:
                break;
        }
        
    }
    
    private void search(){
        
        // Trimming makes whitespace-only input count as empty. For example, "  " becomes "", which
        // shows the tip and sends no request.
        String searchContent = inputEditText.getText().toString().trim();
        if("".equals(searchContent)){
            Tip.show(this, "请输入闺蜜号");
        }else{
            GmqUtil.hideSoftInput(SearchFriendsActivity.this, inputEditText);
            // The model opens the loading dialog only after its network and login checks pass, and
            // both callbacks below cancel it.
            model.search(searchContent, new HttpRequestHelper.Callback() {
                
                @Override
                public void onSuccess(Object obj) {
                    // The parser returns null when ret is non-zero or parsing fails; that outcome
                    // is handled as an empty result.
                    listData.clear();
                    if (obj != null) {
                        listData.addAll((ArrayList<SearchFriendsEntity>)obj);
                    }
                    SwitchLogger.d("ulex", "siez::::::::"+listData.size());
                    
                    showListView();
                    GmqLoadingDialog.cancel();
                }
                
                @Override
                public Object doParse(JSONObject result) throws JSONException {
                    // Delegates to the model's parser, which yields either a list of entities or
                    // null.
                    return model.parseSearchFriendsEntity(result);
                }
                
                @Override
                public void onError(int code) {
                    // On error, listData is left untouched, so the previous results stay on
                    // screen.
                    Tip.show(SearchFriendsActivity.this, R.string.network_exception);
                    GmqLoadingDialog.cancel();
                }
            });
            
        }
        
    }
    
    /**
     * 搜索框内容变化监听，控制删除按钮的显示与隐藏
     */
    private class InputTextWatcher implements TextWatcher{

        @Override
        public void afterTextChanged(Editable s) {
            // Typing one character shows the clear button, and deleting the last character hides
            // it again.
            if(s.length() > 0){
                delInputBtn.setVisibility(View.VISIBLE);
            }else{
                delInputBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            
        }
        
    }


}
