/*
 * Adapter that draws one row per person from the list it is given, a list the activity shares and
 * refills. Each row shows the avatar, level badge, name, age and sign. When the person has a
 * usable location, the row also shows the address and a distance to the viewer's location, which
 * is set through setCurrentLocation. Avatars load asynchronously through a web cache keyed by icon
 * URL, and rows reuse their views through a ViewHolder held in the view's tag.
 */
package com.obrabex.apps.guimiquan.find.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.List;

public class CitySocialListAdapter extends BaseAdapter {

	/**
	 * The caller's own list, so changes made by the activity show after a notify call.
	 */
	private List<SocialPersonData> _list;
	private WebCache _headWebCache;
	/**
	 * Viewer position used for distances; when it is null the distance text is left empty.
	 */
	private VLocation _currentLocation;
	private Context _context;
	
	CitySocialListAdapter(Context context, List<SocialPersonData> list, VLocation currentLocation) {
		_headWebCache	= WebCacheCfg.getInstance().getWebCache(context, "type_cache_user_head_img");
		_context		= context;
		_list			= list;
		setCurrentLocation(currentLocation);
	}
	
	public void setCurrentLocation(VLocation location) {
	    _currentLocation	= location;
	}
	
	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView	= LayoutInflater.from(_context).inflate(R.layout.item_city_social, parent, false);
			
			ViewHolder holder	= new ViewHolder();
			holder.iconImg		= (ImageView) convertView.findViewById(R.id.item_city_social_img);
			holder.nameTxt		= (TextView) convertView.findViewById(R.id.item_city_social_txt_name);
			holder.distanceTxt	= (TextView) convertView.findViewById(R.id.item_city_social_txt_distance);
			holder.ageTxt		= (TextView) convertView.findViewById(R.id.item_city_social_txt_age);
			holder.locImg		= (ImageView) convertView.findViewById(R.id.item_city_social_img_loc);
			holder.addressTxt	= (TextView) convertView.findViewById(R.id.item_city_social_txt_address);
			holder.signTxt		= (TextView) convertView.findViewById(R.id.item_city_social_txt_sign);
			holder.iconImgMark	= (ImageView) convertView.findViewById(R.id.item_city_social_img_mark);
			
			convertView.setTag(holder);
		}
		
		// New and recycled rows both take their holder from the tag, so initView sets every field
		// again.
		ViewHolder holder		= (ViewHolder) convertView.getTag();
		SocialPersonData data	= (SocialPersonData) getItem(position);
		initView(holder, data);
		
		return convertView;
	}
	
	private void initView(ViewHolder holder, SocialPersonData data) {
		showHeadImage(holder.iconImg, data.getIconUrl());
		
		holder.iconImgMark.setImageResource(UserLevel.getLevImageSourse(data.getLevel()));
		
		holder.nameTxt.setText(data.getName());
		
		// A negative age hides the field, while 0, the SocialPersonData default, is still shown.
		if (data.getAge() < 0) {
			holder.ageTxt.setVisibility(View.GONE);
		} else {
			holder.ageTxt.setVisibility(View.VISIBLE);
			holder.ageTxt.setText(data.getAge() + "岁");
		}
		
		String signString	= data.getSign();
		if (signString == null || signString.length() <= 0) {
			// INVISIBLE rather than GONE keeps the sign's space in the layout.
			holder.signTxt.setVisibility(View.INVISIBLE);
		} else {
			holder.signTxt.setVisibility(View.VISIBLE);
			holder.signTxt.setText(data.getSign());
		}
		
		if (data.getLocEnable()) {
		    holder.locImg.setVisibility(View.VISIBLE);
		    holder.addressTxt.setText(data.getLocAddress());
		    
		    if (_currentLocation != null) {
    		    double distanceTmp	= data.getDistanceString(_currentLocation.getLat(), _currentLocation.getLon());
    		    // Distances over 100 hide the label. Otherwise the value is cut, not rounded, to
    		    // one decimal: 3.47 gives 34.7, then int 34, then 3.4 with a kilometre suffix.
    		    // 0.83 becomes 0.8 and so gets the within-1.0 text.
    		    if (distanceTmp > 100) {
    		        holder.distanceTxt.setVisibility(View.GONE);
    		    } else {
        		    // keep one decimal place
        		    distanceTmp			= (int)(distanceTmp * 10) / 10.0;
        		    holder.distanceTxt.setVisibility(View.VISIBLE);
        		    String distanceInfo	= "";
        		    if (distanceTmp <= 1) {
        		        distanceInfo	= "1.0公里以内";
        		    } else {
        		        distanceInfo	= distanceTmp + "公里";
        		    }
        		    holder.distanceTxt.setText(distanceInfo);
    		    }
		    } else {
		        // Without a viewer location only the text is cleared; the label keeps its last
		        // visibility.
		        holder.distanceTxt.setText("");
		    }
		} else {
		    holder.locImg.setVisibility(View.GONE);
		    holder.distanceTxt.setText("");
            holder.addressTxt.setText("");
		}
	}
	
	private void showHeadImage(ImageView view, final String iconUrl) {
		// Clears the recycled image first so an old avatar is not shown while the new one loads,
		// then tags the view with the URL it now expects.
		view.setImageBitmap(null);
		view.setTag(iconUrl);
		_headWebCache.get(iconUrl, new WebCache.GetCallback() {
			
			@Override
			public void onProgress(String url, int persent, Object param) {
			}
			
			@Override
			public void onFail(String url, int errCode, Object param) {
			}
			
			@Override
			public void onDone(String url, File f, Object param) {
				// The view comes back as the param passed below. If its tag is no longer this
				// call's iconUrl object, the row was rebound to another person and this late image
				// is dropped.
				if (((ImageView)param).getTag() != iconUrl) {
					return;
				}
				Bitmap bitmap	= BitmapUtil.getSuitableBitmap(f);
				((ImageView)param).setImageBitmap(bitmap);
			}
		}, view, false);
	}

	private class ViewHolder {
		private ImageView	iconImg;
		private ImageView	iconImgMark;
		private TextView	nameTxt;
		private TextView	distanceTxt;
		private TextView	ageTxt;
		private TextView	signTxt;
		private ImageView   locImg;
		private TextView    addressTxt;
	}
}
