package com.peltavel.downloader.utils;

import android.content.Context;

import com.peltavel.downloader.Constants;

import java.io.File;

public class FileHelper {

	/**
	 * Makes the app's folder for this name and keeps its path in Constants.USER_PATH.
	 */
	public static void initPath(Context context, String appName) {
		File dir = context.getDir(appName, Context.MODE_PRIVATE);
		dir.mkdirs();
		Constants.USER_PATH = dir.getAbsolutePath();
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	public static boolean renamefile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	/**
	 * 0 when there is no such file.
	 */
	public static long getFileSize(String path) {
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}
}
