/*
 * Shows a month-by-month period calendar in a ViewPager, where page INIT_PAGE is the current month
 * and each page step moves one month. Tapping a day cell updates the period begin and stop icons,
 * the symptom grid and the back-to-today bar. The begin and stop buttons sort the displayed
 * month's period records into the ones before and after the selected day, then actionStart and
 * actionEnd decide whether to move a start, set an end, add a period or show a warning. All of
 * these methods share the year, month, curItem, curPosition, _periodData and _periodAdapter
 * fields, which always describe the page and cell in view. Saves go through PeriodDetailLogic, and
 * after each save the current page and the next page are reloaded.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.period.analyze.PeriodAnalyzeIndexActivity;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.model.VPeriod;
import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;
import com.obrabex.apps.guimiquan.period.symptom.PeriodSymptomDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.Calendar.CalendarUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class PeriodDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PeriodDetailActivity.class.getSimpleName();
    /**
     * Page index that shows today's month. getDate turns the distance from it into a month offset,
     * so lower pages are earlier months and higher pages are later ones.
     */
    public static final int INIT_PAGE = 50;

    /**
     * Loads, saves and deletes period and symptom data. It is created in initData before
     * initCalendar, which hands it to the pager adapter.
     */
    private PeriodDetailLogic _logic;
    /**
     * Assigned in init after initData has run. onClick uses it to keep only the periods it accepts
     * as real records.
     */
    PeriodModel _model;
    
    private ViewPager _viewPager;
    private PeriodDetailViewPagerAdapter _adapter;
    /**
     * Grid adapter of the page in view. It is replaced by the cell-click listener and by
     * getCalendarData, so every notify goes to the visible page.
     */
    private PeriodDetailAdapter _periodAdapter;
    private PeriodDetailSymptomAdapter _symptomAdapter;
    /**
     * Shared list instance behind _symptomAdapter. It is only cleared and refilled, never
     * reassigned, so the grid adapter keeps seeing its contents.
     */
    private List<ItemSymptomEntity> _symptomData;
    /**
     * Day cells of the page in view, indexed by curPosition. getPeriodData refills it in place,
     * while the pager listeners swap in another page's list.
     */
    private List<PeriodDetailData> _periodData;

    private TextView period_top_date;

    private ImageView period_begin_cancel;
    private ImageView period_begin_icon;
    private ImageView period_stop_icon;
    private TextView periodSymptomUpdate = null;

    private RelativeLayout backToday;
    private RelativeLayout backTodayLayout;
    private RelativeLayout periodRecord;
    private RelativeLayout symptomRecord;
    
    private GridView gridView_symptom;

    /**
     * year and month track the displayed page and are rewritten by getDate. date holds today's day
     * as it was when the screen opened.
     */
    private int year;
    private int month;
    private int date;

    /**
     * curItem is the pager page in view, and curPosition is the index of the selected cell inside
     * _periodData.
     */
    private int curItem;
    private int curPosition;
    /**
     * Date last tapped in the grid, or null before any tap. It is used to reselect that day when
     * paging back to its month, and to block begin and stop taps while another month is shown.
     */
    private VDate curVdate;
    private VDate todayVdate;

    /**
     * True while the begin icon shows its selected state. A begin tap then deletes the period
     * instead of adding or moving one.
     */
    private boolean _isStartLight;
    /**
     * True while the selected day is a period end. A stop tap then only shows a cannot-cancel
     * dialog.
     */
    private boolean _isEndCanSet;
    
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.activity_period_detail);
        
        init();
        
        MtaNewCfg.count(this, "v180_yima_useTimes");
    }

    /**
     * initView must run first, because initData writes to the title view and initCalendar attaches
     * the adapter to the pager view.
     */
    private void init() {
        initView();
        initData();
        
        _model = PeriodModel.getInstance();
        _model.init(this);
        
        // The back-to-today bar starts hidden, so the period and symptom record rows are what the
        // user sees first.
        showBackTodayButton(false);
    }

    private void initView() {
        ImageButton back = (ImageButton) findViewById(R.id.period_detail_title_btn_back);
        ImageButton more = (ImageButton) findViewById(R.id.period_detail_title_btn_more);
        
        LinearLayout question = (LinearLayout) findViewById(R.id.period_detail_question);
        RelativeLayout period_begin_layout = (RelativeLayout) findViewById(R.id.period_begin_layout);
        LinearLayout period_add_symptom = (LinearLayout) findViewById(R.id.period_add_symptom);
        gridView_symptom = (GridView) findViewById(R.id.period_detail_symptom);

        period_begin_icon = (ImageView) findViewById(R.id.period_begin_icon);
        period_begin_cancel = (ImageView) findViewById(R.id.period_begin_cancel);
        period_stop_icon = (ImageView) findViewById(R.id.period_stop_icon);
        periodSymptomUpdate = (TextView) findViewById(R.id.period_add_symptom_text);

        backToday = (RelativeLayout) findViewById(R.id.period_detail_back_today);
        backTodayLayout = (RelativeLayout) findViewById(R.id.period_detail_bottom_layout);

        periodRecord = (RelativeLayout) findViewById(R.id.period_detail_period_record);
        symptomRecord = (RelativeLayout) findViewById(R.id.period_detail_symptom_record);
        
        _viewPager = (ViewPager) findViewById(R.id.period_detail_viewpager);
        period_top_date = (TextView) findViewById(R.id.period_detail_title);

        ImageView leftBtn = (ImageView) findViewById(R.id.period_detail_leftBtn);
        ImageView rightBtn = (ImageView) findViewById(R.id.period_detail_rightBtn);

        // Every tappable view is routed to this activity's onClick, which picks the action by view
        // id.
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        period_begin_layout.setOnClickListener(this);
        period_add_symptom.setOnClickListener(this);
        question.setOnClickListener(this);
        back.setOnClickListener(this);
        more.setOnClickListener(this);
        backToday.setOnClickListener(this);
        period_top_date.setOnClickListener(this);
        period_stop_icon.setOnClickListener(this);

        gridView_symptom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                SwitchLogger.e(TAG, "symptom is click");
                // Opens a web page whose URL is the symptom URL followed by the id of the tapped
                // symptom from _symptomData, which is the list backing this grid.
                _logic.startH5Activity(H5URLConfig.SYMPTOM_URL + _symptomData.get(position).getId(), "症状贴士");
            }
            
        });
    }

    /**
     * With symptoms present, the label switches to the update text and the grid is shown. Without
     * them, the grid is hidden and the label invites adding one.
     */
    public void showSymptomUpdate(boolean isUpdate){
        int resourceId;
        if(isUpdate){
            resourceId = R.string.period_detail_symptom_update;
            gridView_symptom.setVisibility(View.VISIBLE);
        }else{
            resourceId = R.string.period_detail_symptom_add;
            gridView_symptom.setVisibility(View.GONE);
        }
        String symptom = getResources().getString(resourceId);
        periodSymptomUpdate.setText(symptom);
    }    
    
    private void initData() {
        // The callback reports which cell holds today. It selects that cell in the pager adapter
        // and, 200 ms later on the main thread, adopts page 50's data; if the adapter has not
        // stored page 50 by then, getCalendarData only logs and _periodData stays as it was.
        _logic = new PeriodDetailLogic(this, new PeriodDetailLogic.CallBack() {
            
            @Override
            public void getTodaySelect(int position) {
                curPosition = position;
                _adapter.setCurSelectedItem(curPosition);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCalendarData(50);
                    }
                }, 200);
            }
        });

        year = CalendarUtil.getYear();
        month = CalendarUtil.getMonth();
        date = CalendarUtil.getDate();
        todayVdate = VDate.create(year, month, date);

        period_top_date.setText(year + "年" + month + "月");

        initCalendar();
        initSymptom();

        // No day is selected yet, so the begin icon starts in its unselected state.
        changePeriodBeginView(false);
    }

    protected void onResume() {
        super.onResume();
    }

    private void initCalendar() {
        // Starts as an empty list and is replaced by a page's own list once a cell is tapped or a
        // page is selected.
        _periodData = new ArrayList<PeriodDetailData>();

        _adapter = new PeriodDetailViewPagerAdapter(this, _logic, new PeriodDetailViewPagerAdapter.ClickListener() {

            @Override
            public void OnClick(int viewPagerPosition, int gridViewPosition, List<PeriodDetailData> data, PeriodDetailAdapter adapter) {
                SwitchLogger.e(
                        TAG,
                        "viewPagerPosition:" + viewPagerPosition
                                + ",gridViewPosition:" + gridViewPosition);

                // The old day's symptoms are cleared first, so nothing stale stays on screen while
                // the new day loads.
                _symptomData.clear();
                _symptomAdapter.notifyDataSetChanged();

                _periodData = data;
                _periodAdapter = adapter;

                if (_periodData.get(gridViewPosition).isPeriodStart()) {
                    changePeriodBeginView(true);
                } else {
                    changePeriodBeginView(false);
                }

                if (_periodData.get(gridViewPosition).isPeriodEnd()) {
                    changePeriodStopView(true);
                } else {
                    changePeriodStopView(false);
                }

                curPosition = gridViewPosition;
                // Built from the year and month fields, which onPageSelected has already set to
                // the displayed page's month.
                curVdate = VDate.create(year, month, _periodData.get(curPosition).getDay());

                refreshSymptom();
                
                if(isFuture()){
                    showBackTodayButton(true);
                }else{
                    showBackTodayButton(false);
                }
            }
        });

        _viewPager.setAdapter(_adapter);
        // The page listener is registered after this call and so is never told about the first
        // page; curItem is therefore set by hand to match.
        _viewPager.setCurrentItem(INIT_PAGE);
        curItem = INIT_PAGE;

        _viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                SwitchLogger.e(TAG, "onPageSelected,page:" + page);
                curItem = page;
                getDate(page);
                period_top_date.setText(year + "年" + month + "月");

                if (page > INIT_PAGE) {
                    showBackTodayButton(true);
                } else {
                    showBackTodayButton(false);
                }

                if (getCalendarData(page)) {
                    // 设置原来选择的item
                    if (curVdate != null && curVdate.getMonth() == month) {
                        for (int i = 0; i < _periodData.size(); i++) {
                            if (_periodData.get(i).getDay() == curVdate.getDay()) {
                                _periodData.get(i).setSelected(true);
                                _periodAdapter.notifyDataSetChanged();

                                // When the remembered day is found, the bar follows whether that
                                // day is after today, which overrides the page-based choice made
                                // above.
                                if (curVdate.compare(todayVdate) <= 0) {
                                    showBackTodayButton(false);
                                } else {
                                    showBackTodayButton(true);
                                }
                                break;
                            }
                        }
                    } else {
                        SwitchLogger.e(TAG, "set selected false");
                        for (int i = 0; i < _periodData.size(); i++) {
                            _periodData.get(i).setSelected(false);
                        }
                        _periodAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Looks up the page in the adapter's map, keyed by the page number as a string. On a hit it
     * makes that page's adapter and list current and returns true; on a miss it logs, changes
     * nothing and returns false.
     */
    private boolean getCalendarData(int page) {
        boolean result = false;
        CalendarData calendarData = _adapter.getCalendarData().get(String.valueOf(page));
        if (calendarData != null) {
            _periodAdapter = calendarData.getAdapter();
            _periodData = calendarData.getData();
            result =  true;
        } else {
            SwitchLogger.e(TAG, "calendardata is null:" + page);
            result = false;
        }

        return result;
    }

    private void refreshPageCalendarData(int year, int month, int page){
        // The callers pass month + 1, so December's next page is January of the next year.
        if (month > 12) {
            month -= 12;
            year += 1;
        }
        // The new list holds the loaded days, or a blank month when getDate returns null, and is
        // handed to that page's adapter through setData. If the page is not in the adapter's map,
        // this only logs.
        List<PeriodDetailData> data = new ArrayList<PeriodDetailData>();
        List<PeriodDetailData> temp_data = _logic.getDate(year, month, page);
        
        if (temp_data == null) {
            temp_data = _logic.getBlankData(year, month);
        }
        
        data.addAll(temp_data);
        
        CalendarData calendarData = _adapter.getCalendarData().get(
                String.valueOf(page));
        if (calendarData == null) {
            SwitchLogger.d(TAG, "refresh page calendarData null");
        } else {
            calendarData.getAdapter().setData(data);
        }
    }

    public void getDate(int page) {
        // Converts a page into a year and month relative to today and writes them into the shared
        // fields. For example, with today in month 11, page 53 gives a duration of 3 and month 14,
        // which wraps to month 2 of the next year; with today in month 3, page 45 gives month -2,
        // which wraps to month 10 of the previous year.
        int duration = (page - INIT_PAGE);
        // Whole years and remaining months are split from the absolute distance. A distance of 14
        // pages gives 1 year and 2 months.
        int durationYear = Math.abs(duration) / 12;
        int durationMonth = Math.abs(duration) % 12;
        
        int cYear;
        int cMonth;

        if (duration > 0) {
            cYear = CalendarUtil.getYear() + durationYear;
            cMonth = CalendarUtil.getMonth() + durationMonth;

            if (cMonth > 12) {
                cMonth -= 12;
                cYear += 1;
            }
        } else {
            cYear = CalendarUtil.getYear() - durationYear;
            cMonth = CalendarUtil.getMonth() - durationMonth;

            if (cMonth <= 0) {
                cMonth += 12;
                cYear -= 1;
            }
        }
        this.year = cYear;
        this.month = cMonth;
    }

    /**
     * isGetNewData reloads the current page's days and isSelectCur reselects curPosition.
     * isSelectToday moves the selection to today's cell. Both icons are reset first and then set
     * from whichever cell ends up selected.
     */
    private void refreshCalendar(boolean isSelectToday, boolean isSelectCur, boolean isGetNewData) {
        SwitchLogger.e(TAG, "isSelectToday:" + isSelectToday + ",isSelectCur:" + isSelectCur + ",isGetNewData:" + isGetNewData);
        
        if (isGetNewData) {
            getPeriodData();
        }
        
        changePeriodBeginView(false);
        changePeriodStopView(false);

        if (isSelectCur) {
            _periodData.get(curPosition).setSelected(true);

            if (_periodData.get(curPosition).isPeriodStart()) {
                changePeriodBeginView(true);
            } else {
                changePeriodBeginView(false);
            }

            if (_periodData.get(curPosition).isPeriodEnd()) {
                changePeriodStopView(true);
            } else {
                changePeriodStopView(false);
            }
        }

        if (isSelectToday) {
            // The search matches on the day number alone. If no cell matches, curPosition keeps
            // its old value and the icons are taken from that cell.
            _periodData.get(curPosition).setSelected(false);

            for (int i = 0; i < _periodData.size(); i++) {
                if (_periodData.get(i).getDay() == CalendarUtil.getDate()) {
                    _periodData.get(i).setSelected(true);
                    curPosition = i;
                    _adapter.setCurSelectedItem(curPosition);
                    break;
                }
            }

            if (_periodData.get(curPosition).isPeriodStart()) {
                changePeriodBeginView(true);
            } else {
                changePeriodBeginView(false);
            }

            if (_periodData.get(curPosition).isPeriodEnd()) {
                changePeriodStopView(true);
            } else {
                changePeriodStopView(false);
            }
        }

        // The bar is shown only when the displayed month is later than today's month. Otherwise
        // the record rows are shown.
        if (year > CalendarUtil.getYear()) {
            showBackTodayButton(true);
        } else if (year == CalendarUtil.getYear()) {
            if (month > CalendarUtil.getMonth()) {
                showBackTodayButton(true);
            } else {
                showBackTodayButton(false);
            }
        } else {
            showBackTodayButton(false);
        } 
        
        _periodAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the symptoms for the selected day of the displayed month and refills the shared list
     * in place. It then switches the label and grid between the add and update states.
     */
    private void refreshSymptom() {
        List<ItemSymptomEntity> temp;
        temp = _logic.getSymptom(VDate.create(year, month, _periodData.get(curPosition).getDay()));
        SwitchLogger.e(TAG, "refreshSymptom,temp:" + temp);
        
        _symptomData.clear();
        if (temp != null && temp.size() > 0) {
            _symptomData.addAll(temp);
        } else {
            SwitchLogger.d(TAG, "there is no symptom cache");
        }

        boolean isUpdate = false;
        SwitchLogger.d(TAG, TAG + "  _symptomData 的个数：" + _symptomData.size());
        
        if (_symptomData.size() > 0) {
            isUpdate = true; 
        }
        
        showSymptomUpdate(isUpdate);
        _symptomAdapter.notifyDataSetChanged();
    }

    private void initSymptom() {
        _symptomData = new ArrayList<ItemSymptomEntity>();

        // The adapter is bound to this exact list instance, which is why later code mutates
        // _symptomData rather than assigning a new list.
        _symptomAdapter = new PeriodDetailSymptomAdapter(this, _symptomData);
        gridView_symptom.setAdapter(_symptomAdapter);
    }

    /**
     * Keeps _isStartLight in step with what the begin icon shows. The cancel mark appears only in
     * the selected state.
     */
    private void changePeriodBeginView(boolean isCanSet) {
        SwitchLogger.e(TAG, "changePeriodBeginView,isCanSet:" + isCanSet);
        if (isCanSet) {
            _isStartLight = true;
            period_begin_cancel.setVisibility(View.VISIBLE);
            period_begin_icon.setImageResource(R.drawable.period_begin_selected);

        } else {
            _isStartLight = false;
            period_begin_cancel.setVisibility(View.GONE);
            period_begin_icon.setImageResource(R.drawable.period_begin_normal);
        }
    }

    /**
     * Keeps _isEndCanSet in step with the stop icon's selected or normal image.
     */
    private void changePeriodStopView(boolean isCanSet) {
        SwitchLogger.e(TAG, "changePeriodStopView,isCanSet:" + isCanSet);
        if (isCanSet) {
            _isEndCanSet = true;
            period_stop_icon.setImageResource(R.drawable.period_stop_selected);
        } else {
            _isEndCanSet = false;
            period_stop_icon.setImageResource(R.drawable.period_stop_normal);
        }
    }

    public void finish(){
        // Every way of leaving, including the title back button, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }
    
    /**
     * 根据前后两次经期判断能否设置月经开始日期
     * 1.如果与前一次经期的结束日期相隔5天以内，则提示设置过于频繁
     * 2.如果点击日期不晚于后一次经期的结束日期：
     *    (1)点击日期不晚于其开始日期，相隔天数在[1, 14-默认天数)内则更新开始时间，否则可新增经期
     *    (2)点击日期晚于其开始日期，相隔天数在[1, 默认天数-1)内则更新开始时间，否则提示超出范围
     * 3.前后两次经期都允许时，新增该月经开始日期
     */
    private void actionStart(VDate vDate, VPeriod beforeVperiod, VPeriod lastVPeriod){
        // beforeVperiod is the record ending before the date and lastVPeriod is the first record
        // not ending before it. A new period is added only if both sides allow it. When an
        // existing start is moved instead, lastDistanceEnable stays false, so no period is added.
        boolean beforeDistanceEnable = false;
        boolean lastDistanceEnable = false;

        // The model is initialized here so that getDefaultDuration can supply t for the range
        // checks below.
        PeriodModel model = PeriodModel.getInstance();
        model.init(this);
        
        if(beforeVperiod != null){
            // If the date does not fall after the earlier record's end, this only logs a warning,
            // beforeDistanceEnable stays false and no period is added.
            if(vDate.compare(beforeVperiod.getEndDate()) > 0){
                int durationBv = VDate.getDuration(vDate, beforeVperiod.getEndDate());
                // Any distance of 5 days or less from the earlier period's end stops here with the
                // too-frequent dialog.
                if(durationBv <= 5){
                    showOftenDialog(R.string.period_detail_period_often);
                    return;
                }else{
                    beforeDistanceEnable = true;
                }
            }else{
                SwitchLogger.w(TAG, "actionStart error,before error");
            }
        }else{
            beforeDistanceEnable = true;
        }

        if(lastVPeriod != null){
            // A date after the later record's end leaves lastDistanceEnable false, so nothing is
            // saved.
            if(vDate.compare(lastVPeriod.getEndDate()) <= 0){
                int durationLv = VDate.getDuration(vDate, lastVPeriod.getStartDate());
                int t = model.getDefaultDuration();
                if(vDate.compare(lastVPeriod.getStartDate()) <= 0){
                    // With a default duration t of 5, a date before the start that is 1 to 8 days
                    // away moves the start. Any other distance allows a new period instead.
                    if(durationLv >= 1 && (durationLv < 14 - t)){
                        setPeriodStart(vDate, lastVPeriod);
                    }else {
                        lastDistanceEnable = true;
                    }
                }else{
                    // Inside the period, with t of 5, only distances 1 to 3 move the start. Larger
                    // ones show the out-of-range tip and turn the begin icon off.
                    if(durationLv >= 1 && (durationLv < t - 1)){
                        setPeriodStart(vDate, lastVPeriod);
                    }else{
                        Tip.show(this, "设置开始时间超出范围");
                        changePeriodBeginView(false);
                    }
                }
            }
        }else{
            lastDistanceEnable = true;
        }
        
        if(beforeDistanceEnable && lastDistanceEnable){
            addNewPeriod();
        }
        
    }
    
    /**
     * 月经结束日期设置
     * 1.如果与后一次经期的开始日期相隔5天以内，则提示设置过于频繁
     * 2.如果与前一次经期的开始日期相隔[1,13]天，则设置结束日期；大于13天则提示不能设置
     * 3.前后两次经期都不可用时，提示不能设置结束日期
     */
    private void actionEnd(VDate vDate, VPeriod beforeVPeriod, VPeriod lastVPeriod){
        // lastVPeriod is the first record starting after the date and beforeVPeriod is the record
        // before it. Reaching the final check with both flags true means no record accepted an
        // end, so the cannot-set-end dialog is shown.
        boolean beforeDistanceEnable = false;
        boolean lastDistanceEnable = false;
        
        if(lastVPeriod != null){
            // If the date is after the later record's start, this only logs, lastDistanceEnable
            // stays false and the final dialog cannot fire.
            if(vDate.compare(lastVPeriod.getStartDate()) <= 0){
                int durationLv = VDate.getDuration(vDate, lastVPeriod.getStartDate());
                if(durationLv <= 5){
                    showOftenDialog(R.string.period_detail_period_often);
                    return;
                }else{
                    lastDistanceEnable = true;
                }
            }else{
                SwitchLogger.w(TAG, "actionEnd error,last error");
            }
        }else{
            lastDistanceEnable = true;
        }
        
        if(beforeVPeriod != null){

            // For example, a distance of 6 days ends the earlier period and a distance of 20 shows
            // the not-remember dialog. Only a distance below 1 falls through to the final check.
            int durationBv = VDate.getDuration(vDate, beforeVPeriod.getStartDate());
            if(1 <= durationBv && durationBv <= 13){
                setPeriodEnd(vDate, beforeVPeriod);
            }else{
                if(durationBv > 13){
                    showOftenDialog(R.string.period_detail_not_remember);
                    return;
                }else{
                    beforeDistanceEnable = true;
                }
            }
        }else{
            beforeDistanceEnable = true;
        }
        
        if(beforeDistanceEnable && lastDistanceEnable){
            showOftenDialog(R.string.period_detail_cant_set_end);
        }
    }
    
    /**
     * Both the year and the month must match. The day is ignored.
     */
    private boolean isDateInMonth(VDate vDate, int year, int month){
        return vDate.getYear() == year && vDate.getMonth() == month;
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.period_detail_title_btn_back:
            finish();
            break;
        case R.id.period_detail_title_btn_more:
            intent = new Intent(this, PeriodAnalyzeIndexActivity.class);
            startActivity(intent);
            break;
        case R.id.period_detail_leftBtn:
            // The arrows only move the pager. onPageSelected then updates curItem, the month
            // fields and the current data.
            _viewPager.setCurrentItem(curItem - 1, true);
            break;

        case R.id.period_detail_rightBtn:
            _viewPager.setCurrentItem(curItem + 1, true);
            break;
            
        case R.id.period_detail_question:
            _logic.startH5Activity(H5URLConfig.WORD_EXPLAIN_URL, "名词解释");
            break;
            
        case R.id.period_begin_layout:
            // A tap is refused while a remembered date belongs to another month than the one
            // shown. With no remembered date, the action uses curPosition on the current page.
            if (curVdate != null) {
                if (curVdate.getMonth() != month) {
                    Tip.show(this, "您还没有选择日期哦~");
                    return;
                }
            }
            
            if (_isStartLight) {
                SwitchLogger.e(TAG, "start 1");

                // The lit icon means the day is a start, so the period there is deleted. The page
                // is then reloaded with the selection kept, and the next month's page and the
                // symptoms are refreshed too.
                changePeriodBeginView(false);
                _logic.deletePeriod(year, month, _periodData.get(curPosition).getDay(), curItem);
                refreshCalendar(false, true, true);
                refreshPageCalendarData(year, month + 1, curItem + 1);
                refreshSymptom();
            } else {
                SwitchLogger.e(TAG, "start 2");

                if (_periodData == null || _periodData.size() <= 0) {
                    return;
                }
                
                if (_periodData == null || _periodData.size() <= 0) {
                    return;
                }

                // The icon is lit before the outcome is known. showOftenDialog, the out-of-range
                // tip and the failure callbacks turn it back off.
                changePeriodBeginView(true);
                
                // With no periods stored for this page, the selected day simply becomes a new
                // period start.
                List<VPeriod> periodList = _logic.getPeriodList(curItem);
                if(periodList == null || (periodList != null && periodList.size() == 0)){
                    addNewPeriod();
                    return;
                }
                
                VDate targetVDate = VDate.create(year, month, _periodData.get(curPosition).getDay());
                VPeriod beforeVperiod = null;
                VPeriod lastVPeriod = null;
                
                // Only records that start or end in the displayed month and that the model accepts
                // as real records are kept, in the order getPeriodList returns them.
                ArrayList<VPeriod> tempList = new ArrayList<VPeriod>();
                for(int j = 0; j < periodList.size(); j++){
                    VPeriod vPeriod = periodList.get(j);
                    if((isDateInMonth(vPeriod.getStartDate(), year, month)
                            || isDateInMonth(vPeriod.getEndDate(), year, month)) && _model.isPeriodRecord(vPeriod)){
                        tempList.add(vPeriod);
                    }
                }
                
                if(tempList.size() <= 0){
                    //当tempList中无经期记录时，直接添加记录
                    addNewPeriod();
                    return;
                }
                
                int i;
                // Finds the neighbours by end date. With records ending on day 5 and day 20,
                // target day 10 gives the day-5 record before and the day-20 record after. Target
                // day 3 gives only the day-5 record after, and target day 25 gives only the day-20
                // record before.
                for(i = 0; i < tempList.size(); i++){
                    VPeriod vPeriod = tempList.get(i);
                    if(targetVDate.compare(vPeriod.getEndDate()) <= 0){
                        beforeVperiod = null;
                        lastVPeriod = tempList.get(i);
                        break;
                    }else {
                        beforeVperiod = vPeriod;
                        if(i >= tempList.size() - 1){
                            lastVPeriod = null;
                            break;
                        }else{
                            VPeriod lVPeriod = tempList.get(i + 1);
                            if(targetVDate.compare(lVPeriod.getEndDate()) <= 0){
                                lastVPeriod = lVPeriod;
                                break;
                            }
                        }
                        
                    }
                }
                
                if(i >= tempList.size()){
                    beforeVperiod = null;
                    lastVPeriod = tempList.get(tempList.size() - 1);
                }

                actionStart(targetVDate, beforeVperiod, lastVPeriod);
            }
            
            break;
            
        case R.id.period_stop_icon:
            if (curVdate != null) {
                if (curVdate.getMonth() != month) {
                    Tip.show(this, "您还没有选择日期哦~");
                    return;
                }
            }
            
            SwitchLogger.e(TAG, "_isEndCanSet:" + _isEndCanSet);
            if (_isEndCanSet) {
                // A day that is already an end cannot be unset from here, so this only explains
                // that in a dialog.
                showOftenDialog(R.string.period_detail_cant_cancel);
            } else {
                if (isFuture()) {
                    Tip.show(this, "不能记录未来~");
                    return;
                }
                
                List<VPeriod> periodList = _logic.getPeriodList(curItem);
                // When the page has no periods at all, the tap does nothing.
                if(periodList != null && (periodList == null || periodList.size() != 0)){
                    VDate targetVDate = VDate.create(year, month, _periodData.get(curPosition).getDay());
                    VPeriod beforeVperiod = null;
                    VPeriod lastVPeriod = null;
                    ArrayList<VPeriod> tempList = new ArrayList<VPeriod>();    
                    
                    for(int j = 0; j < periodList.size(); j++){
                        VPeriod vPeriod = periodList.get(j);
                        // Uses the same month and record filter as the begin button.
                        if((isDateInMonth(vPeriod.getStartDate(), year, month)
                                || isDateInMonth(vPeriod.getEndDate(), year, month)) && _model.isPeriodRecord(vPeriod)){
                            tempList.add(vPeriod);
                        }
                    }
                    
                    int i;
                    // Finds the neighbours by start date, using strict comparison. With records
                    // starting on day 2 and day 18, target day 10 gives the day-2 record before
                    // and the day-18 record after.
                    for(i = 0; i < tempList.size(); i++){
                        VPeriod vPeriod = tempList.get(i);
                        if(targetVDate.compare(vPeriod.getStartDate()) < 0){
                            beforeVperiod = null;
                            lastVPeriod = tempList.get(i);
                            break;
                        }else {
                            beforeVperiod = vPeriod;
                            if(i >= tempList.size() - 1){
                                lastVPeriod = null;
                                break;
                            }else{
                                VPeriod lVPeriod = tempList.get(i + 1);
                                if(targetVDate.compare(lVPeriod.getStartDate()) < 0){
                                    lastVPeriod = lVPeriod;
                                    break;
                                }
                            }
                            
                        }
                    }
                    
                    // When no record passed the filter, the loop never runs and both neighbours
                    // stay null. actionEnd then shows the cannot-set-end dialog.
                    if(i >= tempList.size()){
                        beforeVperiod = null;
                        if(tempList.size() > 0){
                            lastVPeriod = tempList.get(tempList.size() - 1);
                        }else{
                            lastVPeriod = null;
                        }
                    }
                    
                    actionEnd(targetVDate, beforeVperiod, lastVPeriod);
                }
            }
            
            break;
        case R.id.period_add_symptom:
            if (isFuture()) {
                Tip.show(this, "不能记录未来~");
                return;
            }

            // The dialog opens with the day's current symptoms. A null result only resets the
            // label and saves nothing.
            PeriodSymptomDialog symptom = new PeriodSymptomDialog(this, _symptomData, new PeriodSymptomDialog.Callback() {
                @Override
                public void onSubmit(List<ItemSymptomEntity> symptomList) {
                    if(symptomList == null){
                        showSymptomUpdate(false);
                    }else {
                        SwitchLogger.e(TAG, "PeriodSymptomDialog,list: " + symptomList.size());
                        if(symptomList.size() > 0){
                            showSymptomUpdate(true);
                        }else{
                            showSymptomUpdate(false);
                        }
                        // The submitted list replaces the shared one in place and is saved for the
                        // selected day. The cell's record flag follows whether any symptom
                        // remains, and the grid is redrawn.
                        _symptomData.clear();
                        _symptomData.addAll(symptomList);
                        _symptomAdapter.notifyDataSetChanged();
                        _logic.saveSymptom(year, month,
                                _periodData.get(curPosition).getDay(), _symptomData);
                        
                        if(symptomList.size() > 0){
                            _periodData.get(curPosition).setHasRecord(true);
                        }else{
                            _periodData.get(curPosition).setHasRecord(false);
                        }
                        
                        _periodAdapter.notifyDataSetChanged();
                    }
                }
            });
            symptom.show();
            
            break;

        case R.id.period_detail_back_today:
            // Jumps to today's page without animation, so the page listener can switch the month
            // and data to it. The calls below then select today's cell and load its symptoms.
            _viewPager.setCurrentItem(INIT_PAGE, false);
            refreshCalendar(true, false, false);
            refreshSymptom();
            _periodAdapter.notifyDataSetChanged();
            break;
            
        default:
            break;
        }
    }

    /**
     * Starts from true and becomes false only when the selected cell's day, in the displayed year
     * and month, is on or before today.
     */
    private boolean isFuture() {
        boolean result = true;

        PeriodDetailData temp = _periodData.get(curPosition);

        if (temp != null) {
            VDate targetDate = VDate.create(year, month, temp.getDay());
            VDate curDate = VDate.create(CalendarUtil.getYear(), CalendarUtil.getMonth(), CalendarUtil.getDate());

            if (targetDate != null && curDate != null) {
                SwitchLogger.e(TAG, "是否在未来, target: " + targetDate.getMonth() + ","
                        + targetDate.getDay() + ",curDate: " + curDate.getMonth() + "," + curDate.getDay());
                if (targetDate.compare(curDate) <= 0) {
                    result = false;
                }
            } else {
                SwitchLogger.e(TAG, "isFuture targetDate null or curDate null,target day:" + temp.getDay());
            }
        }

        return result;
    }

    /**
     * Shows a one-button alert with the given text. It also turns the begin icon off, which undoes
     * the optimistic lighting from a begin tap; this happens for the stop button's dialogs too.
     */
    private void showOftenDialog(int stringId) {
        String str = getResources().getString(stringId);
        GmqAlertDialog mDialog = new GmqAlertDialog(PeriodDetailActivity.this,
                str, "确 定", null, new GmqAlertDialog.Callback() {
                    @Override
                    public boolean onOk() {
                        return false;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        mDialog.show();

        changePeriodBeginView(false);
    }

    private void setPeriodEnd(VDate vDate, VPeriod period) {
        SwitchLogger.e(TAG, "setperiod end");

        // The next page is captured now because the save callback can run after the user has
        // swiped.
        final int nextPage = curItem + 1;
        final int nextMonth = month + 1;
        final int nextYear = year;

        // The current page is reloaded right after the call, without waiting for the result. Only
        // the next page waits for a successful save before it refreshes.
        _logic.setPeriodEndDate(vDate, period, new PeriodDetailLogic.SetCallBack() {
            @Override
            public void onSucc() {
                // 刷新下一页经期数据提示
                refreshPageCalendarData(nextYear, nextMonth, nextPage);
            }

            @Override
            public void onFail() {

            }
        });
        refreshCalendar(false, true, true);
    }

    private void setPeriodStart(VDate vDate, VPeriod period) {
        final int nextPage = curItem + 1;
        final int nextMonth = month + 1;
        final int nextYear = year;

        // On failure the begin icon is turned off again. On success the next page is refreshed
        // from the month that was captured before the call.
        _logic.setPeriodStartDate(vDate, period, new PeriodDetailLogic.SetCallBack() {
            @Override
            public void onSucc() {
                // 刷新下一页经期数据提示
                refreshPageCalendarData(nextYear, nextMonth, nextPage);
            }

            @Override
            public void onFail() {
                changePeriodBeginView(false);
            }
        });
        refreshCalendar(false, true, true);
    }
    
    private void addNewPeriod() {
        SwitchLogger.e(TAG, "addNewPeriod");
        final int nextPage = curItem + 1;
        final int nextMonth = month + 1;
        final int nextYear = year;

        // Stores a new start on the selected day of the displayed month. Success lights the begin
        // icon and refreshes the next page, failure turns it off, and the current page is reloaded
        // at once either way.
        _logic.addPeriodStartDate(year, month, _periodData.get(curPosition)
                .getDay(), new PeriodDetailLogic.SetCallBack() {
            @Override
            public void onSucc() {
                changePeriodBeginView(true);
                refreshPageCalendarData(nextYear, nextMonth, nextPage);
            }

            @Override
            public void onFail() {
                changePeriodBeginView(false);
            }
        });
        refreshCalendar(false, true, true);
    }

    private void getPeriodData() {
        List<PeriodDetailData> temp_periodData;

        // Clears and refills the same list object rather than assigning a new one. The fallback is
        // the blank month that getBlankData returns when the page has no data.
        _periodData.clear();
        temp_periodData = _logic.getDate(year, month, curItem);
        if (temp_periodData == null) {
            temp_periodData = _logic.getBlankData(year, month);
        }
        _periodData.addAll(temp_periodData);
    }

    private void showBackTodayButton(boolean isShow) {
        SwitchLogger.e(TAG, "showBackTodayButton: " + isShow);
        // The back-to-today bar and the two record rows are never visible together.
        if (isShow) {
            backTodayLayout.setVisibility(View.VISIBLE);
            periodRecord.setVisibility(View.GONE);
            symptomRecord.setVisibility(View.GONE);
        } else {
            backTodayLayout.setVisibility(View.GONE);
            periodRecord.setVisibility(View.VISIBLE);
            symptomRecord.setVisibility(View.VISIBLE);
        }
    }
 
}
