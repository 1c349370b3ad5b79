/*
 * Feedback form whose layout and request are chosen by a subclass. onCreate first calls
 * beforeSetContentView, where the subclass sets ids with initResId and may set the request and
 * field keys, then inflates the layout and wires the back and submit views. submit checks the
 * message, posts it with the contact and fixed parameters on a new thread, and on the main thread
 * either closes the screen or re-enables the button.
 */
package com.obrabex.libs.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback screen: a contact field and a message field posted to the server. A subclass names
 * its layout, views, field keys and request in beforeSetContentView.
 */
public class FeedbackActivity extends Activity {

    private static final String TAG = "FeedbackActivity";

    private int _layoutId;
    private int _contactId;
    private int _msgId;
    private int _backId;
    private int _submitId;
    private boolean _isSubmitImageBtn = true;
    private String _contactKey = "contact";
    private String _msgKey = "msg";
    private String _url;
    private Map<String, String> _params = new HashMap<String, String>();

    private EditText _contactInput;
    private EditText _msgInput;
    private View _submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: every id stays 0 until initResId is called here, and setContentView and
        // findViewById rely on them.
        beforeSetContentView();
        setContentView(_layoutId);
        _contactInput = (EditText) findViewById(_contactId);
        _msgInput = (EditText) findViewById(_msgId);
        // The flag only picks the cast; if it does not match the view in the layout, a
        // ClassCastException is thrown.
        _submitBtn = _isSubmitImageBtn ? (ImageButton) findViewById(_submitId) : (Button) findViewById(_submitId);
        findViewById(_backId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        _submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Runs once the views are found and the listeners set, so a subclass can adjust them here.
        afterSetContentView();
    }

    /**
     * Called before the layout is set: the place for initResId and the other settings.
     */
    protected void beforeSetContentView() {
    }

    protected void afterSetContentView() {
    }

    protected void initResId(int layoutId, int contactId, int msgId, int backId, int submitId) {
        _layoutId = layoutId;
        _contactId = contactId;
        _msgId = msgId;
        _backId = backId;
        _submitId = submitId;
    }

    /**
     * Whether the submit view is an ImageButton (true) or a Button (false).
     */
    protected void setIsSubmitImageBtn(boolean isSubmitImageBtn) {
        _isSubmitImageBtn = isSubmitImageBtn;
    }

    protected void setContactKey(String contactKey) {
        _contactKey = contactKey;
    }

    protected void setMsgKey(String msgKey) {
        _msgKey = msgKey;
    }

    /**
     * The URL to post to and the parameters sent with every feedback.
     */
    protected void initRequest(String url, Map<String, String> params) {
        _url = url;
        // The map is kept as given; submit copies it each time, so changes the subclass makes
        // later still reach the next post.
        _params = params;
    }

    private void submit() {
        String contact = _contactInput.getText().toString().trim();
        String msg = _msgInput.getText().toString().trim();
        // Only the message is required; an empty contact is sent as "". A message of spaces trims
        // to empty and is refused without a post.
        if (msg.length() == 0) {
            Tip.show(this, "请输入反馈内容");
            return;
        }
        final Map<String, String> params = new HashMap<String, String>(_params);
        // If a fixed parameter uses the same key, the typed contact or message replaces it.
        params.put(_contactKey, contact);
        params.put(_msgKey, msg);
        // Blocks a second post while one is in flight; it is re-enabled only on failure, since
        // success closes the screen.
        _submitBtn.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                // A null response from httpPost reaches isSucc and counts as failure.
                final boolean succ = isSucc(NetUtil.httpPost(_url, params, 1));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (succ) {
                            Tip.show(FeedbackActivity.this, "反馈已提交，谢谢！");
                            finish();
                        } else {
                            _submitBtn.setEnabled(true);
                            Tip.show(FeedbackActivity.this, "提交失败，请稍后重试");
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * True for a reply {"ret":0,...}.
     */
    private static boolean isSucc(String response) {
        if (response == null) {
            return false;
        }
        try {
            // A body that is not JSON, or lacks "ret", throws and counts as failure; {"ret":1}
            // returns false.
            return new JSONObject(response).getInt("ret") == 0;
        } catch (JSONException e) {
            SwitchLogger.e(TAG, "bad feedback response: " + response);
            return false;
        }
    }
}
