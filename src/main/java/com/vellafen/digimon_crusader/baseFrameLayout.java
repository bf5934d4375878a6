package com.vellafen.digimon_crusader;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One layer of a baseDialog: text, button and toggle rows, or a list. While its touch proc is 0
 * it lets no touch reach its views.
 */
public class baseFrameLayout extends LinearLayout {
	public final long dbgMakeTime = System.currentTimeMillis();
	public int iButtonNum;
	public baseButton[] m_Button = new baseButton[baseDialog.buttonMax];
	public baseToggleButton[] m_TButton = new baseToggleButton[baseDialog.buttonMax];
	public int m_ShowFlag;
	private baseListView listView;
	private int touchProc = 1;

	public baseFrameLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// opaque, so the newest layer covers the older ones
		setBackgroundColor(0xFF202020);
	}

	public void setTouocheEventoProc(int proc) {
		touchProc = proc;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return touchProc != 0 && super.dispatchTouchEvent(ev);
	}

	public void clearAllView() {
		removeAllViews();
	}

	public void setButtonOnClickListener(int i, View.OnClickListener l) {
		m_Button[i].setOnClickListener(l);
	}

	public void setToggleButtonClickListener(int i, View.OnClickListener l) {
		m_TButton[i].setOnClickListener(l);
	}

	public void setCallbackListener(View.OnClickListener l) {
		setOnClickListener(l);
	}

	public baseListView getListView() {
		return listView;
	}

	public void setListView(baseListView lv) {
		listView = lv;
		addView(lv);
	}
}
