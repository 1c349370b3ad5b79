/*
 * Default design size, 5000 ms scroll interval and dot drawables that the gallery, progress row
 * and container start from.
 */
package com.obrabex.libs.scrolladvert;

//Miscellaneous configuration
public class AdvertConfig {
	public final static int WIDTH = 640;
	public final static int HEIGHT = 335;
	public final static long INTERVAL = 5000;
	public final static int PROGRESS_POINT_DEFAULT = android.R.drawable.presence_invisible;
	public final static int PROGRESS_POINT_SELECTED = android.R.drawable.presence_online;
}
