// Stand-in for the listener interface of the maker's wrapper around a chat platform's share SDK.
package com.obrabex.libs.platform;

import org.json.JSONObject;

/**
 * Told how a share through a platform ended.
 */
public interface IPlatformListener {
	public void onComplete(JSONObject data);
	public void onError();
	public void onCancel();
}
