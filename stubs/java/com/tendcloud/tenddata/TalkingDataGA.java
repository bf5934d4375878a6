// Stand-in for TalkingData's game analytics SDK (com.tendcloud.tenddata), which is not served:
// just the members the channel code calls. Each call is logged and kept in calls.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TalkingDataGA {
	/** Every call told to the stand-in, e.g. "onEvent login {k=v}", oldest first. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static void record(String call) {
		Log.i("TalkingData", call);
		calls.add(call);
	}

	public static void init(Context context, String appId, String channel) {
		record("init " + appId + " " + channel);
	}

	public static void setVerboseLogDisabled() {
		record("setVerboseLogDisabled");
	}

	public static void onResume(Activity activity) {
		record("onResume");
	}

	public static void onPause(Activity activity) {
		record("onPause");
	}

	public static void onEvent(String event, Map<String, Object> values) {
		record("onEvent " + event + " " + values);
	}
}
