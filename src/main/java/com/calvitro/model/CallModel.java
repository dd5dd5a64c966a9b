/*
 * Stores and updates call-log rows through the content provider at
 * CallingTableMetaData.CONTENT_URI. insertCall adds a row, sets the static file field and hands
 * the new row's Uri to FileUtils.ObjectSerialization. The Uri-based updateCall overloads can then
 * recover that Uri when given null. The fallback only works after insertCall has run in the same
 * process, because file stays null until then. The long-id overloads instead address a row by
 * appending its _id to the table URI.
 */
package com.calvitro.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import android.util.Log;

import com.calvitro.dao.YProviderMetaData;
import com.calvitro.entity.EntityFactory;
import com.calvitro.utils.FileUtils;
import com.calvitro.utils.YCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.List;

public class CallModel {

	/**
	 * Set only by insertCall, to the app's files directory; while it is null the Uri-based
	 * updateCall overloads skip their fallback update without any error.
	 */
	private static File	file;

	/**
	 * 删除单条通话记录
	 * 
	 * @param context
	 * @param id
	 *            记录的_id
	 */
	public static void deleteCall(final Context context, final long id) {
		context.getContentResolver().delete(
				ContentUris.withAppendedId(YProviderMetaData.CallingTableMetaData.CONTENT_URI, id), null, null);
	}

	/**
	 * 删除所有的通话记录
	 * 
	 * @param context
	 */
	public static void deleteCallAll(final Context context) {
		context.getContentResolver().delete(YProviderMetaData.CallingTableMetaData.CONTENT_URI, null, null);
	}

	/**
	 * 插入通话记录
	 * 
	 * @param context
	 * @param uid
	 *            用户uid
	 * @param name
	 *            用户昵称
	 * @param avatar
	 *            用户头像
	 * @param startTime
	 *            该次呼叫开始的时间
	 * @param callStatus
	 *            通话状态
	 * @return
	 */
	public static Uri insertCall(final Context context, final String uid, final String name, final String avatar,
			final long startTime,
			final int callStatus) {
		Uri uri = null;
		try {

			// Reads all of the private file "user.txt" into memory in 1024-byte chunks; if the
			// file cannot be opened or read, the IOException is caught below, no row is inserted
			// and the method returns null.
			FileInputStream inStream = context.openFileInput("user.txt");
			byte[] buffer = new byte[1024];
			int length = -1;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			while ((length = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}
			inStream.close();
			outStream.close();
			// Decoded with the platform default charset and trimmed before each use, so
			// surrounding whitespace or a trailing newline in the file is not stored.
			String zensalorId = new String(outStream.toByteArray());

			final ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("name", name);
			values.put("avatar", avatar);
			values.put("start_time", startTime);
			// end_time starts equal to startTime, so the new row holds two equal times until an
			// updateCall overload writes a later end time.
			values.put("end_time", startTime);
			values.put("status", 0);
			values.put("call_status", callStatus);
			// The trimmed file contents go into the distance column of the new row.
			values.put("distance", zensalorId.trim());
			ContentResolver resolver = context.getContentResolver();
			String ty = "user.zensalorId" + zensalorId.trim();
			Log.e("CallModel", ty);
			uri = resolver.insert(YProviderMetaData.CallingTableMetaData.CONTENT_URI, values);
			file = new File(context.getFilesDir()
					.getAbsolutePath());
			// Saves the new row's Uri through FileUtils so that a later updateCall(context, null,
			// ...) can read it back and update the same row.
			FileUtils.ObjectSerialization(file, uri);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri;

	}

	/**
	 * 查询最后一次和用户的通话记录
	 * 
	 * @param context
	 * @param uid
	 * @return -1---没有该uid的通话记录
	 */
	public static long queryLastCallInfo(final Context context, final String uid) {

		final String selection = "uid=?";
		Cursor cursor = context.getContentResolver().query(YProviderMetaData.CallingTableMetaData.CONTENT_URI, null,
				selection, new String[] { String.valueOf(uid) }, null);
		// Stays -1 when the query returns no rows for this uid.
		long callId = -1;
		// The provider returns calling rows highest _id first, so the last call is the first row.
		if (cursor.moveToFirst()) {
			// Returns column 0 of the first row; with a null projection the set and order of
			// columns come from the provider.
			callId = cursor.getLong(0);
		}
		cursor.close();
		return callId;
	}

	public static List selectCall(final Context context) {

		final Cursor cursor = context.getContentResolver().query(
				YProviderMetaData.CallingTableMetaData.CONTENT_URI, null,
				null,
				null, null);
		// The cursor is converted by EntityFactory.getCalls and closed here afterwards, so the
		// converter must finish reading before it returns.
		final List calls = EntityFactory.getCalls(cursor);
		if (cursor != null)
			cursor.close();
		return calls;

	}

	/**
	 * 更新通话记录的结束时间
	 * 
	 * @param context
	 * @param id
	 *            该_id不是uid
	 * @param endTime
	 *            该次通话结束的时间
	 */
	public static void updateCall(final Context context, final long id, final long endTime) {
		// Only end_time changes; name, avatar and both status columns keep their stored values.
		final ContentValues values = new ContentValues();
		values.put("end_time", endTime);
		Uri uri = ContentUris.withAppendedId(YProviderMetaData.CallingTableMetaData.CONTENT_URI, id);
		context.getContentResolver().update(uri, values, null, null);

	}

	/**
	 * 更新通话记录
	 * 
	 * @param context
	 * @param id
	 *            记录的_id
	 * @param name
	 *            用户名称
	 * @param avatar
	 *            头像
	 * @param endTime
	 *            该次通话的结束时间
	 * @param callStatus
	 *            通话状态
	 */
	public static void updateCall(final Context context, final long id, final String name, final String avatar,
			final long endTime, final int callStatus) {
		// Overwrites name, avatar and call_status and resets status to 0 on the row whose _id is
		// appended to the table URI.
		final ContentValues values = new ContentValues();
		values.put("end_time", endTime);
		values.put("name", name);
		values.put("avatar", avatar);
		values.put("status", 0);
		values.put("call_status", callStatus);
		Uri uri = ContentUris.withAppendedId(YProviderMetaData.CallingTableMetaData.CONTENT_URI, id);
		context.getContentResolver().update(uri, values, null, null);

	}

	public static void updateCall(final Context context, final Uri id, final long endTime) {
		final ContentValues values = new ContentValues();
		values.put("end_time", endTime);
		ContentResolver resolver = context.getContentResolver();
		// A null Uri means the row saved by the last insertCall: its Uri is read back through
		// FileUtils.ObjectDeserialization and updated; any I/O or class-loading error is only
		// printed, leaving the row unchanged.
		if (id == null) {
			try {
				if (file != null)
					resolver.update((Uri) FileUtils.ObjectDeserialization(file), values, null, null);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else
			resolver.update(id, values, null, null);

	}

	public static void updateCall(final Context context, final Uri id, final String name, final String avatar) {
		YCache.getCacheUser(context);
		final ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("avatar", avatar);
		ContentResolver resolver = context.getContentResolver();
		// Same null-Uri fallback as the end-time overload, here writing only name and avatar.
		if (id == null) {
			try {
				if (file != null)
					resolver.update((Uri) FileUtils.ObjectDeserialization(file), values, null, null);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else
			resolver.update(id, values, null, null);

	}

	public static void updateCall(final Context context, final Uri id, final String name, final String avatar,
			final long endTime, final int callStatus) {
		// Writes the same five values as the long-id overload, but to the given Uri directly, with
		// no fallback when it is null.
		final ContentValues values = new ContentValues();
		values.put("end_time", endTime);
		values.put("name", name);
		values.put("avatar", avatar);
		values.put("status", 0);
		values.put("call_status", callStatus);
		context.getContentResolver().update(id, values, null, null);

	}
}
