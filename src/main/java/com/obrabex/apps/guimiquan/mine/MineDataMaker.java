/*
 * Builds authenticated requests for the user's own threads, replies and collections, and for
 * deleting or uncollecting them. Each method first checks isReady(context) from BaseDataMaker.
 * When ready, it puts the inherited auth and pauth values into a parameter map, adds one id or
 * cursor, and sends a GET through a new HttpPostHelper that reports to the given listener. When
 * not ready it sends nothing and calls the listener's onError, if a listener was given. The class
 * keeps no state of its own between calls.
 */
package com.obrabex.apps.guimiquan.mine;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpPostHelper;

import java.util.HashMap;
import java.util.Map;

public class MineDataMaker extends BaseDataMaker {
	/**
	 * page is sent as beforeid and acts as a paging cursor; the next three list methods follow the
	 * same pattern against other endpoints.
	 */
	public void getMyPost(Context context, HttpListener httpListener,
			String page) {
		if (isReady(context)) {
			String url = HOST + "/mobi/v2/my/thread_list.json";
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("beforeid", page);
			HttpPostHelper httpPostHelper = new HttpPostHelper(context,
					httpListener);
			httpPostHelper.startGetting(url, params);
		} else {
			// A null listener is allowed; in that case the not-ready path ends silently.
			if (httpListener != null) {
				httpListener.onError();
			}
		}
	}

	public void getMyReply(Context context, HttpListener httpListener,
			String page) {
		if (isReady(context)) {
			String url = HOST + "/mobi/v2/my/post_list.json";
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("beforeid", page);
			HttpPostHelper httpPostHelper = new HttpPostHelper(context,
					httpListener);
			httpPostHelper.startGetting(url, params);
		} else {
			if (httpListener != null) {
				httpListener.onError();
			}
		}
	}

	public void getMyCollection(Context context, HttpListener httpListener,
			String page) {
		if (isReady(context)) {
			String url = HOST + "/mobi/v2/collect/thread_list.json";
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("beforeid", page);
			HttpPostHelper httpPostHelper = new HttpPostHelper(context,
					httpListener);
			httpPostHelper.startGetting(url, params);
		} else {
			if (httpListener != null) {
				httpListener.onError();
			}
		}
	}
	
	/**
	 * 收藏的文章列表
	 * @param context
	 * @param httpListener
	 */
	public void getMyCollectionArticle(Context context, HttpListener httpListener,
			String page) {
		if (isReady(context)) {
			// Same paging as getMyCollection, but for collected articles instead of threads.
			String url = HOST + "/mobi/v2/collect/item_list.json";
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("beforeid", page);
			HttpPostHelper httpPostHelper = new HttpPostHelper(context,
					httpListener);
			httpPostHelper.startGetting(url, params);
		} else {
			if (httpListener != null) {
				httpListener.onError();
			}
		}
	}

	/**
	 * Deletes one of the user's threads by tid; deleteMyReply below does the same for a post by
	 * pid.
	 */
	public void deleteMyPost(Context context, HttpListener httpListener,
			String tid) {
		if (isReady(context)) {
			String url = HOST + "/mobi/v1/my/thread_del.json";
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("tid", tid);
			HttpPostHelper httpPostHelper = new HttpPostHelper(context,
					httpListener);
			httpPostHelper.startGetting(url, params);
		} else {
			if (httpListener != null) {
				httpListener.onError();
			}
		}
	}

	public void deleteMyReply(Context context, HttpListener httpListener,
			String pid) {
		if (isReady(context)) {
			String url = HOST + "/mobi/v1/my/post_del.json";
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("pid", pid);
			HttpPostHelper httpPostHelper = new HttpPostHelper(context,
					httpListener);
			httpPostHelper.startGetting(url, params);
		} else {
			if (httpListener != null) {
				httpListener.onError();
			}
		}
	}

	/**
	 * 取消收藏
	 * @param context
	 * @param tid 
	 * @param type 收藏类型:0帖子，1文章，2小贴士，3美发文章
	 * @param httpListener
	 */
	public void cancleSave(Context context, String tid, int type, HttpListener httpListener) {
		if (isReady(context)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			String url = "";
			// Each type picks its own endpoint and id key: type 0 sends tid, types 1 and 3 send
			// id, and type 2 sends id plus a fixed cateid. For any other type url stays empty and
			// only auth and pauth are sent.
			switch (type) {
			//帖子收藏
			case 0:
				url = HOST + "/mobi/v1/collect/thread_del.json";
				params.put("tid", tid);
				break;
			//文章
			case 1:
				url = HOST + "/mobi/v6/hearthole/article_collect_del.json";
				params.put("id", tid);
				break;
			//小贴士
			case 2:
				url = HOST + "/mobi/v2/collect/tips_del.json";
				params.put("cateid", "4");
				params.put("id", tid);
				break;
			//美发文章
			case 3:
				url = HOST + "/mobi/v6/hairstyle/article_collect_del.json";
				params.put("id", tid);
				break;
			}

			HttpPostHelper httpPostHelper = new HttpPostHelper(context,
					httpListener);
			httpPostHelper.startGetting(url, params);
		} else {
			if (httpListener != null) {
				httpListener.onError();
			}
		}
	}
}
