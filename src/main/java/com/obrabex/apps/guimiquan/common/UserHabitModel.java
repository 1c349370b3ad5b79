/*
 * Gives one user a private key-value store named "user_habit_" plus the uid, with its capacity and
 * LRU threshold set at construction. Booleans are kept as the strings "1" and "0". clear opens
 * that same store for a uid and calls clear on it.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;

public class UserHabitModel {

	private static final String DB_PREFIX = "user_habit";

	private String _uid;
	private StorageStrategy _strategy;
	private KvStorage _kvStorage;
	
	protected UserHabitModel(Context context, String uid) {
		String dbName = DB_PREFIX + "_" + uid;
		_uid = uid;
		_strategy = new StorageStrategy();
		_strategy.setCapacity(1000);
		_strategy.setLruThreshold(100);
		_kvStorage = new KvStorage(context, dbName, _strategy);
	}
	
	protected String getUid() {
		return _uid;
	}
	
	protected void set(String key, String value) {
		_kvStorage.set(key, value);
	}
	
	protected String get(String key) {
		return _kvStorage.get(key);
	}
	
	protected void set(String key, boolean value) {
		set(key, value ? "1" : "0");
	}
	
	protected boolean getBoolean(String key) {
		// Only "1" reads as true; any other non-null stored string reads as false.
		return get(key).equals("1");
	}
	
	public static void clear(Context context, String uid) {
		UserHabitModel model = new UserHabitModel(context, uid);
		model._kvStorage.clear();
	}
}
