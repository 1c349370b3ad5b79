package com.obrabex.apps.guimiquan.find;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What the tests of people and friends share: list rows and dialog taps. */
public class People {

	/** Opens 找朋友 from the Mine tab of the main screen, as a user does. */
	public static Activity findFriends(Activity main) throws Exception {
		main.findViewById(R.id.main_tab_mine).performClick();
		AppDriver.follow(main, 300);
		View mineTab = main.findViewById(R.id.homeinfo_listview);
		// Climb from the list until an ancestor holds the header button. If none does, getParent
		// ends in null and the next call throws NullPointerException.
		while (mineTab.findViewById(R.id.head_title_btn_back) == null) {
			mineTab = (View) mineTab.getParent();
		}
		// On the Mine tab, this header button opens the find friends screen.
		mineTab.findViewById(R.id.head_title_btn_back).performClick();
		return AppDriver.follow(main, 300);
	}

	/** She asks and I accept, each from her own app: we are friends. */
	public static void befriend(String herAuth, String myUid, String myAuth) throws Exception {
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/friend/vali_request.json", "auth", herAuth, "uid", myUid, "msg", "hi");
		// Takes the first pending request, which is hers only if no other request is pending. An
		// empty beforeid asks for the newest page.
		String id = AppDriver.post(ServerCfg.HOST + "/mobi/v6/friend/vali_list.json", "auth", myAuth, "beforeid", "")
				.getJSONArray("data").getJSONObject(0).getString("id");
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/friend/vali_agree.json", "auth", myAuth, "id", id);
	}

	/** The list view inside a pull-to-refresh list or a plain list. */
	public static ListView list(View view) {
		return view instanceof ScrollListView ? ((ScrollListView) view).getRefreshableView() : (ListView) view;
	}

	/** The rows a list shows, without its header and footer views. */
	public static Adapter rows(View view) {
		ListAdapter adapter = list(view).getAdapter();
		// Unwraps the header adapter, so positions count only data rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The visible texts of a row. */
	public static List<String> row(View view, int position) {
		// Builds the row afresh and detached, with no view to reuse.
		return AppDriver.visibleTexts(rows(view).getView(position, null, list(view)));
	}

	/** Taps a row as a user does (the list's item click, header rows counted). */
	public static void tapRow(View view, int position) {
		ListView list = list(view);
		// Item click positions count the header rows, so data row 0 comes right after them.
		list.performItemClick(null, position + list.getHeaderViewsCount(), 0);
	}

	/** The dialog on top, asserting that it shows. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed, so its showing state is checked too.
		if (d == null || !d.isShowing()) {
			throw new AssertionError("no dialog shows");
		}
		return d;
	}

	/** Taps the item with this text in the menu dialog on top (a list of reasons or choices). */
	public static void menu(String text) {
		View root = dialog().getWindow().getDecorView();
		ListView items = (ListView) root.findViewById(R.id.dialog_gmq_menu_list);
		// A menu dialog lists its items in this list. Any other dialog falls back to a tap on a
		// view with the text.
		if (items != null) {
			for (int i = 0; i < items.getAdapter().getCount(); i++) {
				if (AppDriver.visibleTexts(items.getAdapter().getView(i, null, items)).contains(text)) {
					items.performItemClick(null, i, 0);
					return;
				}
			}
		}
		AppDriver.clickText(root, text);
	}
}
