/*
 * Binds a list of picture entries to a ViewPager whose pages are inflated from the item layout
 * ids. The constructor takes the screen's views, the data and the start index and gets the
 * WebCache used for detail pictures; initpager must then be called to set the adapter, start page,
 * counter text and more button. Each page's Page object shows supplied drawables directly or loads
 * the small and detail pictures at once. The loads write the files and a load sign back into the
 * entry, where the more button reads them for the current position.
 */
package com.obrabex.libs.pictureBrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Pages through pictures in a ViewPager. Each page shows the small picture first, then the detail
 * picture with its loading progress; GIFs and long pictures get a button that hands the original
 * to the item click listener. The screen's text shows "n/total" and its "more" button hands the
 * current picture and its loaded files to the more click listener.
 */
public class PictureBrowser {

	/** Detail pictures are kept here; saving a plain picture downloads through the same cache. */
	private static final String DETAIL_CACHE_TYPE = "type_gif_or_big_img";

	private Context context;
	private PictureBrowserViewEntity viewEntity;
	private List<PictureBrowserDataEntity> dataList;
	/**
	 * Index into dataList of the shown page: clamped in initpager, updated on each page selection,
	 * and read by the counter and the more button.
	 */
	private int currentPosition;
	private PictureBrowserItemViewEntity itemEntity;
	private PictureBrowserItemClickLinstener itemClickLinstener = null;
	private PictureBrowserMoreClickListener moreClickListener = null;
	private WebCache detailWebCache;

	public PictureBrowser(Context context, PictureBrowserViewEntity viewEntity,
			List<PictureBrowserDataEntity> dataList, int currentPosition,
			PictureBrowserItemViewEntity itemEntity) {
		this.context = context;
		this.viewEntity = viewEntity;
		this.dataList = dataList;
		this.currentPosition = currentPosition;
		this.itemEntity = itemEntity;
		this.detailWebCache = WebCache.getInstance(context, DETAIL_CACHE_TYPE);
	}

	public void setItemClickLinstener(PictureBrowserItemClickLinstener itemClickLinstener) {
		this.itemClickLinstener = itemClickLinstener;
	}

	public void setMoreClickListener(PictureBrowserMoreClickListener moreClickListener) {
		this.moreClickListener = moreClickListener;
	}

	/**
	 * Fills the pager and shows the picture at the starting position.
	 */
	public void initpager() {
		ViewPager viewPager = viewEntity.getViewPager();
		viewPager.setAdapter(new BrowserAdapter());
		// setOnPageChangeListener replaces any single listener already set on the pager.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				showCurrentText();
			}
		});
		// A start index outside the list falls back to the first page.
		if (currentPosition < 0 || currentPosition >= dataList.size()) {
			currentPosition = 0;
		}
		// Called after setAdapter so the start page exists to move to.
		viewPager.setCurrentItem(currentPosition);
		showCurrentText();

		if (viewEntity.getMoreBtn() != null) {
			viewEntity.getMoreBtn().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The empty check keeps dataList.get from failing when there are no pictures.
					if (moreClickListener == null || dataList.isEmpty()) {
						return;
					}
					PictureBrowserDataEntity entity = dataList.get(currentPosition);
					// Either file is null until its load has finished for that entry.
					moreClickListener.onClick(entity, entity.detailFile, entity.defaultFile);
				}
			});
		}
	}

	private void showCurrentText() {
		TextView currentText = viewEntity.getCurrentText();
		if (currentText != null) {
			// Shown one-based: position 2 of 5 pictures reads "3/5".
			currentText.setText((currentPosition + 1) + "/" + dataList.size());
		}
	}

	private class BrowserAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the page view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Not attached by the inflater; addView below attaches it once the page is filled.
			View view = LayoutInflater.from(context).inflate(itemEntity.layoutId, container, false);
			// The Page is not kept; its click listeners and load callbacks hold references to it.
			new Page(view, dataList.get(position)).show();
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * The views of one page, filled for one picture.
	 */
	private class Page {
		private PictureBrowserDataEntity entity;
		private ImageView picture;
		private ImageView defImg;
		private View progressBar;
		private TextView progressText;
		private View showOriginal;
		private View playGif;
		private TextView tipsText;
		/**
		 * Set once the detail picture is shown, so a small picture arriving later is not decoded
		 * into the hidden placeholder.
		 */
		private boolean detailShown = false;

		Page(View view, PictureBrowserDataEntity entity) {
			this.entity = entity;
			picture = (ImageView) view.findViewById(itemEntity.pictureId);
			defImg = (ImageView) view.findViewById(itemEntity.defImgId);
			progressBar = view.findViewById(itemEntity.progressBarId);
			progressText = (TextView) view.findViewById(itemEntity.progressTextId);
			showOriginal = view.findViewById(itemEntity.showOriginalId);
			playGif = view.findViewById(itemEntity.playGifId);
			tipsText = (TextView) view.findViewById(itemEntity.tipsTextId);

			// These views stay hidden unless a detail load shows them.
			showOriginal.setVisibility(View.GONE);
			playGif.setVisibility(View.GONE);
			tipsText.setVisibility(View.GONE);

			// Taps on the page, the picture or the placeholder all go to the item listener.
			View.OnClickListener itemClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickLinstener != null) {
						itemClickLinstener.onClick();
					}
				}
			};
			view.setOnClickListener(itemClick);
			picture.setOnClickListener(itemClick);
			defImg.setOnClickListener(itemClick);

			View.OnClickListener originalClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickLinstener != null) {
						// Hands over whatever the picture view shows now, plus the entry's
						// original URL and type.
						itemClickLinstener.showOriginalPic(picture.getDrawable(),
								Page.this.entity.getOriginalUrl(), Page.this.entity.getImageType());
					}
				}
			};
			showOriginal.setOnClickListener(originalClick);
			playGif.setOnClickListener(originalClick);
		}

		void show() {
			// Entries marked SIGN_DRAWABLE bring their own drawables and load nothing; the detail
			// drawable wins over the default one.
			if (entity.getPictureSign() == PictureBrowserDataEntity.SIGN_DRAWABLE) {
				hideProgress();
				if (entity.getDetailDrawable() != null) {
					picture.setImageDrawable(entity.getDetailDrawable());
					defImg.setVisibility(View.GONE);
				} else {
					defImg.setImageDrawable(entity.getDefDrawable());
					picture.setVisibility(View.GONE);
				}
				return;
			}
			// Both loads start together, so either may finish first; detailShown decides whether
			// the small picture is still shown.
			loadSmall();
			loadDetail();
		}

		private void loadSmall() {
			WebCache smallCache = entity.getSmallWebCache();
			// Without a small cache or URL the placeholder keeps what the layout gives it.
			if (smallCache == null || entity.getSmallUrl() == null) {
				return;
			}
			smallCache.get(entity.getSmallUrl(), new WebCache.GetCallback() {
				@Override
				public void onProgress(String url, int progress, Object param) {
				}

				@Override
				public void onFail(String url, int reason, Object param) {
				}

				@Override
				public void onDone(String url, File file, Object param) {
					// Recorded even when not displayed, so the more button can still hand it over.
					entity.defaultFile = file;
					if (detailShown) {
						return;
					}
					Bitmap bitmap = decode(file);
					if (bitmap != null) {
						defImg.setImageBitmap(bitmap);
					}
				}
			}, null, false);
		}

		private void loadDetail() {
			// No detail URL is an immediate failure; only the small picture, if any, remains.
			if (entity.getDetailUrl() == null) {
				entity.setPictureSign(PictureBrowserDataEntity.SIGN_FAIL);
				hideProgress();
				return;
			}
			entity.setPictureSign(PictureBrowserDataEntity.SIGN_LOADING);
			detailWebCache.get(entity.getDetailUrl(), new WebCache.GetCallback() {
				@Override
				public void onProgress(String url, int progress, Object param) {
					if (progressText != null) {
						progressText.setText(progress + "%");
					}
				}

				@Override
				public void onFail(String url, int reason, Object param) {
					// On failure the small picture stays as the page content.
					entity.setPictureSign(PictureBrowserDataEntity.SIGN_FAIL);
					hideProgress();
				}

				@Override
				public void onDone(String url, File file, Object param) {
					hideProgress();
					Bitmap bitmap = decode(file);
					// An undecodable file counts as a failure and is not recorded as detailFile.
					if (bitmap == null) {
						entity.setPictureSign(PictureBrowserDataEntity.SIGN_FAIL);
						return;
					}
					entity.detailFile = file;
					entity.setPictureSign(PictureBrowserDataEntity.SIGN_LOADED);
					detailShown = true;
					picture.setImageBitmap(bitmap);
					picture.setVisibility(View.VISIBLE);
					defImg.setVisibility(View.GONE);
					int type = entity.getImageType();
					// Type 1 gets the play button, types 2 and 3 the show-original button, any
					// other type neither.
					if (type == 1) {
						playGif.setVisibility(View.VISIBLE);
					} else if (type == 2 || type == 3) {
						showOriginal.setVisibility(View.VISIBLE);
					}
					showTips();
				}
			}, null, false);
		}

		private void hideProgress() {
			progressBar.setVisibility(View.GONE);
			if (progressText != null) {
				progressText.setVisibility(View.GONE);
			}
		}

		/**
		 * Off wifi, a GIF or long picture of known size tells how big its original is.
		 */
		private void showTips() {
			// No tip for type 0, for a size of 0, or when NetUtil reports network type 1.
			if (entity.getImageType() == 0 || entity.getImageSize() == 0
					|| NetUtil.getNetworkType(context) == 1) {
				return;
			}
			// Bytes are cut to whole KB before the MB step: 3,500,000 bytes give 3417 KB, shown as
			// 3.34MB; 900,000 bytes give 878KB.
			int kb = entity.getImageSize() / 1024;
			String size;
			if (kb >= 1024) {
				size = new DecimalFormat("#.##").format(kb / 1024f) + "MB";
			} else {
				size = kb + "KB";
			}
			// The tip text carries the size string built above.
			tipsText.setText("原图大小" + size + "，建议在wifi网络下查看");
			tipsText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Decodes a picture file no wider than the screen.
	 */
	private Bitmap decode(File file) {
		if (file == null) {
			return null;
		}
		// The screen width caps the decoded size; a null result is skipped by loadSmall and
		// treated as a failure by loadDetail.
		return BitmapUtil.getBitmapForImageViewer(file.getAbsolutePath(), DeviceInfo.getScreenWidth(context));
	}
}
