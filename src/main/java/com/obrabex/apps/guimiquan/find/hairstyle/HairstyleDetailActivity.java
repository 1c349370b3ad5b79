/*
 * Shows one hairstyle's detail as a ListView. The list header carries the description, a scaled
 * cover image and share/collect buttons, the rows come from HairstyleDetailListViewAdapter, and
 * the footer repeats share/collect next to the collect count. onCreate reads the id and title from
 * the intent, inflates and wires the views, then asks HairstyleLogic for the detail;
 * LoadDetailListCallBack stores the parsed HairstyleDetailEntity in detailEntity and fills the
 * page. A collect tap flips isCollected and the UI at once, and a one-second timer, restarted on
 * each tap, posts to the handler so only the last state is sent. CollectTask then writes the
 * server-confirmed state back into detailEntity, which collectRequest compares against.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.share.ShareParam;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.webCache.WebCache;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HairstyleDetailActivity extends BaseActivity implements View.OnClickListener
{
    public static final String INTENT_KEY_ID = "id";
    public static final String INTENT_KEY_TITLE = "title";

    /**
     * Debounce window: each collect tap restarts a timer of this length, and collectRequest runs
     * only when it expires.
     */
    private static final long TIME_DELAY_COLLECT = 1000L;//延迟1000ms提交网络收藏请求
    /**
     * Message code posted from the timer thread; the handler dispatches it to collectRequest.
     */
    protected static final int HANDLER_CODE_COLLECT = 1;
    
    private View header, footer;
    private TextView headerTxt;
    private TextView collectHeaderTxt;
    private ImageView headerImageView;
    
    private View tipsView;

    private LinearLayout collectHeaderLayout;
    private LinearLayout collectFooterLayout;
    private LinearLayout shareHeaderLayout;
    private LinearLayout shareFooterLayout;
    
    private ImageView collectFooterImageView;
    private TextView collectFooterTxt;
    
    private LoginBusiness loginBusiness;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    
    private ListView listView;
    private ImageButton backBtn;
    private WebCache webCache;
    private TextView titleTxt;
    private HairstyleLogic logic;
    /**
     * Starts as an empty entity and is replaced by the parsed one in
     * LoadDetailListCallBack.onSuccess; its isCollect holds the last server-confirmed state.
     */
    private HairstyleDetailEntity detailEntity = new HairstyleDetailEntity();
    
    private String id;
    private String title;
    
    private SharePopupWindow shareWindow;
    /**
     * State shown on screen; it may run ahead of detailEntity.getIsCollect() while a request is
     * pending or debouncing.
     */
    private boolean isCollected;
    /**
     * Pending collect timer, kept so the next tap can cancel it.
     */
    private Timer delayTimer;
    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * Timer's background thread are handled on the main thread, where views may be touched.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case HANDLER_CODE_COLLECT:
                collectRequest();
                break;
            default:
                break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hairstyle_detail);
        // Order matters: id and title must be read before setupViews and the request use them, and
        // init must create the views, tips and logic before setupViews and getDataFirstTime.
        getIntentData();
        init();
        setupViews();
        getDataFirstTime();
    }

    private void init() {
        // Same cache type string the adapter passes for its row images.
        webCache= WebCacheCfg.getInstance().getWebCache(this, "type_cache_post_small_img");
        initViews();
        // Needs tipsView, which initViews has just looked up.
        setupPageDataTips();
        loginBusiness=new LoginBusiness(this);
        logic = new HairstyleLogic(this);
    }
    /**
     * Runs on first load and again from the error tips' refresh action; the loading state is shown
     * before the request starts.
     */
    private void getDataFirstTime() {
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
        }
        logic.getDetailList(id ,new LoadDetailListCallBack());
    }
    
    private void setupViews() {
        titleTxt.setText(title);
        backBtn.setOnClickListener(this);
        
        // The header is added before any adapter is set (the adapter only comes after data loads),
        // the order older ListView releases require.
        listView.addHeaderView(header);
        
        shareHeaderLayout.setOnClickListener(this);
        collectHeaderLayout.setOnClickListener(this);
        collectFooterLayout.setOnClickListener(this);
        shareFooterLayout.setOnClickListener(this);
    }

    private void getIntentData() {
        // getExtras() returns null when the intent carries no extras, so whoever starts this
        // activity must put both keys.
        id = getIntent().getExtras().getString(INTENT_KEY_ID);
        title = getIntent().getExtras().getString(INTENT_KEY_TITLE);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        
        // Inflated without a parent because these views become the list header and footer, which
        // ListView lays out itself.
        header = getLayoutInflater().inflate(R.layout.item_hairstyle_detail_header, null);
        headerTxt = (TextView) header.findViewById(R.id.hairstyle_detail_header_txt);
        headerImageView = (ImageView) header.findViewById(R.id.hairstyle_detail_header_imageview);
        
        shareHeaderLayout = (LinearLayout) header.findViewById(R.id.hairstyle_detail_header_share_linearlayout);
        collectHeaderLayout = (LinearLayout) header.findViewById(R.id.hairstyle_detail_header_collect_linearlayout);
        collectHeaderTxt = (TextView) header.findViewById(R.id.hairstyle_detail_header_collect_txt);

        
        // The footer is attached only in LoadDetailListCallBack.onSuccess, so its collect and
        // share buttons appear once data has loaded.
        footer = getLayoutInflater().inflate(R.layout.item_hairstyle_detail_footer, null);
        collectFooterLayout = (LinearLayout) footer.findViewById(R.id.hairstyle_detail_footer_collect_layout);
        shareFooterLayout = (LinearLayout) footer.findViewById(R.id.hairstyle_detail_footer_share_layout);
        collectFooterImageView = (ImageView) footer.findViewById(R.id.hairstyle_detail_footer_collect_imageview);
        collectFooterTxt = (TextView) footer.findViewById(R.id.hairstyle_detail_footer_collect_txt);
        
        titleTxt = (TextView) findViewById(R.id.head_title_txt2);
        backBtn = (ImageButton) findViewById(R.id.head_title_btn_back2);
        listView = (ListView) findViewById(R.id.hairstyle_detail_listview);
        tipsView = findViewById(R.id.hairstyle_detail_layout_data_tips);
    }
    
    private void setupPageDataTips(){
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
            pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
            pageDataTipsViewBusiness.setErrorTips(getString(R.string.network_exception));
            // Retry path: tapping the error tips reruns the whole first load.
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                
                @Override
                public void onAction() {
                    getDataFirstTime();
                }
            });

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        // Header and footer buttons share this listener; both collect areas lead to onCollect and
        // both share areas to onShare.
        switch (v.getId()) {
        case R.id.head_title_btn_back2:
            finish();
            break;
        case R.id.hairstyle_detail_header_collect_linearlayout:
        case R.id.hairstyle_detail_footer_collect_layout:
            onCollect();
            break;
        case R.id.hairstyle_detail_header_share_linearlayout:
        case R.id.hairstyle_detail_footer_share_layout:
            onShare();
            break;
        default:
            break;
        }
    }
    
    private void onCollect(){
        // Not logged in: show the login dialog and leave the state and count untouched.
        if(!loginBusiness.isLogon()){
            loginBusiness.showLoginDialog(null);
            return;
        }
        // Optimistic update: flip the shown state and adjust the count right away, e.g. a count of
        // 12 that is not collected goes to 13 with the selected icon, and a second tap returns it
        // to 12.
        isCollected = !isCollected;
        if (isCollected) {
            collectFooterImageView.setImageResource(R.drawable.hairstyle_icon_bottom_collect_selected);
            collectHeaderTxt.setText("已收藏");
            detailEntity.setCollectCount(detailEntity.getCollectCount() + 1);
            collectFooterTxt.setText(new StringBuffer("(").append(GmqUtil.convertNumberToString(detailEntity.getCollectCount())).append(")"));
        }else {
            collectFooterImageView.setImageResource(R.drawable.hairstyle_icon_bottom_collect);
            collectHeaderTxt.setText("收藏");
            detailEntity.setCollectCount(detailEntity.getCollectCount() - 1);
            collectFooterTxt.setText(new StringBuffer("(").append(GmqUtil.convertNumberToString(detailEntity.getCollectCount())).append(")"));
        }
        // Cancelling the pending timer collapses rapid taps into one request; two taps within a
        // second end at the starting state, and collectRequest then sends nothing.
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so it only posts a message and lets the handler
                // run collectRequest on the main thread.
                handler.sendEmptyMessage(HANDLER_CODE_COLLECT);
            }
        }, TIME_DELAY_COLLECT);
    }
    
    private void collectRequest(){
        // Compares the shown state with the last confirmed state; only a difference sends a
        // request, and it carries the shown state.
        if (isCollected == isCollected(detailEntity)) {//最终状态一致时不提交网络请求
            return;
        }
        logic.onCollect(String.valueOf(id), isCollected, new CollectTask());
    }
    
    private void onShare() {
        // Built once on the first tap from the loaded header and reused, so later taps show the
        // same share parameters.
        if (shareWindow == null) {
            ShareParam param = new ShareParam();
            String imgUrl = detailEntity.getHeader().getImg();
            param.setTitle(title);
            param.setContent(detailEntity.getHeader().getDesc());
            // The share image is set only when the header has a non-empty image path.
            if (imgUrl != null && !"".equals(imgUrl)) {
                param.setImgUrl(GmqUrlUtil.getSizeUrl(imgUrl, 1));
            }
            param.setTargetUrl(H5URLConfig.HAIR_STYLE_DETAIL_URL + id);
            shareWindow = new SharePopupWindow(this, param, "2", "v220_faxing");
            shareWindow.setPostType(5, id);
            shareWindow.setHasShareToFriendsItem(true);
        }
        shareWindow.showPopWindow();
    }
    
    private boolean isCollected(HairstyleDetailEntity detailEntity){
        // "1" marks collected; any other value counts as not collected.
        return  detailEntity.getIsCollect().equals("1");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Result of a collect or uncollect request; isCollected tells which of the two was sent.
     */
    private class CollectTask implements HttpRequestHelper.Callback {

        @Override
        public void onSuccess(Object response) {
            // Success records the sent state as confirmed, so the next collectRequest sees no
            // difference; the analytics event is counted only for collecting.
            if (isCollected) {
                MtaNewCfg.count(HairstyleDetailActivity.this, "v220_faxing_collect");
                Tip.show(HairstyleDetailActivity.this, "收藏成功");
                detailEntity.setIsCollect("1");
            } else {
                Tip.show(HairstyleDetailActivity.this, "取消收藏成功");
                detailEntity.setIsCollect("0");
            }
            
        }

        @Override
        public void onError(int ret) {
            //已经收藏过了
            if (ret == 19) {
                Tip.show(HairstyleDetailActivity.this, "已经收藏过了");
                detailEntity.setIsCollect("1");
            }else {
                // Other errors roll the shown state back to the last confirmed state.
                isCollected = isCollected(detailEntity);
                // Code 125: deleted content; only a toast is shown, and the UI stays as the tap
                // left it.
                if (ret == 125) {//已被删除
                    Tip.show(HairstyleDetailActivity.this, "该文章已被删除");
                } else {
                    // isCollected now holds the rolled-back state, so "not collected" means the
                    // failed request was a collect.
                    if (!isCollected) {
                        Tip.show(HairstyleDetailActivity.this, "收藏失败");
                    } else {
                        Tip.show(HairstyleDetailActivity.this, "取消收藏失败");
                    }
                    
                    // Undoes the change made in onCollect: a failed collect that moved 12 to 13
                    // returns it to 12 here.
                    if (!isCollected) {
                        collectFooterImageView.setImageResource(R.drawable.hairstyle_icon_bottom_collect);
                        collectHeaderTxt.setText("收藏");
                        detailEntity.setCollectCount(detailEntity.getCollectCount() - 1);
                        collectFooterTxt.setText(new StringBuffer("(").append(GmqUtil.convertNumberToString(detailEntity.getCollectCount())).append(")"));
                    }else {
                        collectFooterImageView.setImageResource(R.drawable.hairstyle_icon_bottom_collect_selected);
                        collectHeaderTxt.setText("已收藏");
                        detailEntity.setCollectCount(detailEntity.getCollectCount() + 1);
                        collectFooterTxt.setText(new StringBuffer("(").append(GmqUtil.convertNumberToString(detailEntity.getCollectCount())).append(")"));
                    }
                }
            }
        }

        @Override
        public Object doParse(JSONObject jsonObject) throws JSONException {
            // The response body is not needed; onSuccess uses only isCollected.
            return null;
        }
        
    }
    
    /**
     * Detail load callback; doParse builds the entity that onSuccess receives as its response.
     */
    private class LoadDetailListCallBack implements HttpRequestHelper.Callback{

        @Override
        public void onSuccess(Object response) {
            // Replaces the empty entity, so later share and collect actions read loaded data.
            detailEntity = (HairstyleDetailEntity) response;
            listView.setVisibility(View.VISIBLE);
            if (pageDataTipsViewBusiness != null) {
                pageDataTipsViewBusiness.hide();
            }
            
            headerTxt.setText(detailEntity.getHeader().getDesc());
            // The image spans the screen width less dp2px(21), and its height keeps the aspect
            // ratio: a 1080 screen with dp2px giving 63 yields 1017, and a ratio of 1.5 then gives
            // a height of 678.
            int imgWidth = DeviceInfo.getScreenWidth(HairstyleDetailActivity.this) - GmqUtil.dp2px(HairstyleDetailActivity.this, 21);
            String url = new StringBuffer(ServerCfg.CDN).append("/").append(detailEntity.getHeader().getImg()).toString();
            headerImageView.getLayoutParams().width = imgWidth;
            headerImageView.getLayoutParams().height = (int) (imgWidth / detailEntity.getHeader().getRatio());
            // The placeholder is stretched with FIT_XY; onDone switches to CENTER_CROP for the
            // real bitmap.
            headerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            headerImageView.setImageResource(R.drawable.heart_hole_content_icon_default);
            webCache.getImage(url, new WebCache.GetImageCallback() {
                
                @Override
                public void onProgress(String url, int progress, ImageView imageView) {
                    
                }
                
                @Override
                public void onFail(String url, int errorCode, ImageView imageView) {
                    
                }
                
                @Override
                public void onDone(String url, Bitmap bitmap, ImageView imageView) {
                    // On a failed load or a missing view the placeholder stays.
                    if (bitmap == null || imageView == null) {
                        return;
                    }
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);
                }
            }, headerImageView, false);
            
            // The shown state starts equal to the confirmed state, so collectRequest sends nothing
            // until a tap changes it.
            isCollected = isCollected(detailEntity);
            
            collectFooterTxt.setText(new StringBuffer("(").append(GmqUtil.convertNumberToString(detailEntity.getCollectCount())).append(")"));
            collectHeaderTxt.setText(isCollected ? "已收藏" : "收藏");
            collectFooterImageView.setImageResource(isCollected ? R.drawable.hairstyle_icon_bottom_collect_selected : R.drawable.hairstyle_icon_bottom_collect);
            
            // The footer is also added before setAdapter; the rows come from the entity's content
            // list.
            listView.addFooterView(footer);
            listView.setAdapter(new HairstyleDetailListViewAdapter(HairstyleDetailActivity.this, detailEntity.getContent()));
        }

        @Override
        public void onError(int ret) {
            // Code 125 means the content was deleted, so the page closes; any other code shows the
            // error tips with their refresh action.
            if (ret == 125) {
                finish();
                Tip.show(HairstyleDetailActivity.this, "该内容已被删除~");
            }else {
                pageDataTipsViewBusiness.showError();
                Tip.show(HairstyleDetailActivity.this, R.string.network_exception);
            }

        }

        @Override
        public Object doParse(JSONObject jsonObject) throws JSONException {
            return logic.parseDetailEntity(jsonObject);
        }
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
