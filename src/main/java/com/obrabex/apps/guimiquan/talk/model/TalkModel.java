package com.obrabex.apps.guimiquan.talk.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The local chat store of the logged-in user: private messages (TalkSqlDbMgr), group messages
 * (GroupTalkSqlDbMgr) and the conversation list (latest_friend, written here), plus which
 * conversation is on screen. Every change of the conversation list is reported to the callbacks
 * on the main thread with the new total of unread messages.
 */
public class TalkModel {
    private static final String LOG_TAG = TalkModel.class.getSimpleName();

    /** Sounds for one sender are at least this far apart. */
    private static final long NOTIFY_INTERVAL = 5000L;

    /**
     * Created lazily under the class lock; init must still be called before any data method does
     * anything.
     */
    private static TalkModel _instance = null;

    private TalkSqlDbMgr _talkDb = null;
    private GroupTalkSqlDbMgr _groupDb = null;
    private TalkSqlDbHelper _latestHelper = null;
    private SQLiteDatabase _latestDb = null;
    private String _talkingFriendId = null;
    private List<Callback> _callbacks = new ArrayList<Callback>();
    private Map<String, Long> _lastNotifyTime = new HashMap<String, Long>();
    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread changed the
     * data.
     */
    private Handler _mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onTotalUnreadChanged(int unreadCount);
    }

    private TalkModel() {
    }

    public static synchronized TalkModel instance() {
        if (_instance == null) {
            _instance = new TalkModel();
        }
        return _instance;
    }

    /**
     * Opens the two message files of uid (distinct names, as the two helpers have different
     * versions) and a connection for the conversation list in the private file.
     */
    public synchronized void init(Context context, String uid) {
        // A second init, e.g. for another uid, closes the previous files first so nothing more is
        // written to them.
        if (isInited()) {
            close();
        }
        String talkDbName = "talk_" + uid;
        _talkDb = new TalkSqlDbMgr(context, talkDbName);
        _groupDb = new GroupTalkSqlDbMgr(context, "group_talk_" + uid);
        _latestHelper = new TalkSqlDbHelper(context, talkDbName);
        _latestDb = _latestHelper.getWritableDatabase();
        // Needs the open connection from the line above.
        addTypeColumnIfNeed();
    }

    public synchronized boolean isInited() {
        // _talkDb stands for all four: init sets them together and close clears them together.
        return _talkDb != null;
    }

    public synchronized void close() {
        // The null check makes close harmless before init or when called twice.
        if (_talkDb != null) {
            _talkDb.close();
            _groupDb.close();
            _latestDb.close();
            _latestHelper.close();
        }
        _talkDb = null;
        _groupDb = null;
        _latestDb = null;
        _latestHelper = null;
        // Reset so the next user starts with no conversation on screen and no sound delays.
        _talkingFriendId = null;
        _lastNotifyTime.clear();
    }

    public synchronized void addCallback(Callback callback) {
        // A callback added twice is still told only once per change.
        if (!_callbacks.contains(callback)) {
            _callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(Callback callback) {
        _callbacks.remove(callback);
    }

    // ---- messages ----

    public synchronized void addMsg(TalkMsgItem tmi) {
        // Every data method does nothing, or returns an empty or zero result, when not inited.
        if (isInited()) {
            _talkDb.addMsg(tmi);
        }
    }

    public synchronized void addGroupMsg(TalkMsgItem tmi) {
        if (isInited()) {
            _groupDb.addMsg(tmi);
        }
    }

    /**
     * Message ids are unique, so the id is removed from both the private and the group table.
     */
    public synchronized void deleteMsg(String msgId) {
        if (isInited()) {
            _talkDb.deleteMsg(msgId);
            _groupDb.deleteMsg(msgId);
        }
    }

    /**
     * The conversation row whose latest message has this id gets the new state too.
     */
    public synchronized void updateMsgState(String msgId, int msgState) {
        if (isInited()) {
            _talkDb.updateMsgState(msgId, msgState);
            updateLatestMsgState(msgId, msgState);
        }
    }

    public synchronized void updateGroupMsgState(String msgId, int msgState) {
        if (isInited()) {
            _groupDb.updateMsgState(msgId, msgState);
            updateLatestMsgState(msgId, msgState);
        }
    }

    /**
     * At most n messages with friendId created before beforeCreateTime, newest first.
     */
    public synchronized List<TalkMsgItem> getMsgList(String friendId, long beforeCreateTime, int n) {
        if (!isInited()) {
            return new LinkedList<TalkMsgItem>();
        }
        return _talkDb.getMsgList(friendId, beforeCreateTime, n);
    }

    public synchronized List<TalkMsgItem> getGroupMsgList(String groupId, long beforeCreateTime, int n) {
        if (!isInited()) {
            return new LinkedList<TalkMsgItem>();
        }
        return _groupDb.getMsgList(groupId, beforeCreateTime, n);
    }

    /**
     * Deletes the chat history with uid; the conversation stays in the list with an empty
     * preview.
     */
    public synchronized void clearMsg(String uid) {
        if (isInited()) {
            _talkDb.deleteByUid(uid);
            updateLatestMsg(uid, "");
        }
    }

    public synchronized void clearGroupMsg(String groupId) {
        if (isInited()) {
            _groupDb.deleteByUid(groupId);
            updateLatestMsg(groupId, "");
        }
    }

    /** Replaces the local picture path of a message with its uploaded path. */
    public synchronized void recordUploadPicSucc(String msgId, String remotePath) {
        if (isInited()) {
            replaceMsgText(_talkDb.getMsg(msgId), remotePath, false);
        }
    }

    public synchronized void recordUploadGroupPicSucc(String msgId, String remotePath) {
        if (isInited()) {
            replaceMsgText(_groupDb.getMsg(msgId), remotePath, true);
        }
    }

    /** Replaces the body of an audio message (its JSON: path, length, played flag). */
    public synchronized void recordUploadAudioSucc(String msgId, String audioMsg) {
        if (isInited()) {
            replaceMsgText(_talkDb.getMsg(msgId), audioMsg, false);
        }
    }

    public synchronized void recordUploadGroupAudioSucc(String msgId, String audioMsg) {
        if (isInited()) {
            replaceMsgText(_groupDb.getMsg(msgId), audioMsg, true);
        }
    }

    /**
     * Only the text changes; state and send time are written back as stored.
     */
    private void replaceMsgText(TalkMsgItem tmi, String msg, boolean group) {
        // getMsg gives an item holding only the id when the message is not stored.
        if (tmi.fromUid == null) {
            return;
        }
        if (group) {
            _groupDb.updateMsg(tmi.msgId, msg, tmi.msgState, tmi.sendTime);
        } else {
            _talkDb.updateMsg(tmi.msgId, msg, tmi.msgState, tmi.sendTime);
        }
    }

    public synchronized int getTotalMsgNumByUid(String uid) {
        if (!isInited()) {
            return 0;
        }
        return _talkDb.getTotalMsgNumByUid(uid);
    }

    // ---- conversation list ----

    /**
     * Writes the row as given, replacing any row of the same id (unread count and draft
     * included).
     */
    public synchronized void setLatestMsg(LatestMsgEntity lm) {
        if (!isInited()) {
            return;
        }
        // Callbacks are told even when the row is written unchanged.
        _latestDb.replace(TalkSqlDbHelper.LATEST_TABLE_NAME, null, toValues(lm, lm.unreadCount, lm.msgDraft));
        dispatchUnreadChanged();
    }

    /**
     * Writes a received message into the row: lm.unreadCount is added to the stored count (not
     * while that conversation is on screen) and a stored draft is kept. A message older than the
     * stored one, written late, only adds its count. Callbacks are told only when dispatch is true.
     */
    public synchronized void addLatestMsg(LatestMsgEntity lm, boolean dispatch) {
        if (!isInited()) {
            return;
        }
        // A message in the conversation on screen adds nothing to unread; the stored count is
        // still carried over.
        int unread = lm.friendId.equals(_talkingFriendId) ? 0 : lm.unreadCount;
        String draft = lm.msgDraft;
        boolean older = false;
        // Column order matters: indexes 0, 1 and 2 are read below.
        Cursor c = _latestDb.rawQuery("SELECT unread_count, msg_draft, msg_time FROM latest_friend WHERE friend_id = ?",
                new String[] { lm.friendId });
        if (c.moveToFirst()) {
            // E.g. 3 stored plus 2 incoming gives 5.
            unread += c.getInt(0);
            // A stored draft, even an empty one, wins over lm.msgDraft; only a NULL lets it
            // through.
            if (!c.isNull(1)) {
                draft = c.getString(1);
            }
            // Equal times count as newer, so the incoming message takes over the preview.
            older = c.getLong(2) > lm.msgTime;
        }
        c.close();
        if (older) {
            // Only the count is written; the preview, time, id and state of the newer message
            // stay.
            ContentValues cv = new ContentValues();
            cv.put(TalkSqlDbHelper.LATEST_COLUMN_UNREAD_COUNT, unread);
            _latestDb.update(TalkSqlDbHelper.LATEST_TABLE_NAME, cv, "friend_id = ?", new String[] { lm.friendId });
        } else {
            _latestDb.replace(TalkSqlDbHelper.LATEST_TABLE_NAME, null, toValues(lm, unread, draft));
        }
        if (dispatch) {
            dispatchUnreadChanged();
        }
    }

    /** Changes only the preview text of an existing row. */
    public synchronized void updateLatestMsg(String friendId, String msg) {
        if (!isInited()) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(TalkSqlDbHelper.LATEST_COLUMN_MSG, msg);
        // No row is created here; callbacks are told only when a row changed.
        if (_latestDb.update(TalkSqlDbHelper.LATEST_TABLE_NAME, cv, "friend_id = ?", new String[] { friendId }) > 0) {
            dispatchUnreadChanged();
        }
    }

    /**
     * Stores the draft of a conversation; false when the conversation has no row yet.
     */
    public synchronized boolean setLatestMsgDraft(String friendId, String draft) {
        if (!isInited()) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put(TalkSqlDbHelper.LATEST_COLUMN_MSG_DRAFT, draft);
        boolean saved = _latestDb.update(TalkSqlDbHelper.LATEST_TABLE_NAME, cv, "friend_id = ?",
                new String[] { friendId }) > 0;
        if (saved) {
            dispatchUnreadChanged();
        }
        return saved;
    }

    /** The stored draft, or null when the conversation has no row. */
    public synchronized String getLatestMsgDraft(String friendId) {
        if (!isInited()) {
            return null;
        }
        String draft = null;
        Cursor c = _latestDb.rawQuery("SELECT msg_draft FROM latest_friend WHERE friend_id = ?",
                new String[] { friendId });
        if (c.moveToFirst()) {
            // A NULL draft reads as "", so a null return means only that there is no row.
            draft = c.isNull(0) ? "" : c.getString(0);
        }
        c.close();
        return draft;
    }

    public synchronized void clearUnreadCount(String friendId) {
        if (!isInited()) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(TalkSqlDbHelper.LATEST_COLUMN_UNREAD_COUNT, 0);
        // The unread_count != 0 condition makes an already read conversation change no row and
        // tell no callback.
        if (_latestDb.update(TalkSqlDbHelper.LATEST_TABLE_NAME, cv, "friend_id = ? AND unread_count != 0",
                new String[] { friendId }) > 0) {
            dispatchUnreadChanged();
        }
    }

    /** Removes the conversation with uid from the list, with its history. */
    public synchronized void deleteLatestMsgAndClearMsg(String uid) {
        if (!isInited()) {
            return;
        }
        // History is deleted even when there is no list row; callbacks are told only if a row was
        // removed.
        _talkDb.deleteByUid(uid);
        deleteLatestMsg(uid);
    }

    public synchronized void deleteLatestMsgAndCLearGroupMsg(String groupId) {
        if (!isInited()) {
            return;
        }
        _groupDb.deleteByUid(groupId);
        deleteLatestMsg(groupId);
    }

    /** All conversations, the latest first. */
    public synchronized List<LatestMsgEntity> getLatestMsgList() {
        List<LatestMsgEntity> list = new ArrayList<LatestMsgEntity>();
        if (!isInited()) {
            return list;
        }
        Cursor c = _latestDb.rawQuery("SELECT * FROM latest_friend ORDER BY msg_time DESC", null);
        while (c.moveToNext()) {
            LatestMsgEntity lm = new LatestMsgEntity(
                    c.getString(c.getColumnIndex(TalkSqlDbHelper.LATEST_COLUMN_FRIEND_ID)),
                    c.getString(c.getColumnIndex(TalkSqlDbHelper.LATEST_COLUMN_MSG)),
                    c.getLong(c.getColumnIndex(TalkSqlDbHelper.LATEST_COLUMN_MSG_TIME)),
                    c.getInt(c.getColumnIndex(TalkSqlDbHelper.LATEST_COLUMN_UNREAD_COUNT)),
                    c.getInt(c.getColumnIndex(TalkSqlDbHelper.LATEST_COLUMN_MSG_TYPE)),
                    c.getString(c.getColumnIndex(TalkSqlDbHelper.LATEST_COLUMN_MSG_ID)),
                    c.getInt(c.getColumnIndex(TalkSqlDbHelper.LATEST_COLUMN_MSG_STATE)));
            // A NULL draft reads as "", as in getLatestMsgDraft.
            String draft = c.getString(c.getColumnIndex(TalkSqlDbHelper.LATEST_COLUMN_MSG_DRAFT));
            lm.msgDraft = draft == null ? "" : draft;
            lm.type = c.getInt(c.getColumnIndex(TalkSqlDbHelper.LATEST_COLUMN_TYPE));
            list.add(lm);
        }
        c.close();
        return list;
    }

    public synchronized int getTotalUnreadCount() {
        if (!isInited()) {
            return 0;
        }
        int total = 0;
        // With no rows, SUM gives NULL, not 0.
        Cursor c = _latestDb.rawQuery("SELECT SUM(unread_count) FROM latest_friend", null);
        if (c.moveToFirst()) {
            total = c.getInt(0);
        }
        c.close();
        return total;
    }

    // ---- conversation on screen, sounds ----

    public synchronized void setTalkingFriendId(String friendId) {
        // While set, addLatestMsg adds no unread for this id; null means no conversation is on
        // screen.
        _talkingFriendId = friendId;
    }

    public synchronized String getTalkingFriendId() {
        return _talkingFriendId;
    }

    /**
     * Whether a message from fromUid may ring: not again within a few seconds of the last sound
     * for the same sender, so a burst of messages rings once.
     */
    public synchronized boolean needNotify(String fromUid) {
        long now = System.currentTimeMillis();
        Long last = _lastNotifyTime.get(fromUid);
        // E.g. with the last sound at 10000 ms, a message at 14999 stays silent, and one at 15000
        // rings and becomes the new last. A silent message does not move the window.
        if (last != null && now - last < NOTIFY_INTERVAL) {
            return false;
        }
        // One entry per sender is kept until close.
        _lastNotifyTime.put(fromUid, now);
        return true;
    }

    // ---- helpers ----

    private ContentValues toValues(LatestMsgEntity lm, int unread, String draft) {
        ContentValues cv = new ContentValues();
        cv.put(TalkSqlDbHelper.LATEST_COLUMN_FRIEND_ID, lm.friendId);
        cv.put(TalkSqlDbHelper.LATEST_COLUMN_MSG, lm.msg);
        cv.put(TalkSqlDbHelper.LATEST_COLUMN_MSG_TIME, lm.msgTime);
        cv.put(TalkSqlDbHelper.LATEST_COLUMN_UNREAD_COUNT, unread);
        cv.put(TalkSqlDbHelper.LATEST_COLUMN_MSG_TYPE, lm.msgType);
        cv.put(TalkSqlDbHelper.LATEST_COLUMN_MSG_ID, lm.msgId);
        cv.put(TalkSqlDbHelper.LATEST_COLUMN_MSG_STATE, lm.msgState);
        cv.put(TalkSqlDbHelper.LATEST_COLUMN_MSG_DRAFT, draft);
        cv.put(TalkSqlDbHelper.LATEST_COLUMN_TYPE, lm.type);
        return cv;
    }

    private void updateLatestMsgState(String msgId, int msgState) {
        ContentValues cv = new ContentValues();
        cv.put(TalkSqlDbHelper.LATEST_COLUMN_MSG_STATE, msgState);
        // msg_id matches only a row whose latest message is this one; otherwise nothing is
        // dispatched.
        if (_latestDb.update(TalkSqlDbHelper.LATEST_TABLE_NAME, cv, "msg_id = ?", new String[] { msgId }) > 0) {
            dispatchUnreadChanged();
        }
    }

    private void deleteLatestMsg(String friendId) {
        if (_latestDb.delete(TalkSqlDbHelper.LATEST_TABLE_NAME, "friend_id = ?", new String[] { friendId }) > 0) {
            dispatchUnreadChanged();
        }
    }

    /**
     * The helper declares the row kind column but does not create it; it is added here once.
     */
    private void addTypeColumnIfNeed() {
        boolean found = false;
        Cursor c = _latestDb.rawQuery("PRAGMA table_info(latest_friend)", null);
        while (c.moveToNext()) {
            if (TalkSqlDbHelper.LATEST_COLUMN_TYPE.equals(c.getString(c.getColumnIndex("name")))) {
                found = true;
            }
        }
        c.close();
        if (!found) {
            SwitchLogger.d(LOG_TAG, "add column type to latest_friend");
            // Existing rows get type 0 from the default.
            _latestDb.execSQL("ALTER TABLE latest_friend ADD COLUMN type INTEGER DEFAULT 0");
        }
    }

    private void dispatchUnreadChanged() {
        // The total is read now, under the lock, on the caller's thread; each change posts its own
        // run with its own total.
        final int total = getTotalUnreadCount();
        // Copied so callbacks added or removed before the post runs do not disturb the loop; a
        // callback removed in between is still called once.
        final List<Callback> callbacks = new ArrayList<Callback>(_callbacks);
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : callbacks) {
                    callback.onTotalUnreadChanged(total);
                }
            }
        });
    }
}
