/*
 * Builds the header at the top of the assistant home screen. The constructor inflates the layout,
 * hides one label, wires four explanation links and sizes the background. setView later fills the
 * avatar, level, name, age, location, constellation and keyword from a ZoneEntity. Each link
 * records an analytics count, then opens H5Activity with a fixed URL and title. setView relies on
 * initView having run, which the constructor ensures.
 */
package com.obrabex.apps.guimiquan.assistant;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.mine.MineIndexLogic;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.apps.guimiquan.zone.ZoneLogic;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * 小秘书首页头部view，显示用户资料及各说明页入口
 */
public class AssistantHeadView implements View.OnClickListener {
	private View view = null;
	private RelativeLayout bgLayout = null;
	private ImageView iconImg = null;// 头像
	private ImageView levelImg = null;// 信用等级图片
	private TextView nameTxt = null;// 昵称
	private TextView keyWordTxt = null;
	private TextView ageTxt = null;
	private TextView constellationTxt = null;
	private TextView distanceTxt = null;

	private Activity activity = null;

	/**
	 * Used to load the avatar and to turn a city code into a place name.
	 */
	private ZoneLogic logic = null;

	public AssistantHeadView(Activity activity) {
		this.activity = activity;
		logic = new ZoneLogic(activity);
		initView();
	}

	public View getView() {
		return view;
	}

	private void initView() {
		// Inflated without a parent, so the caller must attach the view returned by getView
		// itself.
		view = LayoutInflater.from(activity).inflate(
				R.layout.include_assistant_index_head_layout, null);

		bgLayout = (RelativeLayout) view
				.findViewById(R.id.assistant_index_head_layout);
		TextView guimihaoTxt = (TextView) view
				.findViewById(R.id.assistant_index_head_guimihao_txt);
		guimihaoTxt.setVisibility(View.GONE);
		iconImg = (ImageView) view.findViewById(R.id.assistant_index_head_icon);
		levelImg = (ImageView) view
				.findViewById(R.id.assistant_index_head_level);
		nameTxt = (TextView) view
				.findViewById(R.id.assistant_index_head_name_txt);

		ageTxt = (TextView) view
				.findViewById(R.id.assistant_index_head_age_txt);
		constellationTxt = (TextView) view
				.findViewById(R.id.assistant_index_head_constellation_txt);
		distanceTxt = (TextView) view
				.findViewById(R.id.assistant_index_head_distance_txt);
		keyWordTxt = (TextView) view
				.findViewById(R.id.assistant_index_head_keyword_txt);
		TextView levelExplainText = (TextView) view
				.findViewById(R.id.assistant_index_level_explain);
		TextView privacyExplainText = (TextView) view
				.findViewById(R.id.assistant_index_head_privacy_explain);
		TextView historyText = (TextView) view
				.findViewById(R.id.assistant_index_head_question);
		TextView psotStandardText = (TextView) view
				.findViewById(R.id.assistant_index_head_post_standardt);

		// Only these four labels react to taps; onClick tells them apart by view id.
		levelExplainText.setOnClickListener(this);
		privacyExplainText.setOnClickListener(this);
		historyText.setOnClickListener(this);
		psotStandardText.setOnClickListener(this);
		initBgLayout();

	}

	private void initBgLayout() {
		int screenWidth = DeviceInfo.getScreenWidth(activity);
		// The height follows a 720x590 design ratio capped at 850 px. A 720-px-wide screen gives
		// 590; a 1080-px screen gives 885, which is capped to 850.
		int maxHeight = 850;
		int height = (int) (screenWidth * 590f / 720f);
		height = Math.min(height, maxHeight);
		// If the layout has no params yet, the height is left as the XML defines it.
		if(bgLayout!=null){
			ViewGroup.LayoutParams params = bgLayout.getLayoutParams();
			if(params != null){
				params.height = height;
				bgLayout.setLayoutParams(params);
			}
		}else{
			SwitchLogger.d("ulex", "bgLayout  null");
		}
		
	}

	@Override
	public void onClick(View v) {
		// Titles for the first three links come from string resources; the question page uses a
		// literal title.
		Resources res = activity.getResources();
		switch (v.getId()) {
		case R.id.assistant_index_level_explain:
			MtaNewCfg.count(activity, "v191_secretary_score_des");
			goH5Activity(H5URLConfig.CREDITE_LEVEL_URL,
					res.getString(R.string.life_credit_level));
			break;
		case R.id.assistant_index_head_privacy_explain:
			MtaNewCfg.count(activity, "v191_secretary_privacy_des");
			goH5Activity(H5URLConfig.PRIVACY_URL,
					res.getString(R.string.life_privacy));
			break;
		case R.id.assistant_index_head_post_standardt:
			MtaNewCfg.count(activity, "v191_secretary_speech_standard");
			goH5Activity(H5URLConfig.PENALTY_URL,
					res.getString(R.string.life_post_standard));
			break;

		case R.id.assistant_index_head_question:
			MtaNewCfg.count(activity, "v200_secretary_question");
			goH5Activity(H5URLConfig.QUESTION, "常见问题");
		default:
			break;
		}
	}

	private void goH5Activity(String url, String title) {
		// Passes the URL and title as extras under H5Activity's own keys.
		Intent intent = new Intent(activity, H5Activity.class);
		intent.putExtra(H5Activity.INTENT_URL, url);
		intent.putExtra(H5Activity.INTENT_TITLE, title);
		activity.startActivity(intent);
	}

	public void setView(ZoneEntity zoneEntity) {
		logic.setHeadIcon(iconImg, zoneEntity.icon);
		levelImg.setImageResource(UserLevel.getLevImageSourse(zoneEntity.level));
		nameTxt.setText(zoneEntity.name);
		// A negative age hides the age label instead of showing a number.
		if (zoneEntity.age >= 0) {
			ageTxt.setText(String.valueOf(zoneEntity.age) + "岁");
		} else {
			ageTxt.setVisibility(View.GONE);
		}
		distanceTxt.setVisibility(View.VISIBLE);
		ULog.d("cityCode:" + zoneEntity.cityCode);
		// An empty city code, or one the lookup cannot resolve to a name, shows the locating
		// placeholder; the label is made visible first either way.
		if (zoneEntity.cityCode == null || "".equals(zoneEntity.cityCode)) {
			distanceTxt.setText("定位中...");
		} else {
			String city = logic.getProAndCityByCityCode(zoneEntity.cityCode);
			ULog.d("city:" + city);
			if (city != null && !"".equals(city)) {
				distanceTxt.setText(city);
			} else {
				distanceTxt.setText("定位中...");
			}
		}
		// The constellation is derived from the birth value by MineIndexLogic, while the keyword
		// is shown as given.
		constellationTxt.setText(MineIndexLogic
				.getConstellationByDate(zoneEntity.birth));

		keyWordTxt.setText(zoneEntity.keyWord);
	}
}
