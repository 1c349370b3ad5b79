/*
 * Configures the shared FeedbackActivity for this app. In beforeSetContentView it names the layout
 * and view ids, the form keys and the endpoint, and adds client, device model, OS version and
 * screen size to each request. afterSetContentView then makes a tap on the background layout hide
 * the keyboard. Pause and resume are also reported to StatService.
 */
package com.obrabex.apps.guimiquan;

import android.os.Build;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.stat.StatService;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.FeedbackActivity;
import com.obrabex.libs.common.util.ActivityUtil;

import java.util.HashMap;
import java.util.Map;

public class GMSFeedbackActivity extends FeedbackActivity {

    private static final String FEEDBACK_URL = ServerCfg.HOST+"/mobi/v1/suggests/feedback.json";
    
    @Override
    protected void beforeSetContentView() {
        initResId(R.layout.activity_mine_feedback, 
                R.id.feedback_contact_input, 
                R.id.feedback_msg_input, 
                R.id.feedback_back,
                R.id.feedback_submit);
        setIsSubmitImageBtn(false);
        // The contact and message fields are posted under the keys email and content.
        setContactKey("email");
        setMsgKey("content");
        
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("client", "2");
        params.put("phone_mod", Build.MODEL);
        params.put("sys_ver", Build.VERSION.RELEASE);
        
        // Screen size is sent as height x width; for example, a 1080 by 1920 portrait display
        // gives 1920x1080.
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        
        params.put("screen", new StringBuilder().
            append(String.valueOf(height)).append("x").append(String.valueOf(width)).toString());
        
        initRequest(FEEDBACK_URL, params);
    }

    @Override
    protected void afterSetContentView() {
        initSoftInput();
    }

    private void initSoftInput(){
        // Tapping the layout itself, outside the inputs, hides the soft keyboard.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mine_feedback_layout);
        layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ActivityUtil.hideInputPanel(GMSFeedbackActivity.this);
            }
            
        });
    }
    
    @Override 
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    
    @Override 
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    
}
