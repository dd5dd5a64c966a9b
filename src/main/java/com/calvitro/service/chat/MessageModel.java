/*
 * Builds outgoing chat messages as YMessage entities and writes them through MsgModel, then moves
 * a stored row through its send states by updating the "state" column at the returned Uri. Each
 * insert method fills sender, type, content, byte size and time, adds a receiver for one-to-one
 * chats or group id, name and avatar for group chats, and returns the row Uri. The caller keeps
 * that Uri and passes it to the setters: 0 is failed, 1 is sending, 2 is sent and 3 is read.
 * setMessageUnsuccess moves every row still in state 1 to 0 in one bulk update.
 */
package com.calvitro.service.chat;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.calvitro.dao.YProviderMetaData.MessageTableMetaData;
import com.calvitro.entity.Attach;
import com.calvitro.entity.Group;
import com.calvitro.entity.YMessage;
import com.calvitro.entity.YUser;
import com.calvitro.model.MsgModel;
import com.calvitro.utils.RecordUtils;

import java.io.File;

/**
 * Every member is static, so callers pass the Context whose ContentResolver receives each write.
 */
public class MessageModel {

    // 保存消息
    public static Uri insertText(Context context, YUser fromUser, YUser toUser,
                                 String content) {
        // The current time in milliseconds is both the message id, as a decimal string, and the
        // timestamp, so a message's id and time always match.
        long now = System.currentTimeMillis();
        YMessage message = new YMessage();
        message.setMessageId(String.valueOf(now));
        message.setTime(now);
        // Outgoing messages are stored as already read and in state 1 (sending). The setters below
        // later move the state to 0, 2 or 3.
        message.setIsRead(true);
        message.setSender(fromUser);
        message.setReceiver(toUser);
        message.setType(YMessage.TYPE_TEXT);
        message.setContent(content);
        // Size is the byte count of content in the platform default charset; for example "你好" in
        // UTF-8 gives 6. A null content throws here, before anything is stored.
        message.setSize(content.getBytes().length);
        message.setState(1);

        // MsgModel stores the message under the sender's uid and returns the row Uri that the
        // state setters below take.
        Uri uri = MsgModel
                .insertMessage(context, fromUser.getUid(), message);

        return uri;
    }

    // 保存位置消息
    public static int setLocationInfo(Context context, Uri uri, String content) {
        // -1 means no update ran because uri was null. Otherwise the result is the
        // ContentResolver's row count, which is 0 if the row no longer exists.
        int rows = -1;
        if (uri != null) {
            // 设置文件信息
            ContentValues values = new ContentValues();
            // Overwrites the message text with content and marks the row sent (state 2) in a
            // single update.
            values.put("message", content);
            values.put("state", 2);
            rows = context.getContentResolver().update(uri, values, null, null);
        }
        return rows;
    }

    // 保存动态表情
    public static Uri insertDynamicFace(Context context, YUser fromUser, YUser toUser,
                                        String content) {
        long now = System.currentTimeMillis();
        YMessage message = new YMessage();
        message.setMessageId(String.valueOf(now));
        message.setTime(now);
        message.setIsRead(true);
        message.setSender(fromUser);
        message.setReceiver(toUser);
        message.setType(YMessage.TYPE_DYNAMIC_FACE);
        message.setContent(content);
        message.setSize(content.getBytes().length);
        message.setState(1);

        Uri uri = MsgModel
                .insertMessage(context, fromUser.getUid(), message);

        return uri;
    }

    // 保存动态表情（群），时间取自群组
    public static Uri insertGroupDynamicFace(Context context, YUser fromUser,
                                             Group toGroup, String content) {
        // Unlike the other builders, time and id come from the group object's now time rather than
        // the device clock, so two faces sent with the same Group value get the same id.
        long now = toGroup.getNow_Time();
        YMessage message = new YMessage();
        message.setMessageId(String.valueOf(now));
        message.setTime(now);
        message.setIsRead(true);
        message.setSender(fromUser);
        message.setType(YMessage.TYPE_DYNAMIC_FACE);
        message.setContent(content);
        message.setSize(content.getBytes().length);
        message.setState(1);
        // Group messages get direction 1 and no receiver. The group id, name and avatar are copied
        // into the message instead.
        message.setDirection(1);

        message.setGroupId(toGroup.getId());
        message.setGroupName(toGroup.getName());
        message.setGroupAvatar(toGroup.getAvatar());

        Uri uri = MsgModel.insertMessage(context, fromUser.getUid(), message);

        return uri;
    }

    // 保存位置消息
    public static Uri insertLocation(Context context, YUser fromUser,
                                     YUser toUser, String address, double latitude, double longitude) {

        long now = System.currentTimeMillis();
        YMessage message = new YMessage();
        message.setMessageId(String.valueOf(now));
        message.setTime(now);
        message.setIsRead(true);
        message.setSender(fromUser);
        message.setReceiver(toUser);
        message.setType(YMessage.TYPE_LOCATION);
        message.setContent(address);
        // address must be non-null, since its byte length becomes the size. The coordinates are
        // stored in their own fields, not in content.
        message.setSize(address.getBytes().length);
        message.setState(1);
        message.setLatitude(latitude);
        message.setLongitude(longitude);

        Uri uri = MsgModel
                .insertMessage(context, fromUser.getUid(), message);

        return uri;
    }

    // 保存位置消息（群）
    public static Uri insertGroupLocation(Context context, YUser fromUser,
                                          Group toGroup, String address, double latitude, double longitude) {

        long now = System.currentTimeMillis();
        YMessage message = new YMessage();
        message.setMessageId(String.valueOf(now));
        message.setTime(now);
        message.setIsRead(true);
        message.setSender(fromUser);
        message.setType(YMessage.TYPE_LOCATION);
        message.setContent(address);
        message.setSize(address.getBytes().length);
        message.setState(1);
        message.setLatitude(latitude);
        message.setLongitude(longitude);
        message.setDirection(1);

        message.setGroupId(toGroup.getId());
        message.setGroupName(toGroup.getName());
        message.setGroupAvatar(toGroup.getAvatar());

        Uri uri = MsgModel.insertMessage(context, fromUser.getUid(), message);

        return uri;

    }

    // 保存群消息
    public static Uri insertGroupText(Context context, YUser fromUser,
                                      Group toGroup, String content) {
        long now = System.currentTimeMillis();
        YMessage message = new YMessage();
        message.setMessageId(String.valueOf(now));
        message.setTime(now);
        message.setIsRead(true);
        message.setSender(fromUser);
        message.setType(YMessage.TYPE_TEXT);
        message.setContent(content);
        message.setSize(content.getBytes().length);
        message.setState(1);
        message.setDirection(1);

        message.setGroupId(toGroup.getId());
        message.setGroupName(toGroup.getName());
        message.setGroupAvatar(toGroup.getAvatar());

        Uri uri = MsgModel.insertMessage(context, fromUser.getUid(), message);

        return uri;
    }

    // 保存对话录音
    public static Uri insertRecord(Context context, YUser fromUser, YUser toUser,
                                   File file) {
        // createAttachMessage supplies id, time, the content Uri, the size and the attachment.
        // Only the duration is added here.
        YMessage message = createAttachMessage(context, YMessage.TYPE_VOICE, fromUser,
                toUser, file);
        // The duration is read from the file path after the message is built and is stored with
        // the other fields in the same insert.
        message.setDuration(RecordUtils.getDuration(file.getPath()));
        Uri uri = MsgModel
                .insertMessage(context, fromUser.getUid(), message);

        return uri;
    }

    // 保存对话录音
    public static Uri insertGroupRecord(Context context, YUser fromUser,
                                        Group toGroup, File file) {

        long now = System.currentTimeMillis();
        YMessage message = new YMessage();
        message.setMessageId(String.valueOf(now));
        message.setTime(now);
        message.setIsRead(true);
        message.setSender(fromUser);
        message.setType(YMessage.TYPE_VOICE);
        message.setContent(Uri.fromFile(file).toString());
        message.setSize(file.length());
        message.setState(1);

        message.setDirection(1);
        message.setGroupId(toGroup.getId());
        message.setGroupName(toGroup.getName());
        message.setGroupAvatar(toGroup.getAvatar());
        // 添加文件信息
        Attach attach = new Attach();
        attach.setFile(file);
        message.setAttach(attach);

        message.setDuration(RecordUtils.getDuration(file.getPath()));
        Uri uri = MsgModel.insertMessage(context, fromUser.getUid(), message);

        return uri;
    }

    // 保存对话图片
    public static Uri insertPicture(Context context, YUser fromUser, YUser toUser,
                                    File file) {
        YMessage message = createAttachMessage(context, YMessage.TYPE_PICTURE, fromUser,
                toUser, file);
        Uri uri =
                MsgModel.insertMessage(context, fromUser.getUid(),
                        message);

        return uri;
    }

    // 保存对话图片
    public static Uri insertGroupPicture(Context context, YUser fromUser,
                                         Group toGroup, File file) {
        // Built inline like createAttachMessage, but with no receiver, with direction 1 and with
        // the group fields.
        long now = System.currentTimeMillis();
        YMessage message = new YMessage();
        message.setMessageId(String.valueOf(now));
        message.setTime(now);
        message.setIsRead(true);
        message.setSender(fromUser);
        message.setType(YMessage.TYPE_PICTURE);
        message.setContent(Uri.fromFile(file).toString());
        message.setSize(file.length());
        message.setState(1);
        message.setDirection(1);

        message.setGroupId(toGroup.getId());
        message.setGroupName(toGroup.getName());
        message.setGroupAvatar(toGroup.getAvatar());

        Attach attach = new Attach();
        attach.setFile(file);
        message.setAttach(attach);

        Uri uri = MsgModel.insertMessage(context, fromUser.getUid(), message);
        return uri;
    }

    // 创建带附件的单聊消息
    private static YMessage createAttachMessage(Context context, int type,
                                                YUser fromUser, YUser toUser, File file) {
        // Shared by insertRecord and insertPicture, where type selects voice or picture. Nothing
        // is stored here; the caller performs the insert.
        long now = System.currentTimeMillis();
        YMessage message = new YMessage();
        message.setMessageId(String.valueOf(now));
        message.setTime(now);
        message.setIsRead(true);
        message.setSender(fromUser);
        message.setReceiver(toUser);
        message.setType(type);
        message.setContent(Uri.fromFile(file).toString());
        message.setSize(file.length());
        message.setState(1);

        // 添加文件信息
        Attach attach = new Attach();
        attach.setFile(file);
        message.setAttach(attach);

        return message;
    }

    // 消息发送中
    public static void setMessageSending(Context context, Uri uri) {
        // Each setter below does nothing for a null Uri, so a failed insert leads to no update
        // rather than an exception.
        if (uri != null) {
            ContentValues values = new ContentValues();
            // State 1 is the value the insert methods already write, so this puts a row back to
            // sending.
            values.put("state", 1);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    // 消息发送成功
    public static void setMessageSended(Context context, Uri uri) {
        if (uri != null) {
            ContentValues values = new ContentValues();
            values.put("state", 2);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    /**
     * 消息发送完毕
     */
    public static void setAttachSended(Context context, Uri uri,
                                       String response) {
        if (uri != null) {
            ContentValues values = new ContentValues();
            values.put("state", 2);
            values.put("message", response);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    // 消息发送失败
    public static void setMessageUnsend(Context context, Uri uri) {
        if (uri != null) {
            ContentValues values = new ContentValues();
            values.put("state", 0);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    // 消息已读
    public static void setMessageRead(Context context, Uri uri) {
        if (uri != null) {
            ContentValues values = new ContentValues();
            values.put("state", 3);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    // 将所有发送中的消息设置为发送失败
    public static void setMessageUnsuccess(Context context) {
        // Bulk update across the whole message table: every row still in state 1, from any
        // conversation, becomes 0, and rows in other states are untouched. No Uri is needed.
        ContentValues values = new ContentValues();
        values.put("state", 0);
        context.getContentResolver().update(
                MessageTableMetaData.CONTENT_URI, values,
                "state=1", null);
    }

}
