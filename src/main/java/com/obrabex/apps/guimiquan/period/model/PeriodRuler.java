/*
 * Holds stateless range and ordering rules for period data, each returning PeriodModel.RET_SUCC or
 * the code of the first rule that fails. The scalar checks cover cycle length and duration. The
 * date checks decide whether a period's start or end may move, and the neighbour check tests a
 * period against the ones before and after it.
 */
package com.obrabex.apps.guimiquan.period.model;

public class PeriodRuler {

    /** 检查生理期是否正确
     * @param date 开始时间 {@link VDate}
     * @param duration 经期时间
     * @param cyclePeriod 经期周期
     * @return 成功返回RET_SUCC，失败返回其他
     */
    public static int checkPeriod(VDate date, int duration, int cyclePeriod)
    {
        // check cyclePeriod
        int ret = checkCyclePeriod(cyclePeriod);
        // The cycle is checked before the duration, so when both are out of range the cycle code
        // is returned; the date is not examined.
        if (ret != PeriodModel.RET_SUCC) {
            return ret;
        }

        ret = checkDuration(duration);
        if (ret != PeriodModel.RET_SUCC) {
            return ret;
        }

        return PeriodModel.RET_SUCC;
    }

    /** 检查经期周期
     * @param cyclePeriod 经期周期
     * @return 成功返回RET_SUCC,失败返回其他
     */
    public static int checkCyclePeriod(int cyclePeriod)
    {
        // check cyclePeriod
        if (cyclePeriod < 15 || cyclePeriod > 100) {
            // Inclusive range 15..100: 15 and 100 pass, while 14 and 101 give
            // RET_CYCLEPERIOD_OVER.
            return PeriodModel.RET_CYCLEPERIOD_OVER;
        }

        return PeriodModel.RET_SUCC;
    }

    /** 检查经期时间
     * @param duration 经期时间
     * @return 成功返回RET_SUCC,失败返回其他
     */
    public static int checkDuration(int duration)
    {
        // check duration
        if (duration < 2 || duration > 14) {
            // Inclusive range 2..14 days: 1 and 15 give RET_DURATION_OVER.
            return PeriodModel.RET_DURATION_OVER;
        }

        return PeriodModel.RET_SUCC;
    }

    public static int checkSetStartDate(VPeriod period, VDate startDate,
                                        int defaultDuration) {
        // check start date
        int back = PeriodModel.RET_SUCC;
        // Moving the start earlier by more than 14 - defaultDuration days fails, and so does
        // moving it later by more than defaultDuration - 1; with defaultDuration 5 that allows up
        // to 9 days earlier or 4 days later.
        int internalDay = VDate.getDuration(period.getStartDate(), startDate);
        // 经期开始时间
        if (period.getStartDate().compare(startDate)>0) {
            if (internalDay > (14 - defaultDuration)) {
                back = PeriodModel.RET_SET_START_OVER;
                return back;
            }
        } else {
            if (internalDay > (defaultDuration - 1)) {
                back = PeriodModel.RET_SET_START_OVER;
                return back;
            }
        }

        // The new start must also leave 1..13 days to the current end date, otherwise
        // RET_SET_END_OVER.
        int internalDay2 = VDate.getDuration(startDate, period.getEndDate());
        if (internalDay2 < 1 || internalDay2 > 13) {
            back = PeriodModel.RET_SET_END_OVER;
        }

        return back;
    }

    public static int checkSetEndDate(VPeriod period, VDate endDate) {
        int back = PeriodModel.RET_SUCC;
        // The end must lie 1..13 days from the start; a gap of 0 or 14 gives RET_SET_END_OVER.
        int internalDay = VDate.getDuration(period.getStartDate(), endDate);
        if (internalDay < 1 || internalDay > 13) {
            back = PeriodModel.RET_SET_END_OVER;
        }

        return back;
    }

    /**
     * Either neighbour may be null, which skips its checks; the first rule broken decides the
     * returned code.
     */
    public static int checkPeriod(VPeriod targetVPeriod,VPeriod beforeVPeriod,VPeriod lastVPeriod,
                                  int defaultDuration)
    {
        int ret=PeriodModel.RET_SUCC;
        if(targetVPeriod.getDuration()>14)
        {
            ret=PeriodModel.RET_PERIOD_DURATION_OVER;
            return ret;
        }

        //与前一次的经期比较
        if(beforeVPeriod!=null)
        {
            // The previous period's end must be strictly before the target start, and then at
            // least 6 days before it.
            if(beforeVPeriod.getEndDate().compare(targetVPeriod.getStartDate())>=0)
            {
                ret=PeriodModel.RET_PREIOD_SORT_WRONG;
                return ret;
            }

            int dday =VDate.getDuration(beforeVPeriod.getEndDate(), targetVPeriod.getStartDate());

            if( dday < 6)
            {
                ret = PeriodModel.RET_PERIOD_MORE;
                return ret;
            }
        }

        //与后一次的经期比较
        if(lastVPeriod!=null)
        {
            if(targetVPeriod.getEndDate().compare(lastVPeriod.getStartDate())>=0)
            {
                ret=PeriodModel.RET_PREIOD_SORT_WRONG;
                return ret;
            }

            //和后一次经期的开始日期比较
            int dday =VDate.getDuration(targetVPeriod.getStartDate(),
                    lastVPeriod.getStartDate());
            // Start-to-start spacing must reach defaultDuration + 5; with 5 that is 10 days, so a
            // next period starting 9 days later gives RET_PERIOD_MORE.
            if( dday < defaultDuration+5)
            {
                ret = PeriodModel.RET_PERIOD_MORE;
                return ret;
            }

            // Separately, the target's end must be at least 6 days before the next period starts.
            dday= VDate.getDuration(targetVPeriod.getEndDate(),
                    lastVPeriod.getStartDate());
            if( dday < 6)
            {
                ret = PeriodModel.RET_PERIOD_MORE;
                return ret;
            }
        }
        return ret;
    }

}
