/*
 * Two-step province-then-city picker built from "hometown.json" through GetAddressUtil; it returns
 * the choice as result extras under the three public keys. addressList is shared by the adapter
 * and the click handler and holds either provinces or the chosen province's cities, depending on
 * isCityChoose. Swapping the list and calling notifyDataSetChanged redraws it. Back returns from
 * the city step to provinces, and from the province step it cancels.
 */
package com.obrabex.apps.guimiquan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.GetAddressUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

public class GetAddressInfoActivity extends BaseActivity{

	private TextView  _title;
	private ProvinceAdapter _adapter;
	/**
	 * Replaced rather than edited; the adapter reads whichever list is current.
	 */
	List<String> addressList = null;
	boolean isCityChoose = false;
	/**
	 * Set in the province step; city is only set in the city step.
	 */
	String province = null;
	String city = null;
	
	public static final String SELECTED_ADDRESS_BACK_KEY_CODE = "code";
	public static final String SELECTED_ADDRESS_BACK_KEY_PROVINCE = "province";
	public static final String SELECTED_ADDRESS_BACK_KEY_CITY = "city";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_info);
		
		
		final GetAddressUtil location = new GetAddressUtil(this, "hometown.json");
		
		addressList = location.getProvinceList();
		// A null province list shows an error tip and closes the activity before any view is
		// wired.
		if(addressList == null || addressList.size()<0){
			Tip.show(this, "获取数据错误，请重试~");
			finish();
			return;
		}
		ImageButton back = (ImageButton) findViewById(R.id.address_info_title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SwitchLogger.e("tag","isCityChoose:"+isCityChoose);
				// In the province step, back cancels; in the city step, it reloads the province
				// list and stays open.
				if(!isCityChoose){
					setResult(RESULT_CANCELED);
					finish();
				}else{
					isCityChoose = false;
					_title.setText("选择省份");
					addressList = location.getProvinceList();
					_adapter.notifyDataSetChanged();
				}
			}
		});
		
		// Found after the back listener is installed; that listener only reads it when clicked, by
		// which time it is set.
		_title = (TextView) findViewById(R.id.address_info_title_txt);
		
		final ListView listView = (ListView) findViewById(R.id.listview);
		_adapter = new ProvinceAdapter();
		listView.setAdapter(_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if(!isCityChoose){
					
					province = addressList.get(arg2);
					//获取城市
					addressList = location.getCityList(addressList.get(arg2));
					SwitchLogger.d("tag", "addressList.size"+addressList.size());
					// With one city the picker finishes without a second step. If that city's name
					// differs from the province, it is returned with its own code; if it equals
					// it, for example province X with cities [X], city is "" and the code comes
					// from the province name.
					if(addressList.size()==1){
						//如果里面只有一个地址，省份名称和地级市名称一样，则表明是直辖市
						Intent intent = new Intent();
						intent.putExtra(SELECTED_ADDRESS_BACK_KEY_PROVINCE, province);
						if(!addressList.get(0).equals(province)){
							intent.putExtra(SELECTED_ADDRESS_BACK_KEY_CITY,addressList.get(0));
							intent.putExtra(SELECTED_ADDRESS_BACK_KEY_CODE, location.getCode(addressList.get(0)));
							SwitchLogger.d("tag","return province:"+province+",city:"+addressList.get(0)+",code:"+location.getCode(addressList.get(0)));
						}else{
							intent.putExtra(SELECTED_ADDRESS_BACK_KEY_CITY,"");
							intent.putExtra(SELECTED_ADDRESS_BACK_KEY_CODE, location.getCode(province));
							SwitchLogger.d("tag","return province:"+province+",code:"+location.getCode(province));
						}
						setResult(RESULT_OK, intent);
						SwitchLogger.d("tag","province:"+province+",city:"+city);
						finish();
						return;
						
					}else{
						// With several cities the list is redrawn, scrolled to the top and
						// switched to city mode.
						_adapter.notifyDataSetChanged();
						listView.setSelection(0);
						isCityChoose = true;
						_title.setText("选择城市");
					}
					
				}else{
					//确认地址完成,生成返回结果
					city = addressList.get(arg2);
					// The returned code is looked up by the city name.
					Intent intent = new Intent();
					intent.putExtra(SELECTED_ADDRESS_BACK_KEY_PROVINCE, province);
					intent.putExtra(SELECTED_ADDRESS_BACK_KEY_CITY, city);
					intent.putExtra(SELECTED_ADDRESS_BACK_KEY_CODE, location.getCode(city));
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
		});
	}
	
	/**
	 * getCount and getView read the field on every call, so replacing addressList and notifying is
	 * enough to switch lists.
	 */
	class ProvinceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A new row stores itself as its tag, so a recycled row resolves to the same view; the
			// text is set on every call.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_addressinfo, null);
				convertView = view;
				convertView.setTag(view);
			}else{
				view = (View)convertView.getTag();
			}
			TextView text = (TextView) view.findViewById(R.id.item_address_city);
			text.setText(addressList.get(position));
			
			return convertView;
		}
		
	}

}
