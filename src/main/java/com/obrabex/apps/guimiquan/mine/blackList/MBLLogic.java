/*
 * Sends a blacklist delete request for one user on a background thread and reports back through
 * Callback on the thread that called delete, by way of a Handler. The request posts auth, pauth
 * and the entity's uid. A null response, a nonzero "ret" or malformed JSON reports failure, with
 * the server's ret in onFail or -1 when none is known. On success the entry is removed from
 * MBLModel's cache before onSucc runs.
 */
package com.obrabex.apps.guimiquan.mine.blackList;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MBLLogic {

	private static final String LOG_TAG=MBLLogic.class.getSimpleName();
	
	private static final String URL_DELETE=ServerCfg.HOST+"/mobi/v3/blacklist/del.json";
	
	private static final int DELETE_SUCC=0;
	private static final int DELETE_FAIL=1;
	
	private static final int ERR_UNKNOWN=-1;
	
	private Context _context=null;
	private MBLModel _model=null;
	private LoginBusiness _loginBusiness=null;
	
	public MBLLogic(Context context, MBLModel model, LoginBusiness loginBusiness) {
		super();
		this._context = context;
		this._model=model;
		this._loginBusiness=loginBusiness;
	}
	
	public interface Callback {
		public void onSucc();
		public void onFail(int ret);
	}

	/**
	 * On success the cached entry for item is removed before the callback runs; the request
	 * itself uses item.uid, not position.
	 */
	public void delete(final int position, final MBLEntity item, final Callback callback) {
		// Bound to the looper of the thread calling delete, so the callbacks run there and that
		// thread must have a Looper.
		final Handler handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case DELETE_SUCC:
					// indexOf matches by uid through MBLEntity.equals, so the cached copy is found
					// even when it is a different instance.
					_model.removeFromCache(_model.getFromCache().indexOf(item));
					callback.onSucc();
					break;
				case DELETE_FAIL:
					callback.onFail(msg.arg1);
					break;
				default:
					break;
				}
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				Map<String ,String> params=new HashMap<String ,String>();
				// The account is read on the worker thread when the request is built.
				Account account=_loginBusiness.getAccount();
				params.put("auth", account.getAuth());
				params.put("pauth", account.getPauth());
				params.put("uid", item.uid);
				
				String response=GmqHttpUtil.post(_context, URL_DELETE, params);
				
				if(response==null){
					// Failures with no server code report ERR_UNKNOWN (-1) in arg1, which is what
					// onFail receives.
					handler.obtainMessage(DELETE_FAIL, ERR_UNKNOWN,ERR_UNKNOWN).sendToTarget();
					return;
				}
				
				SwitchLogger.d(LOG_TAG, "url="+URL_DELETE);
				SwitchLogger.d(LOG_TAG, "recv response="+response);
				
				try {
					JSONObject responseJson=new JSONObject(response);
					int ret=responseJson.getInt("ret");
					
					if(ret!=0) {
						// The server's ret goes out in arg1 and reaches onFail unchanged.
						handler.obtainMessage(DELETE_FAIL, ret, ERR_UNKNOWN).sendToTarget();
						return;
					}

					handler.sendEmptyMessage(DELETE_SUCC);
				} catch (JSONException e) {
					SwitchLogger.e(e);
					handler.obtainMessage(DELETE_FAIL, ERR_UNKNOWN,ERR_UNKNOWN).sendToTarget();
				}
			}
		}.start();
	}
	
	public MBLModel getModel() {
		return this._model;
	}
}
