package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

public class MarketRankingDialog extends Dialog implements android.view.View.OnClickListener {
	
	private Button okButton;
	private Button cancelButton;
	private Button refuseButton;
	
	
	
	
	/**
	 * Uses the custom_dialog style, and touches outside the dialog do not dismiss it, so a button
	 * must be chosen.
	 */
	public MarketRankingDialog(Activity activity) {
		super(activity,R.style.custom_dialog);
		initViews();
		this.setCanceledOnTouchOutside(false);
	}
	
	
	@Override
	public void show() {
		super.show();
		// Logs an event on every display, after the base class shows the dialog.
		MtaNewCfg.count(getContext(), "v220_pingfen");
	}
	
	private void initViews(){
		setContentView(R.layout.dialog_market_ranking);
		okButton = (Button)findViewById(R.id.dialog_market_ranking_btn_ok);
		okButton.setOnClickListener(this);
		
		cancelButton = (Button)findViewById(R.id.dialog_market_ranking_btn_cancel);
		cancelButton.setOnClickListener(this);
		
		refuseButton = (Button)findViewById(R.id.dialog_market_ranking_btn_refuse);
		refuseButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_market_ranking_btn_ok:
			MtaNewCfg.count(getContext(), "v220_pingfen_yes");
			SharedPerferencesUtils.initPerferencesUtils(getContext()).hideMarketRankingDialog();
			cancel();
			// The hide flag is saved before the store launch, so a failed launch still stops
			// future prompts.
			marketRanking();
			break;
		case R.id.dialog_market_ranking_btn_refuse:
			MtaNewCfg.count(getContext(), "v220_pingfen_no");
			//拒绝评分，以后一直也不提示。
			SharedPerferencesUtils.initPerferencesUtils(getContext()).hideMarketRankingDialog();
			cancel();
			break;
		case R.id.dialog_market_ranking_btn_cancel:
			MtaNewCfg.count(getContext(), "v220_pingfen_later");
			cancel();
			break;
		default:
			break;
		}
	}
	
	private void marketRanking(){
		Context context = getContext();
		if(context == null){
			return;
		}
		String pkgName = context.getPackageName();
		Uri uri = Uri.parse("market://details?id=" + pkgName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try{
			context.startActivity(intent);
		}catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Tip.show(context, "暂未安装相关市场应用，不支持评价");
			return;
		}
	}
}
