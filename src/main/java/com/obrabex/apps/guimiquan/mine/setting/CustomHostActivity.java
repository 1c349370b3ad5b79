/*
 * Lets the user type a server host and saves it to shared preferences, rejecting empty input with
 * a short tip. After saving, it shows the stored host, tells the user to exit and reopen the app,
 * and closes the screen.
 */
package com.obrabex.apps.guimiquan.mine.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

public class CustomHostActivity extends Activity {

    private EditText inputEditText;
    private Button okbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting_custom_host);
        initView();
    }

    private void initView() {
        inputEditText = (EditText) findViewById(R.id.custom_host_txt_input);
        okbtn = (Button) findViewById(R.id.custom_host_btn_ok);
        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String host = inputEditText.getText().toString();
                // Only empty input is rejected; any other text, including spaces alone, is saved
                // exactly as typed.
                if (host == null || "".equals(host)) {
                    Tip.show(CustomHostActivity.this, "输入内容不可为空");
                } else {
                    SharedPerferencesUtils.initPerferencesUtils(CustomHostActivity.this).saveCustomHost(host);
                    Tip.show(CustomHostActivity.this, "host设置成功\nhost = " + host + "\n请退出app重新进入");
                    // Closing right after saving returns the user to the previous screen.
                    CustomHostActivity.this.finish();
                }
            }
        });
    }
}
