package com.obrabex.apps.guimiquan.topic;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;

import java.util.List;

public class TopicTrendsBackLayout extends CommonLoadingBackDefault{

	public TopicTrendsBackLayout(Activity activity, View.OnClickListener retryeOnclClickListener) {
		super(activity, retryeOnclClickListener);
	}
	
	@Override
	public void onLoadingSuccess(List<?> mainEntityList) {
		super.onLoadingSuccess(mainEntityList);
		loadingLayoutText.setText("暂无关注的话题哦\n赶紧去找更多自己喜欢的话题吧~");	
	}
}
