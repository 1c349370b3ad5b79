/*
 * Receives the outcome of an HTTP helper: the "ret" code with its parsed JSON object, or a plain
 * error.
 */
package com.obrabex.apps.guimiquan.guimishuo.connect;

import org.json.JSONObject;

public interface HttpListener {
	public void onReceive(int ret,JSONObject response);
	public void onError();
}
