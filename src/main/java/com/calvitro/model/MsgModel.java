/*
 * Stores, queries and tidies chat messages for the signed-in user, whose uid is passed to every
 * method to scope rows to that account. One-to-one messages live in the message table and group
 * messages in the group message table, mostly reached through the content provider URIs, while the
 * conversation list is built with raw SQL on a directly opened database. insertMessage decides
 * which table a message goes to, the query methods turn cursors into YMessage or YBox objects
 * through EntityFactory, and hideMessage and showMessage flip the is_hide flag that the filtered
 * queries skip. setVoiceInfo downloads a voice clip and rewrites the message's content to the
 * local copy.
 */
package com.calvitro.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.calvitro.dao.YDBHelper;
import com.calvitro.dao.YProviderMetaData;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.YBox;
import com.calvitro.entity.YMessage;
import com.calvitro.entity.YUser;
import com.calvitro.utils.RecordUtils;
import com.calvitro.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MsgModel {

	/**
	 * Marks every message between the user and otherUid as read, in either direction, by setting
	 * the read column to 1.
	 */
	public static boolean clearUnread(Context context,
									  String userUid, String otherUid) {
		ContentValues values = new ContentValues();
		values.put("read", Integer.valueOf(1));
		String where = "useruid=? AND (senderuid=? OR receiveruid=?)";
		context.getContentResolver().update(YProviderMetaData.MessageTableMetaData.CONTENT_URI, values, where, new String[]{userUid, otherUid, otherUid});
		return false;
	}

	/**删除一条消息
	 * @param context
	 * @param id
	 * @return
     */
	public static int deleteMessageByUser(Context context, long id) {
		// The row id is appended to the table URI, so only that one row is deleted and no
		// selection is needed.
		return context.getContentResolver().delete(ContentUris.withAppendedId(YProviderMetaData.MessageTableMetaData.CONTENT_URI, id), null, null);
	}

	public static void deleteMessagesByUser(Context context, String userUid, String otherUid) {//删除相关人的消息
		ContentResolver resolver = context.getContentResolver();
		String where;
		// A user chatting with themselves would match every conversation under the OR form, so
		// only rows with both ends equal to that uid are chosen.
		if (otherUid.equals(userUid)) {//是同一个人
			where = "useruid=? AND senderuid=? AND receiveruid=?";
		} else {
			where = "useruid=? AND (senderuid=? OR receiveruid=?)";
		}
		String[] whereArgs = {userUid, otherUid, otherUid};
		Cursor cursor = resolver.query(YProviderMetaData.MessageTableMetaData.CONTENT_URI, null, where, whereArgs, null);
		// Rows are loaded before the delete because the local file paths exist only in the message
		// content.
		for (YMessage message : EntityFactory.createMessages(context, cursor)) {//循环每一条消息
			// Only picture and voice messages carry a local file URI in their content; other types
			// and blank content are skipped.
			if ((message.getType() != YMessage.TYPE_PICTURE && message.getType() != YMessage.TYPE_VOICE) || TextUtils.isEmpty(message.getContent().trim())) {
				continue;
			}
			try {
				// A content string that is not a parseable absolute file URI makes URI.create or
				// the File constructor throw, which is caught so the remaining files and the row
				// delete still go ahead.
				new File(URI.create(message.getContent())).delete();//顺带删除消息对应的本地文件
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Uses the same selection and arguments as the query, so exactly the rows whose files were
		// handled are removed.
		resolver.delete(YProviderMetaData.MessageTableMetaData.CONTENT_URI, where, whereArgs);
		cursor.close();
	}

	/**分页拿到20条消息,filter为true时过滤掉隐藏的
	 * @param context
	 * @param limit
	 * @param userUid
	 * @param otherUid
	 * @param filter
     * @return
     */
	public static List get20MessagesByUser(Context context, int limit, String userUid, String otherUid, boolean filter) {
		// limit is a zero-based page index, so page 2 gives offset 40 and returns the 41st to 60th
		// newest rows.
		int offset = limit * 20;
		String vWhere = "";
		if (otherUid.equals(userUid)) {//是同一个人
			vWhere = "useruid=? AND senderuid=? AND receiveruid=?";
		} else {
			vWhere = "useruid=? AND (senderuid=? OR receiveruid=?)";
		}
		if(filter){
			// Hidden rows must be excluded inside the query, not afterwards, or a page could come
			// back with fewer than 20 visible messages.
			vWhere = vWhere + " AND is_hide=0";//加一个隐藏条件才能找到那20条可展示的记录
		}
		// The LIMIT clause is appended to the sort-order text, so paging works only because that
		// text is placed at the end of the SQL after ORDER BY.
		String orderby = "_id COLLATE LOCALIZED DESC limit " + offset + ", 20";
		Cursor vCursor2 = context.getContentResolver().query(YProviderMetaData.MessageTableMetaData.CONTENT_URI, null, vWhere, new String[]{userUid, otherUid, otherUid}, orderby);
		List vList = EntityFactory.createMessages(context, vCursor2);
		vCursor2.close();
		return vList;
	}

	/**
	 * Builds the conversation list: one YBox per one-to-one chat and per group, each holding its
	 * latest message and unread count, sorted newest first.
	 */
	public static synchronized List getLatestMessages(Context context, String userUid, boolean filter) {//拿到每个会话的最新消息
		YDBHelper helper = new YDBHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		// For each row of this user, keeps it only if its _id is the largest among messages
		// between the same two uids in either direction, which yields one last row per
		// conversation; with filter set, hidden rows are ignored when finding that maximum.
		String sql1 = "SELECT a.* FROM message a WHERE useruid=? AND _id = (SELECT MAX(_id) FROM message WHERE (senderuid = a.senderuid AND receiveruid = a.receiveruid" + (filter?(" AND is_hide=0"):"")+") OR (receiveruid = a.senderuid AND senderuid = a.receiveruid" + ( filter?(" AND is_hide=0"):"")+"))";
		sql1 = sql1 + " ORDER BY _id ASC";
		Cursor cursor1 = db.rawQuery(sql1, new String[]{userUid});//每个会话的最后一条消息
		List<YBox> msgs = EntityFactory.createBox(context, cursor1);//变成box
		String sql2 = "SELECT senderuid, COUNT(*) FROM message WHERE useruid = ? AND read = 0 GROUP BY senderuid";
		Cursor cursor2 = db.rawQuery(sql2, new String[]{userUid});//每个发送者发来的未读消息数
		// Unread counts are grouped by sender and copied onto the box whose other user has that
		// uid; senders with no box are ignored and boxes with no unread rows keep whatever count
		// createBox set.
		while (cursor2.moveToNext()) {
			String vUid = cursor2.getString(0);//发送的id
			int unreads = cursor2.getInt(1);
			for (YBox msg : msgs) {
				if (msg.getOtherUser().getUid().equals(vUid)) {//判断和你聊天的用户是否有相关发言人
					msg.setUnreadCount(unreads);
				}
			}
		}
		// Same last-row trick per group_id, giving the newest group message for each group.
		String sql3 = "SELECT a.* FROM group_message a WHERE user_uid = ? AND _id = (SELECT MAX(_id) FROM group_message WHERE a.group_id = group_id)";
		Cursor cursor3 = db.rawQuery(sql3, new String[]{userUid});//群组的最新的聊天
		
		List<YBox> groupMsgs = EntityFactory.createGroupBox(context, cursor3);
		
		String sql4 = "SELECT group_id, COUNT(*) FROM group_message WHERE user_uid = ? AND is_read = 0 GROUP BY group_id";
		Cursor cursor4 = db.rawQuery(sql4, new String[]{userUid});
		
		// Each group's unread count is matched to its box by group id.
		while(cursor4.moveToNext()) {
			String vGroupId = cursor4.getString(0);//群组
			int unreads = cursor4.getInt(1);
			for (YBox msg : groupMsgs) {
				if (msg.getGroupId().equals(vGroupId)) {
					msg.setUnreadCount(unreads);//这个群组有多少条没读的信息
				}
			}
		}
		
		// Group boxes are merged into the one-to-one list so both kinds sort together.
		msgs.addAll(groupMsgs);
		//按最新消息时间倒序
		Collections.sort(msgs, new Comparator<YBox>() {

			@Override
			public int compare(YBox lhs, YBox rhs) {
				// Null boxes or boxes without messages compare as equal, so they keep no fixed
				// place in the order.
				if ((lhs == null) || (rhs == null)) {
					return 0;
				}
				List<YMessage> lhsMsgs = lhs.getMessages();
				List<YMessage> rhsMsgs = rhs.getMessages();
				if ((lhsMsgs == null) || (rhsMsgs == null) || (lhsMsgs.isEmpty()) || (rhsMsgs.isEmpty())) {
					return 0;
				}
				// The first message of each box is taken as its latest; a larger time sorts
				// earlier, so a box at time 500 comes before one at 300.
				long lhsTime = lhsMsgs.get(0).getTime();//发送时间
				long rhsTime = rhsMsgs.get(0).getTime();
				if (lhsTime > rhsTime) {
					return -1;
				}
				if (lhsTime < rhsTime) {
					return 1;
				}
				return 0;
			}
		});
		cursor4.close();
		helper.close();
		return msgs;
	}

	/**
	 * Asks the provider for the sender column and a COUNT(*) over the user's unread rows and
	 * returns the count from the first row's second column.
	 */
	public static synchronized int getUnreadMessages(Context context, String userUid) {
		String[] vProjection = {"senderuid, COUNT(*)" };
		String vSelection = "useruid = ? AND read = 0";
		Cursor vCursor = context.getContentResolver().query(YProviderMetaData.MessageTableMetaData.CONTENT_URI, vProjection, vSelection, new String[]{userUid}, null);
		vCursor.moveToFirst();
		int vResult = vCursor.getInt(1);
		vCursor.close();
		return vResult;
	}

    /**
     * Hidden messages stay stored but are skipped by the queries that pass filter or require
     * is_hide=0.
     */
    public static void hideMessage(Context context, long id) {//隐藏消息
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("is_hide", 1);//这里填0,1
        resolver.update(ContentUris.withAppendedId(YProviderMetaData.MessageTableMetaData.CONTENT_URI, id), values, null, null);
    }

	/**
	 * Synchronized on the class, so concurrent inserts from several threads run one at a time.
	 */
	public static synchronized Uri insertMessage(Context context, String userUid, YMessage message) {
        String vAvatarUrl;
		double lat;
		double longt;
		Uri uri;
		ContentValues vValues = new ContentValues();
		YUser vSender = message.getSender();
		// An empty or null group id marks a one-to-one message; anything else goes to the group
		// table.
		if (TextUtils.isEmpty(message.getGroupId())){//非群组消息
		YUser receiver = message.getReceiver();
		vValues.put("msgid", message.getMessageId());
		vValues.put("senderuid", vSender.getUid());
		vValues.put("receiveruid", receiver.getUid());
		vValues.put("message", message.getContent());
		vValues.put("date", message.getTime());
		vValues.put("read", message.getIsRead());
		vValues.put("type", message.getType());
		vValues.put("size", message.getSize());
		vValues.put("duration", message.getDuration());
		vValues.put("state", message.getState());
		vValues.put("useruid", userUid);
		vValues.put("is_hide", message.isHide() ? 1 : 0);
		// The nickname, avatar and location saved on the row are always those of the other party,
		// so conversation lists can show the counterpart without a user lookup.
		if (vSender.getUid().equals(userUid)){//自己是发送者,存对方的信息
            vAvatarUrl = receiver.getAvatarUrl(0);
            vValues.put("nickname", receiver.getNickName());
            vValues.put("avatar", vAvatarUrl);
            lat = receiver.getLatitude();
            longt = receiver.getLongitude();
        } else {
            // If the user is neither sender nor receiver the message is rejected with a
            // RuntimeException before anything is written.
            if (!receiver.getUid().equals(userUid)) {
                throw new RuntimeException("Fuck by train");
            }
            vAvatarUrl = vSender.getAvatarUrl(0);
            vValues.put("nickname", vSender.getNickName());
            vValues.put("avatar", vAvatarUrl);
            lat = vSender.getLatitude();
            longt = vSender.getLongitude();
        }
		vValues.put("lat", lat);
		vValues.put("lng", longt);
		uri = context.getContentResolver().insert(YProviderMetaData.MessageTableMetaData.CONTENT_URI, vValues);
		}
		else{
			 // Group rows always record the sender's details, plus the direction and the group's
			 // id, name and avatar.
			 vValues.put("msg_id", message.getMessageId());
			 vValues.put("othder_side_uid", vSender.getUid());
			 vValues.put("other_side_name", vSender.getNickName());
			 vValues.put("othder_side_avatar", vSender.getAvatarUrl(0));
			 vValues.put("message", message.getContent());
			 vValues.put("create_time", message.getTime());
			 vValues.put("is_read", message.getIsRead());
			 vValues.put("msg_type", message.getType());
			 vValues.put("size", message.getSize());
			 vValues.put("duration", message.getDuration());
			 vValues.put("state", message.getState());
			 vValues.put("user_uid", userUid);
			 vValues.put("lat", vSender.getLatitude());
			 vValues.put("lng", vSender.getLongitude());
			 vValues.put("msg_direction", message.getDirection());
			 vValues.put("group_id", message.getGroupId());
			 vValues.put("group_name", message.getGroupName());
			 vValues.put("group_avatar", message.getGroupAvatar());
		  uri = context.getContentResolver().insert(YProviderMetaData.GroupMsgTableMetaData.CONTENT_URI, vValues);
		}
		return uri;

	}

	/**
	 * Each message is inserted separately, with no transaction around the batch, so a failure part
	 * way leaves the earlier rows stored.
	 */
	public static void insertMessages(Context context, String useruid, List<YMessage> msgs) {
		for (YMessage message : msgs) {
			insertMessage(context, useruid, message);
		}
	}

	/**
	 * Create or update MessageBox by dataType. So there is one MessageBox with
	 * the same other side uid, in one DataType.
     *
	 * @param context
	 * @param dataType
	 * @param uid
	 * @param message
     */
	private static void insertOrUpdateNewBox(Context context, int dataType, String uid, YMessage message) {
		// Keeps one box row per other-side uid, user and data type, creating it on the first
		// message and updating its last-message fields afterwards.
		YUser sender = message.getSender();
		YUser receiver = message.getReceiver();
		String where = "";
		YUser otherSide = null;
		if (sender.getUid().equals(uid)) {
			otherSide = receiver;
			where = "senderuid=? AND useruid=? AND data_type=" + dataType;
		} else if (receiver.getUid().equals(uid)) {
			otherSide = sender;
			where = "senderuid=? AND useruid=? AND data_type=" + dataType;
		} else {
			throw new IllegalStateException("Fuck by train");
		}
		String[] whereArgs = {otherSide.getUid(), uid};
		ContentValues values = new ContentValues();
		values.put("senderuid", otherSide.getUid());
		values.put("nickname", otherSide.getNickName());
		values.put("avatar", otherSide.getAvatarUrl(0));
		values.put("last_message", message.getContent());
		values.put("last_date", message.getTime());
		values.put("last_type", message.getType());
		values.put("useruid", uid);
		values.put("last_state", message.getState());
		values.put("is_hide", message.isHide());
		values.put("last_msg_id", message.getId());
		values.put("data_type", dataType);
		Cursor cursor = context.getContentResolver().query(YProviderMetaData.MessageBoxTableMetaData.CONTENT_URI, null, where, whereArgs, null);
		// An existing box is updated in place; its unread count goes up by one only when the user
		// is the receiver, so outgoing messages leave it unchanged.
		if ((cursor != null) && (cursor.moveToNext())) {//已经遍历到了自己对应的boxtable的行
			int id = cursor.getInt(0);//拿到该行的id
			int unreadCount = cursor.getInt(8);//拿到unreadcount
			if (receiver.getUid().equals(uid)) {
				unreadCount++;
				values.put("unread_count", unreadCount);
			}
			context.getContentResolver().update(Uri.withAppendedPath(YProviderMetaData.MessageBoxTableMetaData.CONTENT_URI, String.valueOf(id)), values, null, null);
		} else {
			// A new box starts with one unread message if it was received and zero if it was sent.
			values.put("unread_count", receiver.getUid().equals(uid) ? 1 : 0);
			context.getContentResolver().insert(YProviderMetaData.MessageBoxTableMetaData.CONTENT_URI, values);
		}
		cursor.close();
	}

	
	/**
	 * Returns the newest non-hidden message of the conversation, ordered by _id, or null when
	 * there is none.
	 */
	public static YMessage queryLastNormalMessage(Context context, String userUid, String otherUid) {
		ContentResolver resolver = context.getContentResolver();
		String where;
		if (otherUid.equals(userUid)) {
			where = "useruid=? AND senderuid=? AND receiveruid=?";
		} else {
			where = "useruid=? AND (senderuid=? OR receiveruid=?)";
		}
		Cursor cursor = resolver.query(YProviderMetaData.MessageTableMetaData.CONTENT_URI, null, where + " AND is_hide= 0", new String[]{userUid, otherUid, otherUid}, "_id COLLATE LOCALIZED DESC LIMIT 1");
		List list = EntityFactory.createMessages(context, cursor);
		cursor.close();
		if ((list != null) && (!list.isEmpty())) {
			return (YMessage) list.get(0);
		}
		return null;
	}

	/**
	 * Returns the newest message across all the user's one-to-one conversations, or null if the
	 * user has none.
	 */
	public static YMessage queryLatestMessage(Context context, String userUid)
	{
		Cursor cursor = context.getContentResolver().query(YProviderMetaData.MessageTableMetaData.CONTENT_URI, null,
				"useruid=?", new String[]{userUid}, "_id COLLATE LOCALIZED DESC limit 1");
		List<YMessage> vList = EntityFactory.createMessages(context, cursor);
		cursor.close();
		if ((vList != null) && (!vList.isEmpty())) {
			return vList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Only the state column of this one row is set to 3; the read flag is not touched.
	 */
	public static void setMessageIsRead(Context context, long msgId) {
		Uri vUri = ContentUris.withAppendedId(YProviderMetaData.MessageTableMetaData.CONTENT_URI, msgId);

		ContentValues vValues = new ContentValues();
		vValues.put("state", 3);
		context.getContentResolver().update(vUri, vValues, null, null);
	}

	public static void setUserMessageIsRead(Context context, String useruid, String senderuid) {
		ContentValues vValues = new ContentValues();
		vValues.put("state", 3);
		// The arguments match rows the user sent to senderuid, so the senderuid parameter is
		// compared with the receiveruid column.
		String vWhere = "useruid=? AND senderuid=? AND receiveruid=?";
		context.getContentResolver().update(YProviderMetaData.MessageTableMetaData.CONTENT_URI, vValues, vWhere, new String[]{useruid, useruid, senderuid});
	}

	/**下载语音消息到本地,并更新消息的时长和内容地址
	 * @param context
	 * @param message
     */
	public static void setVoiceInfo(Context context, YMessage message) {
		// Any failure is caught and printed, leaving the message unchanged if it happens before
		// the final two setters.
		try {
			URL url= new URL(message.getContent());
			URLConnection conn = url.openConnection();
			conn.connect();
			File extDir=Environment.getExternalStorageDirectory();
			if (!extDir.canWrite()) {
                // Falls back to a fixed path when the external storage root is not writable.
                extDir = new File("/sdcard/sdcard");
            }
            File recFile = File.createTempFile("recording", ".amr", extDir);//在该路径中新建一个amr音频文件
			InputStream is = new BufferedInputStream(url.openStream());
            OutputStream os = new FileOutputStream(recFile);
            byte[] buf = new byte[1024];
            // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
            while (true) {
                int i = is.read(buf);
                if (i == -1) break;
                os.write(buf, 0, i);
            }
            os.flush();
            os.close();
            is.close();
            // The saved record's URI becomes the message content and its path is used to measure
            // the duration; only the in-memory message is changed, so the caller must store it.
            Uri uri=StorageUtils.saveRecord(context, Uri.fromFile(recFile));
            message.setDuration(RecordUtils.getDuration(uri.getPath()));
            message.setContent(uri.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Undoes hideMessage, making the row visible again to the filtered queries.
	 */
	public static void showMessage(Context context, long id) {
		ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("is_hide", 0);//这里填0,1
        resolver.update(ContentUris.withAppendedId(YProviderMetaData.MessageTableMetaData.CONTENT_URI, id), values, null, null);
	}


}
