/*
 * Base for two-tab screens: a title bar with back and optional action buttons over a ViewPager
 * paired with a RadioGroup. onCreate inflates the layout, wires the title bar with defaults, asks
 * the subclass to build its fragments through initFragment, and then binds pager and tabs with
 * SlippingFragment. Subclasses must hand their fragments to setFragment inside initFragment,
 * because init reads the list right after. Activity results are passed on to every fragment.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.slipping.SlippingFragment;

import java.util.ArrayList;

public abstract class CommonTabListActivity extends BaseActivity implements View.OnClickListener{
  
    private ViewPager viewPager = null;  
    private RadioGroup radioGroup = null;
    private ImageButton backBtn;
    private ImageButton postBtn;
    private TextView title;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.common_tab_activity_new);  
        // Default wiring with a placeholder title and no action icon; subclasses may call
        // initViews again with real values.
        initViews("title",0);
        initFragment();
        init();
    }
    
    protected void initViews(String titleString,int menuSourseId){
    	radioGroup = (RadioGroup) findViewById(R.id.common_tab_slipping);
    	viewPager = (ViewPager) findViewById(R.id.common_tab_viewpager_slipping);
    	backBtn = (ImageButton) findViewById(R.id.common_tab_title_btn_back);
    	postBtn = (ImageButton)findViewById(R.id.common_tab_title_btn_post);
    	title = (TextView) findViewById(R.id.common_tab_title);
    	// A resource id of 0 means "no action button" and hides it; any other id is used as its
    	// icon.
    	if (menuSourseId == 0) {
    		postBtn.setVisibility(View.GONE);
		}else {
			postBtn.setImageResource(menuSourseId);
			postBtn.setVisibility(View.VISIBLE);
		}
    	title.setText(titleString);
    	// All three title views send clicks to onClick, which handles only the back button here,
    	// so subclasses can override it for the others.
    	postBtn.setOnClickListener(this);
    	backBtn.setOnClickListener(this);
    	title.setOnClickListener(this);
    }
    
    /**
     * Replaces the list instead of copying it, so the caller's list is the one used by init and
     * onActivityResult.
     */
    protected void setFragment(ArrayList<Fragment> fragments){
    	this.fragments = fragments;
    }
    
    protected void setSourse(String text1,String text2,int iconNormal1,int iconSelected1,int iconNormal2 ,int iconSelected2){
    	// Uses white for unselected text and the ARGB value 0xFFF23469 for selected text.
    	setSourse(text1, text2, iconNormal1, iconSelected1, iconNormal2, iconSelected2, Color.WHITE, 0xFFF23469);
    }
    
    protected void setSourse(String text1,String text2,int iconNormal1,int iconSelected1,int iconNormal2 ,int iconSelected2,int textColorNormal,int textColorSelected){
    	final TextView textView1 = (TextView) findViewById(R.id.common_tab1_text);
    	final TextView textView2 = (TextView) findViewById(R.id.common_tab2_text);
    	final ImageView tabImage1 = (ImageView) findViewById(R.id.common_tab1_icon);
    	final ImageView tabImage2 = (ImageView) findViewById(R.id.common_tab2_icon);
    	
    	textView1.setText(text1);
    	textView2.setText(text2);
    	// Copies into final locals so the anonymous listener below can capture them.
    	final int textColorNormal_ = textColorNormal;
    	final int textColorSelected_ = textColorSelected;
    	final int iconNormal1_ = iconNormal1;
    	final int iconSelected1_ =iconSelected1;
    	final int iconNormal2_ = iconNormal2;
    	final int iconSelected2_ = iconSelected2;
		// Only tab changes recolor the labels and swap icons, so both start with whatever the
		// layout sets until the first check change.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.common_tab_btn1:
					textView1.setTextColor(textColorSelected_);
					textView2.setTextColor(textColorNormal_);
					tabImage1.setImageResource(iconSelected1_);
					tabImage2.setImageResource(iconNormal2_);
				
					break;
				case R.id.common_tab_btn2:
					textView1.setTextColor(textColorNormal_);
					textView2.setTextColor(textColorSelected_);
					tabImage1.setImageResource(iconNormal1_);
					tabImage2.setImageResource(iconSelected2_);
				
					break;

				default:
					break;
				}
			}
			
		});
    }

    
    /**
     * Must build the pages and pass them to setFragment; it runs after initViews and before init.
     */
    protected abstract void initFragment();
  

    private void init(){  
      
        // Pairs the fragment list with the pager and radio group so swiping and tab selection stay
        // in sync.
        SlippingFragment slippingFragment = new SlippingFragment(this, fragments);  
        slippingFragment.initFragment(viewPager, radioGroup);  
    }  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to all fragments, so each fragment must check requestCode itself.
		for (int i = 0; i < fragments.size(); i++) {
			fragments.get(i).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_tab_title_btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	
}
