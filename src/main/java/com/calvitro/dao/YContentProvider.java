/*
 * Exposes the app's SQLite tables box, message, notepad, calling and group_message through one
 * ContentProvider, each reachable as a collection URI or as a single-row URI ending in a numeric
 * id. The matcher built in the constructor turns each incoming URI into an integer code, and every
 * CRUD method switches on that code to pick the table and, for row URIs, to add an `_id`
 * condition. onCreate creates the database helper, which all four data methods then use to open
 * the database. Every write sends a change notification through the ContentResolver, and query
 * registers its cursor on the requested URI so observers see later writes.
 */
package com.calvitro.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;

import com.calvitro.utils.DBUtils;

public class YContentProvider extends ContentProvider {

    /**
     * Assigned only in onCreate, so every data method relies on the platform having called
     * onCreate before it.
     */
    private YDBHelper dbHelper;
    /**
     * Must equal the authority the provider is registered under, because every matcher pattern
     * below is keyed on it.
     */
    public static final String AUTHORITY = "com.calvitro.database.YContentProvider";
    /**
     * Odd codes mark whole-table URIs and the following even code marks the single-row form of the
     * same table; the switches in each method depend on these pairings.
     */
    private static final int CODE_BOX = 1;
    private static final int CODE_BOX_ITEM = 2;
    private static final int CODE_MESSAGE = 3;
    private static final int CODE_MESSAGE_ITEM = 4;
    private static final int NOTEPAD = 5;
    private static final int NOTEPAD_ITEM = 6;
    private static final int CALLING = 7;
    private static final int CALLING_ITEM = 8;
    private static final int CODE_GROUP = 9;
    private static final int CODE_GROUP_ITEM = 10;
    private static final int CODE_USER = 11;
    private static final int CODE_USER_ITEM = 12;


    /**
     * NO_MATCH makes unregistered URIs return -1 from match, which lands in the default branches.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Registers two patterns per table; "#" matches only a numeric segment, so "box/12" maps to
     * CODE_BOX_ITEM while "box/abc" matches nothing.
     */
    public YContentProvider() {
        uriMatcher.addURI(AUTHORITY,"box",CODE_BOX);
        uriMatcher.addURI(AUTHORITY,"box/#",CODE_BOX_ITEM);
        uriMatcher.addURI(AUTHORITY, "message", CODE_MESSAGE);
        uriMatcher.addURI(AUTHORITY, "message/#", CODE_MESSAGE_ITEM);
        uriMatcher.addURI(AUTHORITY, "notepad", NOTEPAD);
        uriMatcher.addURI(AUTHORITY, "notepad/#", NOTEPAD_ITEM);
        uriMatcher.addURI(AUTHORITY, "calling", CALLING);
        uriMatcher.addURI(AUTHORITY, "calling/#", CALLING_ITEM);
        uriMatcher.addURI(AUTHORITY, "group_message", CODE_GROUP);
        uriMatcher.addURI(AUTHORITY, "group_message/#", CODE_GROUP_ITEM);
    }

    /**
     * Deletes rows from the table matched by the URI and returns how many rows were removed,
     * notifying observers of that URI afterwards.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = uriMatcher.match(uri);
        // Stays 0 only if the matched delete removes nothing; every unmatched URI throws before
        // reaching the return.
        int delete = 0;
        switch (match) {
            case CODE_BOX:
                delete = db.delete("box", selection, selectionArgs);
                break;

            case CODE_BOX_ITEM:
                // Takes the trailing numeric segment as the row id, so for "box/5" idx is 5.
                long idx = ContentUris.parseId(uri);
                // concatenateWhere wraps both parts, so a caller selection "senderuid = ?" becomes
                // "(_id = 5) AND (senderuid = ?)"; with an empty caller selection only "_id = 5"
                // remains, and the caller's selectionArgs still bind to the caller's placeholders.
                selection = DatabaseUtilsCompat.concatenateWhere("_id = " + idx, selection);
                delete = db.delete("box", selection, selectionArgs);
                break;

            case CODE_MESSAGE:
                delete = db.delete("message", selection, selectionArgs);
                break;

            case CODE_MESSAGE_ITEM:
                long message_id = ContentUris.parseId(uri);
                selection = DatabaseUtilsCompat.concatenateWhere("_id = " + message_id, selection);
                delete = db.delete("message", selection, selectionArgs);
                break;

            case NOTEPAD:
                delete = db.delete("notepad", selection, selectionArgs);
                break;

            case NOTEPAD_ITEM:
                long notepad_id = ContentUris.parseId(uri);
                selection = DatabaseUtilsCompat.concatenateWhere("_id = " + notepad_id, selection);
                delete = db.delete("notepad", selection, selectionArgs);
                break;

            case CALLING://通话记录
                delete = db.delete("calling", selection, selectionArgs);
                break;

            case CALLING_ITEM://通话记录
                long calling_id = ContentUris.parseId(uri);
                selection = DatabaseUtilsCompat.concatenateWhere("_id = " + calling_id, selection);
                delete = db.delete("calling", selection, selectionArgs);
                break;

            case CODE_GROUP:
                delete = db.delete("group_message", selection, selectionArgs);
                break;

            case CODE_GROUP_ITEM:
                long group_message_id = ContentUris.parseId(uri);
                selection = DatabaseUtilsCompat.concatenateWhere("_id = " + group_message_id, selection);
                delete = db.delete("group_message", selection, selectionArgs);
                break;

            // Rejecting unknown URIs here also means no notification is sent for them.
            default:
                throw new IllegalArgumentException("Unknown URI "+uri);

        }
        // Fires even when zero rows were deleted, and uses the URI as given, so a row URI notifies
        // only observers of that row or its ancestors that watch descendants.
        getContext().getContentResolver().notifyChange(uri,null);
        return delete;
    }

    /**
     * Returns a directory MIME type for collection URIs and an item MIME type for row URIs; any
     * unmatched URI yields null rather than an exception.
     */
    @Override
    public String getType(Uri uri) {
        String str = null;
        switch (uriMatcher.match(uri)) {
            case CODE_BOX:
                str = "vnd.android.cursor.dir/vnd.zensalor.box";
                break;
            case CODE_BOX_ITEM:
                str = "vnd.android.cursor.item/vnd.zensalor.box";
                break;

            case CODE_MESSAGE:
                str = "vnd.android.cursor.dir/vnd.zensalor.message";
                break;
            case CODE_MESSAGE_ITEM:
                str = "vnd.android.cursor.item/vnd.zensalor.message";
                break;

            case NOTEPAD:
                str = "vnd.android.cursor.dir/vnd.zensalor.notepad";
                break;
            case NOTEPAD_ITEM:
                str = "vnd.android.cursor.item/vnd.zensalor.notepad";
                break;

            case CALLING:
                str = "vnd.android.cursor.dir/vnd.zensalor.calling";
                break;
            case CALLING_ITEM:
                str = "vnd.android.cursor.item/vnd.zensalor.calling";
                break;

            case CODE_GROUP:
                str = "vnd.android.cursor.dir/vnd.zensalor.group_message";
                break;
            case CODE_GROUP_ITEM:
                str = "vnd.android.cursor.item/vnd.zensalor.group_message";
                break;

        }
        return str;
    }

    /**
     * Inserts one row into a collection URI and returns the new row's URI; row URIs and unknown
     * URIs fall into the default branch and throw.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Works on a copy so defaults added below never change the caller's ContentValues; a null
        // argument becomes an empty set of values.
        ContentValues values;
        if (contentValues != null) {
            values = new ContentValues(contentValues);
        } else {
            values = new ContentValues();
        }
        Uri result = null;
        // A failed SQLiteDatabase.insert returns -1, so every path that does not yield a positive
        // id reaches the SQLException at the end.
        long rowId = 0;
        switch (uriMatcher.match(uri)) {

            case CODE_BOX:
                // Called on the copy with the box column names before the defaults and the insert
                // run.
                DBUtils.checkValues(values, "senderuid",
                        "nickname",
                        "avatar",
                        "last_message",
                        "last_date",
                        "last_type",
                        "useruid");
                // Fills last_state with 1 only when the caller did not supply it.
                if (!values.containsKey("last_state")) {
                    values.put("last_state", 1);
                }
                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                rowId = writableDatabase.insert("box", null, values);
                // On success the returned URI is built from the metadata CONTENT_URI plus the new
                // id, for example id 3 gives that URI with "/3" appended, and that row URI is what
                // gets notified.
                if (rowId > 0) {
                    result = ContentUris.withAppendedId(YProviderMetaData.MessageBoxTableMetaData.CONTENT_URI,
                            rowId);
                    getContext().getContentResolver().notifyChange(result, null);
                    return result;
                }
                break;
            case CODE_MESSAGE:
                DBUtils.checkValues(values, "msgid",
                        "senderuid",
                        "nickname",
                        "avatar",
                        "receiveruid",
                        "message",
                        "read",
                        "type",
                        "size",
                        "duration",
                        "useruid");
                // The timestamp is read once, before the check, and is used only if the caller
                // gave no date.
                long current = System.currentTimeMillis();
                if (!values.containsKey("date")) {
                    values.put("date", current);
                }
                if (!values.containsKey("state")) {
                    values.put("state", 1);
                }
                // A message already stored under the same msgid is not inserted again
                SQLiteDatabase writableDatabase1 = dbHelper.getWritableDatabase();
                // The lookup uses the copied values, so the msgid passed by the caller decides
                // whether a new row is created.
                String msgid1 = values.getAsString("msgid");
                Cursor cursor = writableDatabase1.query("message", new String[]{"_id"}, "msgid = ?", new String[]{msgid1}, null, null, null);
                // If any row already has this msgid, the first one's `_id` is reused; for example
                // msgid "m1" already stored as `_id` 7 returns the message URI ending in "/7", and
                // none of the new values, including the date and state defaults, are written.
                if (cursor.moveToNext()) {
                    rowId = cursor.getLong(0);
                }else {
                    rowId = writableDatabase1.insert("message", null, values);
                }
                // Closed on both branches before the result is built, so the cursor never outlives
                // this call.
                cursor.close();
                // Also true for the duplicate case, so observers of the existing row are notified
                // even though nothing changed.
                if (rowId > 0) {
                    result = ContentUris.withAppendedId(YProviderMetaData.MessageTableMetaData.CONTENT_URI,
                            rowId);
                    getContext().getContentResolver().notifyChange(result, null);
                    return result;
                }
                break;
            case NOTEPAD://记事本
                DBUtils.checkValues(values, "title",
                        "body",
                        "remind_date",
                        "create_date",
                        "modified_date");
                SQLiteDatabase writableDatabase2 = dbHelper.getWritableDatabase();
                rowId = writableDatabase2.insert("notepad", null, values);
                if (rowId > 0) {
                    result = ContentUris.withAppendedId(YProviderMetaData.NotepadTableMetaData.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(result, null);
                    return result;
                }
                break;
            // No value check or defaults are applied here; the values are inserted exactly as the
            // caller passed them.
            case CALLING://通话记录
                SQLiteDatabase writableDatabase3 = dbHelper.getWritableDatabase();
                rowId = writableDatabase3.insert("calling", null, values);
                if (rowId > 0) {
                    result = ContentUris.withAppendedId(YProviderMetaData.CallingTableMetaData.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(result, null);
                    return result;
                }
                break;

            // Fills create_time with the current time in milliseconds and state with 1 only when
            // they are missing, then inserts without any duplicate check.
            case CODE_GROUP://群消息
                long current1 = System.currentTimeMillis();
                if (!values.containsKey("create_time")) {
                    values.put("create_time", current1);
                }
                if (!values.containsKey("state")) {
                    values.put("state", 1);
                }
                SQLiteDatabase writableDatabase4 = dbHelper.getWritableDatabase();
                rowId = writableDatabase4.insert("group_message", null, values);
                if (rowId > 0) {
                    result = ContentUris.withAppendedId(YProviderMetaData.GroupMsgTableMetaData.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(result, null);
                    return result;
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI "+uri);

        }
        // Reached only when a matched insert returned an id of 0 or less.
        throw new SQLException("Failed to insert row into " +uri);
    }

    /**
     * Only constructs the helper and reports success.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new YDBHelper(getContext());
        return true;
    }

    /**
     * Builds a query for the matched table, adding an `_id` filter for row URIs and a default
     * ordering when none is given, and returns a cursor watching the requested URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        String orderBy = sortOrder;
        // Collection URIs pass this value to the query unchanged; only row URIs replace it with
        // the id-prefixed array.
        String[] selectionArgs1 = selectionArgs;
        // Gives appendSelectionArgs a non-null array to merge with, so a row query without caller
        // arguments ends up with just the id.
        if (selectionArgs == null) selectionArgs = new String[0];
        switch (uriMatcher.match(uri)) {
            case CODE_BOX:
                sqLiteQueryBuilder.setTables("box");
                // Without a caller sort order, box rows come newest id first, and the same
                // descending order is used for notepad and calling.
                if (TextUtils.isEmpty(orderBy)) {
                    orderBy = "_id COLLATE LOCALIZED DESC";
                }
                break;
            case CODE_BOX_ITEM:
                sqLiteQueryBuilder.setTables("box");
                if (TextUtils.isEmpty(orderBy)) {
                    orderBy = "_id COLLATE LOCALIZED DESC";
                }
                // appendWhere goes into the builder's own WHERE part, which SQLiteQueryBuilder
                // places ahead of the caller's selection, so the id placeholder is the first one
                // in the final statement.
                sqLiteQueryBuilder.appendWhere("_id=?");
                // The id is put first to line up with that placeholder; for "box/42" with caller
                // args {"x"} the bound array is {"42", "x"}.
                selectionArgs1 = DatabaseUtilsCompat.appendSelectionArgs(
                        new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            case CODE_MESSAGE:
                sqLiteQueryBuilder.setTables("message");
                if (TextUtils.isEmpty(orderBy)) {
                    // Message and group_message rows default to ascending ids, oldest first,
                    // unlike the other tables.
                    orderBy = "_id COLLATE LOCALIZED ASC";
                }
                break;
            case CODE_MESSAGE_ITEM:
                sqLiteQueryBuilder.setTables("message");
                if (TextUtils.isEmpty(orderBy)) {
                    orderBy = "_id COLLATE LOCALIZED ASC";
                }
                sqLiteQueryBuilder.appendWhere("_id=?");
                selectionArgs1 = DatabaseUtilsCompat.appendSelectionArgs(
                        new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            case NOTEPAD:
                sqLiteQueryBuilder.setTables("notepad");
                if (TextUtils.isEmpty(orderBy)) {
                    orderBy = "_id COLLATE LOCALIZED DESC";
                }
                break;
            case NOTEPAD_ITEM:
                sqLiteQueryBuilder.setTables("notepad");
                if (TextUtils.isEmpty(orderBy)) {
                    orderBy = "_id COLLATE LOCALIZED DESC";
                }
                sqLiteQueryBuilder.appendWhere("_id=?");
                selectionArgs1 = DatabaseUtilsCompat.appendSelectionArgs(
                        new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            case CALLING:
                sqLiteQueryBuilder.setTables("calling");
                if (TextUtils.isEmpty(orderBy)) {
                    orderBy = "_id COLLATE LOCALIZED DESC";
                }
                break;

            case CALLING_ITEM:
                sqLiteQueryBuilder.setTables("calling");
                if (TextUtils.isEmpty(orderBy)) {
                    orderBy = "_id COLLATE LOCALIZED DESC";
                }
                sqLiteQueryBuilder.appendWhere("_id=?");
                selectionArgs1 = DatabaseUtilsCompat.appendSelectionArgs(
                        new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;

            case CODE_GROUP:
                sqLiteQueryBuilder.setTables("group_message");
                if (TextUtils.isEmpty(orderBy)) {
                    orderBy = "_id COLLATE LOCALIZED ASC";
                }
                break;

            case CODE_GROUP_ITEM:
                sqLiteQueryBuilder.setTables("group_message");
                if (TextUtils.isEmpty(orderBy)) {
                    orderBy = "_id COLLATE LOCALIZED ASC";
                }
                sqLiteQueryBuilder.appendWhere("_id=?");
                selectionArgs1 = DatabaseUtilsCompat.appendSelectionArgs(
                        new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Read-only access is enough here because query never writes.
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteQueryBuilder.query(readableDatabase, projection, selection,
                selectionArgs1, null, null, orderBy);
        // Ties the cursor to the exact URI queried, so the notifyChange calls made by insert,
        // update and delete can reach it.
        cursor.setNotificationUri(getContext().getContentResolver(),uri);
        return cursor;

    }

    /**
     * Updates rows in the matched table and returns the count the database reports, notifying
     * observers of the URI afterwards.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Assigned in every matched branch; unknown URIs throw before it is read.
        int count;
        switch (uriMatcher.match(uri)) {
            case CODE_BOX:
                count = db.update("box", values,selection,selectionArgs);
                break;

            case CODE_BOX_ITEM:
                long box_id = ContentUris.parseId(uri);
                // Same merge as in delete: for "box/9" the effective selection is "_id = 9" alone
                // or "(_id = 9) AND (caller selection)".
                selection = DatabaseUtilsCompat.concatenateWhere("_id = " + box_id, selection);
                count = db.update("box", values,selection,selectionArgs);
                break;

            case CODE_MESSAGE:
                count = db.update("message",values,selection,selectionArgs);
                break;

            case CODE_MESSAGE_ITEM:
                long message_id = ContentUris.parseId(uri);
                selection = DatabaseUtilsCompat.concatenateWhere("_id = " + message_id, selection);
                count = db.update("message",values,selection,selectionArgs);
                break;

            case NOTEPAD:
                count = db.update("notepad",values,selection,selectionArgs);
                break;

            case NOTEPAD_ITEM:
                long notepad_id = ContentUris.parseId(uri);
                selection = DatabaseUtilsCompat.concatenateWhere("_id = " + notepad_id, selection);
                count = db.update("notepad",values,selection,selectionArgs);
                break;

            case CALLING:
                count = db.update("calling",values,selection,selectionArgs);
                break;

            case CALLING_ITEM:
                long calling_id = ContentUris.parseId(uri);
                selection = DatabaseUtilsCompat.concatenateWhere("_id = " + calling_id, selection);
                count = db.update("calling",values,selection,selectionArgs);
                break;

            case CODE_GROUP:
                count = db.update("group_message", values,selection,selectionArgs);
                break;

            case CODE_GROUP_ITEM:
                long group_message_id = ContentUris.parseId(uri);
                selection = DatabaseUtilsCompat.concatenateWhere("_id = " + group_message_id, selection);
                count = db.update("group_message",values,selection,selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Runs even when no rows changed, mirroring delete.
        getContext().getContentResolver().notifyChange(uri,null);
        return count;
    }
}
