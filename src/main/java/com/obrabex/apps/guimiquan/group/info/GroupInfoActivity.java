/*
 * Shows one chat group's profile and lets the user view it, edit it, play its voice intro, open
 * settings, or join and chat. onCreate checks login, then getData paints any cached copy from
 * MineGroupModel and always refreshes from the network through MineGroupEntity.loadGroupInfo. The
 * groupInfo field is the shared state that every screen reads and every edit updates. Each edit
 * screen is opened with startActivityForResult, and onActivityResult sends its result to a
 * resultXxx method. Each of those methods patches groupInfo and the views, then writes back
 * through setDataToCache. Whether the user owns the group (getIsOwned) or belongs to it (getIsIn)
 * decides which controls setView enables.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.group.announcement.AnnouncementDetailActivity;
import com.obrabex.apps.guimiquan.group.create.UploadPicLogic;
import com.obrabex.apps.guimiquan.group.join.GroupJoinActivity;
import com.obrabex.apps.guimiquan.group.record.AudioRecordActivity;
import com.obrabex.apps.guimiquan.group.setting.GroupSettingActivity;
import com.obrabex.apps.guimiquan.mine.GetAddressInfoActivity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.imageLoader.ImageLoader;
import com.obrabex.libs.smile.SmileTextView;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code for the group-name editor; its result is read by resultEditGroupName.
	 */
	private static final int REQUEST_CODE = 1;

	private static final int REQUEST_COOD_AUDIORECORD = 2;

	public static final String INTENT_KEY_GROUP_ID = "intent_key_group_id";

	private static final int REQUEST_CODE_SETTING = 3;

	private static final int REQUEST_CODE_MEMBER = 4;

	private static final int REQUEST_CODE_ANNOUNCEMENT = 5;

	/**
	 * Request code for the location picker, handled by submitLocation.
	 */
	private static final int REQUEST_CODE_SELECTE_LOCATION = 0;

	/**
	 * Request code for the join screen; a successful join closes this screen.
	 */
	private static final int REQUEST_CODE_JOIN = 6;

	private Button chatBtn;

	private ImageView headIconImg;

	private GridView groupMemberGridView;

	private TextView locationTxt;

	private TextView groupAdminNameTxt;

	private TextView audioTimeTxt;

	private TextView groupNameTxt;

	private TextView groupNumTxt;

	private TextView groupMemberNumTxt;

	private SmileTextView groupAnnouncementTxt;

	private RelativeLayout groupAnnouncementLayout;

	private ImageView groupAnnouncementDeviderImg;

	private ImageView groupAdminIconImg;

	private GroupInfoLogic logic;

	private ImageView settingBtn;

	/**
	 * Replaced in getIntentData by the intent extra, which is null when the extra is absent.
	 */
	private String groupId = "";

	/**
	 * Null until cached or network data arrives; onPause and onFail use that null to tell that
	 * nothing has been shown yet.
	 */
	private GroupInfo groupInfo;

	private GroupInfoGridViewAdapter adapter;

	private ImageView audioImg;

	private ProgressBar audioPb;

	private UploadPicLogic uploadPicLogic;

	private ImageView groupNameImg;

	/**
	 * Entry from MineGroupModel when the group is among the user's groups; setDataToCache and chat
	 * use its presence to treat the user as a member with local data.
	 */
	private MineGroupEntity mineGroupEntity;

	private PageDataTipsViewBusiness _pageDataTipsViewBusiness;

	private ImageView manageBtn;

	private MediaPlayerHelper mediaPlayerHelper;

	public static final String INTENT_KEY_FROM = "from";

	/**
	 * Entry source passed in the intent; only used for statistics and for the join screen's
	 * hot-list flag.
	 */
	private String from =null;

	/**
	 * True while this screen's voice intro is playing, so a second tap in audio stops playback
	 * instead of starting it; setAudioViewPlayState clears it.
	 */
	private boolean isAudioPlay = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_group_info);
		// When getIntentData fails it has already called finish, so no views or data are set up.
		if (getIntentData()) {
			logic = new GroupInfoLogic(this);
			initView();
			getData();
		}
	}

	private boolean getIntentData() {
		// Checks the login state before reading extras because every later request uses the
		// logged-in account's auth values.
		LoginBusiness loginBusiness = new LoginBusiness(this);
		if (!loginBusiness.isLogon()) {
			Tip.show(this, "登录态失效");
			finish();
			return false;
		}
		Intent intent = getIntent();
		if (intent != null) {
			groupId = intent.getStringExtra(INTENT_KEY_GROUP_ID);
			from = intent.getStringExtra(INTENT_KEY_FROM);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		//groupInfo为null时页面数据尚未加载，无需停止播放
		if (groupInfo != null) {
			cancelPlay();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the picture chooser's loader first, whatever the request code, so
		// it can finish picking the group icon.
		if (uploadPicLogic != null && uploadPicLogic.getImgLoader() != null) {
			uploadPicLogic.getImgLoader().onActivityResult(requestCode,
					resultCode, data);
		}
		// -1 is Activity.RESULT_OK; cancelled or failed results are ignored. Each branch returns,
		// so at most one handler runs. The member-list branch needs no data Intent because it
		// re-reads the member list from MineGroupModel.
		if (-1 == resultCode) {
			if (REQUEST_CODE_JOIN == requestCode) {
				ULog.d("join succ..........");
				finish();
				return;
			}
			if (requestCode == REQUEST_CODE_SELECTE_LOCATION && data != null) {
				submitLocation(data);
				MtaNewCfg.count(this, "v210_group_location_edit");
				return;
			}
			if (REQUEST_CODE == requestCode && data != null) {
				resultEditGroupName(data);
				return;
			}
			if (REQUEST_COOD_AUDIORECORD == requestCode && data != null) {
				resultAudio(data);
				return;
			}
			if (REQUEST_CODE_SETTING == requestCode && data != null) {
				resultSetting(data);
				return;
			}
			if (REQUEST_CODE_MEMBER == requestCode) {
				resultMemberList();
				return;
			}
			if (REQUEST_CODE_ANNOUNCEMENT == requestCode && data != null) {
				resultAnnouncement(data);
				return;
			}
		}
	}

	/**
	 * Applies the name returned by GroupInfoEditActivity to the model and the title text, then
	 * caches it.
	 */
	private void resultEditGroupName(Intent data) {
		String newGroupName = data.getStringExtra("intent_key_name");
		groupInfo.setGroupName(newGroupName);
		groupNameTxt.setText(newGroupName);
		Tip.show(this, "修改群名称成功");
		MtaNewCfg.count(this, "v210_group_name_edit");
		setDataToCache();
	}

	/**
	 * Takes the uploaded audio's remote path and its length in milliseconds from
	 * AudioRecordActivity. An empty path means nothing was saved, so the old intro stays.
	 */
	private void resultAudio(Intent data) {
		String audioPath = data.getStringExtra("intent_key_remote_audio_path");
		long audioLength = data.getLongExtra("intent_key_audio_length", 0);
		if (audioPath == null || "".equals(audioPath)) {
			return;
		}
		groupInfo.setGroupAudioUrl(audioPath);
		groupInfo.setGroupAudioLength(audioLength);
		setAudioViewPlayState();
		Tip.show(this, "编辑成功");
		setDataToCache();
	}

	private void resultSetting(Intent data) {
		// Settings can change the member list, so the member grid is refreshed first.
		resultMemberList();
		// Visibility defaults to 1 when the settings screen did not send a value.
		groupInfo.setIsVisible(data.getIntExtra("intent_result_isvisible", 1));
		adapter.notifyDataSetChanged();
		boolean isDestory = data.getBooleanExtra("intent_result_isdestroy",
				false);
		boolean isQuit = data.getBooleanExtra("intent_result_isquit", false);
		// After the group is dissolved or the user quits, this screen closes without caching the
		// old data.
		if (isDestory || isQuit) {
			finish();
			return;
		}
		setDataToCache();
	}

	private void resultAnnouncement(Intent data) {
		String announcement = data.getStringExtra("intent_key_for_announcement");
		if (announcement != null) {
			groupInfo.setGroupAnnouncement(announcement);
			groupAnnouncementTxt.setText(groupInfo.getGroupAnnouncement());
			groupAnnouncementTxt.showSmile();
			MtaNewCfg.count(this, "v210_group_notice_edit");
			setDataToCache();
		}
	}

	/**
	 * Rebuilds the member grid from the cached entity, where the member screens keep their
	 * changes. Returns early when the group or its member list is not cached.
	 */
	private void resultMemberList() {
		mineGroupEntity = MineGroupModel.getInstance(this)
				.getGroupInfo(groupId);
		if (mineGroupEntity == null || mineGroupEntity.getGroupInfo() == null) {
			return;
		}
		List<GroupMember> groupMembers = mineGroupEntity.getGroupInfo()
				.getGroupMembers();
		if (groupMembers == null) {
			return;
		}
		// Removing members frees places in a full group. For example, memberNum 50 with isFull 1
		// and a cached list of 48 gives isFull 0 and memberNum 48.
		if ((groupMembers.size() < groupInfo.getMemberNum())
				&& groupInfo.getIsFull() == 1) {
			groupInfo.setIsFull(0);
		}
		groupInfo.setMemberNum(groupMembers.size());
		groupInfo.setGroupMembers(groupMembers);
		groupMemberNumTxt.setText("群成员(" + groupInfo.getMemberNum() + ")");
		adapter.setGroupInfo(groupInfo);
		adapter.notifyDataSetChanged();
		mineGroupEntity.setMemberNum(groupMembers.size());
		setDataToCache();
	}

	/**
	 * Resets the audio button to its idle image and shows the intro's length in whole seconds. For
	 * example, 12500 ms shows 12".
	 */
	private void setAudioViewPlayState() {
		isAudioPlay = false;
		audioImg.setBackgroundResource(R.drawable.group_info_audio_play_selector);
		int current = (int) (groupInfo.getGroupAudioLength() / 1000);
		audioTimeTxt.setText(current + "\"");
	}

	private void submitLocation(Intent data) {
		// Requires a network because the new location is sent to the server before the screen
		// changes.
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.network_exception);
			return;
		}
		final String province = data.getStringExtra("province");
		final String city = data.getStringExtra("city");
		final String code = data.getStringExtra("code");
		// Province and city are joined with no separator, and this string is both sent as the
		// group address and shown.
		final String addr = province + city;
		ULog.d(province + city);
		LoginBusiness business = new LoginBusiness(this);
		GroupInfoEditor editor = new GroupInfoEditor(business.getAccount()
				.getAuth(), business.getAccount().getPauth(), groupId);
		// GroupInfoEditor sends only the fields that were set: here the city, the address and the
		// city code. The views and the cache change only in onSuccess.
		editor.setCiti(city).setGroupAddr(province + city).setCityCode(code)
				.commit(this, new NHttpRequestHelper.Callback<Object>() {

					@Override
					public void onSuccess(Object response) {
						GmqLoadingDialog.cancel();
						locationTxt.setText(addr);
						groupInfo.setGroupLocation(addr);
						groupInfo.setGroupLocationCityCode(code);
						setDataToCache();
					}

					@Override
					public void onError(int ret, JSONObject jsonObject) {
						String msg = "";
						GmqLoadingDialog.cancel();
						// Shows the server's "msg" text when it is present and not empty, and a
						// generic failure text otherwise.
						if (jsonObject != null && jsonObject.has("msg")) {
							msg = jsonObject.optString("msg", "");
							if (msg == null || "".equals(msg)) {
								msg = "修改失败";
							}
						} else {
							msg = "修改失败";
						}
						Tip.show(GroupInfoActivity.this, msg);
					}

					@Override
					public Object doParse(JSONObject jsonObject)
							throws JSONException {
						// The edit response body is not needed, so nothing is parsed.
						return null;
					}
				});
	}

	/**
	 * Only finds views and attaches the listeners that everyone may use. Owner-only and
	 * member-only listeners are attached later in setView, once the role is known.
	 */
	private void initView() {
		initTitleView();
		initBgTips();

		initHeadIcon();

		chatBtn = (Button) findViewById(R.id.group_info_btn_chat);
		chatBtn.setOnClickListener(this);

		// The audio button and its progress bar share one place; showAudioImg and showAudioPb
		// switch between them while the audio downloads.
		audioImg = (ImageView) findViewById(R.id.group_info_img_audio);
		audioTimeTxt = (TextView) findViewById(R.id.group_info_txt_audio_length);
		audioPb = (ProgressBar) findViewById(R.id.group_info_pb_audio);
		findViewById(R.id.group_info_layout_audio).setOnClickListener(this);

		locationTxt = (TextView) findViewById(R.id.group_info_txt_location);

		groupAnnouncementTxt = (SmileTextView) findViewById(R.id.group_info_txt_introduce);
		groupAnnouncementTxt.bindSmileParser(SmileBusiness
				.getSmileParser(this));
		groupAnnouncementLayout = (RelativeLayout) findViewById(R.id.group_info_layout_introduce);
		groupAnnouncementLayout.setOnClickListener(this);
		groupAnnouncementDeviderImg = (ImageView) findViewById(R.id.group_info_introduce_devider);

		groupNameTxt = (TextView) findViewById(R.id.group_info_txt_name);
		groupNameImg = (ImageView) findViewById(R.id.group_info_img_name);

		groupNumTxt = (TextView) findViewById(R.id.group_info_txt_num);

		findViewById(R.id.group_info_layout_admin).setOnClickListener(this);
		groupAdminNameTxt = (TextView) findViewById(R.id.group_info_txt_admin);
		groupAdminIconImg = (ImageView) findViewById(R.id.group_info_img_admin);

		groupMemberNumTxt = (TextView) findViewById(R.id.group_info_txt_member_num);

		manageBtn = (ImageView) findViewById(R.id.group_info_img_manager);
		groupMemberGridView = (GridView) findViewById(R.id.group_info_gridview_member);
	}

	private void initBgTips() {
		View view = findViewById(R.id.group_info_tips);
		// The empty listener makes the tips overlay clickable, so taps on it are consumed and do
		// not reach the page views underneath.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		// If the tips helper cannot be built, the field stays null, and every show method below
		// checks for null and does nothing.
		try {
			this._pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (this._pageDataTipsViewBusiness == null) {
			return;
		}
	}

	private void showData() {
		if (this._pageDataTipsViewBusiness != null) {
			this._pageDataTipsViewBusiness.hide();
		}
	}

	private void showLoading() {
		if (this._pageDataTipsViewBusiness != null) {
			this._pageDataTipsViewBusiness.showLoading();
		}
	}

	/**
	 * Full-page error, used only when no group data has been shown yet; its action shows the
	 * loading state and fetches again.
	 */
	private void showError() {
		if (this._pageDataTipsViewBusiness != null) {
			this._pageDataTipsViewBusiness.setErrorTips("加载失败，请点击重试");
			this._pageDataTipsViewBusiness.setErrorActionTips("点击重试");
			_pageDataTipsViewBusiness
					.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
						@Override
						public void onAction() {

							showLoading();
							getDataNet();
						}
					});
			this._pageDataTipsViewBusiness.showError();
		}
	}

	/**
	 * 群已解散的错误提示
	 */
	private void showDestoryError() {
		if (this._pageDataTipsViewBusiness != null) {
			this._pageDataTipsViewBusiness
					.setErrorIcon(R.drawable.icon_group_black);
			// The message text comes from the server's response in groupInfo.
			this._pageDataTipsViewBusiness.setErrorTips(groupInfo
					.getErrorMsg());
			this._pageDataTipsViewBusiness.showError();
			// A dissolved group is removed from the local group store.
			logic.clearGroupEntity(groupId);
		}
	}

	/**
	 * 群被封禁的错误提示，群主可解散，成员可退出
	 */
	private void showInBlackError() {
		if (mineGroupEntity != null) {
			// Marks the cached entity as punished; getData's isInBlack check then keeps this
			// group's cached copy from being shown.
			mineGroupEntity.setPunishStatus(2);
		}
		ULog.d("showInBlackError...............");
		if (this._pageDataTipsViewBusiness != null) {
			this._pageDataTipsViewBusiness
					.setErrorIcon(R.drawable.icon_group_black);
			this._pageDataTipsViewBusiness.setErrorTips(groupInfo
					.getErrorMsg());
			// Role 1 gets a dissolve action and role 2 a quit action. Any other role sees the
			// error with no action.
			switch (groupInfo.getRole()) {
			case 1:
				this._pageDataTipsViewBusiness.setErrorActionTips("解散闺蜜群");
				this._pageDataTipsViewBusiness
						.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
							@Override
							public void onAction() {
								logic.destoryGroup(groupId,"from_myGroup");
							}
						});
				break;
			case 2:
				this._pageDataTipsViewBusiness.setErrorActionTips("退出闺蜜群");
				this._pageDataTipsViewBusiness
						.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
							@Override
							public void onAction() {
									logic.quitGroup(groupId,"from_myGroup");
							}
						});
				break;
			default:
				break;
			}
			this._pageDataTipsViewBusiness.showError();
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		showLoading();
		// Cached data is shown at once when present and not blacklisted; the network request below
		// always runs to replace it.
		mineGroupEntity = MineGroupModel.getInstance(this).getGroupInfo(groupId);
		if (mineGroupEntity != null && !mineGroupEntity.isInBlack()) {
			groupInfo = mineGroupEntity.getGroupInfo();
			if (groupInfo != null) {
				setView();
			}
		}
		getDataNet();
	}

	/**
	 * 捞接口返回数据
	 */
	private void getDataNet() {
		// The result's group status decides the screen. 0 renders and caches the data, 1 shows the
		// dissolved page, 2 shows the banned page, and any other value leaves the current view as
		// it is.
		MineGroupEntity.loadGroupInfo(this, groupId,
				new MineGroupEntity.Callback() {
					@Override
					public void onSucc(GroupInfo groupInfo) {
						GroupInfoActivity.this.groupInfo = groupInfo;
						switch (groupInfo.getGroupStatus()) {
						case 0:
							setView();
							setDataToCache();
							break;
						case 1:
							showDestoryError();
							break;
						case 2:
							showInBlackError();
							break;
						default:
							break;
						}
					}

					@Override
					public void onFail(int ret) {
						// A failure after cached data is on screen only shows a toast, so the page
						// stays usable.
						if (GroupInfoActivity.this.groupInfo == null) {
							showError();
						} else {
							Tip.show(GroupInfoActivity.this, R.string.network_exception);
						}
					}
				});
	}

	/**
	 * 缓存数据
	 */
	private void setDataToCache() {
		// Only members write back, so a visitor's view of a group never updates the local group
		// store.
		if (groupInfo.getIsIn() == 1 && mineGroupEntity != null) {
			mineGroupEntity.setGroupInfo(groupInfo);
		}
	}

	/**
	 * Counts a page view only when the screen was opened with a non-empty source. Ownership is
	 * checked before membership, so an owner who is also a member is counted as the owner.
	 */
	private void reportMta(){
		if(from != null && !from.equals("")){
			Properties prop = new Properties();
			prop.put("value", from);
			if (groupInfo.getIsOwned() == 1) {
				prop.put("type", "from_master");
			}else if (groupInfo.getIsIn() == 1) {
				prop.put("type", "from_vistor");
			}else{
				prop.put("type", "from_member");
			}
			MtaNewCfg.count(this, "v210_group_dataPv", prop);
		}
	}
	
	/**
	 * setView can run twice, once for the cached copy and once for the network copy, so it sets
	 * every view state and listener again each time. It also builds a new grid adapter from the
	 * current groupInfo.
	 */
	private void setView() {
		reportMta();
		showData();
		// Owners get icon, location, name and member management. An owner with no recorded intro
		// (length 0) sees a record prompt instead of a play button.
		if (groupInfo.getIsOwned() == 1) {
			headIconImg.setOnClickListener(this);
			manageBtn.setVisibility(View.VISIBLE);
			manageBtn.setOnClickListener(this);
			locationTxt.setOnClickListener(this);
			groupNameImg.setVisibility(View.VISIBLE);
			findViewById(R.id.group_info_layout_name).setOnClickListener(this);

			if (groupInfo.getGroupAudioLength() == 0) {
				audioImg.setBackgroundResource(R.drawable.group_info_audio_selector);
				audioTimeTxt.setText("录音");
			} else {
				setAudioViewPlayState();
			}
		} else {
			groupNameImg.setVisibility(View.GONE);
			// Non-owners cannot edit the name; the name row is disabled rather than left without a
			// listener.
			findViewById(R.id.group_info_layout_name).setEnabled(false);

			setAudioViewPlayState();
			manageBtn.setVisibility(View.GONE);
		}
		// Only members see the settings button and the announcement, which is parsed for smileys
		// after the text is set.
		if (groupInfo.getIsIn() == 1) {
			settingBtn.setImageResource(R.drawable.btn_group_setting_selector);
			settingBtn.setOnClickListener(this);
			settingBtn.setVisibility(View.VISIBLE);

			groupAnnouncementLayout.setEnabled(true);
			groupAnnouncementLayout.setVisibility(View.VISIBLE);
			groupAnnouncementDeviderImg.setVisibility(View.VISIBLE);

			groupAnnouncementTxt.setText(groupInfo.getGroupAnnouncement());
			groupAnnouncementTxt.showSmile();
		} else {
			settingBtn.setVisibility(View.GONE);
			groupAnnouncementLayout.setVisibility(View.GONE);
			groupAnnouncementDeviderImg.setVisibility(View.GONE);
			groupAnnouncementLayout.setEnabled(false);
		}

		// The icon URL is asked for at the size that GmqUrlUtil picks for large pictures on this
		// device.
		logic.setIcon(
				headIconImg,
				GmqUrlUtil.getSizeUrl(groupInfo.getIconUrl(),
						GmqUrlUtil.getBigPictureSizeType(this)));

		if (groupInfo.getGroupLocation() != null
				&& !groupInfo.getGroupLocation().equals("")) {
			locationTxt.setText(groupInfo.getGroupLocation());
		} else {
			locationTxt.setText("定位中...");
		}

		groupNameTxt.setText(groupInfo.getGroupName());
		groupNumTxt.setText(groupInfo.getGroupNum());

		logic.setHeadIcon(groupAdminIconImg, groupInfo.getGroupOwnerIconUrl());
		groupAdminNameTxt.setText(groupInfo.getGroupOwnerName());

		groupMemberNumTxt.setText("群成员(" + groupInfo.getMemberNum() + ")");
		adapter = new GroupInfoGridViewAdapter(this, groupInfo);
		groupMemberGridView.setAdapter(adapter);
		
		ScrollView sv = (ScrollView) findViewById(R.id.group_info_scrollview);
		// Scrolls back to the top because the content can be rebuilt after the user has already
		// scrolled.
		sv.smoothScrollTo(0, 0);
	}

	private void initTitleView() {
		findViewById(R.id.head_title_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title_txt)).setText("闺蜜群资料");
		// The title bar's submit button is used as the settings button; it stays hidden until
		// setView finds the user is a member.
		settingBtn = (ImageView) findViewById(R.id.head_title_btn_submit);
		settingBtn.setVisibility(View.GONE);
	}

	/**
	 * Makes the group icon a square as wide as the screen and shows a default picture until
	 * setView loads the real one.
	 */
	private void initHeadIcon() {
		headIconImg = (ImageView) findViewById(R.id.group_info_img_head_icon);
		int width = DeviceInfo.getScreenWidth(this);
		ViewGroup.LayoutParams layoutParams = headIconImg.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = width;
		headIconImg.setScaleType(ImageView.ScaleType.FIT_XY);
		headIconImg.setLayoutParams(layoutParams);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_default_groupinfo);
		headIconImg.setImageBitmap(bmp);

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.group_info_layout_audio_and_location);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayout
				.getLayoutParams();
		float density = DeviceInfo.getDensity(this);
		// Places the audio and location row two thirds of the way down the square icon, raised by
		// 20 dp. For example, a width of 1080 and a density of 3 give 720 - 60 = 660 px.
		int l = width * 2 / 3 - (int) (20 * density);
		lp.setMargins(0, l, 0, 0);
		relativeLayout.setLayoutParams(lp);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_title_btn_back:
			finish();
			break;
		case R.id.head_title_btn_submit:
			setting();
			break;
		case R.id.group_info_btn_chat:
			chat();
			break;
		case R.id.group_info_img_head_icon:
			updateGroupIcon();
			break;
		case R.id.group_info_txt_location:
			location();
			break;
		case R.id.group_info_layout_audio:
			MtaNewCfg.count(this, "v210_group_voice_play");
			audio();
			break;
		case R.id.group_info_layout_introduce:
			announcement();
			break;
		case R.id.group_info_layout_name:
			groupNameEdit();
			break;
		case R.id.group_info_layout_admin:
			MtaNewCfg.count(this, "v210_group_master");
			// Opens the owner's personal page; the 0 and false arguments are passed to
			// ActivityJump as they stand.
			ActivityJump.startActivityToZoneMain(this,
					groupInfo.getOwnId(), 0, false);
			break;
		case R.id.group_info_img_manager:
			manage();
			break;
		default:
			break;
		}
	}

	private void announcement() {
		// Login is checked again because the announcement screen works for the logged-in account.
		LoginBusiness login = new LoginBusiness(this);
		if (!login.isLogon()) {
			Tip.show(this, "登录态失效");
			return;
		}
		Intent intent = new Intent(this, AnnouncementDetailActivity.class);
		intent.putExtra("intent_key_groupid", groupId);
		intent.putExtra("from", "from_groupData");
		startActivityForResult(intent, REQUEST_CODE_ANNOUNCEMENT);
	}

	private void groupNameEdit() {
		Intent intent = new Intent(this, GroupInfoEditActivity.class);
		// The strategy gives the editor the group id, the title and the current name; the two
		// numeric arguments are passed as they stand.
		GroupEditStrategy strategy = new GroupEditStrategy(groupId,
				getString(R.string.group_info_eidt_name),
				groupInfo.getGroupName(), 10,
				2);
		intent.putExtra("edit_strategy", strategy);
		startActivityForResult(intent, REQUEST_CODE);
	}

	private void groupAudioEdit(String temporaryAudioPath,long audioLength) {
		Intent intent = new Intent(this, AudioRecordActivity.class);

		// The recorder saves to a fixed file under the external storage directory, and the folder
		// is created first if it does not exist.
		File externalStorageDirectory = Environment
				.getExternalStorageDirectory();
		File audioDir = new File(externalStorageDirectory, "data/"
				+ getPackageName() + "/" + "talk_audio");
		if (!audioDir.exists()) {
			audioDir.mkdirs();
		}

		String audioLocalPath = audioDir.getAbsolutePath() + "/"
				+ "group_info_audio.amr";
		// temporaryAudioPath is null with length 0 when there is no intro yet. Otherwise it is the
		// local copy of the current intro, so the recorder can start from it.
		GroupAudioRecordStrategy strategy = new GroupAudioRecordStrategy(
				getString(R.string.group_info_edit_audio), audioLocalPath,
				getString(R.string.group_info_edit_audio_tips),
				temporaryAudioPath, audioLength, groupId);
		intent.putExtra("audio_record_strategy", strategy);
		startActivityForResult(intent, REQUEST_COOD_AUDIORECORD);
	}

	private void updateGroupIcon() {
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.network_exception);
			return;
		}
		// Created on first use and kept, because onActivityResult must reach the same loader that
		// started the picture choice.
		if (uploadPicLogic == null) {
			uploadPicLogic = new UploadPicLogic(this);
		}
		uploadPicLogic.choosePic(new ImageLoader.ImageLoadListener() {

			@Override
			public void onSuccess(File img) {
				// The picked image is reduced by BitmapUtil.getSuitableBitmap and saved to
				// UploadPicLogic's temp path before upload, so the upload uses that saved file.
				String filePath = uploadPicLogic.getTmpIconFilePath();
				Bitmap bitmap = BitmapUtil.getSuitableBitmap(img);
				ULog.d("bitmap.width="+bitmap.getWidth()+" height="+bitmap.getHeight());
				BitmapUtil.saveBitmapToFile(bitmap, filePath);
				submitGroupIcon(bitmap);
			}

			@Override
			public void onFailed(String msg) {
				Tip.show(GroupInfoActivity.this, R.string.change_icon_fail);
			}
		});
	}

	/**
	 * Step two of changing the icon: the image is uploaded and the server returns its fixed URL.
	 * Step three, updatePicSucc, then saves that URL to the group.
	 */
	private void submitGroupIcon(final Bitmap bitmap) {
		this.uploadPicLogic.uploadPic(new UploadPicLogic.UploadPicCallback() {

			@Override
			public void uploadPicSucc(String serverFixedUrl) {
				MtaNewCfg.count(GroupInfoActivity.this, "v210_group_headPic_edit");
				updatePicSucc(bitmap, serverFixedUrl);
			}
		});
	}

	/**
	 * Step three: the loading dialog covers the request. On success the local bitmap is shown at
	 * once instead of loading it again from the URL.
	 */
	private void updatePicSucc(final Bitmap bitmap, final String serverFixedUrl) {
		GmqLoadingDialog.create(this, "正在上传图片...");
		LoginBusiness business = new LoginBusiness(this);
		GroupInfoEditor editor = new GroupInfoEditor(business.getAccount()
				.getAuth(), business.getAccount().getPauth(), groupId);
		editor.setGroupIcon(serverFixedUrl).commit(this,
				new NHttpRequestHelper.Callback<Object>() {

					@Override
					public void onSuccess(Object response) {
						GmqLoadingDialog.cancel();
						headIconImg.setImageBitmap(bitmap);
						Tip.show(GroupInfoActivity.this, "修改群图片成功");
						groupInfo.setIconUrl(serverFixedUrl);
						setDataToCache();
					}

					@Override
					public void onError(int ret, JSONObject jsonObject) {
						String msg = null;
						GmqLoadingDialog.cancel();
						if (jsonObject != null && jsonObject.has("msg")) {
							msg = jsonObject.optString("msg", "");
						}
						if (msg == null || "".equals(msg)) {
							msg = "修改失败";
						}
						Tip.show(GroupInfoActivity.this, msg);
					}

					@Override
					public Object doParse(JSONObject jsonObject)
							throws JSONException {
						return null;
					}
				});
	}

	/**
	 * The member list screen can remove members; its result makes resultMemberList reload the grid
	 * from the cache.
	 */
	private void manage() {
		MtaNewCfg.count(this, "v210_group_adminClick");
		Intent intent = new Intent(this, GroupMemberListActivity.class);
		intent.putExtra(INTENT_KEY_GROUP_ID, groupId);
		startActivityForResult(intent, REQUEST_CODE_MEMBER);
	}

	/**
	 * Requires a network before opening the address picker, since its result is sent to the server
	 * right away.
	 */
	private void location() {
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.network_exception);
			return;
		}
		Intent intent = new Intent(this, GetAddressInfoActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SELECTE_LOCATION);
	}

	/**
	 * Owners tap to record or edit the intro; everyone else taps to play or stop it. Audio URLs
	 * are stored as paths and get the CDN prefix here.
	 */
	private void audio() {
		String audioPath = groupInfo.getGroupAudioUrl();
		if (groupInfo.getIsOwned() == 1) {
			if (audioPath == null || "".equals(audioPath)) {
				groupAudioEdit(null,0);
			} else {
				audioPath = ServerCfg.CDN + audioPath;
				// If the intro is not yet on the device, this tap only starts the download, and
				// the owner taps again once it is ready. When it is present, its file is handed to
				// the recorder as the starting audio.
				if(!AudioModel.getInstance(this).hasAudio(audioPath)){
					Tip.show(this, "音频文件加载中，请稍等...");
					AudioModel.getInstance(this).getAudio(audioPath);
				}else{
					AudioModel.getInstance(this).getAudio(audioPath,
							new AudioModel.Callback() {
								
								@Override
								public void onSucc(String audioUrl, File audioFile) {
									groupAudioEdit(audioFile.getAbsolutePath(),groupInfo.getGroupAudioLength());
								}
								
								@Override
								public void onFail(String audioUrl, int ret) {
									
								}
							});
				}
			}
		} else {
			if (groupInfo.getGroupAudioLength() > 0) {
				// Works as a play/stop toggle, with isAudioPlay set in playAudio and cleared when
				// playback ends or is cancelled.
				if(isAudioPlay){
					cancelPlay();
				}else{
					startAudio(ServerCfg.CDN + audioPath);
				}
			} else {
				Tip.show(this, "群主很懒还未录制语音哦~");
			}
		}
	}

	private void cancelPlay() {
		// Only acts when a player exists and is playing, so it can be called from onPause at any
		// time.
		if(mediaPlayerHelper!=null && mediaPlayerHelper.isPlaying()){
			mediaPlayerHelper.cancelPlaying();
			setAudioViewPlayState();
		}
	}

	private void startAudio(String audioPath) {
		if (audioPath == null || "".equals(audioPath)) {
			Tip.show(this, R.string.network_exception);
			return;
		}
		// Shows the progress bar while AudioModel downloads the file, and the button again on
		// success or failure.
		showAudioPb();
		AudioModel.getInstance(this).getAudio(audioPath,
				new AudioModel.Callback() {

					@Override
					public void onSucc(String audioUrl, File audioFile) {
						showAudioImg();
						playAudio(audioFile.getPath());
					}

					@Override
					public void onFail(String audioUrl, int ret) {
						showAudioImg();
						Tip.show(GroupInfoActivity.this, R.string.network_exception);
					}
				});
	}

	private void showAudioImg() {
		audioImg.setVisibility(View.VISIBLE);
		audioPb.setVisibility(View.GONE);
	}

	private void showAudioPb() {
		audioImg.setVisibility(View.GONE);
		audioPb.setVisibility(View.VISIBLE);
	}

	/**
	 * The animated drawable is set as the background before playback, because showSoundViewPlay
	 * later reads it back and casts it to AnimationDrawable.
	 */
	private void playAudio(String audioPath) {
		isAudioPlay = true;
		audioImg.setBackgroundResource(R.drawable.group_info_audio);
		if (mediaPlayerHelper == null) {
			mediaPlayerHelper = new MediaPlayerHelper(this);
		}
		mediaPlayerHelper.startPlaying(audioPath, new MediaPlayerHelper.CallBack() {

			@Override
			public void onPrepared() {
				showSoundViewPlay();
			}

			@Override
			public void onPlaying(long currentPosition, long allDuration) {
				// The label counts up in whole seconds while playing. When playback completes or
				// is cancelled, setAudioViewPlayState puts back the full length.
				int current = (int) (currentPosition / 1000);
				audioTimeTxt.setText(current + "\"");
			}

			@Override
			public void onComplete() {
				setAudioViewPlayState();
			}

			@Override
			public void onCancel() {
				setAudioViewPlayState();
			}
		});
	}

	private void showSoundViewPlay() {
		AnimationDrawable an = (AnimationDrawable) audioImg.getBackground();
		an.start();
	}

	private void setting() {
		MtaNewCfg.count(this, "v210_group_set_click");
		Intent intent = new Intent(this, GroupSettingActivity.class);
		// The whole groupInfo goes to the settings screen; its results come back through
		// resultSetting.
		intent.putExtra("group_info", groupInfo);
		startActivityForResult(intent, REQUEST_CODE_SETTING);
	}

	private void chat() {
		MtaNewCfg.count(this, "v210_group_data_join");
		LoginBusiness loginBusiness = new LoginBusiness(this);
		if (! loginBusiness.isLogon()) {
            Tip.show(this, "登录态失效");
            return;
        }
		// The user is treated as a member when the server says so but nothing is cached yet, or
		// when MineGroupModel already lists the group. Without a cached entity the talk screen is
		// not opened yet. Non-members go to the join screen instead.
		if ((mineGroupEntity == null && groupInfo.getIsIn() == 1) || MineGroupModel.getInstance(this).contain(groupId)) {
			if(mineGroupEntity==null){
				Tip.showAndCoverIfNeed(this, "正在加载数据，请稍等...");
			}else{
				ActivityJump.startGroupTalkActivity(GroupInfoActivity.this, groupId);
			}
		}else{
			Intent intent = new Intent(this, GroupJoinActivity.class);
			intent.putExtra("group_entity", groupInfo);
			// The join screen gets 1 when this screen was opened from the hot list and 0
			// otherwise.
			intent.putExtra("from", from != null && from.equals("from_groupHotlist") ? 1 : 0);
			startActivityForResult(intent, REQUEST_CODE_JOIN);
		}
	}
}
