/*
 * Screen for the privacy toggles: location visibility and friend-request denial, both stored
 * through the shared PrivacyModel, plus a gesture-lock switch and a change-gesture row that open
 * GuestureCreateActivity. onCreate gets the model before building views, because the first draw of
 * the location toggle reads from it. Each onResume redraws the gesture row and asks the model to
 * sync, then redraws both toggles from the cache once the fetch succeeds. A toggle tap sends its
 * new state to the server and flips the toggle back when offline or when the request fails.
 */
package com.obrabex.apps.guimiquan.mine.setting.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {
    private ToggleButton _locBtn = null;
    private ToggleButton _friendsRequest = null;
    private PrivacyModel _model = null;
    private ImageButton _guestureBtn;
    private RelativeLayout changeLayout;
    private TextView changeTextView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy);
        // Must run before initView, since initContent calls displaySetting, which reads _model.
        initModel();
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MtaNewCfg.count(this, "v180_code_pv");
        // Reread each time the screen comes back, since this screen opens GuestureCreateActivity,
        // where the gesture setting can change.
        refresh();
        // Runs at once if the model has already synced, otherwise after the fetch ends. On error
        // the toggles keep their cached values.
        _model.checkAndSyncIfNeed(new PrivacyModel.CallBack() {
            @Override
            public void onSuccess() {
                // Skips view updates once the activity is finishing, since the callback may arrive
                // after the user has left.
                if(null == PrivacySettingActivity.this || PrivacySettingActivity.this.isFinishing()) {
                    return;
                }
                displaySetting();
                friendsRequestSetting();
            }
            
            @Override
            public void onError(int ret) {
                
            }
        });
    }
    
    private void refresh(){
        // The change row and its tip are shown only while the gesture lock is on.
        if(GuestureCreateActivity.isOpenGuesture(this)){
            _guestureBtn.setBackgroundResource(R.drawable.message_setting_on);
            changeLayout.setVisibility(View.VISIBLE);
            changeTextView.setVisibility(View.VISIBLE);
        }
        else{
            _guestureBtn.setBackgroundResource(R.drawable.message_setting_off);
            changeLayout.setVisibility(View.GONE);
            changeTextView.setVisibility(View.GONE);
        }
        
        
    }
    
    private void initView() {
        initHead();
        initContent();
    }
    
    private void initModel() {
        _model = PrivacyModel.getInstance(this);
    }
    
    private void initHead() {
        ImageButton leftBtn = (ImageButton) findViewById(R.id.head_title_btn_back);
        ImageButton rightBtn = (ImageButton) findViewById(R.id.head_title_btn_submit);
        TextView titleTxt = (TextView) findViewById(R.id.head_title_txt);
        // Only the back button of the shared header is used here.
        rightBtn.setVisibility(View.GONE);
        leftBtn.setOnClickListener(this);
        titleTxt.setText(getString(R.string.setting_privacy_and_pwd));
    }
    
    private void initContent() {
        _locBtn = (ToggleButton) findViewById(R.id.setting_privacy_location_btn);
        _guestureBtn = (ImageButton) findViewById(R.id.setting_privacy_guesture_btn);
        changeLayout = (RelativeLayout) findViewById(R.id.setting_privacy_guesture_change);
        changeTextView = (TextView) findViewById(R.id.setting_privacy_guesture_change_tip);
        _friendsRequest = (ToggleButton) findViewById(R.id.setting_privacy_friends_request_btn);
        _locBtn.setOnClickListener(this);
        _friendsRequest.setOnClickListener(this);
        _guestureBtn.setOnClickListener(this);
        changeLayout.setOnClickListener(this);
        // Only the location toggle is drawn here; the friend-request toggle is first set when the
        // sync callback in onResume succeeds. Reading it through getPrivacyLoc also starts a fetch
        // if none has succeeded.
        displaySetting();
    }
    
    private void displaySetting() {
        _locBtn.setChecked(_model.getPrivacyLoc());
    }
    
    private void friendsRequestSetting(){
    	_friendsRequest.setChecked(_model.getDenialFriendsReq());
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.setting_privacy_location_btn:
            actionLoc();
            break;
        case R.id.setting_privacy_guesture_btn:
            openCloseClick();
            break;
            case R.id.setting_privacy_guesture_change:
            changeGuestureClick();
            break;
        case R.id.setting_privacy_friends_request_btn:
            actionSettingFriendsReq();
            break;
            
        case R.id.head_title_btn_back:
            finish();
            break;

        default:
            break;
        }
    }
    


    private void changeGuestureClick() {
        Intent intent = new Intent();
        intent.setClass(this, GuestureCreateActivity.class);
        // Passes type 3; openCloseClick passes 1 when the lock is off and 2 when it is on. The
        // gesture row is redrawn in onResume on return.
        intent.putExtra("type", 3);
        startActivity(intent);
    }
    
    private void openCloseClick() {
        if(!GuestureCreateActivity.isOpenGuesture(this)){
            Intent intent = new Intent();
            intent.setClass(this, GuestureCreateActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
            
        }
        else{
            Intent intent = new Intent();
            intent.setClass(this, GuestureCreateActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }
    
    private void actionSettingFriendsReq(){
    	// A ToggleButton has already flipped its checked state when onClick runs, so isChecked is
    	// the state the user asked for.
    	if(_friendsRequest.isChecked()){
    		submitFriendsRequest(true);
    	} else {
    		submitFriendsRequest(false);
    	}
    }
    
    private void submitFriendsRequest(final boolean isDenialFriendsReq){
    	// Offline: restores the previous state at once and sends no request. For example, a tap
    	// that checked the toggle (true) sets it back to false.
    	if(!NetUtil.isConnected(this)) {
            _friendsRequest.setChecked(!isDenialFriendsReq);
            Tip.show(this, R.string.connect_failed);
            return;
        }
    	
    	_model.setFriendsRequest(isDenialFriendsReq, new PrivacyModel.CallBack() {
			
			@Override
			public void onSuccess() {
				if(null == PrivacySettingActivity.this || PrivacySettingActivity.this.isFinishing()) {
                    return;
                }
				
				// Counted only when denial is turned on.
				if(isDenialFriendsReq) {
                    MtaNewCfg.count(PrivacySettingActivity.this, "v180_privacy_friends_request");
                }
                // This is the activity's own setFriendsRequest, which sets the toggle; the model
                // has already cached the value before this callback.
                setFriendsRequest(isDenialFriendsReq);
			}
			
			@Override
			public void onError(int ret) {
				if (null == PrivacySettingActivity.this || PrivacySettingActivity.this.isFinishing()) {
					return;
				}

				Tip.show(PrivacySettingActivity.this, R.string.setting_privacy_loc_fial);
				// Puts the toggle back to its state before the tap; the model's cache was not
				// changed.
				setFriendsRequest(!isDenialFriendsReq);
			}
		});
    }
    
    private void actionLoc() {
        // Same as actionSettingFriendsReq: the toggle already shows the requested state.
        if(!_locBtn.isChecked()) {
            submitLoc(false);
        }
        else {
            submitLoc(true);
        }
    }
    
    private void submitLoc(final boolean isOpen) {
        if(!NetUtil.isConnected(this)) {
            // Offline: reverts the toggle without contacting the server.
            _locBtn.setChecked(!isOpen);
            Tip.show(this, R.string.connect_failed);
            return;
        }
        
        _model.setPrivacyLoc(isOpen, new PrivacyModel.CallBack() {
            @Override
            public void onSuccess() {
                if(null == PrivacySettingActivity.this || PrivacySettingActivity.this.isFinishing()) {
                    return;
                }
                
                // Counted only when location visibility is turned off.
                if(!isOpen) {
                    MtaNewCfg.count(PrivacySettingActivity.this, "v180_privacy_near");
                }
                setLocbtn(isOpen);
            }
            
            @Override
            public void onError(int ret) {
                if(null == PrivacySettingActivity.this || PrivacySettingActivity.this.isFinishing()) {
                    return;
                }
                
                Tip.show(PrivacySettingActivity.this, R.string.setting_privacy_loc_fial);
                // Reverts the toggle to its state before the tap; the model's cache is unchanged
                // on failure.
                setLocbtn(!isOpen);
            }
        });
    }
    
    private void setLocbtn(boolean isOpen) {
        _locBtn.setChecked(isOpen);
    }
    
    private void setFriendsRequest(boolean isDenial){
    	_friendsRequest.setChecked(isDenial);
    }
}
