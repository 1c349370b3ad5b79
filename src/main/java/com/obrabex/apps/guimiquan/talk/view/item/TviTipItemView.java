/*
 * Inflates a chat row that shows a single tip line and exposes the root view and text for the
 * caller. reset empties the text before the row is reused.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

public class TviTipItemView {
	
	private Context _context;
	
	public TviTipItemView(Context context) {
		_context = context;
		init();
	}
	
	public View view;
	
	public TextView tipText;

	private void init() {
		view = LayoutInflater.from(_context).inflate(R.layout.item_chat_tip, null);
		tipText = (TextView)view.findViewById(R.id.chat_tip_content);
	}
	
	public void reset() {
		tipText.setText("");
	}
}
