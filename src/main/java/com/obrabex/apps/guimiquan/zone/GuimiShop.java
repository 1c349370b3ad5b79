/*
 * Holds one shop's id, name, talkable flag, status and icon as public fields. The constructor
 * stores the icon URL only after rewriting it with GmqUrlUtil.getSizeUrl(shopIcon, 1).
 */
package com.obrabex.apps.guimiquan.zone;

import com.obrabex.apps.guimiquan.util.GmqUrlUtil;

public class GuimiShop {
    public String shopId;
    public String shopIcon;
    public String shopName;
    public boolean talkable; 
    public int status;
    
    public GuimiShop(String shopName, String shopId, String shopIcon,
            boolean talkable, int status) {
        super();
        this.shopName = shopName;
        this.shopId = shopId;
        this.talkable = talkable;
        this.status = status;
        this.shopIcon = GmqUrlUtil.getSizeUrl(shopIcon, 1);
    }
    
}
