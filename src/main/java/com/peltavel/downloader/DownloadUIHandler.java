/*
 * Handler that posts load status codes to the looper it was built on. Every send first removes
 * pending messages with the same code, so only the latest message of each kind stays queued.
 */
package com.peltavel.downloader;

import android.os.Handler;
import android.os.Message;

public class DownloadUIHandler extends Handler {

	public static final int LOAD_NONE	= 0;
	public static final int LOAD_START	= 1;
	public static final int LOAD_OK		= 2;
	public static final int LOAD_FAIL	= 3;
	public static final int FILE_OK		= 4;
	public static final int FILE_FAIL   = 5;
	public static final int LOAD_PROCESSING   = 6;
	public static final int LOAD_USER_START = 1000;

	/**
	 * Passing null to removeCallbacksAndMessages clears every pending callback and message,
	 * whatever its code.
	 */
	public void stop() {
		removeCallbacksAndMessages(null);
	}

	public void sendMessage(int what) {
		removeMessages(what);
		sendEmptyMessage(what);
	}

	public void sendMessage(int what, DownloadInfo info) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = info;
		removeMessages(what);
		sendMessage(msg);
	}

	public void sendMessage(int what, String info) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = info;
		removeMessages(what);
		sendMessage(msg);
	}
}
