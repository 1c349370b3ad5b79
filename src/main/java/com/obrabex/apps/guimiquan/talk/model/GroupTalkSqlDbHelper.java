/*
 * Creates the one-table SQLite schema for group chat messages, in a database file named by the
 * caller, at schema version 1.
 */
package com.obrabex.apps.guimiquan.talk.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GroupTalkSqlDbHelper extends SQLiteOpenHelper {
    public static final String MSG_TABLE_NAME = "group_talk_msg";

    public static final String MSG_COLUMN_MSG_ID = "msg_id";
    public static final String MSG_COLUMN_FROM_UID = "from_uid";
    public static final String MSG_COLUMN_TO_UID = "to_uid";
    public static final String MSG_COLUMN_MSG = "msg";
    public static final String MSG_COLUMN_MSG_STATE = "msg_state";
    public static final String MSG_COLUMN_SEND_TIME = "send_time";
    public static final String MSG_COLUMN_CREATE_TIME = "create_time";
    public static final String MSG_COLUMN_TYPE = "type";

    /**
     * Version 1 with an empty onUpgrade, so raising this value would bump the stored version
     * without changing the table.
     */
    private static int DB_VERSION = 1;

    public GroupTalkSqlDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public GroupTalkSqlDbHelper(Context context, String name) {
        this(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order is the order that REPLACE INTO in GroupTalkSqlDbMgr.addMsg fills with
        // positional VALUES, so adding or reordering columns must be mirrored there; msg_id as
        // primary key is what lets that REPLACE overwrite a message with the same id.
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
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
