/*
 * Holds shared constants: the three SResponse codes, the external-storage folders for recorded
 * voices and cached avatars, and the mapping from server message codes to display text.
 */
package com.norrerix.Andkids;

import android.content.res.Resources;
import android.os.Environment;

/**
 * Result codes of the backend calls, the server's message codes and the app's folders.
 */
public class SBProtocol {
	public static final int OK = 1;
	public static final int FAIL = 0;
	/**
	 * SBHttpClient uses this when the request or the JSON parsing fails, unlike FAIL, where the
	 * server answered with ok set to false.
	 */
	public static final int CON_FAIL = -1;

	/** 自己录制的语音 */
	public static final String TBIT_FILE_MY = Environment.getExternalStorageDirectory() + "/tbit_watch/my/";
	/** 头像缓存 */
	public static final String TBIT_FILE_ICON = Environment.getExternalStorageDirectory() + "/tbit_watch/icon/";

	/**
	 * 把服务器返回的消息码转为可读的提示
	 */
	public static String getErrorInfo(String msg, Resources resources) {
		if ("-1".equals(msg)) {
			return resources.getString(R.string.error_param);
		} else if ("-3".equals(msg)) {
			return resources.getString(R.string.error_noWatch);
		} else if ("-29".equals(msg)) {
			return resources.getString(R.string.error_callMode);
		}
		// Any other code, null included, is inserted into the error_unknown text.
		return String.format(resources.getString(R.string.error_unknown), msg);
	}
}
