package com.peltavel.channel;

/**
 * Not enabled in this build (Store sets only the uc flag): an AnySDKAPI with its own instance().
 */
public class AlipayAPI extends AnySDKAPI {

	private static AlipayAPI mAlipayAPI = null;

	public static AlipayAPI instance() {
		if(mAlipayAPI==null){
			mAlipayAPI = new AlipayAPI();
		}
		return mAlipayAPI;
	}
}
