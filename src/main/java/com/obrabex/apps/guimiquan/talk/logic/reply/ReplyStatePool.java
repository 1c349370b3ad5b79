/*
 * Keeps one shared instance of each reply state, keyed by the STATE_ constants. initAllState
 * builds them by reflection from the class map, and create hands out the stored instance.
 * onDestroy empties the pool, so create yields null until initAllState runs again.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;

class ReplyStatePool {

	public final static int STATE_NORMAL = 0;
	final static int STATE_INPUT_TEXT = 1;
	final static int STATE_INPUT_AUDIO = 2;
	final static int STATE_INPUT_MORE = 3;

	@SuppressWarnings("rawtypes")
	private static HashMap<Integer, Class> STATE_CLASS_MAP = new HashMap<Integer, Class>();

	static {
		STATE_CLASS_MAP.put(STATE_NORMAL, ReplyNormalState.class);
		STATE_CLASS_MAP.put(STATE_INPUT_TEXT, ReplyTextState.class);
		STATE_CLASS_MAP.put(STATE_INPUT_AUDIO, ReplyAudioState.class);
		STATE_CLASS_MAP.put(STATE_INPUT_MORE, ReplyMoreState.class);
	}

	private static HashMap<Integer, AbsReplyState> pools = new HashMap<Integer, AbsReplyState>();

	public static void initAllState() {
		
		AbsReplyState state = null;
		for (int key : STATE_CLASS_MAP.keySet()) {
			try {
				@SuppressWarnings("unchecked")
				Class<AbsReplyState> clazz = STATE_CLASS_MAP.get(key);
				// newInstance needs an accessible no-argument constructor; a state that fails is
				// printed and left out of the pool.
				state = clazz.newInstance();
				if(state != null){
					pools.put(key, state);
				}
				state = null;
				
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				
			} catch (InstantiationException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns the pooled object rather than a new one, so repeated calls share fields; null with a
	 * log line for an unknown flag or an empty pool.
	 */
	public static AbsReplyState create(int flag) {
		AbsReplyState state = pools.get(flag);
		if (state == null) {
			logMsg("create null with flag:" + flag
					+ ",have you init the factory?");
		}

		return state;
	}
	
	public static void onDestroy(){
		pools = new HashMap<Integer, AbsReplyState>();
	}

	private static void logMsg(String msg) {
		SwitchLogger.d("ReplyStateFactory", msg);
	}

}
