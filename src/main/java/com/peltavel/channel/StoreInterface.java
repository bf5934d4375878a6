/*
 * Base class for channel wrappers. set keeps the activity, handler and pay info in protected
 * fields for subclasses, and the abstract methods are the operations that Store forwards to each
 * wrapper.
 */
package com.peltavel.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

public abstract class StoreInterface {
	protected Activity mActivity = null;
	protected Handler mHandler = null;
	protected PayInfo mPayInfo = null;
	/**
	 * Starts false and is never changed in this class, so subclasses own its updates.
	 */
	protected boolean beLogin = false;
	
	/**
	 * Status codes numbered consecutively from 10000 through 10016, each one more than the
	 * previous.
	 */
	public static final int STORE_START   		= 10000;
	public static final int STORE_INIT_OK   	= 10001;
	public static final int STORE_INIT_ERROR   	= 10002;
	public static final int STORE_LOGIN_OK   	= 10003;
	public static final int STORE_LOGIN_ERROR   = 10004;
	public static final int STORE_LOGIN_CANCLE  = 10005;
	public static final int STORE_LOGIN_RELOGIN = 10006;
	public static final int STORE_LOGIN_OUT   	= 10007;
	public static final int STORE_PAY_OK   		= 10008;
	public static final int STORE_PAY_ERROR   	= 10009;
	public static final int STORE_PAY_CHECK   	= 10010;
	public static final int STORE_GO_CHANGE_USER_START 	= 10011;
	public static final int STORE_GO_CHANGE_USER_OK 	= 10012;
	public static final int STORE_GO_CHANGE_USER_ERROR 	= 10013;
	public static final int STORE_GO_CHANGE_USER_END 	= 10014;
	public static final int STORE_EXIT   		= 10015;
	public static final int STORE_USER_START   	= 10016;
	
	
	/**
	 * Only stores the three references, overwriting any earlier ones, and checks none of them for
	 * null. A wrapper sees null fields until this is called.
	 */
	public void set(Activity activity, Handler handler, PayInfo info) {
		mActivity 	= activity;
		mHandler 	= handler;
		mPayInfo 	= info;
	}
	public abstract void init();
	public abstract void login();
	public abstract void pay(String order, String subject, String body, String price);
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onDestroy();
	public abstract void onNewIntent(Intent intent);
	public abstract void onStop();
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract boolean onKeyDown(final int keyCode, final KeyEvent event);
	public abstract void setShowToolBar(boolean beShow);

}
