/*
 * Forwards payment, login and lifecycle calls to channel SDK wrappers through static methods. set
 * chooses which channels are active and hands each active wrapper the activity, handler and pay
 * info. init then marks the class ready, and every later call goes to the active wrappers in a
 * fixed order: alipay, anysdk, bdgame, uc. All state is static and shared across the process. set
 * has to run before init, because init calls into the instances that set creates, and every method
 * after init does nothing while beInit is false.
 */
package com.peltavel.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

public class Store {
	/**
	 * Channel switches: all default to false, and set turns on uc.
	 */
	private static boolean alipay 		= false;
	private static boolean anysdk 		= false;
	private static boolean bdgame 		= false;
	private static boolean uc 			= false;

	private static AlipayAPI 	mAlipay 	= null;
	private static AnySDKAPI 	mAnySDKAPI 	= null;
	private static BDGame 		mBDGame 	= null;
	public  static UC 			mUC 		= null;
	
	/**
	 * Stays false until init runs, so login, pay and the lifecycle forwards do nothing before that
	 * point.
	 */
	private static boolean beInit = false;
	
	public static void set(Activity activity, Handler handler, PayInfo info) {
		// Only the UC channel is enabled in this build
		uc = true;
		
		if (alipay) {
			mAlipay = AlipayAPI.instance();
			mAlipay.set(activity, handler, info);
		}
		if (anysdk) {
			mAnySDKAPI = AnySDKAPI.instance();
			mAnySDKAPI.set(activity, handler, info);
		}
		if (bdgame) {
			mBDGame = BDGame.instance();
			mBDGame.set(activity, handler, info);
		}
		if (uc) {
			mUC = UC.instance();
			mUC.set(activity, handler, info);
		}
	}
	
	public static void init() {
		beInit = true;
		if (alipay) mAlipay.init();
		if (anysdk) mAnySDKAPI.init();
		if (bdgame) mBDGame.init();
		if (uc) 	mUC.init();
	}
	
	public static void login() {
		if (!beInit) return;
		if (alipay) mAlipay.login();
		if (anysdk) mAnySDKAPI.login();
		if (bdgame) mBDGame.login();
		if (uc) 	mUC.login();
	}
	
	/**
	 * Records the purchase with Analytics before any channel sees it. price must parse as a double
	 * ("6.00" gives 6.0); otherwise NumberFormatException is thrown and no channel's pay runs.
	 */
	public static void pay(String order, String subject, String body, String price) {
		if (!beInit) return;
        Analytics.payStart(order, subject, Double.parseDouble(price));
		if (alipay) mAlipay.pay(order, subject, body, price);
		if (anysdk) mAnySDKAPI.pay(order, subject, body, price);
		if (bdgame) mBDGame.pay(order, subject, body, price);
		if (uc) 	mUC.pay(order, subject, body, price);
	}
	
	public static void onResume() {
		if (!beInit) return;
		if (alipay) mAlipay.onResume();
		if (anysdk) mAnySDKAPI.onResume();
		if (bdgame) mBDGame.onResume();
		if (uc) 	mUC.onResume();
	}
	
	public static void onPause() {
		if (!beInit) return;
		if (alipay) mAlipay.onPause();
		if (anysdk) mAnySDKAPI.onPause();
		if (bdgame) mBDGame.onPause();
		if (uc) 	mUC.onPause();
	}
	
	public static void onDestroy() {
		if (!beInit) return;
		if (alipay) mAlipay.onDestroy();
		if (anysdk) mAnySDKAPI.onDestroy();
		if (bdgame) mBDGame.onDestroy();
		if (uc) 	mUC.onDestroy();
	}
	
	public static void onNewIntent(Intent intent) {
		if (!beInit) return;
		if (alipay) mAlipay.onNewIntent(intent);
		if (anysdk) mAnySDKAPI.onNewIntent(intent);
		if (bdgame) mBDGame.onNewIntent(intent);
		if (uc) 	mUC.onNewIntent(intent);
	}
	
	public static void onStop() {
		if (!beInit) return;
		if (alipay) mAlipay.onStop();
		if (anysdk) mAnySDKAPI.onStop();
		if (bdgame) mBDGame.onStop();
		if (uc) 	mUC.onStop();
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!beInit) return;
		if (alipay) mAlipay.onActivityResult(requestCode, resultCode, data);
		if (anysdk) mAnySDKAPI.onActivityResult(requestCode, resultCode, data);
		if (bdgame) mBDGame.onActivityResult(requestCode, resultCode, data);
		if (uc) 	mUC.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Unlike the other forwards, this returns the first enabled channel's answer, so only one
	 * wrapper sees the key. With only uc enabled it is uc's result; it is false before init or
	 * when no channel is on.
	 */
	public static boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (!beInit) return false;
		if (alipay) return mAlipay.onKeyDown(keyCode, event);
		if (anysdk) return mAnySDKAPI.onKeyDown(keyCode, event);
		if (bdgame) return mBDGame.onKeyDown(keyCode, event);
		if (uc) 	return mUC.onKeyDown(keyCode, event);
		return false;
	}
	
	public static void setShowToolBar(boolean beShow) {
		if (!beInit) return;
		if (alipay) mAlipay.setShowToolBar(beShow);
		if (anysdk) mAnySDKAPI.setShowToolBar(beShow);
		if (bdgame) mBDGame.setShowToolBar(beShow);
		if (uc) 	mUC.setShowToolBar(beShow);
	}
}
