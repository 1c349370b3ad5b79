package com.obrabex.apps.guimiquan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.PrivacySettingActivity;
import com.obrabex.apps.guimishuo.R;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock: made (drawn twice), changed, closed, asked for at the start; five wrong tries log out. */
@RunWith(RobolectricTestRunner.class)
public class MineGestureTest {

	@Test
	public void theLockIsMadeChangedClosedAndCheckedAtTheStart() throws Exception {
		AppDriver.logIn("13820000031", "小美");
		Activity main = AppDriver.launch(2500);
		// The settings button is looked up inside the tab's own container, two levels above its
		// list. This keeps another view with the same head_title_btn_submit id from being hit.
		main.findViewById(R.id.main_tab_mine).performClick();
		((View) main.findViewById(R.id.homeinfo_listview).getParent().getParent())
				.findViewById(R.id.head_title_btn_submit).performClick();
		Activity settings = AppDriver.follow(main, 300);
		settings.findViewById(R.id.setting_privacy_txt).performClick();
		Activity privacy = AppDriver.follow(settings, 800);
		assertEquals(PrivacySettingActivity.class, privacy.getClass());

		// Create: too few points, then two drawings that differ, then the same twice.
		privacy.findViewById(R.id.setting_privacy_guesture_btn).performClick();
		Activity lock = AppDriver.follow(privacy, 300);
		assertEquals(GuestureCreateActivity.class, lock.getClass());
		assertEquals("绘制解锁图案", tip(lock));
		draw(lock, 1, 2, 3);
		// Three points are under the minimum of four. The attempt is only toasted and does not
		// count as a first drawing.
		assertEquals("请至少连接4个点", ShadowToast.getTextOfLatestToast());
		draw(lock, 1, 2, 3, 6);
		assertEquals("再次绘制解锁图案", tip(lock));
		draw(lock, 1, 4, 7, 8);
		assertEquals("与上次绘制不一样，请重新绘制", tip(lock));
		draw(lock, 1, 2, 3, 6);
		assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(lock.isFinishing());
		assertTrue(GuestureCreateActivity.isOpenGuesture(lock));

		// Change: the current pattern first (a wrong one is counted), then a new one twice.
		privacy.findViewById(R.id.setting_privacy_guesture_change).performClick();
		lock = AppDriver.follow(privacy, 300);
		assertEquals("输入当前解锁图案", tip(lock));
		// A wrong current pattern is counted. One miss leaves 4 tries, so five tries are allowed
		// in all.
		draw(lock, 9, 8, 7, 4);
		assertEquals("密码错误，还可以再输入4次", tip(lock));
		draw(lock, 1, 2, 3, 6);
		assertEquals("绘制新解锁图案", tip(lock));
		draw(lock, 7, 8, 9, 6, 3);
		assertEquals("再次绘制新解锁图案", tip(lock));
		draw(lock, 7, 8, 9, 6, 3);
		assertTrue(lock.isFinishing());

		// Close with the new pattern; the lock is off.
		privacy.findViewById(R.id.setting_privacy_guesture_btn).performClick();
		lock = AppDriver.follow(privacy, 300);
		draw(lock, 7, 8, 9, 6, 3);
		assertTrue(lock.isFinishing());
		assertFalse(GuestureCreateActivity.isOpenGuesture(lock));

		// Made again, it is asked for at the next start; the right pattern lets the user in.
		privacy.findViewById(R.id.setting_privacy_guesture_btn).performClick();
		lock = AppDriver.follow(privacy, 300);
		draw(lock, 2, 5, 8, 9);
		draw(lock, 2, 5, 8, 9);
		// The phone is unlocked while the app is not in front: the lock is asked for on the next screen.
		AppDriver.close(lock);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GuestureCreateActivity.isNeedShowCheck(main));
		lock = launchToTheLock();
		assertEquals("小美", tip(lock));
		draw(lock, 2, 5, 8, 9);
		assertTrue(lock.isFinishing());

		// Five wrong tries at the next start: the user is logged out and the lock cleared.
		lock = launchToTheLock();
		// Five misses bring the count to 0, after which a dialog leads to logout.
		for (int i = 0; i < 5; i++) {
			draw(lock, 1, 5, 9, 8);
		}
		assertEquals("密码错误，还可以再输入0次", tip(lock));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		Activity after = AppDriver.follow(lock, 1000);
		assertEquals(MainActivity.class, after.getClass());
		assertFalse(new LoginBusiness(after).isLogon());
		assertFalse(GuestureCreateActivity.isOpenGuesture(after));
	}

	/** Starts the app: the lock screen opens over the main screen. */
	private static Activity launchToTheLock() throws Exception {
		AppDriver.launch(2500);
		// An app start may leave earlier lock screens finishing, so only a resumed, unfinished one
		// is taken.
		for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
			if (a instanceof GuestureCreateActivity && !a.isFinishing()) {
				return a;
			}
		}
		throw new AssertionError("no lock screen");
	}

	/** Draws through the numbered points (1-9, row by row) of the screen's big pattern view. */
	private static void draw(Activity lock, int... points) throws Exception {
		View view = lock.findViewById(R.id.gesture_gestureView);
		// The pattern grid is taken to fill 80% of the view's shorter side, centred, in 3x3 cells.
		// For a 600x800 view: cell 160, left 60, top 160, and point 5 lands at (300, 400).
		float cell = Math.min(view.getWidth(), view.getHeight()) * 0.8f / 3;
		float left = (view.getWidth() - cell * 3) / 2;
		float top = (view.getHeight() - cell * 3) / 2;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// Points count row by row: column is (p-1)%3 and row is (p-1)/3. So 6 is column 2, row
			// 1, and 7 is column 0, row 2.
			float x = left + cell * ((points[i] - 1) % 3 + 0.5f);
			float y = top + cell * ((points[i] - 1) / 3 + 0.5f);
			// Event times rise by 1 ms per point. The first point is DOWN and the rest are MOVE,
			// with UP one ms after the last point.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == points.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		// The wait lets the view's checks and the screen's response run before the tip or toast is
		// read.
		AppDriver.follow(lock, 100);
	}

	private static String tip(Activity lock) {
		return ((TextView) lock.findViewById(R.id.gesture_gestureTip)).getText().toString();
	}
}
