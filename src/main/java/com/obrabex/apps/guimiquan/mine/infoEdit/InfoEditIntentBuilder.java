/*
 * Builds an Intent for one of three profile text-edit screens. The setters chain extras onto one
 * shared Intent, and create(type) then picks the target activity class from the FLAG constants and
 * returns that same Intent.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.content.Context;
import android.content.Intent;

import com.obrabex.libs.common.util.SwitchLogger;

public class InfoEditIntentBuilder {
	
	public static final int FLAG_EDIT_NICKNAME = 0;
	public static final int FLAG_EDIT_SIGN = 1;
	public static final int FLAG_EDIT_GMNAME = 2;
	
	public static final String EDIT_RESULT = "edit_result";
	
	private Context _context;
	private Intent _intent;
	
	
	public InfoEditIntentBuilder(Context context) {
		_context = context;
		_intent = new Intent();
	}
	
	public InfoEditIntentBuilder setTitle(String title) {
		_intent.putExtra("title", title);
		return this;
	}
	
	public InfoEditIntentBuilder setEditHint(String hint) {
		_intent.putExtra("hint", hint);
		return this;
	}
	
	public InfoEditIntentBuilder setEditText(String text) {
		_intent.putExtra("txt", text);
		return this;
	}
	
	public InfoEditIntentBuilder setRules(String rules) {
		_intent.putExtra("rules", rules);
		return this;
	}
	
	public InfoEditIntentBuilder setExplain(String explain) {
		_intent.putExtra("explaination", explain);
		return this;
	}
	
	/**
	 * Each call sets the class on the same Intent the setters filled, so extras set earlier are
	 * kept. An unrecognized type is only logged, and the Intent comes back with no class set by
	 * this call.
	 */
	public Intent create(int type) {
		switch (type) {
		case FLAG_EDIT_NICKNAME:
			_intent.setClass(_context, NickNameEditActivity.class);
			break;
		case FLAG_EDIT_SIGN:
			_intent.setClass(_context, SignEditActivity.class);
			break;
		case FLAG_EDIT_GMNAME:
			_intent.setClass(_context, GMNameEditActivity.class);
			break;
		default:
			SwitchLogger.d(InfoEditIntentBuilder.class.getCanonicalName(), "create illegal type");
			break;
		}
		return _intent;
	}
}
