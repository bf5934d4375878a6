/*
 * Static helpers over Android services: reading what kind of network is active, opening the
 * wireless settings screen, and storing or reading one string in a private SharedPreferences file.
 * None of them keeps state between calls.
 */
package com.peltavel.downloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class AndroidHelper {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;

	/**
	 * 1 when Wi-Fi is connected, 2 for another connected network, 0 for none.
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager, no active network and an unconnected one all give
		// NETWORK_NONE. Any connected type other than Wi-Fi counts as NETWORK_MOBILE.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	/**
	 * Opens the system's network settings; false when it can't.
	 */
	public static boolean goActivityNetworkSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void setSharedPreferences(Context context, String name, String key, String value) {
		// commit writes synchronously on the calling thread.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getSharedPreferences(Context context, String name, String key) {
		// Returns null when the key is absent.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
	}
}
