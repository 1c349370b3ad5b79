/*
 * Drives GroupInfoEditActivity for renaming a group. It supplies the title, the current name and
 * the length limits, cuts input to 10 characters as it is typed, and on submit checks the name and
 * saves it through GroupInfoEditor. It is Serializable through the activity's strategy interface,
 * so it travels in the starting Intent. After a successful save it returns the new name under
 * INTENT_KEY_NAME with RESULT_OK and finishes the activity.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupEditStrategy implements GroupInfoEditActivity.GroupInfoEditStrategy {

    private static final long serialVersionUID = 1L;
    
    public static final String INTENT_KEY_NAME = "intent_key_name";
    private String  _groupId    = null;
    private String  _title      = null;
    private String  _currentName= null;
    /**
     * Both bounds count UTF-16 chars as String.length does. They are checked only when the user
     * submits.
     */
    private int     _maxLength  = 0;
    private int     _minLength  = 0;
    
    public GroupEditStrategy(
            String groupId,
            String title,
            String currentName,
            int maxLength,
            int minLength) {
        this._groupId       = groupId;
        this._title         = title;
        this._currentName   = currentName;
        this._maxLength     = maxLength;
        this._minLength     = minLength;
    }
    
    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public void renderEditText(EditText editText) {
        editText.setText(_currentName);
        // Puts the cursor after the last character of the current name.
        editText.setSelection(editText.getText().toString().length());
    }

    @Override
    public int getMaxLength() {
        return _maxLength;
    }

    /**
     * Truncates to 10 chars no matter what _maxLength is. For example, a 12-char input keeps its
     * first 10; the activity then writes the shorter text back into the field.
     */
    @Override
    public String checkText(String currentText) {
        String res = currentText;
        if (currentText.length() > 10) {
            res = currentText.substring(0, 10);
        }
        return res;
    }

    @Override
    public void result(final Activity activity, final String result) {
        // The length checks run before the network check, so an invalid name gets a length tip
        // even when offline. Example: _minLength 2 and "a" gives "不能少于2个字".
        if (result.length() < _minLength) {
            Tip.show(activity, "不能少于" + _minLength + "个字");
            return;
        }
        
        if (result.length() > _maxLength) {
            Tip.show(activity, "不能超过" + _maxLength + "个字");
            return;
        }
        
        if (!NetUtil.isConnected(activity)) {
            Tip.show(activity, R.string.mfr_send_recorde_connect_fail);
            return;
        }
        
        // No message resource is passed here, unlike the audio strategy.
        GmqLoadingDialog.create(activity);
        LoginBusiness loginBusiness = new LoginBusiness(activity);
        GroupInfoEditor editor = new GroupInfoEditor(loginBusiness.getAccount().getAuth(), loginBusiness.getAccount().getPauth(), this._groupId);
        editor.setGroupName(result).commit(activity, new NHttpRequestHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                GmqLoadingDialog.cancel();
                Intent intent = new Intent();
                intent.putExtra(INTENT_KEY_NAME, result);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
            @Override
            public void onError(int ret, JSONObject json) {
                GmqLoadingDialog.cancel();
                // A generic failure text is shown when the JSON is null, has no msg key, or has an
                // empty msg.
                if(json == null || !json.has("msg")) {
                    Tip.show(activity, "修改失败");
                } else {
                    String error = json.optString("msg", "");
                    if(error != null && !error.equals("")) {
                        Tip.show(activity, error);
                    } else {
                        Tip.show(activity, "修改失败");
                    }
                }
            }
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
            
        });
    }

}
