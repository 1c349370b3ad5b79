/*
 * Reads every recorded period from the PeriodModel singleton and turns each into a row with a
 * zero-padded year-month-day start date, its cycle length and its duration. It then appends one
 * average row and binds the list to a PeriodAnalyzeAdapter. When there is no record, the list is
 * hidden and the no-data text is shown instead.
 */
package com.obrabex.apps.guimiquan.period.analyze;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.model.VPeriod;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class PeriodAnalyzeIndexActivity extends BaseActivity {
    
    private TextView analyzeNoDataText   = null;
    
    private ListView analyzeList     = null;
    
    private PeriodAnalyzeAdapter adapter    = null;
    
    private List<PeriodEntity> entities = null; 
    
    private ImageButton backBtn = null;
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_period_analyze);
        
        analyzeNoDataText= (TextView)findViewById(R.id.period_analyze_no_data);
        analyzeList      = (ListView) findViewById( R.id.period_analyze_history_list );
        backBtn = (ImageButton)findViewById( R.id.period_analyze_title_btn_back );
        initData();
        backClick();
    }        
    
    private void initData(){
        PeriodModel model = PeriodModel.getInstance();
        // init(this) runs before getAllRecordPeriod, and the model needs its context before it is
        // queried.
        model.init(this);
        List<VPeriod> vList = model.getAllRecordPeriod();
        if( vList != null && vList.size() > 0 ){
            entities = new ArrayList<PeriodEntity>();
            int len = vList.size();
            for( int i = 0; i < len ; i++ ){
                VPeriod period = vList.get(i);
                VDate date = period.getStartDate();
                String month = "";
                // Pads a single digit: month 3 becomes "03", while 11 stays "11".
                if( date.getMonth() < 10 ){
                    month = "0" + date.getMonth();
                }else{
                    month = date.getMonth() + "";
                }
                String day = "";
                if( date.getDay() < 10 ){
                    day = "0" + date.getDay();
                }else{
                    day = date.getDay() + "";
                }
                // Argument order is begin, cycle, duration, matching the PeriodEntity constructor.
                PeriodEntity entity = new PeriodEntity( date.getYear() + "-" + month + "-" + day, period.getCyclePeriod(), period.getDuration() );
                entities.add(entity);
            }
            SwitchLogger.d("PeriodAnalyzeIndexActivity", " 数据大小：" + entities.size() );
            if( entities.size() <= 0 ){
                showNoDataTips();
                return;
            }
            // The totals use every record before the average row is added, so the average never
            // counts itself.
            int totalPeriod = 0;
            int totalCycle  = 0;
            for( int i = 0; i < entities.size(); i++ ){
                PeriodEntity entity = entities.get(i);
                totalPeriod += entity.getPeriodDuration();
                totalCycle  += entity.getPeriodCycle();
            }
            // Integer division truncates: cycles of 28 and 31 total 59, and 59 / 2 gives 29. The
            // row is labelled "平均" in the date column.
            PeriodEntity entity = new PeriodEntity( "平均", totalCycle / entities.size() ,totalPeriod / entities.size() );
            entities.add(entity);
            adapter = new PeriodAnalyzeAdapter( this , entities );
            analyzeList.setAdapter(adapter);
        }else{
            showNoDataTips();
        }
    }
    private void showNoDataTips(){
        // GONE rather than INVISIBLE, so the empty list takes no space above the tip.
        analyzeList.setVisibility( View.GONE );
        analyzeNoDataText.setVisibility( View.VISIBLE );
    }
    
    private void backClick(){
        backBtn.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
}
