/*
 * Static helpers, each of which builds an explicit Intent for one screen, attaches that screen's
 * extras under the key names it reads, and starts it from the given context. None keeps state. The
 * key strings here must stay in step with what each target activity reads, because a mismatched
 * key just yields a missing extra (null or the default) instead of an error.
 */
package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.find.hairstyle.HairstyleDetailActivity;
import com.obrabex.apps.guimiquan.group.create.AddFriendsActivity;
import com.obrabex.apps.guimiquan.group.create.GroupAddFriendStrategy;
import com.obrabex.apps.guimiquan.group.create.GroupCreateActivity;
import com.obrabex.apps.guimiquan.group.hot.GroupHotActivity;
import com.obrabex.apps.guimiquan.group.info.GroupInfoActivity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.GmsHeartHoleDetailActivity;
import com.obrabex.apps.guimiquan.login.label.IndividualLabelActivity;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.topic.insert.TopicInsertIndexActivity;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;

import java.util.List;

/**
 * Activity跳转
 *
 * 凡是查找点击事件跳转代码请优先在此查找是否已有既定的跳转方法
 */
public class ActivityJump {

    /**
     * 跳转至标签设置页面
     * @param context
     */
    public static void startLabelActivity(Activity context)
    {
        // Started for a result with request code 28, so the calling activity receives the outcome
        // in onActivityResult under that code.
        Intent intent = new Intent(context, IndividualLabelActivity.class);
        context.startActivityForResult(intent, 28);
    }

    public static void startTalkGroupCreateActivity(Activity context){
        Intent intent = new Intent(context, GroupCreateActivity.class);
        context.startActivity(intent);
    }

    public static void startGroupTalkActivity(Activity context, String groupId){
        Intent intent = new Intent(context, GroupTalkActivity.class);
        // With CLEAR_TOP, when a GroupTalkActivity is already in the task, every activity above it
        // is closed before the chat is shown, so repeated jumps do not pile up chat screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    public static void startAddFriendsActivity(Activity context, String groupId, String groupIcon, boolean isOwner, List<String> friendsId){
        Intent intent = new Intent(context, AddFriendsActivity.class);
        // All four arguments travel as one GroupAddFriendStrategy extra, which putExtra accepts
        // only as a Parcelable or Serializable value.
        GroupAddFriendStrategy groupAddFriendStrategy = new GroupAddFriendStrategy(groupId, groupIcon, isOwner, friendsId);
        intent.putExtra("intent_key_commend", groupAddFriendStrategy);
        context.startActivity(intent);
    }

    public static void startGroupInfoActivity(Activity context, String groupId, String from){
        Intent intent = new Intent(context, GroupInfoActivity.class);
        // Uses "intent_key_group_id", not the "group_id" key of startGroupTalkActivity, so the two
        // helpers' extras are not interchangeable.
        intent.putExtra("intent_key_group_id", groupId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * 进入用户主页
     * @param context 上下文
     * @param userId 用户 id
     * @param from 统计
     * @param isChatCenter 是否在闺蜜中心进入
     */
    public static void startActivityToZoneMain(Context context, String userId, int from, boolean isChatCenter){
        // Throws NullPointerException when userId is null. The two assistant ids go to the
        // assistant page instead of a user zone.
        Intent intent = new Intent();
        if (userId.equals(GmqConst.GMQ_ASSISTANT_ID) == false
                && userId.equals(GmqConst.GMQ_ASSISTANT_USER_ID) == false) {

            // Only this branch passes from and isChatCenter; the assistant branch drops both and
            // sends source value 1 instead.
            intent.setClass(context, ZoneMainActivity.class);
            intent.putExtra(ZoneMainActivity.NAME_UID, userId);
            intent.putExtra(ZoneMainActivity.NAME_FROM, from);
            intent.putExtra(ZoneMainActivity.NAME_ISCHATENTER, isChatCenter);
        }
        else{
            //官方小助手
            intent.setClass(context, AssistantIndexActivity.class);
            intent.putExtra(AssistantIndexActivity.ASSISTANT_SOURCE_KEY, 1);
        }
        context.startActivity(intent);
    }

    public static void startHeartHoleDetailActivity(Activity context,String id){
        Intent intent = new Intent(context, GmsHeartHoleDetailActivity.class);
        intent.putExtra("intent_key_id",id);
        context.startActivity(intent);
    }
    public static void startGroupHotActivity(Activity context,String fromFlag){
        Intent intent = new Intent(context, GroupHotActivity.class);
        intent.putExtra("from_key", fromFlag);
        context.startActivity(intent);
    }

    public static void startHairStyleDetail(Activity context,String id, String title){
        Intent intent = new Intent(context, HairstyleDetailActivity.class);
        // Uses the plain keys "id" and "title", the same pair getInternalHairStyleDetailUrl puts
        // into its link.
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void createTopic(Activity context){
        Intent intent = new Intent(context, TopicInsertIndexActivity.class);
        context.startActivity(intent);
    }

    public static void gotoH5Activity(Activity context, String url, String title){
        Intent intent = new Intent(context,H5Activity.class);
        intent.putExtra(H5Activity.INTENT_URL, url);
        intent.putExtra(H5Activity.INTENT_TITLE, title);
        context.startActivity(intent);
    }
}
