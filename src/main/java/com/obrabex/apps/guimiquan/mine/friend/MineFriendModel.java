/*
 * Keeps the logged-in account's friends in memory as a uid-keyed map, backed by two persisted
 * DeadLists named from the account uid: one for friend entries and one for section letters. init
 * must run first; before it or after cleanUp, queries return false or null and requests report
 * onFail(0). A network fetch runs on a new thread. It parses the friends and groups them by letter
 * with StringClassifier, rebuilds the map under the model's monitor, and reports through a
 * Handler. It then rewrites both caches. Deleting a friend posts to the server and, on success,
 * removes the local entry.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.StringClassifier;
import com.obrabex.apps.guimiquan.util.StringClassifier.StringClassifyFilter;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.container.DeadList.DeadListCallback;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFriendModel {
	private static MineFriendModel _instance = null;
	private static final String TAG = MineFriendModel.class.getSimpleName();
	/**
	 * Minimum gap between unforced fetches in syncFromNet: 1 * 60 * 1000 = 60000 ms.
	 */
	private static final long GET_FROM_NETWORK_INTERVAL = 1 * 60 * 1000; //一分钟
	// attributeList
	private static final String MINE_FRIEND_DEAD_LIST_ATTRIBUTE = "mine_friend_attibute";
	// indicatorList
	private static final String MINE_FRIEND_DEAD_LIST_INDICATOR = "mine_friend_time";
	private Context _context = null;
	private Account _account = null;
	private String _getFriendUrl = ServerCfg.HOST_GMS + "/v1/friend/list.json";
	private String _deleteFriendUrl = ServerCfg.HOST + "/mobi/v3/friend/remove.json";
	/**
	 * Persisted friend entries, guarded by addressBookDataLock; set to null by cleanUp, which
	 * addToCache and deleteLocalFriend check for.
	 */
	private DeadList<AddressBookData> _deadCache = null;
	private DeadList<MineFriendIndicator> _indicatorList = null;
	/**
	 * Read by isFriend and getFriendInfo and cleared and refilled on each successful load;
	 * getFriendMap hands out this same map without any lock.
	 */
	private Map<String,AddressBookData> _map = new HashMap<String,AddressBookData>();
	private Object addressBookDataLock = new Object();
	private Object indicatorLock = new Object();
	/**
	 * Written before the request starts, so a failed fetch still blocks unforced retries for a
	 * full interval.
	 */
	private long _lastGetTime = 0;

	private MineFriendModel() {
	}

	public static synchronized MineFriendModel instance() {
		if (_instance == null) {
			_instance = new MineFriendModel();
		}
		return _instance;
	}

	/**
	 * Loading the caches needs the account's uid, so account must be non-null here.
	 */
	public synchronized void init(Context context, Account account) {
		_context = context;
		_account = account;
		initCache();
	}

	/**
	 * Pending GetData threads notice the cleared account and drop their results.
	 */
	public synchronized void cleanUp() {
		_account = null;
		_context = null;
		synchronized (addressBookDataLock) {
			_deadCache = null;
		}
		synchronized(indicatorLock) {
			_indicatorList = null;
		}
		_map.clear();
	}

	public synchronized boolean isInited() {
		return _context != null && _account != null;
	}
	
	/**
	 * Because isInTalkRelationAfterDeleteFriend returns false, the talk messages for deleteUid are
	 * cleared through TalkModel every time.
	 */
	public void afterDeleteFriend(String deleteUid) {
		boolean isInTalkRelation = isInTalkRelationAfterDeleteFriend(deleteUid);
		if (!isInTalkRelation) {
			TalkModel.instance().deleteLatestMsgAndClearMsg(deleteUid);
		}		
	}
	
	/*
	 * 删除好友之后，是否与之相关的聊天关系也一并删除
	 */
	public boolean isInTalkRelationAfterDeleteFriend(String deleteUid) {
		return false;
	}

	/**
	 * Fills _map from the stored entries so that isFriend answers right after init, before any
	 * network reply arrives.
	 */
	private void initCache() {
		synchronized (addressBookDataLock) {
			_deadCache = new DeadList<AddressBookData>(_context, _account.getUid() + MINE_FRIEND_DEAD_LIST_ATTRIBUTE,
				200, deadListCallBack);
			_map.clear();
			for (int i = 0; i < _deadCache.getList().size(); ++i) {
				AddressBookData ab = _deadCache.getList().get(i);
				_map.put(ab.getUid(), ab);
			}
		}
		
		synchronized (indicatorLock) {
			_indicatorList = new DeadList<MineFriendIndicator>(_context, _account.getUid() + MINE_FRIEND_DEAD_LIST_INDICATOR,
					200, indicatorListCallBack);
		}
	}

	public synchronized boolean isFriend(String uid) {
		if (!isInited()) {
			return false;
		}
		if (_map.containsKey(uid)) {
			return true;
		} else {
			return false;
		}
	}

	public Map<String, AddressBookData> getFriendMap() {
		return _map;
	}

	public synchronized AddressBookData getFriendInfo(String uid) {
		if (!isInited()) {
			return null;
		}
		return _map.get(uid);
	}

	/*
	 * 异步同步朋友数据，设置朋友map
	 */
	public synchronized void syncFromNet(boolean force) {
		if (!isInited()) {
			return;
		}
		long currentTime = System.currentTimeMillis();
		// Example: last fetch at 100000 ms and now 130000 ms gives a gap of 30000 < 60000, so the
		// call returns unless force is true.
		if (!okToGet(currentTime) && !force) {
			return;
		}
		_lastGetTime = currentTime;
		getDataFromNet(new ReqauestCallBack() {

			@Override
			public void onSuccess(String[] letters, List<AddressBookData> addBookList) {
				// The worker thread has already refilled _map with the same list; this repeats it
				// under the same monitor.
				synchronized (MineFriendModel.this) {
					_map.clear();
					for (int i = 0; i < addBookList.size(); ++i) {
						AddressBookData ab = addBookList.get(i);
						_map.put(ab.getUid(), ab);
					}
				}
			}

			@Override
			public void onFail(int errorCode) {
			}

		});
	}

	/**
	 * Synchronous: the callback runs before this method returns.
	 */
	public synchronized void getDataFromCache(final ReqauestCallBack callBack) {
		if (!isInited()) {
			callBack.onFail(0);
			return;
		}
		
		List<AddressBookData> addBookList = new ArrayList<AddressBookData>();
		List<AddressBookData> addressBookDataList = null;
		List<MineFriendIndicator> indicatorList = null;
		synchronized (addressBookDataLock) {
			addressBookDataList = _deadCache.getList();
		}
		
		synchronized (indicatorLock) {
			indicatorList = _indicatorList.getList();
		}
		// Letters keep the order in which they were stored, matching the section order of the
		// entries.
		String[] letters = new String[indicatorList.size()];
		for (int i = 0; i < letters.length; i++) {
			MineFriendIndicator indicator = indicatorList.get(i);
			letters[i] = indicator.getIndicator();
		}
		for (int i = 0; i < addressBookDataList.size(); ++i) {
			AddressBookData cacheABD = addressBookDataList.get(i);
			// Entries without an icon URL are skipped, and the copies carry only icon, uid, name
			// and letter, not the about text.
			if (cacheABD.getIconURL() != null) {
				AddressBookData addBK = new AddressBookData();
				addBK.setIconURL(cacheABD.getIconURL());
				addBK.setUid(cacheABD.getUid());
				addBK.setName(cacheABD.getName());
				addBK.setLetter(cacheABD.getLetter());
				addBookList.add(addBK);
			}
		}
		// With no stored letters the cache counts as empty: onFail(0) is called and _map is left
		// as it was, even if entries exist.
		if (letters.length > 0) {
			_map.clear();
			for (int i = 0; i < addBookList.size(); i++) {
				AddressBookData ABD = addBookList.get(i);
				_map.put(ABD.getUid(), ABD);
			}
			callBack.onSuccess(letters, addBookList);
		} else {
			callBack.onFail(0);
		}
	}

	private boolean okToGet(long currentTime) {
		if ((currentTime - _lastGetTime) >= GET_FROM_NETWORK_INTERVAL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * letters lists the section tags in order; addBookList holds the friends section by section,
	 * each with its letter set; onFail always gets 0 from this class.
	 */
	public interface ReqauestCallBack {
		public void onSuccess(String[] letters, List<AddressBookData> addBookList);

		public void onFail(int errorCode);
	}

	/*
	 * 从网络异步获取数据
	 */
	public synchronized void getDataFromNet(final ReqauestCallBack callBack) {
		if (!isInited()) {
			callBack.onFail(0);
			return;
		}
		// A fresh GetData per call, so parallel requests never share letters or lists.
		GetData getData = new GetData(callBack);
		getData.getData();
	}

	/**
	 * Captures _account and _context when created, so the worker thread never reads fields that
	 * cleanUp may null.
	 */
	private class GetData {
		ReqauestCallBack callBack;
		String[] letters;
		List<AddressBookData> addBookList = null;
		List<MineFriendIndicator> mineFriendIndicator = null;
		// The account the request is made for; a reply that comes after a logout or an account
		// switch is dropped.
		Account account = _account;
		Context context = _context;

		public GetData(ReqauestCallBack c) {
			callBack = c;
			addBookList = new ArrayList<AddressBookData>();
			mineFriendIndicator = new ArrayList<MineFriendIndicator>();
		}

		/**
		 * Built without a Looper, so it binds to the thread that creates GetData, which must have
		 * one; message 0 means success and 1 means failure.
		 */
		Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// letters is set here because message 0 is sent only when parsing succeeded,
					// and parsing assigns letters.
					SwitchLogger.d(TAG, "handler letters length:" + letters.length);
					callBack.onSuccess(letters, addBookList);
					break;
				case 1:
					callBack.onFail(0);
					break;
				}
			}

		};

		public void getData() {

			// 获取好友列表
			new Thread() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("auth", account.getAuth());
					map.put("pauth", account.getPauth());

					String json = GmqHttpUtil.post(context, _getFriendUrl, map);

					SwitchLogger.d(TAG, "get data from net , response :" + json);
					List<AddressBookData> response = null;
					if (json != null) {
						response = analyticData(json);
						// letters stays null only when parsing threw before assigning it; response
						// is then null too, and this one-slot array only keeps the log line from
						// failing.
						if (letters == null) {
							letters = new String[1];
						}
						SwitchLogger.d(TAG, "letters length:" + letters.length);
					}

					if (response != null) {
						addBookList.addAll(response);
						synchronized (MineFriendModel.this) {
							// A logout or account switch since the request started ends the thread
							// here, with no message sent, so the callback is never called.
							if (_account != account) {
								return;
							}
							_map.clear();
							for (int i = 0; i < addBookList.size(); i++) {
								AddressBookData ABD = addBookList.get(i);
								_map.put(ABD.getUid(), ABD);
							}
						}
						// Sent before the caches are rewritten, so the caller hears of success
						// before the disk copy is updated.
						mHandler.sendEmptyMessage(0);
						// An empty friend list empties _map but leaves the previous stored cache
						// in place.
						if (addBookList.size() > 0) {
							addToCache(addBookList, mineFriendIndicator);
						}
					} else {
						mHandler.sendEmptyMessage(1);
					}
				}

			}.start();
		}

		// 解析数据
		private List<AddressBookData> analyticData(String str) {
			try {
				SwitchLogger.d(TAG, "analyticData start");
				// A missing "data" key or any missing field in an entry throws JSONException, and
				// the whole parse then yields null.
				JSONObject jsonObject = new JSONObject(str);
				JSONArray jsonDataArrya = jsonObject.getJSONArray("data");
				List<AddressBookDataClassifyObject> addressBookClassifyList = new ArrayList<AddressBookDataClassifyObject>();
				for (int i = 0; i < jsonDataArrya.length(); ++i) {
					JSONObject jsonData = jsonDataArrya.getJSONObject(i);
					AddressBookData a = new AddressBookData();
					String iconURL = jsonData.getString("usericon");
					String uid = jsonData.getString("userid");
					String name = jsonData.getString("username");
					String about = jsonData.getString("about");
					a.setIconURL(iconURL);
					a.setUid(uid);
					a.setName(name);
					a.setAbout(about);
					AddressBookDataClassifyObject ca = new AddressBookDataClassifyObject(a);
					addressBookClassifyList.add(ca);
				}
				// Each group yields one letter and one stored indicator, and every friend in it
				// gets that group's tag as its letter, so the output follows group order.
				List<StringClassifyFilter<AddressBookDataClassifyObject>> slist = StringClassifier
						.classifyWithLocalRule(addressBookClassifyList);
				// Written to the field for the Handler to read later on its own thread.
				letters = new String[slist.size()];
				List<AddressBookData> addList = new ArrayList<AddressBookData>();
				for (int i = 0; i < slist.size(); i++) {
					StringClassifyFilter<AddressBookDataClassifyObject> so = slist.get(i);
					String l = so.getTag();
					letters[i] = l;
					MineFriendIndicator mfi = new MineFriendIndicator();
					mfi.setIndicator(l);
					mineFriendIndicator.add(mfi);
					List<AddressBookDataClassifyObject> list = so.getData();
					for (int j = 0; j < list.size(); j++) {
						AddressBookData cl = list.get(j).getAddressBookData();
						cl.setLetter(l);
						addList.add(cl);
					}
				}
				SwitchLogger.d(TAG, "analyticData end");
				return addList;
			} catch (JSONException e) {
				e.printStackTrace();
				SwitchLogger.d(TAG, "analyticData end");
				return null;
			}
		}
	}

	/**
	 * Both DeadList callbacks do nothing.
	 */
	DeadListCallback<AddressBookData> deadListCallBack = new DeadListCallback<AddressBookData>() {

		@Override
		public void onAdd(AddressBookData addElem) {
		}

		@Override
		public void onRemove(AddressBookData removeElem) {
		}

	};
	
	DeadListCallback<MineFriendIndicator> indicatorListCallBack = new DeadListCallback<MineFriendIndicator>() {

		@Override
		public void onAdd(MineFriendIndicator addElem) {
			
		}

		@Override
		public void onRemove(MineFriendIndicator removeElem) {
			
		}
		
	};

	/**
	 * Runs on the worker thread. Each list is cleared and refilled so it mirrors the latest fetch.
	 * If cleanUp nulled _deadCache, the indicator list is not written either.
	 */
	private void addToCache(List<AddressBookData> addressBookList,
			List<MineFriendIndicator> indicatorList) {
		synchronized(addressBookDataLock) { 
			if (_deadCache == null) {
				return;
			}
			_deadCache.clear();
			for (int i = 0; i < addressBookList.size(); ++i) {
				AddressBookData a = addressBookList.get(i);
				_deadCache.add(a);
			}
		}
		
		synchronized (indicatorLock) {
			if (_indicatorList == null) {
				return;
			}
			
			_indicatorList.clear();
			for (int i = 0; i < indicatorList.size(); ++i) {
				MineFriendIndicator mfi = indicatorList.get(i);
				_indicatorList.add(mfi);
			}
		}
	}

	/* 删除某个好友 */
	public synchronized void deleteLocalFriend(String uid) {
		if (!isInited()) {
			return;
		}
		if (_deadCache == null) {
			return;
		}
		// remove gets a new object holding only the uid, so whether an entry is removed depends on
		// how AddressBookData compares; the letter cache is not changed.
		AddressBookData ad = new AddressBookData();
		ad.setUid(uid);
		_deadCache.remove(ad);
		if (_map.containsKey(uid)) {
			_map.remove(uid);
		}
		SwitchLogger.d(TAG, "after delete local cache, deadcache size:"+_deadCache.size()+","+_indicatorList.size());
	}
	
	public interface DeleteFriendCallBack {
		public void onSuccess();

		public void onFail();
	}

	/**
	 * Not synchronized; the init check comes before DeleteFriendClass reads _account.
	 */
	public void deleteFriend(String uid, final DeleteFriendCallBack callback) {
		if (!isInited()) {
			callback.onFail();
			return;
		}
		DeleteFriendClass deleteFriendClass = new DeleteFriendClass(uid, callback);
		deleteFriendClass.delete();
		
	}

	private class DeleteFriendClass {
		/**
		 * auth and pauth are read once, when the object is built, right after the init check.
		 */
		String auth = _account.getAuth();;
		String pauth = _account.getPauth();
		String friendUid = null;
		DeleteFriendCallBack callBack;

		public DeleteFriendClass(String uid, DeleteFriendCallBack c) {
			friendUid = uid;
			callBack = c;
		}

		/**
		 * Bound to the creating thread's Looper; on success the local entry is removed before the
		 * caller's onSuccess runs.
		 */
		Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					deleteLocalFriend(friendUid);
					callBack.onSuccess();
					break;
				case 1:
					callBack.onFail();
				}
			}

		};

		/* 删除好友 */
		private void delete() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("auth", auth);
			map.put("pauth", pauth);
			map.put("uid", friendUid);

			new Thread() {
				@Override
				public void run() {
					String json = GmqHttpUtil.post(_context, _deleteFriendUrl, map);
					JSONObject jsonObject;
					try {
						if (json != null) {
							jsonObject = new JSONObject(json);
							SwitchLogger.d(TAG, "delete friend, ret =" + jsonObject);
							// Only "ret" equal to 0 counts as success; a null reply, any other
							// ret, or malformed JSON sends message 1.
							if (jsonObject.getInt("ret") == 0) {
								mHandler.sendEmptyMessage(0);
							} else {
								mHandler.sendEmptyMessage(1);
							}
						} else {
							mHandler.sendEmptyMessage(1);
						}

					} catch (JSONException e) {
						mHandler.sendEmptyMessage(1);
						e.printStackTrace();
					}
				}
			}.start();

		}
	}
}
