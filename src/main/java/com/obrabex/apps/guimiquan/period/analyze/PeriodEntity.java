/*
 * Holds one analysis row: a start label, a cycle length and a duration. The constructor takes the
 * cycle before the duration.
 */
package com.obrabex.apps.guimiquan.period.analyze;

public class PeriodEntity {
    
    private String periodBegin  = null;
    private int periodCycle     = 0;
    private int periodDuration  = 0;
    
    public PeriodEntity( String periodBegin, int periodCycle, int periodDuration  ){
        this.periodBegin = periodBegin;
        this.periodCycle = periodCycle;
        this.periodDuration = periodDuration;
    }

    public int getPeriodDuration() {
        return periodDuration;
    }

    public String getPeriodBegin() {
        return periodBegin;
    }

    public int getPeriodCycle() {
        return periodCycle;
    }

}
