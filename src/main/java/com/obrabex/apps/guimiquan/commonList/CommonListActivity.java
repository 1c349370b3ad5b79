/*
 * Loads a pageable list of MainEntity items from a server endpoint into a pull-to-refresh list,
 * and keeps a DeadList cache alongside it. A subclass implements setData() and calls one of the
 * setData overloads, which builds the list, cache, adapter and click listener. After that, pulling
 * down runs dataRefresh, which replaces the list, and reaching the bottom runs dataGetMore, which
 * appends to it. Both requests parse through doParseFunction, record the "track" cursor in track
 * mode, and then switch between the list and a placeholder layout depending on whether dataList is
 * empty.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class CommonListActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Default endpoint, used by the four-argument setData overload.
	 */
	public static final String PHP_STREAM_THREADS_LIST	= ServerCfg.HOST+ "/mobi/v7/stream/threads_list.json";
	
	/**
	 * Matched against incoming results in returnMainEntity and handed to the item click listener.
	 */
	private int requestCode;
	/**
	 * Chooses the paging mode: the server's track cursor when true, the last item's id when false.
	 */
	private boolean isTrack;
	private Map<String, String> params;
	
	private ScrollListView listView;
	private BaseAdapter adapter;
	
	/**
	 * Cache that mirrors the list: replaced on refresh, appended on get-more, and copied into an
	 * empty dataList by showCache.
	 */
	private DeadList<MainEntity> deadList;
	
	protected TextView titleTxt;
	protected ImageButton menuButton;
	
	protected List<MainEntity> dataList;
	/**
	 * Cursor from the "track" field of the latest track-mode response; dataGetMore sends it, and
	 * dataRefresh always sends "".
	 */
	private String track 		= "";
	
	private String bottomText	= "";
	/**
	 * Suffix for the cache name, so two screens of the same class can keep separate caches; it
	 * only takes effect if set before setData builds the cache.
	 */
	protected String deadListNameAdd = "";
	
	private CommonLoadingBackBase backLayout;
	/**
	 * When false, showListView and hideListView do nothing, so the list stays visible while only
	 * the placeholder changes state.
	 */
	private boolean hideListView;
	
	private String php			= ""; 
	
	/**
	 * Becomes 1 once a header is added; it is passed to the click listener, which is built after
	 * addHeadView so it sees the final count.
	 */
	private int headViewNumber 	= 0;
	
	/**
	 * Read only inside initScrollListView, so lockFistPullDown must be called before setData to
	 * have any effect.
	 */
	private boolean lockFirstPullDown = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must exist before initView looks up views, and setData runs last because it
		// needs listView and backLayout.
		initLayout(R.layout.common_activity_new);
		
		this.initView();
		
		this.setData();
	}
	
	protected void initView() {
		
		titleTxt 		= (TextView)findViewById(R.id.common_activity_new_title_txt);
		menuButton 		= (ImageButton)findViewById(R.id.common_activity_new_title_btn_menu);
		ImageButton backButton 		= (ImageButton)findViewById(R.id.common_activity_new_title_btn_back);
		listView 		= (ScrollListView)findViewById(R.id.common_activity_new_scrollListView);
		
		RelativeLayout backLayoutContainer	= (RelativeLayout)findViewById(R.id.common_activity_new_back_layout_container);
		// Default placeholder; clicking it retries by calling dataRefresh, and it is registered
		// with hideListView set to true.
		CommonLoadingBackDefault setBackLayout = new CommonLoadingBackDefault(this, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dataRefresh();
			}});
		this.setBackLayout(setBackLayout, true);

		// The guard is there because setBackLayout can be overridden to store null.
		if(null != backLayout) {
			backLayoutContainer.addView(backLayout.getView());
		}
		
		if(null != titleTxt) titleTxt.setOnClickListener(this);
		
		if(null != backButton) backButton.setOnClickListener(this);

		if(null != menuButton) menuButton.setOnClickListener(this);
	}
	
	/**
	 * Needs initView to have run on a layout that contains the menu button, or menuButton is null
	 * here.
	 */
	protected void hideMenuBtn() {
		menuButton.setVisibility(View.GONE);
	}
	
	protected abstract void setData();
	/**
	 * A replacement layout must keep the view ids that initView and onClick look up.
	 */
	protected void initLayout(int layoutId) {
		setContentView(layoutId);
	}
	
	//导致的问题：如果未调用，则后面调用列表相关操作会空指针
	protected void setData(String php, boolean isTrack, String title, Map<String, String> params, int requestCode) {
		// No request is sent here: the list ends up hidden behind the placeholder in its
		// before-loading state until dataRefresh or showCache is called.
		this.php = php;
		this.params = params; 
		this.requestCode = requestCode;
		this.isTrack = isTrack;
		
		dataList = new ArrayList<MainEntity>();
		
		String deadListName = getClass().getName() + deadListNameAdd;
		deadList = new DeadList<MainEntity>(this, deadListName, 100, null);
		
		setBottomText(getResources().getString(R.string.scrollbottom_main));
		
		if(null != titleTxt) titleTxt.setText(title);
		
		// dataList must already exist, because the adapter and click listener receive this same
		// instance; later code updates it in place with clear and addAll so they never hold a
		// stale list.
		initScrollListView();
		
		if(null != backLayout) backLayout.beforeLoading();
		
		hideListView();
	}
	
	protected void setData(String title, Map<String, String> params, int requestCode, boolean isTrack) {
		
		setData(PHP_STREAM_THREADS_LIST, isTrack, title, params, requestCode);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.common_activity_new_title_btn_back:
			backClick();
			break;
		case R.id.common_activity_new_title_txt:
			titleClick();
			break;
		case R.id.common_activity_new_title_btn_menu:
			menuClick();
			break;
		default:
			break;
		}		
	}
	
	protected void titleClick() {
		this.moveToTop();
	}
	
	protected void backClick() {
		finish();
	}
	
	/**
	 * Signed-in users go through goPostGms with a task that opens PostIndexActivity using
	 * CLEAR_TOP; anyone else gets the login dialog.
	 */
	protected void menuClick() {
		LoginBusiness loginBusiness = new LoginBusiness(this);
		if (loginBusiness.isLogon()) {
			FunctionControlBusiness.getInstance().goPostGms(this, new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClass(CommonListActivity.this, PostIndexActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					CommonListActivity.this.startActivity(intent);					
				}
			});
		} else {
			loginBusiness.showLoginDialog(null);
		}
	}
	
	private void initScrollListView() {
		
		// A pull at the top reloads the first page, and a pull at the bottom fetches the next one.
		listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				dataRefresh();
			}
			
			@Override
			public void onBottomAction() {
				dataGetMore();
			}
		});
		
		// Hook for subclasses: passing null adds nothing, so headViewNumber stays 0.
		addHeadView(null);
		
		MainEntityItemClickListener clickListener = new MainEntityItemClickListener(this, dataList, headViewNumber, requestCode);
		
		setOnItemClickListener(clickListener);
		setOnItemLongListener(null);
		
		MainEntityAdapter adapter =  new MainEntityAdapter(this, dataList);
		// Hook that lets a subclass configure the adapter before it is attached.
		setMainEntityAdapterActivityType(adapter);
		setAdapter(adapter);
		
		if(lockFirstPullDown) {
			listView.lockPullDownUntilRequestBack();
		}
	}
	
	protected void addHeadView(View view) {
		if(view != null) {
			listView.getRefreshableView().addHeaderView(view);
			headViewNumber = 1;
		}
	}
	
	protected void setMainEntityAdapterActivityType(MainEntityAdapter adapter) {
		
	}
	
	/**
	 * A null listener is ignored and any existing listener is kept; setOnItemLongListener behaves
	 * the same way.
	 */
	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if(null != listener) {
			listView.getRefreshableView().setOnItemClickListener(listener);
		} 
	}
	
	protected void setOnItemLongListener(AdapterView.OnItemLongClickListener listener) {
		
		if(null != listener) {
			listView.getRefreshableView().setOnItemLongClickListener(listener);
		}
	}
	
	protected void setAdapter(BaseAdapter adapter) {
		
		if(null != adapter) {
			this.adapter = adapter;
			listView.getRefreshableView().setAdapter(adapter);
		}
	}
	
	protected void setBottomText(String bottomText) {
		
		if(null != bottomText) {
			this.bottomText = bottomText;
		}
	}
	
	/**
	 * Only stores the placeholder; initView is what adds its view to the container, so a later
	 * call never attaches it.
	 */
	protected void setBackLayout(CommonLoadingBackBase commonload, boolean hideListView) {
		this.hideListView = hideListView;
		backLayout = commonload;
	}
	
	/**
	 * Copies the cache in only when the list is empty, so cached entries are not added twice, then
	 * shows the list if the cache had any items.
	 */
	protected void showCache() {
		if(dataList.size() == 0) {
			dataList.addAll(deadList.getList());
		}
		
		layoutBeforeLoading();
		refresh();
	}
	
	/**
	 * Overwrites the cache with the current list; returnMainEntity changes only dataList, so this
	 * keeps the cache in step with it.
	 */
	protected void refreshCache() {
		
		deadList.clear();
		deadList.addAll(dataList);
	}
	
	protected void dataRefresh() {
		listView.onTopAction();
		if(dataList == null) {
			dataList = new ArrayList<MainEntity>();
		}
		
		layoutOnLoading();
		
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object object) {
				// Results that arrive after the activity started finishing are dropped, so the UI
				// of a closing screen is not touched.
				if( ! isFinishing() ) {
					dataRefreshSuccess((List<MainEntity>)object);
				}
			}

			@Override
			public void onError(int ret) {
				if( ! isFinishing() ) {
					dataRefreshFailed();
				}
			}

			@Override
			public Object doParse(JSONObject source) throws JSONException {
				
				// In track mode a response without "track" makes getString throw a JSONException.
				if (isTrack) {
					track = source.getString("track");
				} 
				return doParseFunction(source);
			}
		};
		
		if(isTrack) {
			// The first page is requested with an empty cursor in both modes.
			new CommonDataMaker().getTrackData(this, php, "", params, listener);
		} else {
			new CommonDataMaker().getBeforeIdData(this, php, "", params, listener);
		}
	}
	
	/**
	 * Override point for parsing; the result must be a List<MainEntity>, because onSuccess casts
	 * it to that type.
	 */
	protected List<MainEntity> doParseFunction(JSONObject source) throws JSONException {
		List<MainEntity> adds = MainParser.parseMainEntity(source);
		return adds;
	}
	
	/**
	 * Replaces both the list and the cache with the new page; the layout is switched afterwards,
	 * so an empty page leaves the placeholder in its success state.
	 */
	private void dataRefreshSuccess(List<MainEntity> adds) {
		dataList.clear();
		dataList.addAll(adds);
		deadList.clear();
		deadList.addAll(adds);
		
		layoutLoadingSuccess(adds);
		
		adapter.notifyDataSetChanged();
		listView.onTopActionSuccess(adds.size());
	}
	
	private void dataRefreshFailed() {
		layoutLoadingFailed();
		
        GmsDataMaker.showConnectedErrorTip(this);
        listView.onTopActionFailed();
	}
	
	private void dataGetMore() {
		listView.onBottomAction();
        if (dataList == null) {
            dataList = new ArrayList<MainEntity>();
        }
        layoutOnLoading();
        // For example, if the last item's id is "57", the request asks for items before "57"; an
        // empty list sends "".
        String beforeId="";
        if(dataList.size()>0){
        	beforeId=dataList.get(dataList.size()-1).getId();
        }
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object object) {
            	if( ! isFinishing() ) {
            		dataGetMoreSuccess((List<MainEntity>)object);
            	}
            }

            @Override
            public void onError(int ret) {
            	if( ! isFinishing() ) {
            		dataGetMoreFailed();
            	}
            }

			@Override
			public Object doParse(JSONObject source) throws JSONException {
				
				if (isTrack) {
					track = source.getString("track");
				} 
				
				return doParseFunction(source);
			}
        };

		// track mode pages with the server's track cursor, otherwise with the last item's id
		if(isTrack) {
			new CommonDataMaker().getTrackData(this, php, track, params, listener);
		} else {
			new CommonDataMaker().getBeforeIdData(this, php, beforeId, params, listener);
		}
	}
	
	/**
	 * Appends the page to both the list and the cache; an empty page changes neither, and its size
	 * of 0 is reported to the list view.
	 */
	private void dataGetMoreSuccess(List<MainEntity> adds) {
		dataList.addAll(adds);
		deadList.addAll(adds);
		
		layoutLoadingSuccess(adds);
		
		adapter.notifyDataSetChanged();
		listView.onBottomActionSuccess(adds.size());
	}
	
	private void dataGetMoreFailed() {
		layoutLoadingFailed();
		
		GmsDataMaker.showConnectedErrorTip(this);
		listView.onBottomActionFailed();
	}
	
	/**
	 * The four layout methods share one rule: a non-empty list is shown and the placeholder
	 * hidden; otherwise the list is hidden (when hideListView is set) and the placeholder enters
	 * the matching stage.
	 */
	private void layoutBeforeLoading() {
		if (dataList != null && dataList.size() > 0) {
			showListView();
            
            if(null != backLayout) backLayout.hideSelf();
        }
        else {
            hideListView();
            
            if(null != backLayout) backLayout.beforeLoading();
        }
	}
	
	private void layoutOnLoading() {
		if (dataList != null && dataList.size() > 0) {
			showListView();
            
            if(null != backLayout) backLayout.hideSelf();
        }
        else {
            hideListView();
            
            if(null != backLayout) backLayout.onLoading();
        }
	}
	
	private void layoutLoadingSuccess(List<MainEntity> adds) {
		if (dataList != null && dataList.size() > 0) {
			showListView();
            
            if(null != backLayout) backLayout.hideSelf();
        }
        else {
            hideListView();
            
            if(null != backLayout) backLayout.onLoadingSuccess(adds);
        }
	}
	
	private void layoutLoadingFailed() {
		if (dataList != null && dataList.size() > 0) {
			showListView();
            
            if(null != backLayout) backLayout.hideSelf();
        }
        else {
            hideListView();
            
            if(null != backLayout) backLayout.onLoadingFailed();
        }
	}
	
	private void showListView() {
		if(hideListView) listView.setVisibility(View.VISIBLE);
	}
	
	private void hideListView() {
		if(hideListView) listView.setVisibility(View.GONE);
	}
	
	/**
	 * The null check matters because showCache can call this before any adapter has been set.
	 */
	protected void refresh() {
		
		if(adapter != null) adapter.notifyDataSetChanged();
		
		listView.onRefreshComplete();
	}
	
    /**
     * Calls only the superclass, so a subclass that wants item updates must call returnMainEntity
     * itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Acts only on RESULT_OK with a matching request code and non-null data, and stops at the
     * first item with the same id and item type. For example, if that item is at index 3, the
     * returned entity goes back in at index 3, or is left out when the "deleteEntity" extra is
     * true.
     */
    protected void returnMainEntity(int requestCode, int resultCode, Intent data, String key) {
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode && data != null) {
    		Bundle bundle = data.getExtras();
    		MainEntity entity = (MainEntity) bundle.get(key);
    		boolean isDelete = data.getBooleanExtra("deleteEntity", false);
    		for( int i = 0; i < this.dataList.size(); i ++ ) {
    			MainEntity pojo = this.dataList.get(i);
    			if( pojo.getId().equals(entity.getId()) && pojo.getItemType() == entity.getItemType() ) {
    				this.dataList.remove(i);
    				
    				if(! isDelete) {
    					this.dataList.add(i, entity);
    				}
    				
    				if(null != this.listView) this.refresh();
    				break;
    			}
    		}
        } 
    }
    
    public List<MainEntity> getDataList() {
        return this.dataList;
    }
    
    /**
     * Scrolls the inner list view back to its first row; this is also what a title tap does.
     */
    public void moveToTop() {
    	if(null != listView) {
    		GmqUtil.listviewScrollToTop(listView.getRefreshableView());
    	}
    }
    
    /**
     * Takes effect only if it is called before setData.
     */
    public void lockFistPullDown() {
    	lockFirstPullDown = true;
    }
    
    /**
     * Makes the list's refresh indicator show; it does nothing if initView has not found the list
     * view.
     */
    public void showRefreshView() {
    	if(null != listView) {
        	SwitchLogger.d("ulex", "showRefreshView.........");
    		listView.setRefreshShow();
    	}
    }
}
