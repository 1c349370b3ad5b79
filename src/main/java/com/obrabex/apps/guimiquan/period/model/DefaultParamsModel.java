/*
 * Keeps a user's default cycle length, period duration and start time in memory and mirrors them
 * in a private SharedPreferences file named by the id passed in. The constructor loads the three
 * values, and every setter writes its value through with a synchronous commit. getDefaultJson and
 * setDefaultJson use the same three keys, so settings downloaded from the server can be merged and
 * stored in one step.
 */
package com.obrabex.apps.guimiquan.period.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private; PeriodModel builds one per logged-in uid, so each user gets a separate
 * preferences file.
 */
class DefaultParamsModel
{
    private static final String SHAREPEREFERENCES_DEFAULT_DURATION = "defaultduration";
    private static final String SHAREPEREFERENCES_DEFAULT_CYCLE = "defaultcycle";
    private static final String SHAREPEREFERENCES_DEFAULT_START_TIME = "defaultstart_time";
    /**
     * JSON keys shared by getDefaultJson and parseDefaultParamsAndSolid; the duration is stored
     * under "last", not "duration".
     */
    private static final String KEY_PARAMS_DEFAULT_START = "start";
    private static final String KEY_PARAMS_DEFAULT_DURATION = "last";
    private static final String KEY_PARAMS_DEFAULT_CYCLE = "cycle";

    /**
     * Used only by setInitDefaultParams: a 28-day cycle and a 5-day period.
     */
    private static final int DEFAULT_CYCLE = 28;
    private static final int DEFAULT_DURATION = 5;

    private String _filtName;

    private int _defaultDuration;
    private int _defaultCyclePeriod;
    private long _defaultStartTime;

    private Context _context;


    DefaultParamsModel(Context context,String idName)
    {
        _context = context;
        _filtName = new String(idName);

        initDefaultData();
    }

    /**
     * Values missing from the file read as 0, which isDefaultInitialize treats as unset.
     */
    private void initDefaultData() {
        SharedPreferences _share = getDefaultDataShare();
        _defaultCyclePeriod = _share.getInt(SHAREPEREFERENCES_DEFAULT_CYCLE, 0);
        _defaultDuration = _share.getInt(SHAREPEREFERENCES_DEFAULT_DURATION, 0);
        _defaultStartTime = _share.getLong(SHAREPEREFERENCES_DEFAULT_START_TIME, 0);
    }

    private SharedPreferences getDefaultDataShare() {
        String shareFileName = _filtName;
        SharedPreferences share = _context.getSharedPreferences(shareFileName, Context.MODE_PRIVATE);
        return share;
    }

    public boolean isDefaultInitialize() {
        // All three must be positive, so a fresh file (all 0) gives false, as does a stored start
        // time of 0.
        return _defaultStartTime > 0 && _defaultCyclePeriod > 0 && _defaultDuration > 0;
    }

    /**
     * No range checks here, and each setter commits on its own, so this makes three separate
     * writes.
     */
    public void initPeriod(VDate date, int duration, int cyclePeriod) {
        setDefaultCyclePeriod(cyclePeriod);
        setDefaultDuration(duration);
        setDefaultStartTime(date.getTime());
    }

    public void setDefaultCyclePeriod(int cyclePeriod) {
        // The field is assigned before the write, so the in-memory value changes even if commit()
        // reports failure; commit() writes synchronously on the calling thread.
        _defaultCyclePeriod = cyclePeriod;

        SharedPreferences share = getDefaultDataShare();
        share.edit()
                .putInt(SHAREPEREFERENCES_DEFAULT_CYCLE, _defaultCyclePeriod)
                .commit();
    }

    public void setDefaultDuration(int duration) {
        _defaultDuration = duration;

        SharedPreferences share = getDefaultDataShare();
        share.edit()
                .putInt(SHAREPEREFERENCES_DEFAULT_DURATION, _defaultDuration)
                .commit();
    }

    public void setDefaultStartTime(long time) {
        _defaultStartTime = time;

        SharedPreferences share = getDefaultDataShare();
        share.edit()
                .putLong(SHAREPEREFERENCES_DEFAULT_START_TIME, time)
                .commit();
    }

    public int getDefaultDuration() {
        return _defaultDuration;
    }

    public int getDefaultCyclePeriod() {
        return _defaultCyclePeriod;
    }

    public long getDefaultStartTime() {
        return _defaultStartTime;
    }

    public void setDefaultJson(JSONObject defaultParams) {
        parseDefaultParamsAndSolid(defaultParams);
    }

    /**
     * Produces {start, last, cycle}, the same shape setDefaultJson accepts, so the output
     * round-trips.
     */
    public JSONObject getDefaultJson() throws JSONException {
        JSONObject defaultParams = new JSONObject();
        defaultParams.put(KEY_PARAMS_DEFAULT_START, _defaultStartTime);
        defaultParams.put(KEY_PARAMS_DEFAULT_DURATION, _defaultDuration);
        defaultParams.put(KEY_PARAMS_DEFAULT_CYCLE, _defaultCyclePeriod);
        return defaultParams;
    }

    /**
     * Resets to a 5-day duration, a 28-day cycle and today's date as start, with three commits.
     */
    public void setInitDefaultParams()
    {
        setDefaultDuration(DEFAULT_DURATION);
        setDefaultCyclePeriod(DEFAULT_CYCLE);
        setDefaultStartTime(new VDate(new Date()).getTime());
    }

    private void parseDefaultParamsAndSolid(JSONObject defaultParams)
    {
        // A missing or non-numeric key keeps the current value, so a partial object such as
        // {"cycle":30} changes only the cycle.
        _defaultStartTime = defaultParams.optLong(KEY_PARAMS_DEFAULT_START, _defaultStartTime);
        _defaultDuration = defaultParams.optInt(
                KEY_PARAMS_DEFAULT_DURATION, _defaultDuration);
        _defaultCyclePeriod = defaultParams.optInt(
                KEY_PARAMS_DEFAULT_CYCLE, _defaultCyclePeriod);

        // All three values go out in one editor and one commit, unlike the single-field setters.
        SharedPreferences share = getDefaultDataShare();
        SharedPreferences.Editor edit = share.edit();
        edit.putInt(SHAREPEREFERENCES_DEFAULT_CYCLE, _defaultCyclePeriod);
        edit.putLong(SHAREPEREFERENCES_DEFAULT_START_TIME, _defaultStartTime);
        edit.putInt(SHAREPEREFERENCES_DEFAULT_DURATION, _defaultDuration);
        edit.commit();
    }
}
