/*
 * AchievementLoveEntity is a plain holder for love achievement figures, filled by
 * AchievementLogic's parsers and read by the love dialog. Every int starts at 0 and the item list
 * starts null; which fields are set depends on the parser used.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import java.util.ArrayList;

public class AchievementLoveEntity {
    private int recvedLimit = 0;
    private int sentLimit = 0;
    private int curLevel = 0;
    /**
     * Stored, not derived: parseAchievementLoveData sets it to received plus sent, but
     * parseLoveData never sets it, so it stays 0 there.
     */
    private int loveTotalCnt = 0;
    private int loveReceiveCnt = 0;
    private int loveSendCnt = 0;
    private int numNeedToUpgrade = 0;
    
    /**
     * Null unless parseAchievementLoveData set it; when it is set, it holds the items already
     * sorted by parseAchievement.
     */
    private ArrayList<AchievementItemEntity> achievementItemEntities;

    public int getRecvedLimit() {
        return recvedLimit;
    }

    public void setRecvedLimit(int recvedLimit) {
        this.recvedLimit = recvedLimit;
    }

    public int getSentLimit() {
        return sentLimit;
    }

    public void setSentLimit(int sentLimit) {
        this.sentLimit = sentLimit;
    }

    public int getCurLevel() {
        return curLevel;
    }

    public void setCurLevel(int curLevel) {
        this.curLevel = curLevel;
    }

    public int getLoveTotalCnt() {
        return loveTotalCnt;
    }

    public void setLoveTotalCnt(int loveTotoalCnt) {
        this.loveTotalCnt = loveTotoalCnt;
    }

    public int getLoveReceiveCnt() {
        return loveReceiveCnt;
    }

    public void setLoveReceiveCnt(int loveReceiveCnt) {
        this.loveReceiveCnt = loveReceiveCnt;
    }

    public int getLoveSendCnt() {
        return loveSendCnt;
    }

    public void setLoveSendCnt(int loveSendCnt) {
        this.loveSendCnt = loveSendCnt;
    }

    public ArrayList<AchievementItemEntity> getAchievementItemEntities() {
        return achievementItemEntities;
    }


    public void setAchievementItemEntities(
            ArrayList<AchievementItemEntity> achievementItemEntities) {
        this.achievementItemEntities = achievementItemEntities;
    }


    public int getNumNeedToUpgrade() {
        return numNeedToUpgrade;
    }


    public void setNumNeedToUpgrade(int numNeedToUpgrade) {
        this.numNeedToUpgrade = numNeedToUpgrade;
    }
}
