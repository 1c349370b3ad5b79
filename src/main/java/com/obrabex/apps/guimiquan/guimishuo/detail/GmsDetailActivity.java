/*
 * Shows one post with its liker avatars, friend and punishment state, and a paged list of replies.
 * onCreate takes the post from intent extras, or fetches it by id, and then initWithPostEntity
 * builds the header, adapter, share popup, report reasons and like button before requesting extra
 * data. Replies load one page at a time through dataGetMore, keyed by the last loaded reply id and
 * sortType. The sort buttons empty detailPojos so the next request starts again from the first
 * page. finish and deletePostFinish hand the post, with any updated counts, back to the caller.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.extent.BackendCfgExtent;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.Alog;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.commonList.tools.CollectListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowLikeListener;
import com.obrabex.apps.guimiquan.dialog.BottomListDialog;
import com.obrabex.apps.guimiquan.dialog.FirstGetScoreDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsUtil;
import com.obrabex.apps.guimiquan.guimishuo.detail.reply.DialogGmsReply;
import com.obrabex.apps.guimiquan.guimishuo.detail.reply.GmsReplyCacheData;
import com.obrabex.apps.guimiquan.guimishuo.detail.reply.GmsReplyMgr;
import com.obrabex.apps.guimiquan.guimishuo.detail.reply.PostGetDetailCallback;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.container.SolidQueue;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmsDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys for intent extras. The main and post entity keys are read in onCreate and written into
     * the result by finish and deletePostFinish. The reply entity key has the same value as the
     * literal that initWithPostEntity reads.
     */
    public final static String FROM_ACTIVITY = "from_activity";
    public final static String INTENT_POST_ID = "postId";
    public final static String NAME_IS_MAKE_POST = "isMakePost";
    public final static String NAME_RETURN_MAIN_ENTITY = "mainEntity";
    public final static String NAME_RETURN_POST_ENTITY = "postEntity";
    public final static String NAME_RETURN_REPLY_ENTITY = "replyEntity";
    public final static String POST_SHARE_PLATEFORM_KEY = "post_share_plateform";
    
    /** 正序（从小到大） */
    public final static int sort_type_asc = 0; 
    /** 逆序（从大到小） */
    public final static int sort_type_desc = 1; 
    
	private final String TAG = GmsDetailActivity.class.getSimpleName();
	
	/**
	 * Loaded replies in display order. The adapter is built over this same list, so changing it
	 * and then calling notifyDataSetChanged updates the screen. It stays null until
	 * initWithPostEntity runs.
	 */
	private List<GmsDetailPojo> detailPojos;
	/**
	 * Created in setTopData from the inflated header, so it is null until a post entity is
	 * available.
	 */
	private GmsDetailHeadView headView;
	
	private RelativeLayout floatLayout = null;
	private Button shareBtn = null;
	private ImageButton moreBtn = null;
	private View replyLayout = null;
	private View shareLayout = null;
	
	private View zanLayout = null;
	private ImageView zanImg = null;
	private LinearLayout zanPeopleLayout = null;
	private LinearLayout zanPeopleContainer = null;
	/**
	 * Created on the first avatar that addZanPeople adds and reused for the ones after it.
	 */
	private WebCache zanImgWebCache = null;
	
	private TextView replyNumTxt = null;
	private ImageView sortAscImg = null;
	private ImageView sortDescImg = null;
	private TextView noReplyTxt = null;
	private GmsDetailAdapter adapter;
	
	private DialogGmsReply dialogGmsReply = null;
	/**
	 * Reply draft cache tied to the reply dialog's message view. It is saved in onPause and
	 * restored in onResume unless isClickPic is set.
	 */
	private GmsReplyCacheData cacheData = null;
	
	private List<String> picList = new ArrayList<String>();
	
	/**
	 * Read from the "replyEntity" extra. When present, it is passed to callback.onDetailSuccess as
	 * soon as the screen is built.
	 */
	public GmsPostsReplyEntity replyEntity = null;
	public GmsPostsReplyEntity tempReplyEntity = null;
	public GmsPostsReplyEntity cacheEntity = null;
	
	/**
	 * Becomes true after the first page of replies has been appended in loadMoreSuccess.
	 */
	public boolean hasGetDataSuccess = false;
	/**
	 * While true, onPause and onResume skip saving and restoring the reply draft. onResume resets
	 * it after one use.
	 */
	private boolean isClickPic = false;
	public SolidQueue<GmsPostsReplyEntity> solideQueueData = null;
    private Activity context = null;
    
    /**
     * Taken from the FROM_ACTIVITY extra. It selects the header view mode in setTopData and the
     * share source in initWithPostEntity.
     */
    private int from;
    public static int FROM_ACTIVITY_TOPIC_DETAIL = 1;
    public static int FROM_ACTIVITY_PIC_LIST = 2;
    private MainPostEntity postEntity;
	/**
	 * Filled by backend config callbacks after the screen opens. Report actions return early while
	 * it is still empty.
	 */
	private List<ReportEntity> reportEntitys = new ArrayList<ReportEntity>();
	private PostGetDetailCallback callback = null;
	private boolean isDetailFromUser = false;
	private ScrollListView listView;
    /**
     * True when the liker list has at least as many entries as fit on one row. addZanPeople reads
     * it to decide whether prepending must first drop the last avatar.
     */
    private boolean isNumberFull = false;
    /**
     * Set once showZanPeople has run. The like callback adds the user's own avatar only after
     * this, so it is never placed ahead of a list that has not arrived yet.
     */
    private boolean isLoadZanPeopleSuccess = false;
    private boolean authorAnonym = false;
    private boolean businessPost = false;
    
    /**
     * Blocks further sort clicks until the reply request they trigger answers with either success
     * or error; both loader callbacks clear it.
     */
    private boolean isSorting = false;
    public List<String> friendsList = new ArrayList<String>();
    boolean ownThread = false;

    public boolean isBusinessPost() {
		return businessPost;
	}
	
	public boolean isOwnThread() {
		return ownThread;
	}
	
	public boolean isAuthorAnonym() {
		return authorAnonym;
	}
	
	public DialogGmsReply getDialogGmsReply() {
		return dialogGmsReply;
	}

	public ScrollListView getListView() {
		return listView;
	}
	
	/**
	 * A nonzero value from the POST_SHARE_PLATEFORM_KEY extra starts sharing to that platform as
	 * soon as the screen is built.
	 */
	private int sharePlateformId = 0;
	/**
	 * Sent to the server with each page request and handed to the adapter in refreshList.
	 */
	private int sortType = sort_type_asc;
	
	public int getSortType() {
		return sortType;
	}

	private SharedPerferencesUtils sharedUtils = null;
	
	private SharePopupWindow sharePopWindow;
	
    /**
     * Total reply count reported by the server. It is written in dataGetMore's doParse and
     * displayed by loadMoreSuccess through setReplyNumberTxt.
     */
    private int replyTotal = 0;
    
    public int getReplyTotal() {
		return replyTotal;
	}
    
	public void setReplyTotal(int replyTotal) {
		this.replyTotal = replyTotal;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gms_detail);
        
        ImageButton backBtn = (ImageButton) findViewById(R.id.gms_detail_title_btn_back);
        backBtn.setOnClickListener(this);
        
        // The floating share hint is set up only until the user has tapped it once. When skipped,
        // floatLayout stays null, which the more-button branch of onClick checks for.
        // timingDismissLayer starts before initShare assigns floatLayout; this works because the
        // timer's onFinish only runs ten seconds later.
        if (!isShareClicked()) {
        	timingDismissLayer();
        	initShare();
        }
        
        
        sharedUtils  = SharedPerferencesUtils.initPerferencesUtils(this);
        context = this;
        // Must run before initWithPostEntity, which calls cacheData.solideDequeue. The callback is
        // created before the adapter that receives it.
        initReply(); 
        callback = new PostGetDetailCallback(this);
        
        Bundle bundle = getIntent().getExtras();
        
        // If the intent carries no extras, the lookups throw and the catch leaves postEntity null,
        // so the post is fetched by id instead.
        try {
	        if(bundle.containsKey(FROM_ACTIVITY)) {
	        	from = bundle.getInt(FROM_ACTIVITY);
	        }
	        
	        if(bundle.containsKey(NAME_RETURN_MAIN_ENTITY)) {
	            MainEntity mainEntity = (MainEntity)getIntent().getExtras().get(NAME_RETURN_MAIN_ENTITY);
	            postEntity = mainEntity.getPostEntity();
	            postEntity.setSearchMark(null);
	        } else if(bundle.containsKey(NAME_RETURN_POST_ENTITY)) {
	            postEntity = (MainPostEntity)getIntent().getExtras().get(NAME_RETURN_POST_ENTITY);
	        }
        } catch (Exception e) { 
        	SwitchLogger.e(e);
        }
        
        // Without an entity in the extras, the rest of setup waits for the fetch. A fetch error
        // closes the screen.
        if (postEntity == null) {
        	String postId = getIntent().getStringExtra(INTENT_POST_ID);
        	getPostData(postId);
        } else {
        	initWithPostEntity();
        }
        
    }
    
    /**
     * doParse turns the "data" object into a MainPostEntity. onSuccess stores it and runs
     * initWithPostEntity, and onError finishes, which sets no result because postEntity is still
     * null.
     */
    private void getPostData(String postId) {
    	
    	HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				GmsDetailActivity.this.postEntity = (MainPostEntity)response;
				initWithPostEntity();
				
			}
			
			@Override
			public void onError(int ret) {
				GmsDetailActivity.this.finish();
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				MainPostEntity postEntity =  MainParser.parseOneMainPostEntity(jsonObject.getJSONObject("data"));
				return postEntity;
			}
		};
		new GmsDataMaker().getPostData(context, postId, listener);
    }
    
    /**
     * Runs once, either from onCreate or from the fetch callback, and builds every view that
     * depends on the post. The local headView is the inflated layout; the field of the same name
     * is assigned inside setTopData.
     */
    private void initWithPostEntity() {
    	View headView = LayoutInflater.from(this).inflate(R.layout.include_detail_head_layout, null);
    	TextView titleTxt = (TextView) findViewById(R.id.gms_detail_title_txt);
    	if (postEntity.isBusinessThread()) {
    		titleTxt.setText("淘货频道");
    	} else { 
    		titleTxt.setText("闺蜜说");
    	}
    	authorAnonym = postEntity.isAnonymous();
		businessPost = postEntity.isBusinessThread();
		if (postEntity.getMyEntity() != null) {
			ownThread = postEntity.getMyEntity().isOwned();
		}
    	
		replyEntity = (GmsPostsReplyEntity) getIntent().getExtras().getSerializable("replyEntity");
		listView = (ScrollListView) findViewById(R.id.gms_detail_scroll_listView);
		moreBtn = (ImageButton) findViewById(R.id.gms_detail_title_btn_more);
		// setTopData must run before getExtraData, because it creates the headView field and binds
		// the reply count, avatar row and sort buttons inside the inflated header.
		setTopData(postEntity ,headView);
		moreBtn.setOnClickListener(this);
		headView.setOnLongClickListener(null);
		// The header becomes list position 0, so reply rows start at position 1. ItemLongClick
		// relies on this offset.
		listView.getRefreshableView().addHeaderView(headView);
	    
		listView.disableHead(false);
		
		detailPojos = new ArrayList<GmsDetailPojo>();
		adapter = new GmsDetailAdapter(this, detailPojos, callback);
		listView.getRefreshableView().setAdapter(adapter);
		
		// Only reaching the bottom loads replies. The top action does nothing, and the first page
		// is also requested through this bottom action.
		listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
				
			@Override
			public void onTopAction() {
			}
	            
			@Override
			public void onBottomAction() {
				dataGetMore();
			}
		});
		 
		if (postEntity.getStatusEntity().getReplyTimes() == 0) {
			setFootText(getResources().getString(R.string.scrollbottom_no_reply));
		} else {
			setFootText(getResources().getString(R.string.scrollbottom_detail));
		}

		listView.getRefreshableView().setOnItemLongClickListener(new ItemLongClick());
		
		// The share source tag depends on whether the post is a business post, and opening from
		// the picture list overrides both choices.
		String shareFrom = "v190_postShare";
		if (postEntity.isBusinessThread()) {
			shareFrom = "v190_taohuoShare";
			initBusinessPostReportData();
		} else {
			initPostReportData();
		}
		
		if (from == FROM_ACTIVITY_PIC_LIST) {
			shareFrom = "v220_pictureclub";
		}
		
		sharePopWindow = new SharePopupWindow(context, null, "2", shareFrom);
		sharePopWindow.setPostType(1, postEntity.getTid());
		sharePopWindow.setHasShareToFriendsItem(true);
		
		// A reply entity passed in the intent is handed to the callback as if its detail had just
		// loaded, after one entry is dequeued from the draft cache.
		if (replyEntity != null) {
			isDetailFromUser = true;
			cacheData.solideDequeue();
			callback.onDetailSuccess(replyEntity);
		}
		replyLayout = findViewById(R.id.gms_detail_bottom_layout_reply);
		replyLayout.setOnClickListener(this);
		disableTouch();
		
		getExtraData();
		
		if(getIntent().getBooleanExtra(NAME_IS_MAKE_POST, false)) {
			new FirstGetScoreDialog(this).show();
		}
		
		//分享到第三方
		sharePlateformId = getIntent().getIntExtra(POST_SHARE_PLATEFORM_KEY,0);
		if(sharePlateformId != 0){
			GmsUtil.startToShare(context, postEntity, sharePlateformId);
		}
		
		shareLayout = findViewById(R.id.gms_detail_bottom_layout_share);
		shareLayout.setOnClickListener(this);
		
		zanLayout = findViewById(R.id.gms_detail_bottom_layout_zan);
		zanImg = (ImageView) findViewById(R.id.gms_detail_bottom_img_zan);
		// The big like icon starts in its selected state if the current user has already liked the
		// post.
		if(postEntity.getMyEntity().isVotedGood()){
			zanImg.setImageResource(R.drawable.icon_zan_big_selected);
		}
		
		// After a successful like, the icon is selected and the user's avatar is prepended to the
		// liker row, but only once the initial avatars have loaded.
		ShowLikeListener.Callback showLikeCallback = new ShowLikeListener.Callback(){
			
			@Override
			public void onSuccess() {
	    		if(isLoadZanPeopleSuccess){
	    			zanImg.setImageResource(R.drawable.icon_zan_big_selected);
	    			
	    			//添加头像在第一位
					String id = MineInfoModel.instance().getUid();
					String icon = MineInfoModel.instance().getIcon();
					addZanPeople(new ZanPeopleEntity(id, icon), true);
	    		}
			}
			
			@Override
			public void onFailed() {
				
			}
			
		};
			
		zanLayout.setOnClickListener(new ShowLikeListener(context, postEntity, zanImg , null, showLikeCallback));
    }

	
	/**
	 * 获取帖子的一些额外数据后并显示出来：
	 * 好友状态、黑名单状态、处罚状态及点赞人的头像列表
	 */
	synchronized public void getExtraData() {
		if(postEntity != null){
			headView.hideAddFriendLayout();
			new GmsDetailModel(this).getDetailExtraData(postEntity.getTid(), new GmsDetailModel.GmsDetailExtraDataCallback() {
				
				@Override
				public void onSuccess(GmsDetailExtraEntity entity ) {
					SwitchLogger.d(TAG, TAG + " getExtraData success ");
					if(isFinishing())
						return;
					
					GmsStateEntity stateEntity = entity.getStateEntity();
					showStateData(stateEntity);
					showZanPeople(entity.getZanEntities());
					
				}
				
				@Override
				public void onFail(int ret) {
					
				}
			});
		}
	}
	
	/**
	 * A null state entity leaves the add-friend area hidden, as getExtraData left it.
	 */
	private void showStateData(GmsStateEntity entity) {
		if (entity != null) {
			boolean isFriend = entity.isFriends();
			boolean reqWait = entity.isReqWait();
			boolean inBlacklist = entity.isInBlackList();
			boolean inOtherBlacklist = entity.isInOtherBlacklist();
			boolean isRefuseFriend = entity.isRefuseFriend();
			int punishState = entity.getPunishState();
			headView.showAddFriendLayout(this, postEntity, isFriend, reqWait, inBlacklist, inOtherBlacklist, isRefuseFriend, punishState);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads report reasons for ordinary posts. On failure, a network error tip is shown and
     * reportEntitys stays empty, so the report menu entries do nothing.
     */
    private void initPostReportData() {
        BackendCfgCenter bcf = BackendCfgCenter.getInstance(getApplicationContext());
        bcf.get(BackendCfgCenter.TYPE_CFG_MIX, new BackendCfgCenter.Callback(){
            @Override
            public void onSucc(int type, IBackendCfg backendCfg) {
            	initPostReportList(backendCfg);
            }

            @Override
            public void onFail(int type) {
                GmsDataMaker.showConnectedErrorTip(GmsDetailActivity.this); //提示网络连接错误
            }
        });
    }
    
    /**
     * The cast needs TYPE_CFG_MIX to return BackendCfgMix. Business posts use TYPE_CFG_EXTENT and
     * BackendCfgExtent. Entries are appended, so each load adds to the report list.
     */
    private void initPostReportList(IBackendCfg backendCfg) {
        BackendCfgMix bcm = (BackendCfgMix)backendCfg;
    	List<BackendCfgMix.ReportType> reportTypes = bcm.getReportTypeList();
		for (int i = 0; i < reportTypes.size(); i++) {
			BackendCfgMix.ReportType reportType = reportTypes.get(i);
			reportEntitys.add(new ReportEntity(reportType.type, reportType.desc));
		}
    }
    
    /**
     * Same flow as initPostReportData, but it uses the extent config for business posts.
     */
    private void initBusinessPostReportData() {
        BackendCfgCenter bcf = BackendCfgCenter.getInstance(getApplicationContext());
        bcf.get(BackendCfgCenter.TYPE_CFG_EXTENT, new BackendCfgCenter.Callback(){
            @Override
            public void onSucc(int type, IBackendCfg backendCfg) {
            	initBusinessPostReportList(backendCfg);
            }

            @Override
            public void onFail(int type) {
                GmsDataMaker.showConnectedErrorTip(GmsDetailActivity.this); //提示网络连接错误
            }
        });
    }
    
    /**
     * Reads the reasons from the business section of the extent config and appends them in order.
     */
    private void initBusinessPostReportList(IBackendCfg backendCfg) {
        BackendCfgExtent bce = (BackendCfgExtent)backendCfg;
    	List<BackendCfgExtent.ReportType> reportTypes = bce.getBusiness().reportTypeList;
		for (int i = 0; i < reportTypes.size(); i++) {
			BackendCfgExtent.ReportType reportType = reportTypes.get(i);
			reportEntitys.add(new ReportEntity(reportType.type, reportType.desc));
		}
    }
	
	/**
	 * Finds the floating share layer and sends clicks on both the layer and its button to onClick,
	 * which records the click and opens sharing. The layer ends up hidden.
	 */
	private void initShare() {
		floatLayout = (RelativeLayout) findViewById(R.id.posts_detail_float_layout);
		floatLayout.setVisibility(View.VISIBLE);
		shareBtn = (Button) findViewById(R.id.posts_detail_float_btn);
		shareBtn.setOnClickListener(this);
		
		floatLayout.setOnClickListener(this);
		floatLayout.setVisibility(View.GONE);
	}
	
	

    /**
     * The draft cache is bound to the reply dialog's message view, so the dialog must be created
     * first.
     */
    private void initReply () {
    	dialogGmsReply = new DialogGmsReply(this); 
    	cacheData = new GmsReplyCacheData(this, dialogGmsReply.getReplyMsgView());
    }
	
    /**
     * Builds the header: the post content, its date, the reply entry point, the liker row, the
     * reply count, the empty-list hint and the sort buttons. The head view gets mode 5 when opened
     * from topic detail and 1 otherwise.
     */
    private void setTopData(MainPostEntity detailEntity, View view) {
    	
    	if (from == FROM_ACTIVITY_TOPIC_DETAIL) {
    		headView = new GmsDetailHeadView(context, view, 5, false); 
    	} else {
    		headView = new GmsDetailHeadView(context, view, 1, false); 
    	}
    	
    	headView.setData(detailEntity);
    	
    	LinearLayout reply = (LinearLayout) view.findViewById(R.id.gms_detail_reply_layout);
    	
    	TextView timeView = (TextView) view.findViewById(R.id.gms_detail_time);
    	timeView.setText(detailEntity.getDateLine() + " 发表");
    	
        reply.setOnClickListener(new ReplyListener(this, detailEntity, callback));
        
        //点赞列表
        zanPeopleLayout= (LinearLayout) view.findViewById(R.id.gms_detail_zan_people_layout);
        // Hidden until addZanPeople adds the first avatar, so a post with no likers shows no empty
        // row.
        zanPeopleLayout.setVisibility(View.GONE);
        // Tapping the liker row opens the full liker list, passing the post id and the current
        // like count.
        zanPeopleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
            	intent.setClass(GmsDetailActivity.this, GmsLoveListActivity.class);
            	intent.putExtra("gms_id", postEntity.getTid());
            	intent.putExtra("love_num", postEntity.getStatusEntity().getGoodTimes());
            	startActivity(intent);
				
			}
		});
        
        zanPeopleContainer = (LinearLayout) view.findViewById(R.id.gms_detail_zan_people_container);
        
        //评论数
        
        replyNumTxt = (TextView) view.findViewById(R.id.gms_detail_reply_num);
        int replyNum = postEntity.getStatusEntity().getReplyTimes();
        setReplyNumberTxt(replyNum);
        
        //评论列表为空的提示
        noReplyTxt = (TextView) view.findViewById(R.id.gms_detail_no_reply_txt);
        noReplyTxtClick();
        
        //排序按钮
        sortAscImg = (ImageView) view.findViewById(R.id.gms_detail_head_asc_sort);
        sortDescImg = (ImageView) view.findViewById(R.id.gms_detail_head_desc_sort);
        sortClick();
    }

	/**
	 * Does nothing before the header exists. Otherwise it writes the count into the post entity as
	 * well, so finish returns the updated number. For example, 12 shows "评论(12)".
	 */
	public void setReplyNumberTxt(int replyNum) {
		if (replyNumTxt != null) {
			replyNumTxt.setText("评论(" + replyNum +")");
			postEntity.getStatusEntity().setReplyTimes(replyNum);
		}
	}
	
	/**
	 * 没评论的灰色文字点击
	 */
	private void noReplyTxtClick() {
		noReplyTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reply();
			}
		});
	}
	
	/**
	 * The visible sort image is the one that switches to its order: clicking asc shows the desc
	 * image, and the reverse. Each switch empties detailPojos, so the next dataGetMore sends an
	 * empty lastId and fetches the first page in the new order.
	 */
	private void sortClick() {
		
		
		sortAscImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!isSorting) {
					listView.setLastItemVisibleListener();
					isSorting = true;
					
					MtaNewCfg.count(GmsDetailActivity.this, "v200_sort_click", "v200_sort_asec");
					sortDescImg.setVisibility(View.VISIBLE);
					sortAscImg.setVisibility(View.GONE);
					sortType = sort_type_asc;
					
					// Clearing the shared list also empties the adapter, so notifyDataSetChanged
					// shows no rows until the new page arrives.
					if (detailPojos != null){
						detailPojos.clear();
					}
					
					adapter.notifyDataSetChanged();
				}

			}
		});
		
		sortDescImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (!isSorting) {
					listView.setLastItemVisibleListener();
					isSorting = true;
					MtaNewCfg.count(GmsDetailActivity.this, "v200_sort_click", "v200_sort_desc");
					
					sortDescImg.setVisibility(View.GONE);
					sortAscImg.setVisibility(View.VISIBLE);
					
					// The tip is shown only while the stored flag is false. Saving the flag
					// afterwards stops it from appearing on later switches to descending order.
					boolean isFirstSort = sharedUtils.getGmsDetailSort();
					if (!isFirstSort) {
						
						new GmqAlertDialog(
								context,
								"您切换到了最新回复显示在前的顺序查看评论~点击“↑”返回之前的查看顺序！",
								"我知道了", null, null)
								.show();
						
						sharedUtils.saveGmsDetailSort();
					}
					
					if (detailPojos != null) {
						detailPojos.clear();
					}
					sortType = sort_type_desc;
					
					adapter.notifyDataSetChanged();
				}
			}
		});
	}


	/**
	 * Works out how many 30dp avatars with 2dp margins on each side fit in the screen width minus
	 * 50dp. For example, at density 2 and 720px: maxWidth = 720 - 100 = 620, cubeWidth = 60 + 4 +
	 * 4 = 68, and 620 / 68 gives 9 avatars.
	 */
	private void showZanPeople(List<ZanPeopleEntity> list) {
		
		float density = getResources().getDisplayMetrics().density;
		int maxWidth = getResources().getDisplayMetrics().widthPixels - (int)(50 * density);

		int cubeWidth = (int) (30 * density) + (int)(2 * density) + (int)(2 * density);
		
		int showMaxNumber = maxWidth / cubeWidth;
		
		// The row counts as full once the list has at least as many likers as fit, for example 9
		// or more in the case above.
		if (showMaxNumber <= list.size()) {
			isNumberFull = true;
		} else {
			isNumberFull = false;
		}
		
		Alog.log("isNumberFull = " + isNumberFull);
		
        if (list.size() > 0) {
        	
        	for (int i = 0; i < list.size() && i < showMaxNumber; i++) {
        		addZanPeople(list.get(i), false);
        	}
        	
        	// If the post reports zero likes but avatars came back, the like count is raised to
        	// the number of avatars returned, so the liker list screen gets a count.
        	if (postEntity != null && postEntity.getStatusEntity() != null
        			&& postEntity.getStatusEntity().getGoodTimes() == 0) {
        		postEntity.getStatusEntity().setGoodTimes(list.size());
        	}
        	
        }
        isLoadZanPeopleSuccess = true;
	}

	/**
	 * 加入赞人头像
	 * @param zanPeopleEntity
	 * @param isFirst true：加在最前面
	 */
	private void addZanPeople(ZanPeopleEntity zanPeopleEntity, boolean isFirst) {
		if (zanPeopleLayout.getVisibility() == View.GONE) {
			zanPeopleLayout.setVisibility(View.VISIBLE);
		}
		
		float density = getResources().getDisplayMetrics().density;
		int cube = (int) (30 * density);
		int margin = (int) (2 * density);
		
		ImageView imageView= new ImageView(context);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cube, cube);
		params.setMargins(margin, margin, margin, margin);
		imageView.setLayoutParams(params);
		
		imageView.setBackgroundResource(R.drawable.headback);
		
		if(zanImgWebCache == null){
	    	zanImgWebCache = WebCacheCfg.getInstance().getWebCache(this, "type_cache_user_head_img");
		}
		String url = zanPeopleEntity.icon;
		// The url is stored as the view's tag, and onDone applies the bitmap only if the tag still
		// equals the url it was loaded for.
		imageView.setTag(url);
		zanImgWebCache.getImage(url, new WebCache.GetImageCallback(){

			@Override
			public void onProgress(String arg0, int arg1, ImageView arg2) {
			}

			@Override
			public void onFail(String arg0, int arg1, ImageView arg2) {
			}

			@Override
			public void onDone(String url, Bitmap bitmap, ImageView imageView) {
				if(imageView != null && imageView.getTag().equals(url)){
					imageView.setImageBitmap(bitmap);
				}
			}
			
		}, imageView, false);
		
		// Prepending into a full row first removes the last avatar so the count stays at capacity.
		// For example, with 9 shown, index 8 is removed and the new view is inserted at 0, leaving
		// 9.
		if (isFirst) {
			// 点赞时头像放最前位置，如果头像满了，移除最后一个，插入最前位置
			if (isNumberFull) {
				int viewNumber = zanPeopleContainer.getChildCount();
				zanPeopleContainer.removeViewAt(viewNumber - 1);
				zanPeopleContainer.addView(imageView, 0);
			} else {
				zanPeopleContainer.addView(imageView, 0);
			}
		} else {
			// 获取点赞人的头像列表
			zanPeopleContainer.addView(imageView);
		}

	}
    
    /**
     * Requests the page after the last loaded reply, identified by its pId, or the first page when
     * none are loaded, in the current sortType. Both callbacks ignore results once the activity is
     * finishing and clear isSorting.
     */
    private void dataGetMore() {
    	listView.onBottomAction();
    	
    	if(detailPojos == null)
    		detailPojos= new ArrayList<GmsDetailPojo>();
	
    	String lastId = "";
    	
    	if(detailPojos.size() > 0 ){
    		lastId = detailPojos.get(detailPojos.size() - 1).getpId();
        }
    	HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object response) {
				if(isFinishing())
					return;
				isSorting = false;
				loadMoreSuccess((List<GmsDetailPojo>) response);
			}
			
			@Override
			public void onError(int ret) {
				if(isFinishing())
					return;
				isSorting = false;
				loadMoreFailed();
				
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				JSONArray data = jsonObject.getJSONArray("data");

				// In ascending order, the total is refreshed from every page. In descending order,
				// it is read only on the first page. Here detailPojos still refers to the
				// activity's field, since the local list of the same name is declared below.
				if (sortType == sort_type_asc) {
					// 如果是正序，获取后台返回的评论总数
					replyTotal = jsonObject.getInt("total");
				} else if (sortType == sort_type_desc && detailPojos.size() <= 0) {
					// 如果是逆序，在第一页获取后台返回的评论总数，在第二页以后依然使用第一页返回的评论总数
					replyTotal = jsonObject.getInt("total");
				}
				List<GmsDetailPojo> detailPojos =  MainParser.parseDetailPojo(data);
				return detailPojos;
			}
		};
		new GmsDataMaker().getDetail(this, postEntity.getTid(), listener, lastId, sortType);
	}
    
	private void disableTouch() {
		listView.setEnabled(false);
	}

	/**
	 * Updates the count text from replyTotal, appends the page, refreshes the rows, and reports
	 * the page size to the list view.
	 */
	private void loadMoreSuccess(List<GmsDetailPojo> add) {
		setReplyNumberTxt(replyTotal);
		
		hasGetDataSuccess = true;
		detailPojos.addAll(add);
		refreshList(false);
        listView.onBottomActionSuccess(add.size());
	}
	
	private void loadMoreFailed() {
		GmsDataMaker.showConnectedErrorTip(this); //提示网络连接错误 
        listView.onBottomActionFailed();
	}
	
	/**
	 * An empty list shows the no-reply hint and hides the footer. The sort type and total are
	 * pushed to the adapter before notifying it. isCompleted additionally ends the list's refresh
	 * state.
	 */
	public void refreshList(boolean isCompleted) {
        if (detailPojos != null && detailPojos.size() > 0) {
        	noReplyTxt.setVisibility(View.GONE);
        } else {
        	noReplyTxt.setVisibility(View.VISIBLE);
        	listView.setiInVisibleFootView();
        }
        
        adapter.setSortData(sortType, replyTotal);
        adapter.notifyDataSetChanged();
        
        if(isCompleted){
        	listView.onRefreshComplete();
        }
	}

	@Override
    protected void onResume() {

        super.onResume();
        context = this;
        
        if(!isClickPic){
        	cacheData.initCacheData();
        }else{
        	isClickPic = false;
        }
        
        if(isDetailFromUser){
        	isDetailFromUser = false;
        }
        
        if (postEntity != null) {
        	if (!postEntity.isBusinessThread()) {
        		if (postEntity.isTopicPost()) {
        			MtaNewCfg.count(this, "v180_post_pv", "v181_topicPost_pv"); 
        		} else {
        			MtaNewCfg.count(this, "v180_post_pv", "v181_guimiPost_pv"); 
        		}
        	}  else {
        		MtaNewCfg.count(this, "v180_taohuo_post_pv"); 
        	}
        	
        	if(addFriendIsLogin){
        		LoginBusiness loginBusiness = new LoginBusiness(this);
        		if(loginBusiness.isLogon()){
        			getExtraData();
        		}
        		addFriendIsLogin = false;
        	}
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        if(!isClickPic){
        	cacheData.saveCacheData();
        }
        
        if(dialogGmsReply != null){
        	dialogGmsReply.hideInputSoft();
        }
    }

    @Override
    public void finish() {
    	if(postEntity != null){
    		Intent intent = new Intent();
    		Bundle bundle = new Bundle();
    		MainEntity mainEntity = new MainEntity();
            mainEntity.setPostEntity(postEntity);
    		bundle.putSerializable(NAME_RETURN_MAIN_ENTITY, mainEntity);
    		bundle.putSerializable(NAME_RETURN_POST_ENTITY, postEntity);
    		intent.putExtras(bundle);
    		setResult(Activity.RESULT_OK, intent);
    	}
    	super.finish();
    }
    
    
    public final static String NAME_RETURN_DELETE_ENTITY = "deleteEntity";
    /**
     * Builds the same result plus the delete flag. It calls super.finish directly, so the
     * overridden finish does not replace this result with one that lacks the flag.
     */
    public void deletePostFinish() {
        if(postEntity != null){
            Intent intent = new Intent();
            intent.putExtra(NAME_RETURN_DELETE_ENTITY, true);
            Bundle bundle = new Bundle();
            MainEntity mainEntity = new MainEntity();
            mainEntity.setPostEntity(postEntity);
            bundle.putSerializable(NAME_RETURN_MAIN_ENTITY, mainEntity);
            bundle.putSerializable(NAME_RETURN_POST_ENTITY, postEntity);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gms_detail_title_btn_back:
			ActivityUtil.hideInputPanel(this);
			finish();
			break;
		case R.id.gms_detail_title_btn_more:
			if (floatLayout != null) {
				floatLayout.setVisibility(View.GONE);
			}
			
			MtaNewCfg.count(this, "v180_postDetail_more");
			showBottomListDialog();
			break;
		case R.id.posts_detail_float_layout:
		case R.id.posts_detail_float_btn:

			saveShareClicked();
			
			floatLayout.setVisibility(View.GONE);
			
			if (postEntity.isBusinessThread()) {
				MtaNewCfg.count(this, "v180_taohuo_share"); 
			} else {
				MtaNewCfg.count(this, "v180_post_share", "from_float"); 
			}
			
			GmsUtil.startToShare(this, postEntity, sharePopWindow);
			
			break;
		case R.id.gms_detail_bottom_layout_share:

			if (postEntity != null) {
				if (postEntity.isBusinessThread()) {
					MtaNewCfg.count(this, "v180_taohuo_share"); 
				} else {
					MtaNewCfg.count(this, "v180_post_share", "from_bottom"); 
				}
				GmsUtil.startToShare(this, postEntity, sharePopWindow);
			}
			
			break;
		case R.id.gms_detail_bottom_layout_reply:
			reply();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Replying requires login. Otherwise, if the dialog is not already showing, the step that
	 * opens it is passed to FunctionControlBusiness.goReplyGms as a Runnable.
	 */
	private void reply() {
		LoginBusiness loginBusiness = new LoginBusiness(this);
		if (!loginBusiness.isLogon()) {
			loginBusiness.showLoginDialog(null);
			return;
		}
		if (!dialogGmsReply.isShowing()) {
			
			FunctionControlBusiness.getInstance().goReplyGms(this, new Runnable(){

				@Override
				public void run() {
					if (postEntity != null && postEntity.getMyEntity() != null) {
						dialogGmsReply.setBusinessPost(postEntity .isBusinessThread());
					}
					dialogGmsReply.show();
					
				}
			});
		}
	}
	
	 /**
	  * Passes results first to the reply manager's image loader, when a post logic exists, and
	  * then to the manager itself, so pictures picked for a reply reach the reply dialog.
	  */
	 @Override  
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        super.onActivityResult(requestCode, resultCode, data); 
	        
	        GmsReplyMgr replyMgr = dialogGmsReply.getReplyMgr();
	        if(replyMgr != null){
	        	if(replyMgr.getPostLogic() != null){
	        		replyMgr.getPostLogic().getImgLoader().onActivityResult(requestCode, resultCode, data);
	        	}
	        	replyMgr.onActivityResult(requestCode, resultCode, data);
	        }

	 }
	 
	/**
	 * Reads a flag from the preferences file named after the package plus ".share". It defaults to
	 * false, so the hint appears until saveShareClicked runs.
	 */
	private boolean isShareClicked() {
		final String prefsKey = getPackageName() + ".share";
      	
      	SharedPreferences preferences = getSharedPreferences(prefsKey, MODE_PRIVATE);
		return preferences.getBoolean("gmsDetailShareClick", false);
	}


	private void saveShareClicked() {
		final String prefsKey = getPackageName() + ".share";
    	
    	SharedPreferences preferences = getSharedPreferences(prefsKey, MODE_PRIVATE); 
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("gmsDetailShareClick", true);
		editor.commit();
	}
	
	/**
	 * Ten-second timer whose ticks do nothing. On finish, it hides the share hint.
	 */
	private void timingDismissLayer() {
		new CountDownTimer(10000, 1000) {
    		@Override
			public void onTick(long millisUntilFinished) {
    		}
    		
    		@Override
			public void onFinish() {
    			// 10秒后浮层消失
    			floatLayout.setVisibility(View.GONE);
				
			}
    				
    	}.start();
    }
    
    /**
     * Set before leaving for picture selection, which makes the next onPause and onResume skip the
     * draft save and restore.
     */
    public void setClickPic(boolean isClickPic) {
		this.isClickPic = isClickPic;
	}
    
    public List<String> getPicList() {
		return picList;
	}
    
    public MainPostEntity getMainPojo() {
        return postEntity;
    }
    
    public List<GmsDetailPojo> getDetailPojos() {
        return detailPojos;
    }
    
    public void setFootText(String footText) {
        listView.setNoDataString(footText);
    }


    /**
     * Item 0 is always report. When logged in, item 1 is delete for the author or
     * collect/uncollect for others. For example, a logged-in author sees [举报, 删除], and choosing
     * index 1 opens the delete dialog, whose success ends the screen through deletePostFinish.
     */
    private void showBottomListDialog() {
    	if (postEntity != null) {
    		
    		List<String> string = new ArrayList<String>();
			string.add("举报");
			
			LoginBusiness loginBusiness = new LoginBusiness(this);
			//自我ID
    		final String myUid = loginBusiness.getAccount().getUid();
    		//作者ID
    		final String authorId = postEntity.getAuthorEntity().getId();
			
			if (loginBusiness.isLogon()) {
				if (myUid.equals(authorId)) {
					string.add("删除");
				} else {
					String collectString = "收藏";
					
					if(postEntity.getMyEntity().isCollected()) {
						collectString = "取消收藏";
					}
					
					string.add(collectString);
				}
			}
			
			new BottomListDialog(this, string, new BottomListDialog.Callback() {

				@Override
				public void onClick(int index) {
					LoginBusiness loginBusiness = new LoginBusiness(context);
					
					switch (index) {
					case 0:
						if (!loginBusiness.isLogon()) {
		                    loginBusiness.showLoginDialog(null);
		                    return;
		                }
						// Reporting needs the reasons loaded from backend config. Until they
						// arrive, the choice does nothing.
						if (postEntity == null || reportEntitys == null || reportEntitys.size() <= 0) { 
				            return;
				        }
						
						new DetailReportDialog(context, postEntity, reportEntitys).show();
						
						break;
					case 1:
						if (!loginBusiness.isLogon()) {
		                    loginBusiness.showLoginDialog(null);
		                    return;
		                }
						
						// The author check repeats the one used to build the menu, so index 1
						// matches the label that was shown.
						if (!myUid.equals(authorId)) {
							CollectListener collectListener = new CollectListener(GmsDetailActivity.this, postEntity);
							collectListener.action();
							
						} else {//删除贴子
							
							DetailLongMenuDialog.Callback callback = new DetailLongMenuDialog.Callback() {
								
								@Override
								public void onDeleteReplySuccess(String pId) {
									deletePostFinish();
									
								}
							};
							
							DetailLongMenuDialog.showDeleteDialog(GmsDetailActivity.this, postEntity, callback);
						}
						
						break;
						
					default:
						break;
					}
					
				}

				@Override
				public void onCancel() {
					
				}
			}).show();
				
		}
    }

    /**
     * Position 0 is the header, the post itself, and opens the post's menu. Positions 1 to size
     * map to detailPojos[position - 1], and later positions are ignored. Deleted replies get no
     * menu. The handler returns false, leaving the long press unconsumed.
     */
    private class ItemLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			LoginBusiness login = new LoginBusiness(context);
			if(login.isLogon()){
				if(position == 0){
					
					DetailLongMenuDialog.Callback callback = new DetailLongMenuDialog.Callback() {
						
						@Override
						public void onDeleteReplySuccess(String pId) {
							deletePostFinish();
							
						}
					};
					
					new DetailLongMenuDialog(context, postEntity, reportEntitys, callback).show();
					
				} else if (position > 0 && position <= detailPojos.size()) {
					final GmsDetailPojo gmsDetailPojo = detailPojos.get(position - 1);
					
					if(!gmsDetailPojo.isDeleted()){
						
						DetailLongMenuDialog.Callback callback = new DetailLongMenuDialog.Callback() {
							
							@Override
							public void onDeleteReplySuccess(String pId) {
								// The deleted reply is marked in place rather than removed, so its
								// row and the positions of the other rows stay as they are.
								for (int i = 0; i < detailPojos.size(); i++) {
									if (detailPojos.get(i).getpId().equals(pId)) {
										detailPojos.get(i).deleteSelf();
										adapter.notifyDataSetChanged();
									}
								}
							}
						};
						
						new DetailLongMenuDialog(context, gmsDetailPojo, reportEntitys, callback).show();

					}
				}
			}
			
			return false;
		}
    }
    
    /**
     * Public flag that onResume checks and clears. When set and the user is logged in, the extra
     * data is fetched again.
     */
    public boolean addFriendIsLogin = false;
}
