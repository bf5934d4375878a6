/*
 * Follows purchases from the engine's OnInAppBilling request through the order on StandInServer,
 * UCGameSdk.pay and the server's order checks, to the result given back through EngineStandIn. The
 * shop answers from other threads, so until alternates looper time with real sleeps before each
 * check. Each failing path in these tests ends at the pay-error dialog.
 */
package com.vellafen.digimon_crusader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.peltavel.channel.Channel;
import com.tendcloud.tenddata.TalkingDataGA;
import com.vellafen.digimon_crusader.util.UtilProcessAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.GameStart;
import standin.StandInServer;
import ucsdk.UCGameSdk;

/** Purchases from the engine's request (OnInAppBilling, by name) to the engine's result. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	@Before
	public void start() throws Exception {
		StandInServer.start(null);
		GameStart.wifi(true);
		Robolectric.buildActivity(jinActivity.class).setup();
		run(600);
	}

	static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the loopers until c holds; the shop's answers come from other threads. */
	static void until(BooleanSupplier c) throws InterruptedException {
		// Up to 800 rounds, each running 100 ms of looper time and then sleeping 10 ms of real
		// time so other threads can answer.
		for (int i = 0; i < 800 && !c.getAsBoolean(); i++) {
			run(100);
			Thread.sleep(10);
		}
		assertTrue(c.getAsBoolean());
	}

	static int request(int msgID, String productKey) {
		// OnInAppBilling is called by reflection; it returns 1 for an accepted request and 0 for a
		// refused one.
		return ReflectionHelpers.callStaticMethod(jinNatives.class, "OnInAppBilling", ClassParameter.from(int.class, msgID),
				ClassParameter.from(UtilProcessAPI.UtilAPIEnums.class, UtilProcessAPI.UtilAPIEnums.eAPI_ShopCharge),
				ClassParameter.from(String.class, productKey));
	}

	static boolean payErrorShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d.isShowing() && "抱歉！支付失败，尝试重新支付吧".equals(shadowOf(d).getMessage().toString());
	}

	/** The pay-error dialog's button: the engine gets the failure for msgID, the state is cleared. */
	static void failureTo(int msgID) throws InterruptedException {
		until(PurchaseTest::payErrorShown);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0);
		assertEquals(msgID + " 1", EngineStandIn.billingMsgId() + " " + EngineStandIn.billingResult());
	}

	static boolean logged(String text) {
		return ShadowLog.getLogsForTag("SdkManager").stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void unpaidAndRefusedOrder() throws Exception {
		assertEquals(1, request(71, "digimoney_6"));
		// a second request while the first is processing is refused
		assertEquals(0, request(72, "digimoney_30"));
		run(0);
		assertEquals("正在前往支付...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		failureTo(71);
		// The order id, product key, subject and price passed to UCGameSdk.pay; the first order of
		// the run is order1.
		assertEquals("order1 digimoney_6 数码币60点 6", UCGameSdk.lastPay);
		assertTrue(TalkingDataGA.calls.stream().anyMatch(c -> c.startsWith("onChargeRequest order1 digimoney_6 6.0")));
		assertTrue(logged("pay end"));

		// the shop answers another result_code for the order: pay error, nothing paid
		StandInServer.nextResultCode = "E009";
		// With E009 the second request ends in the pay error, and the server still holds just one
		// order.
		assertEquals(1, request(73, "digimoney_30"));
		failureTo(73);
		assertEquals(1, StandInServer.orders.size());
	}

	@Test
	public void paidThenCheckBudgetSpent() throws Exception {
		// Restored in finally so a failing assert does not leave billing answering paid for the
		// next test.
		UCGameSdk.paid = true;
		try {
			assertEquals(1, request(81, "digimoney_100"));
			until(() -> EngineStandIn.billingMsgId() == 81);
			// Result 0 is success, against 1 for the failures in the other test.
			assertEquals(0, EngineStandIn.billingResult());
			assertTrue(StandInServer.orders.get("order1").optBoolean("charged"));
			assertTrue(logged("check order ok") && logged("pay ok") && logged("charg order ok") && logged("pay end"));
			assertTrue(TalkingDataGA.calls.contains("onChargeSuccess order1"));

			// checks that find nothing: asked again until R_C checks are spent, then pay error
			StandInServer.unpaidChecks = 99;
			assertEquals(1, request(82, "digimoney_6"));
			failureTo(82);
			// Each unpaid check uses one of the server's count, so exactly Channel.R_C checks ran
			// before the pay error.
			assertEquals(99 - Channel.R_C, StandInServer.unpaidChecks);
			// The unpaid order is never marked charged.
			assertFalse(StandInServer.orders.get("order2").has("charged"));
		} finally {
			UCGameSdk.paid = false;
		}
	}
}
