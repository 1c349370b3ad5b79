/*
 * Lazily builds and caches one SmileParser and one SmileGifParse for the process, each set up from
 * its own XML config resource and the app package's drawable resources.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.content.Context;

import com.obrabex.apps.guimiquan.face.SmileGifParse;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileParser;

public class SmileBusiness {

	private static SmileParser smileParser = null;
	
	private static SmileGifParse gifSmileParser = null;
	
	/**
	 * Created on the first call; later calls reuse it and ignore their context.
	 */
	public static SmileParser getSmileParser(Context context) {
		if (smileParser == null) {
			smileParser = new SmileParser(context, R.xml.smile_config, "drawable", context.getPackageName());
		}
		
		return smileParser;
	}
	
	public static SmileGifParse getGifParse(Context context) {
		if (gifSmileParser == null) {
			gifSmileParser = new SmileGifParse(context, R.xml.smile_gif_config, "drawable", context.getPackageName());
		}
		return gifSmileParser;
	}
}
