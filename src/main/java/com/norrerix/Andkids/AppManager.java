/*
 * Keeps one process-wide stack of activities: screens register themselves, and finishActivity
 * removes one from the stack and finishes it unless it is already finishing.
 */
package com.norrerix.Andkids;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 移出栈并结束该界面 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// Skips finish() when the activity is already on its way out.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
