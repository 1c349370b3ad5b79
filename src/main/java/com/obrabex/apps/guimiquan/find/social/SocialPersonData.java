/*
 * Holds one listed person as parsed from the server. Every field has a default, so strings start
 * non-null and the location starts as unknown. Location counts as usable only when both
 * coordinates are in range and an address is present, and the distance is computed from it.
 */
package com.obrabex.apps.guimiquan.find.social;

import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;

public class SocialPersonData {
	
	private String	_userId		= "";
	private String	_userIcon	= "";
	private String	_userName	= "";
	private String	_sign		= "";
	private int		_age		= 0;
	/**
	 * "1" means business; any other value, null included, makes isBusiness false.
	 */
	private String	_isBusiness	= "0";
	// 360 marks an unknown coordinate
	private double  _lat        = 360;
	private double  _lon        = 360;
	private String  _address    = "";
	private int     _level      = 0;
	
	public void setUserId(String id) {
		_userId	= id;
	}
	
	public void setUserIcon(String icon) {
		_userIcon	= icon;
	}
	
	public void setUserName(String name) {
		_userName	= name;
	}
	
	public void setSign(String sign) {
		_sign		= sign;
	}
	
	public void setAge(int age) {
		_age		= age;
	}
	
	public void setLevel(int level) {
	    _level  = level;
	}
	
	public void setBusiness(String isBusiness) {
		_isBusiness		= isBusiness;
	}

	public void setLat(double lat) {
        _lat        = lat;
    }

    public void setLon(double lon) {
        _lon        = lon;
    }

    public void setAddress(String address) {
        _address    = address;
    }

    public String getUserId() {
		return _userId;
	}
	
	public String getName() {
		return _userName;
	}

	public String getIconUrl() {
		return _userIcon;
	}

	public int getAge() {
		return _age;
	}

	public String getSign() {
		return _sign;
	}
	
	public int getLevel() {
	    return _level;
	}
	
	public boolean isBusiness() {
		return (_isBusiness != null && _isBusiness.equals("1"));
	}
	
	/**
	 * True only for lat in [-90, 90], lon in [-180, 180] and a non-empty address. The 360 default
	 * or an empty address each makes it false, for example lat 30 and lon 120 with an empty
	 * address.
	 */
	public boolean getLocEnable() {
	    if (_lat < -90 || _lat > 90
	        || _lon < -180 || _lon > 180 
	        || _address == null 
	        || _address.length() <= 0) {
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Returns 0.0 when the location is unusable. Otherwise it returns calculateDistanse with this
	 * person's lon and lat passed first, the same value that is logged.
	 */
	public double getDistanceString(double currentLat, double currentLon) {
	    if (!getLocEnable()) {
	        return 0.0;
	    }
	    SwitchLogger.d("ulex", ".....lng1=" + currentLon + ",lat1=" + currentLat + ",lng2=" + _lon + ",lat2=" + _lat
	            + ",distance=" + LocationManager.calculateDistanse(_lon, _lat, currentLon, currentLat));
	    return LocationManager.calculateDistanse(_lon, _lat, currentLon, currentLat);
	}
	
	public String getLocAddress() {
	    return _address;
	}
}
