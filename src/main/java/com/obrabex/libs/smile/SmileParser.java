package com.obrabex.libs.smile;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the smiley table from an XML resource and turns smiley codes in text into pictures.
 * <p>
 * The XML lists one element per smiley, in the order they are offered:
 * <pre>
 * &lt;smiles&gt;
 *     &lt;smile name="[微笑]" drawable="face_weixiao" /&gt;
 * &lt;/smiles&gt;
 * </pre>
 * {@code name} is the code written in text; {@code drawable} is a resource name looked up with the
 * resource type and package given to the constructor. Entries whose picture is missing are
 * skipped.
 */
public class SmileParser {

	private static final String TAG_SMILE = "smile";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_DRAWABLE = "drawable";

	private Context context;
	private List<SmileItem> list = new ArrayList<SmileItem>();
	private Map<String, Integer> smileMap = new HashMap<String, Integer>();
	private Pattern pattern = null;

	public SmileParser(Context context, int configXmlId, String defType, String defPackage) {
		// The application context is kept when there is one, so the parser does not hold on to an
		// activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Resources res = this.context.getResources();
		XmlResourceParser parser = res.getXml(configXmlId);
		try {
			int event = parser.getEventType();
			while (event != XmlResourceParser.END_DOCUMENT) {
				if (event == XmlResourceParser.START_TAG && TAG_SMILE.equals(parser.getName())) {
					String name = parser.getAttributeValue(null, ATTR_NAME);
					String drawable = parser.getAttributeValue(null, ATTR_DRAWABLE);
					// A repeated code keeps its first entry, so the list never holds the same code
					// twice.
					if (name != null && drawable != null && !smileMap.containsKey(name)) {
						int resId = res.getIdentifier(drawable, defType, defPackage);
						// getIdentifier gives 0 when no such resource exists. Such entries are
						// left out of both the list and the map.
						if (resId != 0) {
							list.add(new SmileItem(name, resId));
							smileMap.put(name, resId);
						}
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// Broken XML stops the reading, but the smileys read so far are kept.
			e.printStackTrace();
		} finally {
			parser.close();
		}
		pattern = buildPattern();
	}

	/**
	 * All smileys in the order of the XML table.
	 */
	public List<SmileItem> getList() {
		return list;
	}

	/**
	 * Puts a picture of the given size (pixels) over every smiley code in text. Pictures placed
	 * earlier by this parser are replaced, so calling it again does not stack them.
	 */
	public void addSmileSpans(Spannable text, int size) {
		// Only SmileSpans are removed, so other image spans in the text stay.
		SmileSpan[] old = text.getSpans(0, text.length(), SmileSpan.class);
		for (SmileSpan span : old) {
			text.removeSpan(span);
		}
		// With no smileys read, old pictures are still removed but nothing new is placed.
		if (pattern == null) {
			return;
		}
		Matcher matcher = pattern.matcher(text);
		Resources res = context.getResources();
		while (matcher.find()) {
			// The pattern is built from smileMap's keys, so every match is a key and resId is
			// never null here.
			Integer resId = smileMap.get(matcher.group());
			Drawable drawable = res.getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			text.setSpan(new SmileSpan(drawable), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private Pattern buildPattern() {
		if (list.isEmpty()) {
			return null;
		}
		List<String> names = new ArrayList<String>(smileMap.keySet());
		// Longer codes first, so a code that starts with a shorter one still matches whole.
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				// This sorts by length, longest first. Two codes of equal length cannot both match
				// at one place, so their order does not matter.
				return rhs.length() - lhs.length();
			}
		});
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			// Quoting makes codes with brackets, like "[微笑]", match literally instead of as a
			// character class.
			sb.append(Pattern.quote(name));
		}
		return Pattern.compile(sb.toString());
	}

	/**
	 * The picture span this parser places, told apart from other image spans in the text.
	 */
	static class SmileSpan extends ImageSpan {
		SmileSpan(Drawable drawable) {
			super(drawable, ImageSpan.ALIGN_BOTTOM);
		}
	}
}
