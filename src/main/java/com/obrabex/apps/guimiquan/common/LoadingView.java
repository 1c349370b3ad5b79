/*
 * A full-screen white placeholder that stacks an icon, a status text and a retry button, and
 * switches between a loading state and a load-failed state. loading() shows an animated "loading"
 * text and hides the button. loadFailed() shows the network error text and the button. A click on
 * the button while in the failed state returns the view to loading and calls Callback.onLoading()
 * so the owner can start the request again. mState stays 0, neither constant, until one of those
 * two methods is first called.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;

public class LoadingView extends LinearLayout implements View.OnClickListener {
	
	public static final int STATE_LOADING = 1;
	public static final int STATE_LOAD_FAILED = 2;
	/**
	 * Field initializers run after the superclass constructor, so getContext() already returns the
	 * constructor's context here and init() can use it.
	 */
	private Context mContext = getContext();
	private int mState;

	private Button mRetryButton;
	private ImageView mIconImgv;
	private TextView mInfoTextView;

    public interface Callback {
        public void onLoading();
    }
    
    private Callback mCallback;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

    public LoadingView(Context context, Callback callback) {
        super(context);
        mCallback = callback;
        init();
    }

    private void init() {
        setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);

        mIconImgv = new ImageView(mContext);
        mIconImgv.setImageResource(R.drawable.shop_loading_view_icon);
        // The explicit indexes 0, 1 and 2 fix the vertical order: icon, then text, then button.
        addView(mIconImgv, 0);

        mInfoTextView = new TextView(mContext);
        mInfoTextView.setGravity(Gravity.CENTER);
        mInfoTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(mInfoTextView, 1);

        mRetryButton = new Button(mContext);
        mRetryButton.setText("重新加载");
        LayoutParams btnLayoutParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        float density = DeviceInfo.getDensity(getContext());
        // Converts 10 dp to pixels; at density 2.0 the margin is 20 px.
        btnLayoutParams.topMargin = (int) (10 * density);
        mRetryButton.setLayoutParams(btnLayoutParams);
        mRetryButton.setOnClickListener(this);
        // onClick tells the button apart by this tag. The view itself is also a listener, but it
        // carries no tag, so taps on the background are ignored.
        mRetryButton.setTag("retry");
        mRetryButton.setGravity(Gravity.CENTER);
        mRetryButton.setTextColor(Color.rgb(112, 112, 112));
        mRetryButton.setBackgroundResource(R.drawable.shop_loading_view_bg_btn_selector);
        addView(mRetryButton, 2);
        
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

	public void setLoadingIcon(int resId) {
		mIconImgv.setImageResource(resId);
	}
	
	public int getState() {
		return mState;
	}
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Only hides the view; mState keeps its last value.
	 */
	public void cancel() {
		this.setVisibility(View.GONE);
	}

	public void loading() {
		mState = STATE_LOADING;
		this.setVisibility(View.VISIBLE);
		mInfoTextView.setText("正在加载中...");
		mInfoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loading, 0, 0, 0);
		mInfoTextView.setCompoundDrawablePadding(30);
		// Takes the left compound drawable, which must be an animation list for this cast to
		// succeed, and starts it; without start() it would show only its first frame.
		AnimationDrawable d = (AnimationDrawable) mInfoTextView.getCompoundDrawables()[0];
		d.start();

		mRetryButton.setVisibility(View.GONE);
	}
	
	public void loadFailed() {
		mState = STATE_LOAD_FAILED;
		this.setVisibility(View.VISIBLE);
		mInfoTextView.setText(R.string.network_exception);
		mInfoTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		mRetryButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if(null == v.getTag()) {
			return;
		}
		String tag = (String)v.getTag();
		// Retry works only after a failure. A click during loading is ignored, so the callback
		// cannot fire twice for one attempt.
		if("retry".equals(tag) && mState == STATE_LOAD_FAILED) {
			loading();
			if(null != mCallback) {
				mCallback.onLoading();
			}
		}
	}

}
