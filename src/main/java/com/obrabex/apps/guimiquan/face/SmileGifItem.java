/*
 * SmileItem that also carries a GIF resource id and a name made from the face name without its
 * first and last characters.
 */
package com.obrabex.apps.guimiquan.face;

import com.obrabex.libs.smile.SmileItem;

public class SmileGifItem extends SmileItem {

    private int gifSourceId;
    private String name;

    public SmileGifItem(String faceName, int sourceId, int gifSourceId) {
        super(faceName, sourceId);
        // A null face name becomes an empty name; "[smile]" becomes "smile", while a one-character
        // name is kept as it is.
        String name = faceName;
        if (faceName == null) {
            name = "";
        }
        // strip the surrounding bracket characters of the face key
        this.name = name.length() > 1 ? name.substring(1, name.length() - 1) : name;
        this.gifSourceId = gifSourceId;
    }

    
    public String getName() {
        // The constructor already keeps name non-null; this also covers a null at read time.
        name = name == null ? "" : name;
        return name;
    }


    public int getGifSourceId() {
        return gifSourceId;
    }
    

}
