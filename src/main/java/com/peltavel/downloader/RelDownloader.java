/*
 * Activity that, when created, starts a service by an action string limited to this package and
 * keeps the application context in a static field.
 */
package com.peltavel.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

public class RelDownloader extends Activity {
	private static final String TAG = RelDownloader.class.getSimpleName();
	public static Handler mHandler = null;
	public static Context mContext = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		intent.setAction("com.peltavel.downloader.pkg.DownloaderService");
		intent.setPackage(getPackageName());
		startService(intent);
		mContext = getApplicationContext();
	}
	
	/**
	 * Logs the text and shows it as a short toast. onCreate must have run first, because mContext
	 * starts out null.
	 */
	public static void sendMessage(String content) {
		Log.d(TAG, content);
		Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
	}
}
