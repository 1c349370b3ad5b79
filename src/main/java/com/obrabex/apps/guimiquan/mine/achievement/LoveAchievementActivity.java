/*
 * Shows the user's love achievement page. onCreate inflates the layout, binds views in init and
 * calls load, which asks AchievementLogic for category 1 data and parses it with
 * parseAchievementLoveData. On success setView fills the level, counts, progress bar and item
 * list; on error the screen closes. A reward tap reaches getReward through the adapter callback,
 * which requests the reward, sets the item's state to 2 in place and offers a cup dialog for
 * sharing.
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

public class LoveAchievementActivity extends Activity {
	private TextView mCurLevelTxt;
	private TextView mTotalLoveCntTxt;
	private TextView mDetailLoveCntTxt;
	private TextView mProgressTxt;
	private CustomProgressBar mProgressBar;
	private TextView mDescTxt;
	private TextView mPsTxt;
	private ListView mListView;
	private ScrollView mScrollView;
	
	private AchievementListAdapter mAdapter = null;
	private AchievementLoveEntity entity = null;
	private AchievementLogic logic = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievement_love);

		// logic must exist before load runs and before any result is forwarded to it, so it is
		// created first.
		logic = new AchievementLogic(this);
		init();
		load();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also passed on to AchievementLogic.
		logic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		((TextView)findViewById(R.id.head_title_txt2)).setText("爱心成就");
		findViewById(R.id.head_title_btn_back2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mCurLevelTxt = (TextView) findViewById(R.id.achievement_love_cur_level);
		mTotalLoveCntTxt = (TextView) findViewById(R.id.achievement_love_total_cnt_txt);
		mDetailLoveCntTxt = (TextView) findViewById(R.id.achievement_love_detail_cnt_txt);
		mProgressTxt = (TextView) findViewById(R.id.achievement_love_prgress_txt);
		mProgressBar = (CustomProgressBar) findViewById(R.id.achievement_love_progressbar);
		mDescTxt = (TextView) findViewById(R.id.achievement_love_desc_txt);
		mPsTxt = (TextView) findViewById(R.id.achievement_love_ps_txt);
		mListView = (ListView) findViewById(R.id.achievement_love_listview);
		mScrollView = (ScrollView) findViewById(R.id.achievement_love_scrollview);
	}

	private void setView() {
		// entity stays null until load succeeds, so a call before then changes nothing.
		if(entity != null) {
			mCurLevelTxt.setText("当前最高："+AchievementItemEntity.getLevelStr(entity.getCurLevel()));
			mTotalLoveCntTxt.setText(String.format("您的爱心值%d个",entity.getLoveTotalCnt()));
			// Colors only the number: for 37 loves the text "您的爱心值37个" has 8 characters, so the
			// range runs from 5 to 7 and covers "37" but not the last character.
			GmqUtil.setTextColor(mTotalLoveCntTxt, Color.rgb(0xFF, 0x63, 0x80), 5, mTotalLoveCntTxt.getText().toString().length()-1);
			mDetailLoveCntTxt.setText(String.format("(送出%d+收到%d)",entity.getLoveSendCnt(),entity.getLoveReceiveCnt()));
			
			String ps = String.format("PS:每天送出爱心上限%d个，收到上限%d个",entity.getSentLimit(),entity.getRecvedLimit());
			mPsTxt.setText(ps);
			
			ArrayList<AchievementItemEntity> datas = entity.getAchievementItemEntities();
			
			// Below level 10 the bar tracks progress toward the next level, and the item at index
			// curLevel supplies the required count, so the list needs more than curLevel entries.
			if(entity.getCurLevel() < 10) {
				int requestLoveCnt = datas.get(entity.getCurLevel()).getRequestCnt();
				// Integer percentage, truncated toward zero: 37 loves against 50 needed gives
				// 3700/50 = 74.
				int pogress = entity.getLoveTotalCnt()*100/requestLoveCnt;
				mProgressTxt.setText(new StringBuilder().append(entity.getLoveTotalCnt()).append("/").append(requestLoveCnt).toString());
				mProgressBar.setProgress(pogress);
				
				String descStr = String.format("再增加%d个爱心可以获得%s哦！", 
						entity.getNumNeedToUpgrade(), 
						AchievementItemEntity.getLevelStr(entity.getCurLevel()+1));
				mDescTxt.setText(descStr);
			} else {
				// At level 10 or above, the item at index 9 is shown as complete, with its count
				// on both sides and a full bar.
				int requestCnt = datas.get(9).getRequestCnt();
				mProgressTxt.setText(new StringBuilder().append(requestCnt).append("/").append(requestCnt).toString());
				mProgressBar.setProgress(100.0F);
				mDescTxt.setText("恭喜您，爱心勋章收集完成！");
			}
			
			// The 1 matches the category this activity passes to getAchievementData and getReward.
			mAdapter = new AchievementListAdapter(this, datas, 1, new AchievementListAdapter.ICallback() {
				@Override
				public void getReward(AchievementItemEntity entity) {
					LoveAchievementActivity.this.getReward(entity);
				}
			});
			mListView.setAdapter(mAdapter);
			// Scrolls back to the top once the list has been filled.
			mScrollView.smoothScrollTo(0, 0);
		}
	}
	
	private void getReward(final AchievementItemEntity entity) {
		MtaNewCfg.count(this, "v180_love_score_click");
		// Requests the reward for this item's level in category 1. doParse returns null, so
		// onSuccess ignores the response and uses only the captured item.
		logic.getReward(1, entity.getLevel(), new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object response) {
				GmqLoadingDialog.cancel();
				String scoreStr = String.format("恭喜你领取奖励%d积分！继续加油哦~", entity.getRewardCnt());
				Tip.show(LoveAchievementActivity.this, scoreStr);
				// Changes the item in the list the adapter holds and then notifies the adapter, so
				// the row redraws without a reload.
				entity.setState(2);
				mAdapter.notifyDataSetChanged();
				new AchievementCupDialog(LoveAchievementActivity.this, entity.getRewardCnt(), new AchievementCupDialog.ICallback() {
					@Override
					public void share() {
						MtaNewCfg.count(LoveAchievementActivity.this, "v180_love_score_share");
						logic.shareLoveCup(entity.getLevel(),entity.getRequestCnt(), entity.getRewardCnt());
					}
				}).show();
			}
			
			@Override
			public void onError(int ret) {
				// Unlike a failed load, a failed reward request keeps the page open.
				GmqLoadingDialog.cancel();
				Tip.show(LoveAchievementActivity.this, R.string.network_exception);
			}
			
			@Override
			public Object doParse(JSONObject obj) throws JSONException {
				return null;
			}
		});
	}
	
	private void load() {
		logic.getAchievementData(1, new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object response) {
				GmqLoadingDialog.cancel();
				// The response is whatever doParse returned, here the parsed
				// AchievementLoveEntity.
				entity = (AchievementLoveEntity)response;
				setView();
			}
			
			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				Tip.show(LoveAchievementActivity.this, R.string.network_exception);
				// With no data there is nothing to show, so the page closes.
				back();
			}
			
			@Override
			public Object doParse(JSONObject obj) throws JSONException {
				return logic.parseAchievementLoveData(obj);
			}
		});
	}

	private void back() {
		finish();
	}
}
