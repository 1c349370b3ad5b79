/*
 * Binds each group in the activity's shared list to a row showing its icon, name, member count and
 * an owner label. The icon comes from a web cache. Each ImageView's tag holds the url it should
 * show, so reused rows skip reloading the same image and ignore late results for an image they no
 * longer show.
 */
package com.obrabex.apps.guimiquan.mine.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.List;

public class MineGroupAdapter extends BaseAdapter {

	private Context _context;
    
    private WebCache _headWebCache;
    
    /**
     * The same list object the activity fills and sorts; this adapter only reads it.
     */
    private List<MineGroupEntity> _groupList;
    
    public MineGroupAdapter(Context context, List<MineGroupEntity> groupList) {
        _context = context;
        _groupList = groupList;
        _headWebCache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_user_head_img");
    }
    
	@Override
	public int getCount() {
		return _groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return _groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; the activity resolves clicks by position.
		return 0;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// Each row is inflated once, with a ViewHolder stored in its tag; reused views skip
    	// findViewById and are only rebound.
    	if (null == convertView) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_my_group, null);

			ViewHolder view = new ViewHolder();
			view.iconImg = (ImageView)convertView.findViewById(R.id.item_my_group_img_icon);
			view.nameTxt = (TextView)convertView.findViewById(R.id.item_my_group_txt_name);
			view.numTxt = (TextView)convertView.findViewById(R.id.item_my_group_txt_num);
			view.ownerTxt = (TextView)convertView.findViewById(R.id.item_my_group_txt_owner);
			convertView.setTag(view);
		}

		ViewHolder view = (ViewHolder)convertView.getTag();	
		rederView(position, view);
        return convertView;
    }
    
    private void rederView(int position, ViewHolder view) {
    	MineGroupEntity entity = (MineGroupEntity) getItem(position);
    	showHeadImage(view.iconImg, GmqUrlUtil.getSizeUrl(entity.getIconUrl(), 1));
    	view.nameTxt.setText(entity.getGroupName());
    	// Appending "" turns the int count into text; passing a bare int to setText would treat it
    	// as a string resource id.
    	view.numTxt.setText(entity.getMemberNum() + "");
    	// Both branches set the visibility, so a reused row never keeps the owner label from its
    	// previous group.
    	if (entity.isMineOwn()) {
    		view.ownerTxt.setVisibility(View.VISIBLE);
    	} else {
    		view.ownerTxt.setVisibility(View.GONE);
    	}
    }
    
    private void showHeadImage(ImageView imageView, final String url) {
        
        // the view's tag holds the url currently shown, to skip reloading it
        final Object oldUrl = imageView.getTag();
        // When the tagged url already matches, the method returns without clearing the image, so
        // rebinding an unchanged row neither blanks it nor fetches again.
        if(null != oldUrl && url.equals(oldUrl)) {
            return;
        }
        
        // The old bitmap is cleared and the new url recorded before the fetch, so onDone can tell
        // whether this view still wants the result.
        imageView.setImageBitmap(null);
        imageView.setTag(url);
        
        WebCache.GetCallback getCallback = new WebCache.GetCallback() {
            public void onProgress(String url, int progress, Object param) {
                
            }
            
            public void onFail(String url, int reason, Object param) {
                
                ((ImageView) param).setImageResource(R.drawable.headback);
            }
            
            public void onDone(String url, File file, Object param) {
                
                ImageView imageView = (ImageView)param;
                
                String showUrl = (String)imageView.getTag();
                
                // A recycled row may now be tagged with a different url, so a late result for the
                // old url is dropped.
                if(!url.equals(showUrl)) {
                    return;
                }
                
                Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
                imageView.setImageBitmap(bitmap);
            }
        };
        // The ImageView goes in as the callback param, and onFail and onDone read it back from
        // there.
        _headWebCache.get(url, getCallback, imageView, false);
        
    }
        
    private class ViewHolder {
		ImageView iconImg;
		TextView nameTxt;
		TextView numTxt;
		TextView ownerTxt;
	}
}
