/*
 * Adapts a list of SmileItem entries to grid cells of two kinds: an entry with a null face name
 * becomes an ImageView showing its source image, which the constants call the delete view, and
 * every other entry becomes a SmileTextView rendering its face name as a smile. getItemViewType
 * and getView apply the same null test, so the type reported for a position matches the view
 * produced. Each getView call builds a new view; convertView is not reused.
 */
package com.obrabex.apps.guimiquan.face;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileItem;
import com.obrabex.libs.smile.SmileTextView;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_SIMLE = 0;//微笑视图
    private static final int VIEW_TYPE_DEL = 1;//删除按钮视图
    
    /**
     * Must equal the number of distinct values getItemViewType can return, here 0 and 1.
     */
    private static final int VIEW_TYPE_COUNT = 2;

    private Context context = null;
    private List<SmileItem> entities = null;

    public GridViewAdapter(Context context, List<SmileItem> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        SmileItem entity = entities.get(position);
        int type = entity.getFaceName() == null ? VIEW_TYPE_DEL : VIEW_TYPE_SIMLE;
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmileItem entity = entities.get(position);
        // The same null test as getItemViewType, so a cell's view always matches its reported
        // type.
        View v = entity.getFaceName() == null ? getDelView(entity) : getSmileView(entity);
        return v;
    }
    
    private View getSmileView(SmileItem entity) {
        SmileTextView smileTextView = new SmileTextView(context);
        // Both cell kinds use the face_txt_size dimension as a square, so the grid cells are the
        // same size.
        int size = (int)context.getResources().getDimension(R.dimen.face_txt_size);
        AbsListView.LayoutParams textParams = new AbsListView.LayoutParams(size,  size);
        smileTextView.setLayoutParams(textParams);
        smileTextView.setGravity(Gravity.CENTER);
        // Binds the parser from SmileBusiness that the view uses to render the face name set next,
        // drawn at the face_size dimension.
        smileTextView.bindSmileParser(SmileBusiness.getSmileParser(context));

        smileTextView.setText(entity.getFaceName());
        float smileSize = context.getResources().getDimension(R.dimen.face_size);
        smileTextView.showSmileWithCustomSize((int)smileSize);
        return smileTextView;
    }
    
    private View getDelView(SmileItem entity) {
        ImageView imgView = new ImageView(context);
        int size = (int)context.getResources().getDimension(R.dimen.face_txt_size);
        AbsListView.LayoutParams textParams = new AbsListView.LayoutParams(size,  size);
        imgView.setLayoutParams(textParams);
        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // getSourseId supplies the drawable resource id shown in the cell.
        imgView.setImageResource(entity.getSourseId());
        return imgView;
    }

}
