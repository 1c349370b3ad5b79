/*
 * Splits the smileys from the app's smile parser into grid pages and shows each page as a GridView
 * inside a ViewPager, with one dot per page. A tapped smiley is inserted into a SmileEditText.
 * Construction calls setLineNum, which rebuilds the pages through initData; initFace must then be
 * called to attach the pages and dots to the pager. Each page holds pageSize smileys padded with
 * blank items, plus a last delete item that removes the tag or character before the cursor.
 * currentIndex, updated by the page listener, picks which page's adapter a grid click reads.
 */
package com.obrabex.apps.guimiquan.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.smile.SmileEditText;
import com.obrabex.libs.smile.SmileItem;
import com.obrabex.libs.smile.SmileParser;

import java.util.ArrayList;
import java.util.List;

public class FaceGridView {

    private final String TAG = FaceGridView.class.getSimpleName();
    
    private SmileEditText smileEditText = null;
    
    /**
     * Flat list of every smiley from the parser, which getPageData slices into pages.
     */
    private List<SmileItem> lists = new ArrayList<SmileItem>();
    /**
     * One padded list per page, in the same order as viewList and gridViewAdapters.
     */
    private List<List<SmileItem>> entLists = new ArrayList<List<SmileItem>>();
    /**
     * Dot views, one per page; the disabled dot marks the current page.
     */
    private ImageView[] imgs = null;
    private int currentIndex = 0;
    private int lineNum = 3;
    private final int numColumns = 7;
    /**
     * The constructor overwrites this through setLineNum, which keeps one cell per page for
     * delete: 3 * 7 - 1 = 20.
     */
    private int pageSize = lineNum * numColumns;
    
    /**
     * Static, so every instance shares the parser most recently set by initData.
     */
    public static SmileParser smileParser = null;   //开放这个变量让外面引用
    
    private Context context = null;
    private LinearLayout dotLayout = null;
    private ViewPager viewPager = null;
    private List<GridView> viewList = new ArrayList<GridView>();
    private List<GridViewAdapter> gridViewAdapters = new ArrayList<GridViewAdapter>();
    
    /**
     * Maximum text length in characters when a smiley is inserted; 0 turns the check off.
     */
    private int max_text_length = 0; //0表示不限制  post_surpass_limit
    
    /**
     * A smiley appears in the text as a tag from "[" to "]", and deleteString removes it as one
     * unit.
     */
    private final String faceStartLabel = "[";
    private final String faceEndLabel = "]";
    
    public FaceGridView(Context context, SmileEditText smileEditText, LinearLayout dotLayout, ViewPager viewPager) {
        super();

        this.context = context;
        this.smileEditText = smileEditText; 
        this.dotLayout = dotLayout;
        this.viewPager = viewPager;
        
        // Builds the pages straight away, so context and smileEditText must already be set.
        setLineNum(lineNum);
    }

    public void setLineNum(int lineNum) {
        // Values of zero or below keep the current pages; for example 4 gives pageSize 27 and 28
        // cells with delete.
        if (lineNum > 0) {
            pageSize = lineNum * numColumns - 1;
            initData();
        }
    }
    
    public void setMax_text_length(int max_text_length) {
        this.max_text_length = max_text_length;
    }
    

    @SuppressLint("InlinedApi")
	public void initFace() {

        // Dots are set up from entLists, so pages must exist before this runs.
        initViewpagerDot();
        
        //横向滑动的表情 添加表情
        ShopDiscountViewpagerAdapter viewpageradapter = new ShopDiscountViewpagerAdapter(viewList);

        if (imgs != null) {
            // Marks the starting page's dot as current.
            imgs[currentIndex].setEnabled(false);
        }
        
        viewPager.setCurrentItem(currentIndex);
        viewPager.setAdapter(viewpageradapter);
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Ignores out-of-range positions and reselection of the current page.
                if (position < 0 || position > entLists.size() - 1 || currentIndex == position) {
                    return;
                }
                setCurrentIndex(position);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
            
        });
        
        if (Build.VERSION.SDK_INT >= 9) {
            // The over-scroll API exists from API 9, hence the version check.
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER); //可选过渡动画(比如拉动到边缘显示的波纹)
        }
    }

    private void setCurrentIndex(int index) {
        if (imgs != null) {
            // Disables the new page's dot and re-enables the old one before currentIndex changes,
            // since the old index is still needed here.
            imgs[index].setEnabled(false);
            imgs[currentIndex].setEnabled(true);
        }
        viewPager.setCurrentItem(index);
        currentIndex = index;
    }
    
    /**
     * 初始化点
     */
    private void initViewpagerDot() {
        if (dotLayout != null) {
            
            // The array length equals the page count; every child is hidden first, then the first
            // dots up to that count are shown and stored.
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
    
    private void initData() {
        // Clearing first lets setLineNum rebuild the pages without duplicating them.
        lists.clear();
        entLists.clear();
        viewList.clear();
        gridViewAdapters.clear();
        
        smileParser = SmileBusiness.getSmileParser(context);
        // Binds the same parser to the edit text so inserted tags display as images.
        smileEditText.bindSmileParser(smileParser);
        initResourceData();
        
        initGridViewData();
    }

    private void initGridViewData() {
        for (int i = 0; i < entLists.size(); i++) {
            GridViewAdapter gridViewAdapter = new GridViewAdapter(context, entLists.get(i));
            gridViewAdapters.add(gridViewAdapter);
            
            GridView gv = new GridView(context);
            gv.setGravity(Gravity.CENTER);
            gv.setNumColumns(numColumns);
            gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv.setCacheColorHint(0);
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            gv.setGravity(Gravity.CENTER);
            gv.setAdapter(gridViewAdapter);
            // Each grid gets its own listener, which reads the page adapter through currentIndex.
            gv.setOnItemClickListener(new OnItemClickListenerImpl());
            viewList.add(gv);
        }
    }

    private void initResourceData() {  
        
        lists.addAll(smileParser.getList());
        
        // Ceiling division: 45 smileys with pageSize 20 give 2 full pages plus a remainder, so 3
        // pages.
        int count = lists.size() / pageSize;
        if (lists.size() % pageSize != 0) { 
            ++ count;          
        }
        SwitchLogger.d(TAG, TAG + " initResourceData count:" + count + ",face count page size：" + lists.size() + ",page every size:" + pageSize );
        for (int i = 0; i < count; i++) {
            entLists.add(getPageData(i));
        }
    }

    private List<SmileItem> getPageData(int index) {
        
        int startIndex = index * pageSize;
        // For page 2 of 45 smileys the range is 40 to 60, clamped to 45.
        int endIndex = startIndex + pageSize;
        if (endIndex > lists.size()) {
            endIndex = lists.size();
        }
        
        List<SmileItem> list = new ArrayList<SmileItem>();
        list.addAll(lists.subList(startIndex, endIndex));
         
        if(list.size() < pageSize){
            // Pads with blank items (null name, id -1) up to pageSize; in the example 15 are
            // added.
            for(int i=list.size();i<pageSize;i++) {
                SmileItem object = new SmileItem(null, -1);
                list.add(object);
            }
        }
        // After padding the size always equals pageSize, so every page ends with the delete item.
        if(list.size() == pageSize){
            SmileItem object = new SmileItem(null, R.drawable.face_delete_normal);
            list.add(object);
        }
        
        SwitchLogger.d(TAG, TAG + "  getData  list.size：" + list.size() + ",index：" + index);
        return list;
    }

    /**
     * 当删除图标时，删除之前的内容。
     * 文本或表情。 
     */
    public void deleteString(EditText smileEditText) {        
        
        int cursorIndex = smileEditText.getSelectionStart();  
        // Nothing lies before the cursor, so there is nothing to delete.
        if(cursorIndex == 0) {
            return;
        }
        
        //删除[
        boolean deleteFaceStartLabel = false;
        // The do-while(false) lets the empty-text check break out to the single-character
        // fallback.
        do {
            String body = smileEditText.getText().toString();
            if(TextUtils.isEmpty(body)) {
                break;
            }

            String tempString = body.substring(0, cursorIndex);
            int lastStr = tempString.lastIndexOf(faceStartLabel);

            // When the text before the cursor ends with "]", the whole tag from the last "[" is
            // removed; "hi[ab]" with the cursor at 6 becomes "hi".
            if (-1 != lastStr && tempString.substring(lastStr, cursorIndex).contains(faceStartLabel) && tempString.endsWith(faceEndLabel)) { //确定是表情,以[]形式的为一个整体，按一次删除
                smileEditText.getText().delete(lastStr, cursorIndex);
                deleteFaceStartLabel = true;
            }
            
        }while(false);
        
        if(!deleteFaceStartLabel) {
            // Otherwise only the single character before the cursor is removed.
            smileEditText.getText().delete(cursorIndex - 1, cursorIndex);
        }
    }
    
    /**
     * 根据分类中的表情对象发送到编辑框
     * 
     */
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

        @Override 
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

            if (currentIndex < gridViewAdapters.size()) {
                // The item is read from the current page's adapter, so currentIndex must match the
                // visible page.
                GridViewAdapter adapter = gridViewAdapters.get(currentIndex);
                
                SmileItem entity = (SmileItem)adapter.getItem(position);
                String facename = entity.getFaceName();
                if (facename != null) {
                    //[]形式的为一个整体
                    if (max_text_length != 0) {
                        // Counts characters, for example a limit of 10 with 8 typed plus "[ab]"
                        // gives 12, so a tip is shown and nothing is inserted.
                        int str_length = smileEditText.getText().toString().length() + facename.length();
                        if (max_text_length < str_length) {
                            if (context != null) {
                                Tip.show(context, context.getString(R.string.post_surpass_limit));
                            }    
                            return;                        
                        }
                    }
                    smileEditText.addSmile(entity.getFaceName());
                } else {
                    //如果显示到最后一个(并大于0)，则认为是点击删除键  
                    if (entity.getSourseId() > 0) {
                        deleteString(smileEditText);
                    }
                }
            }

        }
        
    }
    
}
