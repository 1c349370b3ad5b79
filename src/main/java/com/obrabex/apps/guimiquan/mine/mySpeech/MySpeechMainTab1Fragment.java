/*
 * Sets up the shared list screen to show the current user's own threads. setData gives
 * CommonListFragment the request code, the thread-list endpoint and an empty parameter map.
 * initData shows cached rows and then starts a refresh. A long press on a row opens
 * MySpeechPostDialog with a RefreshListener that reloads the list. The empty state offers a retry
 * and a button that opens the posting screen, and results from the detail screen go back to the
 * base class under the "mainEntity" key.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonListFragment;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.mine.myCollection.RefreshListener;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的发言：帖子列表
 * 
 */
public class MySpeechMainTab1Fragment extends CommonListFragment {
    
	private MySpeechPostAdapter postAdapter;
	private SharePopupWindow popupWindow;
	
	@Override
	protected void setData(Bundle savedInstanceState){
		int reqCode = 14;
		String api = new StringBuilder().append(ServerCfg.HOST).append("/mobi/v5/my/thread_list.json").toString();
		
		Map<String, String> params = new HashMap<String, String>();
		// Per-user value on the base class, taken from the account uid and set before
		// super.setData runs; getAccount() must return an account here.
		deadListNameAdd = new LoginBusiness(getActivity()).getAccount().getUid();
        super.setData(reqCode, api, false,params);
        // One share popup is created per setup and shared by every long-press dialog this fragment
        // opens.
        popupWindow = new SharePopupWindow(getActivity(), null, "2", "v190_postShare");

	}
	
	@Override
    protected void initData(){
		// Cached rows are shown before dataRefresh, so the list already has content while the
		// request runs.
		lockFistPullDown();
		super.initData();
		
		showCache();//显示来自缓存的数据
		dataRefresh();
		showRefreshView();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Every result goes through both the base handling and returnMainEntity, read under the
	    // same "mainEntity" key that the detail screen is opened with.
	    super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
    }
	
	@Override
	protected void setAdapter(BaseAdapter adapter) {
		// The adapter argument is not used. The post adapter is built over getDataList(), the same
		// list the long-press handler indexes.
		postAdapter = new MySpeechPostAdapter(getActivity(), getDataList());
		super.setAdapter(postAdapter);
	}

	@Override
	protected void setOnItemLongListener(AdapterView.OnItemLongClickListener listener) {
		
		final RefreshListener refreshListener = new RefreshListener() {
			
			@Override
			public void onRefresh() {
				dataRefresh();
			}
		};
		
		AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used directly as the data index, and only the upper bound is
				// checked against the list size.
				if (position < getDataList().size()) {
					MySpeechPostDialog menuDialog = new MySpeechPostDialog(getActivity(), getDataList().get(position),refreshListener,popupWindow);
					menuDialog.show();
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		};
		super.setOnItemLongListener(itemLongClickListener);
	}
	
	@Override
	protected void setBackLayout(CommonLoadingBackBase backLayout,boolean hasData) {
		
		CommonLoadingBackDefault commonLoadingBackDefault = new CommonLoadingBackDefault(getActivity(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dataRefresh();
			}
		});
		// This listener is for the empty list. It opens PostIndexActivity only through the
		// Runnable handed to goPostGms.
		commonLoadingBackDefault.setNullTipsShow("暂无内容，点击发帖", "点击发帖", new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				FunctionControlBusiness.getInstance().goPostGms(getActivity(), new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(getActivity(), PostIndexActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP brings an existing PostIndexActivity to the
						// front and closes the activities above it instead of stacking a second
						// copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getActivity().startActivity(intent);
					}
				});
			}
		});
		// true is passed as hasData whatever value this method was given.
		super.setBackLayout(commonLoadingBackDefault, true);
	}

}
