package com.obrabex.libs.pictureBrowser;

import android.graphics.drawable.Drawable;

/**
 * Told about taps on a PictureBrowser page.
 */
public interface PictureBrowserItemClickLinstener {

	/** The picture was tapped. */
	public void onClick();

	/**
	 * The GIF play button or the long-picture button was tapped.
	 *
	 * @param drawable       the picture shown now
	 * @param originalPicUrl the full picture
	 * @param type           the picture's image type: 1 GIF, 2 or 3 long picture
	 */
	public void showOriginalPic(Drawable drawable, String originalPicUrl, int type);
}
