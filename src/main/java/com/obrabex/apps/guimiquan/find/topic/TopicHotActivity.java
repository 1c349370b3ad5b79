/*
 * Shows the hot-topic list. onCreate wires the header, the tip view and a TopicAdapter over this
 * activity's own list, then runs the first load. Each load empties the list, shows the loading tip
 * and asks TopicLogic for hot topics. A reply fills the list or shows the empty tip, and a failure
 * shows the error tip, whose action retries. The header refresh button and that retry both rerun
 * the same load, and a request counter lets only the newest reply change the screen.
 */
package com.obrabex.apps.guimiquan.find.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimishuo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicHotActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private TopicAdapter adapter;
    private List<MainTopicEntity> list = new ArrayList<MainTopicEntity>();
    private TopicLogic logic;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    private View tipsView;

    /**
     * Starts null and is set from each reply's "track" field in doParse. getData never resets it,
     * so every later load, including a refresh, sends the last value received.
     */
    private String track;

    /**
     * Every getData call bumps this. For example, two quick refreshes give seq 1 and 2; when the
     * reply for 1 arrives it no longer matches and is dropped.
     */
    private int requestSeq;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_topic_hot);
        init();
        getData();
    }

    private void init() {
        initViews();
        // This runs before getData, so the tips helper, the logic object and the adapter all exist
        // before the first load uses them.
        setupPageDataTips();
        logic = new TopicLogic(this);
        setupViews();
    }

    private void setupViews() {
        adapter = new TopicAdapter(this, list);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.head_title_txt)).setText(R.string.topic_hot_topic);
        findViewById(R.id.head_title_btn_back).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.head_title_btn_submit)).setImageResource(R.drawable.title_btn_refresh_selector);
        findViewById(R.id.head_title_btn_submit).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.topic_hot_listview);
        tipsView = findViewById(R.id.topic_hot_layout_data_tips);
    }

    private void setupPageDataTips() {
        // Any exception here is only printed, so the field may stay null; getData checks for null
        // before the loading and hide calls.
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
            pageDataTipsViewBusiness.setNullTips("暂无圈子，请查看其他内容");
            pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
            pageDataTipsViewBusiness.setErrorTips(getString(R.string.network_exception));
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

                @Override
                public void onAction() {
                    getData();
                }
            });
            // An empty listener makes the tip view clickable, so taps on it are taken and do
            // nothing. Reloading from the error state goes through the error action instead.
            tipsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears and redraws first, so stale rows never show beside the loading tip. Only the reply to
     * the latest refresh is applied.
     */
    private void getData() {
        final int seq = ++requestSeq;
        // The list is cleared and the adapter notified together, so the adapter's count matches
        // the emptied list before the new request starts.
        list.clear();
        adapter.notifyDataSetChanged();
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.showLoading();
        }
        logic.getHotTopic(track, new HttpRequestHelper.Callback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object object) {
                if (seq != requestSeq) {
                    return;
                }
                List<MainTopicEntity> tempList = (List<MainTopicEntity>) object;
                listView.setVisibility(View.VISIBLE);
                if (null != pageDataTipsViewBusiness) {
                    pageDataTipsViewBusiness.hide();
                }
                // An empty reply leaves the list empty and shows the empty tip in place of rows.
                if (0 != tempList.size()) {
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                } else {
                    pageDataTipsViewBusiness.showNull();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (seq != requestSeq) {
                    return;
                }
                pageDataTipsViewBusiness.showError();
            }

            @Override
            public Object doParse(JSONObject object) throws JSONException {
                track = object.getString("track");
                // Type 1 marks every parsed entity as hot, which makes TopicItemView show the
                // focus and post counts instead of the introduction.
                return logic.doParseMainTopicList(object, 1);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_title_btn_back:
            finish();
            break;
        case R.id.head_title_btn_submit:
            // A refresh reruns the full load, clearing the current rows first.
            getData();
            break;
        default:
            break;
        }
    }
}
