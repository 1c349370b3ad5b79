package com.obrabex.apps.guimiquan.topic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;

public class TopicTrendsItemView {

	private View view = null;
	
	private ImageView head;
	private TextView title;
	private TextView content;
	private TextView mark;
	private WebCache webCache;
	
	public TopicTrendsItemView(Activity activity) {
		init(activity);
	}
	private void init(Activity activity) {
		view = LayoutInflater.from(activity).inflate(R.layout.item_topic_trends, null);
		
		head = (ImageView)view.findViewById(R.id.topic_trends_item_icon);
		title = (TextView)view.findViewById(R.id.topic_trends_item_title);
		content = (TextView)view.findViewById(R.id.topic_trends_item_content);
		mark = (TextView)view.findViewById(R.id.topic_trends_item_mark);
		webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
	}
	
	public View getView() {
		return view;
	}
	
	public void setData(MainEntity entity) {
		MainTopicEntity topic = entity.getTopicEntity();
		if (topic == null) {
			return ;
		}
		int number = topic.msgNumber;
		String url = "";
		try {
			url = topic.getImgEntitys().get(0).getImage_small();
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
		
		final String requestUrl = url;
		head.setTag(requestUrl);
		webCache.get(url, new WebCache.GetCallback() {
			@Override
			public void onProgress(String url, int progress, Object param) {				
			}				
			@Override
			public void onFail(String url, int reason, Object param) {	
			}				
			@Override
			public void onDone(String url, File file, Object param) {
				if (((ImageView)param).getTag() != requestUrl) {
					return;
				}
				Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
				((ImageView)(param)).setImageBitmap(bitmap);
			}
		}, head, false);
		
		String titleString = "#" + topic.getTopicTitle() + "#";
		title.setText(titleString);
		content.setText(topic.getContent());

		if (number == 0) {
			mark.setBackgroundResource(R.drawable.arrow_gray_big);
			mark.setText("");
		} else if (number < 100) {
			mark.setBackgroundResource(R.drawable.navi_new_tip_big);
			mark.setText(number + "");
		} else {
			mark.setBackgroundResource(R.drawable.message_circle);
			mark.setText("99+");
		}
	}
}
