/*
 * Drives a post-composer screen: it wires the view's buttons, keeps the list of chosen pictures,
 * fills a PostEntity and sends it through a content check before submitting. Pictures flow from
 * the photo wall result through onActivityResult into compression, and CompressCallback hands each
 * compressed file to selectPicSuccess, which rebuilds fileList for the grid adapter. While
 * isAddPic is true, fileList ends with one empty string that the grid shows as the add tile, and
 * the submit and save paths strip that entry from their copies. The same entity also carries
 * location and type data and is saved to or restored from PostCacheData, so a draft survives
 * leaving the screen.
 */
package com.obrabex.apps.guimiquan.post;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.friend.MineAtFriendsIndexActivity;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.post.common.DialogGridPicShow;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.PostCommonLogic;
import com.obrabex.apps.guimiquan.post.common.PostCommonPictureWall;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimiquan.post.common.PostEntity;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.imageLoader.ImageLoader;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostIndexMgr {
	
	private final String TAG = PostIndexMgr.class.getSimpleName();
	private PostIndexActivity activity = null;
	private PostIndexView indexView = null;
	private PostLogic postLogic = null;
	private PostEntity entity = null;
	/**
	 * Time in milliseconds of the last submit that passed the checks in postNextClick; a new
	 * submit within 3000 ms of it is dropped without a tip.
	 */
	private long beforeTime = 0;
	/**
	 * Paths of chosen pictures in grid order, handed as the same object to picAdapter; when
	 * isAddPic is true its last element is "" and stands for the add tile, not a file.
	 */
	private List<String> fileList = null;
	/**
	 * Scratch list used to rebuild fileList in selectPicSuccess and deleteData.
	 */
	private List<String> tempList = null;
	private PostCacheData cacheData = null;
	private PostPicGridViewAdapter picAdapter = null;
	private LoginBusiness loginBusiness = null;
	private Account account = null;
	/**
	 * True while fileList ends with the "" placeholder; code that counts or copies pictures drops
	 * one element when it is set.
	 */
	public boolean isAddPic = false;
	/**
	 * Set to true before opening the photo wall or the friends screen; read from outside through
	 * isClickPic().
	 */
	private boolean isClickPic = false;
	private PostCommonPictureWall pictureWall = null;

	public PostIndexMgr(PostIndexActivity activity, PostIndexView indexView){
		this.activity = activity;
		this.indexView = indexView;
		
		fileList = new ArrayList<String>();
		tempList = new ArrayList<String>();
		
		// Built before the listeners so that onActivityResult and PicShowListener can compress
		// through it; its CompressCallback feeds selectPicSuccess.
		pictureWall = new PostCommonPictureWall(activity, new CompressCallback());
		
		// fileList must exist before initAdapterView, since the adapter is given this very list
		// and later changes to it are shown via notifyDataSetChanged.
		initAdapterView();
		initFirstShowActivity();
		initPicShow();
		postAddLocalPicBtnClick();
		postSubmmitBtnClick();
		postLocationClick();
		atFriendsClick();
		anonmyClick();
	}
	
	public PostCacheData getCacheData(){
		return cacheData;
	}

	

	public void setClickPic(boolean isClickPic) {
		this.isClickPic = isClickPic;
	}
	
	public boolean isClickPic(){
		return isClickPic;
	}

	public PostLogic getPostLogic(){
		return postLogic;
	}
	
	/**
	 * 初始化缓存数据和图片展示适配器
	 */
	private void initAdapterView(){
		cacheData = PostCacheData.initPostCache();
		// Because the adapter holds this fileList object, the rest of the class rewrites fileList
		// in place with clear and addAll instead of assigning a new list.
		picAdapter = new PostPicGridViewAdapter(activity, fileList, new DeleteTempImgFileCallback());
		indexView.getPicGridView().setAdapter(picAdapter);
		indexView.getPicGridView().setOnItemClickListener(new PicGridviewItemListener());
	}
	
	/** 第一次进入init地址信息
	 * */
	private void initFirstShowActivity(){
		/// 企业号没有地址信息
		if (!activity.isFromBusiness()) {
			initLocation();
		}
	}
	
	/**
	 * 清空图片列表并初始化图片加载逻辑
	 */
	private void initPicShow(){
		fileList.clear();
		// PicShowListener routes images loaded through PostLogic into the same compression path as
		// photo wall results.
		postLogic = new PostLogic(activity, new PicShowListener());
	}

	private void atFriendsClick(){
		indexView.getAtFriendsText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the anonymous box is checked, the @ button only shows a tip and does not
				// open the friends screen.
				if(indexView.getAnonmyCheckBox().isChecked()){
					String tips = activity.getResources().getString(R.string.posts_anonmy_to_friends);
					Tip.show(activity, tips);
				}else{
					MtaNewCfg.count(activity, "v190_at_friend","v190_at_post");
					isClickPic = true;
					Intent intent = new Intent(activity, MineAtFriendsIndexActivity.class);
					Bundle bundle = new Bundle();
					// Current mentions are passed in so the friends screen starts from them; the
					// cast requires getFriendsList to return an ArrayList.
					bundle.putStringArrayList(MineAtFriendsIndexActivity.AT_FRIENDS_LIST_KEY, (ArrayList<String>)activity.getFriendsList());
					intent.putExtras(bundle);
					// The result for this request is handled by the activity. This class handles
					// only the photo wall.
					activity.startActivityForResult(intent, PostConstant.AT_FREINDS_REQUEST_CODE);
				}
			}
		});
	}
	
	private void anonmyClick(){
		indexView.getAnonmyCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SwitchLogger.d(TAG, TAG + " anonmyClick friends size:" + activity.getFriendsList().size());
				// Checking with no mentions just greys the @ button; with mentions it asks first,
				// and the dialog either clears them or unchecks the box again.
				if(isChecked){
					if(activity.getFriendsList().size() <= 0){
						indexView.getAtFriendsText().setImageResource(R.drawable.btn_at_friends_disable);
					}else{
						createAnonmyTips();
					}
				}else{
					indexView.getAtFriendsText().setImageResource(R.drawable.btn_at_friends_selector);
				}
			}
		});
		
	}
	
	private void createAnonmyTips(){
		GmqAlertDialog dialog = new GmqAlertDialog(activity, "匿名发表将取消@好友，是否继续？", "确 定", "取消", new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				// Confirm empties the activity's mention list in place and greys the @ button.
				indexView.hideAtFriendsLimit();
				activity.getFriendsList().clear();
				indexView.getAtFriendsText().setImageResource(R.drawable.btn_at_friends_disable);
				return false;
			}
			
			@Override
			public void onCancel() {
				// Cancel reverts the checkbox, which fires onCheckedChanged with false and
				// restores the normal @ button image.
				indexView.getAnonmyCheckBox().setChecked(false);
			}
		});
		
		dialog.setCancelble(false);
		dialog.show();
	}
	
	/**
	 * 添加地址是否显示，定位是否开启点击事件
	 */
	private void postLocationClick(){
		// The checkbox and its text share one listener type, which branches on the view id.
		indexView.getLocationCheck().setOnClickListener(new OnLocationClick());
		indexView.getLocationText().setOnClickListener(new OnLocationClick());
	}
	
	/**
	 * 选择本地图片按钮点击事件，显示选中图片的布局
	 */
	private void postAddLocalPicBtnClick(){
		indexView.getLocalPicImgBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same storage checks as startPhotoWall, but here a failure also resets the
				// picture button's selected state.
				if(FileUtil.isSDCardReady() == false){
					Tip.show(activity, "请插入SD卡");
					indexView.unSelectedLocalPic();
					return;
				}
				
				long availdableSize = DeviceInfo.getSDCardAvailableSize();
				// 10 * 1024 * 1024 = 10485760 bytes, so at least 10 MiB of free card space is
				// needed before picking pictures.
				long limitSize = 10 * 1024 * 1024;
				if(availdableSize < limitSize){
					Tip.show(activity, "没有足够的存储空间");
					indexView.unSelectedLocalPic();
					return;
				}
				
				indexView.unselectedInputBtn();
				indexView.showSelectedPicLayout();
				indexView.hideFaceLayout(true);
				// A full grid without an add tile shows a tip; some pictures plus an add tile only
				// reveal the layout (empty branch), so adding goes through the tile; anything
				// else, including an empty list, opens the photo wall. Example: [a, ""] with
				// isAddPic true takes the middle branch.
				if(fileList.size() == PostConstant.POST_PIC_MAX_NUM && !isAddPic){
					Tip.show(activity, activity.getString(R.string.posts_choice_img_max));
				}else if(fileList.size() > 0 && 
						fileList.size() < PostConstant.POST_PIC_MAX_NUM && isAddPic){
				}else{
					isClickPic = true;
					startPhotoWall();
				}
			}
		});
	}
	
	private void postSubmmitBtnClick(){
		indexView.getPostSubmitImageButton().setOnClickListener(new OnSubmitClick());
	}
	
	/**
	 * 调用接口发送内容，发表之前先发送验证
	 */
	public void postNextClick(){
		initLoginData();
		
		String postMsg = indexView.getSmileEditText().getText().toString();
		// Limits apply to trimmed text: 4 characters are rejected, 5 to 1024 accepted, 1025
		// rejected; the login check comes after both length checks.
		if(postMsg.trim().length() < 5){
			Tip.show(activity, R.string.post_content);
			return;
		}else if(postMsg.trim().length() > 1024){
			Tip.show(activity, R.string.post_surpass_limit);
			return;
		}else if(loginBusiness.isLogon() == false){
			Tip.show(activity, R.string.post_no_login);
			return;
		}
		
		// The entity may already exist from location or cache restore, so it is reused to keep
		// address, coordinates and type id.
		if(entity == null){
			entity = new PostEntity();
		}
		
		entity.setAuth(account.getAuth());
		entity.setPauth(account.getPauth());
		boolean isCheck = indexView.getAnonmyCheckBox().isChecked();
		String isanoy = isCheck ? "1" : "0";
		entity.setAnoymous(isanoy);
		entity.setPostContent(postMsg.trim());
		entity.getFilePathList().clear();
		List<String> filePathList = new ArrayList<String>();
		// Copy so the placeholder can be dropped without touching the grid. Example: [a, b, ""]
		// with isAddPic true gives [a, b].
		filePathList.addAll(fileList);
		
		if(isAddPic && filePathList.size() > 0){
			filePathList.remove(filePathList.size() - 1);
		}
		entity.setFilePathList(filePathList);
		entity.setTopicTitle(activity.getTopicTitle());
		entity.setAtFriendsList(activity.getFriendsList());
		
		// The network check runs after the entity is filled, so a failed attempt still leaves the
		// entity updated.
		if(!NetUtil.isConnected(activity)){
			Tip.show(activity, R.string.connect_failed);
			return;
		}
		
		long currentTime = System.currentTimeMillis();
		long interVal = currentTime - beforeTime;
		
		// beforeTime is set only further down, so attempts rejected above do not start the 3000 ms
		// window. Example: accepted submit at 10000 ms, next at 12000 ms gives 2000 < 3000 and is
		// dropped.
		if(interVal < 3000){
			return;
		}
		
		String typeId = entity.getTypeId() == null ? "" : entity.getTypeId().trim();
		
		// A type id already set, such as one restored from cache, is kept; an empty one is filled
		// from the activity only when isPostAddChanel is true.
		if(activity.isPostAddChanel() && typeId.equals("") ){
			entity.setTypeId(activity.getPostTypeId());
		}
		
		beforeTime = currentTime;
		
		// isSendRequest stays true until either verify callback clears it; OnSubmitClick skips
		// postNextClick meanwhile.
		if(!activity.isSendRequest){
			activity.isSendRequest = true;
		}
		
		boolean isSaveTransferAddr = false;
		// Business posts never carry the address flag; otherwise it follows the location checkbox.
		if(activity.isFromBusiness()){
			entity.setBusinessType(true);
		}else{
			entity.setBusinessType(false);
			isSaveTransferAddr = indexView.getLocationCheck().isChecked() ? true : false;
			entity.setTransferAddr(isSaveTransferAddr);
		}
		entity.setTransferAddr(isSaveTransferAddr);
		
		indexView.getSoftInputBusiness().hideSoftInput(indexView.getSmileEditText());
		
		sendContentVerify();
		
	}
	
	/**
	 * 发表内容之前先进行内容验证，验证通过后提交
	 */
	private void sendContentVerify(){
		// The loading dialog is shown here and cancelled in both callbacks, together with the
		// isSendRequest reset.
		GmqLoadingDialog.create(activity);
		PostModel.initPostModel().postContentVerify(activity, PostConstant.POST_ADD_CONTENT_VERTFY, entity, new PostCommonCallbacks.PostsVerifyCallback() {
			@Override
			public void verifysuccess() {
				activity.isSendRequest = false;
				GmqLoadingDialog.cancel();
				
				// Submission happens only after verification succeeds, using the entity filled in
				// postNextClick.
				PostCommonLogic.initCommontLogic().submitPost(activity, entity);
			}
			
			@Override
			public void verifyFail(String ret, int tipsIntervalTime) {
				activity.isSendRequest = false;
				GmqLoadingDialog.cancel();
				// A null ret is treated as empty, falls through to ResponseRetTips and, if that
				// yields an empty message, to the generic connection tip.
				String tempRet = ret == null ? "" : ret.trim();
				if(tempRet.equals("65")){    //板块已不存在
					Tip.show(activity, activity.getString(R.string.post_topic_next_exist_tips));
					return;
				}else if(tempRet.equals("74")) {
					if(tipsIntervalTime != 0) {
						// The interval is turned into whole minutes rounding up and shown only for
						// 1 to 10 minutes. Example: 130 gives 130/60 = 2.17, ceil 3, so the tip
						// says 3 minutes; 700 gives 12 and no tip.
						double tempD = tipsIntervalTime/(double)60;
						double tempResultTime =  Math.ceil(tempD);
						int resultTime = (int)tempResultTime;
						if(resultTime > 0 && resultTime <= 10) {
							Tip.show(activity ,"你发帖太频繁了还要" + resultTime + "分钟才可发送");
						}
					}
					return;
				}
				
				String msg = ResponseRetTips.resRet(activity, tempRet);
				if(msg.trim().equals("")){
					Tip.show(activity, activity.getString(R.string.connect_failed));
				}else{
					Tip.show(activity, msg);
				}
			}
		});
	}
	
	private void selectPicFail(){
		Tip.show(activity, activity.getString(R.string.posts_choice_img_fail));
		// An empty list gets a lone "" so the grid still shows the add tile; a non-empty list is
		// left untouched.
		if(fileList.size() == 0){
			fileList.add("");
			isAddPic = true;
			picAdapter.notifyDataSetChanged();
		}
	}
	
	private void selectPicSuccess(String filePath){
		SwitchLogger.d(TAG, "onSuccess path " + filePath + ",isAddPic:" + isAddPic);
		// The placeholder is removed before appending so the new path lands after the real
		// pictures. Example: [a, ""] becomes [a, new], and "" is added back unless two pictures
		// reach POST_PIC_MAX_NUM.
		if(isAddPic && fileList.size() > 0){
			fileList.remove(fileList.size() - 1);
		}
		
		tempList.addAll(fileList);
		tempList.add(filePath);
		fileList.clear();
		fileList.addAll(tempList);
		tempList.clear();
		
		indexView.getPicLimitNumText().setVisibility(View.VISIBLE);
		// The count label is set before the placeholder is re-added, so it shows real pictures
		// only.
		indexView.getPicLimitNumText().setText(fileList.size() + "");
		if(fileList.size() < PostConstant.POST_PIC_MAX_NUM){
			int result = PostConstant.POST_PIC_MAX_NUM - fileList.size();
			indexView.getPicAddTipsText().setText("已选择" + fileList.size() + "张，还可以选择" + result + "张图哦");
			
			fileList.add("");
			isAddPic = true;
		}else{
			indexView.getPicAddTipsText().setText("最多仅支持9张图片哦");
			isAddPic = false;
		}
		picAdapter.notifyDataSetChanged();
	}

	private final void initLocation() {
		LocationManager locationManager = LocationManager.getInstance();
		locationManager.init(activity.getApplicationContext());
		// A cached last fix is used at once; only without one does an asynchronous locate start.
		VLocation lastLocationData = locationManager.getLastLocation();
		if (lastLocationData != null) {
			locationSuccess(lastLocationData);
		}
		else {
			locationManager.locate(new LocationManager.CallBack() {
				@Override
                public void onSucc(VLocation locationData) {
					// The result may arrive after the screen closed, so it stops if the activity
					// is gone or finishing.
					if (activity == null || activity.isFinishing()) {
						return;
					}
					locationSuccess(locationData);
                }
				
				@Override
				public void onFail() {
					locationFail();
				}
			});
        }
	}
	
	private void locationSuccess(VLocation location) {
		// Controls are re-enabled first, since OnLocationClick disables them while locating.
		indexView.getLocationCheck().setEnabled(true);
		indexView.getLocationText().setEnabled(true);
		
		// A fix without full data unchecks location and leaves the entity unchanged.
		if(!location.isSucc()) {
			SwitchLogger.d(TAG, "have not got all location data");
			indexView.unCheckLocation();
			return;
		}
		
		String city = location.getCity() == null ? "" : location.getCity();
		String getDistrit = location.getDistrit() == null ? "" : location.getDistrit();
		// The address is the city followed by the district, with missing parts as empty strings;
		// the entity's city gets the raw value, which may be null.
		String address = city + getDistrit;
		SwitchLogger.d(TAG, TAG + " address :" + address + ",location：" + location.getLon() + "_" + location.getLat());
		if(entity == null){
			entity = new PostEntity();
		}
		
		entity.setAddress(address);
		entity.setCity(location.getCity());
		// Coordinates are stored as strings by concatenating with "".
		entity.setLat(location.getLat() + "");
		entity.setLng(location.getLon() + "");
		
		indexView.checkLocation(address);
	}
	
	private void locationFail() {
		// Same guard as onSucc, because this is reached from the asynchronous callback.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		
		Log.d(TAG, "location fail");
		indexView.getLocationCheck().setEnabled(true);
		indexView.getLocationText().setEnabled(true);
		indexView.getLocationText().setText(activity.getString(R.string.post_location_uncheck));
		indexView.unCheckLocation();		
	}
	
	private void initLoginData(){
		// A new LoginBusiness is made on each call so the account matches the login state at that
		// moment.
		loginBusiness = new LoginBusiness(activity);
		account = loginBusiness.getAccount();
	}
	
	/**
	 * 调用初始化缓存数据方法，保留上次退出前的状态
	 */
	public void initCacheData(){
		initLoginData();
		// With no account an empty uid is used for the cache lookup.
		String uid = account != null ? account.getUid() : "";
		PostEntity tEntity = cacheData.getCacheEntity(activity, uid);
		if(tEntity != null){
			this.entity = tEntity;
			if(entity == null){
				return;
			}
			
			// The restored entity drives activity state: business mode, type id and, when not
			// empty, topic title.
			activity.setFromBusiness(entity.isBusinessType());
			activity.setPostTypeId(entity.getTypeId());

			
			if(!TextUtils.isEmpty(entity.getTopicTitle())){
				activity.setTopicTitle(entity.getTopicTitle());
			}
			
			
			String tempContent = entity == null || entity.getPostContent() == null ? "" : entity.getPostContent().trim();
			
			if(activity.isFromBusiness()) {
				indexView.hideFromBusiness();
				indexView.hideAtFrineds();
			}
			else {
				List<String> list = entity.getAtFriendsList();
				if(list != null &&  list.size() > 0){
					activity.setFriendsList(list);
					indexView.showAtFriendsLimit(list.size());
				}
			}
			
			indexView.getSmileEditText().setText("");
			// Text is cleared and reinserted through addSmile, then the cursor moves to the end.
			indexView.getSmileEditText().addSmile(tempContent);
			indexView.getSmileEditText().setSelection(tempContent.length());
			
			// Remaining count is 1024 minus the trimmed length, matching postNextClick's upper
			// limit; 24 characters leave 1000.
			int limitNum = 1024 - tempContent.length();
			indexView.getPostlimitNumText().setText(limitNum + "");
			
			// Any stored value other than "0" restores anonymous, and getAnoymous must not be null
			// here. Checking the box fires the anonymous listener, so with mentions restored above
			// it raises the confirm dialog.
			boolean isAnoy = entity.getAnoymous().trim().equals("0") ? false : true;
			
			indexView.getAnonmyCheckBox().setChecked(isAnoy);
			
			if(entity.getFilePathList().size() > 0){
				List<String> temp = new ArrayList<String>();
				// Only paths whose file still exists are restored; missing ones are logged and
				// dropped.
				for(int index = 0; index < entity.getFilePathList().size(); index++){
					File file = new File(entity.getFilePathList().get(index));
					if(file.exists()){
						temp.add(entity.getFilePathList().get(index));
					}else{
						SwitchLogger.e(TAG, TAG + " file not exsit index:" + index + ",filepath：" + entity.getFilePathList().get(index));
					}
				}
				
				SwitchLogger.d(TAG, TAG + " init cache data filelist.size：" + temp.size());
				
				if(temp.size() > 0){
					fileList.clear();
					fileList.addAll(temp);
					temp.clear();
					
					int picSize = fileList.size();
					indexView.getPicLimitNumText().setText(picSize + "");
					if(picSize > 0){
						indexView.getPicLimitNumText().setVisibility(View.VISIBLE);
					}else{
						indexView.getPicLimitNumText().setVisibility(View.GONE);
					}
					// Mirrors selectPicSuccess: below the limit the placeholder is appended and
					// isAddPic set, at or above it neither.
					if(picSize > 0 && picSize < PostConstant.POST_PIC_MAX_NUM){
						int result = PostConstant.POST_PIC_MAX_NUM - picSize;
						String s = "";
						if(picSize == 0)
							s = "你还没有选择图片哦";
						else
							s = "已选择" + picSize + "张，还可以选择" + result + "张图哦";
						
						indexView.getPicAddTipsText().setText(s);
						
						fileList.add("");
						isAddPic = true;
					}else if(picSize >= PostConstant.POST_PIC_MAX_NUM){
						indexView.getPicAddTipsText().setText("最多仅支持9张图片哦");
						isAddPic = false;
					}
					
					picAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * 发帖时，若@好友，匿名，图片以及文本均为空，则清空缓存数据，否则提交一个缓存数据实体
	 */
	public void savePostCacheData(){
		// Without a queue nothing is saved or deleted.
		if(cacheData.getSolidQueue() == null){
			return;
		}
		
		String content = indexView.getSmileEditText().getText().toString().trim();
		boolean isCheck = indexView.getAnonmyCheckBox().isChecked();

		// The draft counts as empty when fileList holds nothing or only the placeholder, the text
		// is blank, anonymous is off and there are no mentions; then an existing cache is deleted
		// instead. Example: [""] with isAddPic true and blank text deletes; [a] with isAddPic
		// false saves.
		if(fileList.size() <= 1 && (content.trim().equals("")) &&
				isCheck == false && activity.getFriendsList().size() <= 0 && ((isAddPic || fileList.size() == 0))){
			if(cacheData.getSolidQueue().size() > 0){
				cacheData.deleteCache(entity);
			}
		}else{
			if(entity == null){
				entity = new PostEntity();
			}
			// Type id and business flag are taken from the activity on every save, overwriting
			// what the entity held.
			entity.setTypeId(activity.getPostTypeId());
			entity.setPostContent(content);
			
			String isanoy = isCheck ? "1" : "0";
			entity.setAnoymous(isanoy);
			
			entity.setTopicTitle(activity.getTopicTitle());
			entity.setAtFriendsList(activity.getFriendsList());
			
			SwitchLogger.d(TAG, TAG + " save file.size：" + fileList.size() + ",isAddPic：" + isAddPic);
			// Like the submit path, this drops the placeholder from a copy, so fileList keeps
			// what the grid is showing. The copy is handed to the entity and saved.
			List<String> savedList = new ArrayList<String>(fileList);
			if(isAddPic && savedList.size() > 0){
				savedList.remove(savedList.size() - 1);
			}
			
			if(activity.isFromBusiness()){
				entity.setBusinessType(true);
			}else{
				entity.setBusinessType(false);
			}
			
			entity.setFilePathList(savedList);
			
			cacheData.saveCache(entity);
		}
	}
	
	/**
	 * 从界面上删除指定位置的图片，并在列表末尾保留添加图片的加号
	 * @param position 图片位置
	 */
	private void deleteData(int position){
		// The placeholder is removed first so position indexes only real pictures.
		if(isAddPic && fileList.size() > 0){
			fileList.remove(fileList.size() - 1);
		}
		
		tempList.addAll(fileList);
		if(position < tempList.size()){
			String deleteFile = tempList.get(position);
			// Only files whose path contains the local picture directory are deleted from disk;
			// other paths are just removed from the list.
			String dirPath = LocalPicMgr.instance().initDir(activity);
			dirPath = dirPath == null ? "" : dirPath;
			if(deleteFile.contains(dirPath)){
				PostModel.initPostModel().deleteFile(deleteFile, null, 0);
			}
			
			tempList.remove(position);
			fileList.clear();
			fileList.addAll(tempList);
			tempList.clear();
			
			int picSize = fileList.size();
			indexView.getPicLimitNumText().setText(picSize + "");
			if(picSize > 0){
				indexView.getPicLimitNumText().setVisibility(View.VISIBLE);
			}else{
				indexView.getPicLimitNumText().setVisibility(View.GONE);
			}
			
			// Below the limit the add tile comes back, including for an empty list. Example:
			// deleting position 0 from [a, b, ""] gives [b, ""] and the tip says 1 chosen.
			if(picSize < PostConstant.POST_PIC_MAX_NUM){
				int result = PostConstant.POST_PIC_MAX_NUM - picSize;
				String s = "";
				if(picSize == 0)
					s = "你还没有选择图片哦";
				else
					s = "已选择" + picSize + "张，还可以选择" + result + "张图哦";
				
				indexView.getPicAddTipsText().setText(s);
				fileList.add("");
				isAddPic = true;
			}
			picAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 发表缓存内容清空
	 */
	public void deleteCache(){
		if(cacheData != null){
			cacheData.deleteCache(entity);
		}
	}

	public void resetPostViewData() {
		// Unchecking fires the anonymous listener, which restores the normal @ button.
		indexView.getAnonmyCheckBox().setChecked(false);
		indexView.getSmileEditText().setText("");
		
		fileList.clear();
		entity = null;
		picAdapter.notifyDataSetChanged();
		if(cacheData.getSolidQueue() != null){
			// The whole queue is drained, not just the current entity.
			while(cacheData.getSolidQueue().size() > 0){
				cacheData.getSolidQueue().dequeue();
			}
		}
		
		if(indexView.getFaceLayout().getVisibility() == View.VISIBLE){
			indexView.getFaceLayout().setVisibility(View.GONE);
		}
	}
	
	private void startPhotoWall(){
		if(!FileUtil.isSDCardReady()){
			Tip.show(activity, "请插入SD卡");
			
			return;
		}
		
		long availdableSize = DeviceInfo.getSDCardAvailableSize();
		long limitSize = 10 * 1024 * 1024;
		if(availdableSize < limitSize){
			Tip.show(activity, "没有足够的存储空间");
			
			return;
		}
		
		// How many pictures the photo wall may return: free slots, with the placeholder counted as
		// free. Example: [a, b, ""] with isAddPic true gives POST_PIC_MAX_NUM - 3 + 1, two fewer
		// than the limit.
		int selectNum = PostConstant.POST_PIC_MAX_NUM - fileList.size();
		if(isAddPic){
			selectNum ++;
		}
		
		PhotoWallHelper.openPhotowall(activity, selectNum);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PhotoWallHelper.REQUEST_CODE_PHOTOWALL:
			ArrayList<String> imgPaths = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
			// A null or empty result goes to selectPicFail; otherwise results come back through
			// CompressCallback.
			if(imgPaths != null && imgPaths.size() > 0) {
				pictureWall.compressPic(activity.getApplicationContext(), imgPaths);
			}
			else {
				selectPicFail(); 
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击gridview的条目，如果是+号点击则图片列表去选择，如果已经添加了图片则显示预览
	 *
	 */
	private class PicGridviewItemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// An empty path is the add tile; any other entry opens a preview.
			String imagePath = fileList.get(position);
			if(imagePath.trim().equals("")){
				isClickPic = true;
				startPhotoWall();
			}else{
				DialogGridPicShow picShow = new DialogGridPicShow(activity, imagePath);
				picShow.show();
			}
		}
	}
	
	/**
	 * 图片加载回调
	 *
	 */
	private class PicShowListener implements ImageLoader.ImageLoadListener{
		@Override
		public void onFailed(String msg) {
			SwitchLogger.e(TAG, TAG + " PicShowListener  onFailed msg :" + msg);
			selectPicFail();
		}
		
		@Override
		public void onSuccess(File tempFile) {
			if(tempFile == null){
				SwitchLogger.e(TAG, TAG + " file is null ");
			}else{
				List<String> imgPathList = new ArrayList<String>();
				imgPathList.add(tempFile.getPath());
				// A single loaded file goes through the same compression as photo wall picks,
				// ending in CompressCallback.
				pictureWall.compressPic(activity.getApplicationContext(), imgPathList);
			}
		}
	}
	
	
	/**
	 * 删除临时文件回调
	 *
	 */
	private class DeleteTempImgFileCallback implements PostCommonCallbacks.DeleteTempFileCallback{
		
		@Override
		public void onDeleteAllSuccess() {
		}

		@Override
		public void onDeleteSingleSuccess(int deleteIndex) {
			SwitchLogger.d(TAG, TAG + " DeleteTempImgFileCallback  onDeleteSingleSuccess " );
			// The index is a grid position; deleteData strips the placeholder before using it.
			deleteData(deleteIndex);
		}

		@Override
		public void onDeleteFail() {
			SwitchLogger.d(TAG, TAG + " DeleteTempImgFileCallback  onDeleteFail 。");
			Tip.show(activity, activity.getString(R.string.posts_delete_img_fail));
		}
	}
	
	private class OnSubmitClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The panels are hidden even when a request is in flight and the click is ignored.
			indexView.hideFaceLayout(false);
			indexView.hideSelectedPicLayout();
			
			if(!activity.isSendRequest){
				postNextClick();
			}
		}
	}
	
	private class OnLocationClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			 boolean locactionChecked = false;
			// A checkbox toggles itself before onClick runs, so there checked means just switched
			// on; tapping the text leaves the box as it was, so there checked means switch off.
			// Both start paths disable the controls until a location result re-enables them.
			switch (v.getId()) {
			case R.id.posts_add_location_check:
				 locactionChecked = indexView.getLocationCheck().isChecked();
				SwitchLogger.d(TAG, TAG + " locationCheck 是否打开：" + locactionChecked);
				
				if(locactionChecked){
					indexView.getLocationCheck().setEnabled(false);
					indexView.getLocationText().setEnabled(false);
					indexView.getLocationText().setText(activity.getString(R.string.post_location_ing_text));
					initLocation();
				}else{
					indexView.unCheckLocation();
				}
				
				break;
			case R.id.posts_add_location_text:
				locactionChecked = indexView.getLocationCheck().isChecked();
				SwitchLogger.d(TAG, TAG + " text 是否打开：" + locactionChecked);
				
				if(locactionChecked){
					indexView.unCheckLocation();
				}else{
					indexView.getLocationCheck().setEnabled(false);
					indexView.getLocationText().setEnabled(false);
					indexView.getLocationText().setText(activity.getString(R.string.post_location_ing_text));
					initLocation();
				}
				break;
			}
		}
	}
	
	private class CompressCallback implements PostCommonPictureWall.Callback{   
		@Override
		public void onSuccess(File compressFiile) {
			// 4194304 bytes is 4 * 1024 * 1024, so files above 4 MiB are rejected with a tip and
			// not added to the grid.
			if(compressFiile.length() > 4194304L){
				Tip.show(activity, "你选择的图片过大，暂不支持上传");
				return;
			}
			selectPicSuccess(compressFiile.getPath());
		}
		
		@Override
		public void onFail() {
			selectPicFail();
		}
	}
}
