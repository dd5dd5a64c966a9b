/*
 * Reads an order JSON from the "extra_order_info" extra, takes its "tn" value, and passes it with
 * mMode to UPPayAssistEx.startPay. If startPay reports the plugin as missing or needing an
 * upgrade, the user can copy the bundled plugin APK from assets into the cache directory and open
 * the package installer on it. The payment outcome returns through onActivityResult as a
 * "pay_result" string and is shown in a dialog. Only "success" sets RESULT_OK for the caller, and
 * dismissing that dialog finishes the activity.
 */
package com.calvitro.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 银联支付控制SDK调用类
 * 
 */
public class UnpayControllActivity extends ChatBehaviorActivity {

	private static final String LOG_TAG = UnpayControllActivity.class
			.getSimpleName();

	/**
	 * Points to this activity so dialog builders and anonymous listeners can use it as their
	 * Context.
	 */
	Activity mContext = this;

	private static final int PLUGIN_VALID = 0;
	/**
	 * The return codes compared against startPay's result in onCreate.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * Passed unchanged as the last argument of startPay.
	 */
	private String mMode = "00";

	/**
	 * Joins the arguments into one shell command and starts it with Runtime.exec without waiting
	 * for it to end. For example, chmod("644", "/cache/x.apk") runs "chmod 644 /cache/x.apk". An
	 * IOException is printed and swallowed.
	 */
	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 处理银联手机支付控件返回的支付结果
		 */
		if (data == null) {
			// Without returned data no dialog is shown and the activity stays open.
			return;
		}

		// Stays empty for any value other than the three below, so the dialog then shows no
		// message.
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
			// Only success reports RESULT_OK; fail and cancel leave the caller with the default
			// result.
			setResult(RESULT_OK);
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("支付结果通知");
		mBuilder.setMessage(msg);
		mBuilder.setInverseBackgroundForced(true);
		mBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closing the result dialog also closes this activity, which hands the result set
				// above back to the caller.
				finish();
			}
		});
		mBuilder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String orderInfo = getIntent().getStringExtra("extra_order_info");
		String tn = null;

		try {
			JSONObject json = new JSONObject(orderInfo);
			// getString throws when "tn" is absent, as does a null or malformed orderInfo; each
			// case is caught below and the activity closes without a dialog.
			tn = json.getString("tn");
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		// An empty tn only shows an error dialog; dismissing it leaves this activity open.
		if (TextUtils.isEmpty(tn)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle("错误提示");
			dialog.setMessage("网络连接失败,请重试!");
			dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.create().show();
		} else {
			// 通过银联工具类启动支付插件
			int ret = UPPayAssistEx.startPay(mContext, null, null, tn, mMode);
			// When the plugin is usable, startPay opens its payment screen and the outcome arrives
			// later in onActivityResult.
			if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
				Log.e(LOG_TAG, " plugin not found or need upgrade!!!");
				// 插件未安装或需要更新
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("提示");
				dialog.setMessage("完成购买需要安装银联支付控件，是否安装？");
				dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File cacheDir = mContext.getCacheDir();
						String filePath = cacheDir.getAbsolutePath() + "/temp_unpayplugin.apk";

						// 从assets中取出插件安装包并启动安装
						retrieveApkFromAssets(mContext, "UPPayPluginEx.apk", filePath);
						chmod("644", filePath);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
						startActivity(intent);
					}
				});
				// The cancel label is set on the positive button; it closes the dialog and the
				// activity.
				dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.create().show();
			}
			Log.e(LOG_TAG, "" + ret);
		}
	}

	/**
	 * Copies an asset to path in 1024-byte chunks and returns true only if the whole copy and both
	 * closes finish; any IOException is printed and yields false. FileOutputStream truncates an
	 * existing file, so a copy left from an earlier run is overwritten.
	 */
	public boolean retrieveApkFromAssets(Context context, String fileName, String path) {
		boolean bRet = false;

		try {
			InputStream is = context.getAssets().open(fileName);

			File file = new File(path);
			file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);

			byte[] temp = new byte[1024];
			int i = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();

			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;
	}
}
