/*
 * Polls every 10 seconds whether the top task's base activity belongs to the app package; if it
 * does not, the service is stopped and the loop ends. The loop also ends once onDestroy clears
 * isRunUICheck.
 */
package com.calvitro.service.chat;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.util.Log;

import java.util.List;

class UICheckRunable implements Runnable {

	final ChatService service;

	UICheckRunable(ChatService service) {
		this.service = service;
	}

	private boolean isUIVisiable() {
		ActivityManager manager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; a null or empty list counts as not visible and stops the
		// service.
		List<RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			return tasks.get(0).baseActivity.getPackageName().equals("com.calvitro");
		} else {
			return false;
		}
	}

	@Override
	public void run() {
		while (service.isRunUICheck) {
			try {
				Thread.sleep(10000);
				if (!isUIVisiable()) {
					Log.d(ChatService.TAG, "界面已退出");
					service.stopSelf();
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Clears the interrupt flag so the loop carries on with the next sleep.
				Thread.interrupted();
			}
		}
	}
}
