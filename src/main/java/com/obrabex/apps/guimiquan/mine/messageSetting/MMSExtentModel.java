/*
 * Lazily created singleton that stores the pillow-talk sound flag in its own private
 * SharedPreferences file. init must be called before any other method, because the accessors use
 * the preferences object it creates.
 */
package com.obrabex.apps.guimiquan.mine.messageSetting;

import android.content.Context;
import android.content.SharedPreferences;

public class MMSExtentModel {
    
    private static final String PREFS_KEY_PILLOW_TALK_SOUND = "pillow_talk_SOUND";
	
	private static final String PREFS_NAME = "mine.messageSetting.MMSExtentModel";
	
	private static MMSExtentModel _instance = null;
	
	private Context _context = null;
	private SharedPreferences _prefs = null;

	private MMSExtentModel() {}
	
	public static synchronized MMSExtentModel instance() {
		if (_instance == null) {
			_instance = new MMSExtentModel();
		}

		return _instance;
	}
	
	public void init(Context context) {
		// Each call replaces the context and the preferences; MMSActivity passes the application
		// context.
		_context = context;
		
		_prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public void turnPillowTalkSoundOn() {
		_prefs.edit().putBoolean(PREFS_KEY_PILLOW_TALK_SOUND, true).commit();
	}
	
	public void turnPillowTalkSoundOff() {
		_prefs.edit().putBoolean(PREFS_KEY_PILLOW_TALK_SOUND, false).commit();
	}
	
	public boolean isPillowTalkSoundOn() {
		// Defaults to true, so the sound counts as on until it is first turned off.
		return _prefs.getBoolean(PREFS_KEY_PILLOW_TALK_SOUND, true);
	}
}
