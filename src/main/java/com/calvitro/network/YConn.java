/*
 * Sends POST requests to the backend on a new DefaultHttpClient per call, shut down when the call
 * ends. Returnpost and basePost return the raw body. post and postMulti pass that body through
 * checkStatus, which turns a failed envelope into a YException. The login token is read from
 * SharedPreferences on every call. A non-200 HTTP code and any IOException both become YException
 * with CODE_NETWORK. showErrorToast and showLoginDialog are the matching UI helpers.
 */
package com.calvitro.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.YConstance;
import com.calvitro.widget.SToast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts to the backend. Every request carries the stored login token as the form field
 * {@code logintoken}, and every URL goes through {@link ServerSetting#url(String)}. A failed
 * answer ({@code status} other than 1) of post/postMulti becomes a {@link YException} with the
 * server's status and message; a request that gets no answer becomes a YException with code
 * {@link YException#CODE_NETWORK}.
 */
public final class YConn {

	/**
	 * Both values are milliseconds: 15 s to connect and 30 s of socket inactivity while reading.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private YConn() {
	}

	/** Form POST; throws YException when the answer's status is not 1. */
	public static String post(Context context, String url, List<NameValuePair> params, String key) {
		return checkStatus(context, Returnpost(context, url, params, key));
	}

	/** Form POST; returns the body as it comes, the caller reads status/message itself. */
	public static String Returnpost(Context context, String url, List<NameValuePair> params, String key) {
		// The caller's list is copied so adding the token never changes it.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		if (params != null) {
			form.addAll(params);
		}
		String token = getToken(context);
		// Without a stored token the request goes out with no logintoken field.
		if (token != null) {
			form.add(new BasicNameValuePair("logintoken", token));
		}
		try {
			// UrlEncodedFormEntity can throw UnsupportedEncodingException, an IOException, which
			// becomes a network YException here.
			return execute(context, url, new UrlEncodedFormEntity(form, "UTF-8"));
		} catch (IOException e) {
			throw networkError(context, e);
		}
	}

	/** Multipart POST; throws YException when the answer's status is not 1. */
	public static String postMulti(Context context, String url, MultipartEntity entity, String key) {
		return checkStatus(context, basePost(context, url, entity));
	}

	/** Multipart POST; returns the body as it comes. */
	public static String basePost(Context context, String url, MultipartEntity entity) {
		// The token part is added to the caller's entity itself, so the entity is changed by this
		// call.
		String token = getToken(context);
		if (token != null) {
			try {
				entity.addPart("logintoken", new StringBody(token, YConstance.UTF_8));
			} catch (IOException e) {
				throw networkError(context, e);
			}
		}
		// This call is outside the try because execute already converts its failures to
		// YException.
		return execute(context, url, entity);
	}

	private static String execute(Context context, String url, HttpEntity entity) {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
		// A fresh client per request. The finally block shuts down its connection manager, so
		// connections are released whether the call returns or throws.
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		try {
			HttpPost post = new HttpPost(ServerSetting.url(url));
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			int code = response.getStatusLine().getStatusCode();
			// The body is read before the code is checked, and a response without an entity yields
			// "".
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			// Any code other than 200, including 201 or 204, is treated as a network error, with
			// the code appended, e.g. "… (HTTP 500)". The body is dropped.
			if (code != 200) {
				throw new YException(YException.CODE_NETWORK, context.getString(R.string.core_network_error)
						+ " (HTTP " + code + ")");
			}
			return body;
		} catch (IOException e) {
			throw networkError(context, e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private static String checkStatus(Context context, String body) {
		JSONObject jo;
		try {
			jo = new JSONObject(body);
		} catch (JSONException e) {
			// Not an envelope: the caller's parser reports it.
			return body;
		}
		// A missing status counts as success. A status that optInt cannot read as a number falls
		// back to 1 and also passes. Status 0 throws with message, then info, then
		// core_request_failed as the text.
		if (jo.has("status")) {
			int status = jo.optInt("status", 1);
			if (status != 1) {
				String message = jo.optString("message", null);
				if (TextUtils.isEmpty(message)) {
					message = jo.optString("info", null);
				}
				if (TextUtils.isEmpty(message)) {
					message = context.getString(R.string.core_request_failed);
				}
				throw new YException(status, message);
			}
		}
		return body;
	}

	private static YException networkError(Context context, IOException e) {
		return new YException(YException.CODE_NETWORK, context.getString(R.string.core_network_error), e);
	}

	/**
	 * The token is read on every request, so a token stored after login is used on the next call.
	 * A missing key gives null.
	 */
	private static String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("zensalor_prefence", Context.MODE_PRIVATE);
		return sp.getString("login_token_3", null);
	}

	/** Shows what went wrong: the server's or network message, or a general failure text. */
	public static void showErrorToast(Context context, Exception e) {
		// Only a YException's own message is shown. Any other exception, or a YException with an
		// empty message, shows the core_request_failed text instead.
		String message = e instanceof YException ? e.getMessage() : null;
		if (TextUtils.isEmpty(message)) {
			message = context.getString(R.string.core_request_failed);
		}
		SToast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** Opens the login screen. */
	public static void showLoginDialog(FragmentActivity activity) {
		Intent intent = new Intent();
		// The target is named by string, so it is only resolved when startActivity runs. An
		// undeclared activity makes Android throw ActivityNotFoundException.
		intent.setClassName(activity, "com.calvitro.ui.activity.LoginActivity");
		activity.startActivity(intent);
	}
}
