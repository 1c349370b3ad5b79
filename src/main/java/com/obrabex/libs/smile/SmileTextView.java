package com.obrabex.libs.smile;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView that shows smiley codes as pictures, once a SmileParser is bound. Text can be built
 * up piece by piece (plain, HTML or with smileys), and the first characters can be made a tap
 * target of their own.
 */
public class SmileTextView extends TextView {

	/**
	 * Told when the tap target set by setTextClickListener is tapped.
	 */
	public interface Callback {
		/**
		 * @param str the tapped leading text
		 */
		public void onClick(String str);
	}

	/** Smiley size relative to the text size, when no size was set. */
	private static final float SMILE_SCALE = 1.3f;

	private SmileParser smileParser = null;
	/**
	 * 0 means the size follows the text size. A positive value fixes it in pixels.
	 */
	private int smileSize = 0;

	private int clickLength = 0;
	private Callback clickCallback = null;
	/**
	 * True from a down on the tap target until its up or cancel. While true, this view keeps the
	 * gesture.
	 */
	private boolean clickPressed = false;

	public SmileTextView(Context context) {
		super(context);
	}

	public SmileTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmileTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void bindSmileParser(SmileParser smileParser) {
		this.smileParser = smileParser;
	}

	/**
	 * Shows the smiley codes of the current text as pictures. Without a bound parser the text
	 * stays as it is.
	 */
	public void showSmile() {
		if (smileParser == null) {
			return;
		}
		// Works on a copy of the current text, so old smiley spans can be swapped for new ones
		// before it is put back.
		SpannableStringBuilder text = new SpannableStringBuilder(getText());
		smileParser.addSmileSpans(text, getSmileSize());
		setText(text);
	}

	/**
	 * Like showSmile, with pictures of the given size in pixels from now on.
	 */
	public void showSmileWithCustomSize(int size) {
		smileSize = size;
		showSmile();
	}

	/**
	 * Appends text, showing its smiley codes as pictures.
	 */
	public void appendSmileString(String str) {
		if (str == null) {
			return;
		}
		append(toSmileText(str));
	}

	/**
	 * Appends HTML (for example coloured &lt;font&gt; text).
	 */
	public void appendHtmlString(String html) {
		if (html == null) {
			return;
		}
		append(Html.fromHtml(html));
	}

	/**
	 * Replaces the text, showing its smiley codes as pictures.
	 */
	public void setTextWithSmile(String str) {
		// null clears the text.
		setText(str == null ? "" : toSmileText(str));
	}

	/**
	 * Makes the first length characters of the text a tap target that calls callback. A length
	 * of 0 or a null callback turns it off.
	 */
	public void setTextClickListener(int length, Callback callback) {
		clickLength = length;
		clickCallback = callback;
		clickPressed = false;
	}

	private CharSequence toSmileText(String str) {
		if (smileParser == null) {
			return str;
		}
		SpannableStringBuilder text = new SpannableStringBuilder(str);
		smileParser.addSmileSpans(text, getSmileSize());
		return text;
	}

	private int getSmileSize() {
		if (smileSize > 0) {
			return smileSize;
		}
		// At 20 px text, pictures are 26 px.
		return (int) (getTextSize() * SMILE_SCALE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clickCallback == null || clickLength <= 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clickPressed = isInClickText(event);
			if (clickPressed) {
				// Claiming the down makes the rest of this gesture come here.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (clickPressed) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (clickPressed) {
				clickPressed = false;
				// The callback fires only when the finger lifts still on the target. Lifting
				// elsewhere just ends the press.
				if (isInClickText(event)) {
					CharSequence text = getText();
					// Clipped to the text length, so a length past the end gives the whole text.
					int end = Math.min(clickLength, text.length());
					clickCallback.onClick(text.subSequence(0, end).toString());
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (clickPressed) {
				clickPressed = false;
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Whether the touch lies on one of the first clickLength characters.
	 */
	private boolean isInClickText(MotionEvent event) {
		Layout layout = getLayout();
		if (layout == null) {
			return false;
		}
		// Converts to layout coordinates: padding taken off, scrolling added.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		// getOffsetForHorizontal gives the nearest offset even beside a line, so touches left or
		// right of the text are ruled out first.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return false;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		// Offsets count characters from the start, so this covers the first clickLength
		// characters.
		return offset < clickLength;
	}
}
