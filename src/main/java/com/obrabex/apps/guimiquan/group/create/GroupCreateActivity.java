/*
 * Builds the screen for creating a group: the user picks an icon, types a name and may switch on
 * join checking. Submit validates the input, uploads the icon through UploadPicLogic and passes
 * the returned URL to GroupCreateLogic to create the group. Picker results must be forwarded from
 * onActivityResult to the upload logic's image loader so that the picked file reaches the listener
 * set in addPic. On success it marks the new group in the user's talk habits, opens its chat and
 * finishes; on codes 130 to 132 it opens GroupCreateErrorActivity, and for any other failure it
 * shows a tip.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.imageLoader.ImageLoader;

import java.io.File;

public class GroupCreateActivity extends BaseActivity implements View.OnClickListener{

	// logic
	private GroupCreateLogic logic;
	private UploadPicLogic uploadPicLogic;

	// UI
	private ToggleButton checkBtn;//认证开启关闭按钮
	private TextView checkTipsTxt;//开启认证提示
	private EditText nameEdt;//名字
	private ImageView iconImg;//头像
	
	/**
	 * Sent as the joinCheck flag when the group is created; only openOrCloseCheck changes it.
	 */
	private boolean isOpenCheck = false;//是否开启认证状态
	/**
	 * Becomes true only after a picked image has been shown and written to the temporary icon
	 * path; submit refuses to upload without it.
	 */
	private boolean hadPic = false;//是否已经选择头像
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_group_create);
		
		logic = new GroupCreateLogic(this);
		// The location lookup starts as the screen opens so its result can be cached before
		// submit; if none has arrived by then, the request goes out without address, city or
		// coordinates.
		logic.initLocation();
		uploadPicLogic = new UploadPicLogic(this);
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result goes on to the image loader, and is skipped while the upload logic or its
		// loader is not yet set.
		if(uploadPicLogic != null && uploadPicLogic.getImgLoader() != null)
			uploadPicLogic.getImgLoader().onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {

		// Needs the content view already set, since it looks up the header image by id.
		logic.initHeadIconLayout();
		
		findViewById(R.id.head_title_btn_back).setOnClickListener(this);
		TextView txt = (TextView) findViewById(R.id.head_title_txt);
		txt.setText("创建闺蜜群");

		ImageView submitBtn = (ImageView) findViewById(R.id.head_title_btn_submit);
		submitBtn.setImageResource(R.drawable.title_btn_ok_selector);
		submitBtn.setOnClickListener(this);
		
		this.checkBtn = (ToggleButton) findViewById(R.id.talk_group_create_check_btn);
		this.checkBtn.setOnClickListener(this);
		
		this.checkTipsTxt = (TextView) findViewById(R.id.talk_group_create_check_open_tips);
		
		this.iconImg = (ImageView) findViewById(R.id.talk_group_create_icon);
		this.iconImg.setOnClickListener(this);
		
		nameEdt = (EditText) findViewById(R.id.talk_group_create_name_edt);
		
		findViewById(R.id.talk_group_head_icon).setOnClickListener(this);
		// Brings the toggle and the tips text in line with the starting isOpenCheck value of
		// false.
		setCheckView();
	}
	
	/**
	 * Both widgets follow isOpenCheck rather than the toggle's own state; INVISIBLE hides the tips
	 * but keeps their space in the layout.
	 */
	private void setCheckView(){
		if(this.isOpenCheck){
			this.checkBtn.setChecked(true);
			this.checkTipsTxt.setVisibility(View.VISIBLE);
		}else{
			this.checkBtn.setChecked(false);
			this.checkTipsTxt.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.talk_group_head_icon:
			GmqUtil.hideSoftInput(this, nameEdt);
			break;
		case R.id.talk_group_create_icon:
			addPic();
			break;
		case R.id.talk_group_create_check_btn:
			openOrCloseCheck();
			break;

		case R.id.head_title_btn_back:
			finish();
			break;

		case R.id.head_title_btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * On success the picked file is scaled, shown in the icon view and saved to the temporary icon
	 * path. A failed pick only shows a tip and leaves hadPic unchanged, so an earlier pick still
	 * counts.
	 */
	private void addPic() {
		uploadPicLogic.choosePic(new ImageLoader.ImageLoadListener() {

			@Override
			public void onSuccess(File file) {
				String iconFile = uploadPicLogic.getTmpIconFilePath();
				Bitmap pic = BitmapUtil.getSuitableBitmap(file);
				iconImg.setImageBitmap(pic);
				BitmapUtil.saveBitmapToFile(pic, iconFile);
				hadPic = true;
			}

			@Override
			public void onFailed(String msg) {
				Tip.show(GroupCreateActivity.this, R.string.change_icon_fail);
			}

		});
	}
	
	/**
	 * The checks run in a fixed order: both inputs missing, then the name, then the picture, then
	 * the length. The name is trimmed first, so " a " becomes "a", has length 1 and is rejected;
	 * two Chinese characters pass.
	 */
	private void submit(){
		final String name = nameEdt.getText().toString().trim();
		if("".equals(name) && !this.hadPic){
			Tip.show(this,"请输入群名称和上传群头像");
			return;
		}
		if("".equals(name)){
			Tip.show(this,"请输入群名称");
			return;
		}
		if(!this.hadPic){
			Tip.show(this,"请上传群头像");
			return;
		}
		if(name.length() < 2){
			Tip.show(this,"群名称最少输入2个字哦");
			return;
		}
		
		// Only a success callback is given, so the group is created only once the upload reports
		// an icon URL.
		uploadPicLogic.uploadPic(new UploadPicLogic.UploadPicCallback() {
			
			@Override
			public void uploadPicSucc(String iconUrl) {
				createGroup(iconUrl,name);
			}
		});
	}
	private void createGroup(String iconUrl,String name){
		// The loading dialog stays up until one of the two callbacks cancels it.
		GmqLoadingDialog.create(this, "正在创建群…");
		logic.createGroup(iconUrl, name, this.isOpenCheck, new GroupCreateLogic.CreateGroupCallback() {
			
			@Override
			public void success(GroupInfo groupInfo) {
				GmqLoadingDialog.cancel();
				createGroupSucc(groupInfo);
			}
			
			@Override
			public void fail(int ret, String msg) {
				GmqLoadingDialog.cancel();
				// Codes 130, 131 and 132 open the error page with the code and the server text.
				// Any other failure shows the server text, or the network-exception string when
				// there is none, as happens when GroupCreateLogic sends a failure with no message.
				if(ret == 130 || 
						ret == 131 || 
						ret == 132){//以上三个错误进入对应错误提示页面
					Intent intent = new Intent(GroupCreateActivity.this, GroupCreateErrorActivity.class);
					intent.putExtra(GroupCreateErrorActivity.INTENT_KEY_TYPE, ret);
					intent.putExtra(GroupCreateErrorActivity.INTENT_KEY_MSG, msg);
					startActivity(intent);
				}else{
					if(msg != null && !msg.equals(""))
						Tip.show(GroupCreateActivity.this,msg);
					else
						Tip.show(GroupCreateActivity.this, R.string.network_exception);
				}
			}
		});
		
	}
	/**
	 * Flags the new group id for the current account in the talk habits, then opens
	 * GroupTalkActivity with that id and init type 0. finish takes the create form off the back
	 * stack, so going back from the chat does not return to it.
	 */
	private void createGroupSucc(GroupInfo groupInfo){
		TalkUserHabitModel talkUserHabitModel = TalkUserHabitModel.getInstance(this, new LoginBusiness(this).getAccount().getUid());
		talkUserHabitModel.setDelayGroupFlowerShow(groupInfo.getGroupId(), true);
		
		Intent intent = new Intent(this, GroupTalkActivity.class);
		intent.putExtra("group_id", groupInfo.getGroupId());
		intent.putExtra("group_type_init", 0);
		startActivity(intent);
		
		finish();
	}
	
	/**
	 * Only switching checking on reports a statistics event; switching it off just refreshes the
	 * view.
	 */
	private void openOrCloseCheck(){
		this.isOpenCheck = !this.isOpenCheck;
		if(this.isOpenCheck)
			MtaNewCfg.count(this, "v210_group_shenhe", "from_begin");
		setCheckView();
		
	}

	
}
