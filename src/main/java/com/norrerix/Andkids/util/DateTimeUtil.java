/*
 * Returns the current local time as text, building a new SimpleDateFormat on each call so no
 * formatter instance is shared between threads.
 */
package com.norrerix.Andkids.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	/** 当前时间，格式 yyyy-MM-dd HH:mm:ss */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}
}
