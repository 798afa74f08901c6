package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK's PushManager, which no registry serves: a push service is not
 * rebuilt here. It has only the two members the app calls; initialize() starts nothing, so no
 * client id arrives unless the app's tbit.clientId broadcast is sent to it.
 */
public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}
}
