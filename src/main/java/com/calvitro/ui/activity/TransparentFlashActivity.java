/*
 * Shows a splash layout, then routes by a saved flag: when "is_set_up" holds any non-empty value
 * it starts the location service and, two seconds later, opens MainActivity and finishes.
 * Otherwise it opens GuideActivity and saves the flag, so the next launch takes the first path.
 * The activity pushes itself onto ScreenManager in onCreate and pops itself in onDestroy. Two
 * helpers broadcast launcher intents to add or remove a home-screen shortcut.
 */
package com.calvitro.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.calvitro.R;
import com.calvitro.service.BaiduLocationService;
import com.calvitro.utils.ScreenManager;

import java.util.TimerTask;

public class TransparentFlashActivity extends BaseActivity {
	
	/**
	 * Built when the activity is constructed, so it posts to that thread's looper; onCreate uses
	 * it for the delayed hop to MainActivity.
	 */
	public Handler handler = new Handler();
	/**
	 * Does the same as the delayed runnable in onCreate (open MainActivity, then finish), but runs
	 * on whatever thread schedules it, such as a Timer's.
	 */
	public class BootTask extends TimerTask {

		@Override
		public void run() {
			openActivity(MainActivity.class);
			defaultFinish();
		}
	}
	
	private void addShortcut() {
        // 初始化注册一个快捷方式
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");    //固定写法，就算Action包含INSTALL_SHORTCUT即添加快捷方式
        // 快捷方式的名称
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // 不允许重复创建，否则还能创建
        addShortcutIntent.putExtra("duplicate", false);
        //快捷方式使用的ActivityName
        ComponentName comp = new ComponentName(getPackageName(), "." + getLocalClassName());
        // 点击快捷方式之后打开的intent，重新打开该应用程序
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
        // 指定启动快捷方式的intent
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(this,TransparentFlashActivity.class));
       
        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this,R.drawable.zensalor);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        // 最后，发送安装快捷方式的广播
        sendBroadcast(addShortcutIntent);
    }
	
	private void delShortcut() {
		//快捷方式的Action、 Name、Intent、Class与创建之时一定要相同，否则无法删除
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		//快捷方式名称
		String title = getString(R.string.app_name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		String webLaunchUrl = getPackageName()+"."+getLocalClassName();
		//快捷方式所对应的应用Intent
		ComponentName comp = new ComponentName(getPackageName(), webLaunchUrl);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(Intent.ACTION_MAIN).setComponent(comp));
		sendBroadcast(shortcut);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);

			SharedPreferences mySharepreferences = getSharedPreferences("zensalor_prefence", MODE_PRIVATE);
			// 登陆密钥
			String token = mySharepreferences.getString("login_token_3", "");
			String firstLogin = mySharepreferences.getString("is_set_up", "");

			// Any non-empty string counts as set up; the else branch below writes "IS_SET_UP", so
			// only a first launch, or one after the preferences are cleared, reaches the guide.
			if (!TextUtils.isEmpty(firstLogin)) {
	            this.startService(new Intent(this,
	            		BaiduLocationService.class));
	            
	                // The 2000 ms delay keeps the flash layout on screen before MainActivity
	                // replaces it.
	                handler.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	 openActivity(MainActivity.class);
	         				 defaultFinish();
	                    }
	                }, 2000);
	        
			}else{
				// On this path the activity is not finished here, so it stays under GuideActivity.
				Intent i = new Intent(TransparentFlashActivity.this, GuideActivity.class);
				startActivity(i);
				SharedPreferences.Editor localEditor = mySharepreferences.edit();
				localEditor.putString("is_set_up", "IS_SET_UP");
				// commit writes synchronously, so the flag is on disk before onCreate returns.
				localEditor.commit();
			}
			ScreenManager.getScreenManager().pushActivity(this);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (TransparentFlashActivity.class != null) {
			// Pairs with the push at the end of onCreate so ScreenManager no longer holds this
			// activity once it is destroyed.
			ScreenManager.getScreenManager().popActivity(this);
			finish();
		}
	}

}
