/*
 * Wraps server endpoints used by the guimishuo screens. Every method follows the same steps: check
 * isReady(context), build the URL from HOST plus a fixed path, and put auth, pauth and the
 * request's own parameters into a fresh HashMap. It then hands the URL and map to a new helper's
 * startGetting. Methods taking HttpRequestHelper.Callback use HttpRequestHelper, and methods
 * taking HttpListener use HttpPostHelper. The class holds no state of its own beyond the tab
 * constants; HOST, auth and pauth come from BaseDataMaker.
 */
package com.obrabex.apps.guimiquan.guimishuo.common;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpPostHelper;

import java.util.HashMap;
import java.util.Map;

public class GmsDataMaker extends BaseDataMaker{

	/**
	 * Tab codes accepted by getMainMsg; any other value makes it return without sending a request.
	 */
	private static final int TAB_MAIN_DAY_GOOD = 1;
	private static final int TAB_MAIN_NEW = 2;
	private static final int TAB_MAIN_HOT = 3;
	
	//闺蜜说首页
	public void getMainMsg(int tab, Context context, HttpRequestHelper.Callback listener, String beforeId){
		// When not ready, no request is sent and the listener, if present, gets onError(-1)
		// instead.
		if(isReady(context)){
			String api;
			// Example: tab 2 selects threads_new.json, while tab 4 hits default and returns, so
			// the listener is never called.
			switch (tab) {
			case TAB_MAIN_DAY_GOOD:
				api = HOST + "/mobi/v2/stream/threads_digest.json";
				break;
            case TAB_MAIN_NEW:
                api = HOST + "/mobi/v2/stream/threads_new.json";
                break;
            case TAB_MAIN_HOT:
                api = HOST + "/mobi/v2/stream/threads_hot.json";
                break;
            default:
                return;
            }
			
			// beforeid carries the caller's paging cursor as given; si is always sent as an empty
			// string.
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("beforeid", beforeId);
			params.put("si", "");
            
			// Each call creates its own helper bound to listener, which receives the result.
			HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
			postHelper.startGetting(api, params);
		}else{
			if(listener != null){
				listener.onError(-1);
			}
		}
	}
	
	//帖子详情页
    public void getDetail(Context context, String tid, HttpRequestHelper.Callback listener, String beforeId,int sortType) {
         if (isReady(context)) {
             String api = HOST + "/mobi/v5/stream/posts_list.json";
             Map<String, String> params = new HashMap<String, String>();
             params.put("auth", auth);
             params.put("pauth", pauth);
             params.put("tid", tid);
             params.put("beforeid", beforeId);
             // sortType is sent as its decimal text; for example, 2 becomes "2".
             params.put("sort", sortType + "");
             HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
             postHelper.startGetting(api, params);
         } else {
             if (listener != null) {
                 listener.onError(-1);
             }
         }
     }

	//分类帖子数据
	public void getCommonData(Context context, String typeId, HttpListener listener, String beforeId) {
	    if(isReady(context)){
	        String api;
	        // typeId must not be null because equals is called on it. "-1" selects the picture
	        // stream and any other id selects the class stream, and classid is sent as typeId in
	        // both cases.
	        if(typeId.equals("-1")) {
	            //通用图片
	            api = HOST + "/mobi/v1/stream/threads_pic.json";
	        } else {
	            //通用分类
	            api = HOST + "/mobi/v2/stream/threads_class.json";
	        }
	        
	        Map<String, String> params = new HashMap<String, String>();
	        params.put("auth", auth);
	        params.put("pauth", pauth);
	        params.put("classid", typeId);
	        // Here the paging cursor goes under the key track, not beforeid as in getMainMsg and
	        // getDetail.
	        params.put("track", beforeId);
	        
	        // HttpListener's onError takes no code, so the not-ready path below calls onError()
	        // without -1.
	        HttpPostHelper postHelper = new HttpPostHelper(context, listener);
	        postHelper.startGetting(api, params);
	    }else{
	        if(listener != null){
                listener.onError();
            }
	    }
	}
	
	//赞
	public void zan(Context context, String tid, HttpListener listener){
		// Like save, cancleSave and the report calls, this sends only the thread id beyond auth
		// and pauth and reports through HttpListener.
		if(isReady(context)){
			String api = HOST + "/mobi/v1/stream/threads_vote_good.json";
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("tid", tid);
			
			HttpPostHelper postHelper = new HttpPostHelper(context, listener);
			postHelper.startGetting(api, params);
		}else{
			if(listener != null){
				listener.onError();
			}
		}
	}
	
	//收藏
	public void save(Context context, String tid, HttpListener listener){
		if(isReady(context)){
			// save and cancleSave differ only in the endpoint, thread_add versus thread_del, and
			// take the same tid.
			String api = HOST + "/mobi/v1/collect/thread_add.json";
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("tid", tid);
			
			HttpPostHelper postHelper = new HttpPostHelper(context, listener);
			postHelper.startGetting(api, params);
		}else{
			if(listener != null){
				listener.onError();
			}
		}
	}
	
	//取消收藏
	public void cancleSave(Context context, String tid, HttpListener listener){
		if(isReady(context)){
			String api = HOST + "/mobi/v1/collect/thread_del.json";
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("tid", tid);
			
			HttpPostHelper postHelper = new HttpPostHelper(context, listener);
			postHelper.startGetting(api, params);
		}else{
			if(listener != null){
				listener.onError();
			}
		}
	}
	
	//举报帖子
    public void reportPost(Context context, String tid, String type, HttpListener listener){
        if(isReady(context)){
            String api = HOST + "/mobi/v1/stream/report_thread.json";
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("tid", tid);
            // type is passed through as given; this method does not check its value.
            params.put("type", type);
            
            HttpPostHelper postHelper = new HttpPostHelper(context, listener);
            postHelper.startGetting(api, params);
        }else{
            if(listener != null){
                listener.onError();
            }
        }
    }
    
    //举报回复
    public void reportReply(Context context, String tid,String pid, String type, HttpListener listener){
        if(isReady(context)){
            // The reply is identified by both its thread tid and its reply pid.
            String api = HOST + "/mobi/v1/stream/report_post.json";
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("tid", tid);
            params.put("pid", pid);
            params.put("type", type);
            
            HttpPostHelper postHelper = new HttpPostHelper(context, listener);
            postHelper.startGetting(api, params);
        }else{
            if(listener != null){
                listener.onError();
            }
        }
    }
    
    //设置关注
    public void setConfig(Context context,String classes,HttpListener listener){
        if(isReady(context)){
            String api = HOST + "/mobi/v2/user/subscribes_set.json";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            // classes is sent as one string exactly as the caller built it.
            params.put("classes", classes);
            
            HttpPostHelper postHelper = new HttpPostHelper(context, listener);
            postHelper.startGetting(api, params);
        }else{
            if(listener != null){
                listener.onError();
            }
        }
    }
    
    //获取关注
    public void getConfig(Context context,HttpListener listener){
        if(isReady(context)){
            // Needs no parameters beyond auth and pauth.
            String api = HOST + "/mobi/v2/user/subscribes_get.json";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            
            HttpPostHelper postHelper = new HttpPostHelper(context, listener);
            postHelper.startGetting(api, params);
        }else{
            if(listener != null){
                listener.onError();
            }
        }
    }
    
    //举报用户
    public void reportUser(Context context,String uid ,String type,HttpListener listener){
        if(isReady(context)){
            String api = HOST + "/mobi/v3/home/report_user.json";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("uid", uid);
            params.put("type", type);
            
            HttpPostHelper postHelper = new HttpPostHelper(context, listener);
            postHelper.startGetting(api, params);
        }else{
            if(listener != null){
                listener.onError();
            }
        }
    }
    
    /**
     * This and the next two methods use HttpRequestHelper, so when not ready they report
     * onError(-1).
     */
    public void getGmsMoreTopicData(Context context,HttpRequestHelper.Callback listener){
    	if(isReady(context)){
            String api = HOST + "/mobi/v3/topic/recommend.json";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(api, params);
        }else{
            if (listener != null){
                listener.onError(-1);
            }
        }
    }
    
    public void getGmsMorePostTypeNumData(Context context,HttpRequestHelper.Callback listener){
    	if(isReady(context)){
            String api = HOST + "/mobi/v3/stream/channel_news_num.json";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(api, params);
        }else{
            if (listener != null){
                listener.onError(-1);
            }
        }
    }
    
    public void getCityCode(Context context,String city,HttpRequestHelper.Callback listener){
        if(isReady(context)){
            String api = HOST + "/mobi/v4/serv/convert_baidu_citycode.json";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            // city is sent exactly as given.
            params.put("city", city);
            
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(api, params);
        }else{
            if (listener != null){
                listener.onError(-1);
            }
        }
    }
    
    //获取用户关系
    public void getPostState(Context context,String fid, HttpRequestHelper.Callback listener){
        if(isReady(context)){
            String api = HOST + "/mobi/v3/friend/relationship.json";
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            // The fid argument is sent under the key uid.
            params.put("uid", fid);
            
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(api, params);
        }else{
            if(listener != null){
                listener.onError(-1);
            }
        }
    }
    
  //获取赞过的人
    public void getZanPeople(Context context,String fid, HttpRequestHelper.Callback listener){
        if(isReady(context)){
            String api = HOST + "/mobi/v6/stream/threads_good_users_list.json";
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            // The fid argument is sent as the thread id tid, and beforeid is always sent empty
            // whatever the caller holds.
            params.put("tid", fid);
            params.put("beforeid", "");
            
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(api, params);
        }else{
            if(listener != null){
                listener.onError(-1);
            }
        }
    }
    
    //帖子分享统计
    public void submitPostShare(Context context,String tid) {
        // The helper gets a null callback, so no result reaches the caller; when not ready,
        // nothing happens at all.
        if(isReady(context)){
            String api = HOST + "/mobi/v1/feed/thread_add.json";
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            // A null tid is sent as an empty string rather than put into the map as null.
            params.put("tid", tid == null ? "" : tid);
            
            HttpRequestHelper postHelper = new HttpRequestHelper(context, null);
            postHelper.startGetting(api, params);
        }
    }
    
    //话题页分享统计
    public void submitTopicShare(Context context,String topicId) {
        if(isReady(context)){
            String api = HOST + "/mobi/v1/feed/topic_add.json";
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            // The topic id goes under the key id, and a null id becomes an empty string.
            params.put("id", topicId == null ? "" : topicId);
            
            HttpRequestHelper postHelper = new HttpRequestHelper(context, null);
            postHelper.startGetting(api, params);
        }
    }
    
    //获取帖子详情
    public void getPostData(Context context,String tid,HttpRequestHelper.Callback listener){
        // When not ready, this returns without calling listener, so the caller gets no callback.
        if(isReady(context)){
            String api = HOST + "/mobi/v5/stream/threads_detail.json";
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("tid", tid == null ? "" : tid);
            
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(api, params);
        }
    }
    
    //获取帖子详情的附加数据
    public void getPostDetailExtraData(Context context,String tid,HttpRequestHelper.Callback listener) {
    	// Same shape as getPostData but aimed at the v6 extra-data endpoint, so a caller that
    	// needs both issues two separate requests.
    	if(isReady(context)){
    		String api = HOST + "/mobi/v6/stream/threads_extra.json";
    		
    		Map<String, String> params = new HashMap<String, String>();
    		params.put("auth", auth);
    		params.put("pauth", pauth);
    		params.put("tid", tid == null ? "" : tid);
    		
    		HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
    		postHelper.startGetting(api, params);
    	}
    }
	
}
