// Stand-in for TalkingData's virtual currency charges (com.tendcloud.tenddata): see TalkingDataGA.
package com.tendcloud.tenddata;

/**
 * Only records charges; TalkingData reports them to its service.
 */
public class TDGAVirtualCurrency {
	public static void onChargeRequest(String orderId, String product, double amount, String currency,
			double virtualAmount, String payType) {
		TalkingDataGA.record("onChargeRequest " + orderId + " " + product + " " + amount + " " + currency
				+ " " + virtualAmount + " " + payType);
	}

	public static void onChargeSuccess(String orderId) {
		TalkingDataGA.record("onChargeSuccess " + orderId);
	}
}
