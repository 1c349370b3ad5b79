/*
 * Shows the latest-topic list and is built the same way as the hot list. init wires the header,
 * the tip view and a TopicAdapter over this activity's own list, and onCreate then runs the first
 * load. Each load empties the list, shows the loading tip and calls TopicLogic.getLastTopic. A
 * reply fills the list or shows the empty tip, and a failure shows the error tip. The refresh
 * button, the error action and a tap on the tip view all rerun that load, and a request counter
 * drops replies to loads that were replaced by a newer one.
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

public class TopicLastActivity extends BaseActivity implements View.OnClickListener {

    private List<MainTopicEntity> list = new ArrayList<MainTopicEntity>();
    private TopicAdapter adapter;
    private ListView listView;
    private TopicLogic logic;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    private View tipsView;

    /**
     * Starts empty and takes the "track" value of each parsed reply. getData never resets it, so
     * later loads send the last value received.
     */
    private String track = "";

    /**
     * Each getData bumps this before sending its request, and each callback compares its captured
     * copy. With seqs 1 and 2 both in flight, only the reply carrying 2 is applied.
     */
    private int requestSeq;
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_topic_last);
        init();
        getData();
    }

    private void init() {
        initViews();
        // Must run after initViews, because both the helper and the click listener use the
        // tipsView found there.
        setupPageDataTips();
        logic = new TopicLogic(this);
        setupViews();
    }

    private void setupViews() {
        adapter = new TopicAdapter(this, list);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.head_title_txt)).setText(R.string.topic_last_topic);
        findViewById(R.id.head_title_btn_back).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.head_title_btn_submit)).setImageResource(R.drawable.title_btn_refresh_selector);
        findViewById(R.id.head_title_btn_submit).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.topic_last_listview);
        tipsView = findViewById(R.id.topic_last_layout_data_tips);
    }

    private void setupPageDataTips() {
        // Failures here are printed and swallowed, which can leave pageDataTipsViewBusiness null;
        // getData checks for that before its loading and hide calls.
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
            // A tap anywhere on the tip view reloads, not only a tap on the error action.
            tipsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getData();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the list before loading, so a refresh never shows old rows with the loading tip.
     * Only the reply to the latest refresh is applied.
     */
    private void getData() {
        final int seq = ++requestSeq;
        // The list is emptied and the adapter notified at once, so the adapter's count matches the
        // list before the new request starts.
        list.clear();
        adapter.notifyDataSetChanged();
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.showLoading();
        }

        logic.getLastTopic(track, new HttpRequestHelper.Callback() {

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
                // An empty reply keeps the list empty and shows the empty tip.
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
                // Type 2 marks entities as latest, so TopicItemView shows each topic's content
                // instead of the counts.
                return logic.doParseMainTopicList(object, 2);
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
            // A refresh clears the rows and sends a new request with the current track.
            getData();
            break;
        default:
            break;
        }
    }
}
