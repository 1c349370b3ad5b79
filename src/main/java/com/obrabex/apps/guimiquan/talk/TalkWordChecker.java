/*
 * Finds the first configured keyword contained in a message and returns the tip for its group.
 * Keywords come in groups, and group i maps to tip i by index; both lists are set through init on
 * one shared instance, and check returns null until then.
 */
package com.obrabex.apps.guimiquan.talk;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

//敏感词汇检测
public class TalkWordChecker {
	
	private static final String LOG_TAG = TalkWordChecker.class.getSimpleName();
	
	private static TalkWordChecker _instance = null;
	
	private List<ArrayList <String>> _keyWord = null;
	private List<String> _tip = null;
	
	public static TalkWordChecker instance() {
		if (null == _instance) {
			_instance = new TalkWordChecker();
		}
		return _instance;
	}
	
	public synchronized void init(List<ArrayList <String>> keyWord, List<String> tip) {
		_keyWord = keyWord;
		_tip = tip;
		SwitchLogger.d(LOG_TAG, "init TalkWordChecker, _keyWord.size()=" + _keyWord.size() + ",_tip.size()=" + _tip.size());
	}
	
	public synchronized String check(String msg) {
		if (_keyWord == null || _tip == null) {
			SwitchLogger.e(LOG_TAG, "check word fail, not init yet");
			return null;
		}
		
		for (int i = 0; i < _keyWord.size(); i++) {
			ArrayList <String> wordList = _keyWord.get(i);
			for (int j = 0; j < wordList.size(); j++) {
				if (-1 != msg.indexOf(wordList.get(j))) {
					// A matching group with no tip at its index yields null, the same as no match.
					return i < _tip.size() ? _tip.get(i) : null;
				}
			}
		}
		
		return null;
	}
	
}
