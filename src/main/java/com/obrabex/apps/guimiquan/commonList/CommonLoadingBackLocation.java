/*
 * Drives a full-size status overlay for location-based lists, toggling which of its parts are
 * visible: a "located" area for location progress and failure, a "loaded" area for empty, success
 * and network-failure results, an animated spinner, and a bar for changing the nearby location.
 * The owner calls beforeLoading, onLoading, the onLoading result methods and the getlocation
 * methods as work progresses, and each call rewrites the visibility of the parts it touches.
 * Button taps go back to the owner through Callback and ChangeLocationCallback. The type set by
 * setType picks the empty-state wording and decides whether the change-location callback fires.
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

import com.obrabex.apps.guimiquan.view.AutoScaleImageView;
import com.obrabex.apps.guimishuo.R;

import java.util.List;

public class CommonLoadingBackLocation extends CommonLoadingBackBase {
	
	public interface Callback {
		public void onLoadingEmptyClick();
		public void onLoadingFailedClick();
	}
	
	public interface ChangeLocationCallback {
		public void onChangeLocation();
		public void onEmptyChangeLocation();
	}
	
	/**
	 * Values for type; any other value leaves the empty-state tip texts as they were.
	 */
	public final static int TYPE_NEAR = 0;
	public final static int TYPE_CITY = 1;
	
	private View loadingLayout;
	
	private Callback callback;
	
	private int type;
	
	private View loadingView;
	
	private View nearChangeLocationView = null;
	private ChangeLocationCallback changeCallback = null;
	
	private View loadedLayout;
	private ImageView loadedImg;
	private TextView loadedTips1Txt;
	private TextView loadedTips2Txt;
	
	private Button loadedBtn;
	
	private View locatedLayout;
	private AutoScaleImageView locatedImg;
	private TextView locatedTips1Txt;
	private TextView locatedTips2Txt;
	
	
	private Button locatedBtn;
	
	/**
	 * Set when a retry tap is forwarded and cleared by onLoadingSuccess or onLoadingFailed, so
	 * taps made before one of those runs are ignored.
	 */
	private boolean isLoading;
	
	public CommonLoadingBackLocation(Activity activity) {
		super(activity);
		initView(activity);
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	private void initView(Activity activity) {
		
		// Inflating with a null parent drops the root's XML layout params, which is why
		// MATCH_PARENT params are set explicitly further down.
		loadingLayout = LayoutInflater.from(activity).inflate(R.layout.common_loading_back_location, null);
		nearChangeLocationView = loadingLayout.findViewById(R.id.commone_near_change_location_layout);
		
		loadedLayout = loadingLayout.findViewById(R.id.common_layout_loaded);
		loadedImg = (ImageView)loadingLayout.findViewById(R.id.common_img_loaded_icon);
		loadedTips1Txt = (TextView)loadingLayout.findViewById(R.id.common_txt_loaded_tips1);
		loadedTips2Txt = (TextView)loadingLayout.findViewById(R.id.common_txt_loaded_tips2);
		loadedBtn = (Button)loadingLayout.findViewById(R.id.common_btn_loaded_action);
		
		locatedLayout = loadingLayout.findViewById(R.id.common_layout_located);
		locatedImg = (AutoScaleImageView)loadingLayout.findViewById(R.id.common_img_located_icon);
		locatedTips1Txt = (TextView)loadingLayout.findViewById(R.id.common_txt_located_tips1);
		locatedTips2Txt = (TextView)loadingLayout.findViewById(R.id.common_txt_located_tips2);
		locatedBtn = (Button)loadingLayout.findViewById(R.id.common_btn_located_action);
		
		// The located image starts with the failure picture; no other method in this class changes
		// it.
		locatedImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_location_failed));
		
		loadingView = loadingLayout.findViewById(R.id.common_loading_location_img_loading);
		loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		this.isLoading = false;
	}
	
	public void setOnClickCallBack(Callback callback){
		this.callback = callback;
	}
	
	public void setChangeLocationCallback(ChangeLocationCallback callback){
		this.changeCallback = callback;
	}
	
	@Override
	public void beforeLoading() {
		
		// Shows only the located area with its button hidden, so the user sees the locating
		// message without an action.
		this.loadingLayout.setVisibility(View.VISIBLE);
		loadedLayout.setVisibility(View.GONE);
		this.locatedLayout.setVisibility(View.VISIBLE);
		locatedBtn.setVisibility(View.GONE);
		locatedBtn.setText("正在定位");
		
		locatedTips1Txt.setText("正在加载位置信息...");
		locatedTips2Txt.setText("");
		hideLoadingView();
		
	}

	@Override
	public void onLoadingSuccess(List<?> list) {
		
		this.isLoading = false;
		hideLoadingView();
		
		loadingLayout.setVisibility(View.VISIBLE);
		locatedLayout.setVisibility(View.GONE);
		loadedLayout.setVisibility(View.VISIBLE);
		
		// Both null and an empty list count as "no content" and get the empty state.
		if(list==null || list.size()==0){
			
			loadedImg.setImageResource(R.drawable.img_tips_default);
				
			switch (this.type) {
				case TYPE_NEAR:
					loadedTips1Txt.setText("你的附近暂时还没有蜜蜜发表的 帖子/话题 哟~\n快来抢先发布你的帖子吧！");
					loadedTips2Txt.setText("");
					loadedTips2Txt.setVisibility(View.GONE);
					// Only the nearby type notifies the owner of an empty result, so it can react,
					// for example by offering another location.
					if(null != changeCallback){
						changeCallback.onEmptyChangeLocation();
					}
					break;
				case TYPE_CITY:
					loadedTips1Txt.setText("还未有蜜蜜在这里发过帖子/话题哦！赶紧抢占第一帖吧");
					loadedTips2Txt.setText("提示：点击标题栏查看其他城市的帖子/话题哦！");
					loadedTips2Txt.setVisibility(View.VISIBLE);
					break;
					
				default:
					break;
			}
			
			loadedBtn.setVisibility(View.VISIBLE);
			loadedBtn.setText("发同城贴");
			
			// A new listener replaces any previous one on each call, so the same button can serve
			// the empty-state action here and retry in onLoadingFailed.
			loadedBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onLoadingEmptyClick();
					}
				}
			});
			
		} else {
			// The non-empty branch changes only the tip texts, so the image and button keep
			// whatever state an earlier call gave them.
			loadedTips1Txt.setText("加载成功！");
			loadedTips2Txt.setText("");
			loadedTips2Txt.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onLoadingFailed() {
		
		this.isLoading = false;
		hideLoadingView();
		
		loadingLayout.setVisibility(View.VISIBLE);
		loadedLayout.setVisibility(View.VISIBLE);
		locatedLayout.setVisibility(View.GONE);
		
		// The failure message comes from a string resource rather than a literal, unlike the other
		// texts here.
		loadedImg.setImageResource(R.drawable.img_tips_default);
		loadedTips1Txt.setText(R.string.network_exception);
		loadedTips2Txt.setText("");
		loadedTips2Txt.setVisibility(View.GONE);
		
		loadedBtn.setVisibility(View.VISIBLE);
		loadedBtn.setText("重新加载");
		
		loadedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With isLoading false, the first tap sets it and forwards; further taps are
				// dropped until a result method clears it.
				if(callback != null && isLoading==false){
					isLoading = true;
					callback.onLoadingFailedClick();
				}
			}
		});

	}
	
	/* 加载中
	 * 
	 * @see com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase#onLoading()
	 */
	@Override
	public void onLoading(){
		// Only makes the overlay visible and starts the spinner; the located and loaded areas keep
		// their current visibility.
		loadingLayout.setVisibility(View.VISIBLE);
		showLoadingView();
	}

	@Override
	public View getView() {
		return loadingLayout;
	}
	
	@Override
	public void hideSelf(){
		loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 定位成功
	 */
	public void getlocationSuccess(){
		// Hides the whole overlay and stops the spinner; the next result call shows it again.
		loadingLayout.setVisibility(View.GONE);
		hideLoadingView();
	}
	
	/**
	 * 定位失败
	 */
	public void getlocationFailed(View.OnClickListener locatedListener){
		// The caller supplies the retry listener, so this class only lays out the failure state
		// and leaves re-locating to the owner.
		loadingLayout.setVisibility(View.VISIBLE);
		loadedLayout.setVisibility(View.GONE);
		locatedLayout.setVisibility(View.VISIBLE);
		locatedBtn.setVisibility(View.VISIBLE);
		locatedBtn.setText("重新定位");
		locatedBtn.setOnClickListener(locatedListener);
		
		locatedTips1Txt.setText("定位失败了，请检查GPS定位状态后点击重试");
		locatedTips2Txt.setText("提示:进入系统【设置】，点击【定位服务】后勾选【使用GPS卫星】即可");
	}
	
	/**
	 * The spinner is the background of the inner image, so it must be an AnimationDrawable or the
	 * cast fails.
	 */
	private void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		ImageView loadingImg = (ImageView)loadingView.findViewById(R.id.loading_img_loading);
		AnimationDrawable an = (AnimationDrawable)loadingImg.getBackground();
		an.start();
	}
	
	private void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
		ImageView loadingImg = (ImageView)loadingView.findViewById(R.id.loading_img_loading);
		AnimationDrawable an = (AnimationDrawable)loadingImg.getBackground();
		
		// Stops only a running animation, so calling this while already hidden does nothing extra.
		if (an.isRunning()) {
			an.stop();
		}
	}
	
	/**
	 * 附近改变定位栏
	 * 
	 * @param addressName
	 */
	public void showNearChangeLocation(String addressName){
		
		nearChangeLocationView.setVisibility(View.VISIBLE);
		TextView nearTipsTxt = (TextView)nearChangeLocationView.findViewById(R.id.near_post_change_location_txt);
		TextView changeCityBtn = (TextView)nearChangeLocationView.findViewById(R.id.near_post_change_location_btn);
		
		// A null name shows an empty label; other names are trimmed before display.
		nearTipsTxt.setText(addressName == null ? "" : addressName.trim());
		// Each call replaces the listener; taps do nothing until a ChangeLocationCallback is set.
		changeCityBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(changeCallback != null){
					changeCallback.onChangeLocation();
				}
			}
		});
	
	}
	
	public void hideNearChnageLocation() {
		nearChangeLocationView.setVisibility(View.GONE);
	}
}
