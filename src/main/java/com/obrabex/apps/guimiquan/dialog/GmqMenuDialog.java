/*
 * Presents a titled list of string choices in a centred dialog and reports the picked row index,
 * or a cancellation, to a Callback. The constructor inflates the layout, then init builds the
 * dialog, sets the title and attaches a BaseAdapter that renders one row per entry of the supplied
 * list. Tapping a row dismisses the dialog and then calls onItemClick with the row's position,
 * which indexes the same list the caller passed in. Cancelling the dialog calls onCancel. Row
 * views are recycled through a small holder stored in each view's tag.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;

import java.util.List;

public class GmqMenuDialog {
    private Activity _activity = null;
    private View _view = null;
    private String _title = null;
    /**
     * Held by reference and read by the adapter on every call, so its order defines the positions
     * reported to onItemClick.
     */
    private List<String> _strList = null;
    private Callback _callback = null;
    private
    Dialog _dialog = null;
    /**
     * Kept as a field because GmqMenuItemView uses it to inflate rows long after init returns.
     */
    private LayoutInflater _inflater = null;

    public interface Callback {
        public void onItemClick(int position);

        public void onCancel();
    }

    public GmqMenuDialog(Activity activity, String title, List<String> strList,
                         Callback callback) {
        _activity = activity;
        _title = title;
        _strList = strList;
        _callback = callback;

        init();
    }

    private void init() {
        _inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _view = _inflater.inflate(R.layout.dialog_gmq_menu, null);

        // initDialog comes first so _dialog exists before the list's click listener can run; the
        // title and list then fill the already inflated view.
        initDialog();
        initTitle();
        initListView();
    }

    private void initDialog() {
        _dialog = DialogFactory.createCenterDialog(_activity, _view,
                R.style.custom_dialog, LayoutParams.WRAP_CONTENT, 0.5f, true);
        // Runs only when the dialog is cancelled, not on the dismiss() in the item listener, so a
        // row tap never also reports onCancel.
        _dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                _callback.onCancel();
            }
        });
    }

    private void initTitle() {
        TextView titleTextView = (TextView) _view
                .findViewById(R.id.dialog_gmq_menu_title);
        titleTextView.setText(_title);
    }

    private void initListView() {
        ListView listView = (ListView) _view
                .findViewById(R.id.dialog_gmq_menu_list);
        listView.setAdapter(new GmqMenuAdapter());
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dismissing first means the callback runs with this menu already closed.
                _dialog.dismiss();
                _callback.onItemClick(position);
            }
        });
    }

    public void show() {
        _dialog.show();
    }

    /**
     * Row holder: inflates one row and keeps its label so recycled rows skip findViewById.
     */
    private class GmqMenuItemView {
        public View view = null;
        public TextView label = null;

        public GmqMenuItemView() {
            view = _inflater.inflate(R.layout.item_gmq_menu_dialog, null);
            label = (TextView) view
                    .findViewById(R.id.item_gmq_menu_dialog_label);
        }
    }

    private class GmqMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return _strList.size();
        }

        @Override
        public Object getItem(int position) {
            return _strList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the list has no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GmqMenuItemView itemView;

            // A null convertView means no recycled row is available, so a new holder is made and
            // stored as the tag; otherwise the tag set here earlier is reused. For example, a view
            // scrolled off as row 0 may come back for row 6, and its label is then overwritten
            // below.
            if (convertView == null) {
                itemView = new GmqMenuItemView();
                convertView = itemView.view;
                convertView.setTag(itemView);
            } else {
                itemView = (GmqMenuItemView) convertView.getTag();
            }

            itemView.label.setText(_strList.get(position));

            return convertView;
        }

    }
}
