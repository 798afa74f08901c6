/*
 * Writes text to a log file on external storage, creating its folder first; write failures are
 * printed and swallowed, so callers never see them.
 */
package com.norrerix.Andkids.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtil {

	/** 把文本写入 tbit_watch/log.txt，append为false时覆盖 */
	public static void recordLog(String text, boolean append) {
		File file = new File(Environment.getExternalStorageDirectory() + "/tbit_watch/log.txt");
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file, append)) {
			writer.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
