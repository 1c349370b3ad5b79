/*
 * Runs the screen for writing a post and keeps its draft across leaving and returning. onCreate
 * loads the account, builds the PostIndexView, hands it to a PostIndexMgr that owns the draft
 * cache, and then applies the intent extras. onPause saves the draft unless a picture pick is
 * under way, and later onResume calls reload it, so these two methods share the manager's
 * click-picture flag. onActivityResult routes results from friend picking, the detail screen and
 * other requests, either updating the view or finishing with a result for the caller.
 */
package com.obrabex.apps.guimiquan.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.friend.MineAtFriendsIndexActivity;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimiquan.post.common.PostEntity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class PostIndexActivity extends BaseActivity{
	private final String TAG = PostIndexActivity.class.getSimpleName();
	public static final String POST_ADD_TYPE_KEY = "post_add_type";

	public static final String POST_ADD_FROM_CHANEL_KEY = "post_add_from_chanel";
	public static final String POST_ADD_FROM_BUSINESS_KEY = "post_add_from_business";
	
	/*****返回时是否删除topic草稿********/
	public static final String TOPIC_SUCCESS_AND_DESTORY_KEY = "topic_success_and_destory";
	public static final int TOPIC_SUCCESS_AND_DESTORY_VALUE = 1;
	
	public static final String POST_FROM_KEY = "post_from_key";
	public static final int POST_FROM_VALUE_MAIN = 1;
	/**
	 * Static, so one value is shared by every instance; initGetIntent sets it on each creation (0
	 * when the extra is absent), and onResume counts a page view only when it equals
	 * POST_FROM_VALUE_MAIN.
	 */
	public static int postFromValue = 0;   // 默认值为0，1为从主页进入
	
	private Account account = null;

	public boolean isSendRequest = false;//记录是否发送过请求
	
	private PostIndexView indexView = null;
	private PostIndexMgr indexMgr = null;
	
	//从话题插入页返回时不重新加载缓存
	private boolean isReturnFromTopicInsert = false;
	private String topicTitle = null;
	
	/**
	 * The first onResume comes straight after onCreate, which has already offered the draft
	 * dialog, so the draft is reloaded only on later resumes.
	 */
	private boolean isFirst = true;
	private String postTypeId = "";
	private boolean postAddChanel = false;
	private boolean fromBusiness = false;
	/**
	 * Its contents are replaced by each at-friends result in onActivityResult, not appended to.
	 */
	private List<String> friendsList = new ArrayList<String>();
	
	public List<String> getFriendsList() {
		return friendsList;
	}

	public void setFriendsList(List<String> friendsList) {
		this.friendsList = friendsList;
	}

	public PostIndexActivity(){
		super();
	}
	
	
	public boolean isFromBusiness() {
		return fromBusiness;
	}

	public void setFromBusiness(boolean fromBusiness) {
		this.fromBusiness = fromBusiness;
	}

	public boolean isPostAddChanel() {
		return postAddChanel;
	}

	public String getPostTypeId() {
		return postTypeId;
	}

	public void setPostTypeId(String postTypeId) {
		this.postTypeId = postTypeId;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}
	
	/**
	 * The view must exist before the manager that takes it, and initGetIntent must run after both
	 * because it changes the view and reads the manager's cache with the account uid loaded first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initLoginData();
		
		indexView = new PostIndexView(this);
		indexMgr = new PostIndexMgr(this, indexView);
		
		initGetIntent();
		setContentView(indexView.getView());
	}
	
	private void initGetIntent(){
		Intent intent = getIntent();
		
		//获取postFromValue
		if(intent.hasExtra(POST_FROM_KEY)){
			postFromValue = intent.getIntExtra(POST_FROM_KEY, 0);
			SwitchLogger.d(TAG, TAG+" PostIndexActivity initGetIntent postFromValue："+postFromValue);
		}else{
			postFromValue = 0;
		}
		
		postTypeId = intent.getStringExtra(POST_ADD_TYPE_KEY);
		// A missing extra becomes "" and a present one is trimmed, so " 12 " is stored as "12".
		postTypeId = (postTypeId == null) ? "" : postTypeId.trim();
		
		postAddChanel = intent.getBooleanExtra(POST_ADD_FROM_CHANEL_KEY, false);
		fromBusiness = intent.getBooleanExtra(POST_ADD_FROM_BUSINESS_KEY, false);
		
		if(fromBusiness){
			indexView.hideFromBusiness();
	    	indexView.hideAtFrineds();
		}
		
		if(postAddChanel){
			indexView.submitSelector();
		}

		
		// With value 1 the saved draft is deleted and the screen closes at once; any other value,
		// including the default 0, keeps the screen and opens the delete-draft dialog if a draft
		// exists.
		int result = intent.getIntExtra(TOPIC_SUCCESS_AND_DESTORY_KEY, 0);
		PostEntity temPostEntity = indexMgr.getCacheData().getCacheEntity(this, account.getUid());
		if(result == TOPIC_SUCCESS_AND_DESTORY_VALUE){
			if(indexMgr != null){
				indexMgr.getCacheData().deleteCache(temPostEntity);
			}

			finish();
		}else{
			topicTitle = intent.getStringExtra("topicTitle");
			topicTitle = (topicTitle == null) ? "" : topicTitle;
			SwitchLogger.d(TAG, TAG+" initGetTopic  topicTitle:"+topicTitle+",postTypeId:"+ postTypeId+" temPostEntity:"+temPostEntity);
			if(temPostEntity != null){
				createDeleteCacheDialog();
			}
		}
	}
	
	/**
	 * The login is re-read on every resume. If the picture-click flag is set, the flag is cleared
	 * and the editor is left as it is. Otherwise the draft is reloaded, unless the resume is a
	 * return from topic insertion, which is skipped once. If a panel is open, the screen is
	 * switched to input mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		SwitchLogger.d(TAG, TAG+" postFromValue ："+postFromValue);
		if(postFromValue == POST_FROM_VALUE_MAIN ){
			MtaNewCfg.count(this, "v190_guimi_post_pv");
		}
		
		initLoginData();
		
		//刚刚启动
		if(isFirst){
			isFirst = false;
		}
		//从后方无痕栈返回
		else{
			SwitchLogger.d(TAG, TAG+",onResume isClickPic："+indexMgr.isClickPic()+",isReturnFromTopicInsert:"+isReturnFromTopicInsert);
			if((!indexMgr.isClickPic())){
				if(isReturnFromTopicInsert){
					isReturnFromTopicInsert = false;
				}else{
					indexMgr.initCacheData();
					if(indexView != null){
						boolean isVisible = indexView.isShowMoreLayout();
						if(isVisible){
							indexView.selectedInputBtn();
						}
					}
					
				}

			}
			else{
				indexMgr.setClickPic(false);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SwitchLogger.d(TAG, TAG+" onPause "+indexMgr.isClickPic());
		// This skip matches onResume: while a picture is being picked, the draft is neither saved
		// here nor reloaded there.
		if( !indexMgr.isClickPic()){
			indexMgr.savePostCacheData();
		}
		if( indexView != null){
			// The keyboard is hidden here only when the activity is not finishing, because
			// finish() hides it itself.
			if(indexView.getSoftInputBusiness() != null && ( ! isFinishing())){
				indexView.getSoftInputBusiness().hideSoftInput(this);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isReturnFromTopicInsert = false;
		topicTitle = null;
	}
	
	private void initLoginData(){
		LoginBusiness loginBusiness = new LoginBusiness(this);
		account = loginBusiness.getAccount();
	}
	

	/**
	 * For at-friends results, a list of 3 names shows "3" and makes the list the new contents of
	 * friendsList. An empty list clears friendsList and hides the count. A missing list or bundle
	 * leaves friendsList unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == PostConstant.AT_FREINDS_REQUEST_CODE && resultCode == RESULT_OK){
			if(data != null) {
				Bundle bundle = data.getExtras();
				if(bundle != null){
					List<String> list = bundle.getStringArrayList(MineAtFriendsIndexActivity.AT_FRIENDS_LIST_KEY);
					if(list != null){
						friendsList.clear();
						if(list.size() > 0){
							indexView.showAtFriendsLimit(list.size());
							friendsList.addAll(list);
						}else{
							indexView.hideAtFriendsLimit();
						}
					}
				}
			}
		}else if(requestCode == PostConstant.POST_TO_DETAIL_REQUEST_CODE && resultCode == RESULT_OK){
			// mainEntity stays null when no data comes back, and it is still passed on under
			// "post_topic_entity_key" before the draft is deleted.
			MainEntity mainEntity = null;
            if(data != null){
	            Bundle bundle = data.getExtras();
	            if(bundle != null){
	            	mainEntity = (MainEntity) data.getSerializableExtra("mainEntity");
	            }
            }
            
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("post_topic_entity_key", mainEntity);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            /***** 删除缓存数据 *****/
            if(indexMgr.getCacheData() != null ){
            	indexMgr.deleteCache();
            }
            finish();
		}
		else{
			// Every other request is first offered to the image loader, if one exists. Then
			// request code 1003 with RESULT_OK passes its data back and resets the editor, while
			// anything else goes to the manager.
			if(indexMgr.getPostLogic().getImgLoader() != null){
				indexMgr.getPostLogic().getImgLoader().onActivityResult(requestCode, resultCode, data);
			}
			
			if(requestCode == 1003 && resultCode == RESULT_OK){
				
				if(data != null){
					setResult(RESULT_OK, data);
				}
				
				indexMgr.resetPostViewData();
				
				finish();
			}else{
				if(indexMgr != null){
					indexMgr.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	/**
	 * The keyboard and the picture panel are hidden and the input box is unchecked before the
	 * window closes. This override also runs for the early finish in initGetIntent and for the
	 * back button.
	 */
	@Override
	public void finish() {
		indexView.getSoftInputBusiness().hideSoftInput(indexView.getSmileEditText());
		
		indexView.hideSelectedPicLayout();
		indexView.unselectedInputBtn();

		super.finish();		
	}	

	//点手机返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			
			indexView.unselectedInputBtn();
			
			if(indexView.hideFaceLayout(false)){
				return false;
			}
			if(indexView.hideSelectedPicLayout()){
				return false;
			}
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The dialog cannot be dismissed without a choice. onOk fetches the cached draft again and
	 * deletes it if present. onCancel clears fromBusiness and loads the draft into the editor.
	 */
	private void createDeleteCacheDialog(){
		GmqAlertDialog alertDialog = new GmqAlertDialog(this, getString(R.string.post_tips_delete_cache), "确 定", "取消", new GmqAlertDialog.Callback() {
			
			@Override
			public void onCancel() {
				if(fromBusiness){
					fromBusiness = false;
				}
				
				if(indexMgr != null){
					indexMgr.initCacheData();
				}
			}
			
			@Override
			public boolean onOk() {
				if(indexMgr != null ){
					PostEntity temPostEntity = indexMgr.getCacheData().getCacheEntity(PostIndexActivity.this, account.getUid());
					if(temPostEntity != null){
						indexMgr.getCacheData().deleteCache(temPostEntity);
					}
				}
				return true;
			}
		});
		alertDialog.setCancelble(false);
		alertDialog.show();
	}
	
}
