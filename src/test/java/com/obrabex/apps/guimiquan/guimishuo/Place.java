/*
 * A Robolectric shadow of Geocoder that places the phone for the location tests. locateIn grants
 * both location permissions, enables the GPS provider, sets a last-known fix stamped with the
 * current time, and stores one address. getFromLocation answers that address whatever coordinates
 * or max it is given. Until locateIn is first called, getFromLocation answers an empty list.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Where the phone is: a fresh GPS fix, and the address that the phone's geocoder gives for it (a
 * shadow of Geocoder that every instance shares; use with @Config(shadows = Place.class)). */
@Implements(Geocoder.class)
public class Place {

	/**
	 * A static list, so every Geocoder instance under this shadow answers the same stored address.
	 */
	private static final List<Address> ADDRESSES = new ArrayList<Address>();

	public static void locateIn(double lat, double lng, String city, String district) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The current time makes the last-known fix read as fresh rather than old.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(city);
		address.setLocality(city);
		address.setSubLocality(district);
		address.setAddressLine(0, city + district);
		// The list is cleared first, so only the latest call's place is answered.
		ADDRESSES.clear();
		ADDRESSES.add(address);
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double lat, double lng, int max) {
		// A copy is returned, so a caller that changes the list leaves the stored address as it
		// was.
		return new ArrayList<Address>(ADDRESSES);
	}
}
