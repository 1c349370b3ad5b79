/*
 * Backs a ViewPager of network images shown in a dialog, inflating a new page view for every
 * position and removing it when the pager destroys that page. Each page first shows a small
 * preview through one Volley helper, then requests the big image through a second helper. Load
 * state and bitmap are written back to the entity, so a page rebuilt later skips the preview once
 * the big image has loaded. When the big image arrives, the entity's image type picks the view:
 * GIFs and long images go into a plain ImageView with a button that opens a
 * GifOrLongPicViewDialog, and other images go into a GestureImageView. Single taps on the page,
 * the zoomable image or the GIF/long view cancel the owning dialog.
 */
package com.obrabex.apps.guimiquan.pictureExplorer;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.commonList.tools.GifOrLongPicViewDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.imgZoom.GestureImageView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.VolleyHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 图片查看器适配器
 */
public class NetworkImageExplorerAdapter extends PagerAdapter {

    private Activity activity;
    private NetworkImageExplorerDialog dialog;
    private ArrayList<NetworkImageExplorerEntity> datas;
    private VolleyHelper smallImgVolleyHelper; // 小图的图片加载
    private VolleyHelper volleyHelper;
    private GifOrLongPicViewDialog gifOrLongPicViewDialog;

    public NetworkImageExplorerAdapter(Activity activity, NetworkImageExplorerDialog dialog, ArrayList<NetworkImageExplorerEntity> datas) {
        this.activity = activity;
        this.dialog = dialog;
        this.datas = datas;
        // Two helpers are kept under different cache names: this one serves big images, and
        // smallImgVolleyHelper serves previews.
        volleyHelper = VolleyHelper.getInstance(activity, "obrabex_browser_guimi_cacheImage", 100);
        smallImgVolleyHelper = VolleyHelper.getInstance(activity,"type_cache_post_small_img",200);
    }

    public NetworkImageExplorerEntity getItem(int postion) {
        // Unlike getCount, this throws IndexOutOfBoundsException for an out-of-range position when
        // the list is non-null.
        return datas==null?null:datas.get(postion);
    }

    @Override
    public int getCount() {
        return datas==null?0:datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison matches
        // a page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view is built for every page and nothing is recycled, so destroyItem only has to
        // detach it.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_imageviewer_item, container, false);
        initItemView(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    private class ViewHolder {
        ImageView smallImageView; // 小图
        GestureImageView bigImageView; // 大图
        ImageView bigImageView2; // gif或长图
        ProgressBar progressBar; //进度条
        ImageButton playGifBtn; // 播放gif
        RelativeLayout playLongBtn; // 查看原图按钮
        TextView tipsTxt; // 提示流量消耗
    }

    // 初始化一页图片的view
    private void initItemView(View view, final int position) {
        final NetworkImageExplorerAdapter.ViewHolder viewHolder = new NetworkImageExplorerAdapter.ViewHolder();
        viewHolder.smallImageView = (ImageView) view.findViewById(R.id.picture_browser_detail_def_img);

        viewHolder.bigImageView = (GestureImageView) view.findViewById(R.id.picture_detail_picture);
        viewHolder.bigImageView2 = (ImageView) view.findViewById(R.id.picture_detail_picture2);
        viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.picture_browser_detail_progress_bar);
        viewHolder.playLongBtn = (RelativeLayout) view.findViewById(R.id.picture_browser_detail_show_original);
        viewHolder.playGifBtn = (ImageButton) view.findViewById(R.id.picture_browser_detail_play_gif);
        viewHolder.tipsTxt = (TextView) view.findViewById(R.id.picture_browser_detail_tips_txt);

        // Buttons, tips and progress text start hidden; the big-image response decides which of
        // them to reveal.
        viewHolder.playLongBtn.setVisibility(View.GONE);
        viewHolder.playGifBtn.setVisibility(View.GONE);
        viewHolder.tipsTxt.setVisibility(View.GONE);
        view.findViewById(R.id.picture_browser_detail_progress_text).setVisibility(View.GONE);

        // The whole page, the GIF/long view and the zoomable view each turn a single tap into
        // cancelling the dialog, each through a different listener.
        view.setOnTouchListener(new DefImageOnTouchListener());
        view.setOnClickListener(new ItemClick());
        viewHolder.bigImageView2.setOnClickListener(new ItemClick());

        viewHolder.bigImageView.setOnTouchListener(new ItemImageOnTouchListener());

        // State 2 is set when the big-image request fails, so a failed page requests the preview
        // again when it is rebuilt.
        NetworkImageExplorerEntity entity = getItem(position);

        // 1: 大图已加载成功
        if(entity.getImageLoadState() != 1){
            loadSmallImage(viewHolder.smallImageView, entity);
        }
        // 大图加载
        loadBigImage(viewHolder, entity);
    }

    // 小图先加载
    private void loadSmallImage(ImageView smallImageView, NetworkImageExplorerEntity entity) {
        SwitchLogger.d("NetworkImageExplorerAdapter", "loadSmallImage()");
        smallImgVolleyHelper.loadImage(smallImageView, entity.getSmallUrl(), 0);
    }

    private void loadBigImage(final NetworkImageExplorerAdapter.ViewHolder viewHolder,
                              final NetworkImageExplorerEntity entity) {
        SwitchLogger.e("jj", "加载大图，url ＝ " + entity.getBigUrl());
        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the big view and progress bar hide and a failure message is
                        // shown through Tip; the small preview stays visible.
                        entity.setImageLoadState(2);
                        viewHolder.bigImageView.setVisibility(View.GONE);
                        viewHolder.progressBar.setVisibility(View.GONE);
                        Tip.show(activity, "加载大图失败");
                        SwitchLogger.e("NetworkImageExplorerAdapter", "加载大图失败，url ＝ " + entity.getBigUrl());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                        // Volley can call this first with a null bitmap while the image is not
                        // cached yet, then again with the loaded bitmap. Because of that, each
                        // bitmap use is null-checked and the view setup below can run twice for
                        // one request.
                        if (response.getBitmap() != null) {
                            entity.setBigBitmap(response.getBitmap());
                            viewHolder.smallImageView.setVisibility(View.GONE);
                            viewHolder.progressBar.setVisibility(View.GONE);
                        }

                        // Marking the entity loaded makes a page instantiated again for this
                        // entity skip the preview request.
                        entity.setImageLoadState(1);
                        // Types 2 and 3 share the long-image path, and any type other than 1, 2 or
                        // 3 uses the zoomable view.
                        if (entity.getImageType() == 1) { // gif
                            viewHolder.playGifBtn.setVisibility(View.VISIBLE);
                            viewHolder.bigImageView.setVisibility(View.GONE);
                            setGifOrLong(viewHolder, response);
                        } else if (entity.getImageType() == 2 
                        			|| entity.getImageType() == 3) { // 长图
                            viewHolder.playLongBtn.setVisibility(View.VISIBLE);
                            viewHolder.bigImageView.setVisibility(View.GONE);
                            setGifOrLong(viewHolder, response);
                        } else {
                            if (response.getBitmap() != null) {
                                viewHolder.bigImageView.setImageBitmap(response.getBitmap());
                            }
                            viewHolder.bigImageView.setVisibility(View.VISIBLE);
                        }

                        initTips(viewHolder.tipsTxt, entity);

                        // Both buttons get listeners whatever the type; only the one made visible
                        // above can be tapped.
                        viewHolder.playLongBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	MtaNewCfg.count(activity, "v180_pic_origin");
                                // Passes bigImageView2, whose current drawable becomes the opened
                                // dialog's preview image.
                                onPlayBtnClick(viewHolder.bigImageView2, entity);
                            }
                        });
                        viewHolder.playGifBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	MtaNewCfg.count(activity, "v180_pic_play");
                                onPlayBtnClick(viewHolder.bigImageView2, entity);
                            }
                        });
                    }
                };
        volleyHelper.loadImage(entity.getBigUrl(), imageListener);
    }

    private void setGifOrLong(NetworkImageExplorerAdapter.ViewHolder viewHolder, ImageLoader.ImageContainer response) {
        viewHolder.bigImageView2.setVisibility(View.VISIBLE);
        // A null bitmap leaves the previous drawable in place.
        if (response.getBitmap() != null) {
            viewHolder.bigImageView2.setImageBitmap(response.getBitmap());
        }
    }

    // tips 流量提示
    private void initTips(TextView tipsTxt, NetworkImageExplorerEntity entity) {
        // 仅动态gif与长图显示图片大小提示用户
        boolean isNormalImage = (entity.getImageType() == 0);
        boolean isWifi = (NetUtil.getNetworkType(activity) == 1);
        // 普通图片、wifi网络或大小未知时不显示提示
        if (isNormalImage || isWifi || entity.getImageSize() == 0) {
            tipsTxt.setVisibility(View.GONE);
            return;
        }
        tipsTxt.setVisibility(View.VISIBLE);
        // Integer division truncates before formatting. For example, 1,572,864 bytes gives 1536
        // KB, which becomes 1.5 MB and is shown as "1.5MB", while 600,000 bytes gives 585 KB,
        // shown as "585KB".
        int KB = entity.getImageSize() / 1024;
        String sizeStr = "";
        if (KB >= 1024) {
            float MB = (float) KB / (float) 1024;
            // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 1100 KB
            // shows as "1.07".
            sizeStr = new DecimalFormat("#.##").format(MB);
            sizeStr = String.valueOf(sizeStr) + "MB";
        } else {
            sizeStr = String.valueOf(KB);
            sizeStr = String.valueOf(sizeStr) + "KB";

        }
        tipsTxt.setText(String.format("原图大小%s，建议在wifi网络下查看", sizeStr));
    }

    // 点击 gif或长图 播放或打开
    private void onPlayBtnClick(ImageView bigImageView, NetworkImageExplorerEntity entity) {
        SwitchLogger.d("NetworkImageExplorerAdapter", "onPlayBtnClick()");
        // A new dialog opens only when none is showing, so repeated taps do not stack dialogs.
        if (gifOrLongPicViewDialog == null || !gifOrLongPicViewDialog.isShowing()) {
            gifOrLongPicViewDialog = new GifOrLongPicViewDialog(activity, bigImageView.getDrawable(),
            		entity.getOriginalUrl(), entity.getImageType());
            gifOrLongPicViewDialog.show();
        }
    }

    public void cancelGifOrLongPicViewDialog() {
        // Does nothing when no dialog was ever opened or it is already closed.
        if (gifOrLongPicViewDialog != null && gifOrLongPicViewDialog.isShowing()) {
            gifOrLongPicViewDialog.cancel();
        }
    }


    private class DefImageOnTouchListener implements View.OnTouchListener {
        /**
         * The detector reports a single tap only once no double tap can follow, and then cancels
         * the viewer dialog.
         */
        private GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {

                if (dialog != null) dialog.cancel();
                return true;
            }
        });

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // A tap the detector confirms is consumed here; other events fall through to the
            // down/up check below.
            if (detector.onTouchEvent(event)) {
                return true;
            }

            float defX = 0f;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                defX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                float difX = event.getX() - defX;
                if (Math.abs(difX) < 5) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    return true;
                }
            }
            return false;
        }
    }

    //点击空白区域
    private class ItemClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A click on the empty page area, or on the GIF/long view, cancels the dialog when one
            // was given.
            if (dialog != null) {
                dialog.cancel();
            }
        }
    }

    private class ItemImageOnTouchListener implements View.OnTouchListener {
        private GestureDetector detector = null;

        public ItemImageOnTouchListener() {
            detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns the detector's result, so events it does not consume go on to the view's own
            // touch handling.
            return detector.onTouchEvent(event);
        }
    }

}
