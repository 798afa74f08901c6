/*
 * Small file helpers for recorded voices: checking for a missing or empty file, checking the AMR
 * header, and copying a file with optional overwrite.
 */
package com.norrerix.Andkids.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FileUtil {
	/** AMR-NB 文件头 */
	private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();

	/** 文件不存在或长度为0 */
	public static boolean isEmptyFile(String path) {
		return getFileSize(path) <= 0;
	}

	/** 以 AMR 文件头开头 */
	public static boolean isStandardAmr(String path) {
		byte[] head = new byte[AMR_HEADER.length];
		try (InputStream in = new FileInputStream(path)) {
			// A file shorter than the six header bytes counts as not AMR, and so does a missing
			// file, through IOException.
			return in.read(head) == head.length && Arrays.equals(head, AMR_HEADER);
		} catch (IOException e) {
			return false;
		}
	}

	/** 文件字节数，不存在为0 */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * 复制文件，目标所在目录不存在时创建
	 * @param rewrite 目标已存在时是否覆盖
	 */
	public static void copyFile(File fromFile, File toFile, boolean rewrite) throws IOException {
		if (toFile.exists() && !rewrite) {
			return;
		}
		// Missing parent folders are created before the output is opened.
		toFile.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(fromFile); OutputStream out = new FileOutputStream(toFile)) {
			byte[] buffer = new byte[4096];
			int n;
			// Loops until read returns -1 at end of file, writing only the bytes read each time.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
	}
}
