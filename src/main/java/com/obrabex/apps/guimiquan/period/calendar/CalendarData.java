/*
 * Pairs a list of calendar day cells with the adapter that draws them. setData replaces only this
 * holder's reference and does not touch the adapter.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import java.util.List;

public class CalendarData {
    
    private List<PeriodDetailData> data          = null;
    private PeriodDetailAdapter adapter        = null;
    
    public CalendarData( List<PeriodDetailData> data , PeriodDetailAdapter adapter ){
        this.data       = data;
        this.adapter    = adapter;
    }

    public List<PeriodDetailData> getData() {
        return data;
    }
    
    public PeriodDetailAdapter getAdapter(){
        return adapter;
    }
    
    public void setData(List<PeriodDetailData> data){
        this.data = data;
    }
}
