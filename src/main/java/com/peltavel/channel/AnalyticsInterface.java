/*
 * Contract for an analytics sink: lifecycle hooks, account setup, payment start and success, level
 * start/fail/finish, item buy and use, player level, and free-form event/key/value reports.
 * Channel implements it by delegating to Analytics.
 */
package com.peltavel.channel;

import android.content.Context;

public interface AnalyticsInterface {

	
	void init(Context mContext);

	void onResume();
	void onPause();
	void onDestroy();
	
	void setAccount(String account);
	
	void payStart(String order_id, String productKey, double money);
	void payOK(String order_id, String productKey, double money);
	void startLevel(String level);
	void failLevel(String level);
	void finishLevel(String level);
	void buy(String item, int number, double price);
	void use(String item, int number, double price);
	void setPlayerLevel(int level);

	void onEvent(String event, String key, String value);
	void onKillProcess();

}
