/*
 * Shows the follow-up posts of one topic in a pull-to-refresh list and lets the topic's author
 * pin, unpin or hide single posts. Pages come from POSTS_URL through TopicDetailModel: a top
 * refresh replaces the shared _mainEntityList, and a bottom load appends to it, using the last
 * item's id as "beforeid". The adapter, the click listener and the network callbacks all work on
 * that one list instance, and each change is followed by notifyDataSetChanged. The layout helpers
 * switch between the list and the back layout depending on whether the list holds items.
 * setTopicId should run before the view is created, because init fires the first request with
 * topicId (null becomes "").
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.MainEntityAdapter;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimiquan.topic.TopicDataMaker;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailNewFragment extends Fragment {
	
	private final String 			LOG_TAG = TopicDetailNewFragment.class.getSimpleName();
	
	/**
	 * Created in init and used for every page request, both refresh and load-more.
	 */
	private TopicDetailModel		_module;
	
	/**
	 * Created once in init and never reassigned, so the adapter and the item click listener keep
	 * seeing the current contents; refresh clears and refills it in place rather than replacing
	 * it.
	 */
	private List<MainEntity>	_mainEntityList;
	
	private MainEntityAdapter adapter;
	
	private CommonLoadingBackBase backLayout;
	/**
	 * Only its title is read, when opening the post screen; if it is null, the post screen is not
	 * started.
	 */
	private MainTopicEntity topicData;
	
    /**
     * Set through setTopicId; each request replaces a null value with "" before sending it as
     * "id".
     */
    private String topicId = null;
    /**
     * Compared with the logged-in uid to decide whether the long-press management menu appears.
     */
    private String authorId = null;
    private int requestCode = 21;
    private String POSTS_URL = "/mobi/v5/topic/follows.json";
    private View view = null;
    private ScrollListView _listView = null;
    
    /**
     * Captured in onCreate; every async callback checks that it is non-null and not finishing
     * before touching views or showing tips.
     */
    private Activity activity = null;

	public ScrollListView getListView() {
		return _listView;
	}
	
    public void setTopicId(String topicId, String authorID, MainTopicEntity topicData) {
        this.topicId = topicId;
        this.authorId = authorID;
        this.topicData = topicData;
    }
    
    /**
     * Set true by each onCreate and cleared after the first inflate, so later onCreateView calls
     * on the same instance reuse the cached view and do not reload data.
     */
    private boolean isNew = false;
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        super.onCreate(savedInstanceState);
        isNew = true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(isNew) {
            view = inflater.inflate(R.layout.topic_detail_common_fragment_new, container, false);
            
            init();
            isNew = false;
        }
        
        // The cached view can still be attached to the previous container; detaching it avoids the
        // "child already has a parent" exception when the framework adds it again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }
    
	/**
	 * The order matters: the adapter and the back layout must exist before getRefereshTopicPosts
	 * runs, because that method immediately calls layoutOnLoading and the request callbacks use
	 * both.
	 */
	private void init() {
        _module = new TopicDetailModel(getActivity());
        
        _listView = (ScrollListView) view.findViewById(R.id.common_activity_scrollListView);
        _mainEntityList = new ArrayList<MainEntity>();
    	adapter = new MainEntityAdapter(getActivity(), _mainEntityList);
    	adapter.setActivityType(2);
		_listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				getRefereshTopicPosts();
			}
			
			@Override
			public void onBottomAction() {
				getMoreTopicPosts();
			}
		});
		_listView.lockPullDownUntilRequestBack();
		_listView.getRefreshableView().setAdapter(adapter);
		
    	// Gets the same list instance, so click positions resolve against the current items.
    	MainEntityItemClickListener mainItemClickListener = new MainEntityItemClickListener(getActivity(), _mainEntityList, 0, requestCode);
    	_listView.getRefreshableView().setOnItemClickListener(mainItemClickListener);
    	_listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions outside the list are ignored, but true is still returned so the long
                // click is always consumed.
                if (position >= 0 && position < _mainEntityList.size()) {
                    MainEntity mainEntity = _mainEntityList.get(position);
                    showTopicFollowControlDialog(mainEntity);
                }
                return true;
            }
    	    
    	});
    	
        RelativeLayout backLayoutContainer = (RelativeLayout)view.findViewById(R.id.common_activity_back_layout_container);
        TopicCommonLoadingBackDefault layout = new TopicCommonLoadingBackDefault(getActivity(), 
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRefereshTopicPosts();
                    }
                });
        // Empty-state action: opens the post screen only for a logged-in user (others get the
        // login dialog) and only when topicData is set. The result goes to the host activity with
        // PostConstant's request code, not to this fragment.
        layout.setNullTipsShow("暂无跟帖，快来一起讨论吧~", "跟帖讨论", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionControlBusiness.getInstance().goPostGms(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing()) {
                        	LoginBusiness loginBusiness = new LoginBusiness(activity);
                            if (!loginBusiness.isLogon()) {
                                loginBusiness.showLoginDialog(null);
                            } else {
                            	MtaNewCfg.count(activity, "v180_post_button", "button_topic_follow");
                                Intent intent = new Intent(activity, PostIndexActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                if(topicData != null) {
                                    String title = topicData.getTopicTitle();
                                    intent.putExtra("topicTitle", title);
                                    activity.startActivityForResult(intent, PostConstant.TOPIC_DETAIL_TO_POST_REQUEST_CODE);
                                }
                            }
                        }
                    }
                });
            }
        });

        setBackLayout(layout);
        // Guards against a null layout passed to the protected setter.
        if (backLayout != null) {
            backLayoutContainer.addView(backLayout.getView());
            backLayout.beforeLoading();
        }
    	
    	// Initial load; the back layout already shows its before-loading state.
    	getRefereshTopicPosts();
	}
	
	protected void setBackLayout(CommonLoadingBackBase layout) {
		this.backLayout = layout;
	}
	
    private void showListView() {
        _listView.setVisibility(View.VISIBLE);
    }
    
    private void hideListView() {
        _listView.setVisibility(View.GONE);
    }

    /**
     * When items are already shown, a refresh keeps them visible and hides the overlay instead of
     * blanking the screen; only an empty list shows the loading state.
     */
    private void layoutOnLoading() {
        if(_mainEntityList != null && _mainEntityList.size() > 0) {
            showListView();
            if(backLayout != null) {
                backLayout.hideSelf();
            }
        } else {
            hideListView();
            if(backLayout != null) {
                backLayout.onLoading();
            }
        }
    }
    
    /**
     * Decides by the whole list, not by adds. For example, if a load-more returns 0 items while 10
     * are shown, the list stays visible; if a refresh returns 0, the back layout receives the
     * empty adds and the list is hidden.
     */
    private void layoutLoadingSuccess(List<MainEntity> adds) {
        if(_mainEntityList != null && _mainEntityList.size() > 0) {
            if(backLayout != null) {
                backLayout.hideSelf();
            }
            showListView();
        } else {
            if(backLayout != null) {
                backLayout.onLoadingSuccess(adds);
            }
            hideListView();
        }
    }

    /**
     * Same rule as success: a failure while items exist keeps the list and hides the overlay, so
     * only an empty list shows the failure state.
     */
    private void layoutLoadingFailed() {
        if(_mainEntityList != null && _mainEntityList.size() > 0) {
            if(backLayout != null) {
                backLayout.hideSelf();
            }
            showListView();
        } else {
            if(backLayout != null) {
                backLayout.onLoadingFailed();
            }
            hideListView();
        }
    }
    
    /**
     * Does nothing unless the user is logged in and their uid equals authorId. A pinned post gets
     * a one-item menu (index 0 → type 3); an unpinned post gets two items (index 0 → type 1, index
     * 1 → type 2). The indexes match the order of strList.
     */
    private void showTopicFollowControlDialog(final MainEntity mainEntity) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoginBusiness loginBusiness = new LoginBusiness(getActivity());
            if (loginBusiness.isLogon()) {
                String UID = loginBusiness.getAccount().getUid();
                if (UID.equals(authorId)) {
                	List<String> strList = new ArrayList<String>();
                	
                	GmqMenuDialog.Callback callback;
                	if (mainEntity.getPostEntity().isPin()) {
                		strList.add("取消置顶");
                		callback = new GmqMenuDialog.Callback() {

							@Override
							public void onItemClick(int position) {
								switch (position) {
								case 0: //取消置顶
									showControlDialog(mainEntity, 3);
									break;
								default:
									break;
								}
								
							}

							@Override
							public void onCancel() {
								
							}
                			
                		};
                	} else {
                		strList.add("置顶帖子");
                		strList.add("隐藏帖子");
                		callback = new GmqMenuDialog.Callback() {

							@Override
							public void onItemClick(int position) {
								switch (position) {
								case 0: //置顶
									showControlDialog(mainEntity, 1);
									break;
								case 1: //隐藏
									showControlDialog(mainEntity, 2);
									break;
								default:
									break;
								}
								
							}

							@Override
							public void onCancel() {
							}
                			
                		};
                	}
                	
        	    	GmqMenuDialog dialog = new GmqMenuDialog(getActivity(), "圈子", strList, callback);
        	    	dialog.show();
                }
            }
        }
    }
    
    /**
     * Sends an empty "beforeid" to ask for the first page. _listView is null only before init, in
     * which case no request is made.
     */
    private void getRefereshTopicPosts() {
        layoutOnLoading();
        
        Map<String, String> params = new HashMap<String, String>(); 
        topicId = topicId == null ? "" : topicId;
        params.put("id", topicId);
        params.put("beforeid", "");
        if (_listView != null) {
        	_listView.onTopAction();
            _module.requestPostsData(POSTS_URL, params, new TopicDetailModel.PostCallBack() {
                
                @Override
                public void onSuccess(List<MainEntity> mMainEntity) {
                	if (activity != null && ! activity.isFinishing()) {
                		// Clearing and refilling, instead of assigning a new list, keeps the
                		// adapter and click listener bound to the same object.
                		_mainEntityList.clear();
                		_mainEntityList.addAll(mMainEntity);
                		// Runs after the list is refilled so the layout check sees the new size.
                		layoutLoadingSuccess(mMainEntity);
                		adapter.notifyDataSetChanged();
                		_listView.onTopActionSuccess(mMainEntity.size());
                	}
                }
                
                @Override
                public void onFail() {
                	if (activity != null && ! activity.isFinishing()) {
	                    layoutLoadingFailed();
	                    SwitchLogger.d(LOG_TAG, "refresh topic load posts fail");
	                    Tip.show(activity, "网络错误，请重试~");
	                    _listView.onTopActionFailed();
                	}
                }
            });
        }
        
    }

    /**
     * Unlike refresh, this does not call layoutOnLoading, so the current items stay on screen
     * while it loads.
     */
    private void getMoreTopicPosts() {
        Map<String, String> params = new HashMap<String, String>(); 
        topicId = topicId == null ? "" : topicId;
        params.put("id", topicId);
        // With ids [a, b, c] in the list, "beforeid" is c; with an empty list, the key is omitted
        // altogether.
        if (_mainEntityList.size() > 0) {
           params.put("beforeid", _mainEntityList.get(_mainEntityList.size() - 1).getId());
        }
        
        _listView.onBottomAction();
        _module.requestPostsData(POSTS_URL, params, new TopicDetailModel.PostCallBack() {
            
            @Override
            public void onSuccess(List<MainEntity> mMainEntity) {
            	if (activity != null && ! activity.isFinishing()) {
            		SwitchLogger.d(LOG_TAG, "load post data success,the size is " + mMainEntity.size());
                	// Appends as received; entries already present are not filtered out.
                	_mainEntityList.addAll(mMainEntity);
                	adapter.notifyDataSetChanged();
                    layoutLoadingSuccess(mMainEntity);
                    _listView.onBottomActionSuccess(mMainEntity.size());
            	}
            }
            
            @Override
            public void onFail() {
            	if (activity != null && ! activity.isFinishing()) {
	                SwitchLogger.e(LOG_TAG, "get more topic post load posts fail");
	                Tip.show(activity, "网络错误，请重试~");
	                layoutLoadingFailed();
	                _listView.onBottomActionFailed();
            	}
            }
        });
    }
    
    /**
     * type 1 → setPin, type 2 → deletePost, type 3 → cancelPin, each with its own message. Any
     * other type shows an empty message, and OK does nothing.
     */
    private void showControlDialog(final MainEntity mainEntity, final int type) {
        GmqAlertDialog.Callback callback = new GmqAlertDialog.Callback() {
            
            @Override
            public void onCancel() {
            }
            
            @Override
            public boolean onOk() {
            	
            	switch (type) {
				case 1: //置顶帖子
					setPin(mainEntity);
					break;
					
				case 2: //删除帖子
					deletePost(mainEntity);
					break;
					
				case 3: //取消置顶
					cancelPin(mainEntity);
					break;
					
				default:
					break;
				}
            	
            	return false;
            }
        };
        String msg = "";
        switch (type) {
		case 1: //置顶帖子
			msg = "是否确认置顶帖子？";
			break;
			
		case 2: //删除帖子
			msg = "是否确认从圈子中隐藏帖子？";
			break;
			
		case 3: //取消置顶
			msg = "是否确认取消置顶帖子？";
			break;
			
		default:
			break;
		}
    	
        GmqAlertDialog dialog = new GmqAlertDialog(activity, msg, "确定", "取消", callback);
        dialog.show();
    }
    
    /**
     * On success, a new entity built from the post's pin copy and marked pinned is inserted at
     * index 0; the original entry stays where it was. Because doParse returns null, the success
     * response carries no data.
     */
    private void setPin(final MainEntity mainEntity) {
    	MtaNewCfg.count(activity, "v180_topic_top");
    	HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				if (activity != null && !activity.isFinishing()) {
					MainEntity newEntity = new MainEntity();
					newEntity.setPostEntity(mainEntity.getPostEntity().getPinCopy());
					newEntity.getPostEntity().setPin(true);
					_mainEntityList.add(0, newEntity);
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onError(int ret) {
				if (activity != null && !activity.isFinishing()) {
					// Each of these three return codes has its own tip; any other code falls back
					// to the generic failure tip.
					if (ret == 111) {
						Tip.show(activity, "该圈子已经置顶");
					} else if (ret == 110) {
						Tip.show(activity, "最多只可置顶5个跟帖");
					} else if (ret == 122) {
						Tip.show(activity, "该跟帖已被删除");
					} else {
						Tip.show(activity, "圈子置顶失败");
					}
				}
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return null;
			}
		};
		new TopicDataMaker().setPinTopic(activity, listener, mainEntity.getPostEntity().getTopicId(), mainEntity.getId());
    }
    
    /**
     * On success, scans from the front and removes only the first entry whose id matches.
     */
    private void cancelPin(final MainEntity mainEntity) {
    	HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				if (activity != null && !activity.isFinishing()) {
					for (int i = 0; i < _mainEntityList.size(); i ++) {
						if (mainEntity.getId().equals(_mainEntityList.get(i).getId())) {
							_mainEntityList.remove(i);
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onError(int ret) {
				if (activity != null && !activity.isFinishing()) {
					// Return code 122 has its own tip; every other code gets the generic unpin
					// failure tip.
					if (ret == 122) {
						Tip.show(activity, "该跟帖已被删除");
					} else {
						Tip.show(activity, "取消置顶失败");
					}
				}
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return null;
			}
		};
		new TopicDataMaker().cancelPinTopic(activity, listener, mainEntity.getPostEntity().getTopicId(), mainEntity.getId());
    }
    
    private void deletePost(final MainEntity mainEntity) {
    	MtaNewCfg.count(activity, "v180_topic_hide ");
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				if (activity != null && !activity.isFinishing()) {
					// Walks backwards so that removing an item does not shift the items not yet
					// checked; every entry with the matching id is removed.
					for (int i = _mainEntityList.size() - 1; i >= 0; i --) {
						if (mainEntity.getId().equals(_mainEntityList.get(i).getId())) {
							_mainEntityList.remove(i);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onError(int ret) {
				if (activity != null && !activity.isFinishing()) {
					// Return code 122 gets its own tip; all others get the generic failure tip.
					if (ret == 122) {
						Tip.show(activity, "该跟帖已被删除");
					} else {
						Tip.show(activity, "删除跟帖失败");
					}
				}
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return null;
			}
		};
		new TopicDataMaker().deleteTopic(activity, listener, mainEntity.getPostEntity().getTopicId(), mainEntity.getId());
    }

    /**
     * Only delegates to the superclass; results from the post screen are not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
