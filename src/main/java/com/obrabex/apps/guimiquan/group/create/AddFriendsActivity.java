/*
 * Shows the user's friends as a lettered address book so they can pick friends to invite. The
 * picks appear as avatar icons in a horizontal strip, and the chosen uids go to the
 * AddFriendStrategy passed in the launching Intent. onCreate reads the strategy first, builds the
 * views, then loads friends: cached data is shown first and a network load follows. Each result is
 * filtered before display. tempMap, keyed by list position, holds the current selection: the item
 * callbacks add and remove entries, each entry's icon uses that position as its view id, and
 * submit reads uids from it in insertion order.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.addressBook.AddressBookActivity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.addressBook.AddressBookItemView;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AddFriendsActivity  extends AddressBookActivity {
    
    /**
     * Extra key for the Serializable AddFriendStrategy; if the extras bundle holds no matching
     * strategy, the activity calls finish().
     */
    public static final String INTENT_KEY_COMMEND = "intent_key_commend";
    
    private final String TAG = AddFriendsActivity.class.getSimpleName();
    
    /**
     * Supplies the ids that are hidden from the picker, and receives the non-empty uid list on
     * submit; it extends Serializable so an instance can travel as an Intent extra.
     */
    public interface AddFriendStrategy extends Serializable{
        public List<String> getSelectedFriendsList();
        public void submit(Activity activity, List<String> ids);
    }

    /**
     * Selection cap handed to the item view; at Integer.MAX_VALUE it sets no practical limit, and
     * the limit tip prints this number.
     */
    private final int max                               = Integer.MAX_VALUE; 
    private MineFriendModel _mineFriendModel            = null;
    private PageDataTipsViewBusiness _dataTipsBusiness;
    private List<AddressBookData> _ABDataList           = null;
    private View _footView                              = null;
    private TextView _footText                          = null;
    private HorizontalScrollView checkedScrollView      = null;
    private LinearLayout nameLinearLayout               = null;
    private LinearLayout checkedView;
    private ListView listView;
    private WebCache _webCache                          = null;
    private CachedImageLoader _imageLoader;
    private ImageButton submitBtn;
    private AddFriendStrategy addFriendStrategy;
    private String[] _letters                           = null;
    /**
     * Ids excluded from the list; initIntentData replaces it with the strategy's list, so it can
     * become null, which filterData allows for.
     */
    private ArrayList<String> tempSelectFriendsList     = new ArrayList<String>();
    /**
     * Current selection as list position to friend, in pick order; the same map is given to
     * initData, and its keys double as the view ids of the avatar icons.
     */
    private LinkedHashMap<Integer, AddressBookData> tempMap  = new LinkedHashMap<Integer, AddressBookData>();
    /**
     * Time of the last accepted avatar click, used by the 500 ms guard in CheckedIconClick.
     */
    private long beforeTime                             = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create_add_friends);
        // Order matters: the strategy's id list must be read before setData filters, and initView
        // must create the tip helper and list before loading shows them.
        initIntentData();
        initView();
        setData();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                Serializable obj = intent.getSerializableExtra(INTENT_KEY_COMMEND);
                // Any value that is not an AddFriendStrategy ends the screen; finish() does not
                // return from onCreate, so initView and setData still run.
                if(obj != null && obj instanceof AddFriendStrategy) {
                    addFriendStrategy = (AddFriendStrategy)obj;
                    tempSelectFriendsList = (ArrayList<String>)addFriendStrategy.getSelectedFriendsList();
                }else {
                    finish();
                }
            }
        }
    }

    private void initView() {
        findViewById(R.id.addfriends_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn = (ImageButton)findViewById(R.id.addfriends_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        checkedScrollView = (HorizontalScrollView)findViewById(R.id.addfriends_view);
        checkedView = (LinearLayout)findViewById(R.id.addfriends_icon_view);
        listView = (ListView)findViewById(R.id.addfriends_datalist);
        nameLinearLayout = (LinearLayout)findViewById(R.id.addfriends_indicator);
        initGetDataTipsShow();
        
        // Row setup: checkbox rows with a next-arrow, the alphabet bar in nameLinearLayout, and
        // CheckedCallback to receive selection events.
        AddressBookItemView itemView = new AddressBookItemView(R.layout.item_minefriend, R.id.minefriend_item_image, R.id.minefriend_item_name, 
                R.layout.dialog_minefriend_text, R.id.minefriend_item_alphabar, R.drawable.headback, listView, nameLinearLayout, R.id.minefriend_item_about);
        itemView.setItemType(1);
        itemView.setCheckboxBtnId(R.id.mine_friend_select);
        itemView.setNextImageId(R.id.minefriend_item_next);
        itemView.setCallback(new CheckedCallback());
        itemView.setChekcedNumber(max);
        // Registers the configured item view with the AddressBookActivity base before any data
        // arrives.
        initResId(itemView);
        setColor(getResources().getColor(R.color.mine_friend_indicator), getResources().getColor(R.color.mine_friend_layout));
    }
    
    private void setData() {
        _ABDataList = new ArrayList<AddressBookData>();
        // Avatar cache shared by the list rows (through initData) and by the selected-icon strip
        // (through setImage).
        _webCache = WebCacheCfg.getInstance().getWebCache(AddFriendsActivity.this, "type_cache_user_head_img");
        _mineFriendModel = MineFriendModel.instance();
        showLoading();
        // Cache first: on success the filtered list is built with initData, then addData(true)
        // fetches from the network and updates that adapter; on failure addData(false) fetches and
        // builds the adapter itself.
        _mineFriendModel.getDataFromCache(new MineFriendModel.ReqauestCallBack() {
            @Override
            public void onSuccess(String[] letters, List<AddressBookData> addressBookDataList) {
                List<AddressBookData> list = filterData(addressBookDataList);
                refreshData(letters, list);
                initData(_letters, _ABDataList, AddFriendsActivity.this, _webCache, tempMap);
                hideLoading();
                showData();
                addData(true);
            }
            
            @Override
            public void onFail(int result) {
                hideLoading();
                addData(false);
            }
        });
    }
    
    // Drops the built-in placeholder accounts and friends that are already selected
    private List<AddressBookData> filterData(List<AddressBookData> abList){
        List<AddressBookData> list = new ArrayList<AddressBookData>();
        if(abList == null || abList.size() == 0){
            return list;
        }
        boolean hadFind;
        String uuid;
        for (AddressBookData addressBookData : abList) {
            hadFind = false;
            uuid = addressBookData.getUid();
            if(uuid.equals(GmqConst.GMQ_ASSISTANT_ID) || uuid.equals(GmqConst.GMQ_ASSISTANT_USER_ID)){
                continue;
            }
            // Linear scan for each friend, so the cost is friends times selected ids; e.g. uid "a"
            // with selected ids ["b","a"] is dropped.
            if(tempSelectFriendsList != null && tempSelectFriendsList.size() > 0){
                for (String string : tempSelectFriendsList) {
                    if(uuid.equals(string)){
                        hadFind = true;
                        break;
                    }
                }
            }
            if(!hadFind){
                list.add(addressBookData);
            }
        }
        return list;
    }
    
    private void initGetDataTipsShow(){
        View view = findViewById(R.id.addfriends_layout_null);
        // If the tip helper cannot be built, the tip texts are not set, and later show and hide
        // calls check _dataTipsBusiness for null.
        try {
            this._dataTipsBusiness = new PageDataTipsViewBusiness(view);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        _dataTipsBusiness.setNullTips("你还没有蜜友可邀请哦~");
        _dataTipsBusiness.setNullIcon(R.drawable.img_tips_default);
        _dataTipsBusiness.setErrorTips(getString(R.string.get_data_error_click));
        _dataTipsBusiness.setErrorIcon(R.drawable.img_tips_default);
        _dataTipsBusiness.setNullActionCallback(null);
    }
    
    private void showLoading(){
        // The loading tip only covers an empty screen; once rows exist, the network reload
        // refreshes without it.
        if(_ABDataList == null || _ABDataList.size() <= 0){
            if(_dataTipsBusiness != null){
                _dataTipsBusiness.showLoading();
            }
        }
    }
    
    private void hideLoading(){
        if(_dataTipsBusiness != null){
            _dataTipsBusiness.hide();
        }
    }
    
    /**
     * Called by the base class before the adapter refreshes; it keeps one footer with the friend
     * count, e.g. 5 friends puts 5 in the text, and 0 friends shows the no-friends text.
     */
    @Override
    public void beforeRefreshAdapter(List<AddressBookData> data, ListView listView, boolean isSetAdapter) {
        super.beforeRefreshAdapter(data, listView, isSetAdapter);
        if (data != null) {
            // The footer is inflated once and reused, so later refreshes only change its text.
            if (_footView == null && _footText == null) {
                _footView = this.getLayoutInflater().inflate(R.layout.item_minefriend_foot, null);
                _footText = (TextView) _footView.findViewById(R.id.minefriend_foot_text);
            }

            String txt;
            if (data.size() == 0) {
                txt = "你还没有蜜友哦~";
            } else {
                txt = "你有" + data.size() + "位蜜友";
            }
            _footText.setText(txt);
            // The footer is attached only when isSetAdapter is true; on other calls only its text
            // changes.
            if (isSetAdapter) {
                listView.addFooterView(_footView);
            }
        }
    }
    /**
     * Copies the letters into a new array and refills _ABDataList in place, so the list object
     * passed to initData stays the same reference across reloads.
     */
    private void refreshData(String[] letters, List<AddressBookData> addressBookDataList){
        _letters = null;
        _letters = new String[letters.length];
        for(int i = 0; i < letters.length; i++){
            _letters[i] = letters[i];
        }
        _ABDataList.clear();
        _ABDataList.addAll(addressBookDataList);
    }
    
    /**
     * isRefresh is true when cached data already built the adapter, so the network result goes
     * through updateData; otherwise initData builds it for the first time.
     */
    private void addData(final boolean isRefresh){
        SwitchLogger.d(TAG, "before get net data" + System.currentTimeMillis());
        showLoading();
        _mineFriendModel.getDataFromNet(new MineFriendModel.ReqauestCallBack() {
            @Override
            public void onSuccess(String[] letters, List<AddressBookData> addressDataList) {
                SwitchLogger.d(TAG, "get net data success" + System.currentTimeMillis());
                List<AddressBookData> list = filterData(addressDataList);
                hideLoading();
                refreshData(letters, list);
                if (isRefresh) {
                    SwitchLogger.d(TAG, "refresh data");
                    updateData(_ABDataList);
                } else {
                    SwitchLogger.d(TAG, "init data");
                    initData(_letters, _ABDataList, AddFriendsActivity.this, _webCache, tempMap);
                }
                showData();
            }

            @Override
            public void onFail(int result) {
                SwitchLogger.d(TAG, "onFail");
                hideLoading();
                // The error view only appears when no rows are shown; with cached rows the user
                // keeps the list and sees just the network tip.
                showError();
                Tip.show(AddFriendsActivity.this, R.string.network_exception);
            }
        });
    }
    
    private void showError(){
        if(_ABDataList == null || _ABDataList.size() <= 0){
            if(_dataTipsBusiness != null){
                _dataTipsBusiness.showError();
                nameLinearLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                hideCheckedScrollView();
            }
        }
    }
    
    /**
     * Empty state: hides the letter bar, list and selection strip behind the empty tip, but only
     * when the tip helper exists.
     */
    private void showNullView(){
        if(_dataTipsBusiness != null){
            _dataTipsBusiness.showNull();
            nameLinearLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            hideCheckedScrollView();
        }
    }
    
    private void showListView(){
        if(_dataTipsBusiness != null){
            _dataTipsBusiness.hide();
        }
        nameLinearLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Chooses the empty or the list state from the filtered list, so a user whose friends are all
     * already selected sees the empty tip.
     */
    private void showData(){
        if(_ABDataList.size() <= 0){
            showNullView();
        }else{
            showListView();
        }
    }

    /**
     * Receives selection events from the item view and keeps tempMap and the icon strip in step.
     */
    private class CheckedCallback implements AddressBookItemView.CheckCallback{
        @Override
        public void onChecked(int position, AddressBookData checkedDatas) {
            if (position >= 0 && checkedDatas != null) {
                tempMap.put(position, checkedDatas);
                addImageViewToHorizontalScrollView(position, checkedDatas);
            }
        }
        
        @Override
        public void onRemove(int position, AddressBookData data) {
            if(position >= 0 && data != null){
                // Icons use the list position as their view id, so findViewById finds the icon for
                // this row.
                View tempView = findViewById(position);
                if(tempView != null )checkedView.removeView(tempView);
                if(tempMap.containsKey(position))tempMap.remove(position);
                // The strip is hidden as soon as either the map or the strip is empty.
                if(tempMap.size() == 0 || checkedView.getChildCount() == 0) {
                    hideCheckedScrollView();
                }
            }
        }
        
        @Override
        public void onCheckedFailLimit() {
            Tip.show(AddFriendsActivity.this, "你已经选择了" + max + "位好友啦~");
        }
    }
    
    /**
     * Tapping a selected icon removes it from the strip and calls itemToggle with the icon's id,
     * which is the row position.
     */
    private class CheckedIconClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            long nowTime = System.currentTimeMillis();
            // Ignore clicks within 500 ms of the previous one
            if(nowTime-beforeTime > 500){
                // Only accepted clicks move the timestamp; with clicks at 1000, 1400 and 1600 ms,
                // the 1400 one is dropped and 1600 passes (600 > 500).
                beforeTime = nowTime;
                if (v != null) {
                    checkedView.removeView(v);                    
                    if(checkedView.getChildCount()==0){
                        hideCheckedScrollView();
                    }
                    itemToggle(v.getId());
                }
            }
        }
    }
    
    /**
     * At least one pick is required, or a tip is shown; the strategy then decides how the invites
     * are sent.
     */
    private void submit(){
        List<String> ids = getCheckFriendIds();
        if(ids == null || ids.size()==0){
            Tip.show(this, "还没选择好友哦~");
            return;
        }
        if(addFriendStrategy != null){
            addFriendStrategy.submit(this, ids);
        }
    }
    
    /**
     * Returns null rather than an empty list when nothing is picked; uids come out in pick order
     * from the LinkedHashMap.
     */
    private List<String> getCheckFriendIds(){
        if(tempMap == null || tempMap.size()==0)return null;
        AddressBookData data;
        List<String> ids = new ArrayList<String>();
        for (Integer key : tempMap.keySet()) {
            data = tempMap.get(key);
            ids.add(data.getUid());
        }
        return ids;
    }
    

    /**
     * Posted to the current looper so the scroll happens after the strip's layout includes the
     * newly added icon.
     */
    private void scrollViewToRight(){
        new Handler().post(new Runnable() {
            public void run() {
                checkedView.invalidate();
                checkedScrollView.invalidate();
                checkedScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }
    
    private void hideCheckedScrollView(){
        this.checkedScrollView.setVisibility(View.GONE);
    }
    private void showCheckedScrollView(){
        this.checkedScrollView.setVisibility(View.VISIBLE);
    }
    /**
     * Builds a square icon of user_icon_width pixels with 6 px margins and the list position as
     * its id, and appends it at the right end of the strip.
     */
    private void addImageViewToHorizontalScrollView(int position, AddressBookData data) {
        showCheckedScrollView();
        ImageView imageView = new ImageView(this);
        imageView.setId(position);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.drawable.headback);
        int setwidth = this.getResources().getDimensionPixelSize(R.dimen.user_icon_width);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(setwidth, setwidth);
        lp.setMargins(6,6,6,6);
        imageView.setLayoutParams(lp);
        imageView.setOnClickListener(new CheckedIconClick());
        setImage(imageView, data.getIconURL());
        checkedView.addView(imageView);
        scrollViewToRight();
    }
    /**
     * The loader is created on the first icon and reused; only success sets a bitmap, so a failed
     * load leaves the headback background showing.
     */
    private void setImage(final ImageView imageView, String imgUrl) {
        if (_imageLoader == null) {
            _imageLoader = new CachedImageLoader();
        }

        _imageLoader.loadImage(imgUrl, _webCache, new CachedImageLoader.Callback() {

            @Override
            public void onProgress(String imgSign, int progress) {

            }

            @Override
            public void onFail(String imgSign) {

            }

            @Override
            public void onSucc(String imgSign, Bitmap img) {
                imageView.setImageBitmap(img);
            }
        });
    }
}
