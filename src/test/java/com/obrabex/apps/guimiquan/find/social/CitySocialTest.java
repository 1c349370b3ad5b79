/*
 * Tests the city social screen, with the device geocoder replaced by `PlaceGeocoder`. First a
 * neighbour is registered, with an about text, a birth date and a location report in 广州市. With
 * both location providers off, `CitySocialActivity` shows its failure panel. Permissions, a
 * network fix and a geocoder answer are then set, and the retry button locates the user. The list
 * must then show the neighbour with her distance and age, and lead to her zone. Finally 深圳市 is
 * picked in `LocationChangeActivity` and returned as a result, which empties the list.
 * `PlaceGeocoder.place` is static state shared between the test and the shadow, so it must be set
 * before the retry tap.
 */
package com.obrabex.apps.guimiquan.find.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimiquan.locationChange.LocationChangeActivity;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Meeting people in my city: a failed fix, then the located city and who is there; another city. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CitySocialTest.PlaceGeocoder.class)
public class CitySocialTest {

	/** The device's geocoder: the place of any point is the one the test gives. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Null means the geocoder finds nothing for any point.
		 */
		static Address place;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return place == null ? new ArrayList<Address>() : Collections.singletonList(place);
		}
	}

	@Test
	public void showsWhoIsInMyCityAndInAnother() throws Exception {
		JSONObject her = AppDriver.register("13800604002", "小邻");
		// About and birth appear on her row later: 爱逛街, and her age in years.
		AppDriver.post(ServerCfg.HOST + "/mobi/v2/user/save_info.json", "auth", her.getString("auth"), "about", "爱逛街",
				"birth", "2000-01-01");
		// Her point, 23.14/113.33, against the device fix of 23.13/113.26: 0.01° of latitude is
		// about 1.1 km, and 0.07° of longitude at 23° is about 7.2 km. That gives roughly 7.2 km
		// in all, shown as 7.2公里.
		AppDriver.post(ServerCfg.HOST + "/mobi/v4/user/loc_report.json", "auth", her.getString("auth"), "city", "广州市",
				"addr", "广州市天河区", "lat", "23.14", "lng", "113.33");
		AppDriver.logIn("13800604001", "小城");
		Activity main = AppDriver.launch(2500);

		// Location turned off: the retry panel.
		LocationManager service = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off and no location permission yet, no fix is possible, so the retry
		// panel shows.
		shadowOf(service).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(service).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Activity city = AppDriver.start(new Intent(main, CitySocialActivity.class));
		AppDriver.follow(city, 500);
		assertEquals(View.VISIBLE, city.findViewById(R.id.city_social_layout_located).getVisibility());
		assertEquals("定位失败", text(city, R.id.common_txt_located_tips1));
		assertEquals("重新定位", text(city, R.id.common_btn_located_action));
		// Until a fix arrives, the title reads 未定位.
		assertEquals("未定位", text(city, R.id.head_title_txt));

		// Permissions are granted before the retry, or the location request would fail again.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(service).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.26);
		// Stamped with the current time, so it is a recent fix.
		here.setTime(System.currentTimeMillis());
		shadowOf(service).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Address place = new Address(Locale.CHINA);
		place.setAdminArea("广东省");
		place.setLocality("广州市");
		place.setSubLocality("越秀区");
		place.setAddressLine(0, "广东省广州市越秀区");
		// Set before the tap; the city text 广州市 comes from this address's locality.
		PlaceGeocoder.place = place;
		city.findViewById(R.id.common_btn_located_action).performClick();
		AppDriver.follow(city, 1000);
		assertEquals(View.GONE, city.findViewById(R.id.city_social_layout_located).getVisibility());
		assertEquals("广州市", text(city, R.id.city_social_txt_city));
		View list = city.findViewById(R.id.city_social_scrollListView);
		assertEquals(1, People.rows(list).getCount());
		List<String> row = People.row(list, 0);
		assertTrue(row.toString(), row.containsAll(java.util.Arrays.asList("小邻", "爱逛街", "广州市天河区", "7.2公里")));
		// Age is computed the same way here as in `Age`, so the check holds on any day the test
		// runs.
		assertTrue(row.toString(), row.contains(Age.of("2000-01-01") + "岁"));
		People.tapRow(list, 0);
		Activity zone = AppDriver.follow(city, 300);
		assertEquals(ZoneMainActivity.class, zone.getClass());
		assertEquals(her.getString("userid"), zone.getIntent().getStringExtra("uid"));

		// Another city, chosen from the list under the located one: nobody there yet.
		city.findViewById(R.id.city_social_txt_city).performClick();
		Activity cities = AppDriver.follow(city, 800);
		assertEquals(LocationChangeActivity.class, cities.getClass());
		View cityList = cities.findViewById(R.id.change_location_datalist);
		// The first row of the city list ends with the located city.
		assertEquals("广州市", People.row(cityList, 0).get(People.row(cityList, 0).size() - 1));
		// Scans with no upper bound, so it relies on some row containing 深圳市.
		for (int i = 0; ; i++) {
			if (People.row(cityList, i).contains("深圳市")) {
				People.tapRow(cityList, i);
				break;
			}
		}
		// Tapping a city finishes the picker; `returnResult` then delivers its result to `city`.
		assertTrue(cities.isFinishing());
		AppDriver.returnResult(cities, city);
		AppDriver.follow(city, 800);
		assertEquals("深圳市", text(city, R.id.city_social_txt_city));
		// The same list view now has no rows, and the tips suggest another city.
		assertEquals(0, People.rows(list).getCount());
		assertTrue(AppDriver.visibleTexts(city.findViewById(R.id.city_social_tips)).contains("换个城市看看"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Age in years on the day, as a birth date gives it. */
	private static class Age {
		/**
		 * Parses yyyy-MM-dd by fixed positions. For "2000-01-01" that is year 2000, month index 0
		 * and day 1. The age is the year difference, one less if today's day of the year comes
		 * before the birth's, so a run in 2025 gives 25.
		 */
		static int of(String birth) {
			java.util.Calendar b = java.util.Calendar.getInstance();
			b.set(Integer.parseInt(birth.substring(0, 4)), Integer.parseInt(birth.substring(5, 7)) - 1,
					Integer.parseInt(birth.substring(8)));
			java.util.Calendar now = java.util.Calendar.getInstance();
			int age = now.get(java.util.Calendar.YEAR) - b.get(java.util.Calendar.YEAR);
			return now.get(java.util.Calendar.DAY_OF_YEAR) < b.get(java.util.Calendar.DAY_OF_YEAR) ? age - 1 : age;
		}
	}
}
