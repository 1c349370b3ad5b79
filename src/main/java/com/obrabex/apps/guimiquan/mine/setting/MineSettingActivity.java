/*
 * Builds the settings screen: onCreate inflates the layout, and initView attaches a click listener
 * to each row. Each listener opens another activity, shows the logout confirmation or starts an
 * upgrade check. The upgrade check runs in two asynchronous stages: UpgradeBusiness first fetches
 * the version config, then GmqUpgradeManager uses it and reports through the inner
 * GmsSettingUpgradeCallback. Either stage can report back after the user has left, so most of
 * these callbacks test isFinishing before touching the UI. Logging out sets a result code for the
 * activity that started this screen and then finishes it.
 */
package com.obrabex.apps.guimiquan.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.UpgradeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.MineAboutActivity;
import com.obrabex.apps.guimiquan.mine.blackList.MBLActivity;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.messageSetting.MMSActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.PrivacySettingActivity;
import com.obrabex.apps.guimiquan.upgrade.GmqBaseUpgradeCallback;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeManager;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.upgrade.UpgradeParam;

import java.util.List;

public class MineSettingActivity extends BaseActivity {
    
    private static final String LOG_TAG = MineSettingActivity.class.getSimpleName();
    private List<AddressBookData> _ABDataList = null;
    private MineFriendModel _mineFriendModel = null;
    /**
     * Created in onCreate after initView has attached the listeners. The logout listener reads it
     * only on a click, which comes after onCreate returns, so the order of those two statements
     * does not affect it.
     */
    private LoginBusiness _loginBusiness;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting);
        
        initView();
        _loginBusiness = new LoginBusiness(this);
    }
    
    @Override
    protected void onResume() {
        // Counts a page view on every return to the foreground, not just on creation, so coming
        // back from a child screen counts again.
        MtaNewCfg.count(this, "v180_set_pv");
        super.onResume();
    }
    
    /**
     * Each init method looks up one row by id and calls setOnClickListener on it. If an id is
     * missing from activity_mine_setting, findViewById returns null and that call throws.
     */
    private void initView() {
        initBack();
        initLogout();
        initMessage();
        initPravicy();
        initUpgrade();
        initBlackList();
        initAbout();
        initHelpCenter();
        
        // The custom-host row is made visible and wired up only in the custom environment.
        // Otherwise it keeps whatever visibility the layout gives it.
        if(ReleaseConfig.CURR_ENV == ServerCfg.CUSTOM_ENV) {
            initCustomHost();
        }
    }
    
    /**
     * A new UpgradeBusiness is built on every click, so two quick taps start two independent
     * config requests.
     */
    private void checkUpgrade() {
        UpgradeBusiness upgradeBusiness = new UpgradeBusiness(this);
        upgradeBusiness.getUpgradeCfg(new UpgradeBusiness.GetCfgCallback() {
            
            @Override
            public void onSucc(UpgradeBusiness.UpgradeCfg upgradeCfg) {
                SwitchLogger.d(LOG_TAG, "UpgradeBusiness.getUpgradeCfg onSucc");
                // The config can arrive after the user has left the screen. In that case nothing
                // is shown and no upgrade manager is created.
                if(MineSettingActivity.this.isFinishing()) {
                    return;
                }
                
                UpgradeBusiness.Version version = upgradeCfg.version;
                SwitchLogger.d(LOG_TAG, "version cfg,lowest=" + version.lowest + 
                        ",highest=" + version.highest + 
                        ",detail=" + version.detail + 
                        ",apkUrl=" + version.apkUrl);
                // The installed version name and the server's lowest, highest, apkUrl and detail
                // values go into UpgradeParam. GmqUpgradeManager.check works from these and
                // reports through GmsSettingUpgradeCallback.
                UpgradeParam upgradeParam = new UpgradeParam(ActivityUtil.getCurrentVersionName(MineSettingActivity.this),
                        version.lowest, version.highest, version.apkUrl, version.detail);
                new GmqUpgradeManager(MineSettingActivity.this, upgradeParam, new GmsSettingUpgradeCallback(MineSettingActivity.this)).check();
            }
            
            @Override
            public void onFail(int ret) {
                // A failed config request is shown to the user as already being on the latest
                // version, not as an error.
                SwitchLogger.e(LOG_TAG, "UpgradeBusiness.getUpgradeCfg fail, treat as latest version, ret=" + ret);
                if(MineSettingActivity.this.isFinishing()) {
                    return;
                }
                Tip.show(MineSettingActivity.this, R.string.upgrade_latest_version);
            }
        });
    }
    
    private void initUpgrade() {
        TextView upgrade = (TextView)findViewById(R.id.setting_upgrade_txt);
        upgrade.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                SwitchLogger.d(LOG_TAG, "check upgrade");
                checkUpgrade();
            }
        });
    }
    
    private void initBack() {
        ImageButton back = (ImageButton) this.findViewById(R.id.setting_title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MineSettingActivity.this.finish();
            }
        });
    }
    
    private void initLogout() {
        Button logout = (Button)this.findViewById(R.id.setting_logout);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing changes until the user confirms. onCancel is empty, so cancelling only
                // closes the dialog and the session stays logged in.
                new GmqAlertDialog(MineSettingActivity.this, "退出登录将无法收到闺蜜给你发送的消息哦，确定退出？", 
                        "确 定", "取 消", new GmqAlertDialog.Callback() {
                    
                    @Override
                    public void onCancel() {
                    }
                    
                    @Override
                    public boolean onOk() {
                        // The session is ended through the instance method first. After that the
                        // result code, the static onLogout hook and finish run in that order.
                        _loginBusiness.logout();
                        
                        // The result code must be set before finish() so the caller receives it.
                        MineSettingActivity.this.setResult(MainActivity.RESULT_CODE_SETTING_LOGOUT);
                        LoginBusiness.onLogout(MineSettingActivity.this);
                        MineSettingActivity.this.finish();
                        return false;
                    }
                }).show();
            }
        });
    }
    
    private void initMessage(){
        TextView view = (TextView)findViewById(R.id.setting_message_txt);
        view.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Intent intent = new Intent(MineSettingActivity.this, MMSActivity.class);
                MineSettingActivity.this.startActivity(intent);
            }
        });
    }

    private void initPravicy(){
        TextView view = (TextView)findViewById(R.id.setting_privacy_txt);
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SwitchLogger.d(LOG_TAG, "privacy clicked");
                Intent intent = new Intent(MineSettingActivity.this, PrivacySettingActivity.class);
                MineSettingActivity.this.startActivity(intent);
            }
        });
    }

    private void initBlackList() {
        TextView view = (TextView) findViewById(R.id.setting_black_list_txt);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SwitchLogger.d(LOG_TAG, "black list clicked");
                Intent intent = new Intent();
                intent.setClass(MineSettingActivity.this, MBLActivity.class);
                MineSettingActivity.this.startActivity(intent);
            }
        });
    }

    private void initAbout() {
        TextView spinnertextview = (TextView) findViewById(R.id.setting_about_txt);
        spinnertextview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineSettingActivity.this, MineAboutActivity.class);
                MineSettingActivity.this.startActivity(intent);
            }
        });
    }
    
    private void initHelpCenter() {
        TextView spinnertextview = (TextView) findViewById(R.id.setting_help_txt);
        spinnertextview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the shared in-app web page with the fixed PENALTY_URL and a title string.
                ActivityJump.gotoH5Activity(MineSettingActivity.this, 
                        H5URLConfig.PENALTY_URL, "发言规范");
            }
        });
    }
    
    private void initCustomHost() {
        TextView view = (TextView) findViewById(R.id.setting_custom_host_txt);
        // The row is made visible in the same call that attaches its listener, so it becomes
        // visible and tappable together.
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineSettingActivity.this, CustomHostActivity.class);
                MineSettingActivity.this.startActivity(intent);
            }
        });
    }
    
    /**
     * Wraps the shared upgrade callback. Download start, progress and completion events are
     * dropped once this activity is finishing; otherwise they pass to GmqBaseUpgradeCallback,
     * which was built with this activity as its context.
     */
    private class GmsSettingUpgradeCallback extends GmqBaseUpgradeCallback {

        public GmsSettingUpgradeCallback(Context context) {
            super(context);
        }

        @Override
        public void onDownloadStarted() {
            if(MineSettingActivity.this.isFinishing()) {
                return;
            }
            super.onDownloadStarted();
        }

        @Override
        public void onDownloadProgress(long downloaded, long total) {
            if(MineSettingActivity.this.isFinishing()) {
                return;
            }
            super.onDownloadProgress(downloaded, total);
        }

        @Override
        public void onComplete(int result) {
            if(MineSettingActivity.this.isFinishing()) {
                return;
            }
            super.onComplete(result);
        }

        @Override
        public void onLatestVersion() {
            // Unlike the other overrides this one has no isFinishing check. It lets the base class
            // run first and then shows the latest-version tip.
            super.onLatestVersion();
            Tip.show(MineSettingActivity.this, R.string.upgrade_latest_version);
        }
        
    }
}
