package com.obrabex.libs.addressBook;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.libs.webCache.WebCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base screen of an address book: a list of contacts grouped by letter with a letter index strip
 * beside it. Touching the strip shows the letter big in the middle of the screen and scrolls to
 * its group. Subclasses set their own content view, describe the rows through initResId, hand the
 * data to initData (letters in list order; each entry carries its letter, entries of a letter
 * together) and react to taps by overriding itemClick / itemLongClick. In multi-select lists
 * (item type 1) a tap checks or unchecks the row.
 */
public class AddressBookActivity extends Activity {

	private AddressBookItemView _itemView = null;
	private ListView _contentListView = null;
	private LinearLayout _indicatorLayout = null;
	private int _alphaTextColor = 0;
	private int _alphaLayoutColor = 0;

	private String[] _letters = null;
	private List<AddressBookData> _personData = null;
	private HashMap<String, Integer> _alphaIndexMap = null;
	private AddressBookAdapter _adapter = null;
	/**
	 * List positions are data positions plus this count. It is read after beforeRefreshAdapter has
	 * had the chance to add headers.
	 */
	private int _headViewCount = 0;

	private WindowManager _windowManager = null;
	private TextView _dialogText = null;
	/**
	 * True only once the posted addView has run, so onDestroy removes only a view that was added.
	 */
	private boolean _dialogAdded = false;

	/**
	 * Describes the rows and takes the list and strip from itemView.
	 */
	public void initResId(AddressBookItemView itemView) {
		_itemView = itemView;
		_contentListView = itemView.getContentListView();
		_indicatorLayout = itemView.getIndicatorLayout();
	}

	/**
	 * Same as initResId(AddressBookItemView) for a plain (not multi-select) list; see
	 * AddressBookItemView for the meaning of each id.
	 */
	public void initResId(int itemLayoutId, int iconId, int nameId, int dialogTextId,
			int categoryWordId, int defaultIconId, ListView listView, LinearLayout linearLayout,
			int aboutId) {
		initResId(new AddressBookItemView(itemLayoutId, iconId, nameId, dialogTextId,
				categoryWordId, defaultIconId, listView, linearLayout, aboutId));
	}

	/**
	 * Colours of the strip's letters and of the strip's background while it is touched; 0 keeps
	 * the defaults.
	 */
	protected void setColor(int indicatorColor, int alphaLayoutColor) {
		_alphaTextColor = indicatorColor;
		_alphaLayoutColor = alphaLayoutColor;
	}

	/**
	 * Builds the list of a plain address book.
	 */
	public void initData(String[] letters, List<AddressBookData> personData, Context context,
			WebCache webCache) {
		initData(letters, personData, context, webCache, null);
	}

	/**
	 * Builds the list. For multi-select lists state holds the checked entries by position and is
	 * kept up to date as rows are checked.
	 */
	public void initData(String[] letters, List<AddressBookData> personData, Context context,
			WebCache webCache, Map<Integer, AddressBookData> state) {
		_letters = letters;
		_personData = personData;
		_alphaIndexMap = new HashMap<String, Integer>();

		_indicatorLayout.setBackgroundResource(android.R.color.transparent);
		_indicatorLayout.setOnTouchListener(new IndicatorTouchListener());
		// addDialogText and the strip need _itemView, so initResId must come first. The letter
		// index must be built before the adapter reads it.
		addDialogText();
		addAlphaText();
		structureAlphaIndex();

		// Called before setAdapter so header views are in place first; _headViewCount is taken
		// only after.
		beforeRefreshAdapter(_personData, _contentListView, true);
		_adapter = new AddressBookAdapter(_personData, _itemView, this, _alphaIndexMap, webCache);
		_adapter.setState(state);
		_contentListView.setAdapter(_adapter);
		_headViewCount = _contentListView.getHeaderViewsCount();

		_contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows come first in the list's positions. Subtracting them gives the data
				// index, and taps on headers or footers fall outside the range.
				position -= _headViewCount;
				if (position >= 0 && position < _personData.size()) {
					// Both overloads run: the one-argument hook for subclasses, then the one that
					// checks rows.
					itemClick(position);
					itemClick(position, view);
				}
			}
		});
		_contentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				position -= _headViewCount;
				if (position >= 0 && position < _personData.size()) {
					itemLongClick(position);
				}
				// Long presses are always consumed, even on headers, so no click follows them.
				return true;
			}
		});
	}

	/**
	 * Shows the current contents of the list given to initData.
	 */
	public void updateData(List<AddressBookData> personData) {
		// The hook runs even before initData; without an adapter nothing else changes.
		beforeRefreshAdapter(personData, _contentListView, false);
		if (_adapter == null) {
			return;
		}
		// Only the letter index follows personData; the adapter still reads the list given to
		// initData, so pass that same list.
		_personData = personData;
		_alphaIndexMap.clear();
		structureAlphaIndex();
		_adapter.notifyDataSetChanged();
	}

	/**
	 * Called before the list is shown (isSetAdapter true, before the adapter is set, the place to
	 * add header or footer views) and before it is refreshed (false). Does nothing here.
	 */
	public void beforeRefreshAdapter(List<AddressBookData> data, ListView listView, boolean isSetAdapter) {
	}

	/**
	 * A row was tapped; position indexes the data list. Does nothing here.
	 */
	public void itemClick(int position) {
	}

	/**
	 * A row was tapped: in a multi-select list it is checked or unchecked, unless checking would
	 * pass the most allowed, which the CheckCallback is told instead.
	 */
	public void itemClick(int position, View view) {
		// Only multi-select lists with a state map react; in plain lists a tap reaches only
		// itemClick(int).
		if (_adapter == null || _adapter.getState() == null
				|| _itemView.getItemType() != AddressBookItemView.ITEM_TYPE_CHECK) {
			return;
		}
		if (!checkLimit(position)) {
			return;
		}
		// Toggling the row's box fires its change listener, which updates the state. Without a
		// box, the adapter toggles the entry itself.
		CheckBox checkBox = (CheckBox) view.findViewById(_itemView.getCheckboxBtnId());
		if (checkBox != null) {
			checkBox.toggle();
		} else {
			_adapter.toggle(position);
		}
	}

	/**
	 * Checks or unchecks the entry at position in a multi-select list, as a tap on its row does.
	 */
	public void itemToggle(int position) {
		if (_adapter == null || _adapter.getState() == null) {
			return;
		}
		if (!checkLimit(position)) {
			return;
		}
		_adapter.toggle(position);
	}

	/**
	 * A row was long-pressed; position indexes the data list. Does nothing here.
	 */
	public void itemLongClick(int position) {
	}

	/**
	 * False (and the CheckCallback told) when the entry is unchecked and the most allowed are
	 * already checked.
	 */
	private boolean checkLimit(int position) {
		Map<Integer, AddressBookData> state = _adapter.getState();
		// Unchecking is always allowed. A check is refused once state holds getChekcedNumber()
		// entries; with a limit of 3, the fourth is refused.
		if (!state.containsKey(position) && state.size() >= _itemView.getChekcedNumber()) {
			AddressBookItemView.CheckCallback callback = _itemView.getCallback();
			if (callback != null) {
				callback.onCheckedFailLimit();
			}
			return false;
		}
		return true;
	}

	/**
	 * Each letter's first position; the data list holds the entries of a letter together.
	 */
	private void structureAlphaIndex() {
		// Only a change of letter starts a group. A letter that comes back later has its first
		// position moved to the later run. Null letters are skipped.
		String last = null;
		for (int i = 0; i < _personData.size(); i++) {
			String letter = _personData.get(i).getLetter();
			if (letter != null && !letter.equals(last)) {
				_alphaIndexMap.put(letter, i);
			}
			last = letter;
		}
	}

	private void addAlphaText() {
		// Removed first so that a second initData does not add the letters twice.
		_indicatorLayout.removeAllViews();
		for (int i = 0; i < _letters.length; i++) {
			TextView textView = new TextView(this);
			textView.setText(_letters[i]);
			if (_alphaTextColor != 0) {
				textView.setTextColor(_alphaTextColor);
			}
			textView.setTextSize(15.0f);
			// Height 0 with weight 1 gives each letter an equal share of the strip, which the
			// touch arithmetic relies on.
			textView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1.0f));
			textView.setBackgroundResource(android.R.color.transparent);
			textView.setPadding(4, 0, 2, 0);
			_indicatorLayout.addView(textView);
		}
	}

	/**
	 * The big letter floats over the window, takes no touches and is shown while the strip is
	 * touched. It is added once, after the window exists.
	 */
	private void addDialogText() {
		if (_dialogText != null) {
			return;
		}
		_windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Inflated without a parent, because it lives in its own window and not in the activity's
		// layout.
		_dialogText = (TextView) LayoutInflater.from(this).inflate(_itemView.getDialogTextId(), null);
		_dialogText.setVisibility(View.INVISIBLE);
		// new Handler() binds to the calling thread's looper, so initData must run on the main
		// thread.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Not added for a finishing activity; _dialogAdded then stays false and onDestroy
				// skips the removal.
				if (isFinishing()) {
					return;
				}
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				_windowManager.addView(_dialogText, lp);
				_dialogAdded = true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (_dialogAdded) {
			// The view must leave the window manager before the activity goes, or the window
			// leaks.
			_windowManager.removeView(_dialogText);
			_dialogAdded = false;
		}
		super.onDestroy();
	}

	private void findLocation(String letter) {
		_dialogText.setVisibility(View.VISIBLE);
		_dialogText.setText(letter);
		if (_alphaLayoutColor != 0) {
			_indicatorLayout.setBackgroundColor(_alphaLayoutColor);
		} else {
			_indicatorLayout.setBackgroundResource(android.R.color.darker_gray);
		}
		Integer position = _alphaIndexMap.get(letter);
		// Letters with no entries still show in the strip and as the big letter, but do not scroll
		// the list.
		if (position != null) {
			// setSelection counts header rows, so the data position is shifted by them.
			_contentListView.setSelection(position + _headViewCount);
		}
	}

	private void releaseIndicator() {
		_indicatorLayout.setBackgroundResource(android.R.color.transparent);
		_dialogText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Each letter of the strip has an equal share of its height.
	 */
	private class IndicatorTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Before initData or layout, touches are still consumed but do nothing. Height 0 would
			// also divide by zero below.
			if (_letters == null || _letters.length == 0 || v.getHeight() == 0) {
				return true;
			}
			// For example, 26 letters on a 520-pixel strip and y = 130 give index 6. Truncation
			// toward zero maps y between -20 and 0 to index 0; further out is ignored.
			int index = (int) (event.getY() * _letters.length / v.getHeight());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (index >= 0 && index < _letters.length) {
					findLocation(_letters[index]);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				releaseIndicator();
				break;
			default:
				break;
			}
			// Consuming the down event keeps the gesture here, so the move and up events arrive
			// too.
			return true;
		}
	}
}
