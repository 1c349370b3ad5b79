/*
 * Draws and checks a gesture lock and keeps its state in a private SharedPreferences file: the
 * stored gesture value, an enabled switch and a need-check flag. The intent's type extra picks the
 * flow. Create asks for the same pattern twice, then saves it and turns the lock on. Check, close
 * and fix compare each drawing with the stored value; on a match, check just finishes, close turns
 * the lock off, and fix restarts the screen in create mode. Five wrong drawings force a logout
 * that wipes the stored gesture. Static helpers let other code read or change the switch and the
 * flag without opening this screen.
 */
package com.obrabex.apps.guimiquan.mine.setting.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.ExitDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.gestureLock.GestureView;
import com.obrabex.libs.gestureLock.GestureViewConfig;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;

/**
 * The GestureView.CallBack implementation serves only the create flow: initCreate registers this
 * activity with the big view, while initCheck registers an anonymous callback instead.
 */
public class GuestureCreateActivity extends Activity implements GestureView.CallBack {
	
	/** 需要绘制两遍，第一遍绘制的值*/
	private int firstEnterValue;
	private GestureView gestureView;
	private GestureView gestureView_small;
	private TextView tipTextView;
	/** 从intent中获取开启者想要执行的手势密码的功能类型*/
	private int type;
	/** 标识是否已经启动*/
	public static boolean isRunning = false;
	/** intent中功能类型的键*/
	public static final String NAME_TYPE = "type";
	/**创建密码 */
	public static final int TYPE_CREATE = 1;
	/** 关闭手势密码*/
	public static final int TYPE_CLOSE = 2;
	/** 修改密码*/
	public static final int TYPE_FIX = 3;
	/** 校验密码*/
	public static final int TYPE_CHECK = 4;
	
	private ImageView headIcon;
	/** 是否是从闺蜜圈启动*/
	private boolean isEnter = false;
	/**
	 * Counts wrong drawings in the check flows. It is only ever incremented, so it grows for the
	 * life of this instance; for example, after two misses the tip shows three tries left.
	 */
	private int failedTime;
	
	// 是否为修改密码
	private boolean isFix = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing type extra defaults to TYPE_CHECK, and a missing isEnter extra defaults to
		// false.
		type = getIntent().getIntExtra(NAME_TYPE, TYPE_CHECK);
		isEnter = getIntent().getBooleanExtra(NAME_IS_ENTER, false);
		// isFix stays true after the old pattern is verified and the screen switches to create
		// mode, so the create prompts then use the new-pattern wording.
		if (type == TYPE_FIX) {
			isFix = true;
		}
		init(type);
		// Static, so it is one flag for the whole class rather than per instance. onDestroy sets
		// it back to false.
		isRunning = true;
	}

	/**
	 * 每次回到前台时刷新头像
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showHeadIcon();
	}

	/**
	 * 初始化界面
	 * @param type  手势密码的功能类型
	 */
	private void init(int type){
		// The fix flow calls init again after a successful check. That re-inflates the layout, so
		// every view field is looked up again and the listeners on the old views go away with
		// them.
		setContentView(R.layout.activity_guesture);
		headIcon = (ImageView) findViewById(R.id.gesture_icon);
		gestureView_small = (GestureView) findViewById(R.id.gesture_gestureView_small);
		tipTextView = (TextView) findViewById(R.id.gesture_gestureTip);
		gestureView = (GestureView) findViewById(R.id.gesture_gestureView);
		
		// 顶部返回按钮初始化
		ImageButton back = (ImageButton) findViewById(R.id.guesture_title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GuestureCreateActivity.this.finish();
			}
		});
		
		GestureViewConfig config = new GestureViewConfig(this,300,R.drawable.guesture_untouched,
				R.drawable.guesture_touched, R.drawable.empty,R.drawable.empty);
		config.setLine(0.05, -12994561);
		config.changeSize(0.8, 0.7, 0.2, 0.05);
		// 设置头像
		showHeadIcon();
		switch (type) {
		case TYPE_CREATE:
			initCreate(this,config);
			break;
		case TYPE_CHECK:
			// The check flow hides the title bar and its back button, so leaving goes through
			// onKeyDown instead.
			hideTitle();
			initCheck(new Callback() {
				@Override
				public void onSuccess() {
					finish();
				}
				@Override
				public void onFailed(int failedTime) {
					// Example: on the second wrong drawing failedTime is 2, so the tip shows 5-2,
					// three tries left. When it reaches 5, guestureWrong shows the logout dialog.
					tipTextView.setText("密码错误，还可以再输入"+(5-failedTime)+"次");
					tipTextView.setTextColor(0xfffd1352);
					guestureWrong(failedTime);
				}
			}, config);
			break;

		case TYPE_CLOSE:
			initCheck(new Callback() {
				@Override
				public void onSuccess() {
					MtaNewCfg.count(GuestureCreateActivity.this, "v180_code_closecode");
					closeGuesture(GuestureCreateActivity.this);
					finish();
				}
				
				@Override
				public void onFailed(int failedTime) {
					tipTextView.setText("密码错误，还可以再输入"+(5-failedTime)+"次");
					tipTextView.setTextColor(0xfffd1352);
					guestureWrong(failedTime);
				}
			}, config);
			break;

		case TYPE_FIX:
			initCheck(new Callback() {
				@Override
				public void onSuccess() {
					// Switches to create mode on the same activity. The create flow's own callback
					// and fresh views replace the check ones.
					init(TYPE_CREATE);
				}

				@Override
				public void onFailed(int failedTime) {
					tipTextView.setText("密码错误，还可以再输入"+(5-failedTime)+"次");
					tipTextView.setTextColor(0xfffd1352);
					guestureWrong(failedTime);
				}
			}, config);
			// Set after initCheck has written the user name into the tip, so in fix mode this
			// prompt replaces the name.
			tipTextView.setText("输入当前解锁图案");
			break;
		}
	}
	
	/**
	 * 隐藏顶部标题栏
	 */
	private void hideTitle() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.guesture_title);
		title.setVisibility(View.GONE);
	}
	/**
	 * 设置中心的头像ImageView
	 */
	private void showHeadIcon(){
		//设置头像地址
		String url = MineInfoModel.instance().getIcon();
		WebCache webCache = WebCacheCfg.getInstance().getWebCache(this, "type_cache_user_head_img");
		WebCache.GetCallback getcallback = new WebCache.GetCallback() {
			// Progress and failure are ignored. On a failure the icon keeps whatever image it
			// already had.
			@Override
			public void onProgress(String url, int progress, Object param) {
			}
			@Override
			public void onFail(String url, int reason, Object param) {
			}
			// The target ImageView comes back as the param passed to get below. The bitmap
			// therefore goes to the headIcon that was current when the request was made.
			@Override
			public void onDone(String url, File file, Object param) {
				Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
				ImageView view = (ImageView)param;
				view.setImageBitmap(bitmap);
			}
		};
		webCache.get(url,getcallback,headIcon,false);
	}
	
	/**
	 * @param callback 创建密码时在onActionOver() 中回调
	 * @param config 初始化大小
	 */
	private void initCreate(GestureView.CallBack callback,GestureViewConfig config){
		// The big view reports to this activity's own onActionOver, which runs the draw-twice
		// logic.
		gestureView.init(this, config);
		float density = this.getResources().getDisplayMetrics().density;
		// The preview is 80 density-independent pixels wide; for example, at density 2.0 it is 160
		// pixels.
		int width = (int)(density * 80);
		GestureViewConfig smallConfig = new GestureViewConfig(width);
		smallConfig.setLine(0.05,-12994561);
		smallConfig.changeSize(0.8, 0.6, 0.2, 0.05);
		gestureView_small.init(null, smallConfig);
		gestureView_small.setClickable(false);
		// The preview is given 0 here. onActionOver later gives it the value of the first drawing.
		gestureView_small.showGesture(0);
		// 0 means no first drawing has been taken yet. isBadValue rejects a drawing of 0, so a
		// remembered first drawing is never 0.
		firstEnterValue = 0;
		if (isFix) {
			tipTextView.setText("绘制新解锁图案");
		}else {
			tipTextView.setText("绘制解锁图案");
		}
		gestureView_small.setVisibility(View.VISIBLE);
		headIcon.setVisibility(View.GONE);
	}
	
	/**
	 * @param callback onActionOver() 回调时的行为
	 * @param config GestureView 初始化的大小
	 */
	private void initCheck(final Callback callback, GestureViewConfig config){
		// Each finished drawing that passes isBadValue is compared with the value read fresh from
		// preferences. A rejected drawing neither succeeds nor counts as a failure.
		gestureView.init(new GestureView.CallBack() {
			@Override
			public void onActionOver(int gestureValue) {
				if(!isBadValue(gestureValue)){
					// With no gesture stored this returns 0. A drawing of 0 is rejected above, so
					// in that case no drawing can match.
					int value = getGuesture();
					if (callback != null) {
						if (gestureValue == value) {
							callback.onSuccess();
						}else{
							failedTime += 1;
							callback.onFailed(failedTime);
						}
					}
				}
			}
		}, config);
		String name = MineInfoModel.instance().getName();
		tipTextView.setText(name);
		gestureView_small.setVisibility(View.GONE);
		headIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * 解锁记录数字化后，对记录进行检测
	 * @param gestureValue 解锁记录
	 * @return  true 输入不通过  false 输入通过
	 */
	private boolean isBadValue(int gestureValue){
		boolean isBad = false;
		// Example: 3000000 or 0 leaves remainder 0 and is rejected with a toast, while 3000001
		// passes.
		if (gestureValue % 1000000 == 0) {
			Tip.show(this, "请至少连接4个点");
			isBad = true;
		}
		return isBad;
	}

	@Override
	public void onActionOver(int gestureValue) {
		if(!isBadValue(gestureValue)){
			// The first accepted drawing is remembered and shown in the small preview. The next
			// accepted drawing must equal it.
			if (firstEnterValue == 0) {
				firstEnterValue = gestureValue;
				if (isFix) {
					tipTextView.setText("再次绘制新解锁图案");
				}else {
					tipTextView.setText("再次绘制解锁图案");
				}
				gestureView_small.showGesture(firstEnterValue);
			}else if (gestureValue == firstEnterValue) {
				MtaNewCfg.count(this, "v180_code_setcode");
				Tip.show(this, "手势密码设置成功");
				saveGuesture(gestureValue);
				openGuesture();
				finish();
			}else {
				tipTextView.setText("与上次绘制不一样，请重新绘制");
				tipTextView.setTextColor(0xfffd1352);
			}
		}
	}
	

	
	// 手势密码存储文件名
	private static final String GUESTURE_SAVE_XML_NAME = "guestureSaveXml";
	// 是否需要显示手势密码校验
	private static final String GUESTURE_SAVE_NEED_CHECK_NAME = "guestureSaveCheck";
	// 手势密码值
	private static final String GUESTURE_SAVE_VALUE_NAME = "guestureSaveName";
	// 开启标志（开关）
	private static final String GUESTURE_SAVE_ENABLE_NAME = "guestureSaveEnable";
	
	/**
	 * 存储手势密码
	 * @param guestureValue
	 */
	private void saveGuesture(int guestureValue) {
		// Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously before returning.
		SharedPreferences settings = this.getSharedPreferences(GUESTURE_SAVE_XML_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(GUESTURE_SAVE_VALUE_NAME, guestureValue);
		editor.commit();
	}

	/**
	 * 清空密码
	 * @param context
	 */
	public static void cleanGuesture(Context context){
		SharedPreferences settings = context.getSharedPreferences(GUESTURE_SAVE_XML_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Writes 0 instead of removing the key. 0 is also the read default, so getGuesture and
		// hasGuestureValue both treat it as no gesture.
		editor.putInt(GUESTURE_SAVE_VALUE_NAME, 0);
		editor.commit();
	}

	/**
	 * 获取存储的密码
	 */
	private int getGuesture() {
		SharedPreferences settings = this.getSharedPreferences(GUESTURE_SAVE_XML_NAME,0);
		return settings.getInt(GUESTURE_SAVE_VALUE_NAME, 0);
	}

	/**
	 * 判断是否设置过密码
	 */
	@SuppressWarnings("unused")
	private boolean hasGuestureValue(){
		int value = getGuesture();
		if (value == 0) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * 开启手势密码
	 */
	private void openGuesture() {
		SharedPreferences settings = this.getSharedPreferences(GUESTURE_SAVE_XML_NAME,0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(GUESTURE_SAVE_ENABLE_NAME, true);
		editor.commit();
	}

	/**
	 * 关闭手势密码
	 * @param context
	 */
	public static void closeGuesture(Context context) {
		SharedPreferences settings = context.getSharedPreferences(GUESTURE_SAVE_XML_NAME,0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(GUESTURE_SAVE_ENABLE_NAME, false);
		editor.commit();
	}
	
	/**
	 * 判断是否开启手势密码
	 * @param context
	 */
	public static boolean isOpenGuesture(Context context){
		SharedPreferences settings = context.getSharedPreferences(GUESTURE_SAVE_XML_NAME,0);
		// Defaults to false, so the lock reads as off until openGuesture has run.
		return settings.getBoolean(GUESTURE_SAVE_ENABLE_NAME, false);
	}
	
	/**
	 * 判断是否需要检查手势密码
	 * @param context
	 */
	public static boolean isNeedShowCheck(Context context){
		SharedPreferences settings = context.getSharedPreferences(GUESTURE_SAVE_XML_NAME,0);
		// This class never reads or sets this flag in its own flows. It is only exposed to callers
		// through these static helpers.
		return settings.getBoolean(GUESTURE_SAVE_NEED_CHECK_NAME, false);
	}
	
	/**
	 * 设置不需要检查手势密码
	 * @param context
	 */
	public static void clearNeedShowCheck(Context context){
		SharedPreferences settings = context.getSharedPreferences(GUESTURE_SAVE_XML_NAME,0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(GUESTURE_SAVE_NEED_CHECK_NAME, false);
		editor.commit();
	}
	
	/**
	 * 设置是需要检查手势密码
	 * @param context
	 */
	public static void needShowCheck(Context context){
		SharedPreferences settings = context.getSharedPreferences(GUESTURE_SAVE_XML_NAME,0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(GUESTURE_SAVE_NEED_CHECK_NAME, true);
		editor.commit();
	}
	
	/**
	 * 密码校验出错检测
	 * @param failedTime 当前错误次数
	 */
	private void guestureWrong(int failedTime) {
		// The dialog appears only once the count reaches 5. It is made non-cancelable, and its
		// onCancel is empty.
		if (failedTime >= 5) {
			GmqAlertDialog dialog = new GmqAlertDialog(this, "达到最大密码尝试次数；您将从闺蜜圈注销，您的手势密码保护功能将在下一次登录后关闭", "确定", null, new GmqAlertDialog.Callback() {
				@Override
				public boolean onOk() {
					MtaNewCfg.count(GuestureCreateActivity.this, "v180_code_error");
					cleanGuestureAndLoginOut();
					return false;
				}

				@Override
				public void onCancel() {

				}
			});
			dialog.setCancelble(false);
			dialog.show();
		}
	}
	
	/**
	 * 提示密码错误五次后，清除密码，退出登录
	 */
	private void cleanGuestureAndLoginOut() {
		// The value is cleared and the switch turned off before logout, so isOpenGuesture returns
		// false afterwards. MainActivity is then started with CLEAR_TOP.
		GuestureCreateActivity.cleanGuesture(this);
		GuestureCreateActivity.closeGuesture(this);
		(new LoginBusiness(GuestureCreateActivity.this)).logout();
		LoginBusiness.onLogout(this);
		Intent aimIntent = new Intent();
		aimIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aimIntent.setClass(this, MainActivity.class);
		startActivity(aimIntent);
	}
	
	/**
	 * 校验密码回调，由创建界面的类型决定  其onSuccess()和onFailed() 内容
	 *
	 */
	public interface Callback{
		public void onSuccess();
		public void onFailed(int failedTime);
	}
	
	public static final String NAME_IS_ENTER = "isEnter";
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back is consumed (true is returned) whenever a dialog is shown. Every other key, and
		// back when isEnter is false and type is not TYPE_CHECK, falls through to the default
		// Activity handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isEnter){
				// 是闺蜜圈点击后
				GmqAlertDialog.Callback callback = new GmqAlertDialog.Callback() {
					
					@Override
					public void onCancel() {
					}
					
					@Override
					public boolean onOk() {
						// mainActivity is a static reference that may be null, so it is checked
						// before it is finished along with this screen.
						if (GmqApplication.mainActivity != null) {
							GmqApplication.mainActivity.finish();
						}
						
						GuestureCreateActivity.this.finish();
						return false;
					}
				};
				ExitDialog dialog = new ExitDialog(this, callback);
				dialog.show();
				return true;
			}else {
				// 不是闺蜜圈点击后，要进入闺蜜圈
				if (type == GuestureCreateActivity.TYPE_CHECK) {
					GmqAlertDialog.Callback callback = new GmqAlertDialog.Callback() {
						
						@Override
						public void onCancel() {
							
						}
						
						@Override
						public boolean onOk() {
							// This branch does not finish this screen itself. It brings
							// MainActivity up with CLEAR_TOP and an isFinish extra set to true.
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(GuestureCreateActivity.this, MainActivity.class);
							intent.putExtra("isFinish", true);
							startActivity(intent);
							return false;
						}
					};
					ExitDialog dialog = new ExitDialog(this, callback);
					dialog.show();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}
}
