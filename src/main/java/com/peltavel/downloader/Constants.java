package com.peltavel.downloader;

public class Constants {
	/** The app's own folder for the downloader, set by FileHelper.initPath. */
	public static String USER_PATH = null;
}
