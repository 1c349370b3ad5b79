/*
 * Lists hot follow-ups for one topic on top of CommonListFragment. This class supplies the layout,
 * the request URL and the topic id parameter, and swaps in a TopicCommonLoadingBackDefault
 * placeholder whose empty state invites the user to post. setData reads the id stored by
 * setTopicId when it builds the request parameters. Tapping the empty-state action checks login
 * and then opens PostIndexActivity with the topic title. Results returned to this fragment are
 * passed on to the base class's returnMainEntity.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListFragment;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

public class TopicDetailHotFragment extends CommonListFragment {
    private final String LOG_TAG = TopicDetailHotFragment.class.getSimpleName();
    private String POSTS_URL = ServerCfg.HOST
            + "/mobi/v6/topic/hot_follow_list.json";
    /**
     * Used only for its title when starting the post screen; if it is null, that launch does not
     * happen.
     */
    private MainTopicEntity topicData;
    private int requestCode = 0x15;
    private String topicId = null;
    
    public void setTopicId(String topicIdParam, MainTopicEntity topicDataParam) {
        this.topicId = topicIdParam;
        this.topicData = topicDataParam;
    }
    
    @Override
    protected void initLayout(LayoutInflater inflater, int layoutId,
            ViewGroup container) {
        // The layoutId argument is replaced with this fragment's own layout.
        super.initLayout(inflater, R.layout.topic_detail_common_fragment_new, container);
    }

    @Override
    protected void setData(Bundle bundle) {
        final Map<String, String> params = new HashMap<String, String>();
        // A missing id becomes an empty string, so the params map never holds null.
        topicId = (topicId == null ? "" : topicId);
        params.put("id", topicId);
        super.setData(this.requestCode, POSTS_URL, false, params);
    }

    @Override
    protected void initData() {
        lockFistPullDown();
        super.initData();
        dataRefresh();
        showRefreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SwitchLogger.d(LOG_TAG, LOG_TAG + " requestCode :" + requestCode + " resultCode :" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, the same result also goes to returnMainEntity with the extra
        // key "mainEntity".
        super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
    }

    @Override
    protected void setBackLayout(CommonLoadingBackBase layout,
            boolean isListGone) {
        
        // A new placeholder is built here instead of using the layout argument; its retry button
        // reruns dataRefresh, and true is passed on as isListGone.
        TopicCommonLoadingBackDefault commonLoadingBackDefault = new TopicCommonLoadingBackDefault(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dataRefresh();
            }
        });
        // The empty state shows a hint to post, plus an action button that leads to the post
        // screen.
        commonLoadingBackDefault.setNullTipsShow("跟帖即有机会进入热门哦！", "跟帖讨论", new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The launch is handed to goPostGms as a Runnable, and the activity is checked
                // again inside it because goPostGms decides when the Runnable runs.
                FunctionControlBusiness.getInstance().goPostGms(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if(null == activity || activity.isFinishing()) {
                            return;
                        }
                        LoginBusiness loginBusiness = new LoginBusiness(activity);
                        // When the user is not logged in, only the login dialog appears and
                        // nothing is launched.
                        if (!loginBusiness.isLogon()) {
                            loginBusiness.showLoginDialog(null);
                        } else {
                        	// The event is counted before the intent is built, so it is recorded
                        	// even when a null topicData stops the launch.
                        	MtaNewCfg.count(activity, 
                        			"v180_post_button",
                        			"button_topic_follow");
                        	Intent intent = new Intent(activity, PostIndexActivity.class);
                        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);                    
                            if(topicData != null) {
                                String title = topicData.getTopicTitle();
                                intent.putExtra("topicTitle", title);
                                // Started from the activity, so the result goes to the activity's
                                // onActivityResult with
                                // PostConstant.TOPIC_DETAIL_TO_POST_REQUEST_CODE.
                                activity
                                .startActivityForResult(intent, PostConstant.TOPIC_DETAIL_TO_POST_REQUEST_CODE);
                            }
                        	
                        }
                    }
                });
            }
        });
        super.setBackLayout(commonLoadingBackDefault, true);
    }
}
