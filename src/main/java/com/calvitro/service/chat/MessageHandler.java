/*
 * Both directions of the chat protocol meet here. createContent builds the outgoing JSON command
 * line from an intent's extras. handleResponse parses an incoming line, asks HandlerFactory for a
 * Runnable and runs it. Failures on either side go to one shared ExceptionHandler, which only
 * logs.
 */
package com.calvitro.service.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.calvitro.entity.Group;
import com.calvitro.entity.YUser;
import com.calvitro.service.chat.handler.HandlerFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns ChatService's send intents into the chat server's command lines, and hands every line
 * the server sends to the handler HandlerFactory picks for its "command".
 */
public class MessageHandler {

	private static final ExceptionHandler EXCEPTION_HANDLER = new ExceptionHandler();

	/**
	 * One JSON line: private messages go to "touid" with "sendmessage", group messages to
	 * "crowd_id" with "sendgroupmessage"; "localmsgid" is the local row id the server echoes
	 * when it asks for an attachment. The GCM registration sends the registration id.
	 */
	public static String createContent(Context context, String action, Intent intent) {
		try {
			JSONObject object = new JSONObject();
			// The token registration returns early with only these three fields; none of the
			// message fields below are added.
			if (ChatService.ACTION_REGISTE_GCM.equals(action)) {
				object.put("command", "registertoken");
				object.put("register_id", intent.getStringExtra("register_id"));
				object.put("terminal", "android");
				return object.toString();
			}
			// A group extra wins over a user extra: with both present, the line goes to the group.
			Group group = intent.getParcelableExtra(ChatService.EXTRA_GROUP);
			if (group != null) {
				object.put("command", "sendgroupmessage");
				object.put("crowd_id", group.getId());
			} else {
				YUser user = intent.getParcelableExtra(ChatService.EXTRA_USER);
				object.put("command", "sendmessage");
				// Without a user, the line still goes out, with an empty "touid".
				object.put("touid", user == null ? "" : user.getUid());
			}
			int type = intent.getIntExtra("type", 0);
			String message = intent.getStringExtra(ChatService.EXTRA_TEXT);
			String path = intent.getStringExtra(ChatService.EXTRA_FILE_PATH);
			// attachments travel separately (messageattach); the line names the file
			if (TextUtils.isEmpty(message) && !TextUtils.isEmpty(path)) {
				// For example, a path of /sdcard/a/voice.amr with no text sends "voice.amr" as the
				// message.
				message = new File(path).getName();
			}
			object.put("type", type);
			object.put("message", message == null ? "" : message);
			// Missing extras fall back to 0: no size, no position and no local row id.
			object.put("size", intent.getLongExtra("size", 0L));
			object.put("lat", intent.getDoubleExtra(ChatService.EXTRA_LAT, 0));
			object.put("lng", intent.getDoubleExtra(ChatService.EXTRA_LNG, 0));
			object.put("localmsgid", intent.getLongExtra("local_message_id", 0L));
			return object.toString();
		} catch (JSONException e) {
			EXCEPTION_HANDLER.handleException(action, e);
			// A failed build returns an empty string rather than throwing.
			return "";
		}
	}

	/**
	 * Runs the handler for one line from the server on the calling (reading) thread; handlers
	 * post to mainHandler what must happen on the main thread.
	 */
	public static void handleResponse(Context context, Handler mainHandler, String content) {
		try {
			JSONObject object = new JSONObject(content);
			Runnable handler = HandlerFactory.createHandler(context, mainHandler, object,
					EXCEPTION_HANDLER);
			// A null from HandlerFactory leaves the line unhandled without any error.
			if (handler != null) {
				handler.run();
			}
		} catch (Exception e) {
			// Catches both JSON parse errors and whatever the handler throws, so the read loop
			// goes on.
			EXCEPTION_HANDLER.handleException(content, e);
		}
	}
}
