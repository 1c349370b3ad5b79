/*
 * Shows a list's pictures full-screen in a dialog, with the paging and loading done by a
 * PictureBrowser that this dialog configures and listens to. A tap on a picture closes the dialog,
 * and a request for the full picture opens a separate GIF or long-picture viewer. The "more"
 * button first checks that the user is logged in, then opens a bottom menu with save,
 * send-to-friend and share entries. Each child dialog is shown only while this dialog is still
 * showing; otherwise the attempt is logged and nothing is displayed.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.pictureBrowser.PictureBrowser;
import com.obrabex.libs.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.libs.pictureBrowser.PictureBrowserItemClickLinstener;
import com.obrabex.libs.pictureBrowser.PictureBrowserItemViewEntity;
import com.obrabex.libs.pictureBrowser.PictureBrowserMoreClickListener;
import com.obrabex.libs.pictureBrowser.PictureBrowserViewEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ImageViewerDialog extends Dialog {
	
	private final String TAG = ImageViewerDialog.class.getSimpleName();	
	
	private Activity context = null;
	
	private ViewPager viewPager = null;
	private PictureBrowser pagerLogic = null;
	
	private TextView currentText = null;
	private Button btnPicMore = null;
	
	private View view = null;
	
	private BottomListDialog menuDialog = null;
	
	private GifOrLongPicViewDialog gifOrLongPicViewDialog = null;
	
	/**
	 * Inflates the layout, wraps the pager, counter text and "more" button in a view entity, and
	 * gives the item-layout ids to the PictureBrowser. Both listeners are registered before
	 * initpager() runs, and the inflated view is set as content only after that. A touch outside
	 * the dialog or the back key closes it.
	 */
	public ImageViewerDialog(Activity context, List<PictureBrowserDataEntity> dataList, int currentPosition) {
		super(context, R.style.nobackdialog3);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.dialog_imageviewer, null);
		viewPager = (ViewPager)view.findViewById(R.id.viewpager_picutre);
		currentText = (TextView) view.findViewById(R.id.pic_browser_current_text);
		btnPicMore = (Button) view.findViewById(R.id.btn_pic_browser_more);
		
		PictureBrowserViewEntity browserEntity = new PictureBrowserViewEntity(viewPager, currentText, btnPicMore);
		
		PictureBrowserItemViewEntity itemEntity = new PictureBrowserItemViewEntity(R.layout.dialog_imageviewer_item, R.id.picture_detail_picture,
				R.id.picture_browser_detail_progress_bar, R.id.picture_browser_detail_progress_text, R.id.picture_browser_detail_show_original,
				R.id.picture_browser_detail_play_gif, R.id.picture_browser_detail_tips_txt, R.id.picture_browser_detail_def_img);
		pagerLogic = new PictureBrowser(context, browserEntity, dataList, currentPosition, itemEntity);
		pagerLogic.setItemClickLinstener(new ViewPagerItemClick());
		pagerLogic.setMoreClickListener(new PictureMoreClick());
		
		pagerLogic.initpager();
        
		setContentView(view);
		
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
	
	
	/**
	 * Resizes the window to full width and content height after super.show(), once the dialog's
	 * window is showing.
	 */
	@Override
	public void show() {
		super.show();
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}


	/**
	 * 上报MTA统计
	 */
	private void reportMTA(int type){
		
		switch (type) {
		case 1://gif图片
			MtaNewCfg.count(context, "v180_pic_play");
			break;
		case 2://长图
		case 3://原图
			MtaNewCfg.count(context, "v180_pic_origin");
			break;
		}
	}
	
	/**
	 * Bridges the browser's item events to this dialog: a plain tap dismisses it, and a
	 * full-picture request opens the child viewer.
	 */
	private class ViewPagerItemClick implements PictureBrowserItemClickLinstener{

		@Override
		public void onClick() {
			dismiss();
		}

		@Override
		public void showOriginalPic(Drawable drawable, String originalPicUrl, int type) {//type 0默认加载，1显示GIF，2显示长图，3显示原图
			reportMTA(type);
			SwitchLogger.d("ulex", "click.......show..ori");
			// A new viewer is built only when none exists or the previous one has closed, so
			// repeated taps never stack viewers.
			if(gifOrLongPicViewDialog == null || !gifOrLongPicViewDialog.isShowing()){
				gifOrLongPicViewDialog = new GifOrLongPicViewDialog(context, drawable, originalPicUrl, type);
				// The viewer is created even when this dialog has closed, but it is only shown
				// while this dialog is visible.
				if(isShowing()){
					gifOrLongPicViewDialog.show();
				}else{					
					SwitchLogger.e(TAG, TAG+" current dialog is dismiss");
				}
			}
		}
		
	}
	
	/**
	 * Guards the "more" menu. A logged-out user gets the login dialog, picture sign 2 is ignored
	 * silently, and sign 3 shows a wait tip. Every other sign opens the menu.
	 */
	private class PictureMoreClick implements PictureBrowserMoreClickListener{

		@Override
		public void onClick(PictureBrowserDataEntity currentEntity, File detailFile, File defaultFile) {
			SwitchLogger.d("ulex", "click....more");
			//未登录时调用登录弹层
			LoginBusiness loginBusiness = new LoginBusiness(context);
			if(!loginBusiness.isLogon()){
				loginBusiness.showLoginDialog(null);
				return;
			}

			// Counted only after the login check, so logged-out taps are not recorded.
			MtaNewCfg.count(context, "v180_pic_more");
			SwitchLogger.d(TAG, TAG+" currentSign ："+currentEntity.getPictureSign());
			if(currentEntity.getPictureSign() == 2){
				return;
			}
			if (currentEntity.getPictureSign() == 3) {
				Tip.show(context, "正在加载大图，请稍等...");
				return;
			}
			
			showBottomDialog(currentEntity, detailFile, defaultFile);
		}
		
	}
	
	/**
	 * Menu order fixes the positions handled by BottomListDialogCallback: 0 save, 1 send, 2 share.
	 */
	private void showBottomDialog(final PictureBrowserDataEntity entity, File detailFile, File defaultFile){
		List<String> menuList = new ArrayList<String>();
		menuList.add("保存到手机");
		menuList.add("发送给蜜友");
		menuList.add("分享");
		//如果当前dialog存在并且showing，则dismiss 重新new
		if(menuDialog != null && menuDialog.isShowing()){
			// Closes a menu that is still showing before replacing it, so the old one is not left
			// on screen without a reference.
			menuDialog.dismiss();
		}
		menuDialog = new BottomListDialog(context, menuList, new BottomListDialogCallback(entity, detailFile, defaultFile));
		if(isShowing()){
			menuDialog.show();
		}else{					
			SwitchLogger.e(TAG, TAG+" current dialog is dismiss");
		}
	}
	
	/**
	 * Holds the picture and files captured when the menu opened, so the chosen action applies to
	 * that picture even if the pager has moved since.
	 */
	private class BottomListDialogCallback implements BottomListDialog.Callback{
		
		private PictureBrowserDataEntity entity = null;
		private File detailFile = null;
		private File defaultFile = null;
		
		public BottomListDialogCallback(PictureBrowserDataEntity entity, File detailFile, File defaultFile){
			this.entity = entity;
			this.detailFile = detailFile;
			this.defaultFile = defaultFile;
		}

		@Override
		public void onClick(int position) {
			switch (position) {
			case 0:
				MtaNewCfg.count(context, "v180_pic_more_down");
				downloadImg(entity, detailFile);
				break;
			case 1:
				MtaNewCfg.count(context, "v180_pic_more_sent");
				String url = entity.getOriginalUrl();
				// Sending needs a non-empty original URL. A null or empty URL shows the "not
				// uploaded" tip instead of opening the friend list.
				if(url != null && url.length() > 0){
					Intent intent = new Intent(context, MineFriendActivity.class);
					SendPictureCommand command = new SendPictureCommand(url);
					intent.putExtra("command", command);
					context.startActivity(intent);
				}else{
					Tip.show(context, R.string.talk_picture_disupload);
				}
				break;
			case 2:
				MtaNewCfg.count(context, "v180_pic_more_share");
				url = entity.getOriginalUrl();
				// The default file, not the detail file, is handed on as the share thumbnail
				// source.
				shareImage(url, defaultFile);
				break;
			}
		}

		@Override
		public void onCancel() {}
		
	}
	
	/**
	 * Picks the URL by image type: type 0 downloads the detail URL, and any other type downloads
	 * the original URL. The type is also passed on to the downloader.
	 */
	public void downloadImg(PictureBrowserDataEntity entity, File detailFile){
		String downloadUrl = null;
		if(entity.getImageType() == 0){
			downloadUrl = entity.getDetailUrl();
		}else{
			downloadUrl = entity.getOriginalUrl();
		}
		SwitchLogger.d(TAG, TAG+" downloadImg type："+entity.getImageType()+"，downloadUrl："+downloadUrl);
		// Exactly one of the three callbacks reports the outcome with a toast. On success the
		// saved path is also passed to scanMediaFile.
		PictureBrowserLogic.initBrowserLogic().downloadImage(context, downloadUrl, entity.getImageType(), new PictureBrowserLogic.Callback(){

			@Override
			public void success(String filePath) {
				SwitchLogger.d(TAG, "download img success file path is :"+filePath);
				Tip.show(context, "下载图片成功");
				PictureBrowserLogic.scanMediaFile(context,filePath);
			}

			@Override
			public void inExistSD() {
				SwitchLogger.e(TAG, "sd not exist");
				Tip.show(context, "手机上没有可用存储卡哦");
			}

			@Override
			public void fail() {
				SwitchLogger.e(TAG, "download img fail");
				Tip.show(context, "下载图片失败");
			}
			
		});
	}
	
	/**
	 * Builds a share link from SHARE_PHOTO_URL and the encoded picture URL, adds an optional
	 * thumbnail, and opens the share popup anchored to this dialog's root view.
	 */
	private void shareImage(String currentUrl, File detailfile){
		String content = "我在闺蜜圈发现这张图挺有意思，分享给你们";
		String title = "一张有趣的图片";
		String tempUrl = currentUrl;
		try {
			tempUrl = URLEncoder.encode(currentUrl,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String targetLink = H5URLConfig.SHARE_PHOTO_URL + tempUrl;
		
		ShareParam shareParam = new ShareParam();
		shareParam.setContent(content);
		shareParam.setTitle(title);
		shareParam.setTargetUrl(targetLink);
		shareParam.setImgUrl(currentUrl);
		
		
		SwitchLogger.d(TAG, TAG + " share defImg ："+detailfile+",targetLink："+targetLink);
		// A thumbnail bitmap is attached only when a file was given and decoding it returned
		// non-null. Otherwise the share goes out with the image URL alone.
		if(detailfile != null){
			Bitmap bitmap = BitmapUtil.getSmallBitmap(detailfile.getPath());
			SwitchLogger.d(TAG, TAG + " share bitmap ："+bitmap);
			if(bitmap != null){
				shareParam.setImg(bitmap);
			}
		}
		
		SharePopupWindow _popWindow = new SharePopupWindow(context, shareParam, "2", "v190_pictureShare");
		_popWindow.showPopWindow(view);
	}

}
