package com.vellafen.digimon_crusader.util;

import com.vellafen.digimon_crusader.jinActivity;
import com.vellafen.digimon_crusader.jinNatives;
import com.vellafen.digimon_crusader.pay.SdkManager;
import com.peltavel.channel.Analytics;

import org.json.JSONObject;

/**
 * What the shop requests send as the player, and the shop's answers handed to the engine.
 */
public class UtilProcessAPI {
	/** API ids the engine hands to OnInAppBilling */
	public enum UtilAPIEnums {
		eAPI_NON,
		eAPI_ShopCharge,	// the charge, apiID 32 on the shop API
	}

	/** result codes handed to the engine: the ordinal */
	public enum UtilAPIResultCode {
		eAPI_LoginResult_S000,
		eAPI_LoginResult_E000,
	}

	/** the channel login's user id */
	public static String GetSessionID() {
		return Analytics.mPayInfo.userId;
	}

	public static String GetUserKey() {
		return SdkManager.getUser();
	}

	/** the result for the engine's billing request, with its msgID */
	public static void processShopCharge(JSONObject result, UtilAPIResultCode code) {
		jinNatives.SetInAppBillingResultData(jinActivity.billingMsgID, code.ordinal());
	}
}
