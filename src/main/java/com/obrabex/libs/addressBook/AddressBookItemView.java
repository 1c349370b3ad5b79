package com.obrabex.libs.addressBook;

import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Describes how an address book list is shown: the row layout and the ids of its views (given by
 * the screen), the list and the letter index strip, and, for multi-select lists (item type 1), the
 * check box id, the most entries that may be checked and who is told about checks.
 */
public class AddressBookItemView {

	/** Plain list: rows are tapped. */
	public static final int ITEM_TYPE_NORMAL = 0;
	/** Multi-select list: rows carry a check box. */
	public static final int ITEM_TYPE_CHECK = 1;

	/**
	 * Told when a row of a multi-select list is checked or unchecked, and when a check is refused
	 * because the most allowed are already checked.
	 */
	public interface CheckCallback {
		/**
		 * position indexes the data list; checkedDatas is the one entry just checked.
		 */
		public void onChecked(int position, AddressBookData checkedDatas);
		public void onRemove(int position, AddressBookData data);
		/**
		 * Called for each refused check; nothing is checked then.
		 */
		public void onCheckedFailLimit();
	}

	private int itemLayoutId;
	private int iconId;
	private int nameId;
	private int dialogTextId;
	private int categoryWordId;
	private int defaultIconId;
	private int aboutId;
	/**
	 * The list and strip belong to the screen's layout; AddressBookActivity takes them from here.
	 */
	private ListView contentListView;
	private LinearLayout indicatorLayout;

	/**
	 * Plain by default. ITEM_TYPE_CHECK plus a state map given to initData makes the list
	 * multi-select.
	 */
	private int itemType = ITEM_TYPE_NORMAL;
	/**
	 * 0 means the row has no check box. The check box and arrow are looked up only when their id
	 * is non-zero.
	 */
	private int checkboxBtnId = 0;
	private int nextImageId = 0;
	/**
	 * No limit by default. A limit of 0 refuses every check and calls onCheckedFailLimit each
	 * time.
	 */
	private int chekcedNumber = Integer.MAX_VALUE;
	/**
	 * May be null; checks then happen without anyone being told.
	 */
	private CheckCallback callback = null;

	/**
	 * @param itemLayoutId   layout of one row
	 * @param iconId         row's head picture (ImageView)
	 * @param nameId         row's name (TextView)
	 * @param dialogTextId   layout of the big letter shown while the index strip is touched (a TextView)
	 * @param categoryWordId row's letter bar, shown on the first row of each letter (TextView)
	 * @param defaultIconId  drawable shown until the head picture is loaded
	 * @param listView       the list
	 * @param linearLayout   the letter index strip
	 * @param aboutId        row's signature line (TextView)
	 */
	public AddressBookItemView(int itemLayoutId, int iconId, int nameId, int dialogTextId,
			int categoryWordId, int defaultIconId, ListView listView, LinearLayout linearLayout,
			int aboutId) {
		this.itemLayoutId = itemLayoutId;
		this.iconId = iconId;
		this.nameId = nameId;
		this.dialogTextId = dialogTextId;
		this.categoryWordId = categoryWordId;
		this.defaultIconId = defaultIconId;
		this.contentListView = listView;
		this.indicatorLayout = linearLayout;
		this.aboutId = aboutId;
	}

	public int getItemLayoutId() {
		return itemLayoutId;
	}

	public int getIconId() {
		return iconId;
	}

	public int getNameId() {
		return nameId;
	}

	public int getDialogTextId() {
		return dialogTextId;
	}

	public int getCategoryWordId() {
		return categoryWordId;
	}

	public int getDefaultIconId() {
		return defaultIconId;
	}

	public int getAboutId() {
		return aboutId;
	}

	public ListView getContentListView() {
		return contentListView;
	}

	public LinearLayout getIndicatorLayout() {
		return indicatorLayout;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getCheckboxBtnId() {
		return checkboxBtnId;
	}

	public void setCheckboxBtnId(int checkboxBtnId) {
		this.checkboxBtnId = checkboxBtnId;
	}

	/**
	 * The row's arrow, shown in plain lists and hidden in multi-select lists.
	 */
	public int getNextImageId() {
		return nextImageId;
	}

	public void setNextImageId(int nextImageId) {
		this.nextImageId = nextImageId;
	}

	public int getChekcedNumber() {
		return chekcedNumber;
	}

	public void setChekcedNumber(int chekcedNumber) {
		this.chekcedNumber = chekcedNumber;
	}

	public CheckCallback getCallback() {
		return callback;
	}

	public void setCallback(CheckCallback callback) {
		this.callback = callback;
	}
}
