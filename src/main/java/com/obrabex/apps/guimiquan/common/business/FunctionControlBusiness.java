/*
 * Gates user actions behind switches fetched from BackendCfgCenter under TYPE_CFG_FC. These cover
 * posting and replying (the Gms actions), posting and editing topics, and editing one's own
 * profile. Each go* method requests the config with a CfgCallback. Its onSucc checks for type 3, a
 * BackendCfgFC result and a non-null FunctionEnable, then calls onGetSucc; anything else ends in
 * onGetFail. When the switch is on, the action runs; when it is off, a dialog shows the server's
 * tips message. When the config cannot be had, the action runs anyway.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.functionControl.BackendCfgFC;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.SwitchLogger;

public class FunctionControlBusiness {
	private static final String TAG = FunctionControlBusiness.class.getName();
	private static FunctionControlBusiness _functionControlBusiness;
	
	private FunctionControlBusiness() {
		
	}
	
	/**
	 * Lazily creates the instance. It has no fields, so any instance behaves the same.
	 */
	public static FunctionControlBusiness getInstance() {
		if(_functionControlBusiness == null) {
			_functionControlBusiness = new FunctionControlBusiness();
		}
		return _functionControlBusiness;
	}
	
	/**
	 * For example, a config with getPostGmsEnable() false shows the tips dialog and never runs
	 * action. A failed fetch runs action as if enabled.
	 */
	public void goPostGms(final Context context, final Runnable action) {
		this.getFunctionEnable(context, new CfgCallback() {
			@Override
			public void onGetSucc(BackendCfgFC.FunctionEnable functionEnable) {
				boolean isEnable = functionEnable.getPostGmsEnable();
				if(isEnable) {
					action.run();
				} else {
					showTipsDialog(context, functionEnable.getTipsMsg());
				}
			}
			
			@Override
			public void onGetFail() {
				// The action runs when the switch cannot be read.
				action.run();
			}
		});
	}
	
	/**
	 * Same flow as goPostGms, but decided by getReplyGmsEnable.
	 */
	public void goReplyGms(final Context context, final Runnable action) {
		this.getFunctionEnable(context, new CfgCallback() {
			@Override
			public void onGetSucc(BackendCfgFC.FunctionEnable functionEnable) {
				boolean isEnable = functionEnable.getReplyGmsEnable();
				if(isEnable) {
					action.run();
				} else {
					showTipsDialog(context, functionEnable.getTipsMsg());
				}
			}
			
			@Override
			public void onGetFail() {
				action.run();
			}
		});
	}
	
	public void goPostTopic(final Context context, final Runnable action) {
		this.getFunctionEnable(context, new CfgCallback() {
			@Override
			public void onGetSucc(BackendCfgFC.FunctionEnable functionEnable) {
				boolean isEnable = functionEnable.getPostTopicEnable();
				if(isEnable) {
					action.run();
				} else {
					showTipsDialog(context, functionEnable.getTipsMsg());
				}
			}
			
			@Override
			public void onGetFail() {
				action.run();
			}
		});
	}
	
	/**
	 * Same flow, decided by getEditTopicEnable; the disabled case still shows getTipsMsg, not a
	 * message specific to editing.
	 */
	public void goEditTopic(final Context context, final Runnable action) {
		this.getFunctionEnable(context, new CfgCallback() {
			@Override
			public void onGetSucc(BackendCfgFC.FunctionEnable functionEnable) {
				boolean isEnable = functionEnable.getEditTopicEnable();
				if(isEnable) {
					action.run();
				} else {
					showTipsDialog(context, functionEnable.getTipsMsg());
				}
			}
			
			@Override
			public void onGetFail() {
				action.run();
			}
		});
	}
	
	public void goEditMineInfo(final Context context, final Runnable action) {
		this.getFunctionEnable(context, new CfgCallback() {
			@Override
			public void onGetSucc(BackendCfgFC.FunctionEnable functionEnable) {
				boolean isEnable = functionEnable.getEditMineInfoEnable();
				if(isEnable) {
					action.run();
				} else {
					showTipsDialog(context, functionEnable.getTipsMsg());
				}
			}
			
			@Override
			public void onGetFail() {
				action.run();
			}
		});
	}
	
	
	/**
	 * The outcome arrives only through the callback's onSucc or onFail, which CfgCallback turns
	 * into onGetSucc or onGetFail.
	 */
	private void getFunctionEnable(Context context, CfgCallback callback) {
		logMsg("getFunctionEnable start");
		BackendCfgCenter.getInstance(context).get(BackendCfgCenter.TYPE_CFG_FC, callback);
	}
	
	private void showTipsDialog(Context context, String msg) {
		final Dialog dialog = initDialog(context, msg);
		dialog.show();
	}
	
	/**
	 * Both buttons only close the dialog. cancel() also notifies a cancel listener, but none is
	 * set here, so both end the same way and neither runs the gated action.
	 */
	private Dialog initDialog(final Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_function_control, null);
		final Dialog dialog = DialogFactory.createCenterDialog(context, view, R.style.custom_dialog, LayoutParams.WRAP_CONTENT, 0.5f, true);
		View commitView = view.findViewById(R.id.dialog_function_control_txt_commit);
		View cancelView = view.findViewById(R.id.dialog_function_control_btn_cancel);
		TextView tipsTxt = (TextView)view.findViewById(R.id.dialog_funciton_control_txt_tips);
		tipsTxt.setText(msg);
		
		commitView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		cancelView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		return dialog;
	}
	
	private void logMsg(String msg) {
		SwitchLogger.d(TAG, msg);
	}
	
	/**
	 * An inner, non-static class so it can call the outer logMsg.
	 */
	private abstract class CfgCallback implements BackendCfgCenter.Callback {
		@Override
		public void onSucc(int type, IBackendCfg backendCfg) {
			logMsg("getFunctionEnable back");
			// Only type 3 with a BackendCfgFC result counts as success. Any other type, a null
			// result or another class goes to onFail and so to onGetFail.
			if( type==3
					&& backendCfg!=null && ( backendCfg instanceof BackendCfgFC) ) {
				BackendCfgFC cfgFC = (BackendCfgFC)backendCfg;
				BackendCfgFC.FunctionEnable functionEnable = cfgFC.getFunctionEnable();
				if(functionEnable == null) {
					logMsg("get BackendCfgFC functionEnable fail,type:" + type);
					// A config that arrives without a FunctionEnable is treated the same as a
					// failed fetch.
					onGetFail();
				} else {
					onGetSucc(functionEnable);
				}
			} else {
				logMsg("get BackendCfgFC fail null,type:" + type);
				onFail(type);
			}
		}
		
		@Override
		public void onFail(int type) {
			logMsg("get BackendCfgFC fail,type:" + type);
			onGetFail();
		}
		
		public abstract void onGetSucc(BackendCfgFC.FunctionEnable functionEnable);
		public abstract void onGetFail();
	}
}
