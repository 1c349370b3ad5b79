/*
 * Animates copies of one bitmap falling from just above the view to below its bottom. A repeating
 * ValueAnimator moves each copy by the wall-clock time since the previous frame. onDraw paints the
 * copies and speeds up those already on screen, and the end listener hides the view and respawns
 * the copies. Set the bitmap first, then call startResAnimation.
 */
package com.obrabex.apps.guimiquan.talk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class ResourceAnimation extends View {
	
	final String TAG = "ResourceAnimation";
	
	Bitmap flower = null;
	int numFlowers = 40;
	long startTime;
	long prevTime;
	
	List<FlowerEntity> flowers = new ArrayList<ResourceAnimation.FlowerEntity>();
	/**
	 * Runs with INFINITE repeats, so it stops only when cancelled. That happens either in the
	 * update listener once all copies are off the bottom or through cancelResAnimation.
	 */
	ValueAnimator animator = ValueAnimator.ofFloat(0f,1f);
	Matrix matrix = new Matrix();
	int width = 0;
	
	private AnimationCallback callback = null;
	
	public ResourceAnimation(Context context, int res){
		super(context);
		flower = BitmapFactory.decodeResource(getResources(), res);
		initData();
		initFlowerData();
	}
	
	public ResourceAnimation(Context context,AttributeSet attrs){
		super(context, attrs);
		initData();
	}
	
	public void setCallback(AnimationCallback callback){
		this.callback = callback;
	}
	public void setResouceId(int resourceId){
		flower = BitmapFactory.decodeResource(getResources(), resourceId);
		initFlowerData();
	}
	
	private void initData (){
		
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				long nowTime = System.currentTimeMillis();
				// Seconds since the last frame; at the starting speed of 180 px/s, a 16 ms frame
				// moves a copy about 2.9 px.
				float secs = (nowTime - prevTime) / 1000f;
				prevTime = nowTime;
				boolean ended = true;
				for(int i = 0; i < numFlowers; i++){
					FlowerEntity flower = flowers.get(i);
					flower.y = flower.y + (flower.speed * secs);
					// A single copy still at or above the bottom edge keeps the animation going.
					if(flower.y <= getHeight()){
						ended = false;
					}
					
				}
				invalidate();
				if(ended) {
					valueAnimator.cancel();
				}
			}
		});
		
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {
				if(null != callback){
					callback.startAnimation();
				}
				setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				if(null != callback){
					callback.cancelAnimation();
				}
				setVisibility(View.GONE);
				// Respawns the copies above the top so the next start begins from fresh positions.
				setNumResource(numFlowers);
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
				
			}
		});
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(1000);
	}
	
	public void setNumResource(int num){
		numFlowers = num;
		initFlowerData();
	}
	
	private void initFlowerData(){
		
		int w = getResources().getDisplayMetrics().widthPixels;
		flowers.clear();
		if(null == flower) {
			Log.e(TAG, "ResourceAnimation set data is null");
			return;
		}
		for(int i=0; i < numFlowers; i++){
			FlowerEntity fe = new FlowerEntity(w,flower);
			flowers.add(fe);
		}
	}
 	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		for(int i=0; i < flowers.size(); i++){
			FlowerEntity entity = flowers.get(i);
			// The two translations net out to a plain move to (x, y); the centre offsets would
			// only matter if a rotation or scale were added between them.
			matrix.setTranslate(-entity.width/2, -entity.height/2);
			matrix.postTranslate(entity.width/2+entity.x,entity.height/2+entity.y);
			canvas.drawBitmap(flower, matrix,null);
			if(entity.y > 0){
				// Adds 14 px/s on each draw once the copy's top is below the view's top, so the
				// acceleration depends on how often the view redraws.
				entity.speed = entity.speed + (20 * 0.7f);
			}
		}
	}
	
	private class FlowerEntity{
		int width;
		int height;
		float x;
		float y;
		float speed;
		public FlowerEntity(){
			
		}
		public FlowerEntity(float maxWidth,Bitmap bitmap) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			float randomY = (float) Math.random();
			// x is random in [0, maxWidth - width) and y in (-(height + 200), -height], so every
			// copy starts fully above the view, staggered by up to 200 px.
			x = (float) (Math.random()*(maxWidth -  width));
			y = 0 - ( height + randomY * 200);
			speed = 20 * 9.0f;
		}
	}
	
	public interface AnimationCallback{
		void cancelAnimation();
		
		void startAnimation();
	}
	public void cancelResAnimation(){
		animator.cancel();	
	}
	public void startResAnimation(){
		if(animator.isRunning()){
			animator.cancel();
		}
		// prevTime is reset here so the first frame's step is measured from this start rather than
		// from an earlier run.
		startTime =  System.currentTimeMillis();
		prevTime = startTime;
		animator.start();
	}
}
