/*
 * Creates the app's local SQLite schema of five tables (inbox conversations, private messages,
 * group messages, notepad entries and the call log) and rebuilds it when the version changes.
 * SQLiteOpenHelper calls onCreate the first time the database is opened. It calls onUpgrade when
 * the stored version is below DB_VERSION. The upgrade path drops every table and recreates it, so
 * all stored rows are lost on any version bump.
 */
package com.calvitro.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database. EntityFactory reads the cursors by position, so the column order of each
 * table is fixed: do not reorder or insert columns.
 */
public class YDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "calvitro.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, which discards every row in every
	 * table.
	 */
	private static final int DB_VERSION = 1;

	public YDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns with a DEFAULT take that value when an insert leaves them out, e.g. a new box
		// row gets unread_count 0, last_state 1 and is_hide 0.
		db.execSQL("CREATE TABLE box (_id INTEGER PRIMARY KEY AUTOINCREMENT, senderuid TEXT, nickname TEXT,"
				+ " avatar TEXT, last_message TEXT, last_date INTEGER, last_type INTEGER, useruid TEXT,"
				+ " unread_count INTEGER DEFAULT 0, last_state INTEGER DEFAULT 1, is_hide INTEGER DEFAULT 0,"
				+ " last_msg_id INTEGER, data_type INTEGER)");
		db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgid TEXT, senderuid TEXT,"
				+ " nickname TEXT, avatar TEXT, receiveruid TEXT, message TEXT, date INTEGER, read INTEGER DEFAULT 0,"
				+ " type INTEGER DEFAULT 0, size INTEGER DEFAULT 0, duration INTEGER DEFAULT 0,"
				+ " state INTEGER DEFAULT 1, useruid TEXT, is_hide INTEGER DEFAULT 0, lat REAL, lng REAL)");
		// Queries must use these column names exactly as spelled here, including othder_side_uid
		// and othder_side_avatar.
		db.execSQL("CREATE TABLE group_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT,"
				+ " othder_side_uid TEXT, other_side_name TEXT, othder_side_avatar TEXT, message TEXT,"
				+ " create_time INTEGER, is_read INTEGER DEFAULT 0, msg_type INTEGER DEFAULT 0,"
				+ " size INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, state INTEGER DEFAULT 1, user_uid TEXT,"
				+ " lat REAL, lng REAL, msg_direction INTEGER, group_id TEXT, group_avatar TEXT, group_name TEXT)");
		db.execSQL("CREATE TABLE notepad (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, body TEXT,"
				+ " remind_date INTEGER DEFAULT 0, create_date INTEGER, modified_date INTEGER)");
		db.execSQL("CREATE TABLE calling (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT, avatar TEXT,"
				+ " start_time INTEGER, end_time INTEGER, count TEXT, status INTEGER, call_status INTEGER,"
				+ " distance TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps the upgrade from failing when a table is absent.
		db.execSQL("DROP TABLE IF EXISTS box");
		db.execSQL("DROP TABLE IF EXISTS message");
		db.execSQL("DROP TABLE IF EXISTS group_message");
		db.execSQL("DROP TABLE IF EXISTS notepad");
		db.execSQL("DROP TABLE IF EXISTS calling");
		// Dropping must come first, because the plain CREATE TABLE statements fail if a table
		// still exists.
		onCreate(db);
	}
}
