package com.obrabex.libs.changeLocation;

/**
 * One city of the city chooser: its name, its code and the letter group it is listed under.
 */
public class ChangeLocationData {

	private String city = null;
	private String code = null;
	/**
	 * Matched exactly against the strip's letters; a null letter gives the city no letter bar and
	 * no jump target.
	 */
	private String letter = null;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}
