/*
 * Decides which shop fields the user changed and sends only those to the save-info endpoint. The
 * constructor records the shop's currently stored name, phone, QQ and description. Callers then
 * set the edited values through the base class setters and call submit. submit runs judgeParams,
 * which rebuilds the request map with the account's auth and pauth and adds a field only when it
 * is non-empty and differs from the stored value. When nothing changed, the callback gets
 * onNullChange and no request is sent.
 */
package com.obrabex.apps.guimiquan.mine.shop.business;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoShopChangeBussiness extends MineInfoShopEditBaseBussiness{
    
    private static final String URL_SUBMIT = ServerCfg.HOST + "/mobi/v2/user/save_info.json";
    
    /**
     * Values the shop had before editing; an edit equal to one of these counts as unchanged.
     */
    private String _currentName;
    private String _currentPhone;
    private String _currentQQ;
    private String _currentWords;
    
    private Map<String, String> _params;
    
    private Context _context;
    
    public MineInfoShopChangeBussiness(Context context, String name, String phone, String qq, String words){
        _context = context;
        initInfo(name, phone, qq, words);
    }
    
    private void initInfo(String name, String phone, String qq, String words){
        _currentName = name;
        _currentPhone = phone;
        _currentQQ = qq;
        _currentWords = words;
    }
    
    
    @Override
    public void submit(final SubmitCB callback) {
        
        // judgeParams has to run here because it also fills _params, and getSumbitParams only
        // returns what judgeParams built.
        if(!judgeParams()){
            //没有内容改变
            callback.onNullChange();
            return;
        }
        
        HttpRequestHelper.Callback requestCallback = new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object data) {
                //提醒修改成功
                callback.onSucc();
            }
            
            @Override
            public void onError(int ret) {
                //处理错误码
                callback.onFail(ret);
                
            }
            
            // Returning null means no parsed body is passed on; onSuccess ignores its argument
            // anyway.
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
        };
        
        HttpRequestHelper requestHelper = new HttpRequestHelper(_context, requestCallback);
        requestHelper.startGetting(URL_SUBMIT, getSumbitParams());
    }


    @Override
    protected boolean judgeParams() {
        boolean isChange = false;
        // Each call starts from a fresh map, so keys from an earlier submit are dropped and a
        // field changed back to its stored value is no longer sent. Example: with a stored phone
        // of 123, an edited phone of 456 and an unchanged name, the map holds only auth, pauth and
        // phone=456.
        resetParams();
        if(judgeName()){
            isChange = true;
            setParams("businessman", _name);
        }
        if(judgePhone()){
            isChange = true;
            setParams("phone", _phone);
        }
        
        if(judgeQQ()){
            isChange = true;
            setParams("qq", _qq);
        }
        
        if(judgeWords()){
            isChange = true;
            setParams("productDesc", _words);
        }

        return isChange;
    }

    @Override
    protected boolean judgeName() {
        // Null or empty input counts as no change, so this form cannot clear a stored field.
        if(_name != null && _name.length() > 0 && !_name.equals(_currentName)){
            return true;
        }
        return false;
    }

    @Override
    protected boolean judgePhone() {
        if(_phone != null && _phone.length() > 0 && !_phone.equals(_currentPhone)){
            return true;
        }
        return false;
    }

    @Override
    protected boolean judgeQQ() {
        if(_qq != null && _qq.length() > 0 && !_qq.equals(_currentQQ)){
            return true;
        }
        return false;
    }

    @Override
    protected boolean judgeWords() {
        if(_words != null && _words.length() > 0 && !_words.equals(_currentWords)){
            return true;
        }
        return false;
    }
    
    
    private void resetParams(){
        _params = new HashMap<String, String>();
        LoginBusiness business = new LoginBusiness(_context);
        String auth = business.getAccount().getAuth();
        String pauth = business.getAccount().getPauth();
        _params.put("auth", auth);
        _params.put("pauth", pauth);
    }
    
    private void setParams(String key, String value){
        // Covers a call made before any resetParams by first creating the map with the auth keys.
        if(_params == null){
            resetParams();
        }
        _params.put(key, value);
    }
    
    private Map<String,String> getSumbitParams(){
        return _params;
    }
    
}
