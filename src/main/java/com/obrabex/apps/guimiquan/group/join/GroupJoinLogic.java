/*
 * Sends a join request for one group to the group_join endpoint, attaching either a picture or a
 * voice clip. A picture is compressed by PostCommonPictureWall, uploaded with FileUploader, and
 * its id is sent as image. A voice clip is uploaded directly and sent as voice together with its
 * length. Uploaded ids are cached in _remotePictureUrl and _remoteAudioPath, so a later call with
 * isNew false skips the upload. Each stage shows GmqLoadingDialog, and the outcome reaches the
 * caller through Callback as a review flag or as an error code with a message.
 */
package com.obrabex.apps.guimiquan.group.join;

import android.app.Activity;
import android.net.Uri;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.post.common.PostCommonPictureWall;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupJoinLogic {
    
    private static final String URL_GROUP_JOIN = ServerCfg.HOST + "/mobi/v6/group/group_join.json";
    
    private Activity _activity;
    private String _groupId;
    /**
     * Overwritten by the constructor; values of 0 or less keep the from parameter out of the
     * request.
     */
    private int _from = -1;
    
    public GroupJoinLogic(Activity activity, String groupId, int from) {
        _activity = activity;
        _groupId = groupId;
        _from = from;
    }

    /**
     * Server path of the last uploaded picture, built as "/" plus the upload id; null means there
     * is no upload to reuse.
     */
    private String _remotePictureUrl = null;
    
    public void submitPicturePath(final String path, boolean isNew, final Callback callback) {
        // Uploads when a new picture is requested or nothing is cached; otherwise goes straight to
        // the join request. Example: an upload succeeds but the join call fails, and a retry with
        // isNew false reuses the cached id.
        if (isNew || _remotePictureUrl == null) {
            // Cleared first, so a failed compression or upload leaves no stale id for a later
            // retry.
            _remotePictureUrl = null;
            GmqLoadingDialog.create(_activity, _activity.getString(R.string.pic_uploading));
            PostCommonPictureWall pictureWall = new PostCommonPictureWall(_activity, new PostCommonPictureWall.Callback() {
                
                @Override
                public void onSuccess(File file) {
                    SwitchLogger.d("GroupJoinLogic", "Compress with File = " + file.getAbsolutePath());
                    
                    // Shown again for the upload stage, which starts only after compression
                    // succeeds.
                    GmqLoadingDialog.create(_activity, _activity.getString(R.string.pic_uploading));
                    FileUploader uploader = new FileUploader(_activity, "chat",
                            Uri.parse(file.getPath()), new FileUploader.UploadCallback() {
                        @Override
                        public void onSuccess(int index, String imgId, String imgUrl) {
                            // Stored before the join call, so a server error on that call can be
                            // retried without uploading again.
                            _remotePictureUrl = "/" + imgId;
                            submitPictureUrl(_remotePictureUrl, callback);
                        }

                        @Override
                        public void onProgress(int index, long current, long total) {

                        }

                        @Override
                        public void onFailed(int index, int code) {
                            GmqLoadingDialog.cancel();
                            if (callback != null) {
                                // The uploader's code goes into the message text, while ret stays
                                // RET_UPLOAD_FAIL so the caller can offer a resend.
                                callback.onFail(Callback.RET_UPLOAD_FAIL, "上传失败;code=" + code);
                            }
                        }

                        @Override
                        public void onCancel(int index) {

                        }
                    });
                    uploader.execute();
                }
                
                @Override
                public void onFail() {
                    SwitchLogger.d("GroupJoinLogic", "Compress fail");
                    GmqLoadingDialog.cancel();
                    
                    if (callback != null) {
                        // Compression failure reuses the RET_UPLOAD_FAIL code, so callers handle
                        // it the same way as a failed upload.
                        callback.onFail(Callback.RET_UPLOAD_FAIL, "图片过大，无法上传");
                    }
                }
            });
            
            ArrayList<String> filePahts = new ArrayList<String>();
            filePahts.add(path);
            // The compressor takes a list, so the single path is wrapped in one.
            pictureWall.compressPic(_activity, filePahts);
        } else {
            submitPictureUrl(_remotePictureUrl, callback);
        }
    }

    /**
     * Sends the join request with an already uploaded picture path and turns the parsed flag into
     * the callback's boolean.
     */
    private void submitPictureUrl(String imgUrl, final Callback callback) {
        GmqLoadingDialog.create(_activity, _activity.getString(R.string.pic_uploading));
        
        HashMap<String, String> params = getPulicParams();
        params.put("image", imgUrl);
        // Sent as a decimal string; with the default of 0 the parameter is left out.
        if (_from > 0) {
            params.put("from", "" + _from);
        }
        
        new NHttpRequestHelper<Integer>(_activity, new NHttpRequestHelper.Callback<Integer>() {

            @Override
            public void onSuccess(Integer joinCheck) {
                GmqLoadingDialog.cancel();
                if (callback != null) {
                    // 1 means the group reviews joins; any other value, including the 0 from a
                    // response without data, means the user joined directly.
                    callback.onSucc(joinCheck == 1 ? true : false);
                }
            }

            @Override
            public Integer doParse(JSONObject response) throws JSONException {
                // A null response or one without a data object yields 0; a data object without
                // joinCheck makes getInt throw JSONException.
                int joincheck = 0;
                if (response != null) {
                    if (response.has("data")) {
                        JSONObject dataObject = response.getJSONObject("data");
                        joincheck = dataObject.getInt("joinCheck");
                    }
                }
                return joincheck;
            }

            @Override
            public void onError(int ret, JSONObject response) {
                GmqLoadingDialog.cancel();
                
                if (callback != null) {
                    // An empty message makes the activity-side callbacks fall back to the generic
                    // network error text.
                    String msg = "";
                    if (response != null) {
                        msg = response.optString("msg", "");
                    }
                    callback.onFail(ret, msg);
                }
            }
        }).startGetting(URL_GROUP_JOIN, params);
        
    }
    
    /**
     * Builds a new map on each call with the current account's auth and pauth and the group id, so
     * image and voice keys never carry over between requests.
     */
    private HashMap<String, String> getPulicParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        
        Account account = new LoginBusiness(_activity).getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("groupId", _groupId);
        
        return params;
    }
    
    /**
     * Audio counterpart of _remotePictureUrl: "/" plus the uploaded audio id, or null when there
     * is nothing to reuse.
     */
    private String _remoteAudioPath;
    
    public void submitAudioPath(String path, final long duration, boolean isNew, final Callback callback) {
        // Same rule as for pictures, but the file is uploaded as-is, without a compression step.
        if (isNew || _remoteAudioPath == null) {
            // 重新上传
            _remoteAudioPath = null;
            GmqLoadingDialog.create(_activity, _activity.getString(R.string.audio_uploading));

            FileUploader uploader = new FileUploader(_activity, "chat",
                    Uri.parse(path), new FileUploader.UploadCallback() {
                @Override
                public void onSuccess(int index, String audioId, String audioString) {
                    // Cached before the join call, so a failed request can be resent by
                    // GroupRecordStragety without uploading again.
                    _remoteAudioPath = "/" + audioId;
                    submitAudioUrl(_remoteAudioPath, duration, callback);
                }

                @Override
                public void onProgress(int index, long current, long total) {

                }

                @Override
                public void onFailed(int index, int code) {
                    GmqLoadingDialog.cancel();
                    if (callback != null) {
                        callback.onFail(Callback.RET_UPLOAD_FAIL, "上传失败;code=" + code);
                    }
                }

                @Override
                public void onCancel(int index) {

                }
            });
            uploader.execute();
        } else {
            // 直接使用上次上传
            submitAudioUrl(_remoteAudioPath, duration, callback);
        }
    }
    
    /**
     * Sends the join request with the uploaded voice path and its length, passing the duration
     * through unchanged as voiceLength.
     */
    private void submitAudioUrl(String url, long duration, final Callback callback) {
        GmqLoadingDialog.create(_activity, _activity.getString(R.string.audio_uploading));
        
        HashMap<String, String> params = getPulicParams();
        params.put("voice", url);
        params.put("voiceLength", "" + duration);
        // Sent as a decimal string; with the default of 0 the parameter is left out.
        if (_from > 0) {
            params.put("from", "" + _from);
        }
        
        new NHttpRequestHelper<Integer>(_activity, new NHttpRequestHelper.Callback<Integer>() {

            @Override
            public void onSuccess(Integer joinCheck) {
                GmqLoadingDialog.cancel();
                if (callback != null) {
                    callback.onSucc(joinCheck == 1 ? true : false);
                }
            }

            @Override
            public Integer doParse(JSONObject response) throws JSONException {
                // Same parsing as the picture request: 0 unless a data object supplies joinCheck.
                int joincheck = 0;
                if (response != null) {
                    if (response.has("data")) {
                        JSONObject dataObject = response.getJSONObject("data");
                        joincheck = dataObject.getInt("joinCheck");
                    }
                }
                return joincheck;
            }

            @Override
            public void onError(int ret, JSONObject response) {
                GmqLoadingDialog.cancel();
                
                if (callback != null) {
                    String msg = "";
                    if (response != null) {
                        msg = response.optString("msg", "");
                    }
                    callback.onFail(ret, msg);
                }
            }
        }).startGetting(URL_GROUP_JOIN, params);
        
    }
    
    /**
     * Results of either submission. RET_UPLOAD_FAIL (-1001) marks failures before the join request
     * is sent, and other ret values come from the request helper's onError. RET_COMPRESS_FAIL
     * works out to -1002.
     */
    public static interface Callback {
        public static final int RET_UPLOAD_FAIL = -1001;
        public static final int RET_COMPRESS_FAIL = RET_UPLOAD_FAIL - 1;
        
        public void onSucc(boolean isNeedCheck);
        public void onFail(int ret, String errorMsg);
    }

}
