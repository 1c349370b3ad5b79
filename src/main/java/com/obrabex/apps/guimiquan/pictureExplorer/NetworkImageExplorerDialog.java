/*
 * Shows a list of network images in a full-width dialog with a swipeable pager and a
 * "current/total" counter, with an actions menu for the image being viewed. Paging calls
 * onPageSelected, which updates currentIndex. The more button and the menu callback both read
 * currentIndex to find the entity in the adapter. The more button opens the menu only for a
 * logged-in user whose current image has finished loading. The menu's save, send-to-friend and
 * share actions then work on the original URL or the bitmap of the image that was current when the
 * menu opened.
 */
package com.obrabex.apps.guimiquan.pictureExplorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.PictureBrowserLogic;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.BottomListDialog;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendActivity;
import com.obrabex.apps.guimiquan.mine.friend.command.SendPictureCommand;
import com.obrabex.apps.guimiquan.share.ShareParam;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NetworkImageExplorerDialog extends Dialog implements ViewPager.OnPageChangeListener{
	private final String TAG = NetworkImageExplorerDialog.class.getSimpleName();
	private Activity activity = null;
	private View view = null;
	private ViewPager viewPager = null;
	private NetworkImageExplorerAdapter adapter;
	private TextView currentIndexText = null;
	private Button moreBtn = null;
	private BottomListDialog menuDialog = null;
	
	/**
	 * Index of the page now shown. setCurrentIndexText keeps it in step with the pager, and the
	 * more button and the menu callback read it to pick the entity.
	 */
	private int currentIndex = 0;
	/**
	 * Taken from the list size at construction and never updated, so the counter's total stays
	 * fixed even if the list changes later.
	 */
	private int size = 0;
	
	public NetworkImageExplorerDialog(Activity activity, ArrayList<NetworkImageExplorerEntity> datas, int currentIndex) {
		super(activity, R.style.nobackdialog3);
		this.activity = activity;
		this.currentIndex = currentIndex;
		size = datas.size();
		adapter = new NetworkImageExplorerAdapter(activity,this, datas);
		view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_imageviewer, null);
		// Has to run after adapter and size are set, because initViews attaches the adapter to the
		// pager and writes the counter text using size.
		initViews();
		setContentView(view);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
	}
	
	private void initViews(){
		currentIndexText = (TextView) view.findViewById(R.id.pic_browser_current_text);
		moreBtn = (Button)view.findViewById(R.id.btn_pic_browser_more);
		moreBtn.setOnClickListener(new OnMoreClick());
		viewPager = (ViewPager) view.findViewById(R.id.viewpager_picutre);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(currentIndex);
		// Sets the counter explicitly for the starting page, for example currentIndex 2 with size
		// 5 gives "3/5".
		setCurrentIndexText(currentIndex);//初始化当前页
	}
	
	@Override
	public void show() {
		super.show();
		// Runs after super.show() and makes the window fill the screen width while its height
		// wraps the content.
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
	}
	
	private class OnMoreClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int state;
			LoginBusiness loginBusiness = new LoginBusiness(activity);
			// A logged-out user gets the login dialog instead, and no statistics event is counted.
			if(!loginBusiness.isLogon()){//未登录
				loginBusiness.showLoginDialog(null);
			} else {
				MtaNewCfg.count(activity, "v180_pic_more");
				// Reads the load state of the image on the page now shown.
				state = adapter.getItem(currentIndex).getImageLoadState();
				
				switch (state) {
				case NetworkImageExplorerEntity.IMAGE_LOAD_DONE:
					showBottomDialog();
					break;
				case NetworkImageExplorerEntity.IMAGE_LOADING:
					Tip.show(activity, "正在加载大图，请稍等...");
					break;
				// IMAGE_LOAD_FAILURE and any other state leave the tap without effect.
				default:
					break;
				}
			}
		}
	}
	
private void showBottomDialog(){
		
		List<String> menuList = new ArrayList<String>();
		menuList.add("保存到手机");
		menuList.add("发送给蜜友");
		menuList.add("分享");
		
		// Dismisses an earlier menu that is still visible, so only one menu is on screen at a
		// time.
		if(menuDialog != null && menuDialog.isShowing()){
			menuDialog.dismiss();
		}
		
		menuDialog = new BottomListDialog(activity, menuList,
				new BottomListDialogCallback());
		// The menu appears only while this dialog is still showing; otherwise the event is just
		// logged.
		if(isShowing()){
			menuDialog.show();
		} else {
			SwitchLogger.e(TAG, TAG+" current dialog is dismiss");
		}
	}
	
	private class BottomListDialogCallback implements BottomListDialog.Callback{
		
		private NetworkImageExplorerEntity entity = null;

		public BottomListDialogCallback(){
			// Captures the entity once, when the menu is built, so paging afterwards does not
			// change which image the chosen action applies to.
			this.entity = adapter.getItem(currentIndex);
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onClick(int index) {
			
			// These indices follow the order of menuList in showBottomDialog: 0 saves, 1 sends to
			// a friend, 2 shares.
			switch (index) {
			case 0:
				MtaNewCfg.count(activity, "v180_pic_more_down");
				downloadImg(entity.getOriginalUrl(), entity.getImageType());
				break;
			case 1:
				MtaNewCfg.count(activity, "v180_pic_more_sent");
				String oriUrl = entity.getOriginalUrl();
				// With no original URL it shows a tip and returns before starting
				// MineFriendActivity.
				if (TextUtils.isEmpty(oriUrl)) {
					Tip.show(activity,
							R.string.talk_picture_disupload);
					return;
				}
				Intent intent = new Intent(activity,
						MineFriendActivity.class);
				intent.putExtra("command",
						new SendPictureCommand(oriUrl));
				activity.startActivity(intent);
				break;
			case 2:
				String url = "";
				MtaNewCfg.count(activity, "v180_pic_more_share");
				url = entity.getOriginalUrl();
				shareImage(url, entity.getBigBitmap());
				break;

			default:
				break;
			}
		}
	}
		
	/**
	 * Hands the download to PictureBrowserLogic and reports the outcome through its three
	 * callbacks: success, no storage card, or failure. On success the saved path is also passed to
	 * scanMediaFile.
	 */
	public void downloadImg(String originalUrl, final int imageType) {
		PictureBrowserLogic.initBrowserLogic().downloadImage(activity, originalUrl, imageType, new PictureBrowserLogic.Callback() {
			@Override
			public void success(String filePath) {
				SwitchLogger.d(TAG, "download img success file path is :"
						+ filePath);
				Tip.show(activity, "下载图片成功");
				PictureBrowserLogic.scanMediaFile(activity, filePath);
			}

			@Override
			public void inExistSD() {
				SwitchLogger.e(TAG, "sd not exist");
				Tip.show(activity, "手机上没有可用存储卡哦");
			}

			@Override
			public void fail() {
				SwitchLogger.e(TAG, "download img fail");
				Tip.show(activity, "下载图片失败");
			}
		});
	}
	
	private void shareImage(String originalUrl, Bitmap smallBitmap) {
		String desc = "我在闺蜜圈发现这张图挺有意思，分享给你们";
		String title = "一张有趣的图片";

		String tempUrl = originalUrl;
		try {
			tempUrl = URLEncoder.encode(originalUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String targetLink = H5URLConfig.SHARE_PHOTO_URL + tempUrl;

		ShareParam shareParam = new ShareParam();
		shareParam.setContent(desc);
		shareParam.setTitle(title);
		shareParam.setTargetUrl(targetLink);
		// The image URL is passed without encoding, unlike the link built from it.
		shareParam.setImgUrl(originalUrl);
		SwitchLogger.d(TAG,"shareImage()  smallBitmap = " + smallBitmap);
		// The bitmap is attached only when one has been stored on the entity.
		if (smallBitmap != null) {
			shareParam.setImg(smallBitmap);
		}
		
		SharePopupWindow _popWindow = new SharePopupWindow(activity, shareParam,"2","v190_pictureShare");
		// Anchors the share popup on this dialog's root view.
		_popWindow.showPopWindow(view);
		
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentIndexText(position);
	}

	public void setCurrentIndexText(int position){
		currentIndex = position;
		// Shows a 1-based position, so page 0 of 4 reads "1/4".
		currentIndexText.setText((currentIndex + 1) + "/" + size);
	}

}
