/*
 * Polls a message-count endpoint on a Timer thread while the user is logged in, and keeps the four
 * counts, latest texts and timestamps in one shared MessageDataEntity. After each successful
 * parse, the timer task posts to a Handler, which calls notifyObservers with the entity on the
 * Handler's thread. getDataPoll starts polling and cancel stops it. clear resets the entity and
 * notifies at once. The reduce methods lower the local counts without notifying.
 */
package com.obrabex.apps.guimiquan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MessageData extends Observable {
    
    private static final String LOG_TAG = MessageData.class.getSimpleName();
    private static final long INTERVAL_REQUEST_DATA = 60000L; //60s 每次轮询请求数据的时间间隔
    private static MessageData _instance;
    private final String GET_MESSAGE_NUM_URL = ServerCfg.HOST_GMS + "/v1/mc/list.json";
    
    private Timer timer;
    private MessageDataEntity msgDataEntity = new MessageDataEntity();
    
    private MessageData() {
        
    }
    
    /**
     * The first call builds the singleton, and with it the Handler field, which binds to the
     * calling thread's Looper. That first call must therefore come from a thread that has one.
     */
    public static synchronized MessageData instance() {
        if (_instance == null) {
            _instance = new MessageData();
        }
        return _instance;
    }
    
    /*** cancel ***/
    public void cancel() {
        SwitchLogger.d(LOG_TAG, "cancel()");
        if(timer != null) {
            // A cancelled Timer cannot be scheduled again, so it is dropped and getDataPoll makes
            // a new one.
            timer.cancel();
            timer = null;
        }
    }
    
    /*** 获取数据 ***/
    public void getDataPoll(final Context context) {
        SwitchLogger.d(LOG_TAG, "getdata poll   timer = " + timer);
        // Calls made while a timer exists do nothing, so timers never stack, and the Context from
        // the first call after cancel stays in use.
        if(timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    boolean result = loadMsgData(context);
                    if(result) {
                        handler.sendEmptyMessage(291);
                    }
                }
            }, 5000, INTERVAL_REQUEST_DATA);
        }
    }
    
    /*** 请求数据并解析 ***/
    private boolean loadMsgData(Context context) {
        // Runs on the Timer thread, so the blocking post stays off the Handler's thread. It
        // returns false, and no notification is sent, when the user is not logged in.
        boolean result = false;
        LoginBusiness loginBusiness = new LoginBusiness(context);
        if(loginBusiness.isLogon()) {
            Map<String, String> paramMap = new HashMap<String, String>();
            AccountSystem accountSystem = AccountSystem.instance(context.getApplicationContext());
            Account account = accountSystem.getAccount();
            // auth and pauth come from the account held by AccountSystem.
            paramMap.put("auth", account.getAuth());
            paramMap.put("pauth", account.getPauth());
            
            String response = GmqHttpUtil.post(context, GET_MESSAGE_NUM_URL, paramMap);
            result = parseMsgData(response);
        }
        return result;
    }
    
    private boolean parseMsgData(String response) {
        boolean result = false;
        try {
            JSONObject jobj = new JSONObject(response);
            SwitchLogger.d(LOG_TAG, "load msg data success:\n" + jobj.toString());
            
            int ret = jobj.getInt("ret");
            // Any other ret leaves the entity untouched and returns false.
            if(ret == 0) {
                jobj = jobj.getJSONObject("data");
                
                JSONObject tempJobj = jobj.getJSONObject("bbs");
                int num = tempJobj.getInt("count");
                msgDataEntity.setMyMsgNum(num);
                // The same rule holds for all four sections: for count 3 the content and dateline
                // are read from message, and for count 0 they are reset to "" and 0.
                if(num > 0) {
                    tempJobj = tempJobj.getJSONObject("message");
                    msgDataEntity.setMyMsgContent(tempJobj.getString("content"));
                    msgDataEntity.setMyMsgDataline(tempJobj.getLong("dateline"));
                } else {
                    msgDataEntity.setMyMsgContent("");
                    msgDataEntity.setMyMsgDataline(0);
                }
                
                tempJobj = jobj.getJSONObject("friendVali");
                num = tempJobj.getInt("count");
                msgDataEntity.setFriendRequestNum(num);
                if(num > 0) {
                    tempJobj = tempJobj.getJSONObject("message");
                    
                    msgDataEntity.setFriendRequestName(tempJobj.getString("username"));
                    msgDataEntity.setFriendRequestDateline(tempJobj.getLong("dateline"));
                } else {
                    msgDataEntity.setFriendRequestName("");
                    msgDataEntity.setFriendRequestDateline(0);
                }
                
                tempJobj = jobj.getJSONObject("group");
                num = tempJobj.getInt("count");
                msgDataEntity.setGroupMsgNum(num);
                if(num > 0) {
                    tempJobj = tempJobj.getJSONObject("message");
                    msgDataEntity.setGroupMsgContent(tempJobj.getString("content"));
                    msgDataEntity.setGroupMsgDateline(tempJobj.getLong("dateline"));
                } else {
                    msgDataEntity.setGroupMsgContent("");
                    msgDataEntity.setGroupMsgDateline(0);
                }
                
                tempJobj = jobj.getJSONObject("friendFeed");
                num = tempJobj.getInt("count");
                msgDataEntity.setFriendTrendNum(num);
                if(num > 0) {
                    tempJobj = tempJobj.getJSONObject("message");
                    msgDataEntity.setFriendTrendContent(tempJobj.getString("content"));
                    msgDataEntity.setFriendTrendDateline(tempJobj.getLong("dateline"));
                } else {
                    msgDataEntity.setFriendTrendContent("");
                    msgDataEntity.setFriendTrendDateline(0);
                }
                result = true;
            } 
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
    public void clear() {
        // Observable sends nothing unless setChanged is called first. The fresh entity has zero
        // counts and null texts, and observers get it at once on the calling thread.
        setChanged();
        msgDataEntity = new MessageDataEntity();
        notifyObservers(msgDataEntity);
    }
    
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 291:
                // setChanged is required here too, or notifyObservers does nothing.
                setChanged();
                if(msgDataEntity == null) {
                    msgDataEntity = new MessageDataEntity();
                }
                notifyObservers(msgDataEntity);
                break;
            }
        };
    };
    
    /**
     * Counts are only lowered locally; observers see the change at the next notification, and the
     * next successful poll overwrites it with server values.
     */
    public void reduceFriendTrendNum(int value) {
        if(msgDataEntity != null) {
            msgDataEntity.reduceFriendTrendNum(value);
        }
    }
    
    public void reduceMyMsgNum(int value) {
        if(msgDataEntity != null) {
            msgDataEntity.reduceMyMsgNum(value);
        }
    }
    
    public void reduceFriendRequestNum(int value) {
        if(msgDataEntity != null) {
            msgDataEntity.reduceFriendRequestNum(value);
        }
    }
    
    public void reduceGroupMsgNum(int value) {
        if(msgDataEntity != null) {
            msgDataEntity.reduceGroupMsgNum(value);
        }
    }
    
}
