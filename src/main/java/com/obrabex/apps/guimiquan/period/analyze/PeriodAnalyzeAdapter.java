/*
 * Builds the history list rows for the period analysis screen, one row per PeriodEntity, reusing
 * recycled row views through a tagged holder. The shared outer context is read when each holder
 * inflates its layout and again on every colour change, so it must be set before the list asks for
 * views. The last row always gets the content text colour and every other row the description
 * colour, which in the analysis activity singles out the appended average row.
 */
package com.obrabex.apps.guimiquan.period.analyze;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

import java.util.List;

public class PeriodAnalyzeAdapter extends BaseAdapter{
    
    public Context context = null;
    
    private List<PeriodEntity> entities = null;
    
    /**
     * Private and unused, so callers must use the two-argument constructor.
     */
    @SuppressWarnings("unused")
    private PeriodAnalyzeAdapter(){
        
    }
    
    public PeriodAnalyzeAdapter(Context context,List<PeriodEntity> entities){
        this.context    = context;
        this.entities   = entities;
    }

    @Override
    public int getCount() {
        // A null list passed to the constructor would throw here, as the adapter never checks it.
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemAnalyzeView itemAnalyzeView = null;
        if( convertView == null ){
            itemAnalyzeView = new ItemAnalyzeView();
            convertView = itemAnalyzeView.view;
            convertView.setTag(itemAnalyzeView);
        }else{
            itemAnalyzeView = (ItemAnalyzeView)convertView.getTag();
        }
        // Only the final position matches, for example position 4 of five entities, because 4 + 1
        // == 5.
        if( entities.size() == (position + 1) ){
            itemAnalyzeView.hideLindText();
        }else{
            itemAnalyzeView.showLineText();
        }
        PeriodEntity entity = entities.get(position);
        itemAnalyzeView.beginText.setText(entity.getPeriodBegin());
        // Ints are turned into strings because TextView.setText(int) would treat the number as a
        // string resource id.
        itemAnalyzeView.durationText.setText(entity.getPeriodDuration() + "");
        itemAnalyzeView.cycleText.setText(entity.getPeriodCycle() + "");
        return convertView;
    }
    
    private class ItemAnalyzeView{
        public View view        = null;
        public TextView beginText       = null;
        public TextView durationText    = null;
        public TextView cycleText       = null;
        public TextView lineText        = null;
        
        public ItemAnalyzeView(){
            // Inflated without a parent, so the ListView supplies its own layout parameters when
            // the row is attached.
            view        = LayoutInflater.from( context ).inflate( R.layout.item_period_analyze, null );
            beginText   = (TextView)view.findViewById( R.id.item_analyze_begin );
            durationText= (TextView)view.findViewById( R.id.item_analyze_duration );
            cycleText   = (TextView)view.findViewById( R.id.item_analyze_cycle );
            lineText    = (TextView)view.findViewById( R.id.item_analyze_line );
        }
        
        void hideLindText(){
            // Colour is set on all three texts on every bind, because a recycled row keeps
            // whatever colour it last had.
            int textColor = context.getResources().getColor( R.color.text_color_content );
            beginText.setTextColor( textColor );
            durationText.setTextColor( textColor );
            cycleText.setTextColor( textColor );
        }
        
        void showLineText(){
            int textColor = context.getResources().getColor( R.color.text_color_desc );
            beginText.setTextColor( textColor );
            durationText.setTextColor( textColor );
            cycleText.setTextColor( textColor );
        }
    }
}
