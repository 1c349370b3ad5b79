/*
 * Submits a post through a single process-wide instance. submitPost stores the activity and entity
 * and sets isSend. If the post has pictures, it uploads them with FileUploader behind a progress
 * dialog and sends the content when the last index succeeds; otherwise it sends the text at once
 * behind a loading dialog. On success, submitContent deletes local picture copies, opens the
 * detail screen, and counts analytics events; on failure it maps the return code to a tip. The
 * class also owns the static thumbnail cache used by the grid adapter.
 */
package com.obrabex.apps.guimiquan.post.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LruCache;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.post.PostModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖子公共类，主要用来处理发帖子提交
 */
public class PostCommonLogic {
    private final String TAG = PostCommonLogic.class.getSimpleName();
    
    /**
     * The one shared instance. Its activity, entity, uploader and isSend carry over between posts,
     * so all screens share one send at a time.
     */
    public static PostCommonLogic commontLogic = null;

    private ProgressDialog dialogPostsProgress = null;
    /**
     * True from an accepted submitPost until success, failure, a confirmed cancel, or a callback
     * that finds the activity finishing. While it is true, submitPost does nothing.
     */
    private boolean isSend = false;
    private PostEntity entity = null;
    /**
     * Collects the JSON response of each successful upload in the order the successes arrive.
     */
    private JSONArray imagesInfoArray;
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, the upper bound on the thumbnail cache.
     */
    private static final int CACHE_MAX_SIZE = 4 * 1024 * 1024;//4M
	private static LruCache<String, Bitmap> bitmapCache; //图片缓存
	private Activity activity = null;
	private FileUploader imageUploader = null;
    private PostCommonLogic() {
    	
    }
    
    /**
     * Synchronized so that two threads cannot each create an instance on first use.
     */
    public static synchronized PostCommonLogic initCommontLogic() {
        if (commontLogic == null) {
            commontLogic = new PostCommonLogic();
        }
        
        return commontLogic;
    }
    
    
    /**
     * A new dialog is made for each submit, bound to the activity of that submit.
     */
    private void initDialogPostsProgress() {
    	dialogPostsProgress = new ProgressDialog(activity, true);
        dialogPostsProgress.setCancelListener(new UploadCancelListener());
    }

    
    /**
     * Pressing OK in the confirmation clears PostModel.threadIdList, frees isSend, dismisses the
     * progress dialog and cancels the uploader. Pressing cancel leaves the upload running.
     */
    private class UploadCancelListener implements PostCommonCallbacks.UploadImageCancelListener{
        @Override
        public void cancelDialog() {
            Resources resources = activity.getResources();
            GmqAlertDialog alertDialog = new GmqAlertDialog(activity, 
                    resources.getString(R.string.cancel_img_true), resources.getString(R.string.ok), resources.getString(R.string.cancel), new GmqAlertDialog.Callback() {
                        @Override
                        public boolean onOk() {
                            PostModel.threadIdList.clear();
                            isSend = false;
							if (dialogPostsProgress != null) {
								if (dialogPostsProgress != null && dialogPostsProgress.isShowing()) {
						            dialogPostsProgress.dismiss();
						        }
								if (imageUploader != null) {
									imageUploader.cancel();
								}
                            }
                            return true;
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            alertDialog.setCancelble(true);
            alertDialog.show();
        }
    }
    
    /**
     * The activity and entity are stored after the guard, so a rejected call while a send is
     * running leaves them to the running callbacks.
     */
    public synchronized void submitPost(Activity activity, PostEntity entity) {
        // A null entity or a send already in progress makes this a no-op. Because the method is
        // synchronized, the check and the later isSend = true cannot interleave between two
        // callers.
        if (entity == null || isSend) {
            return;
        }
    	this.entity = entity;
    	this.activity = activity;
        
        isSend = true;
        // The dialog is created for text-only posts too. The callbacks dismiss it only if it is
        // showing, so an unshown dialog does no harm.
        initDialogPostsProgress();
        
        SwitchLogger.d(TAG, TAG+" entity pic.size："+entity.getFilePathList().size());
        // With one or more picture paths, the pictures go first and the content is sent from the
        // last upload's success. Otherwise the content is sent right away under GmqLoadingDialog,
        // which both submit callbacks cancel.
        if (entity.getFilePathList().size() > 0) {
            this.uploadImage();
        } else {
            GmqLoadingDialog.create(activity);
            submitContent(entity);
        }
    }
    
    /**
     * Relies on submitPost having set entity, activity and dialogPostsProgress; called before
     * that, these fields are null.
     */
    public void uploadImage() {
        if (!dialogPostsProgress.isShowing()) {
            dialogPostsProgress.show();
        }

        // URIs keep the order of the path list, so uploader index i refers to
        // entity.getFilePathList().get(i).
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for(int i=0, len=entity.getFilePathList().size(); i<len; ++i){
            File file = new File(entity.getFilePathList().get(i));
            Uri uri = Uri.fromFile(file);
            uris.add(uri);
        }
        final int imgSize = uris.size();
        dialogPostsProgress.updateProgress(0, 0, imgSize);
        // A fresh array for each upload run, so responses from an earlier run are not sent with
        // this post.
        imagesInfoArray = new JSONArray();
        FileUploader.UploadCallback callback = new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(int index, String key, String response) {
            	// Callbacks after the activity is finishing stop the upload and free isSend.
            	if (activity == null || activity.isFinishing()) {
					isSend = false;
					if (imageUploader != null) {
						imageUploader.cancel();
					}
					return;
				}
            	
            	// A response that does not parse as a JSON object is printed and skipped, so the
            	// array can hold fewer entries than there are images.
            	try {
					imagesInfoArray.put(new JSONObject(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 最后一张图片上传完成后提交帖子内容
				if (index == imgSize -1) {
					entity.setImagesInfo(imagesInfoArray.toString());
	        		
					submitContent(entity);
				}
			}

            @Override
            public void onProgress(int index, long current, long total) {
            	if (activity == null || activity.isFinishing()) {
					return;
				}
            	// Example: current 512 and total 2048 give 100*512/2048 = 25. The 100L makes the
            	// product a long, so large byte counts do not overflow an int.
            	int percent = (int) (100L*current/total);
                SwitchLogger.d(TAG, "onProgress() index = " + index + " , percent = " + percent);
                dialogPostsProgress.updateProgress(percent, index, imgSize);
            }

            @Override
            public void onFailed(int index, int msgCode) {
            	if (activity ==null || activity.isFinishing()) {
					isSend = false;
					return;
				}
            	Tip.show(activity, "发帖失败~ 请重试! code="+msgCode);
            	isSend = false;
	            if (dialogPostsProgress != null && dialogPostsProgress.isShowing()) {
	                dialogPostsProgress.dismiss();
	            }
				
            	uploadImgFailDialog(index);
            }

            @Override
            public void onCancel(int index) {
                SwitchLogger.e(TAG, "取消图片上传");
            }
        };
        imageUploader = new FileUploader(activity, "attachment", uris, callback);
        imageUploader.execute();
    }
    
    /**
     * Sends the entity to POST_ADD_URL through PostModel. Each callback frees isSend before
     * checking the activity, so a later submit is possible even after the screen has gone.
     */
    private  void submitContent(final PostEntity entity) {
    	PostModel.initPostModel().sendAddPostThread(activity, PostConstant.POST_ADD_URL, entity,
    			new PostCommonCallbacks.PostAddCallback() {
					
					@Override
					public void postSuccess(int sign, MainEntity mainEntity, MainPostEntity defaultEntity, int coin) {
						isSend = false;
						if (activity == null || activity.isFinishing()) {
                            return;
                        }
						// A non-zero coin adds the points to the tip; for example, 5 gives the
						// points message with 5.
						if (coin != 0) {
							Tip.show(activity, "发帖成功，获得" + coin+ "积分！");
						} else {
							Tip.show(activity, activity.getResources().getString(R.string.post_upload_success));
						}
						SharedPerferencesUtils.initPerferencesUtils(activity).saveSendPostTime();
						
						// Cleanup runs only for posts with pictures. The posted files are deleted
						// from LocalPicMgr's directory through PostModel, and every plain file in
						// the temp_change_angle_img directory is removed.
						if (entity.getFilePathList() != null && entity.getFilePathList().size() > 0) {
							LocalPicMgr picMgr = LocalPicMgr.instance();
							
							String dirPath = picMgr.initDir(activity);
							// A null directory becomes "", which skips the PostModel delete.
							if (dirPath == null) {
								dirPath = "";
							}
							if (!dirPath.equals("")) {
								PostModel.initPostModel().deleteFile(dirPath, entity.getFilePathList(), null);
							}
							
							String localTemp= picMgr.initDir(activity, "temp_change_angle_img");
							deleteAllFile(localTemp);
						}

						if (dialogPostsProgress != null && dialogPostsProgress.isShowing()) {
				            dialogPostsProgress.dismiss();
				        }
						
						// pindao becomes the class id sent as the analytics "pindao" property. It
						// stays "" when sign is neither 1 nor 2, or when the matching entity is
						// null.
						String pindao = "";
						// sign 2 opens the detail of defaultEntity with the share platform, counts
						// the share and saves the platform id. sign 1 opens the detail from
						// mainEntity.
						if (sign == 2) {
							if (defaultEntity != null) {
								pindao = defaultEntity.getClassId();
								goDetailPost(defaultEntity, entity.getSharePlateformId());
								postSharePlatform(entity.getSharePlateformId());
								SharedPerferencesUtils.initPerferencesUtils(activity).savePostSharePlatformId(entity.getSharePlateformId());
							}
						} else if (sign == 1) {
							if (mainEntity != null) {
								MainPostEntity postEntity = mainEntity.getPostEntity();
								if (postEntity != null) {
									pindao = postEntity.getClassId();
								}
								goTopicPost(mainEntity);
							}
						}
						
						// A null friend list counts as 0, and postAtFriendsMta records nothing for
						// 0.
						int atFriendsSize = 0;
						if (entity.getAtFriendsList() != null) {
							atFriendsSize = entity.getAtFriendsList().size();
						}
						postAtFriendsMta(atFriendsSize);
						
						postNewMta(entity, pindao);
						GmqLoadingDialog.cancel();
					}

					@Override
					public void postFail(String ret) {
						isSend = false;
						if (activity == null || activity.isFinishing()) {
                            return;
                        }
						
						if (dialogPostsProgress != null && dialogPostsProgress.isShowing()) {
				            dialogPostsProgress.dismiss();
				        }
						isSend = false;
						GmqLoadingDialog.cancel();

						// A null ret becomes "", and the value is trimmed, so " 65 " matches the
						// duplicate-topic case.
						String result = "";
						if (ret == null) {
							result = "";
						} else {
							result = ret.trim();
						}
						// Code "65" gets its own tip. Other codes go through
						// ResponseRetTips.resRet, and when that gives null or blank text the
						// generic failure string is shown.
						if (result.equals("65")) {
							Tip.show(activity, activity.getString(R.string.post_topic_submit_exist_tips));
						} else {
							String resRet = ResponseRetTips.resRet(activity, result);
							if (resRet == null || resRet.trim().equals("")) {
								Tip.show(activity, activity.getResources().getString(R.string.post_upload_fail));
							} else {
								Tip.show(activity, resRet);
							}
						}
					}
				});
    }
    
    /**
     * Example: 3 friends records event v190_at_friend_post with the value v190_at_3.
     */
    private void postAtFriendsMta(int atFriendsSize) {
		if (atFriendsSize != 0) {
			MtaNewCfg.count(activity, "v190_at_friend_post", "v190_at_" + atFriendsSize);
		}
    }
    
    /**
     * Only platform id 1 maps to a label. Any other id leaves para1 empty, and nothing is counted.
     */
    private void postSharePlatform(int sharePlateformId) {
    	String para1 = "";
    	switch (sharePlateformId) {
    	case 1://朋友圈
    		para1 = "v190_share_friendcirle";
    		break;
    	}
    	
    	if (!para1.equals("")) {
    		MtaNewCfg.count(activity,"v190_syn_share_post", para1);
    	}
    }
    
    /**
     * Deletes only the direct children that are plain files. Subdirectories and the directory
     * itself remain. A null path, a missing path, or a path that is not a directory returns at
     * once.
     */
    public void deleteAllFile(String path) {
        if(path == null){
            return;
        }
        
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        
        if (!file.isDirectory()) {
            return;
        }
        
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            
            // A separator is inserted only when the path lacks one; for example, "/a/b" and "x"
            // give "/a/b/x", while "/a/b/" and "x" give the same.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
        }
    }
    
    private void postNewMta(PostEntity entity, String typeId) {
		if (entity == null) {
			return;
		}
		
		// The post-success page view is counted once when postFromValue is 1, and then the flag is
		// reset to 0.
		if (PostIndexActivity.postFromValue == 1) {
			MtaNewCfg.count(activity, "v190_guimi_postSuc_pv");
			PostIndexActivity.postFromValue = 0;
		}
		
		Properties prop = new Properties();
		// A null anonymous value counts as "0". Any value other than "0" is reported as anonymous.
		String isAnonym = entity.getAnoymous() == null ? "0" : entity.getAnoymous();
		String para1 = isAnonym.equals("0") ? "anonymity_no" : "anonymity_yes";
		String para2 = entity.isTransferAddr() ? "position_yes" : "position_no";
		String para3 = "";
		if (entity.getFilePathList() != null && entity.getFilePathList().size() > 0) {
			para3 = "post_picture";
		} else {
			para3 = "post_word";
		}
		
		
		prop.put("position", para2);
		prop.put("type", para3);
		prop.put("anonymity", para1);
		String para4 = "";
		if (typeId == null) {
			para4 = "";
		} else {
			para4 = typeId;
		}
		prop.put("pindao", para4);
		SwitchLogger.d(TAG, " post new mta typeId:"+ para4);
		// v180_post_all is always counted. Then exactly one of these follows: taohuo for business
		// posts, gentie when the topic title is not empty, or plain v180_post.
		MtaNewCfg.count(activity, "v180_post_all");
		
		if (entity.isBusinessType()) {
			MtaNewCfg.count(activity,"v180_post_taohuo", prop);
		} else {
			String topicTitle = "";
			if (entity.getTopicTitle() == null) {
				topicTitle = "";
			} else {
				topicTitle = entity.getTopicTitle();
			}
			
			if (!topicTitle.equals("")) {
				MtaNewCfg.count(activity,"v180_post_gentie", prop);
			} else {
				MtaNewCfg.count(activity,"v180_post", prop);
			}
		}
    }
    
    /**
     * Opens the detail screen for the new post, passing the share platform. The result comes back
     * to the activity under the request code.
     */
    private void goDetailPost(MainPostEntity entity, int postSharePlateform){
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        intent.putExtra("isMakePost", true);
        intent.putExtra("post_share_plateform", postSharePlateform);
        Bundle bundle = new Bundle();
        bundle.putSerializable("postEntity", entity);
        intent.putExtras(bundle);
        // Both detail screens start with this request code.
        activity.startActivityForResult(intent, PostConstant.POST_TO_DETAIL_REQUEST_CODE);
    }
    
    /**
     * Like goDetailPost, but it passes the MainEntity under "mainEntity" and no share platform.
     */
    private void goTopicPost(MainEntity mainEntity){
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        intent.putExtra("isMakePost", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mainEntity", mainEntity);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, PostConstant.POST_TO_DETAIL_REQUEST_CODE);   
    }
    
    /**
     * The dialog cannot be dismissed without a choice. Retry asks the uploader to upload the
     * failed index again and shows the progress dialog again. Cancel only logs, since isSend is
     * already false.
     */
    private void uploadImgFailDialog(final int index){
        Resources resources = activity.getResources();
        GmqAlertDialog alertDialog = new GmqAlertDialog(activity,
                resources.getString(R.string.post_upload_img_fail_msg), resources.getString(R.string.retry), resources.getString(R.string.cancel), new GmqAlertDialog.Callback() {
                    @Override
                    public boolean onOk() {
                        SwitchLogger.d(TAG, " upload fail  and retry...  index = " + index);
                        if (imageUploader != null) {
							imageUploader.retry(index);
							if (!dialogPostsProgress.isShowing()) {
								dialogPostsProgress.show();
							}
						}

                        return true;
                    }

                    @Override
                    public void onCancel() {                        
                        SwitchLogger.d(TAG, " upload fail and cancel  upload ");
                    }
                });
        alertDialog.setCancelble(false);
        alertDialog.show();
    }
    
    /**
     * Built once, lazily, in the static field at one eighth of the maximum heap, capped at 4 MiB.
     * Example: a 64 MiB heap gives 8 MiB, capped to 4 MiB; a 16 MiB heap gives 2 MiB.
     */
    public  LruCache<String, Bitmap> initBitmapCache() {
    	if (bitmapCache == null) {
    		int maxMem = (int) Runtime.getRuntime().maxMemory();
    		int cacheSize = maxMem/8;
    		if (cacheSize > CACHE_MAX_SIZE)  {
    			cacheSize = CACHE_MAX_SIZE;
    		}
    	    bitmapCache = new LruCache<String, Bitmap>(cacheSize) {

    	          @Override
    	          protected int sizeOf(String key, Bitmap value) {
    	              // Sizes count 4 bytes per pixel. A 100x100 thumbnail weighs 40,000, so about
    	              // 104 fit under the 4 MiB cap.
    	              return ((value.getWidth()) * (value.getHeight())) * 4;
    	          }

    	    };
    	}
    	
    	return bitmapCache;
    }
    
    /**
     * Each path is mapped to the same file name under LocalPicMgr's directory, and the list is
     * passed to PostModel.deleteFile with the callback. A null or empty list returns without
     * calling the callback.
     */
    public void deleteTempImageFile(Context context, List<String> filePathList, PostCommonCallbacks.DeleteTempFileCallback callback) {
        List<String> tempImageList = new ArrayList<String>();
        String sdPath = LocalPicMgr.instance().initDir(context);
        if (filePathList == null || filePathList.size() <= 0) {
           return; 
        }
        
        for (String filePath : filePathList) {
            File file = new File(filePath);
            // Example: "/x/y/a.jpg" becomes sdPath followed directly by "a.jpg", with no separator
            // added here.
            tempImageList.add(sdPath + file.getName());
        }
        
        if (tempImageList.size() > 0) {
            SwitchLogger.d(TAG, TAG+" tempImageList :"+tempImageList.size());
            PostModel.initPostModel().deleteFile(null, tempImageList, callback);
        }
    }
}
