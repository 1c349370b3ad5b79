/*
 * Keeps a user's pending post in a SolidQueue whose storage key is built from the uid. It is
 * reached through a lazily created shared instance. initCacheData or getCacheEntity must run first
 * to create the queue, because saveCache and deleteCache do nothing while it is null. deleteCache
 * also removes the post's local files before taking the entry off the queue.
 */
package com.obrabex.apps.guimiquan.post;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.post.common.PostEntity;
import com.obrabex.libs.common.container.SolidQueue;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 * <p>PROJECT:GuimishuoAndroid<br/>
 * A {@link PostCacheData} class<br/>
 * <p>
 * 详细说明:动态上传缓存数据类；每个用户最多保留一条动态
 * 
 */
public class PostCacheData {
	
	private static PostCacheData postCacheData = null;
	private final String TAG = PostCacheData.class.getSimpleName();
	private SolidQueue<PostEntity> solidQueue = null;
	private Activity activity = null;

	/**
	 * Creates the shared instance on first call and returns the same one on every later call.
	 */
	public static PostCacheData initPostCache() {
		if (postCacheData == null) {
			postCacheData = new PostCacheData();
		}
		return postCacheData;
	}
	
	public SolidQueue<PostEntity> getSolidQueue() {
		return solidQueue;
	}
	
	public void initCacheData(Activity activity, String uid) {
		this.activity = activity;
		SolidQueue.SolidQueueCallback<PostEntity> callback = new SolidQueue.SolidQueueCallback<PostEntity>(){
			@Override
			public void onAdd(PostEntity element) {
				SwitchLogger
						.d(TAG, TAG + " init cache data on add");
			}
			
			@Override
			public void onRemove(PostEntity element) {
				SwitchLogger.d(TAG, TAG + " init cache data on remove");
			}
		};
		// The key is the uid followed by a fixed suffix, so each uid gets a separate queue.
		// Calling this again replaces the queue and the stored activity.
		solidQueue = new SolidQueue<PostEntity>(activity, uid + "solid_queue_cache_post_data", 1, callback);
	}
	
	/**
	 * Rebuilds the queue for this uid, then returns the head entry, or null when the queue is
	 * empty.
	 */
	public PostEntity getCacheEntity(Activity activity, String uid) {
		initCacheData(activity, uid);
		PostEntity entity = null;
		if (solidQueue == null) {
			return entity;
		}
		LinkedList<PostEntity> linkEntities = solidQueue.getQueue();
		if (linkEntities != null && linkEntities.size() > 0) {
			entity = linkEntities.getFirst();
		}
		return entity;
	}
	
	public void saveCache(PostEntity entity) {
		if (solidQueue != null) {
			solidQueue.enqueue(entity);
		}
	}
	
	public void deleteCache(PostEntity entity) {
		if (solidQueue != null && entity != null) {
			List<String> list = entity.getFilePathList();
			// Files are deleted only when the post lists some, and only if the local picture
			// directory resolves to a non-empty path.
			if (list.size() > 0) {
				String dirPath = LocalPicMgr.instance().initDir(activity);
				if (dirPath == null) {
					dirPath = "";
				}
				if (!dirPath.equals("")) {
					PostModel.initPostModel().deleteFile(dirPath, list, null);
				}
			}
			// Dequeues even when no files were deleted.
			solidQueue.dequeue();
		}
	}

}
