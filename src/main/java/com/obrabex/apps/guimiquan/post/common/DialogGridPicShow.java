/*
 * Shows one picked picture in a dialog. The constructor inflates the layout and decodes the file
 * scaled to the screen width. If decoding gives null, a short tip is shown and the image stays
 * empty. Tapping the image dismisses the dialog.
 */
package com.obrabex.apps.guimiquan.post.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;

/**
 * 点击九宫格图片，显示原图
 */
public class DialogGridPicShow  extends Dialog implements View.OnClickListener {

    public DialogGridPicShow(Context context, String filePath) {
        super(context, R.style.custom_dialog_single_detail);
        initView(context, filePath);
    }

    private void initView(Context context, String filePath) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_post_grid_pic,null);
        ImageView picShowImg = (ImageView)view.findViewById(R.id.grid_pic_show_img);
        this.setContentView(view);

        // The screen width is the size bound passed to the decoder, so the full-screen view is not
        // decoded larger than the display needs.
        Bitmap bitmap = BitmapUtil.getBitmapForImageViewer(filePath, DeviceInfo.getScreenWidth(context));
        
        if(bitmap != null){
            picShowImg.setImageBitmap(bitmap);
        } else {
            Tip.show(context, "未成功加载...");
        }

        picShowImg.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // The window size is set after super.show(). The dialog then spans the full width, and its
        // height fits the image.
        getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Only the image has this listener, so only a tap on the image closes the dialog.
        switch(v.getId()) { 
          case R.id.grid_pic_show_img:  
              dismiss();
              break;
        }
   }
}
