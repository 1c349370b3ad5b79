/*
 * One Runnable reschedules itself on a Handler tied to the creating thread's looper. It alternates
 * moveRight and moveLeft through the isChange flag, and each call starts a 100 ms
 * TranslateAnimation from the previous offset x. startMoreBtnAnim stores the view and posts the
 * first tick. stopMoreBtnAnim removes the pending tick but keeps x, cnt and isChange.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Shakes a view left and right a few times, then pauses and repeats.
 */
public class GmsMainLogic {
	
	private View view;
	private float x = 0;
	private float startX = 0;
	private boolean isChange = false;
	private static final int duration = 100;
	private static final float distance = 10;
	private int cnt = 0;
	
	private Handler handler = new Handler();
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if(!isChange){
				moveRight();
			}else{
				moveLeft();
			}
			isChange = !isChange;
		}
		
	};
	
	private void moveRight(){
		startX = x;
		// Trace: with cnt at 0, 1 and 2, each call swings to +10. On the fourth call cnt is 3, so
		// the view returns to 0 and the next tick comes 2000 ms later. That tick runs moveLeft,
		// because isChange has already flipped.
		if(cnt>2){
			x = 0;
			cnt = 0;
			handler.postDelayed(runnable, 2000);
		}else{
			x = distance;
			cnt++;
			handler.postDelayed(runnable, duration);
		}
		
		Animation animation = new TranslateAnimation(startX, 
				x, 0, 0);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(duration);
		if(view!=null) view.startAnimation(animation);
	}
	
	private void moveLeft(){
		handler.postDelayed(runnable, duration);
		startX = x;
		x = -distance;
		Animation animation = new TranslateAnimation(startX, 
				x, 0, 0);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(duration);
		if(view!=null) view.startAnimation(animation);
	}
	
	public void startMoreBtnAnim(View v){
		view = v;
		handler.post(runnable);
		
	}
	
	public void stopMoreBtnAnim(){
		handler.removeCallbacks(runnable);
	}
}
