/*
 * Opens ImageViewerDialog at the tapped image of a post's image list when a thumbnail is clicked.
 * The constructor converts every PostImgEntity up front into a PictureBrowserDataEntity. Each one
 * carries the small URL, a sized big URL, the CDN original URL, the type, the size and the
 * small-image cache, so a click only counts the event and shows the dialog.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击item里的小图
 */
public class ImageClickListener implements View.OnClickListener {

    private Activity context = null;
    private ArrayList<PictureBrowserDataEntity> lists = null;
    /**
     * Index into lists of the image to open first; it is passed on without a range check.
     */
    private int position = 0;
    
    public ImageClickListener(Activity context, List<PostImgEntity> imgList, int position) {
        this.context = context;
        this.position = position;
        this.lists = new ArrayList<PictureBrowserDataEntity>();
        
        for (PostImgEntity curr: imgList) {
            int bigPictureSizeType = GmqUrlUtil.getBigPictureSizeType(context);
            String bigUrl = GmqUrlUtil.getSizeUrl(curr.getImage(), bigPictureSizeType);
            // The original URL joins the CDN base and the raw image path with a slash; for
            // example, image "p/1.jpg" gives CDN + "/p/1.jpg".
            String orginalUrl = ServerCfg.CDN + "/" + curr.getImage();
            
            PictureBrowserDataEntity pictureData = new PictureBrowserDataEntity(
                                                            curr.getImage_small(),
                                                            bigUrl,
                                                            orginalUrl,
                                                            curr.getImageType(),
                                                            curr.getImageSize(),
                                                            WebCache.getInstance(context, "type_cache_post_small_img"));
            lists.add(pictureData);
        }
    }
    
    @Override
    public void onClick(View v) {
        MtaNewCfg.count(context, "v180_pic_pv");
        new ImageViewerDialog(context, lists, position).show();
    }
}
