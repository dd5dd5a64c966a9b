/*
 * Base class for background tasks that catch exceptions and report them on the UI thread.
 */
package com.calvitro.app;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calvitro.network.YConn;
import com.calvitro.widget.LoadingDialog;

/**
 * Runs doInBackground(context, params) off the UI thread. While it runs, it disables the optional
 * view and shows a loading dialog when a string resource id is given. Errors are routed to a toast
 * or the login dialog. The type arguments are AsyncTask's: params, progress, result.
 */
public class SAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private View v;
	private FragmentActivity context;
	private int text;

	public SAsyncTask(FragmentActivity context) {
		this(context, (View) null);
	}

	public SAsyncTask(FragmentActivity context, int text) {
		this(context, (View) null, text);
	}

	public SAsyncTask(FragmentActivity context, View v) {
		this(context, v, 0);
	}

	public SAsyncTask(FragmentActivity context, View v, int text) {
		this.v = v;
		this.context = context;
		this.text = text;
	}

	/**
	 * Subclasses override this. Anything it throws is stored and reported in onPostExecute instead
	 * of crashing the worker thread.
	 */
	protected Result doInBackground(FragmentActivity context, Params... params)
			throws Exception {
		return null;
	}

	private Exception exception;

	protected boolean isHandleException() {
		return false;
	}

	@Override
	protected Result doInBackground(Params... params) {
		Result result = null;
		try {
			result = doInBackground(context, params);
		} catch (Exception e) {
			e.printStackTrace();
			// AsyncTask makes this write visible to onPostExecute on the UI thread.
			exception = e;
		}
		return result;
	}

	protected void onPostExecute(FragmentActivity context, Result result) {

	}

	protected void onPostExecute(FragmentActivity context, Result result,
			Exception exception) {

	}

	@Override
	protected void onPostExecute(Result result) {
		// Undoes the disabling and the dialog from onPreExecute before any error handling, so both
		// are restored even when the task failed.
		if (v != null) {
			v.setEnabled(true);
		}
		if (text != 0) {
			LoadingDialog.hide(context.getSupportFragmentManager());
		}
		if (exception != null) {
			// An exception without a message shows nothing and skips both onPostExecute hooks.
			if (exception.getMessage() == null) {
				return;
			}

			String errorMessage = exception.getMessage();
			// One specific message text opens the login dialog, and any other message is shown as
			// an error toast.
			if (errorMessage.equals("请从夜讯登录"))
				com.calvitro.network.YConn.showLoginDialog(context);
			else

				YConn.showErrorToast(context, exception);

			// Unless the subclass opts in, a failed task ends here and no result hook runs.
			if (!isHandleException()) {
				return;
			}
		}
		// Subclasses that handle exceptions get the three-argument hook, where the exception is
		// null on success.
		if (isHandleException()) {
			onPostExecute(context, result, exception);
		} else {
			onPostExecute(context, result);
		}
		exception = null;
	}

	protected void onPreExecute(FragmentActivity context) {

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (v != null) {
			v.setEnabled(false);
		}
		if (text != 0) {
			LoadingDialog.show(context.getString(text),
					context.getSupportFragmentManager());
		}
		// The subclass hook runs after the view is disabled and the dialog is shown.
		SAsyncTask.this.onPreExecute(context);
	}

}
