/*
 * Acts as a process-wide singleton front for a user's period calendar. init builds, per logged-in
 * uid, a DefaultParamsModel for the default cycle and duration, a RecordLogic for recorded periods
 * and a SymptomModle. Most public methods validate their input, report a RET_ code through a
 * Callback or a return value, and delegate to those sub-models, with ranges checked by
 * PeriodRuler. synDataFromNetWork merges downloaded JSON into the sub-models, and synDataToNetWork
 * uploads only after such a download has succeeded in this instance. init must run before the
 * other calls, since the sub-models are null until then.
 */
package com.obrabex.apps.guimiquan.period.model;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeriodModel
{
    /*======================================================================
     * 静态变量区
    ======================================================================*/
    private static final String TAG = "PeriodModel";

    public static final int FAIL_DAY = -1;
    // 设置成功
    static final int RET_SUCC = 0;
    // 周期超出范围
    public static final int RET_CYCLEPERIOD_OVER = 1;
    // 经期时间超出范围
    public static final int RET_DURATION_OVER = 2;
    // 日期无效
    public static final int RET_DATE_OVER = 3;
    // 设置Start日期失败
    public static final int RET_SET_START_DATE_FAIL = 4;
    // 设置End日期失败
    public static final int RET_SET_END_DATE_FAIL = 5;
    // 添加Period失败
    public static final int RET_SET_ADD_PERIOD_FAIL = 6;
    // 经期
    public static final int RET_PERIOD_STATE_PERIOD = 7;
    // 安全期
    public static final int RET_PERIOD_STATE_SAFE = 8;
    // 易孕期
    public static final int RET_PERIOD_STATE_PREGNANT = 9;
    // 与相邻经期间隔过短
    public static final int RET_PERIOD_MORE = 10;
    // 经期时间过长
    public static final int RET_PERIOD_DURATION_OVER = 11;
    /**
     * Codes 12 and 13 come from PeriodRuler's start and end date checks; 14 marks a date after
     * today.
     */
    public static final int RET_SET_START_OVER = 12;
    public static final int RET_SET_END_OVER = 13;
    public static final int RET_SET_FUCTURE_DATE = 14;
    /**
     * Returned when the stored defaults are unset, and also by getPeriodTime before full
     * initialization.
     */
    public static final int RET_NOT_INIT = 15;
    public static final int RET_PREIOD_SORT_WRONG = 16;
    public static final int RET_SET_FARAWAY_DATE = 17;

    /**
     * Combined with the uid to give per-user storage names; the three key strings below name the
     * record, param and symptom sections of the synced JSON.
     */
    private static final String LOCAL_LISTL_FILT = "period";
    private static final String key_PARAMS_SYMPTOM = "symptom";
    private static final String KEY_PARAMS_DEFAULT = "param";
    private static final String KEY_PARAMS_RECORD = "record";

    private static final String UP_LOAD_DATA_URL =
            ServerCfg.HOST + "/mobi/v2/period/data_upload.json";
    private static final String DOWN_LOAD_DATA_URL =
            ServerCfg.HOST + "/mobi/v2/period/data_get.json";

    /**
     * Set by the download callback; synDataToNetWork refuses to upload while it is false.
     */
    private boolean isDownLoadSucc = false;

    /**
     * Becomes true after the first init; together with _uid it decides whether init rebuilds the
     * sub-models.
     */
    private boolean isInitialize = false;
    private String _uid;
    /**
     * PeriodModel.class.getClass() is java.lang.Class, so this prefix is that class's name
     * followed by "default"; initDefaultData appends the uid to make it per-user.
     */
    private static final String SHAREPEREFERENCES_DEFAULT_DATA = PeriodModel.class.getClass().getName() + "default";

    // 各子模块
    private DefaultParamsModel _defaultParamsModel;
    private RecordLogic _recordLogic;
    private SymptomModle _symptomModle;

    // instance
    private static PeriodModel _periodModel;

    // Attribute
    private Context _context;

    private PeriodModel(){
    }

    /**
     * After destroy() clears the field, the next call returns a fresh instance that still needs
     * init.
     */
    public static PeriodModel getInstance()
    {
        if (_periodModel == null)
        {
            _periodModel = new PeriodModel();
        }

        return _periodModel;
    }

    /**
     * Rebuilds every sub-model on the first call or when the logged-in uid differs from the one
     * stored last time; otherwise the call does nothing.
     */
    public void init(Context context)
    {
        if (!isInitialize || isUserChange(context))
        {
            // Only the application context is kept, so the singleton does not hold on to the
            // context passed in.
            _context = context.getApplicationContext();
            _uid = new LoginBusiness(_context).getAccount().getUid();

            initDefaultData();
            // Defaults are built first because RecordLogic receives the defaults model.
            initRecordLogic(_defaultParamsModel);
            initSymptomData();
            isInitialize = true;
        }
    }

    private boolean isUserChange(Context context) {
        String uid = new LoginBusiness(context).getAccount().getUid();
        // Only reached after a first init, because the || in init short-circuits, so _uid is set
        // by then.
        return !_uid.equals(uid);
    }

    private void initDefaultData()
    {
        LoginBusiness loginBusiness = new LoginBusiness(_context);
        String idName = SHAREPEREFERENCES_DEFAULT_DATA + loginBusiness.getAccount().getUid();
        _defaultParamsModel = new DefaultParamsModel(_context, idName);
    }

    public static void destroy()
    {
        _periodModel = null;
    }

    private void initRecordLogic(DefaultParamsModel defaultParamsModel)
    {
        String uid = new LoginBusiness(_context).getAccount().getUid();
        String localListFileName = LOCAL_LISTL_FILT + uid;
        _recordLogic = new RecordLogic(_context, localListFileName, defaultParamsModel);
    }

    private void initSymptomData()
    {
        _symptomModle = new SymptomModle(_context);
    }

    /**
     * Needs both stored defaults and RecordLogic's own initialization; the private
     * isDefaultInitialize below checks defaults only and is all the edit methods require.
     */
    public boolean isInitialize()
    {
        return _defaultParamsModel.isDefaultInitialize() && _recordLogic.isInitailize();
    }

    private boolean isDefaultInitialize()
    {
        return _defaultParamsModel.isDefaultInitialize();
    }

    public void initPeriod(int year, int month, int day, int duration, int cyclePeriod,Callback callback) {
        VDate date = VDate.create(year,month,day);
        if (date == null) {
            callback.onFail(RET_DATE_OVER);
        } else {
            initPeriod(date,duration,cyclePeriod,callback);
        }
    }

    /**
     * Checks run in order: null date gives RET_DATE_OVER, a date after today RET_SET_FUCTURE_DATE,
     * then the cycle range before the duration range. Example: a 30-day cycle with a 20-day
     * duration fails with RET_DURATION_OVER, 2.
     */
    public void initPeriod(VDate date, int duration,
                           int cyclePeriod, Callback callback)
    {
        if (date == null) {
            callback.onFail(RET_DATE_OVER);
            return;
        }

        if (isFuctureDate(date))
        {
            callback.onFail(RET_SET_FUCTURE_DATE);
            return;
        }

        int ret = checkPeriod(date, duration, cyclePeriod);
        if (ret != RET_SUCC)
        {
            callback.onFail(ret);
            return;
        }

        // The record and defaults are written only after validation; the boolean results of the
        // setters can be ignored because the same ranges were just checked.
        VPeriod vPeriod = new VPeriod(date, duration, cyclePeriod);
        _recordLogic.addInitPeriod(vPeriod);
        setDefaultCyclePeriod(cyclePeriod);
        setDefaultDuration(duration);
        setDefaultStartTime(date.getTime());

        // Records are flushed to local storage before the caller is told of success.
        synDataToLocal();
        callback.onSucc(vPeriod);
    }

    /**
     * A cycle outside 15..100 returns false and leaves the stored value as it was: 28 is stored,
     * 120 is rejected.
     */
    public boolean setDefaultCyclePeriod(int cyclePeriod)
    {
        int ret = checkCyclePeriod(cyclePeriod);
        if (ret != RET_SUCC) {
            return false;
        } else {
            _defaultParamsModel.setDefaultCyclePeriod(cyclePeriod);
        }
        return true;
    }

    /**
     * Same pattern for the duration, accepted in 2..14.
     */
    public boolean setDefaultDuration(int duration)
    {
        int ret = checkDuration(duration);
        if (ret != RET_SUCC)
        {
            return false;
        }
        else
        {
            _defaultParamsModel.setDefaultDuration(duration);
            return true;
        }
    }

    private void setDefaultStartTime(long time)
    {
        _defaultParamsModel.setDefaultStartTime(time);
    }

    public int getDefaultDuration()
    {
        return _defaultParamsModel.getDefaultDuration();
    }

    public int getDefaultCyclePeriod()
    {
        return _defaultParamsModel.getDefaultCyclePeriod();
    }

    public SymptomModle getSymptomData()
    {
        return _symptomModle;
    }

    /**
     * The year/month/day overloads turn their arguments into a VDate and report RET_DATE_OVER when
     * VDate.create gives null.
     */
    public void setStartDate(int year, int month, int day,
                                VPeriod period, Callback callback) {

        VDate date = VDate.create(year,month,day);
        if (date == null) {
            callback.onFail(RET_DATE_OVER);
            return;
        } else {
            setStartDate(date,period,callback);
        }
    }

    /**
     * Requires stored defaults but not loaded records; RecordLogic checks the new start date and
     * replies through callback.
     */
    public void setStartDate(VDate startDate,
                             VPeriod period, Callback callback)
    {
        if (startDate == null) {
            callback.onFail(RET_DATE_OVER);
            return;
        }

        if (!isDefaultInitialize()) {
            callback.onFail(RET_NOT_INIT);
            return;
        }

        _recordLogic.setStartDate(startDate,period,callback);
    }

    public void setEndDate(int year, int month, int day,
                           VPeriod period, Callback callback) {
        VDate date = VDate.create(year,month,day);
        if (date == null) {
            callback.onFail(RET_DATE_OVER);
            return;
        } else {
            setEndDate(date,period,callback);
        }
    }

    /**
     * Same preconditions as setStartDate; RecordLogic checks the end date and reports the outcome.
     */
    public void setEndDate(VDate endDate, VPeriod period,
                           Callback callback)
    {
        if (endDate == null) {
            callback.onFail(RET_DATE_OVER);
            return;
        }

        if (!isDefaultInitialize()) {
            callback.onFail(RET_NOT_INIT);
            return;
        }


        _recordLogic.setEndDate(endDate,period,callback);
    }

    public void addPeriod(int year, int month, int day,Callback callback) {
        VDate startDate = VDate.create(year, month, day);
        if (startDate == null) {
            callback.onFail(RET_DATE_OVER);
            return;
        } else {
            addPeriod(startDate,callback);
        }
    }

    /** 添加随记的record
     *
     * @param startDate 开始时间
     * @param callback 错误返回
     */
    public void addPeriod(VDate startDate,Callback callback) {
        if (startDate == null) {
            callback.onFail(RET_DATE_OVER);
            return;
        }

        if (!isDefaultInitialize()) {
            callback.onFail(RET_NOT_INIT);
            return;
        }

        // The statistics counter is bumped after delegation whether RecordLogic reported success
        // or failure through the callback.
        _recordLogic.addPeriod(startDate,callback);
        MtaNewCfg.count(_context, "v180_yima_jingqiNum");
    }

    public void delectPeriod(VPeriod vPeriod)
    {
        _recordLogic.delectPeriod(vPeriod);
    }

    public boolean isPeriodRecord(VPeriod vPeriod)
    {
        return _recordLogic.isPeriodRecord(vPeriod);
    }

    /** 判断是否是是排卵日
     *
     * @param vPeriod 待判断的周期
     * @param vDate 待判断的日期
     * @return 是否是排卵日
     */
    public boolean isOvulation(VPeriod vPeriod, VDate vDate) {
        boolean ret = false;
        // A null argument is logged and gives false rather than an exception.
        if (vDate == null || vPeriod == null) {
            logMsg("warm:isInPregnant null");
        } else {
            ret = vPeriod.isOvulation(vDate);
        }
        return ret;
    }

    /** 判断某日是都处于怀孕期
     *
     * @param vDate 判定日期 {@link VDate}
     * @return  判断结果
     */
    public boolean isInPregnant(VPeriod vPeriod, VDate vDate)
    {
        // Same null handling as isOvulation.
        boolean ret = false;
        if (vDate == null || vPeriod == null) {
            logMsg("warm:isInPregnant null");
        } else {
            ret = vPeriod.isInPregnant(vDate);
        }
        return ret;
    }

    /**
     *
     * 判断某日是否于经期
     * @param vPeriod 待判断的周期
     * @param vDate 判定日期 {@link VDate}
     * @return 判断结果
     */
    public boolean isInPeriod(VPeriod vPeriod, VDate vDate)
    {
        boolean ret=false;
        if(vPeriod==null || vDate == null)
        {
            logMsg("warm:isInPeriod Vperiod null");
        }
        else
        {
            ret=vPeriod.isInPeriod(vDate);
        }
        return ret;
    }

    /** 获取某个月的所有周期
     *
     *
     * @return List<VPeriod> {@link VPeriod}，未初始化时返回null
     */
    public List<VPeriod> getPeriodData(int year,int month)
    {
        // Returns null, not an empty list, before full initialization; getPeriodState tests for
        // that.
        if (isInitialize() == false) {
            return null;
        }
        return _recordLogic.getPeriodData(year,month);
    }

    /**
     * No initialization check here, unlike getPeriodData, so _recordLogic must already exist.
     */
    public List<VPeriod> getAllRecordPeriod() {
        return _recordLogic.getAllRecordPeriod();
    }

    /**
     * Returns -1 when VDate.create rejects the date.
     */
    public int getPeriodTime(int year, int month, int day) {
        int back = -1;
        VDate vCurrentDate = VDate.create(year, month, day);
        if (vCurrentDate != null) {
            back = getPeriodTime(vCurrentDate);
        }

        return back;
    }

    /** 获取本次是第几天经期
     * @param vCurrentDate 需要判断是否在经期的日期
     * @return 返回经期第几天，-1代表不在经期
     */
    public int getPeriodTime(VDate vCurrentDate) {
        int back = -1;
        if (vCurrentDate == null) {
            return back;
        }

        // Before initialization the result is RET_NOT_INIT, which is 15, not -1.
        if (isInitialize() == false) {
            logMsg("warm:getPeriodTime has not init");
            return RET_NOT_INIT;
        }

        if (isFuctureDate(vCurrentDate)) {
            logMsg("warm:getPeriodTime future date");
            return back;
        }

        // Only periods returned for the date's month are searched; the list is not null here
        // because initialization was checked above.
        List<VPeriod> list = getPeriodData(vCurrentDate.getYear(),vCurrentDate.getMonth());
        for (int i = 0;i< list.size();i++) {
            VPeriod vPeriod = list.get(i);
            VDate vStartDate = vPeriod.getStartDate();
            VDate vEndDate = vPeriod.getEndDate();

            // Inclusive at both ends: a date equal to the start or the end date counts as in the
            // period.
            if (vCurrentDate.compare(vStartDate) >= 0
                    && vCurrentDate.compare(vEndDate) <= 0) {
                // One-based: when getDuration gives 0 for the start date itself, the result is 1.
                back = VDate.getDuration(vCurrentDate,vStartDate);
                back = back + 1;
                break;
            }
        }

        return back;
    }



    /**
     * A null date gives RET_DATE_OVER and no initialization gives RET_NOT_INIT. Then each period
     * of the month is tried in list order, with being in the period checked before the fertile
     * window, and the first period matching either decides. A date that matches nothing is
     * RET_PERIOD_STATE_SAFE.
     */
    public int getPeriodState(VDate vDate)
    {
        if (vDate == null)
        {
            return RET_DATE_OVER;
        }

        if (isInitialize() == false) {
            return RET_NOT_INIT;
        }

        List<VPeriod> list = getPeriodData(vDate.getYear(),vDate.getMonth());
        if (list == null) {
            return RET_PERIOD_STATE_SAFE;
        }

        for (int i = 0;i< list.size();i++)
        {
            VPeriod period = list.get(i);

            if (isInPeriod(period,vDate)) {
                return RET_PERIOD_STATE_PERIOD;
            }

            if (isInPregnant(period,vDate)) {
                return RET_PERIOD_STATE_PREGNANT;
            }

        }

        return RET_PERIOD_STATE_SAFE;
    }

    /**
     * 得到距上次经期的天数
     * @param year 年
     * @param month 月
     * @param day 日
     */
    public int getTimeToLastPeriod(int year, int month, int day) {
        int back = -1;
        VDate vCurrentDate = VDate.create(year, month, day);
        if (vCurrentDate != null) {
            back = getTimeToLastPeriod(vCurrentDate);
        }

        return back;
    }

    public int getTimeToLastPeriod(VDate vCurrentDate)
    {
        // -1 for a null date or before full initialization; otherwise RecordLogic computes the
        // gap.
        int back = -1;
        if (vCurrentDate == null) {
            return back;
        }

        if (isInitialize() == false) {
            logMsg("warm:getTimeToLastPeriod has not init");
            return back;
        }

        back = _recordLogic.getTimeToLastPeriod(vCurrentDate);
        return back;
    }

    private int checkPeriod(VDate date,int duration,int cyclePeriod)
    {
        return PeriodRuler.checkPeriod(date,duration,cyclePeriod);
    }

    private int checkCyclePeriod(int cyclePeriod)
    {
        return PeriodRuler.checkCyclePeriod(cyclePeriod);
    }

    private int checkDuration(int duration)
    {
        return PeriodRuler.checkDuration(duration);
    }

    private boolean isFuctureDate(VDate vDate) {
        // Compares with today as a VDate, so today itself is not in the future.
        VDate curDate = new VDate(new Date());
        return (vDate.compare(curDate) > 0);
    }

    // 关闭的时候同步数据
    private void synDataToLocal()
    {
        _recordLogic.synDataToLocal();
    }

    /**
     * Builds one JSON object with the record and param sections, plus symptom when present, puts
     * its text into the "data" parameter next to the auth values and sends it to the upload URL. A
     * JSONException stops the method before any request is made.
     */
    public void synDataToNetWork() {
        if (isDownLoadSucc == false) {
            logMsg("warm:synDataToNetWork fail,because down from net fail");
            return;
        }

        Map<String, String> publicParams = getPublicParams();
        // Both names refer to one map, so "data" is added to the map getPublicParams just built.
        Map<String, String> params = publicParams;
        try
        {
            JSONObject dataJson = new JSONObject();
            dataJson.put(KEY_PARAMS_RECORD, _recordLogic.getRecordJson());
            dataJson.put(KEY_PARAMS_DEFAULT, _defaultParamsModel.getDefaultJson());
            JSONObject symptomJsonObject = getSymptomJson();
            if(symptomJsonObject==null)
            {
                logMsg("error :synDataToNetWork symptomJsonObject null");
            }
            else
            {
                dataJson.put(key_PARAMS_SYMPTOM, symptomJsonObject);
            }
            params.put("data",dataJson.toString());
        } catch (JSONException e)
        {
            logMsg("error:synDataToNetWork fail,change to json fail");
            e.printStackTrace();
            return;
        }

        // The upload result is only logged; nothing is retried and no state changes.
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object response) {
                logMsg("log:synDataToNetWork succ");
                // sync succ
            }

            @Override
            public void onError(int ret) {
                logMsg("error:synDataToNetWork fail");
                // sync fail
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }
        });

        httpRequestHelper.startGetting(UP_LOAD_DATA_URL, params);
    }

    /**
     * Downloads the same three-section document and merges it through parseData; callback.onSucc
     * is called even when the response is null and nothing is merged.
     */
    public void synDataFromNetWork(final NetCallBack callback) {
        Map<String, String> params = getPublicParams();
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object response) {
                logMsg("debug:synDataFromNetWork Succ");
                if (response == null)
                {
                    logMsg("warm:synDataFromNetWork null");
                }
                else
                {
                    parseData((JSONObject) response);
                }

                // The flag is set only after callback.onSucc returns, so an upload started from
                // inside that callback is still refused.
                callback.onSucc();
                isDownLoadSucc = true;
            }

            @Override
            public void onError(int ret)
            {
                logMsg("warm:synDataFromNetWork fail");
                callback.onFail();
                isDownLoadSucc = false;
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException
            {
                // An absent or empty "data" string yields null, and malformed text throws
                // JSONException out of this method.
                String dataString = jsonObject.optString("data");
                JSONObject dataJson=null;
                if(dataString!=null&&dataString.length()>0)
                {
                    dataJson=new JSONObject(dataString);
                }

                return dataJson;
            }
        });
        httpRequestHelper.startGetting(DOWN_LOAD_DATA_URL, params);
    }

    /**
     * A new map on each call, holding the account's auth and pauth values, so callers may add
     * entries to it.
     */
    private Map<String, String> getPublicParams() {
        Map<String, String> params = new HashMap<String, String>();

        LoginBusiness loginBusiness = new LoginBusiness(_context);

        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        return params;
    }

    /**
     * Records replace the local ones only when the array is non-empty. Defaults come from the
     * param object when present; if it is missing but records arrived, the built-in 5-day and
     * 28-day defaults with today's date are stored, so isDefaultInitialize becomes true. Symptoms
     * are merged when present. A JSONException from a setJsonData call is logged and skips the
     * steps after it.
     */
    private void parseData(JSONObject data)
    {
        try
        {

            JSONArray record = data.optJSONArray(KEY_PARAMS_RECORD);
            JSONObject defaultParams = data.optJSONObject(KEY_PARAMS_DEFAULT);
            JSONObject symptom = data.optJSONObject(key_PARAMS_SYMPTOM);
            if(record!=null&&record.length()>0)
            {
                _recordLogic.setJsonData(record);
            }

            if (defaultParams != null)
            {
                _defaultParamsModel.setDefaultJson(defaultParams);
            }
            else if(record!=null&&record.length()>0)
            {
                logMsg("debug:parseData defaultParams null");
                _defaultParamsModel.setInitDefaultParams();
            }

            if (symptom != null)
            {
                logMsg("debug:parseData symptom null");
                parseSymptom(symptom);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            logMsg("error:parseData fail");
        }
    }

    private void parseSymptom(JSONObject symptom)
    {
        _symptomModle.setJsonData(symptom);
    }

    private JSONObject getSymptomJson() throws JSONException
    {
        return _symptomModle.getJsonData();
    }

    private void logMsg(String msg)
    {
        SwitchLogger.d(TAG, msg);
    }

    /**
     * Also flushes records to local storage when the object is garbage collected.
     */
    @Override
    protected void finalize()
    {
        synDataToLocal();
    }

    /**
     * Result of synDataFromNetWork.
     */
    public interface NetCallBack
    {
        public void onSucc();
        public void onFail();
    }

    /**
     * initPeriod passes the newly created period to onSucc; onFail carries one of the RET_ codes.
     */
    public interface Callback{
        void onSucc(VPeriod vPeriod);
        void onFail(int errorId);
    }
}
