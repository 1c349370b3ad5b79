/*
 * Entry screen with four tappable views: back, search (opens SearchFriendsActivity), contacts
 * (opens ContactListActivity) and WX invitation, which opens a GmqMenuDialog with two choices. The
 * contacts and WX taps, and each dialog choice, are counted with MtaNewCfg.count under an event
 * key before the action runs. A chosen WX option picks a text from feeds_array_wx_share_text_desc
 * through ShareHelper.getFeedFromArray and hands it to ShareHelper.shareTextToWX.
 */
package com.obrabex.apps.guimiquan.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ShareHelper;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.find.search.SearchFriendsActivity;
import com.obrabex.apps.guimishuo.R;

import java.util.ArrayList;
import java.util.List;

public class FindFriendsIndexActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "FindFriendsIndexActivity";
    
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_find_friends_index);
        initView();
    }
    
    private void initView(){
        ImageButton back = (ImageButton)findViewById(R.id.find_friends_title_btn_back);
        TextView searchTxt = (TextView)findViewById(R.id.find_friends_search_txt);
        TextView contacts = (TextView)findViewById(R.id.find_friends_contacts_txt);
        TextView wechatTxt = (TextView)findViewById(R.id.find_friends_wechat_txt);

        back.setOnClickListener(this);
        searchTxt.setOnClickListener(this);
        contacts.setOnClickListener(this);
        wechatTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_friends_title_btn_back:
                finish();
                break;
            case R.id.find_friends_search_txt:
                search();
                break;
            case R.id.find_friends_contacts_txt:
                MtaNewCfg.count(this,"v181_addAddress_click");
                contacts();
                break;
            case R.id.find_friends_wechat_txt:
            	MtaNewCfg.count(this,"v181_addWeixin_click");
                showWxInviteDialog();
                break;
                
            default:
                break;
        }
    }
    
    private void search(){
        Intent intent = new Intent(this,SearchFriendsActivity.class);
        startActivity(intent);
    }
    
    private void contacts(){
    	Intent intent = new Intent(this,ContactListActivity.class);
    	startActivity(intent);
    }
    
    private void showWxInviteDialog() {
        GmqMenuDialog.Callback callback = new GmqMenuDialog.Callback() {
            @Override
            public void onItemClick(int position) {
                // Positions follow the order of strList: 0 shares with flat false, 1 with flat
                // true; other positions do nothing.
                switch (position) {
                    case 0:
                    	MtaNewCfg.count(FindFriendsIndexActivity.this,"v181_weixinFriends_click");
                        shareTextToWX(false);
                        break;

                    case 1:
                    	MtaNewCfg.count(FindFriendsIndexActivity.this,"v181_weixinCircle_click");
                        shareTextToWX(true);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onCancel() {
            }
        };

        List<String> strList = new ArrayList<String>();
        strList.add("微信好友");
        strList.add("微信朋友圈");
        String title = "邀请微信好友";
        GmqMenuDialog dialog = new GmqMenuDialog(this, title, strList, callback);
        dialog.show();
    }
    
    /**
     * flat is passed on unchanged; ShareHelper.shareTextToWX decides what it selects.
     */
    private void shareTextToWX(boolean flat) {
        String text = ShareHelper.getFeedFromArray(this, R.array.feeds_array_wx_share_text_desc);
        ShareHelper.shareTextToWX(this, text, flat);
    }
}
