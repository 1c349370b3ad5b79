package com.obrabex.libs.addressBook;

import java.io.Serializable;

/**
 * One contact of the address book: who it is, the letter group it is listed under, and whether it
 * is checked in a multi-select list. Two entries are equal when their uids are.
 */
public class AddressBookData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid = null;
	private String name = null;
	private String iconURL = null;
	private String letter = null;
	private String about = null;
	/**
	 * Mirrors the adapter's state map, which decides what shows.
	 */
	private boolean checked = false;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AddressBookData)) {
			return false;
		}
		String otherUid = ((AddressBookData) o).uid;
		// Equality by uid only: name, letter and checked are ignored, and two entries without a
		// uid are equal.
		return uid == null ? otherUid == null : uid.equals(otherUid);
	}

	@Override
	public int hashCode() {
		// Matches equals: the same uid gives the same hash, and no uid gives 0.
		return uid == null ? 0 : uid.hashCode();
	}
}
