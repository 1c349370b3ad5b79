/*
 * Default placeholder: one inflated layout with a text, a button and an animated spinner. The
 * fragment's layout methods switch it between states. Each state sets the layout's visibility,
 * text and button, and starts or stops the spinner. The empty state can be customised with
 * setNullTipsShow, and in the failure state the button calls the retry listener given to the
 * constructor.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

import java.util.List;

public class CommonLoadingBackDefault extends CommonLoadingBackBase {
	
	protected View loadingLayout;
    protected TextView loadingLayoutText;
    protected ImageView loadingLayoutIcon;
    private Button loadingRetryBtn;
    private String nullTipsString;
    private String nullActionTipsString;
    private View.OnClickListener nullOnClickListener;
    private View loadingView;
    
    /**
     * Used only by onLoadingFailed; CommonListFragment passes one that calls dataRefresh.
     */
    private View.OnClickListener retryOnClickListener;
    
    public CommonLoadingBackDefault(Activity activity, View.OnClickListener retryOnClickListener) {
        super(activity);
        this.retryOnClickListener = retryOnClickListener;
        
        initView();
    }
    
    /**
     * Takes effect at the next empty success; empty strings keep the default text and button
     * label, and a null listener hides the button.
     */
    public void setNullTipsShow(String nullTipsString, String nullActionTipsString,
            View.OnClickListener nullOnClickListener) {
        this.nullActionTipsString = nullActionTipsString;
        this.nullTipsString = nullTipsString;
        this.nullOnClickListener = nullOnClickListener;
    }
    
    private void initView() {
        // Inflated without a parent, so the root's XML layout params are dropped and full-size
        // params are set here before the fragment adds the view.
        loadingLayout = LayoutInflater.from(activity).inflate(R.layout.common_loading_back_default, null);
        loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        loadingLayoutIcon = (ImageView) loadingLayout.findViewById(R.id.common_loading_default_icon);
        loadingLayoutText = (TextView) loadingLayout.findViewById(R.id.common_loading_default_text);
        loadingRetryBtn = (Button) loadingLayout.findViewById(R.id.common_loading_default_btn);

        loadingView = loadingLayout.findViewById(R.id.common_loading_default_img_loading);
    }

    @Override
    public void beforeLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayoutText.setText("\u4e0b\u62c9\u52a0\u8f7d\u6570\u636e");
        loadingRetryBtn.setVisibility(View.GONE);
        
        hideLoadingView();
    }

    @Override
    public void onLoadingSuccess(List<?> adds) {
        // A null or empty result shows the empty state; any items hide the whole placeholder.
        if (null == adds || adds.size() ==0 ) {
            loadingLayout.setVisibility(View.VISIBLE);
  
            loadingLayoutText.setText("\u6682\u65e0\u5185\u5bb9\uff0c\u8bf7\u70b9\u51fb\u5237\u65b0~");

            // Cleared first so a retry handler left from an earlier failure does not stay on the
            // button.
            loadingRetryBtn.setOnClickListener(null);
            if (null != nullTipsString && nullTipsString.length() > 0) {
                loadingLayoutText.setText(nullTipsString);
            }
            if (null != nullActionTipsString && nullActionTipsString.length()>0) {
                    loadingRetryBtn.setText(nullActionTipsString);
            }
            
            if(nullOnClickListener != null) {
                loadingRetryBtn.setVisibility(View.VISIBLE);
                loadingRetryBtn.setOnClickListener(nullOnClickListener);
            }
            else {
                loadingRetryBtn.setVisibility(View.GONE);
            }
            
        }
        else {
            loadingLayout.setVisibility(View.GONE);
        }

        hideLoadingView();
    }

    @Override
    public void onLoadingFailed() {
        loadingLayout.setVisibility(View.VISIBLE);

        loadingLayoutText.setText(R.string.network_exception);

        loadingRetryBtn.setOnClickListener(null);
        loadingLayoutText.setText("\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u70b9\u51fb\u91cd\u8bd5");
        // With no retry listener, the button's visibility is left as it was.
        if(retryOnClickListener != null) {
            loadingRetryBtn.setVisibility(View.VISIBLE);
            loadingRetryBtn.setOnClickListener(retryOnClickListener);
        }
        
        hideLoadingView();
    }

    @Override
    public void onLoading() {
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

        ImageView loadingImg = (ImageView)loadingView.findViewById(R.id.loading_img_loading);

        // The spinner image's background must be an AnimationDrawable, or this cast fails.
        AnimationDrawable an = (AnimationDrawable) loadingImg.getBackground();

        an.start();
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);

        ImageView loadingImg = (ImageView)loadingView.findViewById(R.id.loading_img_loading);

        AnimationDrawable an = (AnimationDrawable) loadingImg.getBackground();

        // Only a running animation is stopped.
        if (an.isRunning()) {
            an.stop();
        }
    }

}
