/*
 * Registers the user's shop using the four fields set through the base class. submit requires
 * name, phone, QQ and description to be non-empty; otherwise it calls onCancel and makes no
 * request. A successful request writes the fields into MineInfoModel and asks it to resync from
 * the network before calling onSucc. The already-registered error also triggers a resync before
 * onFail.
 */
package com.obrabex.apps.guimiquan.mine.shop.business;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.accountSystem.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoShopRegisterBussiness extends MineInfoShopEditBaseBussiness{
    
    public static final String URL_REGISTER_SHOP = ServerCfg.HOST + "/mobi/v4/user/business_register.json";
    
    private Context _context;
    
    /**
     * The context is kept for the login lookup and the HTTP helper.
     */
    public MineInfoShopRegisterBussiness(Context context){
        _context = context;
    }

    @Override
    public void submit(final SubmitCB callback) {
        if(!judgeParams()){
            callback.onCancel();
            return;
        }
        
        HttpRequestHelper.Callback requestCallback = new HttpRequestHelper.Callback() {
            
            // Writes the submitted values locally, then requests a network resync with a null
            // callback, so nothing here waits for that sync's result.
            @Override
            public void onSuccess(Object data) {
                //写入账户信息
                MineInfoModel.instance().setShopInfo(_name, _phone, _qq, _words);
                //更新账户信息
                MineInfoModel.instance().syncInfoFromNetwork(null);
                //提醒注册成功
                callback.onSucc();
            }
            
            @Override
            public void onError(int ret) {
                // Only code 72 gets extra handling, and every error code, 72 included, still
                // reaches onFail.
                switch(ret){
                case RET_SUBMIT_REGISTERED:
                    //店铺已申请注册，更新账户信息
                    MineInfoModel.instance().syncInfoFromNetwork(null);
                    break;
                }
                
                //处理错误码
                callback.onFail(ret);
            }
            
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
        };
        
        HttpRequestHelper requestHelper = new HttpRequestHelper(_context, requestCallback);
        requestHelper.startGetting(URL_REGISTER_SHOP, getSubmitParams());
    }

    @Override
    protected boolean judgeParams() {
        // Evaluation stops at the first empty field: with an empty phone, judgeQQ and judgeWords
        // never run.
        return judgeName() && judgePhone() && judgeQQ() && judgeWords();
    }

    @Override
    protected boolean judgeName() {
        if(_name != null && _name.length() > 0){
            return true;
        }
        return false;
    }

    @Override
    protected boolean judgePhone() {
        if(_phone != null && _phone.length() > 0){
            return true;
        }
        return false;
    }

    @Override
    protected boolean judgeQQ() {
        if(_qq != null && _qq.length() > 0){
            return true;
        }
        return false;
    }

    @Override
    protected boolean judgeWords() {
        if(_words != null && _words.length() > 0){
            return true;
        }
        return false;
    }
    
    private Map<String,String> getSubmitParams(){
        
        // Unlike the change form, every field is sent together with the account's auth and pauth,
        // in a map built fresh on each call.
        Map<String,String> params = new HashMap<String,String>();
        LoginBusiness business = new LoginBusiness(_context);
        Account account = business.getAccount();
        String auth = account.getAuth();
        String pauth = account.getPauth();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("businessman", _name);
        params.put("phone", _phone);
        params.put("qq", _qq);
        params.put("productDesc", _words);
        return params;
    }

}
