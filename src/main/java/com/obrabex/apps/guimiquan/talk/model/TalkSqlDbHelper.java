/*
 * Defines and migrates the per-name SQLite schema for chat: a talk_msg table of messages keyed by
 * msg_id, and a latest_friend table with one row per conversation keyed by friend_id. A new
 * database gets the full version-3 layout from onCreate. An existing one is brought forward in
 * onUpgrade by adding columns with ALTER TABLE in version order. The upgrade steps assume each
 * column is still absent, so every step must run only once per database.
 */
package com.obrabex.apps.guimiquan.talk.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrabex.libs.common.util.SwitchLogger;

public class TalkSqlDbHelper extends SQLiteOpenHelper {
    public static final String MSG_TABLE_NAME = "talk_msg";
    public static final String MSG_COLUMN_MSG_ID = "msg_id";
    public static final String MSG_COLUMN_FROM_UID = "from_uid";
    public static final String MSG_COLUMN_TO_UID = "to_uid";
    public static final String MSG_COLUMN_MSG = "msg";
    public static final String MSG_COLUMN_MSG_STATE = "msg_state";
    public static final String MSG_COLUMN_SEND_TIME = "send_time";
    public static final String MSG_COLUMN_CREATE_TIME = "create_time";
    //版本2,消息类型（文本、语音、图片）
    public static final String MSG_COLUMN_TYPE = "type";

    public static final String LATEST_TABLE_NAME = "latest_friend";
    public static final String LATEST_COLUMN_FRIEND_ID = "friend_id";
    public static final String LATEST_COLUMN_MSG = "msg";
    public static final String LATEST_COLUMN_MSG_TIME = "msg_time";
    public static final String LATEST_COLUMN_UNREAD_COUNT = "unread_count";
    //版本2,消息类型（文本、语音、图片）
    public static final String LATEST_COLUMN_MSG_TYPE = "msg_type";
    public static final String LATEST_COLUMN_MSG_STATE = "msg_state";
    public static final String LATEST_COLUMN_MSG_ID = "msg_id";
    public static final String LATEST_COLUMN_MSG_DRAFT = "msg_draft";
    //0:私聊、1:群聊、2：群消息消息、3:gms消息、4:邀请朋友请求
    public static final String LATEST_COLUMN_TYPE = "type";
    public static final String LATEST_COLUMN_ANNOUNCEMENT = "announcement";

    /**
     * The two-argument constructor uses this value; the four-argument one passes whatever version
     * the caller gives, and onUpgrade only handles targets 2 and 3.
     */
    private static final int DB_VERSION = 3;
    private static final String LOG_TAG = TalkSqlDbHelper.class.getSimpleName();

    public TalkSqlDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        SwitchLogger.d(LOG_TAG, "constructor, dbName=" + name + ",version=" + version);
    }

    public TalkSqlDbHelper(Context context, String name) {
        this(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SwitchLogger.d(LOG_TAG, "onCreate() called");
        String msgTableSql = "CREATE TABLE IF NOT EXISTS " + MSG_TABLE_NAME +
                " (" +
                MSG_COLUMN_MSG_ID + " TEXT PRIMARY KEY NOT NULL UNIQUE" +
                ", " + MSG_COLUMN_FROM_UID + " TEXT" +
                ", " + MSG_COLUMN_TO_UID + " TEXT" +
                ", " + MSG_COLUMN_MSG + " TEXT" +
                ", " + MSG_COLUMN_MSG_STATE + " INTEGER" +
                ", " + MSG_COLUMN_SEND_TIME + " INTEGER" +
                ", " + MSG_COLUMN_CREATE_TIME + " INTEGER" +
                ", " + MSG_COLUMN_TYPE + " INTEGER" +
                ")";

        db.execSQL(msgTableSql);

        // msg_type, msg_id, msg_state and msg_draft come last here, in the same order the upgrade
        // steps append them, so an upgraded table ends with these columns in the same sequence as
        // a new one.
        String unreadTableSql = "CREATE TABLE IF NOT EXISTS " + LATEST_TABLE_NAME +
                " (" +
                LATEST_COLUMN_FRIEND_ID + " TEXT PRIMARY KEY NOT NULL UNIQUE" +
                ", " + LATEST_COLUMN_MSG + " TEXT" +
                ", " + LATEST_COLUMN_MSG_TIME + " INTEGER" +
                ", " + LATEST_COLUMN_UNREAD_COUNT + " INTEGER" +
                ", " + LATEST_COLUMN_MSG_TYPE + " INTEGER" +
                ", " + LATEST_COLUMN_MSG_ID + " TEXT" +
                ", " + LATEST_COLUMN_MSG_STATE + " INTEGER" +
                ", " + LATEST_COLUMN_MSG_DRAFT + " TEXT" +
                ")";

        db.execSQL(unreadTableSql);
    }

    private void addTypeColumnInMsgTable(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + MSG_TABLE_NAME + " ADD COLUMN " + MSG_COLUMN_TYPE + " INTEGER DEFAULT 0";
        SwitchLogger.d(LOG_TAG, "exec alter sql=" + sql);
        db.execSQL(sql);
    }

    private void addMsgTypeColumnInLatestTable(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + LATEST_TABLE_NAME + " ADD COLUMN " + LATEST_COLUMN_MSG_TYPE + " INTEGER DEFAULT 0";
        SwitchLogger.d(LOG_TAG, "exec alter sql=" + sql);
        db.execSQL(sql);
    }

    private void addMsgStateColumnInLatestTable(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + LATEST_TABLE_NAME + " ADD COLUMN " + LATEST_COLUMN_MSG_STATE + " INTEGER DEFAULT 0";
        SwitchLogger.d(LOG_TAG, "exec alter sql=" + sql);
        db.execSQL(sql);
    }

    private void addMsgIdColumnInLatestTable(SQLiteDatabase db) {
        // No default, so rows from before version 3 get a NULL msg_id, while msg_state, added
        // next, gets 0.
        String sql = "ALTER TABLE " + LATEST_TABLE_NAME + " ADD COLUMN " + LATEST_COLUMN_MSG_ID + " TEXT";
        SwitchLogger.d(LOG_TAG, "exec alter sql=" + sql);
        db.execSQL(sql);
    }

    /**
     * Drafts for existing rows start as NULL, since the column has no default.
     */
    private void addMsgDraftColumnInLatestTable(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + LATEST_TABLE_NAME + " ADD COLUMN " + LATEST_COLUMN_MSG_DRAFT + " TEXT";
        SwitchLogger.d(LOG_TAG, "exec alter sql=" + sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SwitchLogger.d(LOG_TAG, "onUpgrade() called, oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        if(newVersion <= oldVersion) {
            SwitchLogger.d(LOG_TAG, "newVersion <= oldVersion, no need to upgrade");
            return;
        }

        // Steps chain by target version: 1 to 2 runs the version-2 step, 1 to 3 runs both steps in
        // order, and 2 to 3 runs only the version-3 step; any other pair, such as a target of 4,
        // changes nothing.
        if(newVersion == 2) {
            addInVersion2(db);
        } else if(newVersion == 3) {
            if(oldVersion == 1) {
                addInVersion2(db);
                addInVersion3(db);
            } else if(oldVersion == 2) {
                addInVersion3(db);
            }
        }
    }

    /**
     * Adds type to talk_msg and msg_type to latest_friend, both defaulting to 0 for rows that
     * already exist.
     */
    private void addInVersion2(SQLiteDatabase db) {
        //message表增加type字段
        addTypeColumnInMsgTable(db);
        //latest_friend表增加msg_type字段
        addMsgTypeColumnInLatestTable(db);
    }

    /**
     * Adds msg_id, msg_state and msg_draft to latest_friend in the same order onCreate lists them.
     */
    private void addInVersion3(SQLiteDatabase db) {
        //latest_friend表增加msg_id字段
        addMsgIdColumnInLatestTable(db);
        //latest_friend表增加msg_state字段
        addMsgStateColumnInLatestTable(db);
        //latest_friend表增加msg_draft字段
        addMsgDraftColumnInLatestTable(db);
    }
}
