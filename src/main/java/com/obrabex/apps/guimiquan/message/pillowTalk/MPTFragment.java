/*
 * The conversation list is rebuilt from TalkModel's latest-message list whenever TalkModel reports
 * a new unread total and on every resume, and the same refresh writes that total into
 * MainActivity's tab badge. Polled notice counts come in through Observer.update. Each kind is
 * written into TalkModel as a fixed row, or has its unread count cleared there. The three
 * listeners are registered in onCreate and removed in onDestroy, so they outlive the view. For
 * that reason refresh and showTitle check whether the view still exists. Opening a notice row also
 * lowers MessageData's count by the row's unread count and clears it in TalkModel, so both sources
 * of the badge agree.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.MessageData;
import com.obrabex.apps.guimiquan.MessageDataEntity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.UserLogic;
import com.obrabex.apps.guimiquan.common.UserModel;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.UserBaseEntity;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.common.talk.MessageSounder;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.message.friendRequest.MFRActivity;
import com.obrabex.apps.guimiquan.message.group.GroupMessageListActivity;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.message.reply.MsgReplyIndexActivity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendActivity;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendFragment;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.talk.model.TalkLatestFriend;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.addressBook.AddressBookData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * The Messages tab: the conversations of the local chat store, latest first. Private chats and
 * groups open their chat; three fixed rows carry the group notices, the replies to my posts and
 * the friend requests, filled from the polled message counts. The tab's badge shows the total of
 * unread messages, and a received message rings (MessageSounder) unless its chat is open.
 */
public class MPTFragment extends Fragment implements Observer, View.OnClickListener {

    /** Ids of the fixed rows in the conversation list. */
    public static final String GROUP_MSG_ID = "00001";
    /**
     * These ids are also what clearUnreadCount receives when a kind has no news.
     */
    public static final String GMS_MSG_ID = "00002";
    public static final String FRIEND_REQUEST_ID = "00003";

    /**
     * Both assistant ids get the same fixed name and icon in getUserNameAndIcon.
     */
    private static final String ASSISTANT_ID = GmqConst.GMQ_ASSISTANT_USER_ID;
    private static final String ASSISTANT_ID_2 = GmqConst.GMQ_ASSISTANT_ID;

    private View view;
    private TextView titleTxt;
    private ListView listView;
    private View nullView;
    private LatestAdapter adapter;
    /**
     * A copy of TalkModel's list, replaced as a whole in refresh. The adapter and both click
     * listeners read it by list position.
     */
    private List<LatestMsgEntity> latestList = new ArrayList<LatestMsgEntity>();
    /**
     * Uids whose user data was already requested. An entry stays even if that fetch fails, so each
     * uid is fetched at most once in this fragment's life.
     */
    private Set<String> requestedUsers = new HashSet<String>();

    private TalkModel.Callback talkModelCallback = new TalkModel.Callback() {
        @Override
        public void onTotalUnreadChanged(int unreadCount) {
            refresh();
        }
    };

    private GmqTalkClient.Callback talkClientCallback = new GmqTalkClient.Callback() {
        @Override
        public void onLogon() {
            // Connection events only change the title between connected and not connected.
            showTitle();
        }

        @Override
        public void onStopped() {
            showTitle();
        }

        @Override
        public void onError(int reason) {
            showTitle();
        }

        // Messages sent from here and their send results need nothing on this screen.
        @Override
        public void onTalked(TalkMsgItem tmi) {
        }

        @Override
        public void onTalkSucc(String msgId) {
        }

        @Override
        public void onRecvMsg(List<TalkMsgItem> talkList) {
            // getActivity is null once the fragment is detached, yet these callbacks stay
            // registered until onDestroy.
            if (getActivity() == null || talkList.isEmpty()) {
                return;
            }
            // Only the last message of a batch is passed to the sounder, so a batch gives at most
            // one notification from here.
            TalkMsgItem last = talkList.get(talkList.size() - 1);
            MessageSounder.getInstance(getActivity().getApplicationContext(), getLogonUid())
                    .notifyMsgRecvIfNeed(last.fromUid);
        }

        @Override
        public void onGroupRecvMsg(List<TalkMsgItem> talkList) {
            if (getActivity() == null || talkList.isEmpty()) {
                return;
            }
            TalkMsgItem last = talkList.get(talkList.size() - 1);
            // For group messages the sounder gets the sender, the group (toUid), the message type
            // and the text.
            MessageSounder.getInstance(getActivity().getApplicationContext(), getLogonUid())
                    .notifyGroupDataIfNeed(last.fromUid, last.toUid, last.msgType, last.msg);
        }

        @Override
        public void onGroupTalk(TalkMsgItem tmi) {
        }

        @Override
        public void onGroupTalkSucc(String msgId) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, not with the view, so notices and sounds are handled even while
        // the view is gone.
        TalkModel.instance().addCallback(talkModelCallback);
        GmqTalkClient.instance().addCallback(talkClientCallback);
        MessageData.instance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_mpt_index, container, false);
        titleTxt = (TextView) view.findViewById(R.id.head_title_txt);
        view.findViewById(R.id.head_title_btn_submit).setOnClickListener(this);
        nullView = view.findViewById(R.id.mpt_index_layout_null);
        listView = (ListView) view.findViewById(R.id.mpt_index_listview);
        adapter = new LatestAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions past the end of latestList are ignored.
                if (position < latestList.size()) {
                    openConversation(latestList.get(position));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (position < latestList.size()) {
                    confirmDelete(latestList.get(position));
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Changes that came in while the tab was hidden show up here, since both title and list
        // are rebuilt.
        showTitle();
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null view tells refresh and showTitle that there is nothing to draw into.
        view = null;
    }

    @Override
    public void onDestroy() {
        // All three registrations from onCreate are undone here.
        TalkModel.instance().removeCallback(talkModelCallback);
        GmqTalkClient.instance().removeCallback(talkClientCallback);
        MessageData.instance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_title_btn_submit) {
            // Start a chat: the friend list opens the chat of the friend tapped.
            MtaNewCfg.count(getActivity(), "v130_newsTab_beginChat_click");
            Intent intent = new Intent(getActivity(), MineFriendActivity.class);
            intent.putExtra(MineFriendFragment.FROM_VALUE_KEY, 1);
            startActivity(intent);
        }
    }

    /**
     * New counts of the polled notices: each kind with news becomes its fixed row (text, time,
     * unread count); a kind without news only loses its unread count.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Rows are written into TalkModel, so nothing is done before it is initialised. Other
        // kinds of notification data are ignored.
        if (!(data instanceof MessageDataEntity) || !TalkModel.instance().isInited()) {
            return;
        }
        MessageDataEntity entity = (MessageDataEntity) data;
        writeNoticeRow(GROUP_MSG_ID, TalkLatestFriend.TYPE_GROUP_MSG, entity.getGroupMsgNum(),
                entity.getGroupMsgContent(), entity.getGroupMsgDateline());
        writeNoticeRow(GMS_MSG_ID, TalkLatestFriend.TYPE_GMS_MSG, entity.getMyMsgNum(),
                entity.getMyMsgContent(), entity.getMyMsgDataline());
        // The friend-request row text is the requester's name plus a fixed suffix.
        writeNoticeRow(FRIEND_REQUEST_ID, TalkLatestFriend.TYPE_FRIENDS_REQUEST, entity.getFriendRequestNum(),
                entity.getFriendRequestName() + "请求加你为蜜友", entity.getFriendRequestDateline());
    }

    private void writeNoticeRow(String id, int type, int count, String msg, long dateline) {
        // For example, a count of 3 with dateline 1,000 s becomes a row with time 1,000,000 ms and
        // unread count 3.
        if (count > 0) {
            // dateline is in seconds, the list's times in milliseconds.
            TalkModel.instance().setLatestMsg(new LatestMsgEntity(id, msg, dateline * 1000, count, type));
        } else {
            TalkModel.instance().clearUnreadCount(id);
        }
    }

    private void refresh() {
        int total = TalkModel.instance().getTotalUnreadCount();
        Activity activity = getActivity();
        // The badge is updated even without a view, so the tab count stays current while the list
        // is not shown.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setMsgTabNewNum(total);
        }
        if (view == null) {
            return;
        }
        latestList.clear();
        latestList.addAll(TalkModel.instance().getLatestMsgList());
        // The empty-state view takes the list's place when there are no conversations.
        adapter.notifyDataSetChanged();
        nullView.setVisibility(latestList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showTitle() {
        if (view == null) {
            return;
        }
        // Counts as connected when nobody is logged in, so the not-connected title only appears
        // for a logged-in user whose chat client is not logged on.
        boolean connected = !new LoginBusiness(getActivity()).isLogon() || GmqTalkClient.instance().isLogon();
        titleTxt.setText(connected ? R.string.chat_title : R.string.chat_title_unconnect);
    }

    private String getLogonUid() {
        return new LoginBusiness(getActivity()).getAccount().getUid();
    }

    private void openConversation(LatestMsgEntity lm) {
        Intent intent = null;
        // Group chats open their group chat, and each notice type opens its own screen after its
        // counts are lowered. Every other row is treated as a private chat.
        switch (lm.type) {
        case TalkLatestFriend.TYPE_CHAT_GROUP:
            intent = new Intent(getActivity(), GroupTalkActivity.class);
            intent.putExtra(GroupTalkActivity.EXTRA_STRING_GROUP_ID, lm.friendId);
            break;
        case TalkLatestFriend.TYPE_GROUP_MSG:
            MtaNewCfg.count(getActivity(), "v130_newsTab_groupNotice_click");
            MessageData.instance().reduceGroupMsgNum(lm.unreadCount);
            TalkModel.instance().clearUnreadCount(lm.friendId);
            intent = new Intent(getActivity(), GroupMessageListActivity.class);
            break;
        case TalkLatestFriend.TYPE_GMS_MSG:
            MtaNewCfg.count(getActivity(), "v130_newsTab_myNews_click");
            MessageData.instance().reduceMyMsgNum(lm.unreadCount);
            TalkModel.instance().clearUnreadCount(lm.friendId);
            intent = new Intent(getActivity(), MsgReplyIndexActivity.class);
            break;
        case TalkLatestFriend.TYPE_FRIENDS_REQUEST:
            MtaNewCfg.count(getActivity(), "v130_newsTab_request_click");
            MessageData.instance().reduceFriendRequestNum(lm.unreadCount);
            TalkModel.instance().clearUnreadCount(lm.friendId);
            intent = new Intent(getActivity(), MFRActivity.class);
            break;
        default:
            // Name and icon may still be empty strings if the partner is not cached yet.
            String[] user = getUserNameAndIcon(lm.friendId);
            intent = new Intent(getActivity(), TalkActivity.class);
            intent.putExtra(TalkActivity.EXTRA_FRIEND_ID, lm.friendId);
            intent.putExtra(TalkActivity.EXTRA_FRIEND_NAME, user[0]);
            intent.putExtra(TalkActivity.EXTRA_FRIEND_ICON, user[1]);
            intent.putExtra(TalkActivity.EXTRA_LOGON_UID, getLogonUid());
            intent.putExtra(TalkActivity.EXTRA_LOGON_ICON, MineInfoModel.instance().getIcon());
            // The partner is a friend if on the friend list, a shop if the cached user is a
            // business, and undefined otherwise.
            intent.putExtra(TalkActivity.EXTRA_USER_TYPE, getUserType(lm.friendId));
            break;
        }
        startActivity(intent);
    }

    private int getUserType(String uid) {
        if (MineFriendModel.instance().isFriend(uid)) {
            return TalkActivity.USER_TYPE_FRIEND;
        }
        UserBaseEntity user = UserModel.getInstance(getActivity()).getUser(uid);
        if (user != null && user.isBusiness()) {
            return TalkActivity.USER_TYPE_SHOP;
        }
        return TalkActivity.USER_TYPE_UNDEFINE;
    }

    private void confirmDelete(final LatestMsgEntity lm) {
        new GmqAlertDialog(getActivity(), getString(R.string.msg_pillow_delete_content), "确定", "取消",
                new GmqAlertDialog.Callback() {
                    @Override
                    public boolean onOk() {
                        // Group chats are cleared with the group variant; private chats and notice
                        // rows use the other call.
                        if (lm.type == TalkLatestFriend.TYPE_CHAT_GROUP) {
                            TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(lm.friendId);
                        } else {
                            TalkModel.instance().deleteLatestMsgAndClearMsg(lm.friendId);
                        }
                        return true;
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * Name and icon URL of a private chat partner: from the friend list, else from the user cache
     * (a missing user is fetched once and the list redrawn).
     */
    private String[] getUserNameAndIcon(final String uid) {
        // The assistant ids never go through the friend list or the user cache.
        if (ASSISTANT_ID.equals(uid) || ASSISTANT_ID_2.equals(uid)) {
            return new String[] { "小秘书", ServerCfg.CDN + "/images/admin.png" };
        }
        AddressBookData friend = MineFriendModel.instance().getFriendInfo(uid);
        if (friend != null) {
            return new String[] { friend.getName(), friend.getIconURL() };
        }
        UserBaseEntity user = UserModel.getInstance(getActivity()).getUser(uid);
        if (user != null) {
            return new String[] { user.getName(), user.getIcon() };
        }
        // Set.add returns false for a uid already present, so the fetch starts only the first
        // time.
        if (requestedUsers.add(uid)) {
            UserModel.getInstance(getActivity()).getUser(uid, new UserModel.Callback() {
                @Override
                public void onSucc(UserBaseEntity userInfo) {
                    // Redraws all rows, so getUserNameAndIcon runs again for each private chat
                    // row.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail(int ret) {
                }
            });
        }
        // Empty strings rather than null, because bindNameAndIcon calls length() on the icon URL.
        return new String[] { "", "" };
    }

    private static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        // Same day shows the time, e.g. "09:05"; same year shows month and day, e.g. "03-14";
        // older messages also show the year.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "yyyy-MM-dd";
        }
        // A new formatter is built on every call; Locale.CHINA fixes the digits and symbols used.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Kept in each row view's tag, so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        ImageView iconImg;
        TextView nameTxt;
        TextView timeTxt;
        TextView msgTxt;
        TextView numTxt;
        ImageView stateImg;
    }

    private class LatestAdapter extends BaseAdapter {

        /**
         * Built with the activity at hand when the adapter is created in onCreateView.
         */
        private UserLogic userLogic = new UserLogic(getActivity());

        @Override
        public int getCount() {
            return latestList.size();
        }

        @Override
        public LatestMsgEntity getItem(int position) {
            return latestList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_mpt, parent, false);
                holder = new ViewHolder();
                holder.iconImg = (ImageView) convertView.findViewById(R.id.item_mpt_img_icon);
                holder.nameTxt = (TextView) convertView.findViewById(R.id.item_mpt_txt_name);
                holder.timeTxt = (TextView) convertView.findViewById(R.id.item_mpt_txt_time);
                holder.msgTxt = (TextView) convertView.findViewById(R.id.item_mpt_txt_msg);
                holder.numTxt = (TextView) convertView.findViewById(R.id.item_mpt_txt_num);
                holder.stateImg = (ImageView) convertView.findViewById(R.id.item_mpt_img_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LatestMsgEntity lm = getItem(position);
            bindNameAndIcon(holder, lm);

            holder.timeTxt.setText(formatTime(lm.msgTime));
            // A non-empty draft takes precedence over the last message and is marked as a draft.
            if (lm.msgDraft != null && lm.msgDraft.length() > 0) {
                holder.msgTxt.setText("[草稿] " + lm.msgDraft);
            } else {
                holder.msgTxt.setText(lm.msg == null ? "" : lm.msg);
            }
            if (lm.unreadCount > 0) {
                holder.numTxt.setVisibility(View.VISIBLE);
                // Counts over 99 are capped in the text: 150 shows as "99+".
                holder.numTxt.setText(lm.unreadCount > 99 ? "99+" : String.valueOf(lm.unreadCount));
            } else {
                holder.numTxt.setVisibility(View.GONE);
            }
            // Every branch sets the visibility, because a recycled row may still show the previous
            // row's state icon.
            if (lm.msgState == TalkMsgItem.MSG_STATE_SENDING || lm.msgState == TalkMsgItem.MSG_STATE_UPLOADING) {
                holder.stateImg.setVisibility(View.VISIBLE);
                holder.stateImg.setImageResource(R.drawable.icon_msg_sending);
            } else if (lm.msgState == TalkMsgItem.MSG_STATE_FAIL || lm.msgState == TalkMsgItem.MSG_STATE_UPLOAD_FAIL) {
                holder.stateImg.setVisibility(View.VISIBLE);
                holder.stateImg.setImageResource(R.drawable.icon_msg_fail);
            } else {
                holder.stateImg.setVisibility(View.GONE);
            }
            return convertView;
        }

        private void bindNameAndIcon(ViewHolder holder, LatestMsgEntity lm) {
            // Every bind starts with the icon's tag cleared, before any showIcon call.
            holder.iconImg.setTag(null);
            switch (lm.type) {
            case TalkLatestFriend.TYPE_GROUP_MSG:
                holder.nameTxt.setText("群通知");
                holder.iconImg.setImageResource(R.drawable.icon_item_latest_msg_group);
                break;
            case TalkLatestFriend.TYPE_GMS_MSG:
                holder.nameTxt.setText(R.string.message_gms);
                holder.iconImg.setImageResource(R.drawable.icon_item_latest_msg_gms);
                break;
            case TalkLatestFriend.TYPE_FRIENDS_REQUEST:
                holder.nameTxt.setText(R.string.message_friend_request);
                holder.iconImg.setImageResource(R.drawable.icon_item_latest_msg_friend_request);
                break;
            case TalkLatestFriend.TYPE_CHAT_GROUP:
                MineGroupEntity group = MineGroupModel.getInstance(getActivity()).getGroupInfo(lm.friendId);
                // The default group icon is set first and is replaced through showIcon only for a
                // known group. An unknown group shows an empty name.
                holder.iconImg.setImageResource(R.drawable.talk_group_head_icon);
                if (group != null) {
                    holder.nameTxt.setText(group.getGroupName());
                    // Loads the group icon URL in its 150 size variant.
                    userLogic.showIcon(holder.iconImg, GmqUrlUtil.getSizeUrl(group.getIconUrl(), GmqUrlUtil.SIZE_TYPE_150));
                } else {
                    holder.nameTxt.setText("");
                }
                break;
            default:
                String[] user = getUserNameAndIcon(lm.friendId);
                holder.nameTxt.setText(user[0]);
                // The placeholder head stays when the icon URL is empty, for example while the
                // user is still being fetched.
                holder.iconImg.setImageResource(R.drawable.headback);
                if (user[1].length() > 0) {
                    userLogic.showIcon(holder.iconImg, user[1]);
                }
                break;
            }
        }
    }
}
