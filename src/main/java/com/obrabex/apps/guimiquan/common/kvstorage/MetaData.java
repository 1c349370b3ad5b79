package com.obrabex.apps.guimiquan.common.kvstorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored entry: its key, value and times (ms). Storage keeps everything but the key as the
 * JSON of getDataMsg(). expire is how long after its last write the entry lives; 0 means for
 * ever.
 */
public class MetaData {
	private String _key;
	private String _value;
	private long _expire;
	private long _createTime;
	private long _updateTime;
	private long _touchTime;
	private boolean _exist;

	/** An entry that is not stored. */
	public MetaData(String key) {
		_key = key;
		_value = "";
		// Value "" and exist false, so read() treats this entry as absent.
		_exist = false;
	}

	public MetaData(String key, String value) {
		_key = key;
		_value = value;
		// Counts as stored even when value is null.
		_exist = true;
	}

	public static MetaData createFromJson(String key, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// A JSON null stays a Java null, not the text "null".
			MetaData md = new MetaData(key, obj.isNull("value") ? null : obj.getString("value"));
			// optLong gives 0 for a missing field, so an entry without expire never expires.
			md._expire = obj.optLong("expire");
			md._createTime = obj.optLong("createTime");
			md._updateTime = obj.optLong("updateTime");
			md._touchTime = obj.optLong("touchTime");
			return md;
		} catch (JSONException e) {
			// Malformed JSON gives null, not an empty entry.
			return null;
		}
	}

	/** The stored form, or null when it cannot be built. */
	public String getDataMsg() {
		try {
			JSONObject obj = new JSONObject();
			// JSONObject.NULL keeps the key present, so createFromJson's isNull check restores
			// null.
			obj.put("value", _value == null ? JSONObject.NULL : _value);
			obj.put("expire", _expire);
			obj.put("createTime", _createTime);
			obj.put("updateTime", _updateTime);
			obj.put("touchTime", _touchTime);
			return obj.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	public boolean exist() {
		return _exist;
	}

	public boolean isExpired(long now) {
		// Expiry counts from the last write, not from creation: expire 5000 with updateTime 10000
		// is expired once now exceeds 15000.
		return _expire > 0 && now > _updateTime + _expire;
	}

	public String getKey() {
		return _key;
	}

	public String getValue() {
		return _value;
	}

	public void setExpire(long expire) {
		_expire = expire;
	}

	public long getCreateTime() {
		return _createTime;
	}

	public void setCreateTime(long createTime) {
		_createTime = createTime;
	}

	public void setUpdateTime(long updateTime) {
		_updateTime = updateTime;
	}

	public long getTouchTime() {
		return _touchTime;
	}

	public void setTouchTime(long touchTime) {
		_touchTime = touchTime;
	}
}
