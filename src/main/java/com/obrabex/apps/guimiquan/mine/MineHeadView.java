/*
 * Binds the profile header of the "mine" page: it looks up the header's child views once, fills
 * them from a MineInfoModel through setView, and sends taps on its sections to other screens or to
 * the daily sign-in. Handlers that need the network check connectivity first and show a tip
 * instead when offline. Server calls, head image loading, constellation lookup and location all go
 * through a MineIndexLogic owned by this object. The model stored by setView is shared state: the
 * edit and sign handlers read it, and a successful sign-in updates the model and the button
 * together, so setView must run before those taps.
 */
package com.obrabex.apps.guimiquan.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.achievement.LoveAchievementActivity;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendActivity;
import com.obrabex.apps.guimiquan.mine.myCollection.MineCollectionActivity;
import com.obrabex.apps.guimiquan.mine.topictrend.MineTopicTrendActivity;
import com.obrabex.apps.guimiquan.mine.topictrend.MineTopicTrendFragment;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MineHeadView implements View.OnClickListener {
	//UI
	private TextView gmIdTxt;	
	private ImageView iconImg;
	private ImageView levelImg;
	private TextView ageTxt;
	private TextView constellationTxt;
	private TextView distanceTxt;
	private TextView keyWordTxt;
	private TextView scoreNumTxt;
	private TextView loveNumTxt;
	private TextView signNumTxt;
	private Button actionBtn;
	//DATA
	private MineInfoModel mineInfoModel;
	

	private Activity activity;
	private View view;
	private MineIndexLogic logic;	
	/**
	 * Views are resolved and listeners attached at once, so mineHeadView must already hold the
	 * header layout; the MineIndexLogic is created per header and uses the same Activity.
	 */
	public MineHeadView(Activity activity, View mineHeadView) {
		this.activity = activity;
		view = mineHeadView;
		init();
		logic = new MineIndexLogic(activity);
	}
	
	private void init() {
		gmIdTxt = (TextView) view.findViewById(R.id.homeinfo_guimihao_txt);
		iconImg = (ImageView) view.findViewById(R.id.homeinfo_head_img);
		levelImg = (ImageView) view.findViewById(R.id.homeinfo_level_img);
		ageTxt = (TextView) view.findViewById(R.id.homeinfo_age_txt);
		constellationTxt = (TextView) view.findViewById(R.id.homeinfo_star_txt);
		distanceTxt = (TextView) view.findViewById(R.id.homeinfo_location_txt);
		keyWordTxt = (TextView) view.findViewById(R.id.homeinfo_introduce_txt);
		actionBtn = (Button) view.findViewById(R.id.homeinfo_action_btn);
		scoreNumTxt = (TextView) view.findViewById(R.id.homeinfo_score_txt);
		loveNumTxt = (TextView) view.findViewById(R.id.homeinfo_love_txt);
		signNumTxt = (TextView) view.findViewById(R.id.homeinfo_sign_txt);
		
		//由于创建话题的布局在头布局中，所以必须在这里初始化一次。
		view.findViewById(R.id.homeinfo_create_topic_layout).setVisibility(View.GONE);
		
		
		// initListener must come after the lookups because it attaches a listener to actionBtn,
		// which is only assigned above.
		initListener();
		
	}


	@Override
	public void onClick(View v) {
		// Several ids share a branch: the head image and the update icon both open profile
		// editing, and the action button and the sign layout both trigger signing; any other id is
		// ignored.
		int id = v.getId();
		switch (id) {
		case R.id.homeinfo_follow_txt:
			gotoFollowActivity();
			break;
		case R.id.homeinfo_collect_txt:
			gotoMyCollecActivity();
			break;
		case R.id.homeinfo_friends_txt:
			gotoFriendsActivity();
			break;
			
		case R.id.homeinfo_create_topic_layout:
			ActivityJump.createTopic(activity);
			break;
		case R.id.homeinfo_head_img:
		case R.id.homeinfo_icon_update:
			mineInfoEditActivity();
			break;
		case R.id.homeinfo_action_btn:
		case R.id.homeinfo_sign_layout:
			sign();
			break;
		case R.id.homeinfo_score_layout:
			gotoScoreActivity();
			break;
		case R.id.homeinfo_love_layout:
			gotoLoveAchievementActivity();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 跳转到个人信息修改界面
	 */
	private void mineInfoEditActivity(){
		// Taps before setView has supplied a model with data do nothing, since the edit screen is
		// built from that model.
		if(null == mineInfoModel || !mineInfoModel.hasData()){
			return;
		}
		FunctionControlBusiness.getInstance().goEditMineInfo(activity, new Runnable() {
			
			@Override
			public void run() {
				// The runnable is invoked by FunctionControlBusiness, so the activity is checked
				// again at that point before the screen is started.
				if(null == activity || activity.isFinishing()){
					return;
				}
				Intent intent = MineInfoEditActivity.getJumpIntent(activity, mineInfoModel);
				activity.startActivity(intent);
			}
		});
	}
	
	private void gotoLoveAchievementActivity() {
		// The statistics event is counted before the connectivity check, so a tap is recorded even
		// when offline and no screen opens.
		MtaNewCfg.count(activity, "v180_pro_tab", "tab_fav");
		if (!isNetConnected()) {
			return;
		}
		Intent intent = new Intent(activity, LoveAchievementActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * 签到
	 */
	private void sign(){
		MtaNewCfg.count(activity, "v180_pro_tab", "tab_sign");
		if (!isNetConnected()) {
			return;
		}
		// A value of 1 means today's sign-in is done, so the achievement screen opens directly
		// with an upgrade value of 0 and no request is sent.
		if(mineInfoModel.getHasSigned() == 1){
			logic.gotoSignAchievementActivity(0);
		} else {
			logic.sign(new HttpRequestHelper.Callback() {
				
				@Override
				public void onSuccess(Object result) {
					// The loading dialog was opened by logic.sign, so both outcomes close it
					// first, even when the activity is already gone.
					GmqLoadingDialog.cancel();
					if (null == activity || activity.isFinishing()) {
						return;
					}
					// Updating the model as well as the button makes a later tap on the sign
					// layout take the already-signed branch; result is the upgrade integer
					// produced by doParse.
					mineInfoModel.setHasSigned();
					setSignView(mineInfoModel.getHasSigned());	
					logic.gotoSignAchievementActivity((Integer)result);
				}
				
				@Override
				public void onError(int ret) {
					GmqLoadingDialog.cancel();
					if (null == activity || activity.isFinishing()) {
						return;
					}
					// Error code 120 is handled like a completed sign-in, as the log line records:
					// model and button switch to signed and the achievement screen opens with
					// upgrade 0. Any other code only shows a retry tip and leaves the button
					// enabled.
					if (ret == 120) {
						mineInfoModel.setHasSigned();
						setSignView(mineInfoModel.getHasSigned());
						logic.gotoSignAchievementActivity(0);
						ULog.d("ret=120,已经签到");
					} else {
						Tip.show(activity, "签到失败，请点击重试");
					}			
				}
				
				@Override
				public Object doParse(JSONObject json) throws JSONException {
					// The parsed upgrade value becomes the result passed to onSuccess, which casts
					// it back to Integer.
					return logic.parseSign(json);
				}
			});
		}
	}
	
	private void gotoFollowActivity() {	
		if (!isNetConnected()) {
			return;
		}
		Intent intent = new Intent(activity, MineTopicTrendActivity.class);
		// The extra tells the trend screen that it was opened from this page.
		intent.putExtra(MineTopicTrendFragment.FROM, MineTopicTrendFragment.FROM_MINE);
		activity.startActivity(intent);
	}
	
	private void gotoMyCollecActivity() {
		if (!isNetConnected()) {
			return;
		}
		Intent intent = new Intent(activity, MineCollectionActivity.class);
		activity.startActivity(intent);
	}
	
	private void gotoFriendsActivity() {
		MtaNewCfg.count(activity, "v180_pro_tab", "tab_girls");
		if (!isNetConnected()) {
			return;
		}
		
		Intent intent = new Intent(activity, MineFriendActivity.class);
		activity.startActivity(intent);
	}
	private void gotoScoreActivity() {
		MtaNewCfg.count(activity, "v180_pro_tab", "tab_rank");
		if (!isNetConnected()) {
			return;
		}
		ActivityJump.gotoH5Activity(activity, H5URLConfig.CREDITE_LEVEL_URL, "积分说明");		
	}
	
	
	private boolean isNetConnected() {
		// Used by every navigation and sign handler: when offline it shows the network error tip
		// itself, so callers only need to return.
		if (!NetUtil.isConnected(activity)) {
			Tip.show(activity, R.string.network_exception);
			return false;
		}
		return true;
	}
	
	private void initListener() {		
		view.findViewById(R.id.homeinfo_score_layout).setOnClickListener(this);
		view.findViewById(R.id.homeinfo_love_layout).setOnClickListener(this);
		view.findViewById(R.id.homeinfo_sign_layout).setOnClickListener(this);
		
		view.findViewById(R.id.homeinfo_follow_txt).setOnClickListener(this);
		view.findViewById(R.id.homeinfo_collect_txt).setOnClickListener(this);
		view.findViewById(R.id.homeinfo_friends_txt).setOnClickListener(this);
		view.findViewById(R.id.homeinfo_head_img).setOnClickListener(this);
		view.findViewById(R.id.homeinfo_icon_update).setOnClickListener(this);
		view.findViewById(R.id.homeinfo_create_topic_layout).setOnClickListener(this);
		actionBtn.setOnClickListener(this);
	}
	
	public void setView(MineInfoModel mineInfoModel) {
		this.mineInfoModel = mineInfoModel;
		String gmIdStr = mineInfoModel.getGmId();	
		// A missing or empty id shows the not-set text after the same label.
		if (gmIdStr != null && gmIdStr.length()>0 ) {
			gmIdTxt.setText("闺蜜号："+gmIdStr);
		}
		else {
			gmIdTxt.setText("闺蜜号："+"未设置");
		}
		logic.setHeadIcon(iconImg, mineInfoModel.getIcon());
		levelImg.setImageResource(UserLevel.getLevImageSourse(mineInfoModel.getLevel()));
		// A negative age hides the age field; zero is still shown.
		if(mineInfoModel.getAge() >= 0){
			ageTxt.setVisibility(View.VISIBLE);
			ageTxt.setText(String.valueOf(mineInfoModel.getAge())+"岁");			
		} else {
			ageTxt.setVisibility(View.GONE);
		}
		// An empty or unparsable birth date yields an empty string, which leaves the field blank.
		constellationTxt.setText(MineIndexLogic.getConstellationByDate(mineInfoModel.getBirth()));
		if((mineInfoModel.getSign() != null) && !(mineInfoModel.getSign().equals(""))){
			keyWordTxt.setText(mineInfoModel.getSign());
		} else {
			keyWordTxt.setText("点击编辑个性签名哦");
		}
		
		// The button state follows the model's sign flag, so reopening the page shows a sign-in
		// that was already done.
		setSignView(mineInfoModel.getHasSigned());
		
		scoreNumTxt.setText(String.valueOf(mineInfoModel.getCoin()));
		loveNumTxt.setText(String.valueOf(mineInfoModel.getLoveCnt()));
		signNumTxt.setText(String.valueOf(mineInfoModel.getSignCnt()));
		
		// Location is requested last because its text arrives asynchronously and replaces the
		// placeholder set there.
		setLocation();
	}
	
	private void setSignView(int hasSign) {
		// Only 0 leaves the button enabled; any other value shows it as signed and disables it,
		// while the sign layout stays clickable.
		if (hasSign == 0) {
			actionBtn.setEnabled(true);
			actionBtn.setText("签到");
		} else {
			actionBtn.setEnabled(false);
			actionBtn.setText("已签到");
		}
	}
	
	private void setLocation() {
		// The placeholder stays when locating fails, because the failure path never calls back,
		// and also when the city is empty.
		distanceTxt.setVisibility(View.VISIBLE);	
		distanceTxt.setText("定位中...");		
		logic.locate(new MineIndexLogic.Callback() {
			
			@Override
			public void locateSucc(String loc) {
				if (null != loc && !"".equals(loc)) {
					distanceTxt.setText(loc);
				}			
			}
		});
	}
}
