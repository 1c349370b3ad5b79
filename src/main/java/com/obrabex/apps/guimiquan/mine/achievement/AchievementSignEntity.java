/*
 * Carries the sign-in achievement data that SignAchievementActivity gets back from the parse step:
 * the current level, the total days signed in, the days still needed for the next level, and the
 * per-level items it lists.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import java.util.ArrayList;

public class AchievementSignEntity {
	private int curLevel = 0;
	private int signCnt = 0;
	private int numNeedToUpdate = 0;
	/**
	 * Stays null until set; SignAchievementActivity reads element curLevel, or element 9 once
	 * curLevel is 10 or more.
	 */
	private ArrayList<AchievementItemEntity> achievementItemEntities = null;
	
	public int getCurLevel() {
		return curLevel;
	}
	public void setCurLevel(int curLevel) {
		this.curLevel = curLevel;
	}
	public int getSignCnt() {
		return signCnt;
	}
	public void setSignCnt(int signCnt) {
		this.signCnt = signCnt;
	}
	public ArrayList<AchievementItemEntity> getAchievementItemEntities() {
		return achievementItemEntities;
	}
	public void setAchievementItemEntities(
			ArrayList<AchievementItemEntity> achievementItemEntities) {
		this.achievementItemEntities = achievementItemEntities;
	}
	public int getNumNeedToUpdate() {
		return numNeedToUpdate;
	}
	public void setNumNeedToUpdate(int numNeedToUpdate) {
		this.numNeedToUpdate = numNeedToUpdate;
	}
}
