/*
 * Shop channel home screen listing business categories read from the backend extended config, with
 * a back button, a post button and an announcement link. onCreate wires the clicks, requests the
 * config asynchronously, and on first visits shows a tip dialog until the user confirms it. When
 * the config arrives, each category becomes a PostTypeChooseEntity in chooseEntities. The inner
 * adapter renders that list, and a tapped row opens ShopChannelCommonActivity with that category's
 * id and name. The post button hands off to ShopAddPostLogic with no category.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.extent.BackendCfgExtent;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostTypeChooseEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimishuo.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopChannelActivityV2 extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
    /**
     * Filled only by the config success callback, which appends and never clears, so the order
     * here is the order of categoryList.
     */
    private List<PostTypeChooseEntity> chooseEntities = new ArrayList<PostTypeChooseEntity>();;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_shop_channel_index_v2);
	        initView();
	        load();
	        // The tip dialog is shown right away; the list is filled whenever the config callback
	        // fires, independent of this dialog.
	        showFirstTipsShopActivity();
	    }


	private void initView() {
		findViewById(R.id.shop_channel_index_v2_title_btn_back).setOnClickListener(this);
		findViewById(R.id.shop_channel_index_v2_imgbtn).setOnClickListener(this);
		findViewById(R.id.shop_channel_index_v2_txt_announcement).setOnClickListener(this);
		 mListView = (ListView) findViewById(R.id.shop_channel_index_v2_listview);
	}

    @Override
    protected void onResume() {
        super.onResume();
        MtaNewCfg.count(this,"v180_taohuo_pv");
    }

	 /**
	  * The preference flag is cleared only in onOk, so the tip appears on every entry until the
	  * user presses OK. No cancel label is passed and the dialog is not cancelable, so OK is the
	  * only way out.
	  */
	 private void showFirstTipsShopActivity() {
	    final SharedPerferencesUtils utils = SharedPerferencesUtils.initPerferencesUtils(this);
	    boolean show = utils.getTaohuoShowDialog();
	    if(show){
	    String content = getString(R.string.gms_shop_first_enter_tips);
	    String okBtn = getString(R.string.ok);
	    GmqAlertDialog alertDialog =  new GmqAlertDialog(this, content,okBtn,null, new GmqAlertDialog.Callback() {
	        @Override
	        public boolean onOk() {
	        	utils.setTaohuoShowDialog(false);
	            return false;
	        }

	        @Override
	        public void onCancel() {
	        }
	    });
	    alertDialog.setCancelble(false);
	    alertDialog.show();
	    }
	}
	
	
	
	/**
	 * On success the config is cast to BackendCfgExtent, so TYPE_CFG_EXTENT must yield that type.
	 * Each category's id and name are copied in order, then the list is bound. On failure only an
	 * error tip is shown and the list stays unbound.
	 */
	private void load(){
		    BackendCfgCenter.Callback callback = new BackendCfgCenter.Callback() {
	            @Override
	            public void onSucc(int businessCode, IBackendCfg backendCfg) {
	            	BackendCfgExtent  bce = (BackendCfgExtent)backendCfg;
	            	List<BackendCfgExtent.Category> list = bce.getBusiness().categoryList;
	            	for (Iterator<BackendCfgExtent.Category> iterator = list.iterator(); iterator.hasNext();) {
	                    BackendCfgExtent.Category category = iterator.next();
	                    chooseEntities.add(new PostTypeChooseEntity(category.id,category.name));
	                   }
	                setListView();
	            }

	            @Override
	            public void onFail(int businessCode) {
	                GmsDataMaker.showConnectedErrorTip(ShopChannelActivityV2.this);

	            }
	        };
	        // business category config
	        BackendCfgCenter.getInstance(this).get(BackendCfgCenter.TYPE_CFG_EXTENT, callback);
	}

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.shop_channel_index_v2_title_btn_back:
                finish();
                break;

            //发布按钮
            case R.id.shop_channel_index_v2_imgbtn:
                // Login is checked here, so the statistic event is counted only for logged-in
                // users. publishPostBusiness gets a null classId and false topic and channel
                // flags, so the post screen gets no category.
                LoginBusiness loginBusiness = new LoginBusiness(this);
                if(loginBusiness.isLogon()){
                    MtaNewCfg.count(this, "v180_post_button", "button_taohuo");
                    ShopAddPostLogic.initShopAddPostLogic().publishPostBusiness(this,null,false,null,false);
                }else{
                    loginBusiness.showLoginDialog(null);
                }

                break;

            //公告栏
            case R.id.shop_channel_index_v2_txt_announcement:
                MtaNewCfg.count(this, "v180_taohuo_notice");
                String h5Title = getString(R.string.shopping_post_explain);
                // Opens the business notice page in the in-app H5 screen, titled with the shopping
                // post explanation string.
                Intent intent = new Intent(ShopChannelActivityV2.this, H5Activity.class);
                intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.BUSINESS_NOTICE_URL);
                intent.putExtra(H5Activity.INTENT_TITLE,h5Title);
                startActivity(intent);

                break;

        }
    }
    
	 /**
	  * Each call binds a new adapter over chooseEntities, and the click listener reads that same
	  * list by position, so adapter positions and list indexes always match.
	  */
	 private void setListView() {
        if (chooseEntities.size() >= 0) {
            this.mListView.setVisibility(View.VISIBLE);
            this.mListView.setAdapter(new ShopChannelListViewAdapter());
            this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PostTypeChooseEntity entity = chooseEntities.get(position);
                    startActivity(new Intent(ShopChannelActivityV2.this, ShopChannelCommonActivity.class)
                            .putExtra("classId", entity.id).putExtra("name", entity.name));
                }
            });
        }
    }
	    
	 /**
	  * Reads the outer chooseEntities list directly and uses the list index as the item id.
	  */
	 private class ShopChannelListViewAdapter extends BaseAdapter{
		 @Override
	        public int getCount() {
	            return chooseEntities.size();
	        }

	        @Override
	        public PostTypeChooseEntity getItem(int position) {
	            return chooseEntities.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            TextView textView ;
	            // Rows are recycled: on first inflation the TextView is kept as the row's tag, so
	            // reused rows skip findViewById.
	            if(convertView == null){
	            	convertView = LayoutInflater.from(ShopChannelActivityV2.this).inflate(R.layout.item_listview_shop_channel,null);
	            	textView = (TextView) convertView.findViewById(R.id.shop_channel_index_v2_txt);
	                convertView.setTag(textView);
	            }else{
	            	textView = (TextView) convertView.getTag();
	            }
	            textView.setText(getItem(position).name);
	            // The left icon is the entity's sourseId_icon_pic resource, and the right side
	            // always shows the gray arrow. Passing 0 leaves top and bottom empty, and a left
	            // value of 0 shows no left icon.
	            int left = getItem(position).sourseId_icon_pic;
	            textView.setCompoundDrawablesWithIntrinsicBounds(left, 0, R.drawable.arrow_gray_big, 0);
	            return convertView;
	        }
	 }
}
