/*
 * Shared base for the shop-info forms. The setters store the edited name, phone, QQ and
 * description. Each subclass's submit checks those values through the judge methods before
 * sending, and reports the outcome through SubmitCB.
 */
package com.obrabex.apps.guimiquan.mine.shop.business;

public abstract class MineInfoShopEditBaseBussiness {
    
    public static final int RET_SUBMIT_REGISTERED = 72;     //店铺已申请注册
    public static final int RET_SUBMIT_NAME_FAIL = 63;     //店名称填写错误
    
    protected String _name;
    protected String _phone;
    protected String _qq;
    protected String _words;

    
    /**
     * Change submits call onNullChange when nothing differs, and register submits call onCancel
     * when a field is missing.
     */
    public static interface SubmitCB{
        void onSucc();
        void onFail(int ret);
        void onCancel();
        void onNullChange();
    }
    
    public void setName(String name){
        _name = name;
    }
    
    public void setPhone(String phone){
        _phone = phone;
    }
    
    public void setQQ(String qq){
        _qq = qq;
    }
    
    public void setWords(String words){
        _words = words;
    }
    
    public abstract void submit(SubmitCB callback);
    
    protected abstract boolean judgeParams();
    protected abstract boolean judgeName();
    protected abstract boolean judgePhone();
    protected abstract boolean judgeQQ();
    protected abstract boolean judgeWords();
    
}
