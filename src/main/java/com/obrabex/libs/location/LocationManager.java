package com.obrabex.libs.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * The device's location through Android's location service, with the place (province, city,
 * district, street) found by reverse geocoding. Results are delivered on the main thread and the
 * last one is kept.
 */
public class LocationManager {

	/** How long to wait for a fix before giving up. */
	private static final long LOCATE_TIMEOUT = 20 * 1000;
	/** A last known fix younger than this is used without asking for a new one. */
	private static final long LAST_KNOWN_MAX_AGE = 10 * 60 * 1000;

	public interface CallBack {
		/** A fix was found; the place fields are filled when geocoding found them. */
		public void onSucc(VLocation location);
		/** No fix could be had (no provider, no permission, or timeout). */
		public void onFail();
	}

	private static LocationManager _instance = null;

	private Context _context = null;
	private VLocation _lastLocation = null;
	private Handler _mainHandler = new Handler(Looper.getMainLooper());

	private LocationManager() {
	}

	public static synchronized LocationManager getInstance() {
		if (_instance == null) {
			_instance = new LocationManager();
		}
		return _instance;
	}

	public void init(Context context) {
		if (context != null) {
			_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	/**
	 * The last location found by locate, or null if none yet.
	 */
	public VLocation getLastLocation() {
		return _lastLocation;
	}

	/**
	 * Finds the device's location and its place, then calls back on the main thread.
	 */
	public void locate(final CallBack callBack) {
		if (_context == null) {
			fail(callBack);
			return;
		}
		final android.location.LocationManager service =
				(android.location.LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
		if (service == null) {
			fail(callBack);
			return;
		}
		try {
			Location recent = getRecentLastKnown(service);
			if (recent != null) {
				resolvePlace(recent, callBack);
				return;
			}
			String provider = getProvider(service);
			if (provider == null) {
				fail(callBack);
				return;
			}
			final boolean[] done = new boolean[1];
			final LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (done[0]) {
						return;
					}
					done[0] = true;
					service.removeUpdates(this);
					resolvePlace(location, callBack);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			service.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
			_mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (done[0]) {
						return;
					}
					done[0] = true;
					service.removeUpdates(listener);
					callBack.onFail();
				}
			}, LOCATE_TIMEOUT);
		} catch (SecurityException e) {
			// No location permission.
			fail(callBack);
		} catch (IllegalArgumentException e) {
			fail(callBack);
		}
	}

	/**
	 * Distance in kilometres between two points given in degrees.
	 */
	public static double calculateDistanse(double lon1, double lat1, double lon2, double lat2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0] / 1000.0;
	}

	private Location getRecentLastKnown(android.location.LocationManager service) {
		Location best = null;
		for (String provider : service.getProviders(true)) {
			Location l = service.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		if (best != null && System.currentTimeMillis() - best.getTime() <= LAST_KNOWN_MAX_AGE) {
			return best;
		}
		return null;
	}

	private String getProvider(android.location.LocationManager service) {
		if (service.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			return android.location.LocationManager.NETWORK_PROVIDER;
		}
		if (service.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			return android.location.LocationManager.GPS_PROVIDER;
		}
		return null;
	}

	/**
	 * Reverse geocodes off the main thread (Geocoder may use the network), then keeps the result
	 * and calls back on the main thread.
	 */
	private void resolvePlace(final Location location, final CallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				final VLocation vLocation = new VLocation();
				vLocation.setLat(location.getLatitude());
				vLocation.setLon(location.getLongitude());
				if (Geocoder.isPresent()) {
					try {
						Geocoder geocoder = new Geocoder(_context, Locale.getDefault());
						List<Address> addresses = geocoder.getFromLocation(
								location.getLatitude(), location.getLongitude(), 1);
						if (addresses != null && !addresses.isEmpty()) {
							fillPlace(vLocation, addresses.get(0));
						}
					} catch (Exception e) {
						// Coordinates only.
					}
				}
				_mainHandler.post(new Runnable() {
					@Override
					public void run() {
						_lastLocation = vLocation;
						callBack.onSucc(vLocation);
					}
				});
			}
		}.start();
	}

	private void fillPlace(VLocation vLocation, Address address) {
		vLocation.setProvince(address.getAdminArea());
		String city = address.getLocality();
		if (city == null || city.length() == 0) {
			// Municipalities and some regions give only the province-level area.
			city = address.getAdminArea();
		}
		vLocation.setCity(city);
		vLocation.setDistrit(address.getSubLocality());
		vLocation.setStreet(address.getThoroughfare());
		vLocation.setStreetNum(address.getSubThoroughfare());
		String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
		vLocation.setAddress(line);
	}

	private void fail(final CallBack callBack) {
		_mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFail();
			}
		});
	}
}
