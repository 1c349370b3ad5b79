/*
 * Opens the post detail screen when a row of the user's reply list is tapped. The adapter position
 * is shifted by the number of list header views to give an index into the entity list, and taps on
 * headers or past the end are ignored. A deleted or missing post shows a tip instead. Otherwise
 * the post is wrapped in a MainEntity and the detail screen is started for result under
 * requestCode.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.List;

/**
 * 我的发言列表中的 item 点击监听器
 * 
 */
public class MySpeechItemClickListenerMain implements AdapterView.OnItemClickListener {
	private Activity context;
	/**
	 * Kept by reference, so the listener sees later changes made to the same list.
	 */
	private List<MySpeechReplyEntity> mainPojos;
	private int listViewHeadNum;
	private int requestCode;

	public MySpeechItemClickListenerMain(Activity context,
			List<MySpeechReplyEntity> mainPojos,
			int listViewHeadNum, int requestCode) {
		this.context = context;
		this.mainPojos = mainPojos;
		this.listViewHeadNum = listViewHeadNum;
		this.requestCode = requestCode;
	}

	// 列表中的某一个 item 的点击监听器
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: with one header view, position 3 maps to index 2, and position 0 gives -1 and
		// is skipped.
		int dataIndex = position - this.listViewHeadNum;		

		if (dataIndex >= 0 && dataIndex < mainPojos.size()) {

			if (mainPojos.get(dataIndex).isPostDeleted()) {
				Tip.show(context, R.string.mycollection_tip_postdeleted);
			} else {	
				MainPostEntity mainPostEntity = mainPojos.get(dataIndex).getPostEntity();
				// The post is sent wrapped in a MainEntity under the "mainEntity" key. The wrapper
				// is built before the null check but is used only when a post exists.
				MainEntity pojo = new MainEntity();
				pojo.setPostEntity(mainPostEntity);
				

				if (mainPostEntity == null) {
					Tip.show(context, R.string.mycollection_tip_postmissing);
				} else {
					Intent intent = new Intent();
					// 跳转到帖子详情页
					intent.setClass(context, GmsDetailActivity.class);

					// 构造帖子详情所需参数
					Bundle bundle = new Bundle();
					// 通过对象传送
					bundle.putSerializable("mainEntity", pojo);
					intent.putExtras(bundle);
					context.startActivityForResult(intent, requestCode);
				}
			}

		}
	}
}
