package com.obrabex.apps.guimiquan.period.symptom;

import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One symptom of the checklist: its id (from R.array.period_symptom_id, also the tip page's
 * cateid), its name, and whether it is checked. toJson and the JSONObject constructor are each
 * other's inverse, which the symptom store relies on to copy days.
 */
public class ItemSymptomEntity {

	/**
	 * These keys are the JSON form the symptom store keeps; renaming one breaks reading what is
	 * already stored.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_CHECK = "check";

	private int id;
	private String name;
	private boolean check;

	public ItemSymptomEntity() {
	}

	/**
	 * id and name are required; check is optional and defaults to false.
	 */
	public ItemSymptomEntity(JSONObject obj) throws JSONException {
		// Throws JSONException when id or name is missing or id is not a number, rather than
		// yielding a default.
		this.id = obj.getInt(KEY_ID);
		this.name = obj.getString(KEY_NAME);
		this.check = obj.optBoolean(KEY_CHECK, false);
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(KEY_ID, id);
			// A null name leaves the key out, so reading this object back throws.
			obj.put(KEY_NAME, name);
			obj.put(KEY_CHECK, check);
		} catch (JSONException e) {
			SwitchLogger.e(e);
		}
		return obj;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
