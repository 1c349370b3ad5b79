/*
 * Shows the sign-in achievement page and can celebrate a newly reached level. onCreate reads the
 * upgrade level from the intent, then binds views and calls load, which requests category 0 data
 * and parses it with parseAchievementSignData. loadDataSucc runs setView, which fills the text,
 * progress bar and item list and keeps the items in datas. If an upgrade level was passed and
 * found in datas, it then shows a level dialog that can share it. Reward claims flow from the
 * adapter callback into getReward, which updates the item in place and offers a cup dialog.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.CustomProgressBar;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignAchievementActivity extends Activity {
	private TextView mCurLevelTxt;
	private TextView mSignCntTxt;
	private TextView mSignProgressTxt;
	private CustomProgressBar mProgressBar;
	private TextView mSignDescTxt;
	private ListView mListView;
	private ScrollView mScrollView;
	
	private AchievementListAdapter mAdapter;
	
	/**
	 * Intent extra holding the level just reached. A missing extra reads as 0, and then no level
	 * dialog appears.
	 */
	public static final String INTENT_KEY_UPGRADE = "intent_key_upgrade";
	private int upgrade = 0;
	private AchievementSignEntity entity = null;
	private AchievementLogic logic = null;
	/**
	 * Set by setView and read afterwards by loadDataSucc to find the upgraded level's item.
	 */
	private ArrayList<AchievementItemEntity> datas = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievement_sign);
		
		// Read before load so upgrade is already set when the data arrives.
		getIntentParams();
		logic = new AchievementLogic(this);
		init();
		load();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void getIntentParams() {
		this.upgrade = this.getIntent().getIntExtra(INTENT_KEY_UPGRADE, 0);
	}

	private void init() {
		((TextView)findViewById(R.id.head_title_txt2)).setText("签到成功");
		findViewById(R.id.head_title_btn_back2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mCurLevelTxt = (TextView) findViewById(R.id.achievement_sign_cur_level);
		mSignCntTxt = (TextView) findViewById(R.id.achievement_sign_cnt_txt);
		mSignProgressTxt = (TextView) findViewById(R.id.achievement_sign_prgress_txt);
		mProgressBar = (CustomProgressBar) findViewById(R.id.achievement_sign_progressbar);
		mSignDescTxt = (TextView) findViewById(R.id.achievement_sign_desc_txt);
		mListView = (ListView) findViewById(R.id.achievement_sign_listview);
		mScrollView = (ScrollView) findViewById(R.id.achievement_sign_scrollview);
	}

	private void setView() {
		if(entity != null) {
			mCurLevelTxt.setText("当前最高："+AchievementItemEntity.getLevelStr(entity.getCurLevel()));
			mSignCntTxt.setText(String.format("您已累计签到%d天",entity.getSignCnt()));
			// Colors only the day count: for 12 days the text "您已累计签到12天" has 9 characters, so the
			// range runs from 6 to 8 and covers "12".
			GmqUtil.setTextColor(mSignCntTxt, Color.rgb(0xFF, 0x63, 0x80), 6, mSignCntTxt.getText().toString().length()-1);
			
			datas = entity.getAchievementItemEntities();
			
			// Same split as the love page: below level 10 the item at index curLevel gives the
			// days required, and at 10 or more the item at index 9 is shown full.
			if(entity.getCurLevel() < 10) {
				int requestDayCnt = datas.get(entity.getCurLevel()).getRequestCnt();
				// Integer percentage, truncated: 12 days signed of 30 required gives 1200/30 = 40.
				int pogress = entity.getSignCnt()*100/requestDayCnt;
				mSignProgressTxt.setText(new StringBuilder().append(entity.getSignCnt()).append("/").append(requestDayCnt).toString());
				mProgressBar.setProgress(pogress);
				
				// The remaining days come straight from the entity rather than from the two counts
				// shown above.
				String descStr = String.format("再签到%d天可以获得%s哦！", 
						entity.getNumNeedToUpdate(), 
						AchievementItemEntity.getLevelStr(entity.getCurLevel()+1));
				mSignDescTxt.setText(descStr);
			} else {
				int requestDayCnt = datas.get(9).getRequestCnt();
				mSignProgressTxt.setText(new StringBuilder().append(requestDayCnt).append("/").append(requestDayCnt).toString());
				mProgressBar.setProgress(100.0F);
				mSignDescTxt.setText("恭喜您，签到勋章收集完成！");
			}
			
			// The 0 matches the category passed to getAchievementData and getReward.
			mAdapter = new AchievementListAdapter(this, datas, 0, new AchievementListAdapter.ICallback() {
				@Override
				public void getReward(AchievementItemEntity entity) {
					SignAchievementActivity.this.getReward(entity);
				}
			});
			mListView.setAdapter(mAdapter);
			mScrollView.smoothScrollTo(0, 0);
		}
	}
	
	private void getReward(final AchievementItemEntity entity) {
		MtaNewCfg.count(this, "v180_signin_score_click");
		// doParse returns null, so success uses only the captured item.
		logic.getReward(0, entity.getLevel(), new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object response) {
				GmqLoadingDialog.cancel();
				String scoreStr = String.format("恭喜你领取奖励%d积分！继续加油哦~", entity.getRewardCnt());
				Tip.show(SignAchievementActivity.this, scoreStr);
				// State 2 is set on the item the adapter holds, and the adapter is refreshed, so
				// the row updates without a reload.
				entity.setState(2);
				mAdapter.notifyDataSetChanged();
				new AchievementCupDialog(SignAchievementActivity.this, entity.getRewardCnt(), new AchievementCupDialog.ICallback() {
					@Override
					public void share() {
						MtaNewCfg.count(SignAchievementActivity.this, "v180_signin_score_share");
						logic.shareSignCup(entity.getLevel(),entity.getRequestCnt(), entity.getRewardCnt());
					}
				}).show();
			}
			
			@Override
			public void onError(int ret) {
				// A failed claim keeps the page open.
				GmqLoadingDialog.cancel();
				Tip.show(SignAchievementActivity.this, R.string.network_exception);
			}
			
			@Override
			public Object doParse(JSONObject obj) throws JSONException {
				return null;
			}
		});
	}
	
	private void load() {
		logic.getAchievementData(0, new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object response) {
				loadDataSucc(response);
			}
			
			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				Tip.show(SignAchievementActivity.this, R.string.network_exception);
				// The page closes when its data cannot be loaded.
				back();
			}
			
			@Override
			public Object doParse(JSONObject obj) throws JSONException {
				return logic.parseAchievementSignData(obj);
			}
		});
	}

	private void loadDataSucc(Object response) {
		GmqLoadingDialog.cancel();
		entity = (AchievementSignEntity) response;
		// setView must run before the search below because it assigns datas; without it datas
		// would still be null.
		setView();
		// Runs only when the intent carried a positive level.
		if(upgrade > 0) {
			AchievementItemEntity achievementItemEntity = null;
			int size = datas.size();
			// Linear search for the item whose level equals upgrade: upgrade 3 picks the item
			// reporting level 3, wherever it sits. With no match, no dialog appears.
			for(int i=0;i<size;++i) {
				if(upgrade == datas.get(i).getLevel()) {
					achievementItemEntity = datas.get(i);
					break;
				}
			}
			if(achievementItemEntity != null) {
				// Final copy so the anonymous callback can capture it.
				final AchievementItemEntity achieve;
				achieve = achievementItemEntity;
				
				// The 0 again marks the sign-in category. Sharing records the event and shares the
				// level with that item's required count and reward.
				new AchievementLevelDialog(this, 0, upgrade, new AchievementLevelDialog.ICallback() {
					@Override
					public void share() {
						MtaNewCfg.count(SignAchievementActivity.this, "v180_signin_share");
						
						logic.shareLevel(upgrade,
								achieve.getRequestCnt(), 
								achieve.getRewardCnt());
					}
				}).show();
			}
		}
	}

	/**
	 * Closes the activity; load calls this after a failed load.
	 */
	private void back() {
		finish();
	}
}
