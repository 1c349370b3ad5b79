/*
 * Sends topic-related requests, and all four methods follow one pattern. If isReady(context)
 * holds, a method builds a GET to a fixed path under HOST with the inherited auth and pauth values
 * plus its own ids, and HttpRequestHelper reports the outcome to the listener. Otherwise no
 * request is made and a non-null listener receives onError(-1) at once, so callers must handle
 * that code. A null listener is tolerated only on that not-ready path.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class TopicDataMaker extends BaseDataMaker {
	/**
	 * Deletes one topic notice identified by id.
	 */
	public void deleteTopicTrends(Context context,
			HttpRequestHelper.Callback listener, String id) {
		if (isReady(context)) {
			String url = HOST + "/mobi/v3/my/topic_notices_del.json";
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("id", id);
			HttpRequestHelper postHelper = new HttpRequestHelper(context,
					listener);
			postHelper.startGetting(url, params);
		} else {
			if (null != listener) {
				listener.onError(-1);
			}
		}
	}
	
	/**
	 * Pins a followed topic and sends both topicId and followId.
	 */
	public void setPinTopic(Context context, HttpRequestHelper.Callback listener, String topicId, String followId) {
        if (isReady(context)) {
            String url = HOST + "/mobi/v6/topic/topics_follow_pin_add.json";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("topicId", topicId);
            params.put("followId", followId);
            HttpRequestHelper postHelper = new HttpRequestHelper(context,
                    listener);
            postHelper.startGetting(url, params);
        } else {
            if (null != listener) {
                listener.onError(-1);
            }
        }
	}
	
	/**
	 * Takes the same parameters as setPinTopic but calls the unpin path, so a pin and its unpin
	 * should send the same pair of ids.
	 */
	public void cancelPinTopic(Context context, HttpRequestHelper.Callback listener, String topicId, String followId) {
        if (isReady(context)) {
            String url = HOST + "/mobi/v6/topic/topics_follow_pin_del.json";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("topicId", topicId);
            params.put("followId", followId);
            HttpRequestHelper postHelper = new HttpRequestHelper(context,
                    listener);
            postHelper.startGetting(url, params);
        } else {
            if (null != listener) {
                listener.onError(-1);
            }
        }
	}
	
	/**
	 * Sends the same topicId and followId pair to the follow-removal path.
	 */
	public void deleteTopic(Context context, HttpRequestHelper.Callback listener, String topicId, String followId) {
        if (isReady(context)) {
            String url = HOST + "/mobi/v6/topic/topics_follow_remove.json";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("topicId", topicId);
            params.put("followId", followId);
            HttpRequestHelper postHelper = new HttpRequestHelper(context,
                    listener);
            postHelper.startGetting(url, params);
        } else {
            if (null != listener) {
                listener.onError(-1);
            }
        }
	}
}
