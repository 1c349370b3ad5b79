/*
 * Turns input from the chat reply bar into calls on a Callback supplied by the owner. A
 * ReplyAutoStateMachine drives the reply view and reports text, picture, camera, audio and call
 * actions, while GIF taps come straight from the view. For pictures, a photo wall result or a
 * camera shot goes to PostCommonPictureWall for compression, and CompressCallback checks the size
 * before reporting success. The owning activity must pass its results to onActivityResult for
 * photo wall picks to arrive.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.face.GifFaceGridView;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.post.common.PostCommonPictureWall;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.apps.guimiquan.talk.logic.reply.IReplyCallBack;
import com.obrabex.apps.guimiquan.talk.logic.reply.ReplyAutoStateMachine;
import com.obrabex.apps.guimiquan.talk.view.TalkReplyView;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.imageLoader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天回复逻辑
 *
 */
public class TalkReplyLogic {
	
	private final String TAG = TalkReplyLogic.class.getSimpleName();
	
	private Activity activity = null;
	
	private Callback callback;
	
	private TalkReplyView replyView = null;
	
	private PostLogic postLogic = null;
	
	private PostCommonPictureWall pictureWall = null;
	
	/**
	 * Photo wall selection limit, so one picture per message.
	 */
	private final int MAX_PIC = 1;
	
	private ReplyAutoStateMachine _autoMachine;
	
	private boolean sendMsgBool=false;
	
	public TalkReplyLogic(Activity activity, TalkReplyView replyView, Callback callback) {
		this.callback = callback;
		this.activity = activity;
		this.replyView = replyView;
		
		// postLogic and pictureWall are built before initReply, since the camera action it wires
		// uses postLogic, whose loader result feeds pictureWall.
		postLogic = new PostLogic(activity,new ChatImageLoader());
		pictureWall = new PostCommonPictureWall(activity, new CompressCallback());
		initReply();
		initGif();

	}
	
	public PostLogic getPostLogic(){
		return postLogic;
	}
	
	private void initGif()
	{
		replyView.setGifItemClickListener(new GifFaceGridView.OnGifItemClickListener() {

			@Override
			public void onItemClick(String name) {
				if (null != callback) {
					callback.onSendGif(name);
				}				
			}

		});
	}
	
	/**
	 * 
	 * @return 返回是否关闭了表情输入框或更多输入框
	 */
	public boolean hideFaceAndMoreInput(){
		return _autoMachine.hideFaceAndMoreInput();
	}


	private void initReply(){
		_autoMachine = new ReplyAutoStateMachine();
		_autoMachine.init(activity, replyView, new IReplyCallBack() {		
			
			@Override
			public void onSendMsg() {
				sendMsg();
			}
			
			@Override
			public void onSendLocalPicture() {
				startPhotoWall(MAX_PIC);
			}
			
			@Override
			public void onSendCameraPicture() {
				sendCameraPic();
			}

			@Override
			public void onSendAudio(String path, long duration) {
				// A non-null path is forwarded as a File with its duration; a null path shows an
				// empty-recording tip.
				if (path!=null&&path.length()>=0) {
					sendAudio(path,duration);
				}else{
					Tip.show(activity, "录音文件为空");
				}
			}

			@Override
			public boolean onStartRecordAudio() {
				boolean result = false;
				// Recording may start only when this returns true. The SD card must be ready and
				// report at least 150*1024 = 153600 of space, and any playing audio is cancelled
				// first.
				if (!FileUtil.isSDCardReady()) {
					Tip.show(activity, "请插入SD卡");
				} else{
					long availdableSize = DeviceInfo.getSDCardAvailableSize();
					SwitchLogger.d(TAG, TAG+" availdableSize："+availdableSize);
					if (availdableSize < 150*1024) {
						Tip.show(activity, "SD卡存储空间不够，请清理");
					} else{
						MediaPlayerLogic.getInstance().cancelPlaying();
						result = true;
					}
				}
				return result;
			}

			@Override
			public void onSendCall() {
				sendCall();
			}
		});
		_autoMachine.start();
	}
	private void sendMsg(){
		// A reply is sent only when isShowLoginDialog returns false.
		boolean isShow = PostLogic.isShowLoginDialog(activity);
		if (!isShow) {
			sendReply();
		} 
	}
	
	private void sendCameraPic(){
		if (!FileUtil.isSDCardReady()) {
			Tip.show(activity, "请插入SD卡");
		} else{
			long availdableSize = DeviceInfo.getSDCardAvailableSize();
			SwitchLogger.d(TAG, TAG+" availdableSize："+availdableSize);
			// Camera shots and photo wall picks need at least 10*1024*1024 = 10485760 of free
			// space, far more than the recording threshold.
			if (availdableSize < 10*1024*1024) {
				Tip.show(activity, "没有足够的存储空间");
			} else{
				postLogic.cameraPic();
			}
		}
	}
	private void sendAudio(String path,long duration){
		File file = new File(path);
		if (callback!=null) {
			callback.onSendAudio(file,duration);
		}
	}
	private void sendCall(){
		if (callback!=null) {
			callback.onSendCall();
		}
	}
	
	/**
	 * 清空输入框
	 */
	public void chatTextClear(){
		if (replyView!=null&&replyView.getSmileEditText()!=null) {
			replyView.getSmileEditText().setText("");
		}
	}
	
	
	private void sendReply(){
		if (sendMsgBool) {
			return;
		}
		// Leading and trailing whitespace is trimmed, so input of only spaces counts as empty and
		// shows the empty-content tip.
		String content = replyView.getSmileEditText().getText().toString().trim();
		if (content==null) {
			content = "";
		}
		if(content.equals("")){
			Tip.show(activity, activity.getResources().getString(R.string.reply_content_null_tip));
		} else {
			LoginBusiness login = new LoginBusiness(activity);
			// Text reaches the callback only for a logged-on user; otherwise it is dropped without
			// a tip.
			if (login.isLogon()&&callback!=null) {
				callback.onMessage(content);
			}
		}
			
	}
	
	private class CompressCallback implements PostCommonPictureWall.Callback{
		@Override
		public void onSuccess(File file) {
			
			// Compressed files above 4*1024*1024 = 4194304 bytes are rejected with a tip, and
			// neither success nor failure reaches the callback.
			if(file.length() > 4*1024*1024L) {
				Tip.show(activity, "你选择的图片过大，暂不支持上传");
				return;
			}
			
			selectPicSuccess(file);
		}
		@Override
		public void onFail() {
			selectPicFail();
		}

	};
	private class ChatImageLoader implements ImageLoader.ImageLoadListener {

		public void onSuccess(File picFile) {
			// A null camera file shows a failure tip only. A real file is wrapped in a one-item
			// list so it takes the same compression path as photo wall picks.
			if (picFile == null) {
				Tip.show(activity, "拍照失败");
			}else {
				List<String> stringsList = new ArrayList<String>();
				stringsList.add(picFile.getPath());
				pictureWall.compressPic(activity, stringsList);
			}
		}

		public void onFailed(String failMsg) {
			selectPicFail();
		}
	}
	/**
	 * Shared failure exit for empty photo wall results, compression failure and camera load
	 * failure.
	 */
	private void selectPicFail(){
		SwitchLogger.e(TAG, " onFail msg");
		if (callback!=null) {
			callback.onPicFail();
		}
	}
	private void selectPicSuccess(File file){
		SwitchLogger.d(TAG, TAG+" onsuccess file:"+file);
		if (callback!=null) {
			callback.onPicSuccess(file);
		}
	}

	/**
	 * 选择图片
	 * @param selectNum 可选图片数量
	 */
	private void startPhotoWall(int selectNum){
		if (!FileUtil.isSDCardReady()) {
			Tip.show(activity, "请插入SD卡");
		} else{
			long availdableSize = DeviceInfo.getSDCardAvailableSize();
			SwitchLogger.d(TAG, TAG+" availdableSize："+availdableSize);
			if (availdableSize < 10*1024*1024) {
				Tip.show(activity, "没有足够的存储空间");
			} else{
				PhotoWallHelper.openPhotowall(activity,selectNum);
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode) {
		// Only the photo wall request code is handled; results for other codes are ignored.
		case PhotoWallHelper.REQUEST_CODE_PHOTOWALL:{
			// The photo wall's selected paths are compressed with the application context, and a
			// null or empty list is reported as a failure.
			ArrayList<String> result = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
			if (result!=null&&result.size()>0) {
				pictureWall.compressPic(activity.getApplicationContext(), result);
			} else{
				selectPicFail();
			}
		}
		}
	}
	/**
	 * Implemented by the owner; every call into it is skipped when the constructor received a null
	 * callback.
	 */
	public interface Callback {
		public void onMessage(final String message);
		public void onPicSuccess(final File picFile);
		public void onPicFail();
		public void onSendGif(final String face);
		public void onSendAudio(final File audio,long duration);
		public void onSendCall();
	}

	
}
