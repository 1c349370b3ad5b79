/*
 * Renders each MBLEntity as a row with an avatar, a name and a delete button, reading the
 * activity's shared list directly. The avatar is fetched asynchronously through WebCache with the
 * row's ImageView as the request param, and is decoded and set in onDone. Tapping the avatar opens
 * that user's zone page, and tapping delete hands the position and entity to the Callback.
 */
package com.obrabex.apps.guimiquan.mine.blackList;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.List;

public class MBLAdapter extends BaseAdapter {

    private List<MBLEntity> list;
    private Context context;
    private Callback callback;
    private LayoutInflater inflater;
    private WebCache webCache;

    public MBLAdapter(Context context, List<MBLEntity> list, Callback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
        webCache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_user_head_img");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Entities reach callers through Callback.onDeleteClick, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so each row's listeners and image request belong to
        // a fresh view.
        View view = inflater.inflate(R.layout.item_mine_blacklist, null);
        ImageView head = (ImageView)view.findViewById(R.id.mineblack_iv_head);
        Button delete = (Button)view.findViewById(R.id.mineblack_btn_delete);
        TextView name = (TextView)view.findViewById(R.id.mineblack_tv_name);
        
        final MBLEntity entity = list.get(position);
        // The ImageView is passed as the request param and handed back to onDone, so the decoded
        // avatar lands in this row; progress and failure leave the layout's default image.
        webCache.get(entity.icon, new WebCache.GetCallback() {
			
			@Override
			public void onProgress(String url, int percent, Object param) {
				
			}
			
			@Override
			public void onFail(String url, int type, Object param) {
				
			}
			
			@Override
			public void onDone(String url, File bytes, Object param) {
				Bitmap bitmap = BitmapUtil.getSuitableBitmap(bytes);
				((ImageView)param).setImageBitmap(bitmap);
			}
		}, head,false);
        
        name.setText(entity.name);
        
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJump.startActivityToZoneMain(context, entity.uid, 0, false);
            }
        });
        
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    // position is the one at bind time and can be stale after the list changes,
                    // which is why the entity is passed along too.
                    callback.onDeleteClick(position, entity);
                }
            }
        });
        
        return view;
    }
    public interface Callback {
        void onDeleteClick(int position, MBLEntity entity);
    }

}
