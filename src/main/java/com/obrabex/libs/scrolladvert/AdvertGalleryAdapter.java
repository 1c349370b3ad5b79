package com.obrabex.libs.scrolladvert;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;

//Adverts of the gallery: one picture (by URL) each, endlessly repeated when there are several
public class AdvertGalleryAdapter extends BaseAdapter {
	private static final String CACHE_TYPE = "type_ad_icon";
	private Context context;
	private ArrayList<String> imgUrls;
	private WebCache webCache;

	public AdvertGalleryAdapter(Context context, ArrayList<String> imgUrls) {
		this.context = context;
		// A null list becomes an empty one, so the size checks below never meet null. The list is
		// kept as given, so later changes to the caller's list show here.
		this.imgUrls = imgUrls == null ? new ArrayList<String>() : imgUrls;
		this.webCache = WebCache.getInstance(context, CACHE_TYPE);
	}

	//Number of adverts
	public int getSize() {
		return imgUrls.size();
	}

	//With two or more adverts the gallery can scroll on for ever, so the positions wrap around
	@Override
	public int getCount() {
		// A single advert gives 1, so it does not wrap. An empty list gives 0.
		return imgUrls.size() > 1 ? Integer.MAX_VALUE : imgUrls.size();
	}

	@Override
	public Object getItem(int position) {
		// Maps the huge position back onto the list. With 3 adverts, position 7 shows advert 1.
		return imgUrls.get(position % imgUrls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		String url = (String) getItem(position);
		// Clears a reused view's old picture, so the previous advert does not show while this one
		// loads.
		imageView.setImageBitmap(null);
		// The tag is the URL this view waits for. onDone compares against it to drop a picture
		// that arrives after the view was reused.
		imageView.setTag(url);
		webCache.getImage(url, new WebCache.GetImageCallback() {
			@Override
			public void onProgress(String url, int progress, ImageView param) {
			}

			@Override
			public void onFail(String url, int reason, ImageView param) {
			}

			@Override
			public void onDone(String url, Bitmap bitmap, ImageView param) {
				// The view may have been reused for another advert meanwhile.
				if (param != null && url.equals(param.getTag())) {
					param.setImageBitmap(bitmap);
				}
			}
		}, imageView, false);
		return imageView;
	}
}
