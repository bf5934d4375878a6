/*
 * Runs one in-app purchase at a time between the game activity, the payment Channel and the shop
 * server, and also handles the channel's login and startup hooks. A purchase goes payStart, then
 * an order request, then the channel payment, then payCheck polling, then payOk sending the
 * charge, then payEnd resetting state. handleMessage routes each finished download by the URL
 * stored in info.dload. The PayInfo, Channel and activity are static and used by the static
 * helpers, so those helpers expect a SdkManager to have been constructed.
 */
package com.vellafen.digimon_crusader.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;

import com.vellafen.digimon_crusader.jinActivity;
import com.vellafen.digimon_crusader.jinNatives;
import com.vellafen.digimon_crusader.util.UtilProcessAPI;
import com.peltavel.channel.Channel;
import com.peltavel.channel.ChannelInterface;
import com.peltavel.channel.PayInfo;
import com.peltavel.downloader.utils.AndroidHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager extends ChannelInterface {
	private Network mNetwork = null;
	private static Activity mContext = null;
	/**
	 * One shared purchase record; isPaying blocks a second purchase from starting while one is
	 * active.
	 */
	private static PayInfo info = new PayInfo();
	private static Channel mChannel = null;
	/**
	 * Set when the user leaves for network settings, so that onResume repeats the startup network
	 * check.
	 */
	private boolean goNetworkSetting = false;
	public SdkManager(Activity context, Network network) {
		mContext = context;
		mNetwork = network;
		mChannel = new Channel(mContext, info, this);
		getSharedPreferences();
	}
	public void onResume() {
		if (goNetworkSetting == true) {
			getSharedPreferences();
		}
	}
	public static Channel getChannel()  {
		return mChannel;
	}
	@Override
	public void loginOk() {
		((jinActivity) mContext).onCreate2();
		((jinActivity) mContext).onResume2();
	}
	@Override
	public boolean loginChangeStart() {
		// During a purchase the account switch is refused and the purchase fails. Otherwise it is
		// allowed only when backTitle returns 1.
		if (info.isPaying) {
			payError();
		}
		else {
			int flg = jinNatives.backTitle();
			Log.e("SdkManager","" + flg);
			if (flg == 1) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void loginChangeEnd() {
		jinNatives.backTitleSetEnable();
	}
	@Override
	public void payStart(String productKey) {
		if (info.isPaying == false) {
			info.isPaying = true;
			info.productKey = productKey;
			// Overwritten by the price the server returns with the created order.
			info.price = "1";
			// A product key not listed here leaves subject as an earlier purchase set it, because
			// info is never reset.
			if (productKey.equals("digimoney_monthly"))
				info.subject = "八神的初级祝福";
			else if (productKey.equals("digimoney_6"))
				info.subject = "数码币60点";
			else if (productKey.equals("digimoney_30"))
				info.subject = "数码币300点";
			else if (productKey.equals("digimoney_100"))
				info.subject = "数码币1000点";
			else if (productKey.equals("digimoney_200"))
				info.subject = "数码币2000点";
			else if (productKey.equals("digimoney_300"))
				info.subject = "数码币3000点";
			else if (productKey.equals("digimoney_600"))
				info.subject = "数码币6000点";
			info.info = productKey;
			// handleMessage receives this message, shows the progress dialog and requests an
			// order.
			sendEmptyMessage(LOAD_USER_START);
		}
	}
	@Override
	public void payCheck() {
		// Skipped when no purchase is active, so a check that arrives after payEnd sends no
		// request.
		if (info.isPaying == true)
			mNetwork.checkOrder(info, this);
	}
	@Override
	public void payOk() {
		if (info.isPaying == true) {
			Log.v("SdkManager", "pay ok");
			mChannel.showDialog("支付成功，正在处理...");
			mNetwork.charge(info, this);
		}
	}
	@Override
	public void payError() {
		mChannel.disShowDialog();
		Log.v("SdkManager", "pay error");
		mChannel.disShowDialog();
		new AlertDialog.Builder(mContext).setCancelable(false).setMessage("抱歉！支付失败，尝试重新支付吧")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((jinActivity) mContext).payError();
				// Purchase state is reset only after the user dismisses the dialog.
				payEnd();
			}
		}).show();
	}
	@Override
	public void payEnd() {
		Log.v("SdkManager", "pay end");
		info.isPaying = false;
		info.dload = null;
		// Together with info.dload set to null, this makes any later LOAD_OK do nothing for this
		// purchase.
		mNetwork.clearLoadTask();
		mChannel.disShowDialog();
		((jinActivity) mContext).setPurchaseProcessingState(false);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case LOAD_OK: {
			if (info.dload != null) {
				// Each Network request records its own URL constant, so the URL shows which step
				// finished.
				if (info.dload.url.equals(Network.URL_ORDER)) {
					JSONObject jsobj = mNetwork.getResultJson(info.dload);
					if (jsobj == null) {
						payError();
						break;
					}
					try {
						info.order = jsobj.getString("order_id");
						info.price = jsobj.getString("price");
					} catch (JSONException e) {
						payError();
						break;
					}
					Log.v("SdkManager", "create order ok:" + jsobj.toString());
					mChannel.disShowDialog(3000);
					mChannel.pay(info.order, info.productKey, info.subject, info.price);
				}
				else if (info.dload.url.equals(Network.URL_CHECK)) {
					JSONObject jsobj = mNetwork.getResultJson(info.dload);
					if (jsobj == null) {
						// order not confirmed yet, check again later
						mChannel.mHandler.sendEmptyMessageDelayed(Channel.STORE_PAY_CHECK, Channel.R_TIMER_OUT);
						break;
					}
					Log.v("SdkManager", "check order ok:" + jsobj.toString());
					payOk();
					break;
				}
				else if (info.dload.url.equals(Network.URL_CHARG)) {
					JSONObject jsobj = mNetwork.getResultJson(info.dload);
					// A failed charge ends the purchase without showing the error dialog.
					if (jsobj == null) {
						payEnd();
						break;
					}
					Log.v("SdkManager", "charg order ok:" + jsobj.toString());
					mChannel.disShowDialog();
					UtilProcessAPI.processShopCharge(jsobj, UtilProcessAPI.UtilAPIResultCode.eAPI_LoginResult_S000);
					Log.d("jsonstr", jsobj.toString());
					payEnd();
				}
			}
			break;
		}
		case LOAD_FAIL: {
			Log.v("SdkManager", "load fail:" + info.dload.url);
			payError();
			break;
		}
		case LOAD_USER_START: {
			mChannel.showDialog("正在前往支付...");
			mNetwork.getOrder(info, Channel.channel_name, this);
			break;
		}
		default:
			break;
		}
	}
	

	public static String getUrlByChannel() {
        return "http://update.game-server.example/app/?pf=" + Channel.channel_name;
	}
	/**
	 * Adds the channel identifiers only once the channel has supplied a user ID. Otherwise, or if
	 * _info is not valid JSON, the text is returned unchanged.
	 */
	public final static String addChannelInfo(String _info) {
		if (info.userId != null) {
			try {
				JSONObject jsobj = new JSONObject(_info);
				jsobj.put("channel_id", Channel.channel_id);
				jsobj.put("channel_uid", info.userId);
				_info = jsobj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return _info;
	}
	

	/**
	 * Starts the channel at once if a previous start was recorded or the device is on Wi-Fi.
	 * Otherwise it asks the user whether to go on over the current network.
	 */
	public void getSharedPreferences() {
		goNetworkSetting = false;
		String start = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString("start", "");
		if ((start != null && start.equals("1")) || AndroidHelper.getNetworkState(mContext) == AndroidHelper.NETWORK_WIFI) {
			mChannel.start();
		}
		else {
			new AlertDialog.Builder(mContext).setCancelable(false)
			.setTitle("网络提示")
			.setMessage("首次进入游戏，需要下载资源，推荐使用WLAN下载,检测到您当前WLAN还未打开或连接，是否继续游戏？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mChannel.start();
				}
			})
			.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// If the settings screen cannot be opened the activity finishes; otherwise
					// onResume repeats this check when the user returns.
					goNetworkSetting = true;
					boolean flg = AndroidHelper.goActivityNetworkSetting(mContext);
					if (flg == false)
						mContext.finish();
				}
			})
			.show();
		}
	}
	/**
	 * Saves the "start" flag that lets later launches skip the network prompt.
	 */
	public static void setSharedPreferences() {
		AndroidHelper.setSharedPreferences(mContext, mContext.getPackageName(), "start", "1");
	}

	public static String getUser() {
		return AndroidHelper.getSharedPreferences(mContext, mContext.getPackageName(), "user");
	}

	public static void setUser(String user) {
		AndroidHelper.setSharedPreferences(mContext, mContext.getPackageName(), "user", user);
	}
}
