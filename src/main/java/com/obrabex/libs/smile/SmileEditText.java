package com.obrabex.libs.smile;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText whose smileys, added through addSmile, show as pictures. The text itself keeps the
 * smiley codes, so getText().toString() is what gets sent.
 */
public class SmileEditText extends EditText {

	/** Smiley size relative to the text size. */
	private static final float SMILE_SCALE = 1.3f;

	private SmileParser smileParser = null;

	public SmileEditText(Context context) {
		super(context);
	}

	public SmileEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmileEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void bindSmileParser(SmileParser smileParser) {
		this.smileParser = smileParser;
	}

	/**
	 * Puts text in place of the selection (at the cursor), showing its smiley codes as pictures.
	 * The cursor ends up after the inserted text.
	 */
	public void addSmile(String str) {
		if (str == null) {
			return;
		}
		CharSequence insert = str;
		if (smileParser != null) {
			SpannableStringBuilder text = new SpannableStringBuilder(str);
			// Pictures are 1.3 times the text size, so at 20 px text they are 26 px.
			smileParser.addSmileSpans(text, (int) (getTextSize() * SMILE_SCALE));
			insert = text;
		}
		Editable editable = getText();
		int start = getSelectionStart();
		int end = getSelectionEnd();
		// With no selection (-1), the text goes at the end.
		if (start < 0 || end < 0) {
			start = end = editable.length();
		}
		// The selection ends may come in either order, hence min and max. A bare cursor gives an
		// empty range, which makes this a plain insert.
		editable.replace(Math.min(start, end), Math.max(start, end), insert);
	}
}
