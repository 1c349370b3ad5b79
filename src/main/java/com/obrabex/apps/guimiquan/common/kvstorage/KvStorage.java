package com.obrabex.apps.guimiquan.common.kvstorage;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Key-value store on the device, kept by Storage in a private preferences file per dbName.
 * Entries may expire; the strategy bounds how many are kept, dropping the least recently used.
 * get() gives "" for a missing or expired key; subclasses can tell them apart through read().
 */
public class KvStorage {
	private Storage _storage;
	private StorageStrategy _strategy;

	public KvStorage(Context context, String dbName, StorageStrategy strategy) {
		_storage = new Storage(context, dbName);
		_strategy = strategy;
	}

	/**
	 * Expire 0, so the entry never expires.
	 */
	public synchronized void set(String key, String value) {
		set(key, value, 0);
	}

	/**
	 * expire: ms after this write that the entry lives; 0 means for ever.
	 */
	public synchronized void set(String key, String value, long expire) {
		MetaData md = new MetaData(key, value);
		md.setExpire(expire);
		_storage.set(md);
		trim();
	}

	public synchronized void set(List<? extends MetaData> mds) {
		_storage.set(new ArrayList<MetaData>(mds));
		trim();
	}

	public synchronized String get(String key) {
		MetaData md = read(key);
		// A stored null value comes back as null; only a missing or expired key gives "".
		return md == null ? "" : md.getValue();
	}

	/**
	 * The values of those keys that are stored and live.
	 */
	public synchronized Map<String, String> get(String[] keys) {
		// Keys that are not stored are simply absent from the result.
		Map<String, MetaData> found = _storage.get(keys);
		Map<String, String> values = new HashMap<String, String>();
		List<String> touched = new ArrayList<String>();
		long now = System.currentTimeMillis();
		for (MetaData md : found.values()) {
			// An expired entry is deleted by the read that finds it.
			if (md.isExpired(now)) {
				_storage.delete(md.getKey());
			} else {
				values.put(md.getKey(), md.getValue());
				touched.add(md.getKey());
			}
		}
		// One touch update for all live keys; none is sent when nothing was found.
		if (touched.size() > 0) {
			_storage.updateTouchTime(touched.toArray(new String[touched.size()]));
		}
		return values;
	}

	public synchronized void clear() {
		_storage.deleteAll();
	}

	/**
	 * Lets go of the store (every write is already committed); it must not be used afterwards.
	 */
	public synchronized void close() {
		_storage = null;
	}

	/**
	 * The live entry of key, or null; a read counts as a use for the LRU order.
	 */
	protected synchronized MetaData read(String key) {
		MetaData md = _storage.get(key);
		if (!md.exist()) {
			return null;
		}
		// Strict comparison in isExpired: with expire 60000 and updateTime 1000, the entry is
		// still live at 61000.
		if (md.isExpired(System.currentTimeMillis())) {
			_storage.delete(key);
			return null;
		}
		// Touching moves the key to the most recently used end, so it is trimmed last.
		_storage.updateTouchTime(key);
		return md;
	}

	private void trim() {
		int capacity = _strategy.getCapacity();
		// A capacity of 0 or below means no limit, so trim does nothing.
		if (capacity <= 0) {
			return;
		}
		int size = _storage.getDbSize();
		if (size > capacity) {
			// Example: with capacity 100 and threshold 20, size 101 drops 20 entries, leaving 81,
			// and size 130 drops 30.
			_storage.deleteLruKey(Math.max(size - capacity, _strategy.getLruThreshold()));
		}
	}
}
