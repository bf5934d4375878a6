/*
 * Robolectric tests that drive a Channel through login, account switch, logout, exit, payment and
 * channel-table setup, using static fields of UCGameSdk and TalkingDataGA to script the SDK's
 * answers and read back what it was sent. Each test builds a fresh Activity and Channel in setUp,
 * then advances the main looper with run so delayed SDK callbacks fire. Rec turns every Channel
 * callback into a word in one log string, so a single assertion checks both which callbacks came
 * and their order. Dialogs are answered through answer, which clicks a button on the latest
 * AlertDialog.
 */
package com.peltavel.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import ucsdk.UCGameSdk;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	/** Records Channel's callbacks; payCheck asks again later, as SdkManager does while the order is unconfirmed. */
	class Rec extends ChannelInterface {
		/**
		 * Each callback appends its word and a space, so the expected value carries a trailing
		 * space, as in "loginOk changeStart changeEnd ".
		 */
		String log = "";
		/**
		 * Returned by loginChangeStart; tests set it to false to make the game screen refuse an
		 * account switch.
		 */
		boolean change = true;
		public void loginOk() { log += "loginOk "; }
		public void loginChangeEnd() { log += "changeEnd "; }
		public boolean loginChangeStart() { log += "changeStart "; return change; }
		public void payOk() {}
		public void payError() { log += "payError "; }
		public void payCheck() { log += "check "; ch.mHandler.sendEmptyMessageDelayed(10010, 5000); }
		public void payEnd() {}
		public void payStart(String id) {}
	}

	Activity act;
	PayInfo info = new PayInfo();
	Rec rec = new Rec();
	Channel ch;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		ch = new Channel(act, info, rec);
	}

	/**
	 * Idles the main looper for ms of virtual time, running every message that falls due within
	 * it.
	 */
	void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The 1100 ms after the click lets the work the dialog's button posts run before the test
	 * looks at the result.
	 */
	void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		run(1100);
	}

	@Test
	public void loginThenAccountSwitch() {
		ch.start();
		run(600);
		String sid = UCGameSdk.sid;
		assertEquals("loginOk ", rec.log);
		assertEquals(sid, info.userId);
		// After login the SDK's extendData is expected to hold the user id twice followed by 0,
		// separated by spaces.
		assertEquals(sid + " " + sid + " 0", UCGameSdk.extendData);
		assertTrue(TalkingDataGA.calls.contains("setAccount " + sid));

		// logged in: the screen consents, the relogin ends the switch instead of starting the game
		UCGameSdk.playerSwitchAccount(true);
		run(1100);
		assertEquals("loginOk changeStart changeEnd ", rec.log);
		assertNotEquals(sid, info.userId);

		// logged in, the screen refuses: the float button goes and the game quits
		rec.change = false;
		UCGameSdk.showFloatButton(true);
		UCGameSdk.playerSwitchAccount(true);
		run(1100);
		assertFalse(UCGameSdk.floatButton);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
	}

	@Test
	public void switchWithoutLoginJustLogsIn() {
		// With the first login failing there is no logged-in user, so the switch below is expected
		// to log in plainly and add only loginOk, with no changeStart or changeEnd.
		UCGameSdk.nextLogin = UCGameSdk.FAILED;
		ch.start();
		run(600);
		UCGameSdk.playerSwitchAccount(true);
		run(1100);
		assertEquals("loginOk ", rec.log);
		// a failed switch asks to log in again
		UCGameSdk.playerSwitchAccount(false);
		run(0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("loginOk loginOk ", rec.log);
	}

	@Test
	public void logoutAndExit() {
		ch.start();
		run(600);
		// Logout while logged in runs the same change pair as an account switch; with the screen
		// refusing, a dialog is left showing instead.
		UCGameSdk.playerLogout();
		run(0);
		assertEquals("loginOk changeStart changeEnd ", rec.log);
		rec.change = false;
		UCGameSdk.playerLogout();
		run(0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Only the back key is taken: it returns true and opens the SDK exit screen, and the
		// activity finishes only once the player confirms with playerExit(true).
		assertFalse(ch.onKeyDown(KeyEvent.KEYCODE_MENU, null));
		assertTrue(ch.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertTrue(UCGameSdk.exitShown);
		assertFalse(act.isFinishing());
		UCGameSdk.playerExit(true);
		run(0);
		assertTrue(act.isFinishing());
	}

	@Test
	public void loginErrorAndCancelAskToRetry() {
		// A failed login adds nothing to the log and shows a dialog whose positive button retries,
		// this time reaching loginOk.
		UCGameSdk.nextLogin = UCGameSdk.FAILED;
		ch.start();
		run(600);
		assertEquals("", rec.log);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("loginOk ", rec.log);

		// The second Channel shares rec, so an unchanged log shows that a cancelled login answered
		// with the negative button finishes the activity without calling loginOk.
		Channel other = new Channel(act, new PayInfo(), rec);
		UCGameSdk.nextLogin = UCGameSdk.CANCELLED;
		other.start();
		run(600);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(act.isFinishing());
		assertEquals("loginOk ", rec.log);
	}

	@Test
	public void payAndItsCheckBudget() {
		ch.start();
		run(600);
		// UCGameSdk.paid is still false, so this first payment ends in one payError.
		ch.pay("o1", "digimoney_6", "s", "6.00");
		run(0);
		assertEquals("loginOk payError ", rec.log);

		UCGameSdk.paid = true;
		try {
			info.order = "o2";
			info.price = "6.00";
			ch.pay("o2", "digimoney_6", "s", "6.00");
			// The wait spans R_C + 1 periods of R_TIMER_OUT plus 100 ms, enough for every recheck;
			// the expected log shows six checks and then payError, and the charge is still
			// reported to TalkingData.
			run(Channel.R_TIMER_OUT * (Channel.R_C + 1) + 100);
		} finally {
			// paid is static, so it is reset in finally to keep a failed assertion from leaking
			// into other tests.
			UCGameSdk.paid = false;
		}
		assertEquals("loginOk payError check check check check check check payError ", rec.log);
		assertTrue(TalkingDataGA.calls.contains("onChargeSuccess o2"));
	}

	@Test
	public void setChannelTable() {
		// setChannel rewrites static fields shared by every test, so they are saved here and
		// restored in finally.
		String name = Channel.channel_name, id = Channel.channel_id;
		int umeng = Channel.channel_umeng;
		TDGAAccount.AccountType td = Channel.channel_td;
		try {
			Channel.setChannel("000255");
			assertEquals(Channel.UC + 11 + TDGAAccount.AccountType.TYPE3, Channel.channel_name + Channel.channel_umeng + Channel.channel_td);
			Channel.setChannel("000014");
			Channel.setChannel("123456");
			// After these two calls the id is taken as given while name, umeng and td equal MZ, 20
			// and TYPE10.
			assertEquals("123456" + Channel.MZ + 20 + TDGAAccount.AccountType.TYPE10,
					Channel.channel_id + Channel.channel_name + Channel.channel_umeng + Channel.channel_td);
		} finally {
			Channel.channel_name = name;
			Channel.channel_id = id;
			Channel.channel_umeng = umeng;
			Channel.channel_td = td;
		}
	}
}
