/*
 * Shows a fixed list of prebuilt GridViews as ViewPager pages, one per list entry. Each page view
 * is added to the pager when instantiated and removed when destroyed, and the view itself is
 * returned as the page key, so isViewFromObject is an identity check.
 */
package com.obrabex.apps.guimiquan.face;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class ShopDiscountViewpagerAdapter extends PagerAdapter {
    private List<GridView> viewList = null;


    /**
     * 构造函数
     * 
     * @param list
     */

    public ShopDiscountViewpagerAdapter(List<GridView> list) {

        this.viewList = list;
    }


    @Override
    public int getCount() {

        // A null or empty list gives zero pages.
        return (viewList != null && viewList.size() > 0) ? viewList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {

        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Adds the page's GridView to the pager and returns that same view as the key
        // isViewFromObject compares against.
        if (viewList != null && viewList.size() > 0) {
            ((ViewPager) container).addView(viewList.get(position));
            return viewList.get(position);
        }
        return super.instantiateItem(container, position);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)

    {
        // The object removed is the view returned from instantiateItem.
        if (viewList != null) {
            ((ViewPager) container).removeView((View) object);
        }

    }


}
