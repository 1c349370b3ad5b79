/*
 * Reads fields from a JSONObject leniently: a missing key gives 0, an empty string or false, and
 * numeric text that fails to parse gives 0 instead of an exception.
 */
package com.obrabex.apps.guimiquan.common;

import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParamAnalyze {
	
	private static final String TAG = JsonParamAnalyze.class.getSimpleName();

	public static long getLong(JSONObject json, String name) throws JSONException{
		long result = 0;
		if(json.has(name)){
			// getString also returns numbers as text, so both 12 and "12" parse, while "12.5"
			// fails Long.parseLong and yields 0.
			String string = json.getString(name);
			try {
				result = Long.parseLong(string);
			} catch (Exception e) {
				SwitchLogger.e(e);
				result = 0;
				SwitchLogger.e(TAG, "String \"" + string + "\"can not be parsed to long.");
			}
		}
		return result;
	}
	
	public static int getInt(JSONObject json, String name) throws JSONException{
		int re = 0;
		if(json.has(name)){
			String string = json.getString(name);
			try {
				re = Integer.parseInt(string);
			} catch (Exception e) {
				SwitchLogger.e(e);
				re = 0;
				SwitchLogger.e(TAG, "String \"" + string + "\"can not be parsed to int.");
			}
		}
		return re;
	}
	
	public static String getString(JSONObject json, String name) throws JSONException{
		String string = "";
		if(json.has(name)){
			string = json.getString(name);
		}
		return string;
	}
	
	public static boolean getBoolean(JSONObject json, String name) throws JSONException {
		boolean re = false;
		if(json.has(name)){
			String string = json.getString(name);
				// Only "1" or "true" after trimming count as true, and the match is
				// case-sensitive, so "TRUE" or "yes" give false.
				if(string.trim().equals("1") || string.trim().equals("true")) {
					re = true;
				}
		}
		SwitchLogger.e(TAG, TAG + " getBoolean: " + re);
		return re;
	}
}
