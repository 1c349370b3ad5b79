package com.obrabex.libs.gestureLock;

import android.content.Context;

/**
 * Size and look of a GestureView. The view is a square of the given width. All other sizes are
 * ratios: of the view width for the grid and the line, of a grid cell for the points.
 */
public class GestureViewConfig {

	int width;
	int normalRes = 0;
	int touchedRes = 0;
	int centerRes = 0;
	int backgroundRes = 0;

	double lineRatio = 0.05;
	int lineColor = 0xFF39B7FF;

	double areaRatio = 0.8;
	double pointRatio = 0.7;
	double dotRatio = 0.2;
	double ringRatio = 0.05;

	/**
	 * @param context       for the screen density
	 * @param widthDp       width (and height) of the view in dp
	 * @param normalRes     picture of a point not yet connected
	 * @param touchedRes    picture of a connected point
	 * @param centerRes     picture drawn in the middle of a connected point
	 * @param backgroundRes picture drawn behind the whole grid
	 */
	public GestureViewConfig(Context context, int widthDp, int normalRes, int touchedRes,
			int centerRes, int backgroundRes) {
		this.width = (int) (widthDp * context.getResources().getDisplayMetrics().density + 0.5f);
		this.normalRes = normalRes;
		this.touchedRes = touchedRes;
		this.centerRes = centerRes;
		this.backgroundRes = backgroundRes;
	}

	/**
	 * A view of the given width in pixels whose points are drawn as rings and dots.
	 */
	public GestureViewConfig(int widthPx) {
		this.width = widthPx;
	}

	/**
	 * @param widthRatio line width as a part of the view width
	 * @param color      line colour (ARGB)
	 */
	public void setLine(double widthRatio, int color) {
		this.lineRatio = widthRatio;
		this.lineColor = color;
	}

	/**
	 * @param areaRatio  part of the view width the 3x3 grid spans
	 * @param pointRatio point size as a part of a grid cell
	 * @param dotRatio   size of the dot in a connected point, as a part of a grid cell
	 * @param ringRatio  ring width of a drawn point, as a part of the point size
	 */
	public void changeSize(double areaRatio, double pointRatio, double dotRatio, double ringRatio) {
		this.areaRatio = areaRatio;
		this.pointRatio = pointRatio;
		this.dotRatio = dotRatio;
		this.ringRatio = ringRatio;
	}
}
