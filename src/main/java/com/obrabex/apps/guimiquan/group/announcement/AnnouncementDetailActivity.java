/*
 * Shows one group's announcement and lets the group owner post a new one. The group id comes from
 * the intent. getData looks the group up in MineGroupModel and asks its GroupInfo to refresh the
 * announcement, and the callback fills the views through setData. A page-tips helper switches the
 * screen between loading, error-with-retry and content. The owner's post button starts
 * AnnouncementPostActivity for a result; a successful post triggers a reload, which marks the
 * announcement as changed so that onBack returns the new text to the caller.
 */
package com.obrabex.apps.guimiquan.group.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.UserLogic;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.dialog.CopyContentDialog;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.smile.SmileTextView;

public class AnnouncementDetailActivity extends BaseActivity implements View.OnClickListener{

    public static final String INTENT_KEY_FROM = "from";
    public static final String INTENT_KEY_FOR_RESULT_ANNOUNCEMENT = "intent_key_for_announcement";
    public static final String INTENT_KEY_GROUPID = "intent_key_groupid";

    private Announcement announcement;
    /**
     * Starts empty, but getIntentData replaces it with the extra, which is null when the intent
     * does not carry one.
     */
    private String groupId = "";
    /**
     * Set only by a successful reload after posting; onBack checks it to decide whether to return
     * a result.
     */
    private boolean hasChangeAnnouce = false;//标记修改公告

    private ImageView icon;
    private TextView nameTxt;
    private TextView timeTxt;

    private SmileTextView contentTxt;
    private RelativeLayout bottomLayout;//公告底部的layout

    private String from = "";

    private PageDataTipsViewBusiness _pageDataTipsViewBusiness;

    /**
     * Request code for AnnouncementPostActivity; onActivityResult reloads only for this code
     * combined with RESULT_OK.
     */
    private static final int REQUEST_CODE_POST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);

        // Intent data must be read before getData, which looks the group up by groupId. init must
        // run before showLoading so that the tips helper exists.
        getIntentData();
        init();
        showLoading();
        getData(true);
    }

    @Override
    protected void onResume()  {
        super.onResume();
        //mta
        if(null != from && !"".equals(from)){
            MtaNewCfg.count(this, "v210_group_notice_pv", from);
        }
    }

    /**
     * isFirst selects first-load behaviour: an up-front network check, and failures shown as the
     * full error page with retry. Reloads after posting skip the check, report failure with a
     * toast, keep the shown announcement, and are the only path that sets hasChangeAnnouce.
     */
    private void getData(boolean isFirst) {
        if (isFirst) {
            if (!NetUtil.isConnected(this)) {
                _pageDataTipsViewBusiness.setErrorTips(getResources().getString(R.string.network_exception));
                showError();
                return;
            }
        }

        // The announcement is refreshed through the group's cached GroupInfo. When the group is
        // not in MineGroupModel, or has no GroupInfo, no request is made and no callback runs.
        MineGroupEntity groupEntity = MineGroupModel.getInstance(this).getGroupInfo(groupId);
        if (groupEntity != null && groupEntity.getGroupInfo() != null) {
            GroupInfo _gInfo = groupEntity.getGroupInfo();
                _gInfo.refreshAnnouncement(this, new GroupInfo.OnFreshAnnouncementCallback() {

                    @Override
                    public void onSucc(Announcement announcement) {
                        AnnouncementDetailActivity.this.announcement = announcement;
                        setData();
                        showData();
                        if (!isFirst) {
                            hasChangeAnnouce = true;
                        }
                    }

                    @Override
                    public void onFail(int ret) {
                        if (isFirst) {
                            showError();
                        } else {
                            Tip.show(AnnouncementDetailActivity.this, R.string.network_exception);
                        }
                    }
                });
        }
    }

    private void getIntentData(){
        Intent intent = getIntent();
        if (null != intent) {
            groupId = intent.getStringExtra(INTENT_KEY_GROUPID);
            from = intent.getStringExtra(INTENT_KEY_FROM);
        }
    }

    private void init(){
        findViewById(R.id.head_title_btn_back2).setOnClickListener(this);
        ((TextView)findViewById(R.id.head_title_txt2)).setText("群公告详情");
        icon = (ImageView) findViewById(R.id.annoucement_icon);
        icon.setOnClickListener(this);
        nameTxt = (TextView) findViewById(R.id.annoucement_txt_name);
        timeTxt = (TextView) findViewById(R.id.annoucement_txt_time);
        contentTxt = (SmileTextView) findViewById(R.id.annoucement_txt_content);
        // The smile parser is bound once here; setData then sets the text and calls showSmile on
        // each load.
        contentTxt.bindSmileParser(SmileBusiness.getSmileParser(this));

        bottomLayout = (RelativeLayout) findViewById(R.id.announcement_bottom_layout);
        // Hidden until setData knows whether the logged-in user owns the group.
        bottomLayout.setVisibility(View.GONE);
        findViewById(R.id.announcement_bottom_btn).setOnClickListener(this);

        initBgTips();
    }

    private void setData() {
        // A successful refresh that delivers no announcement goes to the error page instead of
        // filling the views.
        if (announcement == null) {
            showError();
            return;
        }
        new UserLogic(this).showIcon(icon, announcement.uIcon);
        nameTxt.setText(announcement.uName);
        timeTxt.setText(GmqUtil.formatTime("yyyy-MM-dd HH:mm:ss", announcement.time)+"发表");
        contentTxt.setText(announcement.content);
        contentTxt.showSmile();

        // The listener is set again on each load and reads the field when pressed, so the copy
        // dialog always gets the latest content.
        findViewById(R.id.announcement_content_layout).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                new CopyContentDialog(AnnouncementDetailActivity.this, announcement.content).show();
                return true;
            }
        });

        //设置是否显示底部的layout，公告发表按钮
        MineGroupEntity groupEntity = MineGroupModel.getInstance(this).getGroupInfo(groupId);
        String uid = new LoginBusiness(this).getAccount().getUid();

        // Only the group owner, whose owner id equals the logged-in account's uid, sees the bottom
        // layout with the post button.
        if (groupEntity.getOwnId().equals(uid)) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * If building the tips helper throws, the field stays null, and showLoading, showData and
     * showError then do nothing.
     */
    private void initBgTips() {
        View pageDataTips = findViewById(R.id.announcement_tips);
        try {
            _pageDataTipsViewBusiness = new PageDataTipsViewBusiness(pageDataTips);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.setErrorTips("加载失败，请点击重试");
            _pageDataTipsViewBusiness.setErrorActionTips("点击重试");
            _pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

                @Override
                public void onAction() {
                    // Retry reruns the first-load path, including the network check.
                    showLoading();
                    getData(true);
                }
            });
        }
    }

    private void showData() {
        if(null != _pageDataTipsViewBusiness){
            _pageDataTipsViewBusiness.hide();
        }
    }

    private void showLoading() {
        if(null != _pageDataTipsViewBusiness){
            _pageDataTipsViewBusiness.showLoading();
        }
    }

    private void showError() {
        if(null != _pageDataTipsViewBusiness){
            _pageDataTipsViewBusiness.showError();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_title_btn_back2:
                onBack();
                break;
            case R.id.announcement_bottom_btn:
                startAnnouncementPostActivity();
                break;
            case R.id.annoucement_icon:
                // announcement is null until the first load succeeds, so a tap before then
                // does nothing.
                if (announcement != null) {
                    ActivityJump.startActivityToZoneMain(this, announcement.uid, 0, false);
                }
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through onBack, so the result is set before the activity
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBack() {
        // When the announcement has not changed, no result is set and the caller receives
        // RESULT_CANCELED.
        if (hasChangeAnnouce) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_KEY_FOR_RESULT_ANNOUNCEMENT, announcement.content);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_POST && resultCode == RESULT_OK) {
            // Reloads in non-first mode, so a failure shows a toast instead of replacing the page
            // with the error view.
            getData(false);
        }
    }

    private void startAnnouncementPostActivity() {
        Intent intent = new Intent(this, AnnouncementPostActivity.class);
        intent.putExtra(INTENT_KEY_GROUPID, groupId);
        startActivityForResult(intent, REQUEST_CODE_POST);
    }
}
