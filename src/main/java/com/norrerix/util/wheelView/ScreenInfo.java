/*
 * Wraps an activity to report the screen height in pixels from its display metrics.
 */
package com.norrerix.util.wheelView;

import android.app.Activity;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {
	private final Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/** 屏幕高度（像素） */
	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
