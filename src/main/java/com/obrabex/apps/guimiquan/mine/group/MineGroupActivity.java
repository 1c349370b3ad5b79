/*
 * Shows the signed-in user's groups in a pull-to-refresh list. The list comes from the cache on
 * every resume and from the network on create, on pull-down and on retry. Every result passes
 * through show(), which refills _groupList in place and sorts owned groups first. showData() then
 * updates the list, or a tips view that holds the loading, empty and error states. The header's
 * create button checks with the server before opening group creation, and tapping a row opens that
 * group's info. _groupList is the same list object the adapter reads, and _isLoadingData marks a
 * network refresh in progress.
 */
package com.obrabex.apps.guimiquan.mine.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineGroupActivity extends BaseActivity {

	/**
	 * Intent extra key whose value getIntentData stores in from; reportMta sends it as the source
	 * label on each resume.
	 */
	public static String INTENT_KEY_FROM = "intent_from";
	
	private static final String LOG_TAG = MineGroupActivity.class.getSimpleName();
    
    private List<MineGroupEntity> _groupList = new ArrayList<MineGroupEntity>();
    
    private ScrollListView _listView;
    private MineGroupAdapter _listAdapter;
    
    private MineGroupModel _mineGroupModel;
    
    private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
    
    private String from = null;
    
    /**
     * True from the start of refreshGroupList until either network callback runs; showData reads
     * it to choose between the list and the empty tips.
     */
    private boolean _isLoadingData = false;
    
    /**
     * Server check made before opening group creation; only whether it succeeds or fails matters,
     * because its body is never parsed.
     */
    private static final String URL_GROUP_BUILD_CHECK = 
            ServerCfg.HOST + "/mobi/v6/group/validate_group_build.json";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group);
		getIntentData();
		// When no model is available the activity shows a tip and stops here, so the views, the
		// adapter and the first refresh are never set up; onResume guards against the same null.
		_mineGroupModel = MineGroupModel.getInstance(this);
        if(null == _mineGroupModel) {
            SwitchLogger.e(LOG_TAG, "onCreate with mineGroupModel null");
            Tip.show(this, "登录态失效");
            return;
        }
        
        initView();
		
        // Runs after initView because refreshGroupList calls showLoading, which uses _listView.
        refreshGroupList();
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			from = intent.getStringExtra(INTENT_KEY_FROM);
		}
	}
	
	private void reportMta() {
		if (from != null && !"".equals(from)) {
			MtaNewCfg.count(this, "v210_group_myGroup", from);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		reportMta();
		if(null == _mineGroupModel) {
            SwitchLogger.d(LOG_TAG, "onResume with minegroupModel null");
            return;
        }
		// Shows the cached list straight away on every resume; a later network result replaces it
		// through the same show path.
		List<MineGroupEntity> groupList = _mineGroupModel.getFromCache();
		show(groupList);
	}
	
	private void initView() {
	    initHeadView();
	    initListView();
	    initPageDataTipsView();
	}
	
    private void initHeadView() {
        TextView titleTxt = (TextView) findViewById(R.id.head_title_txt);
        titleTxt.setText(R.string.mine_group);
        
        findViewById(R.id.head_title_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        ImageButton createImg = (ImageButton) findViewById(R.id.head_title_btn_submit);
        createImg.setImageResource(R.drawable.btn_create_selector);
        createImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MtaNewCfg.count(MineGroupActivity.this, "v210_group_build", "from_myGroup");
                createGroup();
            }
        });
    }
    
    private void initListView() {
        _listView = (ScrollListView) findViewById(R.id.my_group_list);
        
        // The adapter keeps this same list object, so show() changes it in place and notifies the
        // adapter instead of building a new one.
        _listAdapter = new MineGroupAdapter(this, _groupList);
        _listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps at a position past the end of the list are logged and ignored.
                if(position >= _groupList.size()) {
                    SwitchLogger.e(LOG_TAG, "onItemClick with position=" + position + "out of bound " + _groupList.size());
                    return;
                }
                MineGroupEntity entity = _groupList.get(position);
                showGroupInfo(entity);
            }
        });

        _listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                refreshGroupList();
            }
            // The bottom action does nothing, and setNoFoot removes the footer, since the whole
            // list arrives in one request.
            @Override public void onBottomAction() {}
        });
        
        _listView.getRefreshableView().setAdapter(_listAdapter);
        _listView.setNoFoot();
    }
    
    private void initPageDataTipsView() {
        View view = findViewById(R.id.my_group_layout_data_tips);
        // A construction failure is only logged; every later use checks _pageDataTipsViewBusiness
        // for null, so the page still works, just without the tips states.
        try {
            _pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
        } catch (Exception e) {
            SwitchLogger.e(LOG_TAG, "initPageDataTips error");
            e.printStackTrace();
        }
        
        if(null != _pageDataTipsViewBusiness) {
            _pageDataTipsViewBusiness.setNullTips(getString(R.string.group_mine_null_tips));
            _pageDataTipsViewBusiness.setNullActionTips(getString(R.string.group_mine_null_hot_action));
            _pageDataTipsViewBusiness.setNullActionCallback(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    goHotGroup();
                }
            });
            _pageDataTipsViewBusiness.setErrorTips("加载失败，请点击重试");
            _pageDataTipsViewBusiness.setErrorActionTips("点击重试");
            // Retry in the error state runs the same refresh as a pull-down.
            _pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    refreshGroupList();
                }
            });
        }
    }
    
    private void showLoading() {
        // The loading state replaces the list only when no rows are shown yet; if rows are
        // present, a refresh keeps them visible.
        if(_groupList.size() <= 0) {
            
            _listView.setVisibility(View.GONE);
            
            if(null != _pageDataTipsViewBusiness) {
                _pageDataTipsViewBusiness.showLoading();
            }
        }
    }
    
    private void showNull() {
        _listView.setVisibility(View.GONE);
        if(null != _pageDataTipsViewBusiness) {
            _pageDataTipsViewBusiness.showNull();
        }
    }
    
    private void showError() {
        // Example: a failed refresh with 3 rows already shown produces only a network tip, while
        // with 0 rows the list is hidden and the error view with its retry action appears.
        if(_groupList.size() > 0) {
            Tip.show(this, R.string.network_exception);
        } else {
            _listView.setVisibility(View.GONE);
            if(null != _pageDataTipsViewBusiness) {
                _pageDataTipsViewBusiness.showError();
            }
        }
    }
    
    private void showData() {
        // While a refresh is pending, an empty list still takes this branch: the list is shown and
        // the tips view hidden, not the empty tips; once the request ends, an empty result falls
        // through to showNull.
        if(_groupList.size() > 0 || _isLoadingData) {
            _listView.setVisibility(View.VISIBLE);
            if(null != _pageDataTipsViewBusiness) {
                _pageDataTipsViewBusiness.hide();
            }
            _listAdapter.notifyDataSetChanged();
            // Ends the pull-down refresh state, reporting the current row count.
            _listView.onTopActionSuccess(_groupList.size());
        } else {
            showNull();
        }
    }
    
    private void refreshGroupList() {
    	// Set before showLoading, and cleared in both callbacks before they touch the views, so
    	// showData sees the finished state.
    	_isLoadingData = true;
        showLoading();
        _mineGroupModel.getFromNetWork(new MineGroupModel.Callback() {
            @Override
            public void onSucc(List<MineGroupEntity> groups) {
            	_isLoadingData = false;
                show(groups);
            }
            @Override
            public void onFail(int ret) {
            	_isLoadingData = false;
                showError();
            }
        });
    }
	
    private void show(List<MineGroupEntity> myGroupList) {
        // A null list from the cache or the network leaves the current rows and views as they are.
        if(null == myGroupList) {
            SwitchLogger.d(LOG_TAG, "show with null group list");
            return;
        }
        _groupList.clear();
        _groupList.addAll(myGroupList);
        // groups owned by the user come first
        Collections.sort(_groupList, new Comparator<MineGroupEntity>() {
            @Override
            public int compare(MineGroupEntity lhs, MineGroupEntity rhs) {
                // Equal ownership compares as 0, and Collections.sort is stable, so each half
                // keeps its incoming order: [A, B(owned), C] becomes [B, A, C].
                if(lhs.isMineOwn() == rhs.isMineOwn()) {
                    return 0;
                }
                if(lhs.isMineOwn() && !rhs.isMineOwn()) {
                    return -1;
                } 
                return 1;
            }
        });
        showData();
    }
    
    private void createGroup() {
    	// The request's only parameters are the logged-in account's auth and pauth.
    	HashMap<String, String> params = new HashMap<String, String>();
        LoginBusiness loginBusiness = new LoginBusiness(this);
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        
        // The loading dialog opened here is closed in both the success and the error callback.
        GmqLoadingDialog.create(this);
        NHttpRequestHelper<Object> helper = new NHttpRequestHelper<Object>(this, new NHttpRequestHelper.Callback<Object>() {

			@Override
			public void onSuccess(Object response) {
				GmqLoadingDialog.cancel();
				ActivityJump.startTalkGroupCreateActivity(MineGroupActivity.this);
			}

			@Override
			public void onError(int ret, JSONObject jsonObject) {
				GmqLoadingDialog.cancel();
				// The error text is the response's "msg" when it is present and non-empty;
				// otherwise it is the generic network exception string.
				String errorMsg = null;
				if (jsonObject != null) {
					errorMsg = jsonObject.optString("msg", "");
				}
				if (null == errorMsg || errorMsg.length() <= 0) {
					errorMsg = getString(R.string.network_exception);
				}
				Tip.show(MineGroupActivity.this, errorMsg);
				
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				// Returning null makes onSuccess receive null; success on its own is the signal to
				// open group creation.
				return null;
			}
		});
        
        helper.startGetting(URL_GROUP_BUILD_CHECK, params);
    }
    
    private void showGroupInfo(MineGroupEntity entity) {
    	ActivityJump.startGroupInfoActivity(this, entity.getGroupId(), "from_groupMylist");
    }
    
    private void goHotGroup() {
    	ActivityJump.startGroupHotActivity(this, "from_myGroup");
    }
	
}
