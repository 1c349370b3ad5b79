/*
 * Inflates a chat row that shows only a time label and exposes the root view and label for the
 * caller to fill. reset empties the label before the row is reused.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

public class TviTimeItemView {
	
	private Context _context;
	
	public TviTimeItemView(Context context) {
		_context = context;
		init();
	}
	
	public View view;
	
	public TextView timeText;
	
	private void init() {
		view = LayoutInflater.from(_context).inflate(R.layout.item_chat_time, null);
		timeText = (TextView)view.findViewById(R.id.chat_time_time);
	}
	
	public void reset() {
		timeText.setText("");
	}
	
}
