package com.obrabex.libs.pictureBrowser;

/**
 * The layout of one page of a PictureBrowser and the ids of its views.
 */
public class PictureBrowserItemViewEntity {

	/**
	 * Package-private, so outside this package they can only be set through the constructor.
	 */
	int layoutId;
	int pictureId;
	int progressBarId;
	int progressTextId;
	int showOriginalId;
	int playGifId;
	int tipsTextId;
	int defImgId;

	/**
	 * @param layoutId       the page layout
	 * @param pictureId      ImageView of the detail picture
	 * @param progressBarId  shown while the detail picture loads
	 * @param progressTextId TextView of the loading progress
	 * @param showOriginalId view tapped to see a long picture whole
	 * @param playGifId      view tapped to play a GIF
	 * @param tipsTextId     TextView telling the original's size off wifi
	 * @param defImgId       ImageView of the small picture shown meanwhile
	 */
	public PictureBrowserItemViewEntity(int layoutId, int pictureId, int progressBarId,
			int progressTextId, int showOriginalId, int playGifId, int tipsTextId, int defImgId) {
		this.layoutId = layoutId;
		this.pictureId = pictureId;
		this.progressBarId = progressBarId;
		this.progressTextId = progressTextId;
		this.showOriginalId = showOriginalId;
		this.playGifId = playGifId;
		this.tipsTextId = tipsTextId;
		this.defImgId = defImgId;
	}
}
