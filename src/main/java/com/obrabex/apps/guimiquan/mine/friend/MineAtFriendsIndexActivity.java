/*
 * A picker for friends to @-mention, built on AddressBookActivity. It reads the already chosen
 * uids from the intent, shows friends from MineFriendModel's cache and then refreshes them from
 * the network. On each load, initSetData drops the assistant account and re-checks the chosen
 * entries, recording them in tempMap by list position. tempMap drives the removable name chips
 * above the list, and on submit its uids are returned under AT_FRIENDS_LIST_KEY with RESULT_OK.
 * tempSelectFriendsList keeps the chosen uids, so a later reload checks the same entries again.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.addressBook.AddressBookActivity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.addressBook.AddressBookItemView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MineAtFriendsIndexActivity extends AddressBookActivity {
	
	private final String TAG = MineAtFriendsIndexActivity.class.getSimpleName();
	/**
	 * The same key carries the chosen uids in through the starting intent and back out in the
	 * result.
	 */
	public static final String AT_FRIENDS_LIST_KEY = "at_friends_list";
	/**
	 * Passed to the item view as the checked limit. The text in onCheckedFailLimit names the same
	 * number, so change both together.
	 */
	private final int max = 10;
	private PageDataTipsViewBusiness _dataTipsBusiness;

	private MineFriendModel _mineFriendModel = null;
	private List<AddressBookData> _ABDataList = null;
	private ListView _listView;
	private AutoNextLineViewGroup autoView = null;
	private View _footView = null;
	private TextView _footText = null;
	private ScrollView checkedScroll = null;
	private LinearLayout nameLinearLayout = null;
	
	
	private WebCache _webCache = null;
	private String[] _letters = null;
	/**
	 * Filled only in finishAtFriends at submit time, from tempMap.
	 */
	private ArrayList<String> atFriendsList = new ArrayList<String>();
	private ArrayList<String> tempSelectFriendsList = new ArrayList<String>();
	/**
	 * Keys are positions in _ABDataList after the assistant entry is removed. Insertion order sets
	 * the order of the chips and of the returned uids.
	 */
	private LinkedHashMap<Integer,AddressBookData> tempMap = new LinkedHashMap<Integer, AddressBookData>();

	/**
	 * The time of the last accepted chip tap, used by CheckedNameClick to ignore taps within 500
	 * ms.
	 */
	private long beforeTime = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_atfriend);
		
		// This order matters: setData's callbacks read tempSelectFriendsList and touch the views,
		// so both must be ready before it runs.
		initIntentData();
		initView();
		setData();
	}
	
	private void initIntentData(){
        Intent intent = this.getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
            	// Holds the uids that were already selected, used to pre-check entries; a copy, since
            	// picks made here change it. This may be null if the extra is absent, and a null
            	// here throws in initSetData and resultFinish.
            	ArrayList<String> selected = bundle.getStringArrayList(AT_FRIENDS_LIST_KEY);
            	tempSelectFriendsList = null == selected ? null : new ArrayList<String>(selected);
            }
        }
	}
	
	private void initView(){
		checkedScroll = (ScrollView)findViewById(R.id.mine_at_friends_names_scroll);
		autoView = (AutoNextLineViewGroup)findViewById(R.id.mine_at_friends_names);
		_listView = (ListView)findViewById(R.id.mine_at_friends_datalist);
		nameLinearLayout = (LinearLayout)findViewById(R.id.mine_at_friends_indicator);
		backClick();
		submitClick();
		initGetDataTipsShow();
		
		AddressBookItemView itemView = new AddressBookItemView(R.layout.item_minefriend,
                R.id.minefriend_item_image,
                R.id.minefriend_item_name,
                R.layout.dialog_minefriend_text,
                R.id.minefriend_item_alphabar,
                R.drawable.headback,
                _listView,
                nameLinearLayout,
                R.id.minefriend_item_about);
        itemView.setItemType(1);
        itemView.setCheckboxBtnId(R.id.mine_friend_select);
        itemView.setNextImageId(R.id.minefriend_item_next);
        itemView.setCallback(new CheckedCallback());
        itemView.setChekcedNumber(max);
        initResId(itemView);
        setColor(getResources().getColor(R.color.mine_friend_indicator),getResources().getColor(R.color.mine_friend_layout));
	}
	
	
	private void backClick(){
		ImageButton _back = (ImageButton)findViewById(R.id.mine_at_friends_title_btn_back);
		_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void submitClick(){
		ImageButton _submit = (ImageButton)findViewById(R.id.mine_at_friends_title_btn_submit);
		_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resultFinish();
			}
		});
	}
	
	/**
	 * The result list is built from tempMap before tempMap is cleared; clearing it first would
	 * return an empty selection.
	 */
	private void resultFinish(){
		finishAtFriends();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(AT_FRIENDS_LIST_KEY, atFriendsList);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		tempSelectFriendsList.clear();
		tempMap.clear();
		finish();
	}
	
	
	private void setData(){
		_ABDataList = new ArrayList<AddressBookData>();
		_webCache = WebCacheCfg.getInstance().getWebCache(MineAtFriendsIndexActivity.this,
                "type_cache_user_head_img");
		_mineFriendModel = MineFriendModel.instance();
		SwitchLogger.d(TAG, "before get cache" + System.currentTimeMillis());
		showLoadiDialog();
		// If the cache loads, the list is built from it and then addData(true) refreshes it in
		// place from the network. If the cache fails, addData(false) builds the list from the
		// network result instead.
		_mineFriendModel.getDataFromCache(new MineFriendModel.ReqauestCallBack() { 
			
			@Override
			public void onSuccess(String[] letters,
					List<AddressBookData> addressBookDataList) {
				
				SwitchLogger.d(TAG, "get cache success" + System.currentTimeMillis());
				List<AddressBookData> list = initSetData(addressBookDataList);
				refreshData(letters, list);
				initCheckedFriends();
				// _letters and _ABDataList were filled by refreshData just above.
				initData(_letters, _ABDataList, MineAtFriendsIndexActivity.this, _webCache ,tempMap);
				hideLoadingDialog();
				showData();
				addData(true);
			}
			
			@Override
			public void onFail(int result) {
				SwitchLogger.d(TAG, "load cache fail");
				hideLoadingDialog();
				addData(false);
			}
		});
	}
	
	/**
	 * Removes at most one assistant entry, whichever of the two ids matches first. The break right
	 * after remove stops the for-each before its iterator is used again. tempMap is then rebuilt
	 * with positions taken after that removal, so [A, assistant, B] with B chosen gives [A, B] and
	 * tempMap {1: B}.
	 */
	private List<AddressBookData> initSetData(List<AddressBookData> addressBookDataList){
		for(AddressBookData data:addressBookDataList){
			if(data.getUid().equals(GmqConst.GMQ_ASSISTANT_ID) || data.getUid().equals(GmqConst.GMQ_ASSISTANT_USER_ID)){
				addressBookDataList.remove(data);
				break;
			}
		}
		tempMap.clear();
		for(int i = 0;i < addressBookDataList.size();i++){
			AddressBookData data = addressBookDataList.get(i);
			String tempId = data.getUid();
			if(tempId == null){
				tempId = "";
			}
			for(String uid:tempSelectFriendsList){
		    	if(tempId.equals(uid)){
		    		tempMap.put(i, data);
		    		// Marks the entry itself, so the item view shows it as checked.
		    		data.setChecked(true);
		    		break;
		    	}
		    }
		}
		return addressBookDataList;
	}
	
	/**
	 * Clears the old chips first, so loading from the cache and then the network does not show
	 * each name twice.
	 */
	private void initCheckedFriends(){
		autoView.removeAllViews();
		Iterator<Map.Entry<Integer, AddressBookData>> it = tempMap.entrySet().iterator();
	    while (it.hasNext()) {
	    	Map.Entry<Integer, AddressBookData> entry = it.next();
	    	int position = entry.getKey();
	    	AddressBookData data = entry.getValue();
	    	setAutoGroupValues(position,data);
	    }
		
	}
	
	/**
	 * If the tips view cannot be built, _dataTipsBusiness stays null. The empty and error screens
	 * are then skipped, and the list is simply shown.
	 */
	private void initGetDataTipsShow(){
		View view = findViewById(R.id.mine_at_friends_layout_null);
		try {
		    _dataTipsBusiness = new PageDataTipsViewBusiness(view);
		}
		catch (Exception e) {
		    e.printStackTrace();
		    return;
		}
		_dataTipsBusiness.setNullTips("@功能只能提醒蜜友，你还没有蜜友可提醒哦~");
		_dataTipsBusiness.setNullIcon(R.drawable.img_tips_default);
		_dataTipsBusiness.setErrorTips(getString(R.string.get_data_error_click));
		_dataTipsBusiness.setErrorIcon(R.drawable.img_tips_default);
		_dataTipsBusiness.setNullActionCallback(null);
	}
	
	/**
	 * The dialog appears only while nothing is loaded, so the network refresh after a cache hit
	 * runs without it.
	 */
	private void showLoadiDialog(){
		if(_ABDataList == null || _ABDataList.size() <= 0){
			GmqLoadingDialog.create(this);
		}
	}
	
	private void hideLoadingDialog(){
		GmqLoadingDialog.cancel();
	}
	
	@Override
	public void beforeRefreshAdapter(List<AddressBookData> data,
			ListView listView, boolean isSetAdapter) {
		super.beforeRefreshAdapter(data, listView, isSetAdapter);
		if (null != data) {
			// The footer is inflated once and reused. Later refreshes only change its text, and it
			// is attached only when an adapter is being set.
			if (null == _footView && null == _footText) {
				_footView = getLayoutInflater().inflate(R.layout.item_minefriend_foot, null);
				_footText = (TextView) _footView.findViewById(R.id.minefriend_foot_text); 
			}
            String txt = null;
            // With three entries the text reads "你有3位蜜友"; with none it shows the empty-state text.
            if (data.size() == 0) {
                txt = "你还没有蜜友哦~";
            }
            else {
                txt = "你有" + data.size() + "位蜜友";
            }
            
            _footText.setText(txt);
            if (isSetAdapter) {
                listView.addFooterView(_footView);
            }
        }
	}
	
	/**
	 * _ABDataList is refilled in place, not replaced, so the list object already handed to
	 * initData stays the same.
	 */
	private void refreshData(String[] letters, List<AddressBookData> addressBookDataList){
		_letters = null;
		_letters = new String[letters.length];
		for(int i = 0; i < letters.length;i++){
			_letters[i] = letters[i];
		}
		_ABDataList.clear();
		_ABDataList.addAll(addressBookDataList);
		
	}
	
	private void addData(final boolean isRefresh){
		SwitchLogger.d(TAG, "before get net data" + System.currentTimeMillis());
		if(_ABDataList.size() <= 0){
			showLoadiDialog();
		}
		_mineFriendModel.getDataFromNet(new MineFriendModel.ReqauestCallBack() { 
			
			@Override
			public void onFail(int result) {
				SwitchLogger.d(TAG, "onFail");
				hideLoadingDialog();
				showError();
				Tip.show(MineAtFriendsIndexActivity.this, R.string.network_exception);
			}
			
			@Override
			public void onSuccess(String[] letters,
					List<AddressBookData> addressDataList) {
				
				SwitchLogger.d(TAG, "get net data success" + System.currentTimeMillis());
				List<AddressBookData> list = initSetData(addressDataList);
				hideLoadingDialog();
				refreshData(letters,list);
				initCheckedFriends();
				// isRefresh is true only when the cache load already ran initData, so just the
				// adapter's data is updated.
				if(isRefresh){
					SwitchLogger.d(TAG, "refresh data");
					updateData(_ABDataList);
				}else{
					SwitchLogger.d(TAG, "init data");
					initData(_letters, _ABDataList, MineAtFriendsIndexActivity.this, _webCache ,tempMap);
				}
				showData();
			}
		});
	}
	
	
	
	private void showError(){
		if ((null == _ABDataList || _ABDataList.size() <= 0) && null != _dataTipsBusiness) {
            _dataTipsBusiness.showError();
            nameLinearLayout.setVisibility(View.GONE);
            _listView.setVisibility(View.GONE);
            hideCheckedNameView();
        }
	}
	
	private void showNullView() {
		if (null != _dataTipsBusiness) {
         _dataTipsBusiness.showNull();
         nameLinearLayout.setVisibility(View.GONE);
         _listView.setVisibility(View.GONE);
         hideCheckedNameView();
		}
    }
	
	private void showListView() {
		if (null != _dataTipsBusiness) {
			_dataTipsBusiness.hide();
        }
		nameLinearLayout.setVisibility(View.VISIBLE);
		_listView.setVisibility(View.VISIBLE);
    }
	
	private void showData(){
		if(_ABDataList.size() <= 0){
			showNullView();
		}else{
			showListView();
		}
	}
	
	/**
	 * Appends uids in tempMap's iteration order. It runs once, just before the activity finishes.
	 */
	private void finishAtFriends(){
		Iterator<Integer> it = tempMap.keySet().iterator();
		while(it.hasNext()){
			Integer posistion = it.next();
			AddressBookData data = tempMap.get(posistion);
			atFriendsList.add(data.getUid());
		}
	}

	
	/**
	 * Adds one removable name chip and scrolls the chip area to its end.
	 */
	private void setAutoGroupValues(int position, AddressBookData data){
		if(data != null || tempMap.size() > 0){
			showCheckedNameView();
			Drawable drawable = this.getResources().getDrawable(R.drawable.icon_at_friends_delete_normal);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			
			TextView textView = new TextView(this);
			textView.setCompoundDrawables(null, null, drawable, null);
			textView.setTextSize(16);
			textView.setCompoundDrawablePadding(3);
			// The chip's view id is the list position. onRemove finds the chip by this id, and
			// CheckedNameClick passes it to itemToggle.
			textView.setId(position);
			textView.setText(data.getName());
			textView.setOnClickListener(new CheckedNameClick());
			autoView.addView(textView);
			autoView.invalidate();
			scrollViewToDown();
		}else{
			hideCheckedNameView();
		}
	}
	
	/**
	 * Posted to run after the new chip has been laid out; scrolling at once might not reach it.
	 */
	private void scrollViewToDown(){
	    new Handler().post(new Runnable() {
	      @Override
	      public void run() {
	    	  autoView.invalidate();
	    	  checkedScroll.invalidate();
	    	  checkedScroll.fullScroll(View.FOCUS_DOWN);
	      }
	    });
	}
	
	private void hideCheckedNameView(){
		checkedScroll.setVisibility(View.GONE);
	}
	
	private void showCheckedNameView(){
		checkedScroll.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Keeps tempMap, tempSelectFriendsList and the chip row in step as the item view checks and
	 * unchecks rows.
	 */
	private class CheckedCallback implements AddressBookItemView.CheckCallback{

		@Override
		public void onChecked(int position, AddressBookData checkedDatas) {
			if (null != checkedDatas) {
				tempMap.put(position, checkedDatas);
				tempSelectFriendsList.add(checkedDatas.getUid());
				setAutoGroupValues(position,checkedDatas);
			}
		}
		
		@Override
		public void onCheckedFailLimit() {
			Tip.show(MineAtFriendsIndexActivity.this, "你已经选择了10位好友啦~");
		}

		/**
		 * Removes the chip, the tempMap entry and the uid together, then hides the chip area once
		 * it is empty.
		 */
		@Override
		public void onRemove(int position, AddressBookData checkedDatas) {
			if(checkedDatas != null){
				View tempView = findViewById(position);
				if(tempView != null){
					autoView.removeView(tempView);
				}
				if(tempMap.containsKey(position)){
					tempMap.remove(position);
				}
				tempSelectFriendsList.remove(checkedDatas.getUid());
				if(tempMap.size() == 0 || autoView.getChildCount() == 0){
					hideCheckedNameView();
				}else{
					scrollViewToDown();
				}
			}
		}
		
	}
	
	/**
	 * Removes the tapped chip and passes its position to itemToggle. Taps at 1000 ms and 1300 ms
	 * keep only the first, because the gap of 300 is not over 500.
	 */
	private class CheckedNameClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			long nowTime = System.currentTimeMillis();
			if(nowTime - beforeTime > 500){
				beforeTime = nowTime;
				if(v != null){
					autoView.removeView(v);
					if(autoView.getChildCount() == 0){
						hideCheckedNameView();
					}else{
						scrollViewToDown();
					}
					int position = v.getId();
					itemToggle(position);
				}
			}
		}
		
	}
	
}
