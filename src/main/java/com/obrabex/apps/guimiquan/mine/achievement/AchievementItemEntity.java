/*
 * Holds one achievement level: its level number, the count needed to earn it, the points it
 * rewards, and whether it is not earned, earned but not claimed, or claimed. The static helpers
 * turn a level number from 1 to 10 into a drawable id or a label, and they give a fallback for any
 * other value. The list adapter reads the state to choose between the grey "normal" icon and the
 * full icon and to set the reward button. compareTo orders entries by level only.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import com.obrabex.apps.guimishuo.R;

public class AchievementItemEntity implements Comparable<AchievementItemEntity> {
    /**
     * The three states run from not earned (0) to earned but unclaimed (1) to claimed (2);
     * setState does not check that a value is one of these.
     */
    public static final int STATE_NOT_OBTAIN = 0;   //未获得
    public static final int STATE_NOT_GET    = 1;   //未领取
    public static final int STATE_HAD_GET    = 2;   //已经领取
    private int level = 0;          //等级
    /**
     * Threshold shown to the user: a number of days for sign-in medals, or a number of love points
     * for love medals, as the adapter formats it.
     */
    private int requestCnt = 0;     //达到多少个或多少天 算获得成就勋章
    /**
     * Points granted when the reward is claimed.
     */
    private int rewardCnt = 0;      //奖励多少积分
    private int state = STATE_NOT_OBTAIN;        //状态
    
    
    //获取爱心成就勋章图标
    public static int getLoveLevelIcon(int level) {
        // Any level outside 1 to 10, including the default 0, falls through and returns 0, which
        // is not a real drawable id.
        int resId = 0;
        
        switch (level) {
        case 1:
            resId = R.drawable.achievement_icon_love_level_1;
            break;
        case 2:
            resId = R.drawable.achievement_icon_love_level_2;
            break;
        case 3:
            resId = R.drawable.achievement_icon_love_level_3;
            break;
        case 4:
            resId = R.drawable.achievement_icon_love_level_4;
            break;
        case 5:
            resId = R.drawable.achievement_icon_love_level_5;
            break;
        case 6:
            resId = R.drawable.achievement_icon_love_level_6;
            break;
        case 7:
            resId = R.drawable.achievement_icon_love_level_7;
            break;
        case 8:
            resId = R.drawable.achievement_icon_love_level_8;
            break;
        case 9:
            resId = R.drawable.achievement_icon_love_level_9;
            break;
        case 10:
            resId = R.drawable.achievement_icon_love_level_10;
            break;
        default:
            break;
        }
        
        return resId;
    }
    
    //获取爱心成就未领获的勋章图标
    public static int getLoveLevelNormalIcon(int level) {
        // Grey variant of getLoveLevelIcon with the same 1 to 10 range and the same 0 result for
        // other levels.
        int resId = 0;
        
        switch (level) {
        case 1:
            resId = R.drawable.achievement_icon_love_level_normal_1;
            break;
        case 2:
            resId = R.drawable.achievement_icon_love_level_normal_2;
            break;
        case 3:
            resId = R.drawable.achievement_icon_love_level_normal_3;
            break;
        case 4:
            resId = R.drawable.achievement_icon_love_level_normal_4;
            break;
        case 5:
            resId = R.drawable.achievement_icon_love_level_normal_5;
            break;
        case 6:
            resId = R.drawable.achievement_icon_love_level_normal_6;
            break;
        case 7:
            resId = R.drawable.achievement_icon_love_level_normal_7;
            break;
        case 8:
            resId = R.drawable.achievement_icon_love_level_normal_8;
            break;
        case 9:
            resId = R.drawable.achievement_icon_love_level_normal_9;
            break;
        case 10:
            resId = R.drawable.achievement_icon_love_level_normal_10;
            break;
        default:
            break;
        }
        
        return resId;
    }
    
    //获取签到成就勋章图标
    public static int getSignLevelIcon(int level) {
        // Sign-in counterpart of getLoveLevelIcon; levels outside 1 to 10 return 0.
        int resId = 0;
        
        switch (level) {
        case 1:
            resId = R.drawable.achievement_icon_sign_level_1;
            break;
        case 2:
            resId = R.drawable.achievement_icon_sign_level_2;
            break;
        case 3:
            resId = R.drawable.achievement_icon_sign_level_3;
            break;
        case 4:
            resId = R.drawable.achievement_icon_sign_level_4;
            break;
        case 5:
            resId = R.drawable.achievement_icon_sign_level_5;
            break;
        case 6:
            resId = R.drawable.achievement_icon_sign_level_6;
            break;
        case 7:
            resId = R.drawable.achievement_icon_sign_level_7;
            break;
        case 8:
            resId = R.drawable.achievement_icon_sign_level_8;
            break;
        case 9:
            resId = R.drawable.achievement_icon_sign_level_9;
            break;
        case 10:
            resId = R.drawable.achievement_icon_sign_level_10;
            break;
        default:
            break;
        }
        
        return resId;
    }
    
    //获取签到成就未领获的勋章图标
    public static int getSignLevelNormalIcon(int level) {
        // Sign-in icons for medals not yet earned; levels outside 1 to 10 return 0.
        int resId = 0;
        
        switch (level) {
        case 1:
            resId = R.drawable.achievement_icon_sign_level_normal_1;
            break;
        case 2:
            resId = R.drawable.achievement_icon_sign_level_normal_2;
            break;
        case 3:
            resId = R.drawable.achievement_icon_sign_level_normal_3;
            break;
        case 4:
            resId = R.drawable.achievement_icon_sign_level_normal_4;
            break;
        case 5:
            resId = R.drawable.achievement_icon_sign_level_normal_5;
            break;
        case 6:
            resId = R.drawable.achievement_icon_sign_level_normal_6;
            break;
        case 7:
            resId = R.drawable.achievement_icon_sign_level_normal_7;
            break;
        case 8:
            resId = R.drawable.achievement_icon_sign_level_normal_8;
            break;
        case 9:
            resId = R.drawable.achievement_icon_sign_level_normal_9;
            break;
        case 10:
            resId = R.drawable.achievement_icon_sign_level_normal_10;
            break;
        default:
            break;
        }
        
        return resId;
    }
    
    //获取等级文本
    public static String getLevelStr(int level) {
        String str = "";
        
        switch (level) {
        case 1:
            str = "一级勋章";
            break;
        case 2:
            str = "二级勋章";
            break;
        case 3:
            str = "三级勋章";
            break;
        case 4:
            str = "四级勋章";
            break;
        case 5:
            str = "五级勋章";
            break;
        case 6:
            str = "六级勋章";
            break;
        case 7:
            str = "七级勋章";
            break;
        case 8:
            str = "八级勋章";
            break;
        case 9:
            str = "九级勋章";
            break;
        case 10:
            str = "十级勋章";
            break;
        default:
            // Any other level, including an entity left at level 0, is labelled as "not yet
            // obtained" rather than given a rank.
            str = "暂未获取";
            break;
        }
        
        return str;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRequestCnt() {
        return requestCnt;
    }

    public void setRequestCnt(int requestCnt) {
        this.requestCnt = requestCnt;
    }

    public int getRewardCnt() {
        return rewardCnt;
    }

    public void setRewardCnt(int rewardCnt) {
        this.rewardCnt = rewardCnt;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Entries are ordered by level alone, so state and counts are ignored. For example, level 3
     * compared with level 7 gives 3 - 7 = -4, so level 3 sorts first; two entries with the same
     * level compare as 0.
     */
    @Override
    public int compareTo(AchievementItemEntity another) {
        return this.level - another.level;
    }

}
