// Stand-in for UC's game SDK (sign-in, billing, float button, exit), which is not served: a small
// API of its own for what com.peltavel.channel.UC calls. It answers at once, on the caller's thread.
//
// For a start or a test, as the player or the test set-up would act:
//   UCGameSdk.nextLogin = UCGameSdk.FAILED (or CANCELLED)  the next login fails / is cancelled (once)
//   UCGameSdk.paid = true       billing answers paid (default false: the player did not pay)
//   UCGameSdk.playerSwitchAccount(ok)  the player switches account (ok=false: the switch failed)
//   UCGameSdk.playerLogout()    the player logs out
//   UCGameSdk.playerExit(yes)   the player answers the exit request the back key opened
//                               (exitShown); yes confirms it, no closes it
// Readable: sid (last session id), extendData, lastPay, floatButton, exitShown, activityState.
package ucsdk;

import android.app.Activity;
import android.util.Log;

public class UCGameSdk {
	public static final int OK = 0, FAILED = 1, CANCELLED = 2;

	public interface Listener {
		void onInit(boolean ok);
		/** result OK, FAILED or CANCELLED; sid is the new session id when OK. */
		void onLogin(int result, String sid);
		void onPay(boolean paid);
		void onLogout();
		void onSwitchAccount(boolean ok);
		void onExit();
	}

	public static int nextLogin = OK;
	public static boolean paid = false;

	public static String sid;
	public static String extendData;
	public static String lastPay;
	public static boolean floatButton = false;
	public static boolean exitShown = false;
	public static String activityState;

	private static Listener listener;
	private static int sessions = 0;

	public static void init(Activity activity, Listener l) {
		Log.i("UCGameSdk", "init");
		listener = l;
		l.onInit(true);
	}

	public static void login() {
		int result = nextLogin;
		nextLogin = OK;
		String id = result == OK ? (sid = "uc-sid-" + (++sessions)) : null;
		Log.i("UCGameSdk", "login " + result + " " + id);
		listener.onLogin(result, id);
	}

	public static void pay(String order, String productKey, String subject, String price) {
		lastPay = order + " " + productKey + " " + subject + " " + price;
		Log.i("UCGameSdk", "pay " + lastPay + (paid ? " paid" : " unpaid"));
		listener.onPay(paid);
	}

	public static void submitExtendData(String account, String name, int level) {
		extendData = account + " " + name + " " + level;
		Log.i("UCGameSdk", "extend data " + extendData);
	}

	public static void showFloatButton(boolean show) {
		floatButton = show;
	}

	/** Opens the exit request; the player answers it with playerExit. */
	public static void exit() {
		exitShown = true;
	}

	public static void onResume() {
		activityState = "resumed";
	}

	public static void onPause() {
		activityState = "paused";
	}

	public static void onDestroy() {
		activityState = "destroyed";
	}

	public static void playerSwitchAccount(boolean ok) {
		listener.onSwitchAccount(ok);
	}

	public static void playerLogout() {
		listener.onLogout();
	}

	public static void playerExit(boolean yes) {
		exitShown = false;
		if (yes) listener.onExit();
	}
}
