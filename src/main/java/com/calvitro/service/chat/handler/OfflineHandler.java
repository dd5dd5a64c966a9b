/*
 * Reacts to a chat message by opening the offline screen and passing it the message's "info" text
 * as the "text" extra.
 */
package com.calvitro.service.chat.handler;

import android.content.Context;
import android.content.Intent;

import com.calvitro.service.chat.ExceptionHandler;
import com.calvitro.ui.activity.OfflineActivity;

import org.json.JSONObject;

public class OfflineHandler extends BaseHandler
{
	public OfflineHandler(Context context,JSONObject jsonObj, ExceptionHandler exHandler)
	{
		super(context,jsonObj, exHandler);
	}

	@Override
	protected void run(Context context, JSONObject jsonObj, ExceptionHandler exHandler)
	{
		// optString gives an empty string instead of throwing when "info" is absent.
		String text = jsonObj.optString("info");
		Intent intent = new Intent(context, OfflineActivity.class);
		// This flag is required when context is not an Activity; without it startActivity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("text", text);
		context.startActivity(intent);
	}

}
