/*
 * Builds and shows a context menu for one chat message, then carries out the chosen action. Text
 * messages get copy and delete; other messages get delete alone. Menu positions are mapped back to
 * actions by the message type, so the item list in initDialog and the switches in
 * handleMenuClicked must change together.
 */
package com.obrabex.apps.guimiquan.talk.view;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.logic.AbsTalkLogic;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.ArrayList;
import java.util.List;

public class TalkMenuDialog {

	public interface Callback {
		void onDeleted();
	}
	
	private GmqMenuDialog _dialog	= null;
	// from constructor
	private Activity _activity		= null;
	private AbsTalkLogic _talkLogic		= null;	
	private TalkListItem _tli		= null;
	private Callback _callback		= null;
	
	public TalkMenuDialog(Activity activity, AbsTalkLogic talkLogic, TalkListItem tli, Callback callback) {
		_activity	= activity;
		_talkLogic	= talkLogic;
		_tli		= tli;
		_callback	= callback;
		
		initDialog();
	}
	
	public void show() {
		_dialog.show();
	}
	
	private void copyMsg() {
		GmqUtil.copy(_activity, _tli.tmi.msg);
	    MtaNewCfg.count(_activity, "v180_copy", "copy_chat");
	}
	
	private void deleteMsg(){
		// Removes the message from the shared model first, then from the talk logic, and only then
		// tells the callback.
		TalkModel.instance().deleteMsg(_tli.tmi.msgId);
		_talkLogic.deleteMsg(_tli.tmi.msgId);
		if (null != _callback) {
			_callback.onDeleted();
		}
		MtaNewCfg.count(_activity, "v180_delete", "delete_chat");
	}
	
	private void handleMenuClicked(int position) {
		// Type 0 lists copy at position 0 and delete at position 1; any other type lists only
		// delete, at position 0.
		if (_tli.tmi.msgType == 0) {//文字
	        switch (position) {
	        case 0:
	            copyMsg();
	            break;
	        case 1:
	            deleteMsg();
	            break;
	        default:
	            break;
	        }
	    }
	    else {
	        switch (position) {
	        case 0:
	            deleteMsg();
	            break;
	        default:
	            break;
	        }
	    }
	}
	
	private void initDialog() {
		List<String> items = new ArrayList<String>();
		if(_tli.tmi.msgType == 0){//文字
			items.add("复制该消息");
		}
		items.add("删除该消息");
		
		// Cancelling the menu takes no action.
		_dialog = new GmqMenuDialog(_activity, "操 作", items, new GmqMenuDialog.Callback() {			
			@Override
			public void onItemClick(int position) {
				handleMenuClicked(position);
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
}
