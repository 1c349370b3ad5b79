/*
 * Fetches a topic's detail, its post list and its followers, and sends a follow request. Each
 * request method stores its callback in a field, starts a GET through HttpRequestHelper, keeps the
 * parsed result in a field and posts a code to mHandler. mHandler then calls the stored callback
 * with that field. Because callbacks and results live in single fields, a second request of the
 * same kind replaces the callback and result of one still in flight. Login tokens come from the
 * account read at construction and are added only when it is logged on.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.topic.focus.TopicFocusData;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailModel {

	private List<MainEntity> mMainEntityList;
	private List<TopicFocusData> mTopicFocusList;
	private MainTopicEntity mTopicEntity;

	/**
	 * Message codes for mHandler, one success/failure pair per request kind.
	 */
	private static final int GET_TOPIC_SUCCESS = 0;
	private static final int GET_TOPIC_FAIL = 1;
	private static final int GET_POSTS_SUCCESS = 2;
	private static final int GET_POSTS_FAIL = 3;
	private static final int GET_FOCUS_SUCCESS = 4;
	private static final int GET_FOCUS_FAIL = 5;

	private Account _account;
	private Context _context;

	private TopicCallBack topicCallBack;
	private PostCallBack postCallBack;
	private FocusCallBack focusCallBack;

	private static final String TAG = TopicDetailModel.class.getSimpleName();

	private String TOPIC_URL = "/mobi/v5/topic/detail.json";
	private String FOCUS_URL="/mobi/v3/topic/focus_users.json";

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TOPIC_SUCCESS:
				topicCallBack.onSuccess(mTopicEntity);
				break;
			case GET_TOPIC_FAIL:
				SwitchLogger.d(TAG, "topicCallBack:" + topicCallBack);
				topicCallBack.onFail(msg.arg1);
				break;
			case GET_POSTS_SUCCESS:
				postCallBack.onSuccess(mMainEntityList);
				break;
			case GET_POSTS_FAIL:
				postCallBack.onFail();
				break;
			case GET_FOCUS_SUCCESS:
				focusCallBack.onSuccess(mTopicFocusList);
				break;
			case GET_FOCUS_FAIL:
				focusCallBack.onFail();
				break;
			}
		};
	};

	public TopicDetailModel(Context context) {
		_context = context;
		LoginBusiness business = new LoginBusiness(_context);
		// The account is read once; isLogon is checked on this same object at each request.
		_account = business.getAccount();
	}

	public void requestTopicData(String id, TopicCallBack callBack) {

		topicCallBack = callBack;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		// When not logged on, the topic is requested with its id alone.
		if (_account.isLogon()) {
			params.put("auth", _account.getAuth());
			params.put("pauth", _account.getPauth());
		}

		HttpRequestHelper http = new HttpRequestHelper(_context,
				new HttpRequestHelper.Callback() {

					@Override
					public void onSuccess(Object obj) {
						// 获取数据
						mTopicEntity = (MainTopicEntity) obj;
						mHandler.sendEmptyMessage(GET_TOPIC_SUCCESS);
					}

					@Override
					public void onError(int ret) {
						SwitchLogger.d(TAG, "request topic data fail,ret=" + ret);
						// The server's ret is carried in arg1 so that TopicCallBack.onFail
						// receives it.
						Message msg = mHandler.obtainMessage();
						msg.what = GET_TOPIC_FAIL;
						msg.arg1 = ret;
						mHandler.sendMessage(msg);
					}

					@Override
					public Object doParse(JSONObject json) throws JSONException {
						SwitchLogger.d(TAG, json.toString());
						// Expects the topic under data.topic; the entity parsed from it is what
						// onSuccess receives.
						JSONObject jsonEntity = json.getJSONObject("data")
								.getJSONObject("topic");
						// This local shadows the field; the field is set only in onSuccess.
						MainTopicEntity mTopicEntity = MainParser
								.parserOneTopicEntity(jsonEntity);
						return mTopicEntity;
					}

				});
		http.startGetting(ServerCfg.HOST + TOPIC_URL, params);
	}

	/**
	 * The caller supplies the path and the params; paramsMap itself is modified with the auth
	 * tokens when logged on.
	 */
	public void requestPostsData(String requestURL,
			Map<String, String> paramsMap, PostCallBack callBack) {
		postCallBack = callBack;
		HttpRequestHelper http = new HttpRequestHelper(_context,
				new HttpRequestHelper.Callback() {

					@Override
					public void onSuccess(Object obj) {
						try {
							mMainEntityList = (List<MainEntity>) obj;
							// A null parsed list is reported as a failure rather than as an empty
							// success.
							if (mMainEntityList != null) {
								mHandler.sendEmptyMessage(GET_POSTS_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(GET_POSTS_FAIL);
							}
						} catch (NumberFormatException e) {
							mHandler.sendEmptyMessage(GET_POSTS_FAIL);
							e.printStackTrace();
						}

					}

					@Override
					public void onError(int ret) {
						mHandler.sendEmptyMessage(GET_POSTS_FAIL);
					}

					@Override
					public Object doParse(JSONObject json) throws JSONException {
						List<MainEntity> list = MainParser
								.parseMainEntity(json);
						return list;
					}
				});
		SwitchLogger.d(TAG, "params.tid" + paramsMap.get("id"));
		if (_account.isLogon()) {
			paramsMap.put("auth", _account.getAuth());
			paramsMap.put("pauth", _account.getPauth());
		}
		http.startGetting(ServerCfg.HOST + requestURL, paramsMap);
	}

	/**
	 * Sends no auth tokens. doParse passes the raw JSON through, and parsing happens in onSuccess.
	 */
	public void requestFocusData(String id,FocusCallBack callBack){
		focusCallBack = callBack;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		HttpRequestHelper http = new HttpRequestHelper(_context,
				new HttpRequestHelper.Callback() {

					@Override
					public void onSuccess(Object obj) {
						// A fresh list on each success keeps a list already handed to a callback
						// from being appended to.
						mTopicFocusList=new ArrayList<TopicFocusData>();
						JSONObject json=(JSONObject)obj;
						parseFocusData(json);
						mHandler.sendEmptyMessage(GET_FOCUS_SUCCESS);
					}

					@Override
					public void onError(int ret) {
						mHandler.sendEmptyMessage(GET_FOCUS_FAIL);
						
					}

					@Override
					public Object doParse(JSONObject json) throws JSONException {
						return json;
					}

				});
		http.startGetting(ServerCfg.HOST + FOCUS_URL, params);
	}
	
	/**
	 * Fills mTopicFocusList only when ret is 0. Otherwise, or if a JSONException occurs, the list
	 * stays empty or keeps the entries parsed before the error, and requestFocusData still posts
	 * GET_FOCUS_SUCCESS.
	 */
	private void parseFocusData(JSONObject json){
		try {
			int ret = json.getInt("ret");
			if(ret == 0) {
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					TopicFocusData topicFocusData = new TopicFocusData();
					topicFocusData.setIconUrl(data.getJSONObject(i).getString(
							"usericon"));
					topicFocusData.setName(data.getJSONObject(i).getString(
							"username"));
					topicFocusData.setUid(data.getJSONObject(i).getString(
							"userid"));
					mTopicFocusList.add(topicFocusData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关注某一个圈子
	 * @param context
	 * @param isFocused 是否已经关注，已关注时不做任何操作
	 * @param tid 圈子的ID
	 * @param callback
	 */
	public void focuesTopic(Context context, boolean isFocused, String tid,
			final FocusedOrCanceledCallback callback) {
		// doParse returns null, so the response is only logged; the callback gets no data, just
		// success or the error ret. A null callback is allowed.
		HttpRequestHelper.Callback helperCallback = new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int ret) {
				if (callback != null) {
					callback.onFail(ret);
				}
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				SwitchLogger.d(TAG, "focus data:" + json.toString());
				return null;
			}
		};
		CommonDataMaker commonDataMaker = new CommonDataMaker();

		// When isFocused is true no request is sent and the callback is never called.
		if (!isFocused) {
			commonDataMaker.showFocus(context, tid, helperCallback);
		}
	}

	/**
	 * 关注或取消关注的回调接口
	 * 
	 */
	public interface FocusedOrCanceledCallback {
		void onSuccess();

		void onFail(int ret);
	}

	public static interface TopicCallBack {
		void onSuccess(MainTopicEntity topicEntity);

		void onFail(int ret);
	}

	public static interface PostCallBack {
		void onSuccess(List<MainEntity> list);

		void onFail();
	}

	public static interface FocusCallBack {
		void onSuccess(List<TopicFocusData> list);

		void onFail();
	}
}
