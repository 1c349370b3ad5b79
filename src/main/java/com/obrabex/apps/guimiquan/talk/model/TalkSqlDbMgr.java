/*
 * Wraps one writable SQLite database that holds chat messages in talk_msg and recent conversations
 * in latest_friend, and offers insert, update, query, count and delete calls on them. The
 * constructor opens the database once and keeps it in _db, which every other method uses directly,
 * so close must be the last call on an instance. Queries turn each cursor row into a TalkMsgItem
 * or TalkLatestFriend through the private row mappers. Most read paths log a SQLException and
 * return an empty or default result instead of throwing.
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

public class TalkSqlDbMgr {
    private TalkSqlDbHelper _dbHelper;
    private SQLiteDatabase _db;
    
    /**
     * The database is opened eagerly, so any create or upgrade work in the helper runs during
     * construction.
     */
    public TalkSqlDbMgr(Context context, String dbName) {
        _dbHelper = new TalkSqlDbHelper(context, dbName);
        _db = _dbHelper.getWritableDatabase();
    }
    
    /**
     * Returns true only when exactly one row matched msgId, so zero matches, or more than one,
     * gives false.
     */
    public boolean updateMsgState(String msgId, int msgState) {
        ContentValues cv = new ContentValues();
        cv.put("msg_state", new Integer(msgState));
        
        int num = _db.update("talk_msg", cv, "msg_id=?", new String[]{
                msgId
        });
        return 1 == num;
    }
    
    /**
     * State and send time are written in one update, with the same one-row rule as updateMsgState.
     */
    public boolean updateMsgStateAndSendTime(String msgId, int msgState, long sendTime){
        ContentValues cv = new ContentValues();
        cv.put("msg_state", new Integer(msgState));
        cv.put("send_time", new Long(sendTime));
        
        int num = _db.update("talk_msg", cv, "msg_id=?", new String[]{
                msgId
        });
        return 1 == num;
    }
    
    public boolean updateMsg(String msgId, String msg, int msgState, long sendTime){
        ContentValues cv = new ContentValues();
        cv.put("msg", msg);
        cv.put("msg_state", new Integer(msgState));
        cv.put("send_time", new Long(sendTime));
        
        int num = _db.update("talk_msg", cv, "msg_id=?", new String[]{
                msgId
        });
        return 1 == num;
    }

    /**
     * REPLACE overwrites a row that conflicts on a unique key instead of failing. The eight values
     * are positional, so they must follow the table's column order.
     */
    public boolean addMsg(TalkMsgItem tmi) {
        boolean success = true;
        try {
            _db.execSQL("REPLACE INTO talk_msg VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
                    tmi.msgId, tmi.fromUid, tmi.toUid, tmi.msg, tmi.msgState, tmi.sendTime,
                    tmi.createTime, tmi.msgType
            });
        } catch (SQLException e) {
            // The failure is logged and reported as false rather than thrown.
            SwitchLogger.e(e);
            success = false;
        }

        return success;
    }

    /**
     * Columns are found by name, so the mapper does not depend on column order; the type is
     * narrowed to a byte.
     */
    private TalkMsgItem getTmiFromCursor(Cursor c) {
        TalkMsgItem tmi = new TalkMsgItem();
        tmi.msgId = c.getString(c.getColumnIndex("msg_id"));
        tmi.fromUid = c.getString(c.getColumnIndex("from_uid"));
        tmi.toUid = c.getString(c.getColumnIndex("to_uid"));
        tmi.msg = c.getString(c.getColumnIndex("msg"));
        tmi.msgState = c.getInt(c.getColumnIndex("msg_state"));
        tmi.sendTime = c.getLong(c.getColumnIndex("send_time"));
        tmi.createTime = c.getLong(c.getColumnIndex("create_time"));
        tmi.msgType = (byte) c.getInt(c.getColumnIndex("type"));
        return tmi;
    }
    
    /**
     * Returns up to len messages sent to or from toUid whose create_time is strictly before
     * beforeCreateTime, newest first. For paging, pass the oldest createTime of the previous page:
     * a page ending at 1000 yields the next page with create_time < 1000.
     */
    public List<TalkMsgItem> getMsgList(String toUid, long beforeCreateTime, int len) {
        List<TalkMsgItem> tmiList = new LinkedList<TalkMsgItem>();
        try {
            Cursor c = _db.rawQuery("SELECT * FROM talk_msg WHERE (from_uid = ? OR to_uid = ?) AND create_time < "
                    + String.valueOf(beforeCreateTime) + " ORDER BY create_time DESC LIMIT " + String.valueOf(len),
                    new String[] {
                            toUid, toUid
                    });
            // moveToFirst is false on an empty result, which leaves the list empty.
            if (c.moveToFirst()) {
                do {
                    TalkMsgItem tmi = getTmiFromCursor(c);
                    tmiList.add(tmi);
                } while (c.moveToNext());
            }
            if (!c.isClosed()) {
                c.close();
            }
        } catch (SQLException e) {
            SwitchLogger.e(e);
        }

        return tmiList;
    }

    /**
     * Starts from an item holding only msgId, so a missing row or a query error returns that
     * placeholder instead of null.
     */
    public TalkMsgItem getMsg(String msgId) {
        TalkMsgItem tmi = new TalkMsgItem(msgId);

        try {
            Cursor c = _db.rawQuery("SELECT * FROM talk_msg WHERE msg_id = ?",
                    new String[] {
                        msgId
                    });
            if (c.moveToFirst()) {
                tmi = getTmiFromCursor(c);
            }
            if (!c.isClosed()) {
                c.close();
            }
        } catch (SQLException e) {
            SwitchLogger.e(e);
        }

        return tmi;
    }

    public boolean deleteMsg(String msgId) {
        int result = _db.delete("talk_msg", "msg_id = ?", new String[] {
            msgId
        });

        return 1 == result;
    }

    /**
     * Removes the whole conversation with toUid in both directions and does not report a count.
     */
    public void deleteByUid(String toUid) {
        _db.delete("talk_msg", "from_uid = ? OR to_uid = ?", new String[] {
                toUid, toUid
        });
    }

    /**
     * The two tables are cleared by separate statements, messages first.
     */
    public void deleteAll() {
        _db.delete("talk_msg", null, null);
        _db.delete("latest_friend", null, null);
    }
    
    /**
     * 获取消息总条数
     */
    public int getTotalMsgNum(){
        // COUNT(*) comes back as a long and is narrowed to int; an error returns 0, the same as an
        // empty table.
        int count = 0;
        try{
            String sql = "SELECT COUNT(*) FROM talk_msg";
            SQLiteStatement statement = _db.compileStatement(sql);
            long dbSize = statement.simpleQueryForLong();
            count =(int)dbSize;
        }catch(Exception e){
            SwitchLogger.e(e);
        }
        return count;
    }
    
    /**
     * Counts messages in either direction for uid, leaving out rows whose from_uid equals the
     * fixed literal.
     */
    public int getTotalMsgNumByUid(String uid){
        int count = 0;
        try{
            String sql = "SELECT COUNT(*) FROM talk_msg WHERE (from_uid = ? OR to_uid = ?) AND from_uid != 'MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM'";
            SQLiteStatement statement = _db.compileStatement(sql);
            statement.bindString(1, uid);
            statement.bindString(2, uid);
            long num = statement.simpleQueryForLong();
            count = (int)num;
        }catch(Exception e){
            SwitchLogger.e(e);
        }
        return count;
    }
    
    /**
     * The database is not reopened, so any later query on this instance fails.
     */
    public void close() {
    	_db.close();
    	_dbHelper.close();
    }
    
    public List<TalkLatestFriend> getLatestFriendList() {
        List<TalkLatestFriend> tlfList = new LinkedList<TalkLatestFriend>();
        try {
            Cursor c = _db.rawQuery("SELECT * FROM latest_friend ORDER BY msg_time DESC", null);
            if (c.moveToFirst()) {
                do {
                    TalkLatestFriend tlf = getTlfFromCursor(c);
                    tlfList.add(tlf);
                } while (c.moveToNext());
            }

            if (!c.isClosed()) {
                c.close();
            }

        } catch (SQLException e) {
            SwitchLogger.e(e);
        }

        return tlfList;
    }

    private TalkLatestFriend getTlfFromCursor(Cursor c) {
        TalkLatestFriend tlf = new TalkLatestFriend();
        tlf.friendId = c.getString(c.getColumnIndex("friend_id"));
        tlf.msg = c.getString(c.getColumnIndex("msg"));
        tlf.msgTime = c.getLong(c.getColumnIndex("msg_time"));
        tlf.unreadCount = c.getInt(c.getColumnIndex("unread_count"));
        tlf.msgType = (byte) c.getInt(c.getColumnIndex("msg_type"));
        tlf.msgId = c.getString(c.getColumnIndex("msg_id"));
        tlf.msgState = c.getInt(c.getColumnIndex("msg_state"));
        tlf.msgDraft = c.getString(c.getColumnIndex("msg_draft"));
        return tlf;
    }
}
