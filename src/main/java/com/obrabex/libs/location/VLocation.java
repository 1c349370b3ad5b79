/*
 * Holds one resolved place: a latitude/longitude pair plus optional text parts (address, city,
 * province, distrit, street, street number). Public getters and has* checks let callers read it,
 * but the setters are package-private, so only code in this package fills it in. Coordinates start
 * at 360, so hasLat and hasLon stay false until a real coordinate is set. Text parts count as
 * present only when they are non-null and non-empty, and isSucc combines five of these checks.
 */
package com.obrabex.libs.location;

public class VLocation {
	/**
	 * 360 lies outside both [-90, 90] and [-180, 180], so it marks an unset coordinate and can
	 * never be mistaken for a real one.
	 */
	private final static double DEFAULT_LATITUDE = 360;
	private final static double DEFAULT_LONGITUDE = 360;
	
	private final static double MAX_LATITUDE = 90;
	private final static double MIN_LATITUDE = -90;
	
	private final static double MAX_LONGITUDE = 180;
	private final static double MIN_LONGITUDE = -180;
	
	private double _lat = DEFAULT_LATITUDE;
	private double _lon = DEFAULT_LONGITUDE;
	private String _address = null;
	private String _city = null;
	private String _province = null;
	private String _distrit = null;
	private String _street = null;
	private String _streetNum = null;
	
	public double getLat() {
		return _lat;
	}

	public double getLon() {
		return _lon;
	}

	public String getAddress() {
		return _address;
	}

	public String getCity() {
		return _city;
	}

	public String getProvince() {
		return _province;
	}

	public String getDistrit() {
		return _distrit;
	}

	public String getStreet() {
		return _street;
	}

	public String getStreetNum() {
		return _streetNum;
	}
	
	/**
	 * Requires address, city, province and both coordinates, while distrit, street and street
	 * number are optional. A point at 0,0 with the three texts set still passes, because only the
	 * 360 marker and out-of-range values fail.
	 */
	public boolean isSucc() {
		return (hasAddress() && hasCity() && hasLat() && hasLon() && hasProvince());
	}
	
	public boolean hasLat() {
		double lat = getLat();
		// Example: 45.0 passes, while 360 (unset) and 91.0 (out of range) both fail. NaN also
		// fails, because every comparison with NaN is false.
		return (lat != DEFAULT_LATITUDE && lat <= MAX_LATITUDE && lat >= MIN_LATITUDE);
	}
	
	public boolean hasLon() {
		double lon = getLon();
		return (lon != DEFAULT_LONGITUDE && lon <= MAX_LONGITUDE && lon >= MIN_LONGITUDE);
	}
	
	public boolean hasCity() {
		String city = getCity();
		return (city != null && city.length() > 0);
	}
	
	public boolean hasProvince() {
		String province = getProvince();
		return (province != null && province.length() > 0);
	}
	
	public boolean hasAddress() {
		String address = getAddress();
		return (address != null && address.length() > 0);
	}
	
	public boolean hasDistrit() {
		String distrit = getDistrit();
		return (distrit != null && distrit.length() > 0);
	}
	
	public boolean hasStreet() {
		String street = getStreet();
		return (street != null && street.length() > 0);
	}
	
	public boolean hasStreetNum() {
		String streetNum = getStreetNum();
		return (streetNum != null && streetNum.length() > 0);
	}
	
	/**
	 * No range check here, so an out-of-range value is stored and only shows up as hasLat()
	 * returning false.
	 */
	void setLat(double lat) {
		_lat = lat;
	}

	void setLon(double lon) {
		_lon = lon;
	}

	void setAddress(String address) {
		_address = address;
	}

	void setCity(String city) {
		_city = city;
	}

	void setProvince(String province) {
		_province = province;
	}

	void setDistrit(String distrit) {
		_distrit = distrit;
	}

	void setStreet(String street) {
		_street = street;
	}

	void setStreetNum(String streetNum) {
		_streetNum = streetNum;
	}
}
