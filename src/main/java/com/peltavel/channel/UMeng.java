/*
 * Forwards the game's analytics calls to UMeng. MobclickAgent takes sessions, sign-in and custom
 * events, and UMGameAgent takes levels, items and payments. init must run first: it stores the
 * context that the session and event calls pass on, and it configures the agent with
 * Channel.channel_name.
 */
package com.peltavel.channel;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class UMeng implements AnalyticsInterface {

	public Context mContext = null;

	@Override
	public void init(Context context) {
		mContext = context;
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(mContext,
				"YOUR_UMENG_APP_KEY", Channel.channel_name, MobclickAgent.EScenarioType.E_UM_GAME));
		UMGameAgent.init(mContext);
	}

	@Override
	public void onResume() {
		// onResume and onPause pass the context kept by init; before init that context is still
		// null.
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void setAccount(String account) {
		// The account becomes the signed-in profile under which later events are counted.
		MobclickAgent.onProfileSignIn(account);
	}

	@Override
	public void payStart(String order_id, String productKey, double money) {
		// UMeng counts only paid money, so the start is an event with the pay source.
		Map<String, String> map = new HashMap<String, String>();
		map.put("item", productKey);
		// The source is Channel.channel_umeng, the same value that payOK later gives
		// UMGameAgent.pay, so a started payment and a paid one carry matching sources.
		map.put("source", String.valueOf(Channel.channel_umeng));
		MobclickAgent.onEvent(mContext, "pay_start", map);
	}

	@Override
	public void payOK(String order_id, String productKey, double money) {
		// One item at its price, coins at TD's 1:1 rate.
		UMGameAgent.pay(money, productKey, 1, money, Channel.channel_umeng);
	}

	@Override
	public void startLevel(String level) {
		// The level and item calls map one to one onto UMGameAgent, with the arguments unchanged.
		UMGameAgent.startLevel(level);
	}

	@Override
	public void failLevel(String level) {
		UMGameAgent.failLevel(level);
	}

	@Override
	public void finishLevel(String level) {
		UMGameAgent.finishLevel(level);
	}

	@Override
	public void buy(String item, int number, double price) {
		UMGameAgent.buy(item, number, price);
	}

	@Override
	public void use(String item, int number, double price) {
		UMGameAgent.use(item, number, price);
	}

	@Override
	public void setPlayerLevel(int level) {
		UMGameAgent.setPlayerLevel(level);
	}

	@Override
	public void onEvent(String event, String key, String value) {
		// Each call sends a map with exactly one key, so an event carries a single parameter.
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(mContext, event, map);
	}

	@Override
	public void onKillProcess() {
		MobclickAgent.onKillProcess(mContext);
	}
}
