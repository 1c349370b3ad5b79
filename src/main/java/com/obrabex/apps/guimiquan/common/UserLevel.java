/*
 * Turns a numeric user level into display forms: an HTML font fragment with a level-band colour
 * and title, and a drawable id for the level icon. Levels 1 to 10 each have their own title and
 * icon.
 */
package com.obrabex.apps.guimiquan.common;

import com.obrabex.apps.guimishuo.R;

public class UserLevel {
	

	public static String getLevelHtmlText(int level) {
	    StringBuffer levelColorText = new StringBuffer();
	    String color = "";
	    // Level 5 or below, including 0 and negatives, gets the first colour, 6 to 8 gets the
	    // second, and 9 and up gets the third. For example, level 7 yields the second colour with
	    // the title 气质美人 inside a font tag.
	    if(level <= 5) {
	    	color = "#c56b44";
	    }else if(level > 5 && level <= 8) {
	    	color = "#ff4a9b";
	    }else{
	    	color = "#814aff";
	    }
	    levelColorText.append("<font color= '" + color + "'>" + getUserLevelName(level) + "</font>");
	    return levelColorText.toString();
	}
	
	/**
	 * 获取用户的等级的称谓
	 */
	private static String getUserLevelName(int level) {
		// The starting value doubles as the fallback, so any level outside 1 to 10 gets the same
		// title as level 1.
		String nameLevel = "一级美人";
        switch(level) {
        case 1:
	        nameLevel = "一级美人";
	        break;
	        
        case 2:
        	nameLevel = "二级美人";
	        break;
	        
        case 3:
        	nameLevel = "三级美人";
	        break;
	        
        case 4:
        	nameLevel = "四级美人";
	        break;
	        
        case 5:
        	nameLevel = "五级美人";
	        break;
	        
        case 6:
        	nameLevel = "优雅美人";
	        break;
	        
        case 7:
        	nameLevel = "气质美人";
	        break;
	        
        case 8:
        	nameLevel = "超级美人";
	        break;
	        
        case 9:
        	nameLevel = "天仙美人";
	        break;
	        
        case 10:
        	nameLevel = "十全美人";
	        break;
	        
        }
        return nameLevel;
	}

	public static int getLevImageSourse(int lev) {
        switch (lev) {
        
        case 1:
            return R.drawable.mine_icon_level_1;
            
        case 2:
            return R.drawable.mine_icon_level_2;
            
        case 3:
            return R.drawable.mine_icon_level_3;
            
        case 4:
            return R.drawable.mine_icon_level_4;
            
        case 5:
            return R.drawable.mine_icon_level_5;
            
        case 6:
            return R.drawable.mine_icon_level_6;
            
        case 7:
            return R.drawable.mine_icon_level_7;
            
        case 8:
            return R.drawable.mine_icon_level_8;
            
        case 9:
            return R.drawable.mine_icon_level_9;
            
        case 10:
            return R.drawable.mine_icon_level_10;
            
        // Levels outside 1 to 10 map to the empty drawable rather than failing.
        default:
            return R.drawable.empty;
        }
            
    }
}
