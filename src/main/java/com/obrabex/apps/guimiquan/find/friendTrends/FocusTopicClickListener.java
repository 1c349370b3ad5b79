/*
 * Sends one follow request for a topic when its focus control is tapped, and reports the outcome.
 * onClick starts doFocus only for a topic that isn't focused yet, and sets isOperating so further
 * taps are ignored until the request's success or error callback clears it. doFocus logs a click
 * event, then passes the topic id and an HTTP callback to CommonDataMaker.showFocus. Success shows
 * a tip, updates the topic and tells the Callback; an error tells the Callback and shows a tip.
 */
package com.obrabex.apps.guimiquan.find.friendTrends;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.libs.common.ui.Tip;

import org.json.JSONException;
import org.json.JSONObject;

public class FocusTopicClickListener implements View.OnClickListener{

	private Activity activity;
	private MainTopicEntity topic;
	private Callback callback;
	/**
	 * Set when the request is sent and cleared by onSuccess or onError.
	 */
	private boolean isOperating = false;
	
	public interface Callback {
		void onFocusSuccess();
		void onFocusFailed(int ret);
	}
	
	public FocusTopicClickListener(Activity activity, MainTopicEntity topic, Callback callback) {
		this.activity = activity;
		this.topic = topic;
		this.callback = callback;
	}
	
	@Override
	public void onClick(View v) {

		if(isOperating) return;
		
		
		if(!topic.getMyEntity().isFocused()){
			this.isOperating = true;
			this.doFocus();
		}
		
	}
	
	private void doFocus() {
		MtaNewCfg.count(activity, "v130_newsTab_content_careClick");
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback(){

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return null;
			}

			@Override
			public void onSuccess(Object data) {
				// Cleared before the finishing check, so a later tap can retry even if this screen
				// has closed.
				isOperating = false;
				if (null == activity  || activity.isFinishing() ) {
					return ;
				}
				Tip.show(activity, "关注成功！");
				topic.addFocus();
				if(null != callback){
					callback.onFocusSuccess();
				}
			}

			@Override
			public void onError(int errorNo) {
				if(null != callback){
					callback.onFocusFailed(errorNo);
				}
				
				isOperating = false;
				// Error numbers 68, 65 and 70 each get their own tip; any other number, e.g. 3,
				// gets the generic failure tip.
				if (errorNo == 68) {
					Tip.show(activity, "不能关注自己的圈子");
				} else if(errorNo == 65){
					Tip.show(activity, "该圈子已被删除");
				} else if(errorNo == 70){
					Tip.show(activity, "你的圈子关注达到上限了");
				} else {
					Tip.show(activity, "关注失败！");
				}

			}
			
		};
		CommonDataMaker dataMaker = new CommonDataMaker();
		dataMaker.showFocus(activity, topic.getTid(), listener);
	}

}
