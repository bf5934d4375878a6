/*
 * Checks the game's start and end through the channel code and UCGameSdk: the SDK's init and
 * trackers, the delayed login that puts in the game view, the first-run Wi-Fi question and a
 * cancelled login's retry. It also covers account switch, logout, the back-key exit and the
 * teardown on destroy, then the forwarding of jinNatives' analytics calls and the SdkManager
 * statics. Tests steer the SDK through UCGameSdk's static fields and player methods and the engine
 * through EngineStandIn. run advances the main looper's clock so delayed steps fire in order.
 */
package com.vellafen.digimon_crusader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.peltavel.channel.Channel;
import com.tendcloud.tenddata.TalkingDataGA;
import com.vellafen.digimon_crusader.pay.Network;
import com.vellafen.digimon_crusader.pay.SdkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.Arrays;

import standin.GameStart;
import ucsdk.UCGameSdk;

/** The game's start: login, account switch and exit, analytics and the engine's statics. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	/**
	 * The controller of the activity started last, kept so a test can pause, resume or destroy it.
	 */
	ActivityController<jinActivity> ctl;

	jinActivity start(boolean wifi) {
		GameStart.wifi(wifi);
		ctl = Robolectric.buildActivity(jinActivity.class).setup();
		// 600 ms is past the delay before the login, so a start with Wi-Fi on ends in the game.
		run(600);
		return ctl.get();
	}

	static void run(long ms) {
		// idleFor moves the looper clock forward and runs every task due within ms, delayed ones
		// included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String question() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// 1100 ms lets the work that follows an answer, such as a new login, run as well.
		run(1100);
	}

	static boolean inGame(jinActivity a) {
		// In game, the content view's first child is the GameGLSurfaceView.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof GameGLSurfaceView;
	}

	static boolean logged(String text) {
		return ShadowLog.getLogsForTag("Channel").stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void startAndLogin() {
		GameStart.wifi(true);
		ctl = Robolectric.buildActivity(jinActivity.class).setup();
		jinActivity a = ctl.get();
		String sid = UCGameSdk.sid;
		// The sid is taken before the login; 400 ms stops short of it, and the 200 ms more below
		// passes it.
		run(400);
		// UC's init, then the trackers; the login waits 500 ms
		assertEquals(Channel.UC, Channel.channel_name);
		assertTrue(TalkingDataGA.calls.contains("init YOUR_TALKINGDATA_APP_ID UC"));
		assertEquals(sid, UCGameSdk.sid);
		assertFalse(inGame(a));
		run(200);
		assertNotEquals(sid, UCGameSdk.sid);
		assertTrue(inGame(a));
		assertSame(dialogCenter.glView, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(a, dialogCenter.rootContext);
		// jinNatives' listener field is read by reflection to confirm it points at this activity.
		assertSame(a, ReflectionHelpers.getStaticField(jinNatives.class, "listener"));
		// a touch on the game view reaches the engine
		int touches = EngineStandIn.touches();
		dialogCenter.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(touches + 1, EngineStandIn.touches());

		// no Wi-Fi on the first run: the question first; no → the settings, back → asked again
		a = start(false);
		assertTrue(question().startsWith("首次进入游戏"));
		answer(DialogInterface.BUTTON_NEGATIVE);
		// The negative answer opens the wireless settings; pausing and resuming, as on return from
		// them, asks again.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		ctl.pause().resume();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing() && question().startsWith("首次进入游戏"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(inGame(a));

		// a login cancelled in the SDK: the retry question, yes → login again
		UCGameSdk.nextLogin = UCGameSdk.CANCELLED;
		a = start(true);
		assertFalse(inGame(a));
		assertTrue(question().startsWith("取消则游戏结束"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(inGame(a));

		// once kept, the next start without Wi-Fi asks nothing
		SdkManager.setSharedPreferences();
		again = ShadowAlertDialog.getLatestAlertDialog();
		a = start(false);
		assertTrue(inGame(a));
		// No new alert was made: the latest one is still the one from before this start.
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void switchLogoutAndExit() throws Exception {
		jinActivity a = start(true);
		String sid = UCGameSdk.sid;
		// the screen consents (backTitle 1): a relogin that ends the switch
		UCGameSdk.playerSwitchAccount(true);
		run(1100);
		assertNotEquals(sid, UCGameSdk.sid);
		assertTrue(logged("isGoChngeAccount"));
		UCGameSdk.playerLogout();
		run(0);
		assertTrue(logged("安全登出游戏") && logged("使用新的账号开始游戏吧"));
		assertFalse(a.isFinishing());

		// the screen refuses (backTitle 0): the exit dialog, OK → finish
		EngineStandIn.setBackTitle(0);
		try {
			UCGameSdk.playerSwitchAccount(true);
			run(0);
		} finally {
			// Restored in finally so later starts in this test see backTitle 1 even if the switch
			// throws.
			EngineStandIn.setBackTitle(1);
		}
		assertTrue(question().contains("当前界面不支持切换账号"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());

		// the back key: the engine is told while it is held, the SDK's exit opens on the down; no → stays
		a = start(true);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(EngineStandIn.backKeyState() && UCGameSdk.exitShown);
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		UCGameSdk.playerExit(false);
		assertFalse(EngineStandIn.backKeyState() || a.isFinishing());
		// confirmed → finish; its end ends the engine and the shop connection
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		UCGameSdk.playerExit(true);
		run(0);
		assertTrue(a.isFinishing());
		int terms = EngineStandIn.gameTerms();
		// The shop thread is read before destroy, because destroy clears Network.mJsonManager.
		HandlerThread shop = Network.mJsonManager.mThread;
		ctl.destroy();
		shop.join(1000);
		// Destroy ends the engine exactly once and lets the shop thread stop within the one-second
		// join.
		assertEquals(terms + 1, EngineStandIn.gameTerms());
		assertFalse(shop.isAlive());
		assertNull(Network.mJsonManager);
	}

	@Test
	public void analyticsAndStatics() throws Exception {
		jinActivity a = start(true);
		String sid = UCGameSdk.sid;
		// Calls from the start are cleared so the list below holds only this test's calls.
		TalkingDataGA.calls.clear();
		jinNatives.startLevel("L1");
		jinNatives.failLevel("L1");
		jinNatives.finishLevel("L2");
		jinNatives.buy("sword", 2, 3.0);
		jinNatives.use("sword", 1, 3.0);
		jinNatives.setPlayerLevel(7);
		jinNatives.onEvent("ev", "k", "v");
		jinNatives.startLevel("L3");
		ctl.pause().resume();
		// setPlayerLevel records setAccount with the current sid before setLevel; pause and resume
		// add onPause and onResume last.
		assertEquals(Arrays.asList("onBegin L1", "onFailed L1 quit", "onCompleted L2", "onPurchase sword 2 3.0",
				"onUse sword 1", "setAccount " + sid, "setLevel " + sid + " 7", "onEvent ev {k=v}", "onBegin L3", "onPause", "onResume"),
				TalkingDataGA.calls);
		// UMeng keeps the account and the levels in its preferences, from its own thread
		SharedPreferences um = a.getSharedPreferences("um_g_cache", 0);
		// Polled up to 100 × 50 ms, about 5 seconds; the level kept is L3, the last one started.
		for (int i = 0; i < 100 && !"L3 7".equals(um.getString("stat_game_level", "") + " " + um.getString("stat_player_level", "")); i++)
			Thread.sleep(50);
		assertEquals("L3 7", um.getString("stat_game_level", "") + " " + um.getString("stat_player_level", ""));
		assertEquals(sid, a.getSharedPreferences("mobclick_agent_user_" + a.getPackageName(), 0).getString("au_u", null));
		// The extend data gets the sid twice and level 0.
		assertEquals(sid + " " + sid + " 0", UCGameSdk.extendData);

		// the engine's statics
		byte[] enc = jinNatives.myAesEncDec("{\"a\":1}".getBytes("UTF-8"), 0, 7);
		byte[] text = URLDecoder.decode(new String(enc, "UTF-8"), "UTF-8").getBytes("UTF-8");
		assertEquals("{\"a\":1}", new String(jinNatives.myAesEncDec(text, 1, text.length), "UTF-8"));
		assertTrue(SdkManager.getUrlByChannel().endsWith("pf=UC"));
		JSONObject info = new JSONObject(SdkManager.addChannelInfo("{\"a\":1}"));
		// channel_id is "000255" and channel_uid is the sid, compared as one string.
		assertEquals("000255" + sid, info.getString("channel_id") + info.getString("channel_uid"));
		SdkManager.setUser("player1");
		assertEquals("player1", SdkManager.getUser());
	}
}
