package com.vellafen.digimon_crusader;

/**
 * Test-side probe of the engine stand-in (stubs/native/jin_jni.c): what the game told the engine,
 * and the engine's answer to backTitle.
 */
public class EngineStandIn {
	static {
		System.loadLibrary("jinJNI");
	}

	/** The last SetInAppBillingResultData message id and result. */
	public static native int billingMsgId();
	public static native int billingResult();
	/** What backTitle answers from now on (1 at start). */
	public static native void setBackTitle(int answer);
	/** The last SetBackKeyState flag. */
	public static native boolean backKeyState();
	/** GameInputSetTouches calls so far. */
	public static native int touches();
	/** GameTerm calls so far. */
	public static native int gameTerms();
	/** The last ExtractFiles folder, null before any. */
	public static native String extractPath();
}
