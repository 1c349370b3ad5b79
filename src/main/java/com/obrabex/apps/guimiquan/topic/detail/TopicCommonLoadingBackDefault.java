/*
 * Builds the placeholder shown in place of a topic list while it loads, when it comes back empty,
 * or when loading fails. It inflates one full-screen layout, and each state callback reconfigures
 * that layout's text, button and spinner. The owner adds getView() to a container, then calls
 * beforeLoading, onLoading and either onLoadingSuccess or onLoadingFailed as a request runs;
 * hideSelf removes it once rows exist. The constructor's listener serves only the failure state,
 * while setNullTipsShow supplies text and an action used only in the empty state. beforeLoading,
 * onLoadingSuccess and onLoadingFailed stop and hide the animated spinner; onLoading starts it.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimishuo.R;

import java.util.List;

public class TopicCommonLoadingBackDefault extends CommonLoadingBackBase {

    protected View loadingLayout;
    protected ImageView loadingLayoutIcon;
    protected TextView loadingLayoutText;
    private Button loadingRetryBtn;
    /**
     * Retry handler given at construction; onLoadingFailed shows the button only when this is
     * non-null.
     */
    private View.OnClickListener retryOnClickListener;
    /**
     * Empty-state overrides from setNullTipsShow; a null or empty string keeps the default text,
     * and a null listener hides the button.
     */
    private String nullTipsString;
    private String nullActionTipsString;
    private View.OnClickListener nullOnClickListener;
    /**
     * Container of the spinner; the ImageView inside it must have an AnimationDrawable background,
     * or the casts in show/hideLoadingView throw ClassCastException.
     */
    private View loadingView;
    
    public TopicCommonLoadingBackDefault(Activity activityParam, View.OnClickListener onClickListenerParam) {
        super(activityParam);
        retryOnClickListener = onClickListenerParam;
        // Inflating at construction means getView returns the layout as soon as the object exists.
        initView();
    }
    
    /**
     * 通知loading back 数据为空时，显示 tips 和 action tips，以及响应 OnClickListener
     * @param actionOnClickListener OnClickListener，如果为null,不显示 actionTips
     */
    public void setNullTipsShow(String tips, String actionTips, View.OnClickListener actionOnClickListener) {
        // Only stores the values; they take effect on the next onLoadingSuccess with an empty
        // list, so set them before data arrives.
        nullActionTipsString = actionTips;
        nullTipsString = tips;
        nullOnClickListener = actionOnClickListener;
    }
    
    private void initView() {
        // Inflated without a parent, so the layout carries no params of its own; the explicit
        // MATCH_PARENT params make it fill whatever container it is added to.
        loadingLayout = LayoutInflater.from(activity)
                .inflate(R.layout.topic_common_loading_back_default, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingLayout.setLayoutParams(params);
        
        loadingLayoutIcon = (ImageView) loadingLayout
                .findViewById(R.id.topic_common_loading_default_icon);
        loadingLayoutText = (TextView) loadingLayout
                .findViewById(R.id.topic_common_loading_default_text);        
        loadingRetryBtn = (Button) loadingLayout
                .findViewById(R.id.topic_common_loading_default_btn);
        loadingView = loadingLayout.findViewById(R.id.topic_common_loading_default_img_loading);
    }
    
    @Override
    public void beforeLoading() {
        // Idle state before any request: pull-to-load hint, no button, spinner stopped.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayoutText.setText("下拉加载数据");
        loadingRetryBtn.setVisibility(View.GONE);
        
        hideLoadingView();
    }

    @Override
    public void onLoadingSuccess(List<?> dataList) {
        // Null and empty lists both count as empty. Example: after setNullTipsShow("tip", "act",
        // l), an empty list shows "tip" and a button labelled "act" wired to l; with nothing set,
        // it shows the default text and no button.
        if (null == dataList || dataList.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayoutText.setText("暂无内容，请点击刷新~");
            // Clears any retry listener left from a failure, so the button never keeps the failure
            // handler in the empty state.
            loadingRetryBtn.setOnClickListener(null);
            
            if (null != nullTipsString && nullTipsString.length() > 0) {
                loadingLayoutText.setText(nullTipsString);
            }
            
            if (null != nullActionTipsString && nullActionTipsString.length() > 0) {
                loadingRetryBtn.setText(nullActionTipsString);
            }

            if (null != nullOnClickListener) {
                loadingRetryBtn.setVisibility(View.VISIBLE);
                loadingRetryBtn.setOnClickListener(nullOnClickListener);
            } else {
                loadingRetryBtn.setVisibility(View.GONE);
            }
        } else {
            // Any non-empty list hides the placeholder entirely.
            loadingLayout.setVisibility(View.GONE);            
        }
        
        hideLoadingView();
    }

    @Override
    public void onLoadingFailed() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayoutText.setText(R.string.network_exception);
        // Drops any empty-state listener before the retry one is chosen.
        loadingRetryBtn.setOnClickListener(null);
        
        loadingLayoutText.setText("加载失败，点击重试");
        if (null != retryOnClickListener) {
            loadingRetryBtn.setVisibility(View.VISIBLE);
            loadingRetryBtn.setOnClickListener(retryOnClickListener);
        } else {
            loadingRetryBtn.setVisibility(View.GONE);
        }
        
        hideLoadingView();
    }

    @Override
    public void onLoading() {
        // Blank text and no button while the spinner runs.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayoutText.setText("");
        loadingRetryBtn.setVisibility(View.GONE);
        
        showLoadingView();
    }
    
    @Override
    public View getView() {
        return loadingLayout;
    }
    
    @Override
    public void hideSelf() {
        loadingLayout.setVisibility(View.GONE);
    }
    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        // The image's background frame animation is what makes the spinner move, so it is started
        // explicitly.
        ImageView loadingImg = (ImageView) loadingView.findViewById(R.id.loading_img_loading);
        AnimationDrawable an = (AnimationDrawable) loadingImg.getBackground();
        an.start();
    }
    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
        ImageView loadingImg = (ImageView) loadingView.findViewById(R.id.loading_img_loading);
        AnimationDrawable an = (AnimationDrawable) loadingImg.getBackground();
        // Only a running animation is stopped, so hiding twice just skips the stop.
        if(an.isRunning())
            an.stop();
    }
}
