/*
 * Turns each AddressBookData into a recycled row and keeps check state in step with it. getView
 * inflates a row once, caches its child views in a ViewHolder kept as the row's tag, then fills
 * name, signature, letter bar, check box and head picture for that position. A check changes
 * either through toggle, which the screen calls on a tap, or through the box's own listener. Both
 * go through setChecked, which updates the entry's flag, the caller's state map and the
 * CheckCallback together.
 */
package com.obrabex.libs.addressBook;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.libs.webCache.WebCache;

import java.util.List;
import java.util.Map;

/**
 * Rows of an address book list, laid out as the AddressBookItemView says: head picture, name,
 * signature, the letter bar on the first row of each letter, and in multi-select lists a check box
 * whose state lives in the state map (list position to entry).
 */
public class AddressBookAdapter extends BaseAdapter {

	private List<AddressBookData> dataList;
	private AddressBookItemView itemView;
	/**
	 * Read here, never written. A row shows its letter bar only when its position is the map's
	 * entry for its letter: for letters A, A, B the map is A→0, B→2, so row 2 shows "B" and row 1
	 * shows none.
	 */
	private Map<String, Integer> alphaIndexMap;
	private WebCache webCache;
	/**
	 * Keys are list positions, so they match entries only while the data list keeps its order. The
	 * map is the caller's and is changed in place.
	 */
	private Map<Integer, AddressBookData> state = null;
	private LayoutInflater inflater;

	/**
	 * @param alphaIndexMap each letter's first position in dataList
	 * @param webCache      where head pictures come from; may be null
	 */
	public AddressBookAdapter(List<AddressBookData> dataList, AddressBookItemView itemView,
			Context context, Map<String, Integer> alphaIndexMap, WebCache webCache) {
		this.dataList = dataList;
		this.itemView = itemView;
		this.alphaIndexMap = alphaIndexMap;
		this.webCache = webCache;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The checked entries by position. Null for lists without selection.
	 */
	public void setState(Map<Integer, AddressBookData> state) {
		this.state = state;
	}

	public Map<Integer, AddressBookData> getState() {
		return state;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Checks or unchecks the entry at position, tells the CheckCallback and redraws the list.
	 */
	public void toggle(int position) {
		// Positions outside the list are ignored, so a tap on a position from a list that has
		// since shrunk changes nothing.
		if (state == null || position < 0 || position >= getCount()) {
			return;
		}
		// The map decides: an entry already in it is unchecked, any other is checked. The
		// most-checked limit is not applied here; the screen's checkLimit runs before calling.
		setChecked(position, !state.containsKey(position));
		notifyDataSetChanged();
	}

	/**
	 * Entry flag, state map and callback are updated together, so the three agree whichever path
	 * changed the check.
	 */
	private void setChecked(int position, boolean checked) {
		AddressBookData data = dataList.get(position);
		data.setChecked(checked);
		AddressBookItemView.CheckCallback callback = itemView.getCallback();
		if (checked) {
			state.put(position, data);
			if (callback != null) {
				callback.onChecked(position, data);
			}
		} else {
			state.remove(position);
			if (callback != null) {
				callback.onRemove(position, data);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(itemView.getItemLayoutId(), parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(itemView.getIconId());
			holder.name = (TextView) convertView.findViewById(itemView.getNameId());
			holder.about = (TextView) convertView.findViewById(itemView.getAboutId());
			holder.letter = (TextView) convertView.findViewById(itemView.getCategoryWordId());
			// An id of 0 means the row has no such view; the holder field stays null and bindCheck
			// skips it.
			if (itemView.getCheckboxBtnId() != 0) {
				holder.checkBox = (CheckBox) convertView.findViewById(itemView.getCheckboxBtnId());
			}
			if (itemView.getNextImageId() != 0) {
				holder.next = convertView.findViewById(itemView.getNextImageId());
			}
			if (holder.checkBox != null) {
				// The row takes the taps; the box only shows the state.
				holder.checkBox.setFocusable(false);
				holder.checkBox.setClickable(false);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AddressBookData data = dataList.get(position);
		if (holder.name != null) {
			holder.name.setText(data.getName());
		}
		if (holder.about != null) {
			String about = data.getAbout();
			if (about == null || about.length() == 0) {
				holder.about.setVisibility(View.GONE);
			} else {
				holder.about.setVisibility(View.VISIBLE);
				holder.about.setText(about);
			}
		}
		if (holder.letter != null) {
			String letter = data.getLetter();
			Integer first = (letter == null || alphaIndexMap == null) ? null : alphaIndexMap.get(letter);
			// first is unboxed for the compare, so this compares values, not Integer objects.
			if (first != null && first == position) {
				holder.letter.setVisibility(View.VISIBLE);
				holder.letter.setText(letter);
			} else {
				holder.letter.setVisibility(View.GONE);
			}
		}
		bindCheck(holder, position);
		if (holder.icon != null) {
			showIcon(holder.icon, data.getIconURL());
		}
		return convertView;
	}

	private void bindCheck(ViewHolder holder, final int position) {
		boolean multi = itemView.getItemType() == AddressBookItemView.ITEM_TYPE_CHECK;
		if (holder.next != null) {
			// The arrow shows only in plain lists.
			holder.next.setVisibility(multi ? View.GONE : View.VISIBLE);
		}
		if (holder.checkBox == null) {
			return;
		}
		if (!multi) {
			holder.checkBox.setVisibility(View.GONE);
			return;
		}
		holder.checkBox.setVisibility(View.VISIBLE);
		// Clearing the listener first keeps a recycled box from firing the previous row's
		// listener, which would change that row's check, when setChecked below sets it for this
		// row.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(state != null && state.containsKey(position));
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Guards against data that shrank after the row was bound. Unlike toggle, no
				// redraw follows, since the box already shows its new state.
				if (state != null && position < getCount()) {
					setChecked(position, isChecked);
				}
			}
		});
	}

	private void showIcon(ImageView icon, String url) {
		// The tag holds the URL the icon was last bound to. The default picture is set again only
		// when the URL differs (always for a null URL), so rebinding the same entry keeps a loaded
		// picture.
		Object shown = icon.getTag();
		if (url == null || !url.equals(shown)) {
			icon.setImageResource(itemView.getDefaultIconId());
			icon.setTag(url);
		}
		if (url == null || url.length() == 0 || webCache == null) {
			return;
		}
		// Progress and failure are ignored, so on failure the default picture stays.
		webCache.getImage(url, new WebCache.GetImageCallback() {
			@Override
			public void onProgress(String url, int progress, ImageView param) {
			}

			@Override
			public void onFail(String url, int reason, ImageView param) {
			}

			@Override
			public void onDone(String url, Bitmap bitmap, ImageView param) {
				// The row may have been reused for another entry meanwhile.
				if (param != null && bitmap != null && url.equals(param.getTag())) {
					param.setImageBitmap(bitmap);
				}
			}
		}, icon, false);
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView about;
		TextView letter;
		CheckBox checkBox;
		View next;
	}
}
