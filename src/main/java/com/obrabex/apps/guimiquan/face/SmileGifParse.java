package com.obrabex.apps.guimiquan.face;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * Reads the GIF face table from an XML resource (one &lt;smile name="[..]" drawable=".." gif=".."/&gt;
 * per face, in picker order) and shows a face's GIF by its name. drawable and gif are resource
 * names looked up with the type and package given to the constructor.
 */
public class SmileGifParse {

    private static final String LOG_TAG = SmileGifParse.class.getSimpleName();

    /**
     * Both hold the same items: list in XML order for the picker, map for lookup by name.
     */
    private List<SmileGifItem> list = new ArrayList<SmileGifItem>();
    private Map<String, SmileGifItem> map = new HashMap<String, SmileGifItem>();

    public SmileGifParse(Context context, int configXmlId, String defType, String defPackage) {
        Resources res = context.getResources();
        XmlResourceParser parser = res.getXml(configXmlId);
        try {
            int event = parser.getEventType();
            while (event != XmlResourceParser.END_DOCUMENT) {
                // Only <smile> start tags count; every other tag and event is skipped.
                if (event == XmlResourceParser.START_TAG && "smile".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    // A missing attribute or an unknown resource name both give 0.
                    int resId = getId(res, parser.getAttributeValue(null, "drawable"), defType, defPackage);
                    // A gif of 0 still keeps the face; showGif then shows the default.
                    int gifId = getId(res, parser.getAttributeValue(null, "gif"), defType, defPackage);
                    // Faces without a name or a picture are left out.
                    if (name != null && resId != 0 && !map.containsKey(name)) {
                        // A name already taken is skipped, so the first entry with that name wins.
                        SmileGifItem item = new SmileGifItem(name, resId, gifId);
                        list.add(item);
                        map.put(name, item);
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // A parse error stops reading, but the faces read before it are kept.
            SwitchLogger.e(e);
        } finally {
            // Runs on success and on failure, so the parser is always released.
            parser.close();
        }
    }

    private static int getId(Resources res, String name, String defType, String defPackage) {
        return name == null ? 0 : res.getIdentifier(name, defType, defPackage);
    }

    public List<SmileGifItem> getList() {
        // The internal list itself, not a copy; changes by the caller show in the picker.
        return list;
    }

    /**
     * Shows the GIF of the named face in view; an unknown face (or one without a GIF) shows
     * defaultResId.
     */
    public void showGif(String faceName, GifImageView view, int defaultResId) {
        // A null name never reaches the map.
        SmileGifItem item = faceName == null ? null : map.get(faceName);
        if (item != null && item.getGifSourceId() != 0) {
            view.setImageResource(item.getGifSourceId());
        } else {
            view.setImageResource(defaultResId);
        }
    }
}
