package com.obrabex.libs.common.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provinces, their cities and their codes, read from a JSON asset shaped as
 * [{"name":"广东","code":"440000","cities":[{"name":"广州","code":"440100"}, ...]}, ...].
 * A municipality lists itself as its only city.
 */
public class GetAddressUtil {

    private static final String TAG = "GetAddressUtil";

    /**
     * Starts empty, so lookups return nothing instead of failing when the asset cannot be loaded.
     */
    private JSONArray _provinces = new JSONArray();
    /**
     * Set only after the whole asset has parsed. getProvinceList uses it to tell a failed load
     * (null) from an empty list.
     */
    private boolean _loaded = false;

    public GetAddressUtil(Context context, String assetName) {
        try {
            InputStream in = context.getAssets().open(assetName);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The whole asset is read into memory before parsing. Decoding it as UTF-8 keeps
                // the Chinese names intact.
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    bytes.write(buf, 0, len);
                }
                _provinces = new JSONArray(new String(bytes.toByteArray(), "UTF-8"));
                _loaded = true;
            } finally {
                // Closed on success and on both kinds of failure.
                in.close();
            }
        } catch (IOException e) {
            SwitchLogger.e(TAG, "cannot read " + assetName + ": " + e);
        } catch (JSONException e) {
            SwitchLogger.e(TAG, "bad " + assetName + ": " + e);
        }
    }

    /**
     * The province names, or null when the asset could not be read.
     */
    public List<String> getProvinceList() {
        if (!_loaded) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < _provinces.length(); i++) {
            list.add(_provinces.optJSONObject(i).optString("name"));
        }
        return list;
    }

    /**
     * The cities of the named province; empty when there is no such province.
     */
    public List<String> getCityList(String province) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < _provinces.length(); i++) {
            JSONObject p = _provinces.optJSONObject(i);
            // Exact, case-sensitive match. Every province entry with this name adds its cities.
            if (p.optString("name").equals(province)) {
                JSONArray cities = p.optJSONArray("cities");
                for (int j = 0; cities != null && j < cities.length(); j++) {
                    list.add(cities.optJSONObject(j).optString("name"));
                }
            }
        }
        return list;
    }

    /**
     * The code of a city, or of a province when no city has that name; null if neither.
     */
    public String getCode(String name) {
        // Cities are searched first, so a municipality listed as its own city gives the city
        // entry's code. Where names repeat, the first match in asset order wins.
        JSONObject city = findCity("name", name);
        if (city != null) {
            return city.optString("code");
        }
        JSONObject province = findProvince("name", name);
        return province == null ? null : province.optString("code");
    }

    /**
     * The name of the city with this code, or of the province with it; null if neither.
     */
    public String getCity(String code) {
        // Cities are searched first here as well. A code used by a city and a province resolves to
        // the city's name.
        JSONObject city = findCity("code", code);
        if (city != null) {
            return city.optString("name");
        }
        JSONObject province = findProvince("code", code);
        return province == null ? null : province.optString("name");
    }

    private JSONObject findProvince(String key, String value) {
        for (int i = 0; i < _provinces.length(); i++) {
            JSONObject p = _provinces.optJSONObject(i);
            if (p.optString(key).equals(value)) {
                return p;
            }
        }
        return null;
    }

    private JSONObject findCity(String key, String value) {
        // Provinces and their cities are searched in asset order, and the first match is returned.
        for (int i = 0; i < _provinces.length(); i++) {
            JSONArray cities = _provinces.optJSONObject(i).optJSONArray("cities");
            for (int j = 0; cities != null && j < cities.length(); j++) {
                JSONObject c = cities.optJSONObject(j);
                if (c.optString(key).equals(value)) {
                    return c;
                }
            }
        }
        return null;
    }
}
