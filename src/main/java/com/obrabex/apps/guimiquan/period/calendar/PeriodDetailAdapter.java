/*
 * Draws the calendar grid cells from a list of PeriodDetailData, reusing cells through
 * PeriodDetailItemView tags. Each bind sets the top and bottom lines by position, then the today
 * marker, day text, type styling, selection background and the start, end or record icons. Every
 * visual property is reset before it is conditionally set, because a recycled cell keeps its
 * previous look.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

public class PeriodDetailAdapter extends BaseAdapter{
    
    private static final String TAG = PeriodDetailAdapter.class.getSimpleName();
    
	private List<PeriodDetailData> dataList = null;
	
	private Context _context = null;
	
	public PeriodDetailAdapter( Context context, List<PeriodDetailData> data ){
		this.dataList = data;
		_context = context;
	}
	
	/**
	 * Copies into the list given at construction instead of swapping the reference. It does
	 * nothing when either list is null and does not notify the view, so the grid changes only
	 * after notifyDataSetChanged.
	 */
	public void setData( List<PeriodDetailData> data ) {
		if( data != null && dataList != null ) {
			dataList.clear();
			dataList.addAll(data);
		}
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PeriodDetailItemView itemView = null;
		
		if( convertView == null ){
			itemView = new PeriodDetailItemView( _context );
			convertView = itemView.getView();
			convertView.setTag( itemView );
		}else{
			itemView = (PeriodDetailItemView)convertView.getTag();
		}
		//顶部处理
		if( position >= 0 && position <=6  ){
			itemView.showTopThick();
		}else{
			itemView.hiteTopThick();
		}
		//底部处理
        if( position >= (dataList.size() - 7) && position < dataList.size() ){
            itemView.showBottomLine();
        }else{
            itemView.hideBottomLine();
        }
		
		PeriodDetailData data = dataList.get( position );
		itemView.getToday().setVisibility( View.GONE );
		if( data.isToday() ){
            itemView.getToday().setVisibility( View.VISIBLE );
		}

		if( data.isUsed() ) {
			itemView.getDay().setText( "" + data.getDay() );
		} else {
		    itemView.getDay().setText("");
		}
		// Defaults to white text and an empty background so that a type 2 cell only changes the
		// colour and the other types only change the background.
		itemView.getDay().setTextColor( _context.getResources().getColor( R.color.white ));
		itemView.getDay().setBackgroundResource( R.drawable.empty );
		switch ( data.getType() ) {
		  case 1:
		      itemView.getDay().setBackgroundResource( R.drawable.ball_pink_sprit );
		      break;
		  case 2:
		      itemView.getDay().setTextColor( _context.getResources().getColor( R.color.period_easy_pregnancy ) );
		      break;
		  case 3:
		      itemView.getDay().setBackgroundResource( R.drawable.period_ovulate ); 
		      break;
		  case 4:
		      itemView.getDay().setBackgroundResource( R.drawable.ball_pink );
              break;
		  default:
		      itemView.getDay().setBackgroundResource( R.drawable.empty );
		      itemView.getDay().setTextColor( _context.getResources().getColor( R.color.green_normal ) );
		}

		if( data.isSelected() ){
		    SwitchLogger.d( TAG , "click view,position:" + position );
		    itemView.getContent().setBackgroundResource( R.drawable.period_calendar_selected  );
		    // A selected cell in the first seven overrides the thick top line chosen above with
		    // the normal line.
		    if( position < 7 ){
		      itemView.hiteTopThick();
		    }
		}else{
			// Clears the selection background left on a recycled cell.
			itemView.getContent().setBackgroundDrawable(null);
		}
		
		itemView.getLeftIcon().setVisibility( View.GONE );
		itemView.getRightIcon().setVisibility( View.GONE );
		
		// Start and end share the left icon, so when both are set only the start icon appears.
		if( data.isPeriodStart() ){
		    itemView.getLeftIcon().setVisibility( View.VISIBLE );
		    itemView.getLeftIcon().setBackgroundResource( R.drawable.period_start );
		}else if( data.isPeriodEnd() ){
		    itemView.getLeftIcon().setVisibility( View.VISIBLE );
		    itemView.getLeftIcon().setBackgroundResource( R.drawable.period_over );
		}
		if( data.isHasRecord() ){
			SwitchLogger.e( TAG, "set record visible" ); 
		    itemView.getRightIcon().setVisibility( View.VISIBLE );
		    itemView.getRightIcon().setBackgroundResource( R.drawable.period_record );
		}
		
		return convertView;
	}
}
