/*
 * Drives the dialog layer as the native engine does, through jinNatives.OnDialog commands whose
 * text gives a frame slot, a title and rows. It then checks the frames in
 * dialogCenter.ma_FrameLayout and the statics that carry input back to the engine. Each test
 * starts a fresh jinActivity, opens frames with engine, presses them with click or tap, and closes
 * every slot it opened. Commands and clicks run on the main looper, so each helper drains it
 * before anything is read.
 */
package com.vellafen.digimon_crusader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.GameStart;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	/** The started game: past the login, its game view in place. */
	@Before
	public void up() {
		GameStart.wifi(true);
		jinActivity a = Robolectric.buildActivity(jinActivity.class).setup().get();
		// One second of looper time covers the delay before the login, after which dialogCenter's
		// statics are set.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertSame(a, dialogCenter.rootContext);
	}

	/** As the engine asks: jinNatives.OnDialog. */
	static baseFrameLayout engine(int cmd, String str) {
		jinNatives.OnDialog(cmd, str);
		shadowOf(Looper.getMainLooper()).idle();
		// The slot is the first line of str: "0\nSave?\n…" returns ma_FrameLayout[0]; after a
		// DLG_CLOSE the slot is null, so null comes back.
		return dialogCenter.ma_FrameLayout[Integer.parseInt(str.split("\n")[0])];
	}

	static void click(View v) {
		// checkedPerformClick fails when the view is not shown or not enabled, which plain
		// performClick would let pass.
		shadowOf(v).checkedPerformClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Down and up in the middle of v, dispatched to frame f as the window would. */
	static boolean tap(View f, View v) {
		int[] a = new int[2], b = new int[2];
		f.getLocationInWindow(a);
		v.getLocationInWindow(b);
		// Centre of v in f's coordinates: f at (0,0) and an 80×20 button at (100,40) give x 140
		// and y 50.
		float x = b[0] - a[0] + v.getWidth() / 2f, y = b[1] - a[1] + v.getHeight() / 2f;
		// Only the down's result is returned; it is true when some view in f claimed the gesture.
		boolean took = f.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		f.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// the list's click waits out the pressed state
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return took;
	}

	@Test
	public void buttonsTogglesAndClose() {
		// "b,7,Yes" is a button that sets m_DialogState to 7; "c,9,Sound" is a check button that
		// sets 9 and flips its checked state on each click.
		baseFrameLayout f = engine(dialogCenter.DLG_OPEN, "0\nSave?\nb,7,Yes\nc,9,Sound");
		baseDialog d = dialogCenter.m_Dialog;
		assertTrue(d.isShowing());
		assertEquals(1, f.m_ShowFlag);
		assertTrue(tap(f, f.m_Button[0]));
		assertEquals(7, dialogCenter.m_DialogState);
		click(f.m_Button[1]);
		assertEquals(9, dialogCenter.m_DialogState);
		assertTrue(f.m_Button[1].isChecked());
		click(f.m_Button[1]);
		assertFalse(f.m_Button[1].isChecked());

		// The toggle rows read i_ToggleState[1] when the frame is built: 0 shows the first pair's
		// Off button checked.
		dialogCenter.i_ToggleState[1] = 0;
		baseFrameLayout t = engine(dialogCenter.DLG_OPEN, "1\nOptions\nt,On,Off\nt,Hi,Lo");
		assertFalse(t.m_TButton[2].isChecked());
		assertTrue(t.m_TButton[3].isChecked());
		click(t.m_TButton[2]);
		assertTrue(t.m_TButton[2].isChecked());
		assertFalse(t.m_TButton[3].isChecked());
		assertEquals(1, dialogCenter.i_ToggleState[1]);
		assertEquals(dialogCenter.DLGPUSH_TYPE.DLGPUSH_TYPE_OPTIONBTN.ordinal(), dialogCenter.m_DialogState);
		click(t.m_TButton[3]);
		assertEquals(0, dialogCenter.i_ToggleState[1]);

		// A frame with only a title reports its own slot, 2, when it is clicked.
		baseFrameLayout n = engine(dialogCenter.DLG_OPEN, "2\nLoading");
		click(n);
		assertEquals(2, dialogCenter.m_DialogState);

		engine(dialogCenter.DLG_CLOSE, "1");
		engine(dialogCenter.DLG_CLOSE, "2");
		assertNull(dialogCenter.ma_FrameLayout[2]);
		assertNull(n.getParent());
		// Slot 0, still open, keeps the dialog up; closing it dismisses the dialog.
		assertTrue(d.isShowing());
		engine(dialogCenter.DLG_CLOSE, "0");
		assertFalse(d.isShowing());
	}

	@Test
	public void list() {
		baseFrameLayout f = engine(dialogCenter.DLG_LIST, "3\nPick\nr,Apple\nr,Pear,Buy,Sell");
		ListView lv = f.getListView();
		tap(lv, f.getListView().items.get(1).aButton[0]);
		assertEquals(dialogCenter.LSTPUSH_TYPE.LSTPUSH_TYPE_BTN1.ordinal(), dialogCenter.m_ToucheCellItemType);
		tap(lv, f.getListView().items.get(1).aButton[1]);
		assertEquals(1, dialogCenter.m_ToucheCellNum);
		assertEquals(dialogCenter.LSTPUSH_TYPE.LSTPUSH_TYPE_BTN2.ordinal(), dialogCenter.m_ToucheCellItemType);
		// not in touch mode, the list selects its first row on layout
		dialogCenter.m_ToucheCellNum = -1;
		dialogCenter.m_DialogState = 0;
		assertTrue(tap(lv, ((ViewGroup) lv.getChildAt(1)).getChildAt(0)));
		assertEquals(1, dialogCenter.m_ToucheCellNum);
		assertEquals(dialogCenter.LSTPUSH_TYPE.LSTPUSH_TYPE_IMAGE.ordinal(), dialogCenter.m_ToucheCellItemType);
		assertEquals(dialogCenter.DLGPUSH_TYPE.DLGPUSH_TYPE_LIST.ordinal(), dialogCenter.m_DialogState);
		engine(dialogCenter.DLG_CLOSE, "3");
	}

	@Test
	public void newestOrdinaryLayerAloneTakesTouches() {
		baseFrameLayout f0 = engine(dialogCenter.DLG_OPEN, "0\nA\nb,5,A");
		baseFrameLayout f1 = engine(dialogCenter.DLG_OPEN, "1\nB\nb,6,B");
		engine(dialogCenter.DLG_TEXT, "2\nNote");
		// f1 is newer, so f0's button takes no touch and the state stays 0; the DLG_TEXT note
		// above both does not block f1.
		assertFalse(tap(f0, f0.m_Button[0]));
		assertEquals(0, dialogCenter.m_DialogState);
		tap(f1, f1.m_Button[0]);
		assertEquals(6, dialogCenter.m_DialogState);
		engine(dialogCenter.DLG_CLOSE, "1");
		tap(f0, f0.m_Button[0]);
		assertEquals(5, dialogCenter.m_DialogState);
		engine(dialogCenter.DLG_CLOSE, "2");
		engine(dialogCenter.DLG_CLOSE, "0");
	}

	@Test
	public void keysAndTouchesPassOn() {
		baseFrameLayout f = engine(dialogCenter.DLG_OPEN, "0\nA\nb,5,A");
		baseDialog d = dialogCenter.m_Dialog;
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(EngineStandIn.backKeyState());
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(EngineStandIn.backKeyState());
		// a touch no view takes goes on to the game view
		int[] at = new int[2];
		f.getChildAt(0).getLocationInWindow(at);
		int n = EngineStandIn.touches();
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
		assertEquals(n + 1, EngineStandIn.touches());
		assertTrue(d.isShowing());
		engine(dialogCenter.DLG_CLOSE, "0");
	}
}
