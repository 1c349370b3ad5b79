/*
 * Keeps a list of VPeriod records in a DeadList that is stored under the given file name, and
 * answers calendar queries from it. Each edit first rejects dates after today. addPeriod also
 * rejects dates three or more calendar years back. Edits then run PeriodRuler checks against the
 * neighbouring records, change the list and call synDataToLocal to persist it. getPeriodData and
 * getTimeToLastPeriod fill the gaps between and after the records with predicted periods, built
 * from the default duration and cycle in DefaultParamsModel. setJsonData and getRecordJson
 * exchange the list as JSON, merging local records into incoming ones by start date.
 */
package com.obrabex.apps.guimiquan.period.model;

import android.content.Context;

import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecordLogic{
    /**
     * Short JSON keys shared by getRecordJson, which writes them, and parseRecord, which reads
     * them back.
     */
    private static final String KEY_PARAMS_RECORD_START = "s";
    private static final String KEY_PARAMS_RECORD_DURATION = "d";
    private static final String KEY_PARAMS_RECORD_CYCLE = "p";
    
    private Context _context;
    private String _fileName;
    /**
     * The list object obtained from _localPeriodList.getList(). Every edit in this class is made
     * on this object, and synDataToLocal then calls solidify on its owner. setJsonData replaces
     * its contents in place rather than the reference for the same reason.
     */
    private List<VPeriod> _recordPeriodList;
    private DeadList<VPeriod> _localPeriodList;
    private DefaultParamsModel _defaultParamsModel;
    RecordLogic(Context context,String idName,DefaultParamsModel defaultParamsModel){
        _context = context;
        _fileName = new String(idName);
        _defaultParamsModel = defaultParamsModel;
        initLocalList();
    }

    private void initLocalList(){
        String localListFileName = _fileName;
        // The DeadList file name is the idName passed to the constructor, so each id gets its own
        // stored list.
        _localPeriodList = new DeadList<VPeriod>(_context,localListFileName ,Integer.MAX_VALUE, null); 
        _recordPeriodList = _localPeriodList.getList();
    }

    /**
     *默认经期天数
    */
    int getDefaultDuration(){
        return _defaultParamsModel.getDefaultDuration();
    }
    /**
     *默认周期
    */
    int getDefaultCyclePeriod(){
        return _defaultParamsModel.getDefaultCyclePeriod();
    }

    /**
     * True only once at least one record exists, so callers can tell whether to seed one with
     * addInitPeriod.
     */
    boolean isInitailize(){
        return _localPeriodList != null && _recordPeriodList.size() > 0;
    }
    
    /**
     * Seeds only an empty list and does not persist; later edits persist it along with their own
     * change.
     */
    void addInitPeriod(VPeriod vPeriod){
        if(_recordPeriodList.size() <= 0){
            _recordPeriodList.add(vPeriod);
        }
    }

    /**
     * Order matters: the neighbour check runs on a copy, then the real period is changed. An
     * unrecorded period is inserted after its new start is set, because addRecordPeriod places it
     * by start date.
     */
    void setStartDate(VDate date,VPeriod period,PeriodModel.Callback callback){
        // Code 14 is the failure returned for any date after today.
        if(isFuctureDate(date)){
            callback.onFail(14);
            return;
        }
        int ret = checkSetStartDate(period, date);
        if(ret != 0){
            callback.onFail(ret);
            return ;    
        }
        period.setStartDate(date);
        // A period that is already recorded stays where it is. Only a new one is inserted, which
        // keeps the same object from appearing twice.
        if(!_recordPeriodList.contains(period)){
            addRecordPeriod(period);
        }
        synDataToLocal();
        callback.onSucc(period);
    }

    void setEndDate(VDate date,VPeriod period,PeriodModel.Callback callback){
        if(isFuctureDate(date)){
            callback.onFail(14);
            return;
        }
        int ret = checkSetEndDate(period, date);
        if(ret != 0){
            callback.onFail(ret);
            return ;
        }
        period.setEndDate(date);
        if(!_recordPeriodList.contains(period)){
            addRecordPeriod(period);
        }
        synDataToLocal();
        callback.onSucc(period);
    }

    
    /**
     * Builds a period with the default duration and cycle at startDate. addRecordPeriod persists
     * it itself, so there is no synDataToLocal call here.
     */
    void addPeriod(VDate startDate, PeriodModel.Callback callback){
        if(isFuctureDate(startDate)){
            callback.onFail(14);
            return;
        }
        // Code 17 is returned for dates whose year is three or more below the current year; see
        // isFarAwayDate.
        if(isFarAwayDate(startDate)){
            callback.onFail(17);
            return;
        }
        int ret = checkAddPeriod(startDate);
        if(ret != 0){
            callback.onFail(ret);    
        }
        else{
            callback.onSucc(addRecordPeriod(startDate));
        }
        
    }

    /**
     * Removes by equals and persists only when something was actually removed.
     */
    void delectPeriod(VPeriod vPeriod){
        if(_recordPeriodList.contains(vPeriod)){
            _recordPeriodList.remove(vPeriod);
            synDataToLocal();
        }
    }

    /**
     * Each record from index 1 on gets its cycle reset to the gap between its start and the
     * previous record's start. The first record keeps its stored cycle. These changes are made in
     * memory only and are not persisted here.
     */
    List<VPeriod> getAllRecordPeriod(){
        //获取所有数据的时候，修正周期
        for(int i = 1 ;i < _recordPeriodList.size(); i++){
            VPeriod targetVPeriod = _recordPeriodList.get(i);
            VPeriod beforeVperiod = _recordPeriodList.get(i - 1);
            targetVPeriod.setCyclePeriod(VDate.getDuration(targetVPeriod.getStartDate(), beforeVperiod.getStartDate()));
        }
        return _recordPeriodList;
    }

    /**
     * Returns the records and predicted periods that touch the given month. It starts at the last
     * record that begins before the month and walks forward, adding each record that touches the
     * month plus predictions between it and the next record. It stops once a record's
     * getPeriodPregnantStart passes the month. If the walk runs past the last record, it keeps
     * adding predictions after that record while they touch the month.
     */
    List<VPeriod> getPeriodData(int year,int month){
        List<VPeriod> result = new ArrayList<VPeriod>();
        if(_recordPeriodList.size() <= 0){
            return result;
        }
        VPeriod vPeriod = _recordPeriodList.get(0);
        VDate vDate = vPeriod.getStartDate();
        if((vDate.getYear() > year) ||
            (vDate.getYear() == year && vDate.getMonth() > month)){
            // A month before the first record's month yields null, not an empty list, so callers
            // must check for both.
            return null;
        }
        int beforeIndex  = getRecordIndexBeforeDate(year, month);
        if(beforeIndex >= _recordPeriodList.size()){
            logMsg("error:getPeriodData:getIndexBeforeDate error,out of stack");
            return null;
        }
        int i = beforeIndex;
        // An index of -1 here means the first record starts in this very month, because earlier
        // months returned above; the walk then starts from record 0.
        i = i < 0 ? 0 : i; 
        if(i >= 0){
            for(; i < _recordPeriodList.size(); i++){
                if(isVPeriodInMonth(_recordPeriodList.get(i), year, month)){
                    result.add(_recordPeriodList.get(i));
                }
                //重新计算中间的周期
                if(i < _recordPeriodList.size() - 1){
                    List<VPeriod> list = getDefaultPeriodInMonthBetween(_recordPeriodList.get(i), _recordPeriodList.get(i + 1), year, month);    
                    if(list != null && list.size() > 0){
                        result.addAll(list);
                    }
                }
                // Once a record's getPeriodPregnantStart falls after the month, no later record
                // can touch it, so the walk ends early and the tail prediction below is skipped.
                VDate iVdate = _recordPeriodList.get(i).getPeriodPregnantStart();
                if((iVdate.getYear() > year) || 
                    (iVdate.getYear() == year && iVdate.getMonth() > month)){
                    break;
                }
            }
        }
        // i reaches the list size only when no break happened, meaning even the last record did
        // not pass the month.
        if(i >= _recordPeriodList.size()){
            VPeriod defaultVperiod = null;
            defaultVperiod = getDefaultPeriod(_recordPeriodList.get(_recordPeriodList.size() - 1), year, month);
            if(defaultVperiod == null){
                return result;
            }
            while(true){
                if(isVPeriodInMonth(defaultVperiod, year, month)){
                    result.add(defaultVperiod);
                }else{
                    return result;
                }
                defaultVperiod = getDefaultPeriod(defaultVperiod, year, month);
                if(defaultVperiod == null){
                    return result;
                }
            }
        }
        
        return result;
    }

    boolean isPeriodRecord(VPeriod vPeriod){
        return _recordPeriodList.contains(vPeriod);
    }
    

    /**
     * Returns -1 for a future date or for one before the last record's start. Otherwise it steps
     * forward one default cycle at a time from the last record until a predicted start falls after
     * vCurrentDate, and returns VDate.getDuration between that start and vCurrentDate. For
     * example, with a last start of Jan 1, a 28-day cycle and a current date of Jan 10, the first
     * prediction (Jan 29) already ends the loop. The list must be non-empty, or get(-1) throws.
     */
    int getTimeToLastPeriod(VDate vCurrentDate){
        int back = -1;
        if(isFuctureDate(vCurrentDate)){
            return back;
        }
        
        VPeriod vPeriod = _recordPeriodList.get(_recordPeriodList.size() - 1);
        if(vCurrentDate.compare(vPeriod.getStartDate()) >= 0 ){
            VPeriod lastPeriod = getDefaultPeriodLast(vPeriod);
            while(true){
                if(lastPeriod.getStartDate().compare(vCurrentDate) > 0){
                    break;
                }else{
                    lastPeriod = getDefaultPeriodLast(lastPeriod);    
                }
            }
            back = VDate.getDuration(lastPeriod.getStartDate(), vCurrentDate);
        }
        return back;
    }

    /**
     * Finds the first predicted period after beforePerido that touches the month, or null once
     * predictions start after the month. If beforePerido starts on or after the 1st of the month,
     * it steps one cycle. Otherwise it jumps whole cycles: if getDuration yields 50 days to the
     * 1st and the cycle is 28, 50/28 = 1 cycle. The jump is at least one cycle, so the result
     * never equals beforePerido. The loop then steps cycle by cycle.
     */
    private VPeriod getDefaultPeriod(VPeriod beforePerido, int year, int month){
        //算出对比上一次计算的周期，再递推到指定日期的对应天数
        VPeriod targetPeriod = null;
        VDate startVDate = beforePerido.getStartDate();
        if(startVDate.compare(VDate.create(year, month, 1)) >= 0){
            targetPeriod = getDefaultPeriodLast(beforePerido);
        }else{
            int durationDay = VDate.getDuration(beforePerido.getStartDate(), VDate.create(year, month, 1));
            int durationCycle = durationDay / getDefaultCyclePeriod(); 
            if(durationCycle <= 0){
                durationCycle = 1;
            }
            targetPeriod = new VPeriod(new VDate(DateUtil.getDateLast(startVDate.getYear(), startVDate.getMonth(),
                    startVDate.getDay(), getDefaultCyclePeriod() * durationCycle)),getDefaultDuration(), getDefaultCyclePeriod());
        }

        while(true){
            if(isVPeriodInMonth(targetPeriod, year, month)){
                break;
            }
            else{
                if((targetPeriod.getStartDate().getYear() > year) ||
                        (targetPeriod.getStartDate().getYear() == year &&
                        targetPeriod.getStartDate().getMonth() > month)){
                    targetPeriod = null;
                    break;
                }
                targetPeriod = getDefaultPeriodLast(targetPeriod);
            }
        }
        return targetPeriod;
    }


    /**
     * Checks the new start on a copy so that period is untouched if the check fails; VDate.create
     * gives the copy its own date object. Neighbours are found by the original's list position
     * when it is recorded, else by the new date. The first non-zero code, from checkPeriod then
     * PeriodRuler.checkSetStartDate, is returned.
     */
    private int checkSetStartDate(VPeriod period,VDate startDate){
        VPeriod targetVPeriod = null;
        VPeriod beforeVPeriod = null;
        VPeriod afterVPeriod = null;
        VDate date = VDate.create(startDate.getYear(), startDate.getMonth(), startDate.getDay());
        targetVPeriod = new VPeriod(period.getStartDate(),period.getDuration(),period.getCyclePeriod());
        targetVPeriod.setStartDate(date);
        if(_recordPeriodList.contains(period)){
            beforeVPeriod = getRecordPeriodBefore(period);
            afterVPeriod = getRecordVPeriodAfter(period);
        }else{
            beforeVPeriod = getRecordPeriodBefore(targetVPeriod);
            afterVPeriod = getRecordVPeriodAfter(targetVPeriod);
        }
        
        int ret = checkPeriod(targetVPeriod, beforeVPeriod, afterVPeriod);
        if(ret == 0){
            ret = PeriodRuler.checkSetStartDate(period, startDate, getDefaultDuration());
        }
        return ret;
    }


    /**
     * Same pattern as checkSetStartDate. The copy gets a fresh start VDate, so calling setEndDate
     * on it cannot change period.
     */
    private int checkSetEndDate(VPeriod period,VDate endDate){
        VPeriod targetVPeriod = null;
        VPeriod beforeVPeriod = null;
        VPeriod afterVPeriod = null;
        VDate date = VDate.create(period.getStartDate().getYear(), 
                                          period.getStartDate().getMonth(), 
                                          period.getStartDate().getDay());
        targetVPeriod = new VPeriod(date,period.getDuration(),period.getCyclePeriod());
        targetVPeriod.setEndDate(endDate);
        if(_recordPeriodList.contains(period)){
            beforeVPeriod = getRecordPeriodBefore(period);
            afterVPeriod = getRecordVPeriodAfter(period);
        }else{
            beforeVPeriod = getRecordPeriodBefore(targetVPeriod);
            afterVPeriod = getRecordVPeriodAfter(targetVPeriod);
        }
        
        int ret = checkPeriod(targetVPeriod, beforeVPeriod, afterVPeriod);
        if(ret == 0){
            ret = PeriodRuler.checkSetEndDate(period, endDate);
        }
        return ret;
    }
    
    /**
     * Checks a default-length period at startDate against the record starting on or before it and
     * the one right after. With no earlier record, the first record becomes the following
     * neighbour.
     */
    private int checkAddPeriod(VDate startDate){
        int index = getRecordIndexBeforeDate(startDate);
        VPeriod targetVPeriod = getDefaultPeriod(startDate);
        VPeriod beforeVPeriod = null;
        VPeriod lastVPeriod = null;
        if(index < 0){
            beforeVPeriod = null;
            lastVPeriod = _recordPeriodList.isEmpty() ? null : _recordPeriodList.get(0);
        }else{
            beforeVPeriod = _recordPeriodList.get(index);
            lastVPeriod =  index + 1 >= _recordPeriodList.size() ? null  : _recordPeriodList.get(index + 1);
        }
        return checkPeriod(targetVPeriod, beforeVPeriod, lastVPeriod);
    }
    

    private int checkPeriod(VPeriod targetVPeriod,VPeriod beforeVPeriod,VPeriod lastVPeriod){
        return PeriodRuler.checkPeriod(targetVPeriod, beforeVPeriod, lastVPeriod,getDefaultDuration());
    }
    

    /**
     * A recorded period that is last has no follower. Otherwise the follower is the record just
     * after the last one starting on or before vPeriod's start. This relies on the list being
     * sorted by start date.
     */
    private VPeriod getRecordVPeriodAfter(VPeriod vPeriod){
        VPeriod period = null;
        int indexRecord = _recordPeriodList.indexOf(vPeriod);
        if(indexRecord >= 0){
            if(indexRecord + 1 >= _recordPeriodList.size()){
                return period;
            }
        }
        
        int index = getRecordIndexBeforeDate(vPeriod.getStartDate());    
        int position = 0;
        if(index < 0){
            position = 0;
        }else{
            position = index + 1;
        }
        if(position >= _recordPeriodList.size()){
            return period;
        }else{
            period = _recordPeriodList.get(position);
        }
        return period;
    }
    
    /**
     * A recorded period returns its list predecessor, or null if it is first. An unrecorded one
     * returns the last record starting on or before its start, or null. All three index branches
     * below yield the record at that index.
     */
    private VPeriod getRecordPeriodBefore(VPeriod vPeriod){
        VPeriod period = null;
        //mlist可能在非添加状态，没有时间先后
        int indexRecord = _recordPeriodList.indexOf(vPeriod);
        if(indexRecord >= 0){
            //按时间在第一位
            if(indexRecord == 0){
                return period;
            }else{
                period = _recordPeriodList.get(indexRecord - 1);
            }
            return period;
        }

        //list可能没有vPeriod的时间段，获取时间后再比较
        //如果小于第一位的开始时间，返回null,大于最后一位的开始时间返回最后一位
        //如果在中间，返回前一位
        int index = getRecordIndexBeforeDate(vPeriod.getStartDate());
        if(index < 0){
            return period;
        }
        if(index == 0){
            period = _recordPeriodList.get(index);
        }else if(index < _recordPeriodList.size() - 1){
            period = _recordPeriodList.get(index);
        }else{
            period = _recordPeriodList.get(_recordPeriodList.size() - 1);
        }
        return period;
    }


    /**
     * Returns the index of the last record whose start month is strictly before the given month,
     * or -1. For starts in Jan, Feb and Apr and a target of March, Apr is the first at or past
     * March, so 1 (Feb) is returned.
     */
    private int getRecordIndexBeforeDate(int year,int month){
        if(_recordPeriodList.size() == 0){
            return -1;
        }
        VPeriod vPeriod = _recordPeriodList.get(0);
        VDate vDate = vPeriod.getStartDate();
        if(vDate.getYear() > year ||
           (vDate.getYear() == year && vDate.getMonth() >= month)){
            return -1;
        }
        if(_recordPeriodList.size() <= 1){
            return 0;
        }
        for(int i=1; i<_recordPeriodList.size();i++){
            vPeriod = _recordPeriodList.get(i);
            vDate = vPeriod.getStartDate();
            if(vDate.getYear() > year ||
               (vDate.getYear() == year && vDate.getMonth() >= month)){
                return i - 1;
            }
        }
        return _recordPeriodList.size() - 1;
    }

    /**
     * Like the month version but by full date, and inclusive: a record starting exactly on
     * targetDate counts as before it. For starts Jan 1 and Jan 29 and a target of Jan 29, it
     * returns 1.
     */
    private int getRecordIndexBeforeDate(VDate targetDate){
        if(_recordPeriodList.size() == 0){
            return -1;
        }
        VPeriod vPeriod = _recordPeriodList.get(0);
        VDate vDate = vPeriod.getStartDate();
        if(vDate.compare(targetDate) > 0){
            return -1;
        }
        if(_recordPeriodList.size() <= 1){
            return 0;
        }
        for(int i=1; i<_recordPeriodList.size();i++){
            vPeriod = _recordPeriodList.get(i);
            if(vPeriod.getStartDate().compare(targetDate) > 0){
                return i - 1;
            }
        }
        return _recordPeriodList.size() - 1;
    }



    private VPeriod getDefaultPeriod(VDate startDate){
        return new VPeriod(startDate,getDefaultDuration(),getDefaultCyclePeriod());
    }
    
    private boolean isFarAwayPeriod(VPeriod vPeriod){
        return isFarAwayDate(vPeriod.getStartDate());
    }

    /**
     * Compares year numbers only. If the current year is Y, every date in Y-3 counts as far away,
     * even its last day, while no date in Y-2 does.
     */
    private boolean isFarAwayDate(VDate vDate){
        Date currentDate = new Date();
        VDate currentVDate = new VDate(currentDate);
        if((currentVDate.getYear() - vDate.getYear()) >= 3 ){
            return true;
        }
        return false;
    }

    /**
     * Future means strictly after today's VDate, so today itself is allowed.
     */
    private boolean isFuctureDate(VDate vDate){
        Date currentDate = new Date();
        VDate currentVDate = new VDate(currentDate);
        if(vDate.compare(currentVDate) > 0
                ){
            return true;
        }
        return false;
    }
    
    /**
     * Inserts right after the last record starting on or before the new start, or at the front if
     * there is none, which keeps the list sorted by start date. The very first record also becomes
     * the default start time in DefaultParamsModel.
     */
    private VPeriod addRecordPeriod(VPeriod vPeriod){
        VPeriod resultVPeriod = null;
        int indexBefore = getRecordIndexBeforeDate(vPeriod.getStartDate());
        if(indexBefore < 0){
            if(_recordPeriodList.size() == 0){
                _defaultParamsModel.setDefaultStartTime(vPeriod.getStartDate().getTime());
            }
            resultVPeriod= vPeriod;
            _recordPeriodList.add(0, resultVPeriod);
            synDataToLocal();
        }else{
            resultVPeriod = vPeriod;
            _recordPeriodList.add(indexBefore + 1, resultVPeriod);
            synDataToLocal();
        }
        return resultVPeriod;
    }

    private VPeriod addRecordPeriod(VDate startDate){
        VPeriod vPeriod = new VPeriod(startDate, getDefaultDuration(),getDefaultCyclePeriod()); 
        addRecordPeriod(vPeriod);
        return vPeriod;
    }

    /**
     * Returns null if either neighbour is missing. Otherwise it steps predicted periods from
     * beforeVPeriod while each ends on or before lastVPeriod's start. It keeps those that touch
     * the month and pass checkPeriod against both neighbours. The loop ends when getDefaultPeriod
     * returns null, which happens once predictions start after the month.
     */
    private List<VPeriod> getDefaultPeriodInMonthBetween(VPeriod beforeVPeriod,VPeriod lastVPeriod,int year,int month){
        List<VPeriod> list = null;
        if(beforeVPeriod == null || lastVPeriod == null){
            return list;
        }
        list = new ArrayList<VPeriod>();
        VPeriod defaultVPeriod = getDefaultPeriod(beforeVPeriod, year, month); 
        while(defaultVPeriod != null && defaultVPeriod.getEndDate().compare(lastVPeriod.getStartDate()) <= 0){
            if(isVPeriodInMonth(defaultVPeriod, year, month)){
                int ret = checkPeriod(defaultVPeriod,beforeVPeriod,lastVPeriod);
                if(ret == 0){
                    list.add(defaultVPeriod);
                }
            }
            defaultVPeriod = getDefaultPeriod(defaultVPeriod, year, month);
        }
        return list;
    }

    /**
     * A period touches a month if any of its four dates (start, end, getPeriodPregnantStart,
     * getPeriodPregnantEnd) has that year and month.
     */
    private boolean isVPeriodInMonth(VPeriod vPeriod,int year,int month){
        boolean ret = false;
        VDate startDate = vPeriod.getStartDate();
        VDate endDate = vPeriod.getEndDate();
        VDate pStartDate = vPeriod.getPeriodPregnantStart();
        VDate pEndtDate = vPeriod.getPeriodPregnantEnd();

        if((startDate.getYear() == year && startDate.getMonth() == month)
            || (endDate.getYear() == year && endDate.getMonth() == month)
            || (pStartDate.getYear() == year && pStartDate.getMonth() == month)
            || (pEndtDate.getYear() == year && pEndtDate.getMonth() == month)){
            ret = true;
        }
        return ret;
    }

    private VPeriod getDefaultPeriodLast(VPeriod beforePeriod){
        VDate targetDate = getDefaultPeriodStartDateLast(beforePeriod);
        return getDefaultPeriod(targetDate);
    }

    /**
     * The next predicted start is what DateUtil.getDateLast returns for beforePeriod's start date
     * and one default cycle of days.
     */
    private VDate getDefaultPeriodStartDateLast(VPeriod beforePeriod){
        VDate targetDate = new VDate(DateUtil.getDateLast(beforePeriod.getStartDate().getYear(),
                beforePeriod.getStartDate().getMonth(), beforePeriod.getStartDate().getDay(), 
                getDefaultCyclePeriod()));
        return targetDate;
    }

    /**
     * save RecordPeriodList to local
    */
    void synDataToLocal(){
        _localPeriodList.solidify();
    }
    
    /**
     * A null or empty array changes nothing. Otherwise the local records are merged into the
     * parsed ones and the result replaces the list contents.
     */
    void setJsonData(JSONArray record)throws JSONException{
        if(record == null || record.length() <= 0){
            return;
        }
        List<VPeriod> recordList = parseRecord(record);
        List<VPeriod> mergeList = mergeRecord(_recordPeriodList, recordList);
        _recordPeriodList.clear();
        _recordPeriodList.addAll(mergeList);
    }
    
    /**
     * Writes one object per record in list order: start as getTime(), duration and cycle.
     */
    JSONArray getRecordJson()throws JSONException{
        JSONArray record = new JSONArray();
        for(int i=0 ;i<_recordPeriodList.size(); i++){
            VPeriod vPeriod = _recordPeriodList.get(i);
            JSONObject recordItem = new JSONObject();
            recordItem.put(KEY_PARAMS_RECORD_START, vPeriod.getStartDate().getTime());
            recordItem.put(KEY_PARAMS_RECORD_DURATION, vPeriod.getDuration());
            recordItem.put(KEY_PARAMS_RECORD_CYCLE, vPeriod.getCyclePeriod());
            record.put(recordItem);
        }
        return record;
    }

    /**
     * mergeList is the same object as netList, so netList is changed in place. Local records that
     * are far away, or that fail the neighbour check in getMergeIndex, are dropped rather than
     * merged.
     */
    private List<VPeriod> mergeRecord(List<VPeriod> localList,List<VPeriod> netList){
        List<VPeriod> mergeList = netList;
        for(int i=0 ;i<localList.size();i++){
            VPeriod vPeriod = localList.get(i);
            if(isFarAwayPeriod(vPeriod)){
                continue;
            }
            int index = getMergeIndex(vPeriod, netList);
            logMsg("debug:mergeRecord index,"+index);
            if(index < 0 || index > netList.size()){
                logMsg("error:getMergeIndex fail,index out of array");
                continue;
            }
            netList.add(index, vPeriod);
        }
        return mergeList;
    }

    /**
     * Places vPeriod before the first net record that starts after it, or at the end if none does.
     * For net starts of Jan 5 and Feb 2 and a local start of Jan 20, the index is 1, with
     * neighbours Jan 5 and Feb 2. A failed checkPeriod gives -1. An empty netList gives 0 without
     * any check.
     */
    private int getMergeIndex(VPeriod vPeriod,List<VPeriod> netList){
        if(netList.size() > 0){
            int index = -1;
            for(int i = 0 ; i < netList.size(); i++){
                if(vPeriod.getStartDate().compare(netList.get(i).getStartDate()) < 0){
                    index = i;
                    break;
                }
            }
            VPeriod beforePeriod = null;
            VPeriod lastPeriod = null;
            if(index < 0){
                beforePeriod = netList.get(netList.size() - 1);
                lastPeriod = null;
            }else if(index == 0){
                beforePeriod = null;
                lastPeriod = netList.get(0);
            }else{
                beforePeriod = index - 1 > netList.size() - 1 ? null : netList.get(index - 1);
                lastPeriod = netList.get(index);
            }
            int ret = checkPeriod(vPeriod,beforePeriod,lastPeriod);
            if(ret == 0){
                index = index < 0 ? netList.size() : index; 
                return index;
            }else{
                return -1;
            }
        }else{
            return 0;
        }
    }

    /**
     * getLong and getInt throw JSONException for a missing or non-numeric key, which aborts the
     * whole parse. Far-away entries are skipped.
     */
    private List<VPeriod> parseRecord(JSONArray record)throws JSONException{
        List<VPeriod> list = new ArrayList<VPeriod>();
        for (int i = 0; i < record.length(); i++) {
            JSONObject jsonObject = record.getJSONObject(i);
            VPeriod vPeriod = new VPeriod(new VDate(jsonObject.getLong(KEY_PARAMS_RECORD_START)),
                    jsonObject.getInt(KEY_PARAMS_RECORD_DURATION),
                    jsonObject.getInt(KEY_PARAMS_RECORD_CYCLE));
            if(isFarAwayPeriod(vPeriod)){
                continue;
            }
            list.add(vPeriod);
        }
        return list;
    }

    private void logMsg(String msg){
        SwitchLogger.d("RecordLogic", msg);
    }
}
