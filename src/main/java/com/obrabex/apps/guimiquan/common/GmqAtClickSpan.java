package com.obrabex.apps.guimiquan.common;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;

/**
 * An "@name" mention in a post or reply: drawn in the app's pink without underline, and a tap
 * opens the mentioned user's home page.
 */
public class GmqAtClickSpan extends ClickableSpan {

	/**
	 * Fully opaque; Color.rgb always sets alpha to 255.
	 */
	private static final int AT_COLOR = Color.rgb(0xFF, 0x63, 0x80);

	private String uid;

	public GmqAtClickSpan(String uid) {
		this.uid = uid;
	}

	@Override
	public void onClick(View widget) {
		// The post-detail origin is passed whichever screen shows the text.
		ActivityJump.startActivityToZoneMain(widget.getContext(), uid,
				ZoneMainActivity.FROM_ACTIVITY_POSTDETAIL, false);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(AT_COLOR);
		// Without an underline the mention reads as plain coloured text.
		ds.setUnderlineText(false);
	}
}
