/*
 * Builds the long-press menu for one reply: copy, report, and delete, with delete offered only
 * when the logged-in user wrote the reply. The constructor builds the menu at once, and show
 * displays it. A chosen item is matched by its position in the menu. Delete asks for confirmation,
 * then sends the article id and reply id to the server. On success it passes the reply id back
 * through Callback.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartHoleDetailLongMenuDialog {
    private Activity activity;
    private GmqMenuDialog dialog;
    private List<ReportEntity> reportEntities;
    private HeartHoleReplyEntity replyEntity;
    private Callback callback;
    /**
     * Used only as the "aid" parameter of the delete request.
     */
    private String articleId = "";
    public HeartHoleDetailLongMenuDialog(Activity activity, String articleId, List<ReportEntity> reportEntities, HeartHoleReplyEntity replyEntity, Callback callback) {
        this.articleId = articleId;
        this.activity = activity;
        this.reportEntities = reportEntities;
        this.replyEntity = replyEntity;
        this.callback = callback;
        init();
    }
    public void show(){
        dialog.show();
    }
    private void init() {
        // The order of this list fixes the positions handled in onItemClick: 0 copy, 1 report, 2
        // delete. Changing it means changing the switch too.
        List<String> strList = new ArrayList<String>();
        strList.add("复制");
        strList.add("举报");
        
        LoginBusiness loginBusiness = new LoginBusiness(activity);
        String myUid = loginBusiness.getAccount().getUid();
        // Delete is appended last and only when logged in with a uid equal to the reply's userId,
        // so position 2 exists only for the reply's own writer.
        if(loginBusiness.isLogon() && replyEntity != null && myUid.equals(replyEntity.userId)){
            strList.add("删除");
        }
        String title = "评论";
        GmqMenuDialog.Callback callback = new GmqMenuDialog.Callback() {

            @Override
            public void onItemClick(int position) {
                switch (position) {
                case 0:
                    if(replyEntity != null){
                        GmqUtil.copy(activity, replyEntity.content);
                    }
                    Tip.show(activity, "复制成功");
                    break;
                case 1:
                    // The report dialog opens only with a reply and at least one report reason;
                    // otherwise the tap does nothing.
                    if(replyEntity != null && reportEntities != null && reportEntities.size() > 0){
                        HeartHoleReportDialog heartHoleReportDialog = new HeartHoleReportDialog(activity, reportEntities, replyEntity);
                        heartHoleReportDialog.show();
                    }
                    break;
                case 2: // 删除评论
                    if(replyEntity != null){
                        showDeleteDialog(replyEntity);
                    }
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onCancel() {
            }

        };
        this.dialog = new GmqMenuDialog(activity, title, strList, callback);
    }
    /**
     * delete runs only when the user confirms; cancelling does nothing.
     */
    private void showDeleteDialog(final HeartHoleReplyEntity replyEntity){
        GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(activity, "确定要删除该评论吗？", "删除", "取消", new com.obrabex.apps.guimiquan.dialog.GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                delete(replyEntity);
                return true;
            }
            
            @Override
            public void onCancel() {
            
            }
        });
        
        gmqAlertDialog.show();
    }
    /**
     * Reads credentials from a new LoginBusiness and sends "aid" with "pid" to identify the reply.
     */
    private void delete(final HeartHoleReplyEntity replyEntity){
        Map<String,String> params = new HashMap<String,String>();
        LoginBusiness loginBusiness = new LoginBusiness(activity);
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("aid", articleId);
        params.put("pid", replyEntity.id);
        String url = ServerCfg.HOST + "/mobi/v6/hearthole/article_post_del.json";
        // doParse returns null, so onSuccess ignores the response and reports the captured reply
        // id; onError shows the same network tip for every error code.
        HttpRequestHelper helper = new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object response) {
                if(HeartHoleDetailLongMenuDialog.this.callback != null){
                    HeartHoleDetailLongMenuDialog.this.callback.OnDeleteReplySuccess(replyEntity.id);
                }
            }
            
            @Override
            public void onError(int ret) {
                Tip.show(HeartHoleDetailLongMenuDialog.this.activity, R.string.network_exception);
                
            }
            
            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }
        });
        helper.startGetting(url, params);
        
        
    }

    /**
     * Implemented by the caller, which receives the deleted reply's id after the server accepts
     * the delete.
     */
    public interface Callback {

        public void OnDeleteReplySuccess(String replyId);
    }

}
