package com.obrabex.libs.pictureBrowser;

import java.io.File;

/**
 * Told when the "more" button of a PictureBrowser is tapped.
 */
public interface PictureBrowserMoreClickListener {

	/**
	 * @param currentEntity the picture shown
	 * @param detailFile    its loaded detail picture, or null
	 * @param defaultFile   its loaded small picture, or null
	 */
	public void onClick(PictureBrowserDataEntity currentEntity, File detailFile, File defaultFile);
}
