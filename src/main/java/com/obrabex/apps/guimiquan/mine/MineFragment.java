/*
 * Shows the signed-in user's profile page: a header filled from MineInfoModel above a
 * pull-to-refresh list of the user's topics. On each resume it syncs profile info from the
 * network, displays it, may show a one-time level-up dialog, and on the first load also fetches
 * the topic list. Pulling down repeats the full refresh, and pulling up loads older topics using
 * the last item's id. The isInitData flag is set once data has been shown, and it decides whether
 * a resume refetches the list and whether an error replaces the page. The title buttons open
 * friend search and settings, and a returned topic result updates or removes its row.
 */
package com.obrabex.apps.guimiquan.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.find.FindFriendsIndexActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.achievement.AchievementLevelDialog;
import com.obrabex.apps.guimiquan.mine.achievement.LoveAchievementActivity;
import com.obrabex.apps.guimiquan.mine.setting.MineSettingActivity;
import com.obrabex.apps.guimiquan.mine.topic.MineTopicAdapter;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Endpoint for both the first page of topics and each load-more request.
     */
    private static final String URL_TOPIC_LIST = ServerCfg.HOST + "/mobi/v6/my/topic_list.json";

    private ImageButton titleLeftBtn;
    private TextView titleTxt;
    private ImageButton titleRightBtn;
    private ScrollListView listView;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    private MineHeadView mineHeadView = null;
    private MineInfoModel mineInfoModel;
    /**
     * Holds the last seen account uid, which saveUserId updates on each initData.
     */
    private String saveUserId = "";
    /**
     * This same list instance is handed to the adapter; it is changed in place and then
     * notifyDataSetChanged is called.
     */
    private ArrayList<MainEntity> dataList = new ArrayList<MainEntity>();
    private MineTopicAdapter adapter;
    /**
     * Becomes true in disPlayInfo and is never reset in this class. onResume passes its negation,
     * so only resumes before the first display fetch the topic list.
     */
    protected boolean isInitData = false;

    //亲密度升级标志变量
    private SharedPerferencesUtils sharedPerferencesUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPerferencesUtils=SharedPerferencesUtils.initPerferencesUtils(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_homeinfo, container, false);
        
        initView(layout);

        return layout;
    }

    private void initData(boolean isNeedHttp){
        saveUserId();
        this.getAndDisplayInfo(isNeedHttp);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: the first resume calls initData(true), which syncs info and loads the list;
        // after info has been shown, later resumes call initData(false), which only re-syncs the
        // header.
        this.initData(!isInitData);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The model is only obtained through initModel, so it is still null if no load ever ran.
        if (mineInfoModel != null) {
            mineInfoModel.close();
        }
    }

    private void initView(View layout) {
        initTitleView(layout);
        listView = (ScrollListView) layout.findViewById(R.id.homeinfo_listview);
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_fragment_homeinfo_headview,null);
        mineHeadView = new MineHeadView(getActivity(),headView);
        listView.getRefreshableView().addHeaderView(headView);
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener(){
            
            @Override
            public void onTopAction() {
                // Pull-down always runs the full refresh, topic list included.
                refresh(true);
            }
            
            @Override
            public void onBottomAction() {
                getMoreListData();
            }
        });
        initDataTips(layout);
    }
    
    private void refreshListView(){
        // The adapter is created on the first display; later calls only notify it of changes.
        if (adapter == null) {
            adapter = new MineTopicAdapter(getActivity(), dataList, 0);
            listView.getRefreshableView().setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    
    private void initTitleView(View layout){
        titleLeftBtn = (ImageButton)layout.findViewById(R.id.head_title_btn_back);
        titleLeftBtn.setVisibility(View.VISIBLE);
        titleLeftBtn.setImageResource(R.drawable.title_addfriends_selector);
        titleRightBtn = (ImageButton)layout.findViewById(R.id.head_title_btn_submit);
        titleRightBtn.setImageResource(R.drawable.title_setting_selector);
        titleTxt = (TextView)layout.findViewById(R.id.head_title_txt); 
    }

    private void initDataTips(View layout) {
        View dataTipsView = layout.findViewById(R.id.homeinfo_layout_data_tips);
        // If building the tips view fails, the field stays null and the show*View methods skip it.
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(dataTipsView);
            pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
            pageDataTipsViewBusiness.setErrorTips(getActivity().getString(R.string.network_exception));
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    // The error action retries with the full fetch, topic list included.
                    showLoadingView();
                    getAndDisplayInfo(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list stays hidden behind the loading view until disPlayInfo or showErrorView changes
        // it.
        this.showLoadingView();
    }

    private void showLoadingView() {
        listView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
        }
    }

    private void showDataView() {
        listView.setVisibility(View.VISIBLE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
        }
    }

    private void showErrorView() {
        Tip.show(getActivity(),R.string.network_exception);
        listView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showError();
        }
    }

    private void saveUserId() {
        LoginBusiness lb = new LoginBusiness(getActivity());

        String curUserId = lb.getAccount().getUid();
        if (!curUserId.equals(saveUserId)) {
            saveUserId = curUserId;
        }
    }

    /**
     * Shows any data the model already holds right away, then refreshes from the network, so the
     * page is not blank while syncing.
     */
    private void getAndDisplayInfo(boolean isNeedHttp) {
        initModel();
        if (mineInfoModel.hasData()) {
            this.disPlayInfo();
        }
        this.refresh(isNeedHttp);
    }

    private void refresh(final boolean isNeedHttp){
        // Puts the list into its top-refresh state; each callback path below ends that state with
        // success or failure, unless the activity is gone.
        listView.onTopAction();
        if (isNeedHttp){
            listView.setRefreshShow();
        }

        mineInfoModel.syncInfoFromNetwork(new MineInfoModel.Callback() {
            @Override
            public void onError() {
                // Callbacks can arrive after the fragment has lost its activity, so each one
                // returns early in that case.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // An error replaces the page only before anything has been shown; once data is on
                // screen it stays, and only the refresh indicator fails.
                if (!isInitData) {
                    MineFragment.this.showErrorView();
                }
                listView.onTopActionFailed();
            }

            @Override
            public void onComplete() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // disPlayInfo creates the adapter that dataRefreshSuccess uses, so it must run
                // before refreshListData.
                MineFragment.this.disPlayInfo();
                MineFragment.this.showAchievementLoveUpdate(mineInfoModel);
                if (isNeedHttp) {
                    MineFragment.this.refreshListData();
                } else {
                    // Without a list fetch, the top action is closed with a count of 1.
                    listView.onTopActionSuccess(1);
                }

            }
        });
    }
    
    private void refreshListData(){
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                @SuppressWarnings("unchecked")
                List<MainEntity> list = (List<MainEntity>) result;
                dataRefreshSuccess(list);
            }
            
            @Override
            public void onError(int status) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                dataRefreshFailed();
            }
            
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return MainParser.parseMainEntity(json);
            }
        };
        // Passes an empty id as the cursor, unlike getMoreListData, which passes the last item's
        // id.
        new CommonDataMaker().getBeforeIdData(getActivity(), URL_TOPIC_LIST, "", new HashMap<String, String>(), listener);
    }
    
    private void dataRefreshSuccess(List<MainEntity> list){
        // Replaces the whole list with the fresh page and reports its size to the list view.
        listView.onTopActionSuccess(list.size());
        dataList.clear();
        dataList.addAll(list);
        adapter.notifyDataSetChanged();
    }
    
    private void dataRefreshFailed(){
        Tip.show(getActivity(), R.string.network_exception);
        listView.onTopActionFailed();
    }
    
    /**
     * Appends to the existing rows, keeping earlier pages; relies on the adapter made by
     * disPlayInfo.
     */
    private void dataGetMoreSuccess(List<MainEntity> list){
        listView.onBottomActionSuccess(list.size());
        dataList.addAll(list);
        adapter.notifyDataSetChanged();
    }
    
    private void dataGetMoreFailed(){
        Tip.show(getActivity(), R.string.network_exception);
        listView.onBottomActionFailed();
    }
    
    private void getMoreListData(){
        listView.onBottomAction();
        
        // The cursor is the id of the last loaded topic, e.g. "123" when the list ends with that
        // item; an empty list sends an empty id.
        String id = "";
        if (dataList.size() > 0){
            id = dataList.get(dataList.size() - 1).getId();
        }
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                List<MainEntity> list = (List<MainEntity>) result;
                dataGetMoreSuccess(list);
            }
            
            @Override
            public void onError(int status) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                dataGetMoreFailed();
            }
            
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return MainParser.parseMainEntity(json);
            }
        };
        new CommonDataMaker().getBeforeIdData(getActivity(), URL_TOPIC_LIST, id, new HashMap<String, String>(), listener);
    }

    private void initModel() {
        if (mineInfoModel == null) {
            mineInfoModel = MineInfoModel.instance();
        }
    }

    private void disPlayInfo() {
    	// Set first, marking the first successful display for onResume and for the error callback
    	// in refresh.
    	isInitData = true;
        showDataView();
        initModel();
        setTitleView();
        mineHeadView.setView(mineInfoModel);
        refreshListView();
    }
    
    private void setTitleView(){
        titleTxt.setText(mineInfoModel.getName());
        // Click listeners are attached only here, so the title buttons do nothing before the first
        // display.
        titleLeftBtn.setOnClickListener(this);
        titleRightBtn.setOnClickListener(this);
    }

    private void showAchievementLoveUpdate(MineInfoModel model) {

        int updateLevel = model.getAchievementLoveUpdateLevel();
        ULog.d("update...level="+updateLevel+"...sharedPerferencesUtils.getAchievementLoveUpgradeFlag()="+ sharedPerferencesUtils.getAchievementLoveUpgradeFlag());
        // The stored flag records the highest level already announced, so each level's dialog
        // shows once. Example: with 2 stored and an update level of 3, the code saves 3 and shows
        // the dialog; a later sync still reporting 3 fails 3 < 3 and shows nothing. A level of 0
        // or below never triggers it. The flag is saved before the activity check, so a level
        // reached while the activity is finishing counts as shown without a dialog.
        if(updateLevel > 0 && sharedPerferencesUtils.getAchievementLoveUpgradeFlag() < updateLevel){
            //保存最新的等级展示过 等级的校验标志
            sharedPerferencesUtils.saveAchievementLoveUpgradeFlag(updateLevel);

            //显示等级升级提示
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Sharing from the dialog logs an event and opens LoveAchievementActivity.
                AchievementLevelDialog dlg = new AchievementLevelDialog(getActivity(), 1, updateLevel, new AchievementLevelDialog.ICallback() {
                    @Override
                    public void share() {
                    	MtaNewCfg.count(getActivity(), "v180_love_share");
                        Intent intent=new Intent(getActivity(), LoveAchievementActivity.class);
                        startActivity(intent);
                    }
                });
                dlg.show();
            }
        }
    }

    public void onClick(View v) {
        
        switch(v.getId()) {
            case R.id.head_title_btn_back: {//找朋友
                onFindFriendsClick();
                break;
            }
            case R.id.head_title_btn_submit: {
                onSettingClick();
                break;
            }
            default: {
                break; 
            }
        }
    }

    private void onSettingClick() {
        Intent intent = new Intent(getActivity(), MineSettingActivity.class);
        // returnMainEntity here reacts only to code 9.
        getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_SETTING);
    }
    
    private void onFindFriendsClick(){
    	MtaNewCfg.count(getActivity(), "v181_searchGirls");
        Intent intent = new Intent(getActivity(), FindFriendsIndexActivity.class);
        getActivity().startActivity(intent);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.returnMainEntity(requestCode, resultCode, data, "mainEntity");
    }
    
    private void returnMainEntity(int requestCode, int resultCode, Intent data, String mainEntityKey) {
        // Acts only on an OK result with request code 9 that carries a topic extra; anything else
        // is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 9) {
            if (null != data) {//处理返回的帖子加关注,取消加关注
                MainTopicEntity returnMainTopicEntity = (MainTopicEntity) data.getSerializableExtra("extra_topic_entity");
                if(null == returnMainTopicEntity){
                    return;
                }
                MainEntity returnMainEntity = new MainEntity();
                returnMainEntity.setTopicEntity(returnMainTopicEntity);
                // Finds the first row whose id equals that of a new entity wrapping the returned
                // topic. A topic the user still follows or owns replaces the row; otherwise the
                // row is removed. The break means only that first match changes.
                for(int i = 0; i < dataList.size(); i++) {
                    MainEntity mainEntity = dataList.get(i);
                    if(mainEntity.getId().equals(returnMainEntity.getId())) {
                        if(returnMainTopicEntity.isFocused() || returnMainTopicEntity.isOwned()) {
                            dataList.set(i, returnMainEntity);
                        } else {
                        	dataList.remove(i);
                        }
                        // Guards against a result that arrives before the list view or adapter
                        // exists.
                        if(null != listView && null != adapter) {
                            adapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                        }
                        break;
                    }
                }
                return;
            }
        }
    }
}
