/*
 * Wraps one decoded server message with a context and an exception callback so it can be queued as
 * a Runnable, and hands all three to each subclass's run overload.
 */
package com.calvitro.service.chat.handler;

import android.content.Context;

import com.calvitro.service.chat.ExceptionHandler;

import org.json.JSONObject;

public abstract class BaseHandler implements Runnable
{
	private Context mContext;
	private ExceptionHandler mExHandler;
	private JSONObject mJsonObj;
	
	public BaseHandler(Context context,JSONObject jsonObj, ExceptionHandler exHandler)
	{
		mContext = context;
		mJsonObj = jsonObj;
		mExHandler = exHandler;
	}

	@Override
	public void run() 
	{
		// The no-argument run only forwards the stored fields, so subclasses never touch them
		// directly.
		BaseHandler.this.run(mContext, mJsonObj, mExHandler);
	}
	
	protected abstract void run(Context context,JSONObject jsonObj, ExceptionHandler exHandler);
}
