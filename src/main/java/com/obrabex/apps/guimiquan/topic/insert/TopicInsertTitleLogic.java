/*
 * Validates a proposed topic title and asks the server whether the name is already taken.
 * topicInsertTitleSubmit checks for a blank title, then for special characters, then for a network
 * connection, and stops with a tip at the first failure. If all checks pass, it shows a loading
 * dialog and starts the existence check through TopicModel, with TopicValidateHttpRequest parsing
 * the reply and handling the outcome. The isSend flag allows one check in flight at a time and is
 * cleared on success and on error.
 */
package com.obrabex.apps.guimiquan.topic.insert;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.topic.TopicModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicInsertTitleLogic {

    private final String TAG = TopicInsertTitleLogic.class.getSimpleName();
    private TopicInsertIndexActivity activity = null;
    private boolean isSend = false;
    
    public TopicInsertTitleLogic(TopicInsertIndexActivity activity){
        this.activity = activity;

    }
    
    /**
     * topicTitle must not be null, because trim is called on it directly.
     */
    public void topicInsertTitleSubmit(String topicTitle){
        if(topicTitle.trim().equals("")){
            Tip.show(activity, "内容不能输入空哦~");
        }else{
            boolean isExist = isExistSpecialChar(topicTitle);
            if(isExist || topicTitle.contains("\\n") ||topicTitle.contains("\\t") ||topicTitle.contains("\\r")){
                Tip.show(activity, "包含有特殊字符");
                return;
            }
            if(!NetUtil.isConnected(activity)){
                Tip.show(activity, activity.getResources().getString(R.string.connect_failed));
            }else{
                // While a check is pending, further submits do nothing and show no tip.
                if(!isSend){
                    isSend = true;
                    GmqLoadingDialog.create(activity);
                    TopicModel.initTopicModel().getTopicExist(activity, new TopicValidateHttpRequest(),topicTitle);
                }
                
            }
        }
    }
    
  //特殊字符的判断
    private boolean isExistSpecialChar(String topicTitle){
        // Matches any single listed character anywhere in the title, so "a#b" or a title holding a
        // tab fails; find is used rather than matches, so one occurrence is enough.
        String regex = "[#@<>&“”‘’\"'\\t\\r\\n]";
        Pattern p = Pattern.compile(regex);  
        Matcher m = p.matcher(topicTitle);  
        return m.find();  
    }
    
    private void showTopicExistAndOverTips(){
        new GmqAlertDialog(activity, activity.getString(R.string.topic_exist_tips), "确定", null, new GmqAlertDialog.Callback() {
            
            @Override
            public void onCancel() {
                
            }

            @Override
            public boolean onOk() {
                return true;
            }
            
        }).show();
    }
    
    private class TopicValidateHttpRequest implements HttpRequestHelper.Callback{

        @Override
        public Object doParse(JSONObject jsonObject)
                throws JSONException {
            // The reply must contain a data object; its isExists value becomes the Boolean passed
            // to onSuccess.
            JSONObject dataObject = jsonObject.getJSONObject("data");
            boolean isExist = JsonParamAnalyze.getBoolean(dataObject, "isExists");
            return isExist;
        }

        @Override
        public void onSuccess(Object response) {
            GmqLoadingDialog.cancel();
            // false means the name is free and the editor opens; true shows the name-taken tip.
            boolean isBool = (Boolean) response;
            isSend = false;
            if(!isBool){
                startTopicEditActivity();
            }else{
                Tip.show(activity, "该圈子名称已被占用，请重新输入");;
            }
        }

        @Override
        public void onError(int ret) {
            // The flag and the loading dialog are reset before the finishing check, so they are
            // cleared even when no tip is shown.
            isSend = false;
            GmqLoadingDialog.cancel();
            if(activity==null||activity.isFinishing()){
                return;
            }
            // Code 69 gets a dialog. Any other code is looked up through ResponseRetTips, and a
            // null or blank result falls back to the generic upload-failure string.
            if(ret==69){
                showTopicExistAndOverTips();
            }else{
                String tips = ResponseRetTips.resRet(activity, ret+"");
                if(tips!=null&&!tips.trim().equals("")){
                    Tip.show(activity, tips);
                }else{
                    Tip.show(activity, activity.getResources().getString(R.string.post_upload_fail));
                }
            }
        }

    }
    
    private void startTopicEditActivity(){
    	activity.startTopicEditActivity();
    }
}
