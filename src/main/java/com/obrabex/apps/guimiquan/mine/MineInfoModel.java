/*
 * Keeps one process-wide copy of the signed-in user's profile, shop details and counters, persists
 * it in a key-value store and refreshes it from the server. init() opens the store for a uid and
 * loads any cached copy for that same uid; syncInfoFromNetwork() then fetches fresh data on a
 * background thread, writes it into the fields, saves it to the store and reports back through a
 * Handler. Every getter reads the same singleton fields, and getDataSource() tells callers whether
 * those fields came from the store or the network. close() shuts the store, and the next init()
 * reopens it.
 */
package com.obrabex.apps.guimiquan.mine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.kvDb.KvDb;
import com.obrabex.libs.kvDb.KvDbCfg;
import com.obrabex.libs.kvDb.MetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息缓存model
 * 
 */
public class MineInfoModel {
    /**
     * Marks an age that neither the store nor the server has supplied yet; clearInfo() resets the
     * age to this value.
     */
    public static final int AGE_NONE = -1;
    /**
     * The server's punishStatus is stored unchanged and compared against these values by callers
     * of getPunishStatus().
     */
    public static final int PUNISH_STATUS_NONE            = 0;
    public static final int PUNISH_STATUS_DISABLE         = 1; // 禁言
    public static final int PUNISH_STATUS_IN_BLACK_LIST   = 2; // 在黑名单中

    /**
     * Tracks where the current field values came from; hasData() accepts only the store or the
     * network values.
     */
    public static final int DATA_SOURCE_NONE              = 0;
    public static final int DATA_SOURCE_NETWORK           = 1;
    public static final int DATA_SOURCE_KV_DB             = 2;
    private static final String LOG_TAG = MineInfoModel.class.getSimpleName();
    /**
     * Message codes the worker thread posts to the Handler in syncInfoFromNetwork().
     */
    private static final int GET_INFO_SUCC = 0;
    private static final int GET_INFO_FAIL = 1;
    /**
     * Both methods run on the thread whose Looper backs the Handler in syncInfoFromNetwork(),
     * except onError() when the network is down, which runs at once on the caller's thread.
     */
    public static interface Callback {
        void onComplete();
        void onError();
    }
    
    /**
     * Key names in the store. The uid entry is written with the profile so a cached copy can be
     * matched to the signed-in user.
     */
    private static final String KV_DB_KEY_UID               = "uid";
    private static final String KV_DB_KEY_GM_ID             = "guimiId";
    private static final String KV_DB_KEY_NAME              = "name";
    private static final String KV_DB_KEY_ICON              = "icon";
    private static final String KV_DB_KEY_SIGN              = "sign";
    private static final String KV_DB_KEY_COIN              = "coin";
    private static final String KV_DB_KEY_LEVEL             = "level";
    private static final String KV_DB_KEY_HEART_NUM         = "heart_num";
    private static final String KV_DB_KEY_TOPIC_HEART_NUM   = "topic_heart_num";
    private static final String KV_DB_KEY_PUNISH_STATUS     = "punish_status";
    private static final String KV_DB_KEY_AGE               = "age";
    private static final String KV_DB_KEY_BIRTH             = "birth";
    private static final String KV_DB_KEY_HOMETOWN          = "hometown";
    private static final String KV_DB_KEY_HOMETOWN_CODE     = "hometown_code";
    private static final String KV_DB_KEY_ISSHOP            = "is_shop";
    private static final String KV_DB_KEY_SHOP_NAME         = "shop_name";
    private static final String KV_DB_KEY_SHOP_PHONE        = "shop_phone";
    private static final String KV_DB_KEY_SHOP_QQ           = "shop_qq";
    private static final String KV_DB_KEY_SHOP_WORDS        = "shop_words";
    private static final String KV_DB_KEY_SHOP_SELLER       = "shop_seller";
    private static final String KV_DB_KEY_SHOP_SELLER_ID    = "shop_seller_id";
    private static final String KV_DB_KEY_SHOP_SELLER_NAME  = "shop_seller_name";
    private static final String KV_DB_KEY_SHOP_SELLER_ICON  = "shop_seller_icon";
    private static final String KV_DB_KEY_SIGN_CNT          = "sign_cnt";
    private static final String KV_DB_KEY_TOPIC_CNT         = "topic_cnt";
    private static final String KV_DB_KEY_LOVE_CNT          = "love_cnt";
    
    /**
     * The profile request URL; the request sends the auth and pauth tokens as query parameters.
     */
    private static final String GET_INFO_URL = ServerCfg.HOST + "/mobi/v1/entry.json";
    
    private static MineInfoModel _instance = null;
    
    private String _uid = "";
    private String _gmId = "";
    private String _name = "";
    private String _icon = "";
    private String _sign = "";
    private int _coin = 0;
    private int _level = 0;
    private int _heartNum = 0;
    private int _topicHeartNum = 0;
    private int _punishStatus = 0;
    private int _age = AGE_NONE;
    private String _birth = "";
    private String _hometown = "";
    private String _hometownCode = "";
    /**
     * Held as a string; only the exact value "1" makes isShop() return true.
     */
    private String _isShop = "0";
    private String _shopName = "";
    private String _shopPhone = "";
    private String _shopQQ = "";
    private String _shopWords = "";
    
    private Context _context = null;
    private KvDb _kvDb = null;
    
    /**
     * Tokens kept from init() and sent with each profile request; they change only when init()
     * actually reinitializes.
     */
    private String _pauth = "";
    private String _auth = "";
    
    private int _dataSource = DATA_SOURCE_NONE;

    /**
     * Starts true so the first init() opens the store; the sync and setHasSigned methods do
     * nothing while it is true.
     */
    private boolean _dbClosed = true;
    
    /**
     * As with _isShop, only "1" makes isShopSeller() true; the server parser sets it to "" when
     * isSeller is absent.
     */
    private String _isShopSeller = "0";
    private String _shopSellerId = "";
    private String _shopSellerName = "";
    private String _shopSellerIcon = "";
    
    private int signCnt;
	private int loveCnt;
	private int hasSigned;
	private int topicCnt;

	// 成就领取状态
	private int achievementLoveUpdateLevel = 0; // 可领取状态
	private int achievementLoveNeedCnt = 0;     // 达成的心数
	private int achievementLoveRewardCnt = 0;   // 达成的奖励桂米数

    private MineInfoModel(){
    }
    
    /**
     * Lazily creates the single instance; synchronized so two threads cannot each create one.
     */
    public static synchronized MineInfoModel instance(){
        if(null == _instance){
            _instance = new MineInfoModel();
        }
        return _instance;
    }
    
    /**
     * Reinitializes when the store is closed, no context is held, either uid is null, or the uid
     * changes. For example, the first init(ctx, "42", ...) clears the fields because "" differs
     * from "42", opens the store and loads the cached profile. A second call with "42" while the
     * store is open does nothing, so the new tokens are ignored. After close(), init with "42"
     * reopens the store without clearing.
     */
    public synchronized void init(Context context, String uid, String pauth, String auth){  
        if((_dbClosed || null == _context || null == _uid || null == uid) || !_uid.equals(uid)){
            // Only a different (or null) uid wipes the fields, so reopening for the same user
            // keeps what is already in memory.
            if(null == _uid || !_uid.equals(uid)){
                clearInfo();
            }
            _context     = context;
            _uid         = uid;
            _pauth       = pauth;
            _auth        = auth;
            _kvDb        = new KvDb(_context, "kv_db_mine_personal_info", new KvDbCfg());
            _dbClosed    = false;
            syncInfoFromKvDb();//个人信息数据库

            // Set even when syncInfoFromKvDb() found nothing, so hasData() also depends on _name
            // being non-empty.
            _dataSource = DATA_SOURCE_KV_DB;
        }
    }
    
    public int getDataSource(){
        return _dataSource;
    }

    /**
     * Resets every profile field to its initial default except _uid, which init() sets right
     * after.
     */
    private void clearInfo(){
        _gmId = ""; _name = ""; _icon = ""; _sign = "";
        _coin = 0; _level = 0; _heartNum = 0; _topicHeartNum = 0; _punishStatus = 0;
        _age = AGE_NONE; _birth = ""; _hometown = ""; _hometownCode = "";
        _isShop = "0"; _shopName = ""; _shopPhone = ""; _shopQQ = ""; _shopWords = "";
        _isShopSeller = "0"; _shopSellerId = ""; _shopSellerName = ""; _shopSellerIcon = "";
        signCnt = 0; loveCnt = 0; hasSigned = 0; topicCnt = 0;
        achievementLoveUpdateLevel = 0; achievementLoveNeedCnt = 0; achievementLoveRewardCnt = 0;
    }
    
    /**
     * 同步到kv数据库
     */
    private synchronized void syncInfoToKvDb(){ 
        if(null == _kvDb){
            return;
        }
        
        // After close() any pending save is dropped, including one from a network reply that
        // arrives late.
        if(_dbClosed){
            SwitchLogger.d(LOG_TAG, "info modle kv db has closed, ignore get info return");
            return;
        }
        
        List<MetaData> metaDatas = new ArrayList<MetaData>();
        metaDatas.add(new MetaData(KV_DB_KEY_UID,   _uid));
        metaDatas.add(new MetaData(KV_DB_KEY_GM_ID,   _gmId));
        metaDatas.add(new MetaData(KV_DB_KEY_NAME,  _name));
        metaDatas.add(new MetaData(KV_DB_KEY_ICON,  _icon));
        metaDatas.add(new MetaData(KV_DB_KEY_SIGN,  _sign));
        metaDatas.add(new MetaData(KV_DB_KEY_COIN,  String.valueOf(_coin)));
        metaDatas.add(new MetaData(KV_DB_KEY_LEVEL, String.valueOf(_level)));
        metaDatas.add(new MetaData(KV_DB_KEY_HEART_NUM, String.valueOf(_heartNum)));
        metaDatas.add(new MetaData(KV_DB_KEY_TOPIC_HEART_NUM, String.valueOf(_topicHeartNum)));
        metaDatas.add(new MetaData(KV_DB_KEY_PUNISH_STATUS, String.valueOf(_punishStatus)));
        metaDatas.add(new MetaData(KV_DB_KEY_AGE, String.valueOf(_age)));
        metaDatas.add(new MetaData(KV_DB_KEY_BIRTH, _birth));
        metaDatas.add(new MetaData(KV_DB_KEY_HOMETOWN, _hometown));
        metaDatas.add(new MetaData(KV_DB_KEY_HOMETOWN_CODE, _hometownCode));
        metaDatas.add(new MetaData(KV_DB_KEY_ISSHOP, _isShop));
        metaDatas.add(new MetaData(KV_DB_KEY_SHOP_NAME, _shopName));
        metaDatas.add(new MetaData(KV_DB_KEY_SHOP_PHONE, _shopPhone));
        metaDatas.add(new MetaData(KV_DB_KEY_SHOP_QQ, _shopQQ));
        metaDatas.add(new MetaData(KV_DB_KEY_SHOP_WORDS, _shopWords));
        metaDatas.add(new MetaData(KV_DB_KEY_SHOP_SELLER, _isShopSeller));
        metaDatas.add(new MetaData(KV_DB_KEY_SHOP_SELLER_ID, _shopSellerId));
        metaDatas.add(new MetaData(KV_DB_KEY_SHOP_SELLER_NAME, _shopSellerName));
        metaDatas.add(new MetaData(KV_DB_KEY_SHOP_SELLER_ICON, _shopSellerIcon));
        metaDatas.add(new MetaData(KV_DB_KEY_SIGN_CNT, String.valueOf(signCnt)));
        metaDatas.add(new MetaData(KV_DB_KEY_LOVE_CNT, String.valueOf(loveCnt)));
        metaDatas.add(new MetaData(KV_DB_KEY_TOPIC_CNT, String.valueOf(topicCnt)));
        try {
            _kvDb.set(metaDatas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Counts a sign-in locally: the pre-increment raises signCnt in memory and writes only the new
     * count to the store, so 4 becomes 5 in both. With no store, or a closed one, neither the
     * count nor hasSigned changes.
     */
    public void setHasSigned() {
    	if(null == _kvDb){
            return;
        }
        
        if(_dbClosed){
            SwitchLogger.d(LOG_TAG, "info modle kv db has closed, ignore get info return");
            return;
        }
        
        _kvDb.set(KV_DB_KEY_SIGN_CNT, String.valueOf(++this.signCnt));
        this.hasSigned = 1;
	}

    /**
     * Loads the cached profile only if the stored uid equals the current _uid, so one account
     * never sees another's cached data.
     */
    private void syncInfoFromKvDb(){
        if(null == _kvDb){
            return;
        }
        
        if(_dbClosed){
            SwitchLogger.d(LOG_TAG, "info modle kv db has closed, ignore get info return");
            return;
        }
        
        // Used only to log how long the load took.
        long startTime = System.currentTimeMillis();
        String uidFromKvDb = _kvDb.get(KV_DB_KEY_UID);
        
        //个人信息数据库没有存储数据或者存储的数据的uid和当前登录的uid不一致
        if(null == uidFromKvDb || !uidFromKvDb.equals(_uid)){
            SwitchLogger.d(LOG_TAG, "sync mine info from kv db fail, _uid=" + _uid + ",uidFromKvDb=" + uidFromKvDb);
            return;
        }
        
        // All keys except the uid are read in one get() call.
        Map<String, String> datas = getDataFromDb();
        if (null == datas || datas.size() == 0) {
        	ULog.d("mine info data null....");
        	return;
        }
        
     // name,icon,sign,coin,level,heart_num,topic_heart_num,punish_status,age,birth,hometown,hometown_code,is_shop,shop_name,shop_phone,shop_qq,shop_words
        _name        = datas.get(KV_DB_KEY_NAME);//昵称
        _icon        = datas.get(KV_DB_KEY_ICON);//头像路径
        _sign        = datas.get(KV_DB_KEY_SIGN);
        _coin        = Integer.parseInt(datas.get(KV_DB_KEY_COIN));
        _level       = Integer.parseInt(datas.get(KV_DB_KEY_LEVEL));//等级
        _heartNum    = Integer.parseInt(datas.get(KV_DB_KEY_HEART_NUM));
        String topicHeartNumString    = datas.get(KV_DB_KEY_TOPIC_HEART_NUM);
        if(null != topicHeartNumString){
            _topicHeartNum = Integer.parseInt(topicHeartNumString);
        }
        String strPunishStatus = datas.get(KV_DB_KEY_PUNISH_STATUS);
        if(null != strPunishStatus){
            _punishStatus = Integer.parseInt(strPunishStatus);
        }
        String ageStr = datas.get(KV_DB_KEY_AGE);
        if (null != ageStr) {
        	_age = Integer.parseInt(ageStr);
        }
        String birthStr = datas.get(KV_DB_KEY_BIRTH);
        if (null != birthStr) {
        	_birth = birthStr;
        }
        String hometownStr = datas.get(KV_DB_KEY_HOMETOWN);
        if (null != hometownStr) {
        	_hometown = hometownStr;
        }
        String hometownCodeStr = datas.get(KV_DB_KEY_HOMETOWN_CODE);
        if (null != hometownCodeStr) {
        	_hometownCode = hometownCodeStr;
        }
        String isShopStr = datas.get(KV_DB_KEY_ISSHOP);
        if (null != isShopStr) {
        	_isShop = isShopStr;
        }
        String shopNameStr = datas.get(KV_DB_KEY_SHOP_NAME);
        if (null != shopNameStr) {
        	_shopName = shopNameStr;
        }
        String shopPhoneStr = datas.get(KV_DB_KEY_SHOP_PHONE);
        if (null != shopPhoneStr) {
        	_shopPhone = shopPhoneStr;
        }
        String shopQQStr = datas.get(KV_DB_KEY_SHOP_QQ);
        if (null != shopQQStr) {
        	_shopQQ = shopQQStr;
        }
        String shopWordsStr = datas.get(KV_DB_KEY_SHOP_WORDS);
        if (null != shopWordsStr) {
        	_shopWords = shopWordsStr;
        }
        
        String gmIdStr = datas.get(KV_DB_KEY_GM_ID);
        if (null != gmIdStr) {
        	_gmId = gmIdStr;
        }
        
        String isShopSellerStr = datas.get(KV_DB_KEY_SHOP_SELLER);
        if (null != isShopSellerStr) {
        	_isShopSeller = isShopSellerStr;
        }
        String shopSellerIdStr = datas.get(KV_DB_KEY_SHOP_SELLER_ID);
        if (null != shopSellerIdStr) {
        	_shopSellerId = shopSellerIdStr;
        }
        String shopSellerNameStr = datas.get(KV_DB_KEY_SHOP_SELLER_NAME);
        if (null != shopSellerNameStr) {
        	_shopSellerName = shopSellerNameStr;
        }
        String shopSellerIconStr = datas.get(KV_DB_KEY_SHOP_SELLER_ICON);
        if (null != shopSellerIconStr) {
        	_shopSellerIcon = shopSellerIconStr;
        }
        
        String signCntStr = datas.get(KV_DB_KEY_SIGN_CNT);
        // Unlike the fields above, these three use Integer.valueOf, which is unboxed into the int
        // fields.
        if (null != signCntStr) signCnt = Integer.valueOf(signCntStr);
        
        String loveCntStr = datas.get(KV_DB_KEY_LOVE_CNT);
        if (null != loveCntStr) loveCnt = Integer.valueOf(loveCntStr);
        
        String topicCntStr = datas.get(KV_DB_KEY_TOPIC_CNT);
        if (null != topicCntStr) topicCnt = Integer.valueOf(topicCntStr);
        
        // Reached only after a full load; init() also sets this value on its own.
        _dataSource = DATA_SOURCE_KV_DB;
        ULog.d("get user msg time=" + (System.currentTimeMillis() - startTime));

    }
    
    /**
     * Lists every profile key except the uid, which syncInfoFromKvDb() has already read and
     * checked; the getDataFromDb() callers then map each key back to its field.
     */
    private Map<String, String> getDataFromDb() {
    	List<String> keyList = new ArrayList<String>();
    	keyList.add(KV_DB_KEY_NAME);//昵称
    	keyList.add(KV_DB_KEY_ICON);//头像路径
    	keyList.add(KV_DB_KEY_SIGN);
    	keyList.add(KV_DB_KEY_COIN);
    	keyList.add(KV_DB_KEY_LEVEL);//等级
    	keyList.add(KV_DB_KEY_HEART_NUM);

    	keyList.add(KV_DB_KEY_TOPIC_HEART_NUM);
    	keyList.add(KV_DB_KEY_PUNISH_STATUS);

    	keyList.add(KV_DB_KEY_AGE);
    	keyList.add(KV_DB_KEY_BIRTH);
    	keyList.add(KV_DB_KEY_HOMETOWN);
    	keyList.add(KV_DB_KEY_HOMETOWN_CODE);
    	keyList.add(KV_DB_KEY_ISSHOP);
    	keyList.add(KV_DB_KEY_SHOP_NAME);
    	keyList.add(KV_DB_KEY_SHOP_PHONE);
    	keyList.add(KV_DB_KEY_SHOP_QQ);
    	keyList.add(KV_DB_KEY_SHOP_WORDS);
    	keyList.add(KV_DB_KEY_GM_ID);
    	
    	keyList.add(KV_DB_KEY_SHOP_SELLER);
    	keyList.add(KV_DB_KEY_SHOP_SELLER_ID);
    	keyList.add(KV_DB_KEY_SHOP_SELLER_NAME);
    	keyList.add(KV_DB_KEY_SHOP_SELLER_ICON);
    	
    	keyList.add(KV_DB_KEY_SIGN_CNT);
    	keyList.add(KV_DB_KEY_TOPIC_CNT);
    	keyList.add(KV_DB_KEY_LOVE_CNT);
    	
        String[] keys = new String[keyList.size()];
        keyList.toArray(keys);
        
        return _kvDb.get(keys);
    }
    
    /**
     * Copies the server's user object into the fields, including _uid from the id key. Each
     * getString or getInt throws JSONException on a missing key, which ends the parse and returns
     * false. Fields set before that point keep their new values.
     */
    private boolean parseGetInfoResponse(JSONObject user) {
    	try {
            _uid         = user.getString("id");

            _icon        = user.getString("icon");
            _name        = user.getString("nickname");
            _sign        = user.getString("about");
            _coin        = user.getInt("coin");
            _level       = user.getInt("level");
            _heartNum    = user.getInt("receiveGoodCounts");
            _topicHeartNum    = user.getInt("recvTopicGoodCounts");
            _punishStatus    = user.getInt("punishStatus");
            _age = user.getInt("age");
            _birth = user.getString("birth");
            _hometown = user.getString("hometown");
            _hometownCode = user.getString("hometownCode");
            _isShop = user.getString("isBusiness");
            // Without isSeller, _isShopSeller becomes "", so isShopSeller() reports false.
            if(user.has("isSeller")){
            	_isShopSeller = user.getString("isSeller");
            }else{
            	_isShopSeller = "";
            }
            // When extra or shopInfo is absent, the matching shop fields keep their previous
            // values rather than being cleared.
            if (user.has("extra")) {
            	JSONObject extra = user.getJSONObject("extra");
            	_shopName = extra.getString("businessman");
            	_shopPhone = extra.getString("phone");
            	_shopQQ = extra.getString("qq");
            	_shopWords = extra.getString("productDesc");
            }
            // Unlike the shop fields, guimiId is cleared to "" when absent.
            if (user.has("guimiId")) {
            	_gmId = user.getString("guimiId");
            } else {
            	_gmId = "";
            }
            if(user.has("shopInfo")){
            	JSONObject shopInfo = user.getJSONObject("shopInfo");
            	_shopSellerId = shopInfo.getString("id");
            	_shopSellerName = shopInfo.getString("name");
            	_shopSellerIcon = shopInfo.getString("icon");
            }
            this.loveCnt = user.getInt("totalGoodCount");
            this.signCnt = user.getInt("signCount");
            this.topicCnt = user.getInt("totalTopicCount");
            this.hasSigned = user.getInt("hasSignedToday");

            // 心数成就明细
            if (user.has("goodUpgrade")) {
                JSONObject goodUpgradeJson = user.optJSONObject("goodUpgrade");
                if (null != goodUpgradeJson) {
                    this.achievementLoveNeedCnt = goodUpgradeJson.getInt("needCnt");
                    this.achievementLoveRewardCnt = goodUpgradeJson.getInt("rewardCoin");
                    this.achievementLoveUpdateLevel = goodUpgradeJson.getInt("upgradeLevel");
                } else {
                    this.achievementLoveNeedCnt = 0;
                    this.achievementLoveRewardCnt = 0;
                    this.achievementLoveUpdateLevel = 0;
                }
            } else {
                this.achievementLoveUpdateLevel = 0;
            }
		} catch (JSONException e) {
			SwitchLogger.e(e);
			return false;
		}
        return true;
    }
    
    /**
     * Checks connectivity first and reports onError() right away when offline. Otherwise a worker
     * thread performs the HTTP GET and parses the reply, then posts a result code to the Handler
     * so the callback runs on the Handler's thread. A null callback is allowed and simply gets no
     * notice.
     */
    public void syncInfoFromNetwork(final Callback callback){
        if(!NetUtil.isConnected(_context)){                
            SwitchLogger.d(LOG_TAG, "syncInfoFromNetwork fail, network not connected");
            if(null != callback) {
                callback.onError();
            }
            return;
        }
        
        // Created with no Looper argument, so it binds to the calling thread's Looper; this method
        // must therefore be called on a thread that has one, such as the main thread.
        final Handler handler = new Handler(){
            public void handleMessage(Message msg){        
                switch(msg.what){
                case GET_INFO_FAIL:
                    if(null != callback){
                        callback.onError();
                    }
                    break;
                case GET_INFO_SUCC:
                    if(null != callback){
                        callback.onComplete();
                    }
                    break;
                }
            }
        };
        
        new Thread(){
            public void run(){
                // Reads the tokens from the fields on the worker thread, using the values held
                // when the thread runs.
                Map<String, String> params = new HashMap<String, String>();
                params.put("auth",   _auth);
                params.put("pauth",  _pauth);
                String result = GmqHttpUtil.get(_context, MineInfoModel.GET_INFO_URL, params);
                if(null == result){
                    SwitchLogger.e(LOG_TAG, "get info return null");
                    handler.sendEmptyMessage(GET_INFO_FAIL);
                    return;
                }
                SwitchLogger.d(LOG_TAG, "get info response=" + result); 
                try {
                    JSONObject retObj = new JSONObject(result);
                    int ret  = retObj.getInt("ret");
                    // Any ret other than 0 counts as failure, and the fields are left unchanged.
                    if(0 !=  ret){
                        handler.sendEmptyMessage(GET_INFO_FAIL);
                        return;
                    }
                    JSONObject data = retObj.getJSONObject("data");
                    if(null == data){
                        handler.sendEmptyMessage(GET_INFO_FAIL);
                        return;
                    }
                    JSONObject user = data.getJSONObject("user");
                    if(null == user){
                        handler.sendEmptyMessage(GET_INFO_FAIL);
                        return;
                    }
                    
                    // Persisting and switching the data source only happen after a full parse. The
                    // store is written before success is posted, so onComplete() runs after the
                    // save has been tried.
                    if(!parseGetInfoResponse(user)){
                        handler.sendEmptyMessage(GET_INFO_FAIL);
                        return;             
                    }
                    _dataSource = DATA_SOURCE_NETWORK;
                    syncInfoToKvDb();       
                    handler.sendEmptyMessage(GET_INFO_SUCC);
                } catch (JSONException e) {
                    SwitchLogger.e(e);
                    handler.sendEmptyMessage(GET_INFO_FAIL);
                    return;
                }
            }
        }.start();
    }
    
    /**
     * Requires a known source and a non-empty name. For example, after init() with no cached
     * profile the source is the store but _name is "", so the result is false until a network sync
     * fills the name.
     */
    public boolean hasData(){
        int dataSource = getDataSource();
        return ((DATA_SOURCE_KV_DB == dataSource || DATA_SOURCE_NETWORK == dataSource)
                &&(null != _name && _name.length() > 0));
    }
    
    /**
     * Idempotent; the flag is set before the store is closed, so the sync methods called
     * afterwards return early instead of using the closed store.
     */
    public synchronized void close(){
        if(_dbClosed){
            return;
        }
        SwitchLogger.d(LOG_TAG, "close mine info model db");
        _dbClosed = true;
        if(null != _kvDb){
            _kvDb.close();
        }
    }
    
    public String getUid(){
        return _uid;
    }

    public String getGmId() {
    	return _gmId;
    }
    
    public String getName(){
        return _name;
    }
    
    public String getIcon(){
        return _icon;
    }
    
    public String getSign(){
        return _sign;
    }
    
    public int getCoin(){
        return _coin;
    }
    
    public int getLevel(){
        return _level;
    }
    
    public int getHeartNum(){
        return _heartNum;
    }
    
    public int getTopicHeartNum(){
        return _topicHeartNum;
    }
    
    /**
     * Sums the two heart counts, e.g. 3 received plus 5 on topics gives 8.
     */
    public int getAllHeartNum(){
        return _heartNum + _topicHeartNum;
    }
    
    /**
     * 获取惩罚状态
     *   PUNISH_STATUS_NONE
     *   PUNISH_STATUS_DISABLE
     *   PUNISH_STATUS_IN_BLACK_LIST
     */
    public int getPunishStatus(){
        return _punishStatus;
    }

	public int getAge() {
		return _age;
	}
	
	public String getBirth() {
		return _birth;
	}
	
	public String getHometown() {
		return _hometown;
	}
	
	public String getHometownCode() {
		return _hometownCode;
	}
	/**
	 * 是否是商户
	 */
	public boolean isShop() {
		// Only the exact string "1" counts; null, "0" and "" all give false.
		if (null != _isShop && _isShop.equals("1")) return true;
		else return false; 
	}
	
	public String getShopName() {
		return _shopName;
	}
	
	public String getShopPhone() {
		return _shopPhone;
	}
	
	public String getShopQQ() {
		return _shopQQ;
	}
	
	public String getShopWords() {
		return _shopWords;
	}

	public boolean isShopSeller() {
		if (null != _isShopSeller && _isShopSeller.equals("1")) return true;
		else return false; 
	}

	public String getShopSellerId() {
		return _shopSellerId;
	}

	public String getShopSellerName() {
		return _shopSellerName;
	}

	public String getShopSellerIcon() {
		return _shopSellerIcon;
	}

	/**
	 * Marks the user as a shop owner with the given details and saves the whole profile at once;
	 * while the store is closed, the change stays in memory only.
	 */
	public void setShopInfo(String shopName, String shopPhone, String shopQQ, String shopWords) {
		_isShop      = "1";
		_shopName    = shopName;
        _shopPhone   = shopPhone;
        _shopQQ      = shopQQ;
        _shopWords   = shopWords;
        syncInfoToKvDb();
	}

	public int getSignCnt() {
		return signCnt;
	}

	/**
	 * Filled from totalGoodCount in the server reply and restored from the love_cnt key in the
	 * store.
	 */
	public int getLoveCnt() {
		return loveCnt;
	}

	/**
	 * Only the server response or setHasSigned() sets this value. It is not restored from the
	 * store, so after a fresh init() for the same user it stays at its previous value.
	 */
	public int getHasSigned() {
		return hasSigned;
	}

	public int getTopicCnt() {
		return topicCnt;
	}

	// 心数成就明细
	public int getAchievementLoveUpdateLevel() {
		// These three values come only from the server reply; init() clears them on a user change,
		// and they are never stored.
		return achievementLoveUpdateLevel;
	}

	// 心数成就明细
	public int getAchievementLoveNeedCnt() {
		return achievementLoveNeedCnt;
	}

	// 心数成就明细
	public int getAchievementLoveRewardCnt() {
		return achievementLoveRewardCnt;
	}

}
