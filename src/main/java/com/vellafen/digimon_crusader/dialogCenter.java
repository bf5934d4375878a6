package com.vellafen.digimon_crusader;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The engine's dialogs. OnDialog(cmd, str) builds a frame in the one baseDialog and shows it with
 * dialogShowRunnable (buttons, toggles) or listShowRunnable (list); the listeners leave the answer in
 * the static state below, which the engine reads.
 *
 * Commands (cmd) and their str:
 *   DLG_CLOSE  0  "<slot>"                      removes the frame (the newest ordinary one left
 *                                               takes the focus); the dialog goes with the last
 *   DLG_OPEN   1  "<slot>\n<text>\n<item>..."   an ordinary frame
 *   DLG_LIST   2  "<slot>\n<text>\n<row>..."    a list frame
 *   DLG_TEXT   3  as DLG_OPEN                   a text layer (always takes touches, never the focus)
 * slot: 0..FRAME_MAX-1, the index into ma_FrameLayout. Items, one a line, at most six slots:
 *   b,<action>,<label>    button that answers <action> in m_DialogState (beside DLGPUSH_TYPE's)
 *   c,<action>,<label>    the same as a check box
 *   t,<label0>,<label1>   toggle pair n (m_TButton 2n, 2n+1); i_ToggleState[n] is 1 when label0
 *                         is on, and gives the starting state
 *   r,<text>[,<label>[,<label>]]   list row with up to two buttons
 * No b, c or t item: a tap on the frame answers DLGPUSH_TYPE_OUTSIDE (2).
 * Every open resets m_DialogState to DLGPUSH_TYPE_NON.
 */
public class dialogCenter {
	public static final int DLG_CLOSE = 0;
	public static final int DLG_OPEN = 1;
	public static final int DLG_LIST = 2;
	public static final int DLG_TEXT = 3;
	public static final int FRAME_MAX = 8;

	public enum TOUCHE_STATE_TYPE { TOUCHE_OK }

	public enum DLGPUSH_TYPE { DLGPUSH_TYPE_NON, DLGPUSH_TYPE_OPTIONBTN, DLGPUSH_TYPE_OUTSIDE, DLGPUSH_TYPE_LIST }

	public enum LSTPUSH_TYPE { LSTPUSH_TYPE_IMAGE, LSTPUSH_TYPE_BTN1, LSTPUSH_TYPE_BTN2 }

	public static GLSurfaceView glView;
	public static int deviceW;
	public static int deviceH;
	public static Context rootContext;
	public static baseFrameLayout[] ma_FrameLayout = new baseFrameLayout[FRAME_MAX];
	public static int m_RunDialogShowFlag;
	public static int m_DialogState;
	public static int[] i_ToggleState = new int[baseDialog.buttonMax / 2];
	public static int m_ToucheCellNum;
	public static int m_ToucheCellItemType;
	static baseDialog m_Dialog;

	public static void setToucheState(int state) {
		m_Dialog.setToucheState(state);
	}

	public static void OnDialog(int cmd, String str) {
		((Activity) rootContext).runOnUiThread(() -> dialog(cmd, str));
	}

	private static void dialog(int cmd, String str) {
		String[] lines = str.split("\n");
		int slot = Integer.parseInt(lines[0]);
		if (cmd == DLG_CLOSE) {
			baseFrameLayout f = ma_FrameLayout[slot];
			ma_FrameLayout[slot] = null;
			if (m_Dialog.removeArrayLayout(f) == 0) {
				m_Dialog.dismiss();
				m_Dialog = null;
			} else {
				m_Dialog.setTopForcuss();
			}
			return;
		}
		Context c = rootContext;
		baseFrameLayout f = new baseFrameLayout(c);
		f.setTag(cmd == DLG_TEXT ? "TAG_TEXTVIEW" : cmd == DLG_LIST ? "TAG_LISTVIEW" : "TAG_DIALOG");
		TextView text = new TextView(c);
		text.setText(lines.length > 1 ? lines[1] : "");
		f.addView(text);
		LinearLayout buttons = new LinearLayout(c);
		LinearLayout toggles = new LinearLayout(c);
		ArrayList<baseListView.AdapterItem> rows = new ArrayList<baseListView.AdapterItem>();
		int nb = 0, nt = 0;
		for (int i = 2; i < lines.length; i++) {
			String[] p = lines[i].split(",", 3);
			switch (p[0]) {
			case "b":
			case "c":
				f.m_Button[nb] = new baseButton(c, p[2], Integer.parseInt(p[1]), p[0].equals("c"));
				buttons.addView(f.m_Button[nb++]);
				break;
			case "t":
				for (int k = 0; k < 2; k++) {
					baseToggleButton t = new baseToggleButton(c, p[1 + k], nt + k, nt + 1 - k);
					t.setChecked((i_ToggleState[nt / 2] == 1) == (k == 0));
					f.m_TButton[nt + k] = t;
					toggles.addView(t);
				}
				nt += 2;
				break;
			case "r":
				p = lines[i].split(",");
				baseListView.AdapterItem row = new baseListView.AdapterItem();
				row.text = new baseListView.TextItem[] { new baseListView.TextItem(p[1]) };
				for (int k = 2; k < p.length; k++) {
					row.aButton[k - 2] = new baseButton(c, p[k], 0, false);
				}
				rows.add(row);
				break;
			}
		}
		f.iButtonNum = nb + nt;
		f.addView(buttons);
		f.addView(toggles);
		if (cmd == DLG_LIST) {
			f.setListView(new baseListView(c, rows));
		}
		if (m_Dialog == null) {
			m_Dialog = new baseDialog(c);
			// Back and outside taps go to the engine, not to cancel().
			m_Dialog.setCancelable(false);
			m_Dialog.show();
		}
		m_Dialog.addContentView(f, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ma_FrameLayout[slot] = f;
		m_DialogState = DLGPUSH_TYPE.DLGPUSH_TYPE_NON.ordinal();
		if (cmd == DLG_LIST) {
			new listShowRunnable("showList", slot).run();
		} else {
			new dialogShowRunnable("showDialog", slot).run();
		}
	}
}
