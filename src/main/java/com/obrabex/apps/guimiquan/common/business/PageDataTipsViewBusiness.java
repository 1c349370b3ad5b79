/*
 * Controls one included tips panel that shows an empty-data state, an error state, a loading
 * animation or a caller-built DataState. Callers set the texts, icon and action callback for the
 * empty and error states in advance. They then call showNull, showError, show, showLoading or hide
 * as the page's data changes. The show methods change a view only when the matching field is set,
 * so text and icons from an earlier state stay visible unless the new state overrides them.
 * DataState can be filled only through this class's setters or StateBuilder, since its accessors
 * are private to the outer class.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

public class PageDataTipsViewBusiness {

    /**数据状态显示及操作business类*/

    
    private DataState _nullDataState = new DataState();
    /**
     * Settings read by showError, paired with the empty-state settings read by showNull. Both
     * start with no text, no callback and icon -1.
     */
    private DataState _errorDataState = new DataState();
    private Button _actionBtn;
    private ImageView _iconImg;
    private TextView _tipsTxt;
    private TextView _tips1Txt;
    private View _view;
    private View _loadingView;
    private ImageView _loadingImg;
    
    
    /**
     * Looks up the panel's child views; the loading image is looked up inside the loading layout
     * rather than the root. A failure inside the lookup, such as a view of the wrong type or a
     * missing loading layout, is rethrown as a plain Exception. That exception says the view was
     * not inflated from layout_include_page_data_tips.
     */
    public PageDataTipsViewBusiness(View view) throws Exception {
        this._view = view;
        try {
            _actionBtn = (Button) _view.findViewById(R.id.include_page_data_tips_btn_action);
            _iconImg = (ImageView) _view.findViewById(R.id.include_page_data_tips_img_icon);
            _tipsTxt = (TextView) _view.findViewById(R.id.include_page_data_tips_txt_tips);
            _tips1Txt = (TextView) _view.findViewById(R.id.include_page_data_tips_txt_tips1);
            _loadingView = _view.findViewById(R.id.include_page_data_tips_layout_loading);
            _loadingImg = (ImageView) _loadingView.findViewById(R.id.loading_img_loading);
        } catch (Exception e) {
            Exception ex = new Exception("the view is not inflate from R.layout.layout_include_page_data_tips");
            throw ex;
        }
        initView();
    }
    
    /**
     * Sets the starting state: icon and main tips visible; action button, second tips line and
     * loading layout hidden; the whole panel hidden.
     */
    private void initView() {
        _actionBtn.setVisibility(View.GONE);
        _iconImg.setVisibility(View.VISIBLE);
        _tipsTxt.setVisibility(View.VISIBLE);
        _tips1Txt.setVisibility(View.GONE);
        _loadingView.setVisibility(View.GONE);
        hide();
    }
    
    /**
     * Replaces the button's listener, so only the most recently shown state's callback fires. A
     * null callback makes a click do nothing.
     */
    private void setAction(final CallBack callBack) {
        _actionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(null != callBack) {
                    callBack.onAction();
                }
            }});
    }
    
    /**
     * Stops and hides the loading animation first, so a hidden panel leaves no animation running.
     */
    public void hide() {
        hideLoading();
        _view.setVisibility(View.GONE);
    }
    
    public void setNullTips(String tips) {
        _nullDataState.setTips(tips);
    }
    
    public void setNullTips1(String tips) {
        _nullDataState.setTips1(tips);
    }
    
    public void setErrorTips(String tips) {
        _errorDataState.setTips(tips);
    }
    
    /**
     * Sets the same button text for both the empty state and the error state.
     */
    public void setActionTips(String tips) {
        _nullDataState.setActionTips(tips);
        _errorDataState.setActionTips(tips);
    }
    
    public void setNullActionTips(String tips) {
        _nullDataState.setActionTips(tips);
    }
    
    public void setErrorActionTips(String tips) {
        _errorDataState.setActionTips(tips);
    }
    
    public void setNullIcon(int iconId) {
        _nullDataState.setIconId(iconId);
    }
    
    public void setErrorIcon(int iconId) {
        _errorDataState.setIconId(iconId);
    }
    
    public void setNullActionCallback(CallBack callBack) {
        _nullDataState.setCallBack(callBack);
    }
    
    public void setErrorActionCallBack(CallBack callBack) {
        _errorDataState.setCallBack(callBack);
    }
    
    /**
     * The action button ends up visible only when a callback is set. Action text alone makes it
     * visible, but the callback check then hides it again. Null tips, a null second tip or icon -1
     * leave those views as they were.
     */
    public void showNull() {
        hideLoading();
        _view.setVisibility(View.VISIBLE);
        DataState state = _nullDataState;
        if(null != state.getActionTips()) {
            _actionBtn.setVisibility(View.VISIBLE);
            _actionBtn.setText(state.getActionTips());
        }
        if(null != state.getCallBack()) {
            _actionBtn.setVisibility(View.VISIBLE);
            setAction(state.getCallBack());
        } else {
            _actionBtn.setVisibility(View.GONE);
        }
        if(null != state.getTips()) {
            _tipsTxt.setVisibility(View.VISIBLE);
            _tipsTxt.setText(state.getTips());
        }
        if(null != state.getTips1()) {
            _tips1Txt.setVisibility(View.VISIBLE);
            _tips1Txt.setText(state.getTips1());
        }
        if(-1 != state.getIconId()) {
            _iconImg.setVisibility(View.VISIBLE);
            _iconImg.setImageResource(state.getIconId());
        }
    }
    
    /**
     * Follows the same rules as showNull with the error settings, except that the second tips line
     * is never touched.
     */
    public void showError() {
        hideLoading();
        _view.setVisibility(View.VISIBLE);
        DataState state = _errorDataState;
        if(null != state.getActionTips()) {
            _actionBtn.setVisibility(View.VISIBLE);
            _actionBtn.setText(state.getActionTips());
        }
        if(-1 != state.getIconId()) {
            _iconImg.setVisibility(View.VISIBLE);
            _iconImg.setImageResource(state.getIconId());
        }
        if(null != state.getTips()) {
            _tipsTxt.setVisibility(View.VISIBLE);
            _tipsTxt.setText(state.getTips());
        }
        if(null != state.getCallBack()) {
            _actionBtn.setVisibility(View.VISIBLE);
            setAction(state.getCallBack());
        } else {
            _actionBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows the panel and the loading layout and starts the frame animation. The empty click
     * listener makes the loading layout clickable, so taps on it are consumed instead of reaching
     * the views below. The loading image's background must be an AnimationDrawable for the cast to
     * succeed.
     */
    public void showLoading() {
        _view.setVisibility(View.VISIBLE);
        _loadingView.setVisibility(View.VISIBLE);
        _loadingView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {return;}
        });
        AnimationDrawable animation = (AnimationDrawable)_loadingImg.getBackground();
        animation.start();
    }
    
    /**
     * Stops the animation only while it is running; the cast needs the same AnimationDrawable
     * background as showLoading.
     */
    private void hideLoading() {
        _loadingView.setVisibility(View.GONE);
        AnimationDrawable animation = (AnimationDrawable)_loadingImg.getBackground();
        if(animation.isRunning()){
            animation.stop();
        }
    }

    /**
     * Applies a caller-built state with the same rules as showNull, for pages that need more than
     * the two stored states.
     */
    public void show(DataState state) {
        hideLoading();
        _view.setVisibility(View.VISIBLE);
        if(null != state.getActionTips()) {
            _actionBtn.setVisibility(View.VISIBLE);
            _actionBtn.setText(state.getActionTips());
        }
        if(null != state.getCallBack()) {
            _actionBtn.setVisibility(View.VISIBLE);
            setAction(state.getCallBack());
        } else {
            _actionBtn.setVisibility(View.GONE);
        }
        if(null != state.getTips()) {
            _tipsTxt.setVisibility(View.VISIBLE);
            _tipsTxt.setText(state.getTips());
        }
        if(null != state.getTips1()) {
            _tips1Txt.setVisibility(View.VISIBLE);
            _tips1Txt.setText(state.getTips1());
        }
        if(-1 != state.getIconId()) {
            _iconImg.setVisibility(View.VISIBLE);
            _iconImg.setImageResource(state.getIconId());
        }
    }
    
    /**
     * Lets callers tell whether the empty or the error state will offer an action button.
     */
    public boolean hasNullActionCallBack() {
        DataState state = _nullDataState;
        return (null != state.getCallBack());
    }
    
    public boolean hasErrorActionCallBack() {
        DataState state = _errorDataState;
        return (null != state.getCallBack());
    }
    
    public interface CallBack {
        void onAction();
    }

    /**
     * Chains setters onto one DataState. create returns that same instance every time, so setters
     * called after create still change it.
     */
    public static class StateBuilder{
        private DataState _dataState = new DataState();
        public StateBuilder setActionTips(String actionTips){
            _dataState.setActionTips(actionTips);
            return this;
        }
        public StateBuilder setCallBack(CallBack callBack){
            _dataState.setCallBack(callBack);
            return this;
        }
        public StateBuilder setTips(String tips){
            _dataState.setTips(tips);
            return this;
        }
        public StateBuilder setTips1(String tips1){
            _dataState.setTips1(tips1);
            return this;
        }
        public StateBuilder setIconId(int iconId){
            _dataState.setIconId(iconId);
            return this;
        }
        public DataState create(){
            return _dataState;
        }
    }

    /**
     * Field holder whose accessors are reachable only from the outer class. An iconId of -1 means
     * the icon view is left unchanged.
     */
    public static class DataState {
        private String actionTips;
        private CallBack callBack;
        private String tips;
        private String tips1;
        private int iconId = -1;

        private String getActionTips() {
            return actionTips;
        }

        private void setActionTips(String actionTips) {
            this.actionTips = actionTips;
        }

        private CallBack getCallBack() {
            return callBack;
        }

        private void setCallBack(CallBack callBack) {
            this.callBack = callBack;
        }

        private String getTips() {
            return tips;
        }

        private void setTips(String tips) {
            this.tips = tips;
        }

        private String getTips1() {
            return tips1;
        }

        private void setTips1(String tips1) {
            this.tips1 = tips1;
        }

        private int getIconId() {
            return iconId;
        }

        private void setIconId(int iconId) {
            this.iconId = iconId;
        }
    }
}
