/*
 * Maps the server's pane and path codes to one of three row types, and creates the row view for a
 * type. TYPE_COUNT is the number of types getItemType can return, with values 0 to 2.
 */
package com.obrabex.apps.guimiquan.find.friendTrends;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.find.friendTrends.view.CreateTopicItemView;
import com.obrabex.apps.guimiquan.find.friendTrends.view.FocusTopicItemView;
import com.obrabex.apps.guimiquan.find.friendTrends.view.PostItemView;

public class ItemViewManager {

	/** 类似与个人中心的帖子*/
	public static final int TYPE_POST = 0;
	
	/** 创建了新题--创建的和关注操作块放在一起*/
	public static final int TYPE_CREATE_TOPIC = 1;
	
	/** 关注了新圈子/题目--这种只显示关注操作块（参照个人中心被关注）*/
	public static final int TYPE_FOCUS_TOPIC = 2;
	
	public static final int TYPE_COUNT = 3;

	// 把服务器返回的类型映射为列表项类型
	public static  int getItemType(int pane,int path){
		int type = 0;
		switch(pane){
		// Pane 0 splits on path: 1 gives TYPE_POST, 2 gives TYPE_CREATE_TOPIC, and any other path,
		// e.g. 4, gives TYPE_FOCUS_TOPIC.
		case 0:
		switch(path){
		 case 1:
			 type = TYPE_POST;
			 break;
		 case 2:
			 type = TYPE_CREATE_TOPIC;
			 break;
			default:
				 type = TYPE_FOCUS_TOPIC;
				 break;
		}
		break;
		case 7:
			type = TYPE_FOCUS_TOPIC;
			break;
		default:
			// Other panes within TYPE_COUNT pass through unchanged, e.g. pane 1 gives
			// TYPE_CREATE_TOPIC; any other pane, e.g. 5, gives TYPE_POST.
			type = (pane >= 0 && pane < TYPE_COUNT) ? pane : TYPE_POST;
			break;
		}

		return type;
	}
	
	public static View getViewByItemType(Activity activity, int type) {
		View view = null;
		switch(type) {
			case TYPE_POST:
				view = new PostItemView(activity);
				break;
			case TYPE_CREATE_TOPIC:
				view = new CreateTopicItemView(activity);
				break;
			case TYPE_FOCUS_TOPIC:
				view = new FocusTopicItemView(activity);
				break;
			// A type outside the three constants leaves view null, so callers must pass a value
			// that getItemType returned.
			default:
		}
		return view;
	}
}
