/*
 * Toggles whether a post is saved to the user's collection through GmsDataMaker: a click saves an
 * uncollected post and unsaves a collected one. The isLoading flag drops further clicks until the
 * running request answers. Each answer updates the post entity's collected flag and collect count
 * in place, so views bound to that entity can show the new state. Users who aren't logged in get
 * the login dialog and no request.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import org.json.JSONObject;

public class CollectListener implements View.OnClickListener {

    private Activity activity;
    private MainPostEntity postEntity;
    /**
     * True from sending a save or unsave request until its reply or error handler sets it back to
     * false.
     */
    private boolean isLoading = false;
    
    public CollectListener(Activity activity, MainPostEntity postEntity) {
        this.activity = activity;
        this.postEntity = postEntity;
    }
    
    @Override
    public void onClick(View v) {
        action();
    }

    /**
     * Public, so callers can run the same toggle without a click; a call made while a request is
     * running returns at once.
     */
    public void action(){
        if(isLoading){
            return;
        }
        LoginBusiness login = new LoginBusiness(activity);
        if(login.isLogon()){
            if (postEntity.getMyEntity().isCollected()) {
                isLoading = true;
                cancelCollect();
                return;
            }
            isLoading = true;
            collect();
        }else{
            login.showLoginDialog(null);
        }
    }
    
    private void collect() {
        // Business threads also count a separate event before saving.
        if (postEntity.isBusinessThread()) {
            MtaNewCfg.count(activity, "v180_taohuo_collect");
        }
        new GmsDataMaker().save(activity, postEntity.getTid(),
                new HttpListener() {
                @Override
                public void onReceive(int ret, JSONObject info) {
                    if(activity.isFinishing()){
                        return;
                    }
                    isLoading = false;
                    // ret 0 and ret 19 both count as saved, so the flag is set and the count rises
                    // by one. ret 33 shows a deleted-post tip and any other code shows a generic
                    // failure tip, leaving the entity unchanged.
                    if (ret == 0 || ret == 19) {
                        postEntity.getMyEntity().setCollected(true);
                        // 收藏后+1
                        postEntity.getStatusEntity().addCollectTimes();
                        Tip.show(activity, R.string.gms_save_success);
                    } else {
                        if (ret == 33) {
                            Tip.show(activity, "该帖子已被删除！");
                        } else {
                            Tip.show(activity, R.string.gms_save_failed);  
                        }
                    }
                }
                
                @Override
                public void onError() {
                    isLoading = false;
                    Tip.show(activity, R.string.gms_save_failed);
                }
                
            });
    }
    
    
    private void cancelCollect() {
        new GmsDataMaker().cancleSave(activity, postEntity.getTid(), new HttpListener() {
            @Override
            public void onReceive(int ret, JSONObject info) {
                if(activity.isFinishing()){
                    return;
                }
                // Whatever ret holds, the reply clears the flag and lowers the count by one.
                postEntity.getMyEntity().setCollected(false);
                // 取消收藏-1
                postEntity.getStatusEntity().removeCollectTimes();
                isLoading = false;
                Tip.show(activity, R.string.gms_cancelsave_success);
            }

            @Override
            public void onError() {
                isLoading = false;
                Tip.show(activity, R.string.gms_cancelsave_failed);
            }
        });
    }
}
