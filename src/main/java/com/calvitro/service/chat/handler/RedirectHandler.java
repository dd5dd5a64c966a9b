/*
 * Reacts to a server redirect by starting the chat service again, with the new host and port
 * passed as intent extras.
 */
package com.calvitro.service.chat.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvitro.service.chat.ChatService;
import com.calvitro.service.chat.ExceptionHandler;

import org.json.JSONObject;

public class RedirectHandler extends BaseHandler
{
	public RedirectHandler(Context context,JSONObject jsonObj, ExceptionHandler exHandler)
	{
		super(context,jsonObj, exHandler);
	}

	@Override
	protected void run(Context context, JSONObject jsonObj, ExceptionHandler exHandler)
	{
		String host = jsonObj.optString("host");
		String port = jsonObj.optString("port");
		// Both fields must be non-empty; otherwise the redirect is ignored.
		if(!TextUtils.isEmpty(host)&&!TextUtils.isEmpty(port))
		{
			Intent service = new Intent(context, ChatService.class);
			service.putExtra("host", host);
			// Integer.valueOf throws NumberFormatException for a non-numeric port; a port string
			// of "8080" is passed as the Integer 8080.
			service.putExtra("port", Integer.valueOf(port));
			context.startService(service);
		}
	}

}
