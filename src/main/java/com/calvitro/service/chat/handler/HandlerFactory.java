/*
 * Chooses which handler processes a server JSON message by looking at its "command" string, and
 * returns that handler as a Runnable for the caller to execute. Only the private and group message
 * handlers also receive the main-thread Handler, which they use to post notifications. All other
 * handlers get just the context, the JSON and the exception callback.
 */
package com.calvitro.service.chat.handler;

import android.content.Context;
import android.os.Handler;

import com.calvitro.service.chat.ExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerFactory
{
	private static final String COMMAND_LOGIN = "login";
	private static final String COMMAND_RECVMESSAGE = "recvmessage";
	private static final String COMMAND_RECVGROUP_MESSAGE = "recvgroupmessage";
	private static final String COMMAND_REDIRECT = "redirect";
	private static final String COMMAND_OFFLINE = "offline";
	private static final String COMMAND_MESSAGE_ATTACH = "messageattach";
	private static final String COMMAND_GROUP_MESSAGE_ATTACH = "groupmessageattach";
	
	public static Runnable createHandler(Context context,Handler mainHandler,JSONObject jsonObj, ExceptionHandler exHandler) throws JSONException
	{
		Runnable runnable = null;
		// getString throws JSONException when "command" is absent, so a message with no command
		// reaches the caller as an exception rather than as a null result.
		String command = jsonObj.getString("command");
		if (COMMAND_LOGIN.equals(command))
		{
			runnable = new LoginHandler(context, jsonObj, exHandler);
		}
		else if (COMMAND_RECVMESSAGE.equals(command))
		{
			runnable = new ReceiveMessageHandler(context, mainHandler, jsonObj, exHandler);
		}
		else if (COMMAND_RECVGROUP_MESSAGE.equals(command))
		{
			runnable = new MessageGroupHandler(context, mainHandler, jsonObj, exHandler);
		}
		else if (COMMAND_REDIRECT.equals(command))
		{
			runnable = new RedirectHandler(context, jsonObj, exHandler);
		}
		else if (COMMAND_OFFLINE.equals(command))
		{
			runnable = new OfflineHandler(context, jsonObj, exHandler);
		}
		else if (COMMAND_MESSAGE_ATTACH.equals(command) || COMMAND_GROUP_MESSAGE_ATTACH.equals(command))
		{
			runnable = new UploadAttachHandler(context, jsonObj, exHandler);
		}
		// Stays null for any command not listed above, so callers must check the result before
		// running it.
		return runnable;
	}
}
