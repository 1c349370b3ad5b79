/*
 * Shows a non-cancelable tip whose OK button finishes the activity, with its message taken from
 * the backend mix config. The constructor creates the tip with a default Maintence object's tip
 * text and then immediately requests the config. On success, the fetched Maintence replaces the
 * field and its tip text is pushed into the already built dialog through setMsg. A failed fetch
 * leaves the default text in place.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix.Maintence;
import com.obrabex.apps.guimiquan.dialog.GmqTipDialog.Callback;
import com.obrabex.apps.guimishuo.R;

public class MaintenceDialog {
	private GmqTipDialog _dialog = null;
	private Activity _activity = null;
	private Maintence _maintence = null;
	
	public MaintenceDialog(Activity activity) {
		_activity = activity;
		_maintence = new Maintence();
		init();
		start();
	}
	
	private void init() {
		_dialog = new GmqTipDialog(_activity,
        		R.drawable.img_tips_default,
        		_maintence.tip,
        		"确 定",
        		false, 
        		new Callback() {
					
					@Override
					public boolean onOk() {
						// Finishes the host activity and returns true so the tip closes as well.
						_activity.finish();
						return true;
					}
					@Override
					public void onCancel() {
						
					}
				});
	}
	
	private void start() {
		getNewTip();
	}
	
	private void getNewTip() {
        BackendCfgCenter bcf = BackendCfgCenter.getInstance(_activity);
        // The message may change after show, whenever the config arrives; the cast relies on
        // TYPE_CFG_MIX yielding a BackendCfgMix.
        bcf.get(BackendCfgCenter.TYPE_CFG_MIX, new BackendCfgCenter.Callback() {
            @Override
            public void onSucc(int type, IBackendCfg backendCfg) {
                BackendCfgMix bcm = (BackendCfgMix) backendCfg;
                _maintence = bcm.getMaintence();
   
                _dialog.setMsg(_maintence.tip);
                
            }

            @Override
            public void onFail(int type) {

            }
        });
    }
	
	public void show() {
		_dialog.show();
	}
}
