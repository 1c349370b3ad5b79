/*
 * Shows a list of choice buttons pinned to the bottom of the screen, plus a separate cancel
 * button. The constructor inflates the layout and places the window. It then fills one preset
 * button per text entry and makes that button visible. A click is mapped from the button's view id
 * back to its list position, reported through Callback, and then the dialog is dismissed.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obrabex.apps.guimishuo.R;

import java.util.List;

public class BottomListDialog extends Dialog implements View.OnClickListener {
    /**
     * The layout holds six list buttons, and any texts past this count are dropped, so a list of
     * eight strings shows only the first six.
     */
    private static final int MAX_BTN_NUM = 6;
    private Activity _activity;
    private Callback _callback;
    private View _view;
    private List<String> _btnTextList;
    
    public BottomListDialog(Activity activity, List<String> btnTextList, Callback callback) {
        super(activity, R.style.custom_dialog_pic);
        _activity = activity;
        _btnTextList = btnTextList;
        _callback = callback;
        init();
    }
    
    private void init() {
        // initDialog must run first because it inflates _view, which the button setup then
        // searches by id.
        initDialog();
        initBtnList();
        initCancelBtn();
    }
    
    private void initCancelBtn() {
        Button cancelBtn = (Button)_view.findViewById(R.id.dialog_bottom_list_btn_cancel);
        cancelBtn.setOnClickListener(this);
    }

    private void initBtnList() {
        // Both bounds are needed: the list size stops short lists, and MAX_BTN_NUM keeps the index
        // within the six ids that getBtnIdByIndex knows.
        for (int i = 0; i < _btnTextList.size() && i < MAX_BTN_NUM; i++) {
            initBtn(i, _btnTextList.get(i));
        }
    }
    
    private void initBtn(int index, String btnText) {
        int btnId = getBtnIdByIndex(index);
        Button btn = (Button)_view.findViewById(btnId);
        btn.setText(btnText);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(this);
    }
    
    /**
     * Maps a 0-based list position to its preset button id; onClick does the reverse mapping.
     */
    private int getBtnIdByIndex(int index) {
        int ret = 0;
        switch (index) {
        case 0:
            ret = R.id.dialog_bottom_list_btn_0;
            break;
        case 1:
            ret = R.id.dialog_bottom_list_btn_1;
            break;
        case 2:
            ret = R.id.dialog_bottom_list_btn_2;
            break;
        case 3:
            ret = R.id.dialog_bottom_list_btn_3;
            break;
        case 4:
            ret = R.id.dialog_bottom_list_btn_4;
            break;
        case 5:
            ret = R.id.dialog_bottom_list_btn_5;
            break;
        default:
            // Not reached from initBtnList, whose loop stops before index 6.
            ret = R.id.dialog_bottom_list_btn_cancel;
            break;
        }
        return ret;
    }
    
    private void initDialog() {
        _view = LayoutInflater.from(_activity).inflate(R.layout.dialog_bottom_list, null);
        // A minimum width far above common screen widths makes the content stretch as wide as the
        // window allows.
        _view.setMinimumWidth(10000);
        
        //设置x,y轴
        Window window = this.getWindow();
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.x = 0;
        lParams.y = 0;
        lParams.gravity = Gravity.BOTTOM;
        window.setAttributes(lParams);
        this.onWindowAttributesChanged(lParams);
        
        // Touching outside or pressing back closes the dialog without going through onClick, so
        // Callback.onCancel is not called in those cases.
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        this.setContentView(_view);
    }
    
    /**
     * btnIndex is the position in the constructor's text list; onCancel fires only for the cancel
     * button.
     */
    public interface Callback {
        void onClick(int btnIndex);
        void onCancel();
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, and ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.dialog_bottom_list_btn_0:
                _callback.onClick(0);
                dismiss();
                break;
            case R.id.dialog_bottom_list_btn_1:
                _callback.onClick(1);
                dismiss();
                break;
            case R.id.dialog_bottom_list_btn_2:
                _callback.onClick(2);
                dismiss();
                break;
            case R.id.dialog_bottom_list_btn_3:
                _callback.onClick(3);
                dismiss();
                break;
            case R.id.dialog_bottom_list_btn_4:
                _callback.onClick(4);
                dismiss();
                break;
            case R.id.dialog_bottom_list_btn_5:
                _callback.onClick(5);
                dismiss();
                break;
            case R.id.dialog_bottom_list_btn_cancel:
                _callback.onCancel();
                dismiss();
                break;
        }
    }
}
