/*
 * Binds one row of the group message list by looking up the shared header widgets, filling them
 * from a GroupMessage in setData and handling taps on the avatar and group name. setData must run
 * before any tap, since onClick reads the stored message. Subclasses add their own widgets and
 * buttons and call super first in setData and onClick. They report user actions through
 * GroupMessageCallBack, which this class stores but never calls itself.
 */
package com.obrabex.apps.guimiquan.message.group;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.UserLogic;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

public class GroupMessageItemBaseView implements View.OnClickListener,IGroupMessageItemView {
    
    protected View view;
    protected Activity activity;
    public TextView nameTxt;
    public ImageView iconImg;
    public TextView typeTxt;
    public TextView groupNameTxt;
    public TextView timeTxt;
    protected GroupMessage groupMessage;
    protected int position;
    protected GroupMessageCallBack callBack;
    
    public GroupMessageItemBaseView(Activity activity,View view,GroupMessageCallBack callBack) {
        this.activity = activity;
        this.view = view;
        this.callBack = callBack;
        // initView is private, so a subclass's own initView does not replace this call; both run,
        // and this one runs first.
        initView();
    }

    public View getView() {
        return view;
    }
    
    private void initView(){
        nameTxt = (TextView) view.findViewById(R.id.item_group_msg_txt_name);
        iconImg = (ImageView) view.findViewById(R.id.item_group_msg_icon);
        typeTxt = (TextView) view.findViewById(R.id.item_group_msg_txt_type);
        groupNameTxt = (TextView) view.findViewById(R.id.item_group_msg_txt_groupname);
        timeTxt = (TextView) view.findViewById(R.id.item_group_msg_txt_time);
        iconImg.setOnClickListener(this);
        groupNameTxt.setOnClickListener(this);
    }
    
    @Override
    public void setData(int position, GroupMessage gm) {
        // A null message leaves the row's widgets untouched, along with any position and
        // groupMessage kept from an earlier binding.
        if(gm != null){
            this.position = position;
            this.groupMessage = gm;
            UserLogic userLogic = new UserLogic(activity);
            userLogic.showIcon(iconImg, gm.userIcon);
            nameTxt.setText(gm.userName);
            groupNameTxt.setText(gm.groupName);
            timeTxt.setText(GmqUtil.formatTime("yyyy-MM-dd HH:mm:ss", gm.msgTime));
            // A type outside the eight codes hits default and leaves typeTxt with whatever text it
            // held before.
            switch (gm.type) {
                case GroupMessage.TYPE_MSG_INVITE:
                    typeTxt.setText("邀请你加入群："); break;
                case GroupMessage.TYPE_MSG_ACCETED_INVITE:
                    typeTxt.setText("接受了你的邀请，加入了群："); break;
                case GroupMessage.TYPE_MSG_IN_WITHOUT_CHECK:
                    typeTxt.setText("加入了群："); break;
                case GroupMessage.TYPE_MSG_REQUEST:
                    typeTxt.setText("申请加入群："); break;
                case GroupMessage.TYPE_MSG_IN_WITH_AGREE:
                    typeTxt.setText("同意你加入群："); break;
                case GroupMessage.TYPE_MSG_OUT_MEMBER:
                    typeTxt.setText("退出了群："); break;
                case GroupMessage.TYPE_MSG_OUT_MYSELF:
                    typeTxt.setText("将你移出了群："); break;
                case GroupMessage.TYPE_MSG_DEL_GROUP:
                    typeTxt.setText("解散了群："); break;
                default: break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_group_msg_icon:
                // For the kicked-out type the inner break exits the do-while and skips opening the
                // user's zone; the outer break after it then leaves the switch.
                do{
                    if(groupMessage.type == GroupMessage.TYPE_MSG_OUT_MYSELF){
                        break;
                    }
                    ActivityJump.startActivityToZoneMain(activity, groupMessage.userId, 0, false);
                }while(false);
                break;
            case R.id.item_group_msg_txt_groupname:
                do{
                    // A disbanded group cannot be opened, so a tip is shown instead, and the break
                    // skips the group info jump.
                    if(groupMessage.type == GroupMessage.TYPE_MSG_DEL_GROUP){
                        Tip.show(activity, "该群已被群主解散，无法访问");
                        break;
                    }
                    ActivityJump.startGroupInfoActivity(activity, groupMessage.groupId,"from_groupNews" );
                }while(false);
                break;
            default:
                break;
        }
    }
    
    /**
     * Implemented by the list owner; subclasses invoke these with the row position and its bound
     * message when the matching button is tapped.
     */
    public static interface GroupMessageCallBack {
        public void onAcceptInvite(int position, GroupMessage groupMessage);
        public void onIgnore(int position, GroupMessage groupMessage);
        public void onAcceptRequest(int position, GroupMessage groupMessage);
        //举报
        public void onReport(int position, GroupMessage groupMessage);
        //拉黑
        public void onInBlack(int position, GroupMessage groupMessage);
        
    }

}
