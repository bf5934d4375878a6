/*
 * Adapts UC's game SDK to the StoreInterface calls. init hands the SDK its single listener, and
 * each listener callback turns one SDK result into one message code sent to mHandler, so every
 * answer reaches the game only through that handler. The pay, lifecycle and tool-bar methods
 * forward straight to UCGameSdk. A successful login also stores the session id in mPayInfo and in
 * Analytics before its message goes out.
 */
package com.peltavel.channel;

import android.content.Intent;
import android.view.KeyEvent;

import ucsdk.UCGameSdk;

/**
 * Store backend on UC's game SDK: the SDK's answers are posted to Channel's handler as
 * StoreInterface codes.
 */
public class UC extends StoreInterface {

	private static UC mUC = null;

	/**
	 * Created on the first call and reused after that.
	 */
	public static UC instance() {
		if(mUC==null){
			mUC = new UC();
		}
		return mUC;
	}

	private final UCGameSdk.Listener mListener = new UCGameSdk.Listener(){
		@Override
		public void onInit(boolean ok) {
			mHandler.sendEmptyMessage(ok ? STORE_INIT_OK : STORE_INIT_ERROR);
		}
		@Override
		public void onLogin(int result, String sid) {
			// The session id is saved before STORE_LOGIN_OK is posted, so the handler can already
			// read mPayInfo.userId. A cancel maps to STORE_LOGIN_CANCLE and any other result maps
			// to STORE_LOGIN_ERROR.
			if(result==UCGameSdk.OK){
				mPayInfo.userId = sid;
				Analytics.setAccount(sid);
				mHandler.sendEmptyMessage(STORE_LOGIN_OK);
			}else{
				mHandler.sendEmptyMessage(result==UCGameSdk.CANCELLED ? STORE_LOGIN_CANCLE : STORE_LOGIN_ERROR);
			}
		}
		@Override
		public void onPay(boolean paid) {
			mHandler.sendEmptyMessage(paid ? STORE_PAY_OK : STORE_PAY_ERROR);
		}
		@Override
		public void onLogout() {
			mHandler.sendEmptyMessage(STORE_LOGIN_OUT);
		}
		@Override
		public void onSwitchAccount(boolean ok) {
			mHandler.sendEmptyMessage(ok ? STORE_GO_CHANGE_USER_START : STORE_GO_CHANGE_USER_ERROR);
		}
		@Override
		public void onExit() {
			mHandler.sendEmptyMessage(STORE_EXIT);
		}
	};

	public void ucSdkSubmitExtendData(){
		// Sends the account, name and level held in mPayInfo, so those must be filled in before
		// this call.
		UCGameSdk.submitExtendData(mPayInfo.account, mPayInfo.name, mPayInfo.level);
	}

	@Override
	public void init(){
		// The listener is handed over only here, so no SDK callback arrives before init.
		UCGameSdk.init(mActivity, mListener);
	}
	@Override
	public void login(){
		UCGameSdk.login();
	}
	@Override
	public void pay(String order,String productKey, String subject, String price){
		UCGameSdk.pay(order, productKey, subject, price);
	}

	@Override
	public void onResume(){
		UCGameSdk.onResume();
	}
	@Override
	public void onPause(){
		UCGameSdk.onPause();
	}
	@Override
	public void onStop(){
	}
	@Override
	public void onDestroy(){
		UCGameSdk.onDestroy();
	}
	@Override
	public void onNewIntent(Intent intent){
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}

	@Override
	public void setShowToolBar(boolean beShow) {
		UCGameSdk.showFloatButton(beShow);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the SDK's exit request; the SDK answers STORE_EXIT when confirmed.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			UCGameSdk.exit();
			return true;
		}
		return false;
	}
}
