package com.peltavel.channel;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Store backend not enabled in this build (Store.set enables UC alone): no SDK, empty operations.
 */
public class AlipayAPI extends StoreInterface {

	private static AlipayAPI mAlipayAPI=null;

	public static AlipayAPI instance() {
		if(mAlipayAPI==null){
			mAlipayAPI = new AlipayAPI();
		}
		return mAlipayAPI;
	}

	@Override
	public void init(){
	}
	@Override
	public void login(){
	}
	@Override
	public void pay(String order,String productKey, String subject, String price){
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
	@Override
	public void setShowToolBar(boolean beShow) {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
