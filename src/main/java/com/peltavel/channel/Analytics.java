/*
 * Forwards game analytics events to two trackers, TD and UMeng, through static methods. init must
 * run first: it sets beInit, keeps the shared PayInfo, and creates and initializes both trackers.
 * Until then every other method returns at once. Each event method passes the same arguments to TD
 * first and then to UMeng, skipping any tracker that is null. setAccount and setPlayerLevel also
 * write into the shared PayInfo.
 */
package com.peltavel.channel;

import android.content.Context;

public class Analytics{
	private static boolean td=false;
	private static boolean umeng = false;
	private static TD mTD = null;
	private static UMeng mUMeng = null;
	private static boolean beInit = false;
	public static PayInfo mPayInfo=null;
	
	/**
	 * td and umeng are set to true on every call, so init always builds both trackers. Calling
	 * init again replaces both tracker objects.
	 */
	public static void init(Context mContext,PayInfo mInfo){
		td = true;
		umeng = true;
		beInit = true;
		mPayInfo =mInfo;
		if(td){
			mTD = new TD();
			mTD.init(mContext);
		}
		if(umeng){
			mUMeng =new UMeng();
			mUMeng.init(mContext);
		}
	}
	
	public static void onResume() {
		if(!beInit)return;
		if(mUMeng!=null)mUMeng.onResume();
		if(mTD!=null)mTD.onResume();
		
	}
	
	public static void onPause() {
		if(!beInit)return;
		if(mUMeng!=null)mUMeng.onPause();
		if(mTD!=null)mTD.onPause();
	}

	/**
	 * Does nothing beyond the init check, so the trackers remain in place after destroy.
	 */
	public static void onDestroy() {
		if(!beInit)return;
		
	}
	
	public static void setAccount(String account){
		if(!beInit)return;
		// Needs init to have been given a non-null PayInfo. The account string is used as both the
		// account and the display name.
		mPayInfo.account = account;
		mPayInfo.name =account;
		
		if(mTD!=null)mTD.setAccount(account);
		if(mUMeng!=null)mUMeng.setAccount(account);
		
		// Also notifies the UC store object, when Store holds one, so it can submit the updated
		// account data.
		if(Store.mUC!=null)Store.mUC.ucSdkSubmitExtendData();
	}

	public static void payStart(String order_id, String productKey, double money){
		if(!beInit)return;
		if(mTD!=null)mTD.payStart(order_id,productKey,money);
		if(mUMeng!=null)mUMeng.payStart(order_id,productKey,money);
	}
	
	public static void payOK(String order_id, String productKey, double money){
		if(!beInit)return;
		if(mTD!=null)mTD.payOK(order_id,productKey,money);
		if(mUMeng!=null)mUMeng.payOK(order_id,productKey,money);
	}
	
	public static void startLevel(String level){
		if(!beInit)return;
		if(mTD!=null)mTD.startLevel(level);
		if(mUMeng!=null)mUMeng.startLevel(level);
	}
	
	public static void failLevel(String level){
		if(!beInit)return;
		if(mTD!=null)mTD.failLevel(level);
		if(mUMeng!=null)mUMeng.failLevel(level);
	}
	
	public static void finishLevel(String level){
		if(!beInit)return;
		if(mTD!=null)mTD.finishLevel(level);
		if(mUMeng!=null)mUMeng.finishLevel(level);
	}

	
	public static void buy(String item, int number, double price){
		if(!beInit)return;
		if(mTD!=null)mTD.buy(item,number,price);
		if(mUMeng!=null)mUMeng.buy(item,number,price);
	}
	
	public static void use(String item, int number, double price){
		if(!beInit)return;
		if(mTD!=null)mTD.use(item,number,price);
		if(mUMeng!=null)mUMeng.use(item,number,price);
	}
	
	public static void setPlayerLevel(int level){
		if(!beInit)return;
		// Stores the level in PayInfo before forwarding it, so later pay data carries the current
		// level.
		mPayInfo.level = level;
		if(mTD!=null)mTD.setPlayerLevel(level);
		if(mUMeng!=null)mUMeng.setPlayerLevel(level);
	}
	
	public static void onEvent(String event, String key, String value){
		if(!beInit)return;
		if(mTD!=null)mTD.onEvent(event,key,value);
		if(mUMeng!=null)mUMeng.onEvent(event,key,value);
	}
	
	public static void onKillProcess(){
		if(!beInit)return;
		if(mTD!=null)mTD.onKillProcess();
		if(mUMeng!=null)mUMeng.onKillProcess();
	}
}
