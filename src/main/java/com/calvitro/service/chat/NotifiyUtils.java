/*
 * Posts system notifications for incoming one-to-one and group messages and for a lost chat
 * connection. A message notification turns the message text into a summary, takes its title from
 * the sender or group held by the message handlers, shows the total unread count and opens
 * MainActivity when tapped. Vibration and sound follow the user's settings. Both message kinds
 * share notification id 1, so the latest one replaces the previous one. The connection
 * notification uses id 3, and cancelConnectError removes it.
 */
package com.calvitro.service.chat;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.calvitro.R;
import com.calvitro.entity.Group;
import com.calvitro.entity.YMessage;
import com.calvitro.entity.YUser;
import com.calvitro.model.MsgModel;
import com.calvitro.service.chat.handler.MessageGroupHandler;
import com.calvitro.service.chat.handler.ReceiveMessageHandler;
import com.calvitro.ui.activity.MainActivity;
import com.calvitro.utils.PreferenceUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.rich.FaceData;
import com.calvitro.widget.rich.FaceFactory;

import org.apache.commons.lang.StringUtils;

/**
 * All members are static. The TargetApi annotation only tells lint to accept calls to APIs newer
 * than the minimum SDK.
 */
@TargetApi(11)
public class NotifiyUtils {

    /**
     * The last sender and group read from the handlers. They are static and overwritten on every
     * notification, so all calls share them.
     */
    private static YUser user;
    private static Group group;

    // new message
    public static void notifyNewMessage(Context context, YMessage message,
                                        Bitmap bit) {
        // getContent gives the message text. Each face's original strings are then swapped for its
        // unsupport strings, and replaceEach leaves the text unchanged where none of them occur.
        String summary = message.getContent(context, true);
        // replace faces with their unsupported text form
        for (FaceData faceData : FaceFactory.initFace(context)) {
            summary = StringUtils.replaceEach(summary, faceData.original,
                    faceData.unsupport);
        }

        // The handler must hold the sender at this point; a null user would throw at getNickName
        // below.
        user = ReceiveMessageHandler.getUser();
        Intent it = new Intent(context, MainActivity.class);
        // Index 1 is handed to MainActivity. With request code 0 and no flags, an existing
        // matching PendingIntent is reused.
        it.putExtra("index", 1);
        PendingIntent pending =
                PendingIntent.getActivity(context, 0, it, 0);

        // The badge number is the total unread count for the cached logged-in user, not only this
        // conversation.
        int unreads =
                MsgModel.getUnreadMessages(context, YCache
                        .getCacheUser(context).getUid());

        int color = context.getResources().getColor(R.color.material_blue_500);
        // The lights blink 2000 ms on and 2000 ms off. The launcher image is the default large
        // icon, replaced below by bit when one is given. Auto-cancel removes the notification once
        // it is tapped.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context).setLargeIcon(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher)).setSmallIcon(
                        R.drawable.y_action_message).setTicker(summary)
                        .setWhen(System.currentTimeMillis()).setNumber(unreads)
                        .setContentTitle(user.getNickName()).setContentText(
                                summary).setContentIntent(pending).setLights(
                                color, 2000, 2000).setAutoCancel(true);
        if (bit != null) {
            builder.setLargeIcon(bit);
        }

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        int defaults = 0;
        // Ring and vibrate are the settings kept by PreferenceUtils (on when unset). If both are off,
        // setDefaults is skipped and the notification makes no sound and does not vibrate.
        if (PreferenceUtils.getInstance(context).isVibrate()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (PreferenceUtils.getInstance(context).isRing()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }

        NotificationManager manager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is shared with notifyGroupMessage, so each new message replaces whatever message
        // notification is showing rather than stacking.
        manager.notify(1, builder.build());
    }

    // new group message
    public static void notifyGroupMessage(Context context, YMessage message,
                                          Bitmap bit) {
        String summary = message.getContent(context, true);
        // replace faces with their unsupported text form
        for (FaceData faceData : FaceFactory.initFace(context)) {
            summary = StringUtils.replaceEach(summary, faceData.original,
                    faceData.unsupport);
        }

        group = MessageGroupHandler.getGroup();
        Intent it = new Intent(context, MainActivity.class);
        it.putExtra("index", 1);
        PendingIntent pending =
                PendingIntent.getActivity(context, 0, it, 0);

        group = MessageGroupHandler.getGroup();
        int unreads =
                MsgModel.getUnreadMessages(context, YCache
                        .getCacheUser(context).getUid());

        int color = context.getResources().getColor(R.color.material_blue_500);
        // The title falls back to the app name when the handler holds no group. Auto-cancel is
        // off, so the notification stays after a tap until it is replaced or cancelled.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context).setLargeIcon(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher)).setSmallIcon(
                        R.drawable.y_action_message).setTicker(summary)
                        .setWhen(System.currentTimeMillis()).setNumber(unreads)
                        .setContentTitle(group == null ? context.getString(R.string.app_name) : group.getName()).setContentText(
                                summary).setContentIntent(pending).setLights(
                                color, 2000, 2000).setAutoCancel(false);
        if (bit != null) {
            builder.setLargeIcon(bit);
        }

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceUtils.getInstance(context);
        int defaults = 0;
        // Vibration and sound follow the same settings rule as in notifyNewMessage; with both off,
        // setDefaults is skipped.
        if (PreferenceUtils.getInstance(context).isVibrate()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (PreferenceUtils.getInstance(context).isRing()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }

        NotificationManager manager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, builder.build());
    }

    /**
     * Shows a connection error that, when tapped, starts ChatService through a service
     * PendingIntent. FLAG_UPDATE_CURRENT makes later calls update that one PendingIntent.
     */
    public static void notifyConnectError(Context context,
                                          String subMessageBody) {
        NotificationManager manager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // With onlyAlertOnce, posting again while the notification is still shown updates it
        // without another alert. DEFAULT_LIGHTS is the only default used, so there is no sound or
        // vibration.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context).setOnlyAlertOnce(true)
                        .setSmallIcon(R.drawable.y_action_message).setWhen(
                                System.currentTimeMillis()).setContentTitle(
                                context.getString(R.string.notify_connect))
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setContentIntent(
                                PendingIntent.getService(context, 0,
                                        new Intent(context, ChatService.class),
                                        PendingIntent.FLAG_UPDATE_CURRENT));

        String message = context.getString(R.string.notifi_connect_body);
        builder.setContentText(message);
        // The subtext is set only for a non-empty value, but the big style below still receives
        // subMessageBody as its summary even when it is empty or null.
        if (!TextUtils.isEmpty(subMessageBody)) {
            builder.setSubText(subMessageBody);
        }
        builder.setStyle(new NotificationCompat.BigTextStyle(builder)
                .setBigContentTitle(
                        context.getString(R.string.notify_connect))
                .setSummaryText(subMessageBody).bigText(message));
        // Id 3 keeps this separate from the message notifications on id 1, so both can show at
        // once.
        manager.notify(3, builder.build());
    }

    /**
     * Removes the connection error notification by the same id 3 that notifyConnectError posts
     * under; message notifications are left in place.
     */
    public static void cancelConnectError(Context context) {
        NotificationManager manager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(3);
    }
}
