/*
 * Starts and stops the chat layer for a logged-in account. init first sets up TalkModel with the
 * account uid and a callback that logs unread totals. It then sets up GmqTalkClient with the talk
 * host and port, uid, auth token and device model, and starts it. Each step is skipped when that
 * component already reports being inited, so repeated init calls neither add a second callback nor
 * start the client again. cleanUp stops the client before closing the model.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

public class GmqTalkBusiness {
    private static final String LOG_TAG = GmqTalkBusiness.class.getSimpleName();
    private static GmqTalkBusiness _instance = null;
    
    public static synchronized GmqTalkBusiness instance() {
        if (_instance == null) {
            _instance = new GmqTalkBusiness();
        }
        return _instance;
    }
    
    /**
     * account must be non-null, since its uid and auth are read. The model is set up before the
     * client starts.
     */
    public void init(Context context, Account account) {
        // init TalkModel
        if (!TalkModel.instance().isInited()) {
            TalkModel.instance().init(context, account.getUid());
            TalkModel.instance().addCallback(new TalkModel.Callback() {
                @Override
                public void onTotalUnreadChanged(int unreadCount) {
                    SwitchLogger.d(LOG_TAG, "now total unread count is " + unreadCount);
                }
            });
            SwitchLogger.d(LOG_TAG, "init TalkModel succ, logon uid=" + account.getUid());
        }
        
        // init GmqTalkClient
        if (!GmqTalkClient.instance().isInited()) {
            // Only the device model string is sent as device info.
            String deviceInfo = DeviceInfo.getDeviceModel();
            GmqTalkClient.instance().init(context, 
                    ServerCfg.TALK_HOST, ServerCfg.TALK_PORT, account.getUid(), account.getAuth(), deviceInfo
                    );
            GmqTalkClient.instance().start();
            SwitchLogger.d(LOG_TAG, "init GmqTalkClient succ, logon uid=" + account.getUid());
        }
        
        SwitchLogger.d(LOG_TAG, "init TalkModel and GmqTalkClient done");
    }
    
    /**
     * Runs both steps whether or not init ran. The client is stopped first, then the model is
     * closed.
     */
    public void cleanUp() {
        SwitchLogger.d(LOG_TAG, "cleanUp start");
        GmqTalkClient.instance().stop();
        TalkModel.instance().close();
        SwitchLogger.d(LOG_TAG, "cleanUp succ");
    }
}
