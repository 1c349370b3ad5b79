/*
 * Builds one discount-goods row from the item_shopping_discount layout and fills it. showData
 * writes name, price and discount text; showImage resets the picture to a placeholder and asks the
 * CachedImageLoader for the URL through the shop WebCache, applying the bitmap only if the row
 * still wants that URL. Callers keep the object to refill a reused row and take its view from
 * getView.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.webCache.WebCache;

import java.util.Locale;

/**
 * One row of discount goods: the discount picture, the goods name, the price (a range when the
 * lowest and highest prices differ) and the discount text.
 */
public class ShopDiscountItemView {

    private View view;
    private ImageView discountImg;
    private TextView nameTxt;
    private TextView priceTxt;
    private TextView discountTxt;
    private WebCache imgWebCache;
    /** The picture this row shows now; a late answer for an earlier picture is dropped. */
    private String imgUrl;

    public ShopDiscountItemView(Activity activity) {
        view = LayoutInflater.from(activity).inflate(R.layout.item_shopping_discount, null);
        discountImg = (ImageView) view.findViewById(R.id.item_shopping_discount_img);
        nameTxt = (TextView) view.findViewById(R.id.item_shopping_discount_name);
        priceTxt = (TextView) view.findViewById(R.id.item_shopping_discount_price);
        discountTxt = (TextView) view.findViewById(R.id.item_shopping_discount_discount);
        // The shop-type WebCache from WebCacheCfg, handed to every image load of this row.
        imgWebCache = WebCacheCfg.getInstance().getWebCache(activity, WebCacheCfg.TYPE_SHOP);
    }

    public View getView() {
        return view;
    }

    public void showData(ShopDiscountEntity entity) {
        nameTxt.setText(entity.getName());
        // Equal prices show one value; otherwise a range, e.g. min 9.9 and max 19 give
        // "¥9.90~¥19.00".
        if (entity.getMinPrice() == entity.getMaxPrice()) {
            priceTxt.setText(formatPrice(entity.getMinPrice()));
        } else {
            priceTxt.setText(formatPrice(entity.getMinPrice()) + "~" + formatPrice(entity.getMaxPrice()));
        }
        // TextUtils.isEmpty is true for null or "", so a missing discount hides the text.
        if (TextUtils.isEmpty(entity.getDiscount())) {
            discountTxt.setVisibility(View.GONE);
        } else {
            discountTxt.setVisibility(View.VISIBLE);
            discountTxt.setText(entity.getDiscount());
        }
    }

    /**
     * The placeholder stays until the picture is loaded.
     */
    public void showImage(CachedImageLoader imageLoader, String url) {
        // Stored before the load starts, so a callback for an earlier URL that finishes after the
        // row was reused fails the check below.
        imgUrl = url;
        discountImg.setImageResource(R.drawable.shop_default_icon_goods);
        // No URL keeps the placeholder and starts no load.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        imageLoader.loadImage(url, imgWebCache, new CachedImageLoader.Callback() {
            @Override
            public void onSucc(String url, Bitmap bitmap) {
                // This url is the callback's parameter, compared with the row's current imgUrl
                // field.
                if (url.equals(imgUrl)) {
                    discountImg.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onProgress(String url, int progress) {
            }

            @Override
            public void onFail(String url) {
            }
        });
    }

    private static String formatPrice(float price) {
        // Locale.CHINA keeps a dot and two decimals whatever the device locale, e.g. 5 gives
        // "¥5.00".
        return String.format(Locale.CHINA, "¥%.2f", price);
    }
}
