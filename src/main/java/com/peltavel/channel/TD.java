/*
 * Reports game analytics to the TalkingData game SDK. init starts the SDK with the channel name,
 * and the other methods map account, mission, charge, item and custom events onto the matching
 * TalkingData calls. The context saved by init is reused by the resume and pause hooks.
 */
package com.peltavel.channel;

import android.app.Activity;
import android.content.Context;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

public class TD implements AnalyticsInterface {
	
	public Context mContext = null;
	
	@Override
	public void init(Context context) {
		mContext = context;
		TalkingDataGA.init(mContext, "YOUR_TALKINGDATA_APP_ID", Channel.channel_name);
		TalkingDataGA.setVerboseLogDisabled();
	}

	@Override
	public void onResume() {
		// Casts the stored context to Activity, so init must have been given an Activity or this
		// throws ClassCastException.
		TalkingDataGA.onResume((Activity)mContext);
	}

	@Override
	public void onPause() {
		TalkingDataGA.onPause((Activity)mContext);
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void setAccount(String account) {
		TDGAAccount mAccount = TDGAAccount.setAccount(account);
		if (mAccount != null) {
			mAccount.setAccountType(Channel.channel_td);
		}
	}

	@Override
	public void startLevel(String level) {
		TDGAMission.onBegin(level);
	}

	@Override
	public void failLevel(String level) {
		TDGAMission.onFailed(level, "quit");
	}

	@Override
	public void finishLevel(String level) {
		TDGAMission.onCompleted(level);
	}

	@Override
	public void payStart(String order_id, String productKey, double money) {
		// Binds the account from Analytics' shared pay info before the charge request. The same
		// money value is sent both as the CNY cash amount and as the virtual currency amount.
		TDGAAccount.setAccount(Analytics.mPayInfo.account);
		TDGAVirtualCurrency.onChargeRequest(order_id, productKey, money, "CNY", money, Channel.channel_name);
	}

	@Override
	public void payOK(String order_id, String productKey, double money) {
		TDGAVirtualCurrency.onChargeSuccess(order_id);
	}

	@Override
	public void buy(String item, int number, double price) {
		TDGAItem.onPurchase(item, number, price);
	}

	@Override
	public void use(String item, int number, double price) {
		// price is accepted for the interface but not sent; only the item and the count are
		// reported.
		TDGAItem.onUse(item, number);
	}

	@Override
	public void setPlayerLevel(int level) {
		TDGAAccount mAccount = TDGAAccount.setAccount(Analytics.mPayInfo.account);
		if (mAccount != null) {
			mAccount.setLevel(level);
		}
	}

	@Override
	public void onEvent(String event, String key, String price) {
		Map<String, Object> map = new HashMap<String, Object>();
		// One-entry map, so each call reports a single key with price kept as a String.
		map.put(key, price);
		TalkingDataGA.onEvent(event, map);
	}

	@Override
	public void onKillProcess() {
		
	}
}
