/*
 * Reads and writes group chat messages in the group_talk_msg table, opening one writable database
 * per user id, which serves as the database file name. Rows are keyed by msg_id, so single-message
 * updates and deletes report success only when exactly one row matched. A conversation is selected
 * by matching the given uid against either from_uid or to_uid, covering sent and received messages
 * alike. The query methods log SQLException and return an empty list, a placeholder item or zero
 * rather than throwing.
 */
package com.obrabex.apps.guimiquan.talk.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.LinkedList;
import java.util.List;

public class GroupTalkSqlDbMgr {

    private GroupTalkSqlDbHelper _dbHelper = null;
    private SQLiteDatabase _db = null;

    /**
     * Opens the database at once, so the table is created here the first time this uid's database
     * is used.
     */
    public GroupTalkSqlDbMgr(Context context, String meUid) {
        _dbHelper = new GroupTalkSqlDbHelper(context, meUid);
        _db = _dbHelper.getWritableDatabase();
    }

    public boolean updateMsgState(String msgId, int msgState) {
        int num;

        ContentValues cv = new ContentValues();
        cv.put(GroupTalkSqlDbHelper.MSG_COLUMN_MSG_STATE, msgState);
        num = _db.update(GroupTalkSqlDbHelper.MSG_TABLE_NAME, cv,
                GroupTalkSqlDbHelper.MSG_COLUMN_MSG_ID + "=?", new String[] {msgId});
        // Zero means no row has this msgId; msg_id is the primary key, so more than one cannot
        // match.
        return 1 == num;
    }

    public boolean updateMsgStateAndSendTime(String msgId, int msgState, long sendTime) {
        int num;

        ContentValues cv = new ContentValues();
        cv.put(GroupTalkSqlDbHelper.MSG_COLUMN_MSG_STATE, msgState);
        cv.put(GroupTalkSqlDbHelper.MSG_COLUMN_SEND_TIME, sendTime);
        num = _db.update(GroupTalkSqlDbHelper.MSG_TABLE_NAME, cv,
                GroupTalkSqlDbHelper.MSG_COLUMN_MSG_ID + "=?", new String[] {msgId});
        return 1 == num;
    }

    public boolean updateMsg(String msgId, String msg, int msgState, long sendTime) {
        int num;

        ContentValues cv = new ContentValues();
        cv.put(GroupTalkSqlDbHelper.MSG_COLUMN_MSG, msg);
        cv.put(GroupTalkSqlDbHelper.MSG_COLUMN_MSG_STATE, msgState);
        cv.put(GroupTalkSqlDbHelper.MSG_COLUMN_SEND_TIME, sendTime);
        num = _db.update(GroupTalkSqlDbHelper.MSG_TABLE_NAME, cv,
                GroupTalkSqlDbHelper.MSG_COLUMN_MSG_ID + "=?", new String[] {msgId});
        return 1 == num;
    }

    public boolean addMsg(TalkMsgItem tmi) {
        boolean result = true;

        try {
            // REPLACE deletes any row with the same msg_id and inserts this one, so re-adding a
            // message overwrites all its fields; the eight values must stay in the table's column
            // order.
            _db.execSQL("REPLACE INTO " + GroupTalkSqlDbHelper.MSG_TABLE_NAME + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
                    tmi.msgId,
                    tmi.fromUid,
                    tmi.toUid,
                    tmi.msg,
                    tmi.msgState,
                    tmi.sendTime,
                    tmi.createTime,
                    tmi.msgType,
            });
        } catch(SQLException e) {
            SwitchLogger.e(e);
            result = false;
        }

        return result;
    }

    private TalkMsgItem getTmiFromCursor(Cursor c) {
        TalkMsgItem tmi = new TalkMsgItem();

        tmi.msgId = c.getString(c.getColumnIndex(GroupTalkSqlDbHelper.MSG_COLUMN_MSG_ID));
        tmi.fromUid = c.getString(c.getColumnIndex(GroupTalkSqlDbHelper.MSG_COLUMN_FROM_UID));
        tmi.toUid = c.getString(c.getColumnIndex(GroupTalkSqlDbHelper.MSG_COLUMN_TO_UID));
        tmi.msg = c.getString(c.getColumnIndex(GroupTalkSqlDbHelper.MSG_COLUMN_MSG));
        tmi.msgState = c.getInt(c.getColumnIndex(GroupTalkSqlDbHelper.MSG_COLUMN_MSG_STATE));
        tmi.sendTime = c.getLong(c.getColumnIndex(GroupTalkSqlDbHelper.MSG_COLUMN_SEND_TIME));
        tmi.createTime = c.getLong(c.getColumnIndex(GroupTalkSqlDbHelper.MSG_COLUMN_CREATE_TIME));
        // The type passes through a byte, so only stored values from -128 to 127 read back
        // unchanged; 200, for example, comes back as -56.
        tmi.msgType = (byte)c.getInt(c.getColumnIndex(GroupTalkSqlDbHelper.MSG_COLUMN_TYPE));

        return tmi;
    }

    public List<TalkMsgItem> getMsgList(String toUid, long beforeCreateTime, int len) {
        List<TalkMsgItem> tmiList = new LinkedList<TalkMsgItem>();

        Cursor c;
        try {
            // Returns at most len messages of the conversation strictly older than
            // beforeCreateTime, newest first; len 20 with Long.MAX_VALUE gives the 20 most recent,
            // and passing the createTime of the oldest one returned gives the next older page.
            c = _db.rawQuery("SELECT * FROM " + GroupTalkSqlDbHelper.MSG_TABLE_NAME +
                            " WHERE (" + GroupTalkSqlDbHelper.MSG_COLUMN_FROM_UID + " = ?" +
                            " OR " + GroupTalkSqlDbHelper.MSG_COLUMN_TO_UID + " = ?" +
                            ") AND " + GroupTalkSqlDbHelper.MSG_COLUMN_CREATE_TIME +
                            " < " + String.valueOf(beforeCreateTime) +
                            " ORDER BY " + GroupTalkSqlDbHelper.MSG_COLUMN_CREATE_TIME +
                            " DESC LIMIT " + String.valueOf(len),
                    new String[]{toUid, toUid});
            if(c.moveToFirst()) {
                do {
                    TalkMsgItem tmi = getTmiFromCursor(c);
                    tmiList.add(tmi);
                } while(c.moveToNext());
            }
            if(!c.isClosed()) {
                c.close();
            }

        }
        catch(SQLException e) {
            SwitchLogger.e(e);
        }

        return tmiList;
    }

    public TalkMsgItem getMsg(String msgId) {
        // If no row matches, this placeholder is returned with only msgId set and msgState left at
        // MSG_STATE_NULL.
        TalkMsgItem tmi = new TalkMsgItem(msgId);

        Cursor c;
        try {
            c = _db.rawQuery("SELECT * FROM " + GroupTalkSqlDbHelper.MSG_TABLE_NAME +
                            " WHERE " + GroupTalkSqlDbHelper.MSG_COLUMN_MSG_ID + " = ?",
                    new String[]{msgId});
            if(c.moveToFirst()) {
                tmi = getTmiFromCursor(c);
            }
            if(!c.isClosed()) {
                c.close();
            }
        }
        catch(SQLException e) {
            SwitchLogger.e(e);
        }

        return tmi;
    }

    public boolean deleteMsg(String msgId) {
        int result = _db.delete(GroupTalkSqlDbHelper.MSG_TABLE_NAME,
                GroupTalkSqlDbHelper.MSG_COLUMN_MSG_ID + " = ?",
                new String[]{msgId});
        return 1 == result;
    }

    /**
     * 删除和某个群的聊天消息
     */
    public void deleteByUid(String toUid) {
        // Removes messages in both directions for this uid, the same conversation filter
        // getMsgList uses.
        _db.delete(GroupTalkSqlDbHelper.MSG_TABLE_NAME,
                GroupTalkSqlDbHelper.MSG_COLUMN_FROM_UID + " = ?" +
                        " OR " + GroupTalkSqlDbHelper.MSG_COLUMN_TO_UID + " = ?",
                new String[]{toUid, toUid});
    }

    public void deleteAll() {
        // A null where clause deletes every row in the table.
        _db.delete(GroupTalkSqlDbHelper.MSG_TABLE_NAME, null, null);
    }

    public int getTotalMsgNum() {
        int count = 0;

        try {
            String sql = "SELECT COUNT(*) FROM " + GroupTalkSqlDbHelper.MSG_TABLE_NAME;
            SQLiteStatement statement = _db.compileStatement(sql);
            long dbSize = statement.simpleQueryForLong();
            // The count is narrowed to int, and any exception leaves the result at 0.
            count = (int) dbSize;
        } catch (Exception e) {
            SwitchLogger.e(e);
        }

        return count;
    }

    public int getTotalMsgNumByUid(String uid) {
        int count = 0;

        try {
            // Counts the conversation's messages but leaves out rows whose from_uid equals the
            // fixed literal, so this can be lower than the number of rows getMsgList would page
            // through.
            String sql = "SELECT COUNT(*) FROM " + GroupTalkSqlDbHelper.MSG_TABLE_NAME +
                    " WHERE (" + GroupTalkSqlDbHelper.MSG_COLUMN_FROM_UID + " = ?" +
                    " OR " + GroupTalkSqlDbHelper.MSG_COLUMN_TO_UID + " = ?)" +
                    " AND " + GroupTalkSqlDbHelper.MSG_COLUMN_FROM_UID + " != 'MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM'";
            SQLiteStatement statement = _db.compileStatement(sql);
            // unbound parameters stay NULL
            if (uid != null) {
                statement.bindString(1, uid);
                statement.bindString(2, uid);
            }
            // With a null uid both comparisons are against NULL, which is never true in SQL, so
            // the count comes out 0.
            long dbSize = statement.simpleQueryForLong();
            count = (int) dbSize;
        } catch (Exception e) {
            SwitchLogger.e(e);
        }

        return count;
    }

    public void close() {
        // The database handle is closed before the helper that opened it.
        _db.close();

        _dbHelper.close();
    }
}
