package com.peltavel.channel;

/**
 * Not enabled in this build (Store sets only the uc flag): an AnySDKAPI with its own instance().
 */
public class BDGame extends AnySDKAPI {

	private static BDGame mBDGame = null;

	public static BDGame instance() {
		if(mBDGame==null){
			mBDGame = new BDGame();
		}
		return mBDGame;
	}
}
