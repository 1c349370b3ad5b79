/*
 * Plain holder for one user's zone profile, read field by field by ZoneHeadView.setView.
 */
package com.obrabex.apps.guimiquan.zone;

public class ZoneEntity {
    public String uid;
    public String name;// 用户昵称
    public String icon;
    public int age;
    public String reMarkName;
    public String birth;
    public String gmId;
    public int level;
    public String cityCode;
    /**
     * Coordinates start at Double.MAX_VALUE instead of 0, so an unset location differs from a real
     * 0,0 point.
     */
    public double lng = Double.MAX_VALUE;
    public double lat = Double.MAX_VALUE;
    public String distance;
    /**
     * Starts empty, which ZoneHeadView shows as its placeholder signature text.
     */
    public String keyWord = "";
    public int topicNum;
    public int scoreNum;
    public int heartNum;
    public int signNum;
    public GuimiShop guimiShop; //蜜店信息
    public boolean isSeller; //是卖家
    public boolean isWaiting; //我是否待处理的求加好友
    public boolean isRefuseFriend; //对方拒绝我的求加好友 我可以继续向对方发起求加好友
    public boolean isBusiness;
    public boolean isMyFriend;
    public String time;
    public boolean isInMyBlackList; // 我是否把他拉黑
    public boolean isInHisBlackList; // 我是否被他拉黑
}
