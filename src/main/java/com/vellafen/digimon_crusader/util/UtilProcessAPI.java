package com.vellafen.digimon_crusader.util;

import org.json.JSONObject;

// SKELETON: filled in by the game helper.
public class UtilProcessAPI {
	public enum UtilAPIEnums {
		eAPI_NON,
	}

	public enum UtilAPIResultCode {
		eAPI_LoginResult_S000,
		eAPI_LoginResult_E000,
	}

	public static String GetSessionID() {
		return null;
	}

	public static String GetUserKey() {
		return null;
	}

	public static void processShopCharge(JSONObject result, UtilAPIResultCode code) {
	}
}
