/*
 * Post list for one shop channel category, built on CommonListActivity. The category id and name
 * come from the launching intent, and the id is sent as the fid request parameter. The title bar's
 * menu button is turned into a post button, and tapping it starts a post in that category through
 * ShopAddPostLogic, flagged as coming from the channel.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonListActivity;
import com.obrabex.apps.guimishuo.R;

import java.util.HashMap;
import java.util.Map;

public class ShopChannelCommonActivity extends CommonListActivity {

    /**
     * 当前分类
     */
    private String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageButton btnMenu = (ImageButton) findViewById(R.id.common_activity_new_title_btn_menu);
        btnMenu.setImageResource(R.drawable.title_btn_post_shop_selector);
    }

    @Override
    protected void setData() {
        String name = getIntent().getStringExtra("name");
        // Kept in the field because menuClick later passes it on as the post category; it is null
        // if the intent has no classId extra.
        classId = getIntent().getStringExtra("classId");
        int cacheScope = 8;
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("fid", classId);
        // Both setup steps run before super.setData gets the title, the fid parameter and cache
        // scope 8; showCache and dataRefresh are called only after it.
        deadListNameAdd = classId;
        lockFistPullDown();
        super.setData(name, paramsMap, cacheScope, true);
        showCache();
        dataRefresh();
    }    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the base class twice: the plain override first, then returnMainEntity
        // with the key mainEntity.
        super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
    }
    
    @Override
    protected void menuClick() {
        LoginBusiness loginBusiness = new LoginBusiness(this);
        if (loginBusiness.isLogon()) {
            MtaNewCfg.count(this, "v180_post_button", "button_taohuo");
            ShopAddPostLogic.initShopAddPostLogic().publishPostBusiness(this,classId,false,null,true);
        } else {
            loginBusiness.showLoginDialog(null);
        }
    }
}
