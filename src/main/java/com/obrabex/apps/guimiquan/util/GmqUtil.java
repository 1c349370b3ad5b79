package com.obrabex.apps.guimiquan.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.libs.common.util.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers shared by the app: the parameters every request carries, soft keyboard, dp,
 * number and time formats, clipboard, install channel and version name.
 */
public class GmqUtil {

	/** Meta-data key of the manifest that names the install channel. */
	private static final String META_INSTALL_CHANNEL = "InstallChannel";

	/**
	 * Adds the parameters sent with every request (platform, app version, install channel) to
	 * params, or to a new map when params is null, and returns it.
	 */
	public static Map<String, String> appendStandardParam(Context context, Map<String, String> params) {
		// A given map is changed in place and returned. Any existing platform, version or channel
		// entries are overwritten.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("platform", "android");
		params.put("version", getVersionName(context));
		params.put("channel", getInstallChannel(context));
		return params;
	}

	/** The install channel from the manifest meta-data, "" when none is set. */
	public static String getInstallChannel(Context context) {
		String channel = ActivityUtil.getMetaValue(context, META_INSTALL_CHANNEL);
		// With no channel set, requests carry an empty value instead of null.
		return channel == null ? "" : channel;
	}

	public static String getVersionName(Context context) {
		return ActivityUtil.getCurrentVersionName(context);
	}

	public static void hideSoftInput(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(Activity activity, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 rounds positive values to the nearest pixel. Example: 11dp at density 1.5 is
		// 16.5, which gives 17. Negative values are truncated toward zero.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 12345 gives "1.2万"; below 10000 the number itself. */
	public static String convertNumberToString(int number) {
		// Negative numbers are always returned unchanged.
		if (number < 10000) {
			return String.valueOf(number);
		}
		// Float division with one decimal: 12345 gives "1.2万", and 99999 gives "10.0万".
		// Locale.CHINA keeps '.' as the decimal point.
		return String.format(Locale.CHINA, "%.1f万", number / 10000f);
	}

	/** 1234 gives "1.2k"; below 1000 the number itself. */
	public static String convertNumberToThousand(int number) {
		if (number < 1000) {
			return String.valueOf(number);
		}
		return String.format(Locale.CHINA, "%.1fk", number / 1000f);
	}

	/** Formats a server time given in seconds with the pattern. */
	public static String formatTime(String pattern, long seconds) {
		// Seconds are turned into milliseconds and formatted in the device's default time zone. A
		// new formatter is made per call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
	}

	public static void copy(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip gets no label.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static void listviewScrollToTop(ListView listView) {
		listView.setSelection(0);
	}

	/** Colours the characters from start (inclusive) to end (exclusive) of the view's text. */
	public static void setTextColor(TextView textView, int color, int start, int end) {
		SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
		// start and end must lie within the text, or setSpan throws. Spans already on the text are
		// kept.
		builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}

	/** A short grow-and-back pulse, as on a like button. */
	public static void startScaleAnimation(ImageView imageView) {
		// Scales about the view's centre. It takes 150 ms up to 1.5x and 150 ms back, 300 ms in
		// all.
		ScaleAnimation animation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(150);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		imageView.startAnimation(animation);
	}
}
