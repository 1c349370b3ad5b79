/*
 * Screen listing the account's blacklisted users, with pull-to-refresh at the top and load-more at
 * the bottom. onCreate wires the model, logic and adapter around one shared _itemList. It shows
 * cached entries if there are any, or a loading tip if not, then refreshes from the network. A top
 * refresh replaces the list and a bottom load appends the next page after the last uid. A
 * successful delete forces MBILModel to resync, then removes the entry locally. The tips view
 * switches between empty, error, loading and list states depending on whether _itemList has
 * entries.
 */
package com.obrabex.apps.guimiquan.mine.blackList;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.LinkedList;
import java.util.List;

public class MBLActivity extends BaseActivity {

	private static final String LOG_TAG=MBLActivity.class.getSimpleName();
	
	/**
	 * Page size requested for each top refresh or bottom load.
	 */
	private final static int EACH_GET_NUM=10;
	
	private LoginBusiness _loginBusiness=null;
	
	private MBLModel _model=null;
	private MBLAdapter _adpater=null;
	private MBLLogic _logic=null;
	/**
	 * Shared by reference with the adapter, so each change here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<MBLEntity> _itemList=null;
	
	private ScrollListView _listView=null;
	private PageDataTipsViewBusiness _dataTipsBusiness;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_blacklist);
		init();
		start();
	}
	
	private void init() {
		_loginBusiness=new LoginBusiness(this);
		_itemList=new LinkedList<MBLEntity>();
		_model=new MBLModel(MBLActivity.this, _loginBusiness);
		_logic=new MBLLogic(MBLActivity.this, _model, _loginBusiness);
		_adpater=new MBLAdapter(MBLActivity.this, _itemList, new MBLAdapter.Callback() {
			
			@Override
			public void onDeleteClick(final int position, final MBLEntity entity) {
				_logic.delete(position,entity, new MBLLogic.Callback() {
					@Override
					public void onSucc() {
						// Forced so MBILModel drops the unblocked uid at once instead of waiting
						// out its 60-second interval.
						MBILModel.instance().syncIdListFromNetwork(true);
						// An earlier delete or a refresh may have moved or dropped the entry
						// while this delete ran.
						if(!_itemList.contains(entity)) {
							SwitchLogger.e(LOG_TAG, "mbl delete succ with position :" + position + ",list size:" + _itemList.size());
						}else {
							if(MBLActivity.this == null || MBLActivity.this.isFinishing()) {//释放activity时异步操作仍未完成
								SwitchLogger.d(LOG_TAG, "mbl delete succ when or after the activity is finishing");
							}else {
								// Removes by MBLEntity.equals, which means the first entry with
								// the same uid, not the position captured when the button was
								// tapped.
								_itemList.remove(entity);
								_adpater.notifyDataSetChanged();
								_listView.onRefreshComplete();
								Tip.show(MBLActivity.this, "删除成功");
							}
						}
					}
					@Override
					public void onFail(int ret) {
						// The server's ret code is not shown to the user.
						Tip.show(MBLActivity.this, "删除失败");
					}
				});
			}
		});
		initView();
	}
	
	private void initView() {
		initListView();
		initBack();
		initGetDataTipsShow();
	}
	private void initBack(){
	    ImageButton btn_back = (ImageButton)findViewById(R.id.black_list_title_btn_back);
	    btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    private void initListView() {
        _listView = (ScrollListView)this.findViewById(R.id.black_list_list);
		_listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			@Override
			public void onTopAction() {
				getNetworkDataAndShow(true);
			}
			@Override
			public void onBottomAction() {
				getNetworkDataAndShow(false);
			}
		});
		_listView.getRefreshableView().setAdapter(_adpater);
    }
    private void initGetDataTipsShow() {
        View view = findViewById(R.id.black_list_layout_null);
        // If construction throws, _dataTipsBusiness stays null and the tip texts and icons below
        // are not set.
        try {
            _dataTipsBusiness = new PageDataTipsViewBusiness(view);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        _dataTipsBusiness.setNullTips(getString(R.string.post_index_null_tips));
        _dataTipsBusiness.setNullIcon(R.drawable.img_tips_default);
        _dataTipsBusiness.setErrorTips(getString(R.string.get_data_error_drop));
        _dataTipsBusiness.setErrorIcon(R.drawable.img_tips_default);
    }
    private void showError() {
        // Error tips appear only when there is nothing to list, so a failed refresh keeps entries
        // that are already shown.
        if(_itemList == null || _itemList.size() <= 0) {
            if(_dataTipsBusiness != null) {
                _dataTipsBusiness.showError();
            }
            // The list is hidden when the tips view has an error action, leaving the tips on
            // screen; otherwise the list stays visible.
            if(_dataTipsBusiness.hasErrorActionCallBack()) {
                _listView.setVisibility(View.GONE);
            }else {
                _listView.setVisibility(View.VISIBLE);
            }
        }
    }
    private void showNullView() {
        if(_dataTipsBusiness != null) {
            _dataTipsBusiness.showNull();
        }
        if(_dataTipsBusiness.hasNullActionCallBack()) {
            _listView.setVisibility(View.GONE);
        }else {
            _listView.setVisibility(View.VISIBLE);
        }
    }
    private void showListView() {
        if(_dataTipsBusiness != null) {
            _dataTipsBusiness.hide();
        }
        _listView.setVisibility(View.VISIBLE);
    }
    private void showData() {
        // Chooses between the empty tips and the list purely on whether _itemList has entries.
        if(_itemList.size() <= 0) {
            showNullView();
        }else {
            showListView();
        }
    }
    private void showLoadiDialog() {
        // Loading tips appear only on an empty list, so they never cover cached entries.
        if(_itemList == null || _itemList.size() <= 0) {
            if(_dataTipsBusiness != null) {
                _dataTipsBusiness.showLoading();
            }
        }
    }
    private void hideLoadingDialog() {
        if(_itemList == null || _itemList.size() <= 0) {
            if(_dataTipsBusiness != null) {
                _dataTipsBusiness.hide();
            }
        }
    }
	/**
	 * Puts the list into its top or bottom refresh state first, so every path below ends that
	 * state with a success, failure or complete call.
	 */
	private void getNetworkDataAndShow(final boolean isOnTop) {
	    if(isOnTop) {
	        _listView.onTopAction();
	    } else {
	        _listView.onBottomAction();
	    }
	    // Offline, no request is made: the refresh fails at once and whatever is already in
	    // _itemList stays shown.
	    if(!NetUtil.isConnected(this)) {
	        Tip.show(this, R.string.network_not_connected);
            hideLoadingDialog();
            showData();
            if(isOnTop) {
                _listView.onTopActionFailed();
            } else {
                _listView.onBottomActionFailed();
            }
	    } else {
	        // Paging cursor: a top refresh sends an empty beforeId and a bottom load sends the uid
	        // of the last shown entry, so with 10 entries whose last uid is u10 the next page is
	        // asked for before u10.
	        String beforeId = "";
			if(!isOnTop && _itemList.size() > 0) {
	            beforeId = _itemList.get(_itemList.size()-1).uid;
	        }
	        _model.getFromNetwork(isOnTop, beforeId, EACH_GET_NUM, new MBLModel.GetCallback() {
	            @Override
	            public void onSucc(List<MBLEntity> itemList) {
	                // Results can arrive after the user has left the screen; UI updates are
	                // skipped then.
	                if(MBLActivity.this.isFinishing()) {
	                    return;
	                }
	                hideLoadingDialog();
					// A null list is treated as a failed fetch rather than an empty page.
					if(itemList == null){
						SwitchLogger.e(LOG_TAG, "getFromNetwork fail, no data return");
						if(isOnTop){
							_listView.onTopActionFailed();
						}else{
							_listView.onBottomActionFailed();
						}
						showData();
					}else{
						if(isOnTop) {
						    // A top refresh replaces the list; a bottom load appends without
						    // checking for duplicates.
						    _itemList.clear();
						}
						_itemList.addAll(itemList);
					
						if(isOnTop){
							_adpater.notifyDataSetChanged();
							_listView.onTopActionSuccess(itemList.size());
						}else{
							_adpater.notifyDataSetChanged();
							_listView.onBottomActionSuccess(itemList.size());
						}
						showData();
					}
	            }
	            @Override
	            public void onIgnore() {
	                if(MBLActivity.this.isFinishing()){
	                    return;
	                }
	                hideLoadingDialog();
	                _adpater.notifyDataSetChanged();
	                _listView.onRefreshComplete();
	                showData();
	            }
	            @Override
	            public void onFail() {
	                if(MBLActivity.this.isFinishing()) {
	                    return;
	                }
	                hideLoadingDialog();
	                showError();
	                if(isOnTop){
	                    _listView.onTopActionFailed();
	                }else{
	                    _listView.onBottomActionFailed();
	                }
	                Tip.show(MBLActivity.this, R.string.server_busy);
	            }
	        });
	    }
	}
	
	private void start() {
		// Cached entries are shown at once; the network refresh below runs in either case and
		// replaces them.
		if(_model.hasCache()) {
			List<MBLEntity> itemList=_model.getFromCache();
			_itemList.addAll(itemList);
			_adpater.notifyDataSetChanged();
		} else {
		    _adpater.notifyDataSetChanged();
            _listView.onRefreshComplete();
            showLoadiDialog();
		}
		getNetworkDataAndShow(true);
	}

}
