/*
 * Runs one-off upgrade steps per tag. It compares the installed app's versionCode with the version
 * last recorded for that tag in a private SharedPreferences file. upgrade passes both numbers to
 * the caller's Callback and stores the current versionCode under "<tag>_old_version" only when the
 * callback returns true, so a failed step is offered again on the next call. A tag that was never
 * recorded reads as old version 0.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUpgradeManager {
	private static final String PRE_VERSION_UPGRADE_HELP_OLD_VERSION = "old_version";
	
	public interface Callback {
		//整个升级过程返回值，返回为true，表示升级成功
		boolean onUpgrade(int oldVersion, int curVesion);
	}
	
	private static VersionUpgradeManager _manager = null;
	
	public static synchronized VersionUpgradeManager getInstance(Context context) {
		if(_manager == null){
			_manager = new VersionUpgradeManager(context);
		}
		return _manager;
	}
	
	private Context _context;
	
	private VersionUpgradeManager(Context context) {
		_context = context;
	}
	
	/**
	 * tag,升级标签
	 */
	public final boolean upgrade(String tag, Callback callback) {
		boolean isSucc = false;
		int curVersion = getCurrentVersion();
		int oldVersion = getOldVersion(tag, 0);
		isSucc = callback.onUpgrade(oldVersion, curVersion);
		if(isSucc){
			updateOldVersion(tag);
		}
		return isSucc;
	}
	
	/**
	 * Returns 0 if this package's info cannot be found.
	 */
	private int getCurrentVersion() {
		int version = 0;
		PackageManager packageManager = _context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(_context.getPackageName(),0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;			
	}

	private int getOldVersion(String tag, int defaultOldVersion) {
		SharedPreferences preferences= getHelperSharePreferences();
		return preferences.getInt(getOldPreFlag(tag), defaultOldVersion);
	}
	
	private void updateOldVersion(String tag) {
		
		int curVersion = getCurrentVersion();
		SharedPreferences preferences= getHelperSharePreferences();
		// commit writes synchronously, so the new version is saved before upgrade returns.
		preferences.edit().putInt(getOldPreFlag(tag), curVersion).commit();		
	}
	
	private String getOldPreFlag(String tag) {
		// String.valueOf turns a null tag into "null", giving the key "null_old_version".
		return new StringBuilder(String.valueOf(tag)).append("_").append(PRE_VERSION_UPGRADE_HELP_OLD_VERSION).toString();
	}
	
	protected SharedPreferences getHelperSharePreferences() {
		return _context.getSharedPreferences("pre_version_upgrade_helper", Context.MODE_PRIVATE);
	}

}
