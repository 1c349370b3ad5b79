/*
 * Stores MetaData records as strings in a private SharedPreferences file named "kv_" plus the
 * database name, one entry per key. Reads parse the stored string with MetaData.createFromJson,
 * and writes store getDataMsg under the record's key and commit synchronously. set stamps create,
 * update and touch times but keeps an existing record's create time, and the touch-time updaters
 * feed deleteLruKey, which evicts the least recently touched entries. Batch methods put all their
 * changes into one editor and commit once.
 */
package com.obrabex.apps.guimiquan.common.kvstorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Storage {
	private static final String LOG_TAG = Storage.class.getSimpleName();

	private SharedPreferences _sharePreferences;

	public Storage(Context context, String dbName) {
		_sharePreferences = context.getSharedPreferences("kv_" + dbName, Context.MODE_PRIVATE);
	}

	public boolean updateTouchTime(String key) {
		MetaData metaData = read(key);
		if (metaData == null) {
			return false;
		} else {
			// The touch time is refreshed only for a record that is already stored, so an absent
			// key never creates an entry.
			metaData.setTouchTime(Long.valueOf(System.currentTimeMillis()));
			write(metaData);
			return true;
		}
	}

	private void write(MetaData md) {
		SharedPreferences.Editor editor = _sharePreferences.edit();
		String msg = md.getDataMsg();
		// A record that yields no message is skipped, so the previously stored value, if any,
		// stays.
		if (msg == null) {
			log(LOG_TAG, "write fail with null msg");
		} else {
			editor.putString(md.getKey(), msg).commit();
		}
	}

	private void write(List<MetaData> mds) {
		SharedPreferences.Editor editor = _sharePreferences.edit();
		for (int i = 0; i < mds.size(); i++) {
			MetaData md = mds.get(i);
			String msg = md.getDataMsg();
			editor.putString(md.getKey(), msg);
		}
		editor.commit();
	}

	private MetaData read(String key) {
		// A missing key returns the "" default, which is treated as absent.
		String msg = _sharePreferences.getString(key, "");
		if (msg == null || msg.length() <= 0) {
			return null;
		}
		return MetaData.createFromJson(key, msg);
	}

	/**
	 * Returns false if any key is missing, but the found keys are still written. For keys {a, b}
	 * with only a stored, a gets a new touch time and the result is false.
	 */
	public boolean updateTouchTime(String[] keys) {
		boolean state = true;
		List<MetaData> mds = new ArrayList<MetaData>();
		for (int index = 0; index < keys.length; ++index) {
			String key = keys[index];
			MetaData metaData = read(key);
			if (metaData == null) {
				state = false;
			} else {
				metaData.setTouchTime(System.currentTimeMillis());
				mds.add(metaData);
			}
		}
		if (mds.size() > 0) {
			write(mds);
		}
		return state;
	}

	public boolean updateExpireAndTouchTime(String key, long newExp) {
		MetaData metaData = read(key);
		if (metaData == null) {
			return false;
		} else {
			metaData.setExpire(newExp);
			metaData.setTouchTime(System.currentTimeMillis());
			write(metaData);
			return true;
		}
	}

	public boolean set(MetaData md) {
		MetaData oldMd = read(md.getKey());
		long time = System.currentTimeMillis();
		md.setUpdateTime(time);
		md.setTouchTime(time);
		md.setCreateTime(time);

		// An overwrite keeps the first create time, so only the update and touch times move
		// forward.
		if (oldMd != null && oldMd.exist()) {
			md.setCreateTime(oldMd.getCreateTime());
		}
		write(md);
		return true;
	}

	public boolean set(List<MetaData> mds) {
		if (mds == null || mds.size() <= 0) {
			return true;
		}
		long time = System.currentTimeMillis();
		for (MetaData md : mds) {
			md.setCreateTime(time);
			md.setTouchTime(time);
			md.setUpdateTime(time);
			// get never returns null, so the exist() check is what separates real records. Lookups
			// see the stored state before this batch is written, so a key repeated in the list
			// takes its create time from storage, not from the earlier list item.
			MetaData old = get(md.getKey());
			if (old != null && old.exist()) {
				md.setCreateTime(old.getCreateTime());
			}
		}
		write(mds);
		return true;
	}

	public MetaData get(String key) {
		MetaData md = read(key);
		if (md == null) {
			md = new MetaData(key);
		}
		return md;
	}

	public Map<String, MetaData> get(String[] keys) {
		Map<String, MetaData> mapData = new HashMap<String, MetaData>();
		for (int index = 0; index < keys.length; ++index) {
			String key = keys[index];
			MetaData md = read(key);
			// Missing keys are left out of the map rather than mapped to empty records.
			if (md != null) {
				mapData.put(key, md);
			}
		}
		return mapData;
	}

	public boolean delete(String key) {
		SharedPreferences.Editor editor = _sharePreferences.edit();
		editor.remove(key);
		editor.commit();
		return true;
	}

	public boolean delete(String[] keys) {
		SharedPreferences.Editor editor = _sharePreferences.edit();
		for (String key: keys) {
			editor.remove(key);
		}
		editor.commit();
		return true;
	}
	
	public void deleteAll(){
		_sharePreferences.edit().clear().commit();
	}
	
	public int getDbSize() {
		// Counts every stored entry, including any that createFromJson cannot parse.
		Map<String, ?> all = _sharePreferences.getAll();
		return all.size();
	}
	
	public void deleteLruKey(int num) {
		log(LOG_TAG, "deleteLruKey with num=" + num);
		@SuppressWarnings("unchecked")
		Map<String, String> all = (Map<String, String>) _sharePreferences.getAll();
		List<MetaData> list = new ArrayList<MetaData>();
		Iterator<Map.Entry<String, String>> itor = all.entrySet().iterator();
		while(itor.hasNext()){
			Map.Entry<String, String> entry = itor.next();
			MetaData data = MetaData.createFromJson(entry.getKey(), entry.getValue());
			if(data != null) {
				list.add(data);
			}
		}
		// When num covers every parsed record, the whole file is cleared, which also drops entries
		// that failed to parse.
		if(list.size() <= num) {
			log(LOG_TAG, "deleteLruKey with num=" + num + ",list size = " + list.size());
			this.deleteAll();
		} else {
			// oldest touch time first
			Collections.sort(list, new Comparator<MetaData>() {

				@Override
				public int compare(MetaData lhs, MetaData rhs) {
					// Sorts ascending by touch time. For touch times 30, 10 and 20 with num 2, the
					// records touched at 10 and 20 are deleted.
					return lhs.getTouchTime() > rhs.getTouchTime() ? 1 : (lhs.getTouchTime() == rhs.getTouchTime() ? 0 : -1);
				}
			});
			int index = 0;
			while(index < list.size() && num > 0) {
				// Each delete commits on its own, one write per evicted key.
				this.delete(list.get(index).getKey());
				--num;
				++index;
			}
		}
		
	}

	// logging is disabled
	private void log(String tag, String msg) {
	}
}
