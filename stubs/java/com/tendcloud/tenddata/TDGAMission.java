// Stand-in for TalkingData's missions (com.tendcloud.tenddata): see TalkingDataGA.
package com.tendcloud.tenddata;

/**
 * Only records missions; TalkingData reports them.
 */
public class TDGAMission {
	public static void onBegin(String mission) {
		TalkingDataGA.record("onBegin " + mission);
	}

	public static void onFailed(String mission, String cause) {
		TalkingDataGA.record("onFailed " + mission + " " + cause);
	}

	public static void onCompleted(String mission) {
		TalkingDataGA.record("onCompleted " + mission);
	}
}
