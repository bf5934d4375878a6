/*
 * A lazily created singleton StoreInterface whose store callbacks are all empty, so its init,
 * login, pay and lifecycle calls have no effect, and onKeyDown never consumes a key. Its one
 * working method asks ActivityManager whether this app's process is running at foreground
 * importance.
 */
package com.peltavel.channel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.List;

public class AnySDKAPI extends StoreInterface {

	private boolean isAppForeground = true;
	private boolean float_button = false;
	private boolean isShowing=false;
	
	private static AnySDKAPI mAnySDKAPI=null;
	
	
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static AnySDKAPI instance() {
		if(mAnySDKAPI==null){
			mAnySDKAPI = new AnySDKAPI();
		}
		return mAnySDKAPI;
	}

	
	@Override
	public void init(){
	}
	@Override
	public void login(){
	}
	@Override
	public void pay(String order,String productKey,
			String subject, String price){
		
	}
	
	@Override
	public void onResume(){
	}
	@Override
	public void onPause(){
	}
	
	@Override
	public void onStop(){
	}
	@Override
	public void onDestroy(){
	}
	@Override
	public void onNewIntent(Intent intent){
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}
	
	/**
	 * Reads mActivity, inherited from StoreInterface, so that field must be set before this is
	 * called. Returns false when the system returns no process list, or when no entry has this
	 * package's name with IMPORTANCE_FOREGROUND.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) mActivity.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = mActivity.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}


	@Override
	public void setShowToolBar(boolean beShow) {
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event for the activity to handle.
		return false;
	}
	
}
