/*
 * Builds JSON requests for the shop server's create-order, check-order and charge actions and
 * queues them as POST downloads on a shared JsonManager. Each request method fills a JSON object
 * and hands it to addLoadTask, which adds the session and user fields, encodes the body as
 * "params=" and returns the DownloadInfo. That DownloadInfo is stored on the PayInfo, so the
 * caller can match the reply by URL and unwrap it with getResultJson. The JsonManager is static:
 * the constructor creates it and stop discards it, so requests must be made between those calls.
 */
package com.vellafen.digimon_crusader.pay;

import android.content.Context;

import com.vellafen.digimon_crusader.util.UtilProcessAPI;
import com.peltavel.channel.PayInfo;
import com.peltavel.downloader.DownloadInfo;
import com.peltavel.downloader.DownloadUIHandler;
import com.peltavel.downloader.json.JsonManager;
import com.peltavel.downloader.json.JsonParam;

import org.json.JSONException;
import org.json.JSONObject;

public class Network {
	/**
	 * Static, so each new Network replaces it; after stop it is null and any request method would
	 * throw NullPointerException.
	 */
	public static JsonManager mJsonManager = null;
	public static String Host = "http://api.game-server.example";
	public static String URL_ORDER = (Host + "/shopAPI.php?action=create_order");
	public static String URL_CHECK = (Host + "/shopAPI.php?action=check_order");
	public static String URL_CHARG = (Host + "/shopAPI.php?action=charge");
	/**
	 * Cached for all instances once fetched; a null from UtilProcessAPI is not kept, so the next
	 * call fetches again.
	 */
	private static String session_id = null;
	private static String user_id = null;
	public Network(Context mContext) {
		mJsonManager = new JsonManager(mContext, mContext.getPackageName());
	}
	public void stop() {
		mJsonManager.stop();
		mJsonManager = null;
	}
	public String getSessionID() {
		if (null == session_id)
			session_id = UtilProcessAPI.GetSessionID();
		return session_id;
	}
	public String getUserKey() {
		if (null == user_id)
			user_id = UtilProcessAPI.GetUserKey();
		return user_id;
	}
	public void clearLoadTask() {
		mJsonManager.clearLoadTask();
	}
	/**
	 * The common fields are put after the caller's fields, so they override any keys with the same
	 * names. A JSONException is only logged and the request is still queued.
	 */
	private DownloadInfo addLoadTask(String url, JSONObject jsonobj, DownloadUIHandler callback) {
		try {
			jsonobj.put("session_id", getSessionID());
			jsonobj.put("app_ver", "1.651");
			jsonobj.put("user_id", getUserKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DownloadInfo mDownloadInfo = new DownloadInfo();
		mDownloadInfo.url = url;
		mDownloadInfo.post = "params=" + JsonParam.createPostByJson(jsonobj);
		mDownloadInfo.uiHandler = callback;
		mJsonManager.addLoadTask(mDownloadInfo);
		return mDownloadInfo;
	}
	/**
	 * Returns the inner "result" object only when the reply parses and result_code is "S000". A
	 * missing key, any other code or an unparseable result gives null, which callers treat as
	 * failure.
	 */
	public JSONObject getResultJson(DownloadInfo info) {
		JSONObject jsobj = JsonParam.getResultJson(info.resultData);
		if (jsobj == null)
			return null;
		try {
			if (jsobj.getString("result_code").equals("S000")) {
				return new JSONObject(jsobj.getString("result"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void charge(PayInfo _info, DownloadUIHandler callback) {
		JSONObject jsobj = new JSONObject();
		try {
			jsobj.put("apiID", 32);
			jsobj.put("msg_id", 1017);
			jsobj.put("product_key", _info.productKey);
			jsobj.put("signature", "test");
			jsobj.put("purchase_info", "test");
			jsobj.put("type", "2");
			jsobj.put("order_id", _info.order);
			jsobj.put("url", URL_CHARG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Kept on the PayInfo so the LOAD_OK handler can tell by URL which step finished.
		_info.dload = addLoadTask(URL_CHARG, jsobj, callback);
	}

	public void getOrder(PayInfo _info, String channel_id, DownloadUIHandler callback) {
		JSONObject jsobj = new JSONObject();
		try {
			jsobj.put("url", URL_ORDER);
			jsobj.put("product_key", _info.productKey);
			jsobj.put("amount", "1");
			jsobj.put("title", "test");
			jsobj.put("channel_id", channel_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		_info.dload = addLoadTask(URL_ORDER, jsobj, callback);
	}

	public void checkOrder(PayInfo _info, DownloadUIHandler callback) {
		JSONObject jsobj = new JSONObject();
		try {
			jsobj.put("url", URL_CHECK);
			jsobj.put("product_key", _info.productKey);
			jsobj.put("order_id", _info.order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		_info.dload = addLoadTask(URL_CHECK, jsobj, callback);
	}
}
