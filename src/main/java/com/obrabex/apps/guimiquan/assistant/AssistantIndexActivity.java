/*
 * Shows the assistant's profile page: it loads the assistant's zone info by a fixed id, then fills
 * a scrolling list with a header view and that account's posts, one page at a time. A loading
 * animation covers the page until the zone info arrives, and a failed info request closes the
 * page. Fields such as dataList, zoneEntity and _ABDataList carry state between the asynchronous
 * callbacks. The bottom button either closes the page or, when opened from contacts, loads the
 * friend list before starting TalkActivity. The friend list comes from cache first and from the
 * network if the cache fails.
 */
package com.obrabex.apps.guimiquan.assistant;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.topic.MineTopicAdapter;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.zone.ZoneDataMaker;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistantIndexActivity extends BaseActivity {

    private final String LOG_TAG = AssistantIndexActivity.class.getSimpleName();
    
    /**
     * Callers put one of the two int values below under this extra key; initIntent reads it back.
     */
    public final static String ASSISTANT_SOURCE_KEY = "assistant_source_key";
    public final static int ASSISTANT_SOURCE_FROM_CHAT = 0;
    public final static int ASSISTANT_SOURCE_FROM_CONTACT = 1;
    
    private ScrollListView listView = null;
    private View loadingLayout = null;

    private MineTopicAdapter adapter = null;
    
    /**
     * The adapter and the item click listener get this same list object, so it is only ever
     * appended to in place and never replaced.
     */
    private List<MainEntity> dataList = null;               //数据源
    
    private int assistantSouce = ASSISTANT_SOURCE_FROM_CHAT;//区分小蜜从那里进入
    private String assistanIconUrl = "";                    //小蜜头像，聊天用
    private String assistantName = "";                      //小蜜名字，聊天用
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistant_index);

        // initView has to run before getInfoData because it sets the uid field that is passed
        // below. It also finds loadingLayout, which showLoading needs right away.
        initView();
        initIntent();
        initBack();
        
       getInfoData(uid);
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        MtaNewCfg.count(this, "v191_secretaryhomepage_pv");
    }
    
    /**
     * uid is the assistant account whose zone and posts are shown. myUid is the logged-in account,
     * later sent to chat as logon_uid.
     */
    private String uid = "";
    private String myUid = "";
    private void initView() {
        loadingLayout = findViewById(R.id.assistant_main_layout_loading);
        listView = (ScrollListView) findViewById(R.id.assistant_main_scroll_listView); 
        
        // The header is only built here; it is added to the list once the zone info has loaded.
        headView = new AssistantHeadView(this);
        uid = GmqConst.GMQ_ASSISTANT_ID;
        myUid = new LoginBusiness(this).getAccount().getUid();
        dataList = new ArrayList<MainEntity>();
        
        SwitchLogger.d(LOG_TAG, LOG_TAG + " myUid\uff1a" + myUid);
        
        showLoading();
    }
    
    
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing, the chat source is used, so the bottom button just closes
            // the page.
            assistantSouce = intent.getIntExtra(ASSISTANT_SOURCE_KEY, ASSISTANT_SOURCE_FROM_CHAT);
        }
    }

    private void initBack() {
        ImageButton backBtn = (ImageButton)findViewById(R.id.assistant_title_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void getInfoData(String uid) {
        // The parameter is copied into a final local so the anonymous callback can capture it.
        final String uidCollector = uid;
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object response) {
                SwitchLogger.d(LOG_TAG, LOG_TAG + " get info data success ...");
                getInfoSuccess((ZoneEntity)response);
            }
            
            @Override
            public void onError(int ret) {
                // Any error closes the page, so the user never sees a half-filled profile.
                finish();
                Tip.show(AssistantIndexActivity.this, R.string.zone_tip_failed);
            }
            
            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                // The response must have the shape data.user; if either key is missing,
                // getJSONObject throws JSONException.
                JSONObject user = jsonObject.getJSONObject("data")
                                            .getJSONObject("user");
                ZoneEntity entity = MainParser.parseZoneEntity(user);
                // The parsed entity's uid is overwritten with the id that was requested.
                entity.uid = uidCollector;
                return entity;
            }
        };
        new ZoneDataMaker().getZoneInfo(this, uid, listener);
    }
    
    private ZoneEntity zoneEntity = null;
    /**
     * The list is set up before the loader is hidden, and refresh then fills the title and header.
     * No post page is requested here; posts load through the bottom action.
     */
    private void getInfoSuccess(ZoneEntity entity) {
        zoneEntity = entity;
        initScrollListView(zoneEntity);
        hideLoading();
        refresh();
    }
    
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        ImageView loadingImg = (ImageView)loadingLayout.findViewById(R.id.loading_img_loading);
        // The loading image's background has to be an AnimationDrawable for this cast and start()
        // to work.
        AnimationDrawable an = (AnimationDrawable) loadingImg.getBackground();
        an.start();
    }
    
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        ImageView loadingImg = (ImageView)loadingLayout.findViewById(R.id.loading_img_loading);
        AnimationDrawable an = (AnimationDrawable) loadingImg.getBackground();
        // The animation is stopped only if it is running, so calling this twice does no harm.
        if (an.isRunning()) {
            an.stop();
        }
    }
    private AssistantHeadView headView = null;
    private void initScrollListView(ZoneEntity entity) {
        // The header is added before setAdapter, which older ListView versions require.
        listView.getRefreshableView().addHeaderView(headView.getView());
        
        adapter = new MineTopicAdapter(this, dataList, 1);
        listView.getRefreshableView().setAdapter(adapter);
        listView.disableHead(false);
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            
            @Override
            public void onTopAction() {
            }
            
            @Override
            public void onBottomAction() {
                // The id of the last loaded post is the cursor for the next page. For example,
                // with three posts loaded, the third post's id is sent as beforeid; with none
                // loaded, an empty string asks for the first page.
                String tid = "";
                if (dataList.size() > 0) {
                    tid = (dataList.get(dataList.size() - 1)).getId();
                }
                SwitchLogger.d(LOG_TAG, LOG_TAG + " tid\uff1a" + tid);
                getPostListData(uid, tid);
            }
        });
        
        listView.getRefreshableView().setOnItemClickListener(new MainEntityItemClickListener(this, dataList, 1, 7));
    }
    
    private void getPostListData(String uid, String beforeid) {
        // This puts the list into its bottom-loading state. Each request then ends with either
        // onBottomActionSuccess or onBottomActionFailed.
        listView.onBottomAction();
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object response) {
                SwitchLogger.d(LOG_TAG, LOG_TAG + " get getPostListData data success ...");
                // The cast relies on doParse returning the list from MainParser.parseMainEntity.
                getPostListSuccess((List<MainEntity>)response);
                refresh();
            }
            
            @Override
            public void onError(int ret) {
                listView.onBottomActionFailed();
            }
            
            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                List<MainEntity> list = new ArrayList<MainEntity>();
                return MainParser.parseMainEntity(jsonObject);
            }
        };
        new ZoneDataMaker().getZonePostList(this, uid, listener, beforeid);
    }
    
    /**
     * New posts are appended, and the list is told how many arrived. For example, a page of 10
     * gives onBottomActionSuccess(10). An empty page sets the footer's no-data text and reports 0.
     */
    private void getPostListSuccess(List<MainEntity> add) {
        dataList.addAll(add);
        if (add.size() == 0) {
            setFootText("\u6682\u65e0\u521b\u5efa\u6216\u5173\u6ce8\u7684\u5708\u5b50");
            adapter.notifyDataSetChanged();
            listView.onBottomActionSuccess(0);
        } else {
            adapter.notifyDataSetChanged();
            listView.onBottomActionSuccess(add.size());
        }
    }
    
    private void setFootText(String footText) {
        listView.setNoDataString(footText);
    }

    /**
     * Does nothing until zone info has loaded. It runs again after every post page, which rebinds
     * the header and the bottom button listener.
     */
    public void refresh() {
        if (zoneEntity != null) {
            setTitle();
            initFeedBack();
            headView.setView(zoneEntity);
        }
    }
    
    private void setTitle() {
        TextView title = (TextView)findViewById(R.id.assistant_title_txt);     
        // The remark name wins; if it is null or empty, the plain name is used. Both the title and
        // the icon become the default name and icon for chat.
        String titleName = zoneEntity.reMarkName;
        if (titleName ==null || titleName.equals("")) {
            titleName = zoneEntity.name;
        }
        assistantName = titleName;
        assistanIconUrl = zoneEntity.icon;
        title.setText(titleName);
    }
    
    private void initFeedBack() {
        View feedbackLayout = findViewById(R.id.assistant_bottom_btn);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MtaNewCfg.count(AssistantIndexActivity.this, "v191_secretary_buttonclick");
                // Any other source value makes the button do nothing.
                switch (assistantSouce) {
                case ASSISTANT_SOURCE_FROM_CHAT://从聊天进入，直接返回
                    finish();
                    break;
                case ASSISTANT_SOURCE_FROM_CONTACT://从联系人进入，打开聊天
                    chatAssistantInfo();
                    break;
                default:
                    break;
                }
            }
        });
    }
    
    private void startChatActivity() {
        // _ABDataList is never null here, because chatAssistantInfo creates it before any callback
        // can call this.
        if (_ABDataList.size() > 0) {
            for (AddressBookData data : _ABDataList) {
                // The contact lookup uses GMQ_ASSISTANT_USER_ID, a different constant from the
                // GMQ_ASSISTANT_ID used for the zone. The first match overrides the name and icon
                // from setTitle; with no match, those values stay.
                if (data.getUid().equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {
                    assistantName = data.getName();
                    assistanIconUrl = data.getIconURL();
                    break;
                }
            }
        }
        
        Intent intent = new Intent(this, TalkActivity.class);
        intent.putExtra("friend_id", GmqConst.GMQ_ASSISTANT_USER_ID);
        intent.putExtra("friend_name", assistantName);
        intent.putExtra("friend_icon", assistanIconUrl);
        intent.putExtra("logon_uid", myUid);
        // The user's own icon comes from the MineInfoModel singleton, not from the login account.
        intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());

        startActivity(intent);
    }

    private List<AddressBookData> _ABDataList = null;
    private MineFriendModel _mineFriendModel = null;
    /**
     * If the user is not logged in, only the login dialog appears and chat does not open; the
     * button must be pressed again afterwards. Each press starts over with a fresh contact list.
     */
    private void chatAssistantInfo() {
        LoginBusiness business = new LoginBusiness(this);
        Account account = business.getAccount();
        if (!account.isLogon()) {
            business.showLoginDialog(null);
        } else {
            _ABDataList = new ArrayList<AddressBookData>();
            _mineFriendModel = MineFriendModel.instance();
            SwitchLogger.d(LOG_TAG, "before get cache" + System.currentTimeMillis());
            // The dialog appears only when the contact list is empty, which is always true right
            // after it is created above.
            showLoadiDialog();
            _mineFriendModel.getDataFromCache(new MineFriendModel.ReqauestCallBack() {

                @Override
                public void onSuccess(String[] letters, List<AddressBookData> addressBookDataList) {
                    refreshData(addressBookDataList);
                    hideLoadingDialog();
                    // Chat opens only after the contacts are stored, so startChatActivity can find
                    // the assistant's entry.
                    startChatActivity();
                }

                @Override
                public void onFail(int result) {
                    SwitchLogger.d(LOG_TAG, "load cache fail");
                    hideLoadingDialog();
                    // When the cache fails, the dialog is hidden and a network fetch starts, which
                    // shows the dialog again if the list is still empty.
                    addDataFromNet();

                }
            });
        }
    }

    private void refreshData(List<AddressBookData> addressDataList) {
        // The list is refilled in place, so the same object stays in use across a cache load and a
        // later network load.
        _ABDataList.clear();
        _ABDataList.addAll(addressDataList);

    }

    private void addDataFromNet() {
        SwitchLogger.d(LOG_TAG, "before get net data" + System.currentTimeMillis());
        if (_ABDataList.size() <= 0) {
            showLoadiDialog();
        }

        _mineFriendModel.getDataFromNet(new MineFriendModel.ReqauestCallBack() {

            @Override
            public void onFail(int result) {
                SwitchLogger.d(LOG_TAG, "onFail");
                hideLoadingDialog();
                // If the network fetch fails, a tip is shown and chat does not open.
                Tip.show(AssistantIndexActivity.this, R.string.network_exception);
            }

            @Override
            public void onSuccess(String[] letters, List<AddressBookData> addressDataList) {
                SwitchLogger.d(LOG_TAG, "get net data success" + System.currentTimeMillis());
                hideLoadingDialog();
                refreshData(addressDataList);
                startChatActivity();
            }
        });
    }

    private void showLoadiDialog() {
        // Checks for null because this method can also be reached when no contact list has been
        // created.
        if (_ABDataList == null || _ABDataList.size() <= 0) {
            GmqLoadingDialog.create(this);
        }

    }

    private void hideLoadingDialog() {
        // The loading dialog is cancelled through a static call, without a reference to a
        // particular dialog.
        GmqLoadingDialog.cancel();
    }
}
