/*
 * Colours every occurrence of any of the given keywords in a TextView. Both methods join the
 * quoted keywords into one alternation pattern, scan the text with it, and put a foreground colour
 * span on each match. The first method recolours the view's existing text in place. The second
 * appends the given content, coloured, after whatever the view already shows.
 */
package com.obrabex.apps.guimiquan.search;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GmsSearchUtils {

    public static void showKeyword(TextView textView, String key[]) {
        CharSequence content = textView.getText();
        StringBuffer sbBuffer = new StringBuffer();
        for (int i = 0, len = key.length; i < len; i++) {
            // keywords are matched literally, not as regex syntax
            if (i == 0) {
                sbBuffer.append(Pattern.quote(String.valueOf(key[i])));
            }
            else {
                sbBuffer.append("|").append(Pattern.quote(String.valueOf(key[i])));
            }
        }
        // Example: the keys {"a.b","c"} give \Qa.b\E|\Qc\E, so "a.b" matches only itself and not
        // "axb".
        Pattern p = Pattern.compile(sbBuffer.toString());
        final Matcher m = p.matcher(content);

        Spannable span = new SpannableString(content);
        // Matches do not overlap, because each find continues after the previous match, and the
        // alternation tries keys in array order. For keys {"ab","abc"} in the text "abc", only
        // "ab" is coloured.
        while (m.find()) {
            int color = textView.getContext().getResources().getColor(R.color.text_color_search);
            span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }
    
    public static void showKeyword(TextView textView, String content, String key[]) {
        StringBuffer sbBuffer = new StringBuffer();
        for (int i = 0, len = key.length; i < len; i++) {
            // keywords are matched literally, not as regex syntax
            if (i == 0) {
                sbBuffer.append(Pattern.quote(String.valueOf(key[i])));
            }
            else {
                sbBuffer.append("|").append(Pattern.quote(String.valueOf(key[i])));
            }
        }
        Pattern p = Pattern.compile(sbBuffer.toString());
        final Matcher m = p.matcher(content);

        Spannable span = new SpannableString(content);
        while (m.find()) {
            int color = textView.getContext().getResources().getColor(R.color.text_color_search);
            span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.append(span);
    }
}
