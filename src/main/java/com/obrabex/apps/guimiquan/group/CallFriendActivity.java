/*
 * Full-screen alert that invites the user into a group chat. It wakes the device, shows above the
 * lock screen, loops a ringtone and vibration, and rotates a bell image while showing the message
 * from the launching intent. Accepting stops the alert, shows a loading dialog and opens
 * MainActivity with the group id. Refusing just closes the screen. If neither button is tapped, a
 * 20-second timer closes it. The static isShow flag is true from onResume until onDestroy, and
 * releaseSound stops the sound, vibration, audio focus and animation on each exit path.
 */
package com.obrabex.apps.guimiquan.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.WelcomeLogic;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.talk.logic.TalkAudioFocusManager;
import com.obrabex.apps.guimishuo.R;

public class CallFriendActivity extends Activity implements View.OnClickListener {
    /**
     * Public and static so other code can check whether the alert is on screen; it is set in
     * onResume and cleared in onDestroy.
     */
    public static boolean isShow = false;

    private TextView msgTextView;
    private ImageView bellImageView;
    private Button cancelBtn;
    private Button okBtn;

    private String msg;
    private String groupId;

    private Vibrator vibrator;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the views are built because setViews later puts msg into the text
        // view.
        getIntentParams();
        setContentView(R.layout.activity_call_friend);
        initWindowFlags();

        new WelcomeLogic(this).initSdk();
        initViews();
        setViews();

        // Sound and vibration start before audio focus is requested; releaseSound later gives the
        // focus back.
        playSound();

        TalkAudioFocusManager.getInstance().requestAudioFocus(this, TalkAudioFocusManager.NOTIFICATION_FOCUS);
        delayFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GuestureCreateActivity.needShowCheck(this);
        MtaNewCfg.count(this, "v210_group_huhuan_pv");
        isShow = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShow = false;
        releaseSound();
        // Also dismisses the loading dialog that the accept button creates, so the dialog does not
        // outlive this screen.
        GmqLoadingDialog.cancel();
    }

    /**
     * These window flags let the alert appear above the keyguard, switch the screen on and keep it
     * on while the alert is shown.
     */
    private void initWindowFlags() {
        int flags = 0;
        flags |=  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        flags |=  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        flags |=  WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        flags |=  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().addFlags(flags);
    }

    private void getIntentParams() {
        if (null != getIntent()) {
            msg = getIntent().getStringExtra("msg");
            groupId = getIntent().getStringExtra("group_id");
        } else {
            finish();
        }
    }

    private void initViews() {
        msgTextView = (TextView) findViewById(R.id.call_friend_txt);
        bellImageView = (ImageView) findViewById(R.id.call_friend_imgv_bell);
        cancelBtn = (Button) findViewById(R.id.call_friend_btn_cancel);
        okBtn = (Button) findViewById(R.id.call_friend_btn_ok);
    }

    private void setViews() {
        msgTextView.setText(msg);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.call_friend_bell_rotate);
        bellImageView.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_friend_btn_cancel:
                MtaNewCfg.count(this, "v210_group_huhuan_refuse");
                finish();
                break;
            case R.id.call_friend_btn_ok:
                MtaNewCfg.count(this, "v210_group_huhuan_accept");
                // Stops the alert before leaving. The onDestroy that follows calls releaseSound
                // again, and the nulled fields make that second call skip stopping the vibrator
                // and player.
                releaseSound();
                GmqLoadingDialog.create(this, "正在进入群聊...");

                Intent intent = new Intent(this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in
                // the task, so the chat is not stacked on top of old screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", "call_friend");
                intent.putExtra("group_id", groupId);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the alert after 20000 ms (20 s). The isFinishing check makes the timer do nothing if
     * a button has already ended the screen.
     */
    private void delayFinish() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        };
        handler.postDelayed(runnable, 20000);
    }

    private void playSound() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        long[] patter = {400,800};  //静止 400ms、震动 800ms 循环
        vibrator.vibrate(patter,0); //repeat 为 0，从下标 0 开始无限循环

        player = MediaPlayer.create(this, R.raw.call_friend);
        player.setLooping(true);
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fields are nulled after stopping, so a repeated call skips the vibrator and the player.
     * Audio focus removal and clearing the bell animation still run on every call.
     */
    private void releaseSound() {
        if (null != vibrator) {
            vibrator.cancel();
            vibrator = null;
        }
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
        TalkAudioFocusManager.getInstance().removeAudioFocus(this, TalkAudioFocusManager.NOTIFICATION_FOCUS);
        bellImageView.clearAnimation();
    }
}
