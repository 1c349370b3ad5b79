package com.obrabex.libs.changeLocation;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Base screen of the city chooser: cities grouped by letter with a letter index strip beside the
 * list. Touching the strip shows the letter big in the middle of the screen and scrolls to its
 * group. Subclasses set their own content view, name the row views through initResId, hand the
 * cities to initData (letters in list order; each city carries its letter, cities of a letter
 * together) and react to taps by overriding itemClick.
 */
public class SupChangeLocationActivity extends Activity {

	/**
	 * Row view ids and the two views are set by initResId, which must run before initData.
	 */
	private int _itemLayoutId;
	private int _nameId;
	private int _dialogTextId;
	private int _categoryWordId;
	private ListView _listView = null;
	private LinearLayout _indicatorLayout = null;
	private int _alphaTextColor = 0;
	private int _alphaLayoutColor = 0;

	private List<String> _letters = null;
	private List<ChangeLocationData> _data = null;
	/**
	 * Letter to the data position of the first city of its run; positions count without header
	 * views.
	 */
	private HashMap<String, Integer> _alphaIndexMap = new HashMap<String, Integer>();
	private CityAdapter _adapter = null;

	private WindowManager _windowManager = null;
	private TextView _dialogText = null;
	private boolean _dialogAdded = false;

	/**
	 * @param itemLayoutId   layout of one row
	 * @param nameId         row's city name (TextView)
	 * @param dialogTextId   layout of the big letter shown while the strip is touched (a TextView)
	 * @param categoryWordId row's letter bar, shown on the first row of each letter (TextView)
	 * @param listView       the list
	 * @param linearLayout   the letter index strip
	 */
	public void initResId(int itemLayoutId, int nameId, int dialogTextId, int categoryWordId,
			ListView listView, LinearLayout linearLayout) {
		_itemLayoutId = itemLayoutId;
		_nameId = nameId;
		_dialogTextId = dialogTextId;
		_categoryWordId = categoryWordId;
		_listView = listView;
		_indicatorLayout = linearLayout;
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
	 * Builds the list (again, if called again).
	 */
	public void initData(List<String> letters, List<ChangeLocationData> data, Context context) {
		_letters = letters;
		_data = data;

		// The strip stays transparent until touched, then findLocation colours it and the touch
		// end clears it.
		_indicatorLayout.setBackgroundResource(android.R.color.transparent);
		_indicatorLayout.setOnTouchListener(new IndicatorTouchListener());
		// Only the first call creates the big letter; later calls to initData return at once
		// there.
		addDialogText();
		addAlphaText();
		// Built before the adapter is set, because getView reads the map to decide which rows show
		// a letter bar.
		structureAlphaIndex();

		// Called while the adapter is still unset, so header views can be added to the list here.
		beforeRefreshAdapter(_data, _listView, true);
		_adapter = new CityAdapter(context);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(position);
			}
		});
	}

	/**
	 * Shows new contents of the list and letters.
	 */
	public void updateData(List<ChangeLocationData> data, List<String> letters) {
		// Receives the new data while _data still holds the old list.
		beforeRefreshAdapter(data, _listView, false);
		_data = data;
		_letters = letters;
		// Before initData, only the lists are kept; the strip and the index are built when
		// initData runs.
		if (_adapter == null) {
			return;
		}
		// Strip and index are rebuilt before notifying, so redrawn rows read the new first
		// positions.
		addAlphaText();
		structureAlphaIndex();
		_adapter.notifyDataSetChanged();
	}

	/**
	 * Called before the list is shown (isSetAdapter true, before the adapter is set, the place to
	 * add header views) and before it is refreshed (false). Does nothing here.
	 */
	public void beforeRefreshAdapter(List<ChangeLocationData> data, ListView listView, boolean isSetAdapter) {
	}

	/**
	 * A row was tapped; position is the list's own, header views included. Does nothing here.
	 */
	public void itemClick(int position) {
	}

	/**
	 * Records the first position of each run of equal letters. Cities A,A,B give A→0, B→2. If a
	 * letter comes back later, as in A,B,A, that later run wins (A→2).
	 */
	private void structureAlphaIndex() {
		_alphaIndexMap.clear();
		String last = null;
		for (int i = 0; i < _data.size(); i++) {
			String letter = _data.get(i).getLetter();
			if (letter != null && !letter.equals(last)) {
				_alphaIndexMap.put(letter, i);
			}
			last = letter;
		}
	}

	/**
	 * Height 0 with weight 1 gives every letter the same share of the strip, which the touch
	 * listener's index arithmetic relies on.
	 */
	private void addAlphaText() {
		_indicatorLayout.removeAllViews();
		for (String letter : _letters) {
			TextView textView = new TextView(this);
			textView.setText(letter);
			if (_alphaTextColor != 0) {
				textView.setTextColor(_alphaTextColor);
			}
			textView.setTextSize(15.0f);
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
		_dialogText = (TextView) LayoutInflater.from(this).inflate(_dialogTextId, null);
		_dialogText.setVisibility(View.INVISIBLE);
		// Posted so the view is added only once the activity's window exists. A finishing activity
		// gets nothing, and _dialogAdded is set only after a successful add.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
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
		// Removes only a view that was actually added; removing one that is not attached throws.
		if (_dialogAdded) {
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
		if (position != null) {
			// Map positions exclude header views, so the header count is added. For example, two
			// headers and data position 5 select list row 7.
			_listView.setSelection(position + _listView.getHeaderViewsCount());
		}
	}

	/**
	 * Each letter of the strip has an equal share of its height.
	 */
	private class IndicatorTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The touch is consumed even when there is nothing to show.
			if (_letters == null || _letters.isEmpty() || v.getHeight() == 0) {
				return true;
			}
			// Strip 520 px high with 26 letters, touch at y=130: 130*26/520 = 6, the seventh
			// letter. A finger slightly above the strip truncates to 0. One moved beyond either
			// end gives an index outside the list, which is skipped.
			int index = (int) (event.getY() * _letters.size() / v.getHeight());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (index >= 0 && index < _letters.size()) {
					findLocation(_letters.get(index));
				}
				break;
			// Ending or cancelling the touch restores the transparent strip and hides the big
			// letter.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				_indicatorLayout.setBackgroundResource(android.R.color.transparent);
				_dialogText.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * One row per city: its name, and the letter bar on the first city of each letter.
	 */
	private class CityAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		CityAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return _data == null ? 0 : _data.size();
		}

		@Override
		public Object getItem(int position) {
			return _data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set on each call, including hiding the
			// bar.
			if (convertView == null) {
				convertView = inflater.inflate(_itemLayoutId, parent, false);
			}
			ChangeLocationData data = _data.get(position);
			TextView name = (TextView) convertView.findViewById(_nameId);
			if (name != null) {
				name.setText(data.getCity());
			}
			TextView letterBar = (TextView) convertView.findViewById(_categoryWordId);
			if (letterBar != null) {
				String letter = data.getLetter();
				Integer first = letter == null ? null : _alphaIndexMap.get(letter);
				// Shows the bar only on the row the index names as the first of its letter.
				if (first != null && first == position) {
					letterBar.setVisibility(View.VISIBLE);
					letterBar.setText(letter);
				} else {
					letterBar.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
}
