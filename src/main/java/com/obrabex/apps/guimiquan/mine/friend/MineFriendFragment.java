/*
 * Shows the signed-in user's friends as an address book grouped by letter, with a touchable letter
 * bar down the side. On first attach it loads a cached list from MineFriendModel and renders it,
 * then requests a fresh copy from the network. Later resumes only refetch from the network. Both
 * loads copy their results into _letters and into the single _ABDataList, which initData also
 * stores as _personData and hands to the adapter, so every refresh, delete or index rebuild works
 * on that one list. Taps open a chat, run a command from the host intent, or open a profile, and
 * long presses offer deletion.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.command.ActionCommand;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.addressBook.AddressBookAdapter;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.addressBook.AddressBookItemView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself in initData as the touch listener of the letter bar, so onTouch receives the
 * bar's events rather than the list's.
 */
public class MineFriendFragment extends Fragment implements View.OnTouchListener{
    /**
     * Read in itemClick; a value that is not an ActionCommand makes the tap do nothing.
     */
    public static final String EXTRA_COMMAND    = "command";        // 条目点击操作命令的key
    /**
     * Compared with _fromValue in itemClick; a match makes a tap open TalkActivity instead of
     * running a command or opening a profile.
     */
    public static final int FROM_MPT_INDEX     = 1;                // 入口来自未命令的私信 入口标识
    public static final String FROM_VALUE_KEY   = "from_value_key"; // 入口标识的key
    private ListView _listView;                                     // 地址簿条目显示列表  用这个去初始化 _itemView
    private LinearLayout _mLinearLayout;                            // 地址簿字母索引层
    /**
     * Obtained in addDialogText and used to attach and detach _dialogText as a floating window
     * over the activity.
     */
    private WindowManager mWindowManager;                           // 地址簿当前分类已出现弹出框
    private List<AddressBookData> _personData;                      // 该页面展示数据类
    private String[] _letters;                                      // 地址簿条目字母分类序列
    /**
     * Maps each letter to the index in _personData of its first row, not counting list header
     * views. structureAlphaIndex rebuilds it, and deletePerson shifts it.
     */
    private HashMap<String, Integer> _alphaIndexMap = null;         // 字母分类与序列的HashMap
    private TextView _dialogText;                                   // 地址簿当前分类以出现弹出框text
    private AddressBookAdapter _adapter;                            // 该页面adapter
    private ListView _contentListView;                              // 该页面展示方法条目  用 _itemView.getContentListView()去初始化
    private Context _context;
    /**
     * A value of 0 means unset, and addAlphaText then keeps the TextView's default color.
     */
    private int _alphaTextColor = 0;                                 // 地址簿条目字母分类显示当前颜色
    /**
     * A value of 0 means unset, and findLocation then falls back to the platform's darker_gray
     * resource.
     */
    private int _alphaLayoutColor = 0;                               // 地址簿条目字母条目背景颜色
    /**
     * Subtracted from click positions and added to scroll targets so that ListView positions line
     * up with _personData indices.
     */
    private int headViewCount = 0;                                  // 列表头数量
    /**
     * Holds the layout ids and the list and indicator views; both initResId overloads set it and
     * take _contentListView and _mLinearLayout from it.
     */
    private AddressBookItemView _itemView;
    private PageDataTipsViewBusiness _dataTipsBusiness;             // 页面tips管理类
    private final String TAG = MineFriendFragment.class.getSimpleName();  
    private View contentView;                                       // 该页面顶级layout
    private MineFriendModel _mineFriendModel = null;                // 该页面数据model
    /**
     * Created once in setData and afterwards only cleared and refilled, so the adapter built from
     * it keeps seeing current data.
     */
    private List<AddressBookData> _ABDataList = null;               // 页面数据列表
    /**
     * Inflated once by beforeRefreshAdapter and reused; only its text changes on later refreshes.
     */
    private View _footView = null;                                  // 该页面尾部显示信息layout
    private TextView _footText = null;                              // 页面尾部显示信息
    /**
     * Stays true until the first onResume so that resume does not start a second network fetch;
     * setData already starts one once the cache load finishes.
     */
    private boolean _onCreat = true;
    private WebCache _webCache = null;                              // 用户头像缓存
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run after this line because every view lookup goes through contentView.
        contentView = inflater.inflate(R.layout.fragment_mine_minefriend, null); 
        
        initView();
        return contentView;    
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Runs here rather than in onCreateView because both calls need getActivity(); _fromValue
        // is read before setData so it is in place for the first tap.
        initIntent();
        setData();
    }
    @Override
    public void onResume() {
        super.onResume();
        
        // From the second resume on, it refetches the list in place so changes made on other
        // screens appear.
        if(!_onCreat){
            SwitchLogger.d(TAG, "update");
            addData(true); 
        }
        _onCreat = false;
        // Runs on every resume, including the first.
        showGuestureDialog(getActivity());
    } 
    
    /**
     * Opens the gesture screen with type 4 only when a pending-check flag is set. The flag is
     * cleared before the other checks, so it is consumed even when the screen is already running
     * or gestures are off.
     */
    public static void showGuestureDialog(Activity activity) {
        if (GuestureCreateActivity.isNeedShowCheck(activity)) {
            GuestureCreateActivity.clearNeedShowCheck(activity);
            if (!GuestureCreateActivity.isRunning && GuestureCreateActivity.isOpenGuesture(activity)) {
                Intent intent = new Intent();
                intent.setClass(activity, GuestureCreateActivity.class);
                intent.putExtra("type", 4);
                activity.startActivity(intent);
            }
        }
    }
    
    /**
     * Runs the cache load and then the network load; both callbacks end in addData, so the network
     * request follows whether or not the cache succeeded.
     */
    private void setData(){
        _ABDataList = new ArrayList<AddressBookData>();

        // 图片缓存
        WebCacheCfg webCacheCfg = WebCacheCfg.getInstance();
        _webCache = webCacheCfg.getWebCache(getActivity(), "type_cache_user_head_img");
        
        _mineFriendModel = MineFriendModel.instance();
        
        SwitchLogger.d(TAG, "before get cache" + System.currentTimeMillis());
        
        // Shows the loading tips here because _ABDataList was just created empty.
        showLoadiDialog();     
        _mineFriendModel.getDataFromCache(
                new MineFriendModel.ReqauestCallBack() {                
                    @Override
                    public void onSuccess(String[] letters, List<AddressBookData> addressBookDataList) {       
                        SwitchLogger.d(TAG, "get cache success" + System.currentTimeMillis());
                        
                        // The order matters. refreshData fills the fields, initData builds the
                        // adapter from them, and addData(true) then refetches; because _adapter is
                        // now non-null, the network result goes through updateData instead of
                        // building a second adapter.
                        refreshData(letters, addressBookDataList);
                        initData(_letters, _ABDataList, getActivity(), _webCache);
                        hideLoadingDialog();
                        showData();
                        addData(true);           
                    }
                    @Override
                    public void onFail(int result) {
                        SwitchLogger.d(TAG, "load cache fail");
                        
                        // With no cache no adapter exists yet, so addData(false) makes the network
                        // success path run initData.
                        hideLoadingDialog();               
                        addData(false);                 
                    }
                });    
    }
    
    private void initIntent(){
        Intent intent = getActivity().getIntent();
        if(null != intent){
            // When the extra is absent it defaults to 0, so only callers that pass FROM_MPT_INDEX
            // get the chat behaviour.
            _fromValue = intent.getIntExtra(FROM_VALUE_KEY, 0);
            SwitchLogger.d(TAG, TAG + " from value ："+ _fromValue);
        }
    }
    
    private void initView(){
        _listView = (ListView)contentView.findViewById(R.id.mine_friend_datalist);
        LinearLayout mlinearLayout = (LinearLayout)contentView.findViewById(R.id.mine_friend_indicator);
        
        initGetDataTipsShow();
        
        // Wraps _listView in a new AddressBookItemView, so _contentListView ends up referring to
        // the same ListView as _listView.
        initResId(R.layout.item_minefriend,
                R.id.minefriend_item_image,
                R.id.minefriend_item_name,
                R.layout.dialog_minefriend_text,
                R.id.minefriend_item_alphabar,
                R.drawable.headback,
                _listView,
                mlinearLayout,
                R.id.minefriend_item_about);
        
        // Stores the colors only; they take effect when addAlphaText builds the letters and when
        // findLocation highlights the bar.
        setColor(getResources().getColor(R.color.mine_friend_indicator), 
                getResources().getColor(R.color.mine_friend_layout));
    }
    
    /**
     * 初始化View的控件
     * 
     * @param itemView
     */
    public void initResId(AddressBookItemView itemView) {
        // Alternative to the id-based overload below; it takes the list and indicator views from a
        // ready-made AddressBookItemView.
        _itemView = itemView;

        _contentListView = _itemView.getContentListView();
        _mLinearLayout = _itemView.getIndicatorLayout();
    }
    
    /**
     * 按照传入的布局id初始化地址薄
     * 
     * @param itemLayoutId 条目布局的id
     * @param iconId
     * @param nameId
     * @param dialogTextId
     * @param categoryWordId
     * @param defaultIconId
     * @param listView
     * @param linearLayout
     * @param aboutId
     */
    public void initResId(int itemLayoutId, 
                          int iconId, 
                          int nameId, 
                          int dialogTextId,
                          int categoryWordId,
                          int defaultIconId,
                          ListView listView,
                          LinearLayout linearLayout,
                          int aboutId) {
        // Builds the item view from raw layout and view ids; the fields below are read back from
        // it so both overloads leave the same state.
        _itemView = new AddressBookItemView(itemLayoutId, 
                iconId, 
                nameId, 
                dialogTextId, 
                categoryWordId, 
                defaultIconId, 
                listView,
                linearLayout,
                aboutId);

        _contentListView = _itemView.getContentListView();
        _mLinearLayout = _itemView.getIndicatorLayout();
    }
    
    protected void setColor(int indicatorColor, int alphaLayoutColor){
        _alphaTextColor = indicatorColor;
        _alphaLayoutColor = alphaLayoutColor;
    }
    
    private void initGetDataTipsShow() {
        View view = contentView.findViewById(R.id.mine_friend_layout_null);
        // If construction throws, _dataTipsBusiness stays null, the loading, error and empty
        // helpers do nothing, and the retry click listener below is never set.
        try {
            _dataTipsBusiness = new PageDataTipsViewBusiness(view);
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }
        _dataTipsBusiness.setNullTips(this.getString(R.string.mfr_null_tips));
        _dataTipsBusiness.setNullIcon(R.drawable.img_tips_default);
        _dataTipsBusiness.setErrorTips(this.getString(R.string.get_data_error_click));
        _dataTipsBusiness.setErrorIcon(R.drawable.img_tips_default);
        _dataTipsBusiness.setNullActionCallback(null);
        // Tapping the tips area retries the network load, but only while there is nothing to show,
        // so a tap with data on screen does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(_ABDataList == null || _ABDataList.size() <= 0){
                    addData(true);                    
                }            
            }
        });

    }
    
    /**
     * With isRefresh true and an adapter already built, the result updates the list in place;
     * otherwise initData builds the adapter.
     */
    private void addData(boolean isRefresh) {
            SwitchLogger.d(TAG, "before get net data" + System.currentTimeMillis());
                
            // Loading tips appear only when the list is empty, so refreshing a list already on
            // screen happens without a spinner.
            if (_ABDataList.size() <= 0) {
                showLoadiDialog();
            }     
            _mineFriendModel.getDataFromNet(
                    new MineFriendModel.ReqauestCallBack() {
                        
                        @Override
                        public void onFail(int result) {
                            SwitchLogger.d(TAG, "onFail");
                            
                            hideLoadingDialog();
                            showError(); 
                            Tip.show(getActivity(), R.string.network_exception);
                                       
                        }    
                        
                        @Override
                        public void onSuccess(String[] letters, List<AddressBookData> addressDataList) {
                            SwitchLogger.d(TAG, "get net data success" + System.currentTimeMillis());
                            // The callback can arrive after the fragment has left its activity;
                            // the result is then dropped before any view or intent access.
                            if (getActivity() == null) {
                                return;
                            }
                            
                            hideLoadingDialog();                   
                            refreshData(letters, addressDataList); 
                            
                            // 列表尚未初始化时（如首次加载失败后重试）需走初始化流程
                            if(isRefresh && _adapter != null){
                                SwitchLogger.d(TAG, "refresh data");
                                // _ABDataList and _personData are the same list, so updateData
                                // sees the rows refreshData just copied in.
                                updateData(_ABDataList);                         
                                SwitchLogger.d(TAG, "refreshData success" + System.currentTimeMillis());
                            }else{
                                SwitchLogger.d(TAG, "init data");
                                // Adds the footer, the letter bar and a new adapter, which is
                                // needed when the cache load failed and no adapter exists yet.
                                initData(_letters, _ABDataList, getActivity(), _webCache);                               
                            }
                            
                            showData();                         
                        }      
                 }); 
     
    }

    /**
     * Replaces the list with the error tips only when no data is loaded; with data on screen the
     * caller's toast is the only signal.
     */
    private void showError(){ 
        
        if(_ABDataList == null || _ABDataList.size() <= 0){
            if(_dataTipsBusiness != null){
                _dataTipsBusiness.showError();
                _listView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Chooses between the empty tips and the list after every successful load.
     */
    private void showData(){
        if(_ABDataList.size() <= 0){
            showNullView();
        }else{
            showListView();
        }
    }
    
    private void showNullView(){
        if(_dataTipsBusiness != null){
            _dataTipsBusiness.showNull();
            _listView.setVisibility(View.GONE);
        }
    }
    
    /**
     * The list is made visible even when the tips helper failed to build.
     */
    private void showListView(){
        if(_dataTipsBusiness != null)
            _dataTipsBusiness.hide();
        _listView.setVisibility(View.VISIBLE);
    }
    
    /**
     * 初始化控件及数据及点击事件
     * 
     * @param letters
     * @param personData
     * @param context
     * @param webCache
     * @param state
     */
    public void initData(String[] letters,
                         List<AddressBookData> personData,
                         Context context,
                         WebCache webCache,
                         Map<Integer, AddressBookData> state) {

        _letters = letters;
        _context = context;
        _personData = personData;

        _alphaIndexMap = new HashMap<String, Integer>();

        // Resets any highlight left from a previous touch before letters are added.
        _mLinearLayout.setBackgroundResource(android.R.color.transparent);
        _mLinearLayout.setOnTouchListener(this);
        
        addDialogText();
        addAlphaText();
        
        // 建立快速索引
        structureAlphaIndex();
        
        // The footer is attached before setAdapter; ListView only allowed this order before API
        // 19.
        beforeRefreshAdapter(_personData, _itemView.getContentListView(), true);
        // 初始化adapter
        _adapter = new AddressBookAdapter(_personData, _itemView, _context, _alphaIndexMap, webCache);
        _adapter.setState(state);

        _contentListView.setAdapter(_adapter);

        // Read once here, so header views added later would not be accounted for in click or
        // scroll positions.
        headViewCount = _contentListView.getHeaderViewsCount();
        _contentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // With one header, a tap at position 5 maps to row 4; the footer's position equals
                // size() and fails the range check.
                if(headViewCount > 0){
                    position -= headViewCount;
                }
                if (position >= 0 && position < _personData.size()) {
                    itemLongClick(position);
                }
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });
        
        _contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(headViewCount > 0){
                    position -= headViewCount;
                }
                if (position >= 0 && position < _personData.size()) {
                    // Both overloads run: the first navigates or opens a chat, and the second
                    // toggles the row's checkbox in multi-select mode.
                    itemClick( position);
                    itemClick( position, view);
                }
            }
        });
    }
    
    /**
     * Single-select setup with no selection state given to the adapter.
     */
    public void initData(String[] letters, List<AddressBookData> personData, Context context, WebCache webCache){
        _letters = letters;
        _context = context;
        _personData = personData;

        _alphaIndexMap = new HashMap<String, Integer>();

        _mLinearLayout.setBackgroundResource(android.R.color.transparent);
        _mLinearLayout.setOnTouchListener(this);
        
        addDialogText();
        addAlphaText();
        
        // 建立快速索引
        structureAlphaIndex();
        
        beforeRefreshAdapter(_personData, _itemView.getContentListView(), true);
        // 初始化adapter
        _adapter = new AddressBookAdapter(_personData, _itemView, _context, _alphaIndexMap, webCache);

        _contentListView.setAdapter(_adapter);

        headViewCount = _contentListView.getHeaderViewsCount();
        _contentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(headViewCount > 0){
                    position -= headViewCount;
                }
                if (position >= 0 && position < _personData.size()) {
                    itemLongClick(position);
                }
                return true;
            }
        });
        
        _contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(headViewCount > 0){
                    position -= headViewCount;
                }
                if (position >= 0 && position < _personData.size()) {
                    itemClick( position);
                    itemClick( position, view);
                }
            }
        });
    }
    
    /**
     * 初始化快速索引字母
     */
    public void addAlphaText() {
        // Each letter gets height 0 and weight 1, so the bar is split into equal slices; onTouch
        // relies on this when it divides the bar height by the letter count.
        for (int i = 0; i < _letters.length; i++) {
            TextView textView = new TextView(_context);
            textView.setText(_letters[i]);
            if (_alphaTextColor != 0) {
                textView.setTextColor(_alphaTextColor);
            }
            textView.setTextSize(15.0f);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    0, 1.0f));
            textView.setBackgroundResource(android.R.color.transparent);
            textView.setPadding(4, 0, 2, 0);
            // The cast requires _context to be an Activity; nothing is added once that activity is
            // finishing.
            if (!((Activity) _context).isFinishing()) {
                _mLinearLayout.addView(textView);
            }
        }
    }
    
    /**
     * 添加地址簿右侧字母选择线中央弹出框
     */
    public void addDialogText() {
        // Detaches any earlier overlay first so a repeated initData does not leave two floating
        // windows.
        removeDialogText();
        mWindowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflate = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _dialogText = (TextView) inflate.inflate(_itemView.getDialogTextId(), null);
        _dialogText.setVisibility(View.INVISIBLE);

        // Adding the window is deferred to a later message on the main thread; by then the
        // activity may be finishing or the view gone, which the checks inside guard against.
        new Handler().post(new Runnable() {
            public void run() {
                // NOT_TOUCHABLE and NOT_FOCUSABLE let touches pass through the overlay to the
                // letter bar beneath it.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                if (!((Activity) _context).isFinishing() && getView() != null && _dialogText.getParent() == null) {
                    mWindowManager.addView(_dialogText, lp);
                }

            }
        });
    }

    private void removeDialogText() {
        // A non-null parent shows the overlay is attached; removing one that is not attached would
        // throw.
        if (mWindowManager != null && _dialogText != null && _dialogText.getParent() != null) {
            mWindowManager.removeView(_dialogText);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the floating letter window before the views go, so it does not outlive the
        // fragment's views.
        removeDialogText();
        super.onDestroyView();
    }
    
    /**
     * 条目点击事件
     * 
     * @param position
     */
    public void itemClick(int position) {
        SwitchLogger.d(TAG, "click the item ,position=" + position);
        // Indexes _ABDataList with a position that the click listener checked against _personData,
        // which is the same list.
        AddressBookData positionData = _ABDataList.get(position);
        if (positionData == null) {
            SwitchLogger.d(TAG, "click the item,position data null");
            return;
        }
        // In chat mode the tap goes straight to startTalk, and any command in the intent is
        // ignored.
        if(_fromValue == FROM_MPT_INDEX){
            startTalk(positionData);
            return;
        }
        
        // A command passed by the host activity decides what a tap does, for example a
        // pick-a-friend flow.
        Serializable commandSer = getActivity().getIntent().getSerializableExtra(EXTRA_COMMAND);
        if(commandSer != null){
            if(!(commandSer instanceof ActionCommand)){
                SwitchLogger.d(TAG, "click the item,serialize command is not ActionCommand");
                return;
            }
            ActionCommand actionCommand = (ActionCommand) commandSer;
            actionCommand.excute(getActivity(), positionData);
        }else{
            String uid = positionData.getUid();
            // The value 7 is passed unchanged as the source to the profile screen.
            int from = 7;
            
            ActivityJump.startActivityToZoneMain(getActivity(), uid, from, false);
        }
    }
    
    /**
     * 多选条目框点击
     * @param position
     * @param view
     */
    public void itemClick(int position, View view) {
        // Runs after itemClick(int) on every valid tap; in single-select setups it stops here as
        // soon as the adapter has no state.
        if (_adapter.getState() == null || _adapter == null || _itemView == null) {
            return;
        }
        // 判断是否多选
        if (_itemView.getItemType() == 1) {
            // 未选中的条目需判断是否已达到可选上限
            if (!_adapter.getState().containsKey(position)) {
                // With a limit of 3 and 3 rows checked, tapping a fourth reports the limit and
                // leaves it unchecked; tapping a row already checked skips this block and unchecks
                // it.
                int chekedSize = _adapter.getState().size();
                int maxSize = _itemView.getChekcedNumber();
                if ( maxSize <= chekedSize) {
                    AddressBookItemView.CheckCallback callback = _itemView.getCallback();
                    if (callback != null) {
                        callback.onCheckedFailLimit();
                    }
                    return;
                }
            }
            CheckBox checkBox = (CheckBox) view.findViewById(_itemView.getCheckboxBtnId());
            // The checkbox is looked up inside the tapped row's own view, so the toggle affects
            // only that row.
            checkBox.toggle();
        }
    
    }
    /**
     * 长按条目事件
     * @param position
     */
    public void itemLongClick(int position) {
        SwitchLogger.d(TAG, "long click the item,position:" + position);
        displayDeleteDialog(position);
    }

    private void displayDeleteDialog(int position) {
        GmqAlertDialog dialog;
        // The account with GMQ_ASSISTANT_USER_ID gets an information-only dialog with no delete
        // action.
        if(_ABDataList.get(position).getUid().equals(GmqConst.GMQ_ASSISTANT_USER_ID)){
            dialog =  new GmqAlertDialog(getActivity(), "亲，小秘书不能删除哦~o(＞﹏＜)o", "确定", null, new GmqAlertDialog.Callback() {

                @Override
                public boolean onOk() {
                    return false;
                }

                @Override
                public void onCancel() {
                }
            });
        }else{
            
            final AddressBookData friendData = _ABDataList.get(position);
            final String friendId = friendData.getUid();
            String content = "是否确认将闺蜜"+ friendData.getName() + "删除?" ;
            // Asks the model whether a chat link survives the deletion; if it does not, the prompt
            // warns that chat history goes too.
            if(!MineFriendModel.instance().isInTalkRelationAfterDeleteFriend(friendId)){
                content += "将同时删除与该联系人的聊天记录.";
            }
            dialog = new GmqAlertDialog(getActivity(), content, "确定", "取消",
                    new GmqAlertDialog.Callback() {

                        @Override
                        public boolean onOk() {

                                // position was captured when the dialog opened; a refresh may have
                                // shortened the list since, so it is checked again before the
                                // request.
                                if(position >= _ABDataList.size()){
                                    Tip.show(getActivity(), "删除蜜友失败~");                                  
                                }else{
                                    _mineFriendModel.deleteFriend(friendId,
                                            new MineFriendModel.DeleteFriendCallBack( ) { 
                                                @Override
                                                public void onSuccess(){
                                                    // Checked again because the list can change while
                                                    // the delete request is in flight.
                                                    if(position < _ABDataList.size()){
                                                        deletePerson(position);                                                        
                                                    }
                                                    // Uses the uid captured at dialog time, so the model
                                                    // is told about the right friend even if the row was
                                                    // not removed.
                                                    MineFriendModel.instance().afterDeleteFriend(friendId);                                                    
                                                    Tip.show(getActivity(), "删除蜜友成功~"); 
                                                    MtaNewCfg.count(getActivity(),
                                                            "v180_delete_girls");
                                                }
                                                
                                                @Override
                                                public void onFail(){
                                                    Tip.show(getActivity(), "删除蜜友失败~");    
                                                }                                               
                                    });                                    
                                }

                            return true;
                        }
    
                        @Override
                        public void onCancel() {
                        }
                    });  
        }                    

        dialog.show();// 显示确认按钮的对话框
    }

    /**
     * Removes the row and decrements every letter start after it, because a HashMap put on an
     * existing key is not a structural change and does not upset the iterator. Example: starts
     * A=0, B=3, C=5; deleting row 3 leaves B at 3 and moves C to 4.
     */
    public void deletePerson(int position) {       
        this._personData.remove(position);       
        
        Set<Map.Entry<String, Integer>> set = _alphaIndexMap.entrySet();
        Iterator<Map.Entry<String, Integer>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();            
            if (entry.getValue() > position) {
                _alphaIndexMap.put(entry.getKey(), entry.getValue() - 1);               
            }
        }
        // Passing false updates the footer count without adding the footer a second time.
        beforeRefreshAdapter(_personData, _contentListView, false);        
        _adapter.notifyDataSetChanged();
    }
    
    /**
     * If the account is not logged on, it logs out and opens no chat.
     */
    private void startTalk(AddressBookData positionData){
        LoginBusiness loginBusiness = new LoginBusiness(getActivity());
        Account account = loginBusiness.getAccount();
        if(!account.isLogon()){
            loginBusiness.logout();
            return;
        }
        Intent intent = new Intent(getActivity(),TalkActivity.class);
        intent.putExtra("friend_id", positionData.getUid());
        intent.putExtra("friend_name", positionData.getName());
        intent.putExtra("friend_icon", positionData.getIconURL());
        // The chat screen receives both sides' ids and icons; the user's own icon comes from
        // MineInfoModel.
        intent.putExtra("logon_uid", account.getUid());
        intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
        startActivity(intent);
    }    
    
    /**
     *　显示加载条
     */
    private void showLoadiDialog(){
        // The loading state appears only when nothing is displayed, so it never hides a list
        // already on screen.
        if(_ABDataList == null || _ABDataList.size() <= 0){
            if(_dataTipsBusiness != null){
                _dataTipsBusiness.showLoading();
                
            }
        }                  
    }
    
    /**
     * 隐藏加载条
     */
    private void hideLoadingDialog(){
       if(_dataTipsBusiness != null)
           _dataTipsBusiness.hide();
    }
    
    /**
     * 刷新letters和personData
     * @param letters
     * @param addressBookDataList
     */
    private void refreshData(String[] letters, List<AddressBookData> addressBookDataList){
        // Copies the letters into a new array, but refills _ABDataList in place so the adapter,
        // which holds that list, sees the new rows.
        _letters = null;
        _letters = new String[letters.length];
        for(int i = 0; i < letters.length; i++){
            _letters[i] = letters[i];
        }
        
        _ABDataList.clear();
        _ABDataList.addAll(addressBookDataList);
    }
    
    /**
     * 更新数据
     */
    public void updateData(List<AddressBookData> personData){

        //更新联系人，刷新ListView
        beforeRefreshAdapter(_personData, _contentListView, false);
        // The map is null until initData has run; in that case neither the index nor the adapter
        // is touched.
        if(_alphaIndexMap != null){
            _alphaIndexMap.clear();
            //建立快速索引
            structureAlphaIndex();
            
            _adapter.notifyDataSetChanged();      
            SwitchLogger.d(TAG, "updateData:refresh listview");
        }
       
    }
    
    /**
     * 添加底部提示信息
     * 
     * @param data
     */
    public void beforeRefreshAdapter(List<AddressBookData> data, ListView listView, boolean isSetAdapter) {
        // Sets the footer text from the row count, for example "你有3位蜜友" for three rows or the
        // empty message for zero.
        if(data != null){
            if(_footView == null && _footText == null){
                _footView = getActivity().getLayoutInflater().inflate(R.layout.item_minefriend_foot, null);
                _footText = (TextView) _footView.findViewById(R.id.minefriend_foot_text);
            }
            
            String txt = null;
            if(data.size() == 0){
                txt = "你还没有蜜友哦~";
            }else{
                txt = "你有"+data.size()+"位蜜友";
            }
            
            _footText.setText(txt);
            
            // The footer is attached only on initial setup; refresh calls pass false and just
            // reuse it.
            if(isSetAdapter)
                listView.addFooterView(_footView);
        }
    }
    
    /**
     * 建立数据快速索引
     */
    private void structureAlphaIndex() {
        // "-1" is a sentinel that differs from any real letter. The loop assumes rows are sorted
        // by letter, so rows with letters A, A, B, C, C give A=0, B=2, C=3. Every row's
        // getLetter() must be non-null.
        String temp = "-1";
        for (int i = 0; i < _personData.size(); i++) {
            String alpha = _personData.get(i).getLetter();
            if (!alpha.equals(temp)) {
                _alphaIndexMap.put(alpha, i);
                temp = alpha;
            }
        }
    }
    /**
     * 点击右侧字母区域，弹出提示框和显示条目区域事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Splits the bar into equal slices, one per letter. With a 520-pixel bar and 26 letters
        // each slice is 20; y=45 gives index 2, the third letter.
        int height = v.getHeight();
        int alphaHeight = height / (_letters.length);
        int fingerY = (int) event.getY();
        int selectIndex = fingerY / alphaHeight;
        // 加上这个判断，y<0时就不会报异常了
        if (selectIndex >= 0 && selectIndex <= _letters.length - 1) {
            String letter;
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    letter = _letters[selectIndex];
                    findLocation(letter);
                    break;
                case MotionEvent.ACTION_MOVE:
                    letter = _letters[selectIndex];
                    findLocation(letter);
                    break;
                case MotionEvent.ACTION_UP:
                    if (_alphaLayoutColor != 0) {
                        // On release both branches clear the bar's highlight; only the way the
                        // transparent background is set differs.
                        _mLinearLayout.setBackgroundColor(_context.getResources().getColor(android.R.color.transparent));
                    } else {
                        _mLinearLayout.setBackgroundResource(android.R.color.transparent);
                    }
                    _dialogText.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            // A touch outside the letter range clears the highlight and hides the floating letter.
            _mLinearLayout.setBackgroundResource(android.R.color.transparent);
            _dialogText.setVisibility(View.INVISIBLE);
        }
        // Returning true claims the gesture, so the MOVE and UP events that follow are delivered
        // here as well.
        return true;
    }
    
    /**
     * 点击右侧字母线，显示内容区域对应字母分类位置
     * 
     * @param letter
     */
    private void findLocation(String letter) {
        // The letter is shown and the bar highlighted even when no row starts with that letter;
        // only the scroll depends on the map.
        _dialogText.setVisibility(View.VISIBLE);
        _dialogText.setText(letter);
        if (_alphaLayoutColor != 0) {
            _mLinearLayout.setBackgroundColor(_alphaLayoutColor);
        } else {
            _mLinearLayout.setBackgroundResource(android.R.color.darker_gray);
        }

        if (_alphaIndexMap.containsKey(letter)) {

            _dialogText.setVisibility(View.VISIBLE);
            _dialogText.setText(letter);

            int position = _alphaIndexMap.get(letter);
            if(headViewCount> 0){
                position += headViewCount;
            }
            // Example: with one header and B mapped to row 4, the list scrolls to position 5 so
            // row 4 is at the top.
            _contentListView.setSelection(position);  
        }
    }

    /**
     * Set by initIntent from the host intent and compared with FROM_MPT_INDEX on each tap.
     */
    private int _fromValue = 0;
}
