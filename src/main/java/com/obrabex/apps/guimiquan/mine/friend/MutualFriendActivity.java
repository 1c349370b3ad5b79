/*
 * Shows the friends that the signed-in user shares with another user, whose id arrives as an
 * intent extra, as a letter-grouped address-book list built by the inherited AddressBookActivity.
 * onCreate checks the id, builds the views and the tips panel, then getData starts a GetData
 * request. A worker thread posts the id with the account's auth values and parses the grouped
 * JSON, and a Handler passes the letters and entries back on the main thread. On success the title
 * count, _ABDataList and the inherited adapter are refreshed and the list or empty panel is shown;
 * on failure the retryable error panel appears only if nothing is loaded yet.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.addressBook.AddressBookActivity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutualFriendActivity extends AddressBookActivity implements View.OnClickListener{
	private final String TAG = MutualFriendActivity.class.getSimpleName();
	private static final String URL_GET_MUTUAL_FRIEND = ServerCfg.HOST + "/mobi/v6/friend/mutual_friend_list_get.json";
	public static final String EXTRA_String_OTHER_USER_ID = "other_user_id";
	/**
	 * Holds the last successfully loaded entries. refreshData clears and refills it, itemClick
	 * reads it by position, and its emptiness decides whether the loading dialog and error panel
	 * appear.
	 */
	private List<AddressBookData> _ABDataList = new ArrayList<AddressBookData>();
	private ListView _listView;
	
	private View _footView = null;
	private TextView _footText = null;
	private ImageButton _back = null;
	private TextView _titleTxt = null;
	private WebCache _webCache = null;
	private String _otherUserId;
	
	private PageDataTipsViewBusiness _dataTipsBusiness;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mine_minefriend);
		// Without a usable id there is nothing to query, so the activity closes before any view
		// setup or network call.
		if (!initIntent()) {
			Tip.show(this, "无效的用户id");
			finish();
			return;
		}
		initView();
		setData();
	}
	
	private boolean initIntent() {
		_otherUserId = getIntent().getStringExtra(EXTRA_String_OTHER_USER_ID);
		// Both a missing extra and an empty string count as invalid.
		return _otherUserId != null && _otherUserId.length() > 0;
	}

	private void initView() {
		_titleTxt = (TextView) findViewById(R.id.mine_friend_title_txt);
		_titleTxt.setText(R.string.mine_mutual_friend);
		_listView = (ListView) findViewById(R.id.mine_friend_datalist);
		LinearLayout mlinearLayout = (LinearLayout) findViewById(R.id.mine_friend_indicator);
		_back = (ImageButton) findViewById(R.id.mine_friend_title_btn_back);
		_back.setOnClickListener(this);
		initGetDataTipsShow();
		initResId(R.layout.item_minefriend, R.id.minefriend_item_image,
				R.id.minefriend_item_name, R.layout.dialog_minefriend_text,
				R.id.minefriend_item_alphabar, R.drawable.headback, _listView,
				mlinearLayout, R.id.minefriend_item_about);// 这一步是必须的，告诉adapter，要显示的元素元素（ResId）
		setColor(getResources().getColor(R.color.mine_friend_indicator), getResources().getColor(R.color.mine_friend_layout));
	}
	
	private void setData() {
		// The head-image cache must exist before any data arrives, because refreshData passes it
		// on to initData.
		_webCache = WebCacheCfg.getInstance().getWebCache(this, "type_cache_user_head_img");
		getData();
	}

	private void initGetDataTipsShow() {
		View view = findViewById(R.id.mine_friend_layout_null);
		// If the panel cannot be built, _dataTipsBusiness stays null, and the show methods then
		// skip both the panel and the list visibility change.
		try {
			_dataTipsBusiness = new PageDataTipsViewBusiness(view);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		_dataTipsBusiness.setNullTips(getString(R.string.mine_mutual_friend_null));
		_dataTipsBusiness.setNullIcon(R.drawable.img_tips_default);
		_dataTipsBusiness.setErrorTips(getString(R.string.get_data_error_click));
		_dataTipsBusiness.setErrorIcon(R.drawable.img_tips_default);
		// The empty-state action hands goPostGms a Runnable that opens the post page with
		// CLEAR_TOP; whether and when it runs is decided by that call.
		_dataTipsBusiness.setNullActionCallback(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				FunctionControlBusiness.getInstance().goPostGms(MutualFriendActivity.this, new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(MutualFriendActivity.this, PostIndexActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
			}
		});
		_dataTipsBusiness.setErrorActionTips("点击重试");
		// Retry simply reruns getData, which builds a fresh GetData and thread.
		_dataTipsBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				getData();
			}
		});
	}
	
	private void showError() {
		// The error panel is shown only when nothing has loaded, so a failed retry after an
		// earlier success keeps the old list visible.
		if (_ABDataList == null || _ABDataList.size() <= 0) {
			if (_dataTipsBusiness != null) {
				_dataTipsBusiness.showError();
				_listView.setVisibility(View.GONE);
			}
		}
	}
	
	private void showNullView() {
		if (_dataTipsBusiness != null) {
			_dataTipsBusiness.showNull();
			_listView.setVisibility(View.GONE);
		}
	}
	
	private void showListView() {
		if (_dataTipsBusiness != null) {
			_dataTipsBusiness.hide();
		}
		_listView.setVisibility(View.VISIBLE);
	}
	
	private void showData() {
		if (_ABDataList.size() <= 0) {
			showNullView();
		} else {
			showListView();
		}
	}
	
	private void showLoadiDialog() {
		if (_ABDataList == null || _ABDataList.size() <= 0) {
			GmqLoadingDialog.create(this);
		}
	}
	
	private void hideLoadingDialog() {
		GmqLoadingDialog.cancel();
	}

	private void getData() {
		SwitchLogger.d(TAG, "before get net data" + System.currentTimeMillis());
		// The dialog is only for the first load; refreshes over an existing list run without it.
		if (_ABDataList.size() <= 0) {
			showLoadiDialog();
		}
		new GetData(new ReqauestCallBack() {

			@Override
			public void onFail(int result) {
				SwitchLogger.d(TAG, "onFail");
				hideLoadingDialog();
				showError();
				Tip.show(MutualFriendActivity.this, R.string.network_exception);
			}

			@Override
			public void onSuccess(String[] letters,
					List<AddressBookData> addressDataList) {
				SwitchLogger.d(TAG, "get net data success" + System.currentTimeMillis());
				hideLoadingDialog();
				refreshData(letters,addressDataList);
				SwitchLogger.d(TAG, "refreshData success" + System.currentTimeMillis());
				showData();
			}
		}).getData();
	}
	
 	private void refreshData(String[] letters,List<AddressBookData> addressBookDataList) {
 		// With 3 entries the title reads the mutual-friend string followed by "(3)"; with none,
 		// the bare string.
 		if (addressBookDataList.size() > 0) {
 			_titleTxt.setText(getString(R.string.mine_mutual_friend) + "(" + addressBookDataList.size() + ")");
 		} else {
 			_titleTxt.setText(getString(R.string.mine_mutual_friend));
 		}
		// Clearing and refilling keeps the same list object, which is the one handed to initData
		// and later indexed by itemClick.
		_ABDataList.clear();
		_ABDataList.addAll(addressBookDataList);
		initData(letters,_ABDataList, this, _webCache);
	}
	
	@Override
	public void beforeRefreshAdapter(List<AddressBookData> data, ListView listView,boolean isSetAdapter) {
		super.beforeRefreshAdapter(data, listView, isSetAdapter);
		if (data != null) {
			// The footer is inflated once and reused, so repeated refreshes only change its text.
			if (_footView == null && _footText == null) {
				_footView = this.getLayoutInflater().inflate(R.layout.item_minefriend_foot, null);
				_footText = (TextView)_footView.findViewById(R.id.minefriend_foot_text);
			}
			String txt;
			if (data.size() == 0) {
				txt = "你们没有共同蜜友哦~";
			} else {
				txt = "你们有" + data.size() + "位共同蜜友";
			}
			_footText.setText(txt);
			// The footer is attached only when the caller reports that the adapter is being set,
			// which avoids stacking a second footer on later refreshes.
			if (isSetAdapter) {
				listView.addFooterView(_footView);
			}
		}
	}

	@Override
	public void itemClick(int position) {
		SwitchLogger.d(TAG, "click the item");
		// The click position is used directly as an index into _ABDataList.
		AddressBookData positionData = _ABDataList.get(position);
		if (positionData == null) {
			SwitchLogger.d(TAG, "click the item,position data null");
		} else {
			// The assistant account opens the assistant page instead of a user zone.
			if (positionData.getUid().equals(GmqConst.GMQ_ASSISTANT_ID)) {
				Intent intent = new Intent(this,AssistantIndexActivity.class);
				intent.putExtra(AssistantIndexActivity.ASSISTANT_SOURCE_KEY, AssistantIndexActivity.ASSISTANT_SOURCE_FROM_CONTACT);
				this.startActivity(intent);
			} else {
				String uid = positionData.getUid();
				int from = 7;
				ActivityJump.startActivityToZoneMain(this, uid, from, false);
			}
		}
	}
	
	/**
	 * Results of one GetData request, delivered on the Handler's thread; onFail always receives 0.
	 */
	public interface ReqauestCallBack {
		void onFail(int result);
		void onSuccess(String[] letters,
				List<AddressBookData> addressDataList);
	}
	
	/**
	 * One request per instance: the worker thread fills letters and addBookList, then the Handler
	 * reads them after the message arrives.
	 */
	private class GetData {

		ReqauestCallBack callBack;
		String[] letters;
		
		List<AddressBookData> addBookList = null;
		/**
		 * A Handler created without a Looper binds to the constructing thread, here the main
		 * thread via getData, so the callback can touch views. Message 0 means success and 1 means
		 * failure.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					SwitchLogger.d(TAG, "handler letters length:" + letters.length);
					callBack.onSuccess(letters, addBookList);
					break;
				case 1:
					callBack.onFail(0);
					break;
				default:
					break;
				}
			}
		};

		public GetData(ReqauestCallBack callBack) {
			this.callBack = callBack;
			addBookList = new ArrayList<AddressBookData>();
		}

		public void getData() {
			new Thread() {
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					LoginBusiness loginBusiness = new LoginBusiness(MutualFriendActivity.this);
					params.put("auth", loginBusiness.getAccount().getAuth());
					params.put("pauth", loginBusiness.getAccount().getPauth());
					params.put("otherUserId", _otherUserId);
					String response = GmqHttpUtil.post(MutualFriendActivity.this,URL_GET_MUTUAL_FRIEND, params);
					SwitchLogger.d(TAG, "get data from net , response :" + response);
					List<AddressBookData> addressBookList = null;
					// A null response leaves addressBookList null, so the request ends as a
					// failure.
					if (response != null) {
						addressBookList = analyticData(response);
						// letters is still null only when reading the data array itself failed; a
						// one-slot array is created so later length checks have an array.
						if (letters == null) { //相当于是找不到数据
							letters = new String[1];
						}
						SwitchLogger.d(TAG, "letters length:" + letters.length);
					}
					// Any parse failure returns null and is reported the same way as a network
					// failure.
					if (addressBookList != null) {
						addBookList.addAll(addressBookList);
						mHandler.sendEmptyMessage(0);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				};
			}.start();
		}

		/**
		 * Turns each group into one letter and one entry per member. For example, data holding
		 * group "A" with two members and group "B" with one gives letters ["A","B"] and three
		 * entries, the first two with letter "A" and the third with "B".
		 */
		private List<AddressBookData> analyticData(String result) {
			try {
				JSONObject json = new JSONObject(result);
				JSONArray data = json.getJSONArray("data");
				// letters is sized and assigned before the loop, so a parse error midway leaves it
				// partly filled while the method returns null.
				letters = new String[data.length()];
				List<AddressBookData> list = new ArrayList<AddressBookData>();
				for (int i = 0; i < data.length(); i++) {
					// The indicator object is filled but not stored anywhere else in this method.
					MineFriendIndicator indicator = new MineFriendIndicator();
					JSONObject temp = data.getJSONObject(i);
					letters[i] = temp.getString("groupName");
					indicator.setIndicator(letters[i]);
					JSONArray groupMembers = temp.getJSONArray("groupMembers");
					for (int j = 0; j < groupMembers.length(); j++) {
						JSONObject member = groupMembers.getJSONObject(j);
						AddressBookData addressBookData = new AddressBookData();
						String iconURL = member.getString("usericon");
						String uId = member.getString("userid");
						String name = member.getString("username");
						String letter = letters[i];
						String about = member.getString("about");
						addressBookData.setIconURL(iconURL);
						addressBookData.setUid(uId);
						addressBookData.setName(name);
						addressBookData.setLetter(letter);
						addressBookData.setAbout(about);
						list.add(addressBookData);
					}
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
				// Null is the failure signal checked by the worker thread.
				return null;
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The statistics pause and resume calls are kept paired with the activity lifecycle.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the title back button is handled; other ids are ignored.
		switch (v.getId()) {
		case R.id.mine_friend_title_btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
