/*
 * Shows adverts in a gallery that steps one item right on a repeating timer and turns each fling
 * into a single step. The timer thread only posts a message, and the handler then moves the
 * gallery on the thread that built it. Touch interception keeps the down event so that later moves
 * can be measured against it.
 */
package com.obrabex.libs.scrolladvert;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

//Advertising Gallery
public class AdvertGallery extends Gallery {
	private long interval = AdvertConfig.INTERVAL;
	private int width = AdvertConfig.WIDTH;
	private int height = AdvertConfig.HEIGHT;
	private Timer timer = null;
	private MotionEvent motionEvent;
	public static final int CONVERT_ADVERT = 0x1001;
	/**
	 * Built with no Looper argument, so it runs on the constructing thread (normally the UI
	 * thread) and keeps view changes off the timer thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONVERT_ADVERT:
				onScroll(null, null, 1, 0);
				// A right key press advances the selection by exactly one advert.
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				break;
			}
		}
	};
	public AdvertGallery(Context context, long interval, int width, int height) {
		super(context);
		this.interval = interval;
		this.width = width;
		this.height = height;
		this.setBackgroundColor(Color.WHITE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		initSize();
	}
	
	public void initSize() {
		// Replaces the size the parent gave with the constructor's fixed width and height on every
		// measure, so layout params must already be attached.
		ViewGroup.LayoutParams layout = getLayoutParams();
		layout.width = width;
		layout.height = height;
		this.setLayoutParams(layout);
	}
	
	//Fling in the opposite direction
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A rightward swipe reveals the previous item, so it maps to a left key and the reverse;
		// either way the gallery moves one item, not several.
		int keycode;
		if (isScrollingRight(e1, e2)) {
			keycode = KeyEvent.KEYCODE_DPAD_LEFT;
		}
		else {
			keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		return onKeyDown(keycode, null);
	}
	
	//Intercept touch events
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean flag = super.onInterceptTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A copy is kept because the framework reuses event objects; the down also goes to the
			// gallery's own touch handling so it can follow the gesture.
			motionEvent = MotionEvent.obtain(event);
			super.onTouchEvent(event);
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE){
			// Past 20 pixels on either axis from the down point, the gallery takes the gesture
			// from its children.
			if ((Math.abs(event.getX() - motionEvent.getX()) > 20) || (Math.abs(event.getY() - motionEvent.getY()) > 20)) {
				flag = true;
			}
		}
		return flag;
	}
	
	private boolean isScrollingRight(MotionEvent e1, MotionEvent e2) {
		return (e2.getX() > e1.getX());
	}
	
	//The number of advertisements only more than 1 is needed to start the countdown
	public void startTimer(int num) {
		if (num > 1) {
			startTimer();
		}
	}
	
	//Start scrolling timer
	public void startTimer() {
		// Any running timer is cancelled first so repeated calls never leave two timers stepping
		// the gallery.
		if(timer == null) {
			timer = new Timer();
		}
		else {
			timer.cancel();
			timer = new Timer();
		}
		// The first step comes one interval after scheduling, then one per interval: with the
		// default, at 5 s, 10 s and so on.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(CONVERT_ADVERT);
			}
		}, interval, interval);
	}
	
	//Stop scrolling timer
	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
