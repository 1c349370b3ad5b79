/*
 * Lets the user pick an integer between min and max on a five-row cyclic wheel and returns it
 * through a Callback. The constructor turns the initially selected number into a wheel index by
 * subtracting min. init then inflates the layout, configures the wheel with a NumericWheelAdapter
 * and wires the OK and cancel buttons. OK reads the wheel's current item, parses it back to an int
 * and passes it to onOk before dismissing. Cancel calls onCancel and then cancels the dialog.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.obrabex.apps.guimiquan.lib.wheel.NumericWheelAdapter;
import com.obrabex.apps.guimiquan.lib.wheel.WheelView;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class GmqNumberPickerDialog {
    private Dialog _dialog = null;
    private View _view = null;
    private WheelView _wheel = null;
    private Activity _activity = null;
    private Callback _callback = null;
    private int _min;
    private int _max;
    private int _currIndex;

    public interface Callback {
        public void onOk(int value);

        public void onCancel();
    }

    public GmqNumberPickerDialog(Activity activity, int min, int max,
                                 int selectedNum, Callback callback) {
        _activity = activity;
        _callback = callback;
        _min = min;
        _max = max;
        // Wheel items start at min, so index = value - min; for example, min 1 and selectedNum 5
        // give index 4. A value below min gives a negative index, which is set to 0 so that min is
        // selected.
        int index = selectedNum - min;
        if (index < 0) {
            index = 0;
        }
        _currIndex = index;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _view = inflater.inflate(R.layout.dialog_gmq_number_picker, null);

        _wheel = (WheelView) _view
                .findViewById(R.id.dialog_gmq_number_picker_wheel);
        _wheel.setAdapter(new NumericWheelAdapter(_min, _max));
        _wheel.setCyclic(true);
        _wheel.setVisibleItems(5);
        _wheel.setCurrentItem(_currIndex);

        Button cancelBtn = (Button) _view
                .findViewById(R.id.dialog_gmq_number_picker_cancel);
        Button okBtn = (Button) _view
                .findViewById(R.id.dialog_gmq_number_picker_ok);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _callback.onCancel();
                // cancel() rather than dismiss(); no cancel listener is registered on this dialog,
                // so onCancel above is the only notification.
                _dialog.cancel();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumericWheelAdapter adapter = (NumericWheelAdapter) _wheel
                        .getAdapter();
                int index = _wheel.getCurrentItem();
                int len = adapter.getItemsCount();
                // An index outside the adapter's range falls back to 0, which reports min.
                if (index < 0 || index >= len) {
                    index = 0;
                }
                // The adapter yields item text, so the number is parsed from it; with min 1 and
                // index 4 this reports 5.
                _callback.onOk(Integer.parseInt(adapter.getItem(index)));
                _dialog.dismiss();
            }
        });

        // Built after the listeners; they read _dialog only when a button is clicked.
        _dialog = DialogFactory.createCenterDialog(_activity, _view,
                R.style.custom_dialog, LayoutParams.WRAP_CONTENT, 0.5f, true);
    }

    public void show() {
        _dialog.show();
    }

}
