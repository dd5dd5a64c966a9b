/*
 * Handles the server's login reply: status 0 clears the connection-error notification, and any
 * other status only logs the server's info text.
 */
package com.calvitro.service.chat.handler;

import android.content.Context;
import android.util.Log;

import com.calvitro.service.chat.ExceptionHandler;
import com.calvitro.service.chat.NotifiyUtils;

import org.json.JSONObject;

public class LoginHandler extends BaseHandler
{
	private static final String TAG = LoginHandler.class.getSimpleName();
	public LoginHandler(Context context,JSONObject jsonObj, ExceptionHandler exHandler)
	{
		super(context,jsonObj, exHandler);
	}

	@Override
	protected void run(final Context context, JSONObject jsonObj,
			ExceptionHandler exHandler)
	{
		//服务端返回login信息，表示连接成功
		int status = jsonObj.optInt("status",1);
		// A reply with no status defaults to 1 and is treated as a failed login.
		if(status == 0)
		{
			Log.w(TAG,"Login zensalor service");
			NotifiyUtils.cancelConnectError(context);
		}
		else
		{
			String info = jsonObj.optString("info");
			Log.w(TAG, info);
		}
	}

}
