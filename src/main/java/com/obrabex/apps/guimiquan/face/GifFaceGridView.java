/*
 * Splits the GIF face list from SmileBusiness.getGifParse into pages of eight (two rows of four)
 * and shows each page as a GridView inside the given ViewPager, with dot ImageViews marking the
 * current page. The constructor runs initData, which fills lists, cuts it into entLists and builds
 * one GifFaceAdapter and one GridView per page. initFace must be called afterwards to set up the
 * dots, the pager adapter and the page-change listener. currentIndex is shared between the dot
 * updates and the click handler, which uses it to find the visible page's adapter and passes the
 * face name to the registered OnGifItemClickListener.
 */
package com.obrabex.apps.guimiquan.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.smile.SmileItem;

import java.util.ArrayList;
import java.util.List;

public class GifFaceGridView {
    
    /**
     * Receives the face name of a tapped item; set through setItemClickListener and may stay null,
     * in which case a tap is only logged.
     */
    public interface OnGifItemClickListener {
        void onItemClick(String faceName);
    }
    
    private final String TAG = GifFaceGridView.class.getSimpleName();
    
    
    private Context context = null;
    private LinearLayout dotLayout = null;
    private ViewPager viewPager = null;
    public SmileGifParse smileParser = null;
    
    /**
     * Every parsed item, in the order the parser returns them; entLists holds the same items cut
     * into consecutive pages of pageSize.
     */
    private List<SmileGifItem> lists = new ArrayList<SmileGifItem>();
    private List<List<SmileGifItem>> entLists = new ArrayList<List<SmileGifItem>>();

    /**
     * One dot per page, taken from dotLayout's children; the current page's dot is disabled and
     * the others are enabled.
     */
    private ImageView[] imgs = null;
    private int currentIndex = 0;
    
    private int lineNum = 2;
    private final int numColumns = 4;
    /**
     * Computed once from the field initializers, 2 × 4 = 8; changing lineNum later would not
     * update it.
     */
    private int pageSize = lineNum * numColumns;
    
    /**
     * viewList and gridViewAdapters are index-aligned with entLists: entry i belongs to page i.
     */
    private List<GridView> viewList = new ArrayList<GridView>();
    private List<GifFaceAdapter> gridViewAdapters = new ArrayList<GifFaceAdapter>();
    private OnGifItemClickListener itemClickListener = null;
    
    public GifFaceGridView(Context context, LinearLayout dotLayout, ViewPager viewPager) {
        this.context = context;
        this.dotLayout = dotLayout;
        this.viewPager = viewPager;
        initData();
    }
    
    public void setItemClickListener(OnGifItemClickListener listener) {
        itemClickListener = listener;
    }
    
    @SuppressLint("InlinedApi")
    public void initFace() {
        // Runs first so that imgs exists before the current page's dot is disabled below.
        initViewpagerDot();
        ShopDiscountViewpagerAdapter viewpageradapter = new ShopDiscountViewpagerAdapter(viewList);
        if(null != imgs){
            imgs[currentIndex].setEnabled(false);
        }
        viewPager.setCurrentItem(currentIndex);
        viewPager.setAdapter(viewpageradapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Ignores positions outside the page range and repeated selection of the page
                // already current.
                if (arg0 >= 0 && arg0 <= entLists.size() - 1) {
                    if(currentIndex != arg0){
                        setCurrentIndex(arg0);    
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // setOverScrollMode exists only from API 9, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        }
    }
    
    /**
     * Disables the new page's dot, re-enables the old one, then moves the pager; the listener
     * calls this only when position differs from currentIndex.
     */
    private void setCurrentIndex(int position){
        if(null != imgs){
            imgs[position].setEnabled(false);
            imgs[currentIndex].setEnabled(true);    
        }
        viewPager.setCurrentItem(position);
        currentIndex = position;
    }
    
    private void initViewpagerDot(){
        if(null != dotLayout){
            // Hides every child of dotLayout, then shows the first entLists.size() of them; e.g.
            // five children and three pages leave children 0–2 visible and 3–4 gone.
            imgs = new ImageView[entLists.size()];
            int count = dotLayout.getChildCount();

            for (int i = 0; i < count; i++) {
                dotLayout.getChildAt(i).setVisibility(View.GONE);
                if (i < imgs.length) {
                    imgs[i] = (ImageView) dotLayout.getChildAt(i);
                    imgs[i].setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    private void initGridViewData(){
        // Spacings of 2 and 4 density units converted to pixels; at density 3.0 they become 6 and
        // 12 px.
        int horizontalSpace = (int) (2 * DeviceInfo.getDensity(context));
        int verticalSpace = (int) (4 * DeviceInfo.getDensity(context));
        for (int i = 0; i < entLists.size(); i++) {

            GifFaceAdapter gvAdapter = new GifFaceAdapter(context, entLists.get(i));
            gridViewAdapters.add(gvAdapter);
            GridView gridView = new GridView(context);
            gridView.setGravity(Gravity.CENTER);

            gridView.setNumColumns(numColumns);
            gridView.setHorizontalSpacing(horizontalSpace);
            gridView.setVerticalSpacing(verticalSpace);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // Transparent cache hint and selector so tapped cells show no highlight.
            gridView.setCacheColorHint(0);
            gridView.setSelector(new ColorDrawable(0));
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gridView.setGravity(Gravity.CENTER);

            gridView.setAdapter(gvAdapter);
            // Each grid gets its own listener, but every listener resolves the item through
            // currentIndex.
            gridView.setOnItemClickListener(new OnItemClickListenerImpl());
            viewList.add(gridView);
        }
    }
    
    private void initData(){

        smileParser = SmileBusiness.getGifParse(context);
        // Everything is cleared before rebuilding, so a repeated call does not append duplicate
        // pages.
        lists.clear();
        entLists.clear();
        viewList.clear();
        gridViewAdapters.clear();
        initResourceData();
        initGridViewData();

    }
    
    private void initResourceData() {
        lists.addAll(smileParser.getList());
        // Ceiling division: 19 items with pageSize 8 give 2 full pages plus a remainder of 3, so
        // pageCount becomes 3; 0 items give 0 pages.
        int pageCount = lists.size() / pageSize;
        if(lists.size() % pageSize != 0){
            pageCount++;
        }
        SwitchLogger.d(TAG, TAG + " initResourceData count:" + pageCount + ",face count page size：" + lists.size() + ",page every size:" + pageSize);
        for (int i = 0; i < pageCount; i++) {
            entLists.add(getPageData(i));
        }
    }
    
    /**
     * Copies the slice from page*pageSize up to the smaller of the next page start and
     * lists.size(); for 19 items, page 2 covers indices 16 to 18.
     */
    private List<SmileGifItem> getPageData(int page){
        int from = page * pageSize;
        int to = from + pageSize;
        if(to > lists.size()){
            to = lists.size();
        }

        List<SmileGifItem> aList = new ArrayList<SmileGifItem>();
        aList.addAll(lists.subList(from, to));
        SwitchLogger.d(TAG, TAG + "  getData  list.size：" + aList.size() + ",index：" + page);
        return aList;
    }
    
    private class OnItemClickListenerImpl implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the adapter of the page in currentIndex, not from parent; an
            // index beyond the adapter list does nothing.
            if(currentIndex < gridViewAdapters.size()){
                SmileItem entitytem = (SmileItem) gridViewAdapters.get(currentIndex).getItem(position);
                String faceName = entitytem.getFaceName();
                SwitchLogger.d(TAG, TAG + " face Name：" + faceName);
                if(itemClickListener != null){
                    itemClickListener.onItemClick(faceName);
                }
            }
        }
        
    } 
}
