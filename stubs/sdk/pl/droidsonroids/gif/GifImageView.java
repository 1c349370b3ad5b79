// Stand-in for android-gif-drawable's GifImageView (whose GIF decoder is native code that cannot
// load here): a plain ImageView that shows the picture it is given; a GIF shows as a still image.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
