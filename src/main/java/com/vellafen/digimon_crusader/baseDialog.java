/*
 * A Dialog that stacks baseFrameLayout views added through addContentView and gives touch focus to
 * the newest eligible one. It forwards key events to jinActivity and jinNatives, and touches to
 * dialogCenter.glView. Removing a layout takes it off both its frame and the tracking list.
 * dismiss clears every tracked layout before closing.
 */
package com.vellafen.digimon_crusader;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.ArrayList;

public class baseDialog extends Dialog {
	static final String LOG_TAG = "DIALOG";
	public static final int buttonMax = 6;
	
	public baseFrameLayout m_FrameLayout = null;
	private int offsetY;
	private int offsetX;
	private int width;
	private int height;
	
	/**
	 * Touches reach glView only while this is true and the touch state equals TOUCHE_OK's ordinal.
	 */
	public boolean isGLViewPalent = true;
	
	public int m_ShowFlag;

	private ArrayList<baseFrameLayout> arrayFrameLayout;
	private int mi_ToucheState;
	private float scaleW;
	private float scaleH;
	
	private VideoView videoView;
	
	public baseDialog(Context context) {
		super(context);
		initLocalState(context);
	}

	public baseDialog(Context context, int theme, float scaleW, float scaleH) {
		super(context, theme);
		initLocalState(context);
		this.scaleW = scaleW;
		this.scaleH = scaleH;
	}
	
	/**
	 * Runs the default handling, passes the key to jinActivity, and always reports the event as
	 * unhandled.
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) 
	{
		super.onKeyDown(keyCode, event);
		jinActivity.onKeyDownStub(keyCode, event);
		return false;
	}
	
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event)
{
		super.onKeyUp(keyCode, event);
		// Any key release clears the native back-key state.
		jinNatives.SetBackKeyState(false);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (isGLViewPalent && mi_ToucheState == dialogCenter.TOUCHE_STATE_TYPE.TOUCHE_OK.ordinal()) {
			dialogCenter.glView.onTouchEvent(event);
		}
		return false;
	}
	
	public void setToucheState(int state) {
		mi_ToucheState = state;
	}
	
	public int getToucheState() {
		return mi_ToucheState;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
		// Every view added this way must be a baseFrameLayout, or the cast throws.
		arrayFrameLayout.add((baseFrameLayout) view);
		setTopForcuss();
	}

	/**
	 * Walks from newest to oldest. Views tagged as text, web or no-use always get 1; of the rest,
	 * only the newest gets 1 and the others get 0. E.g. [A, B(TAG_TEXTVIEW), C] gives C 1, B 1, A
	 * 0. The tags are compared with ==, so a match needs the identical String instance.
	 */
	public void setTopForcuss() {
		boolean topForcuss = false;
		for (int i = arrayFrameLayout.size() - 1; i >= 0; i--) {
			baseFrameLayout bfl = arrayFrameLayout.get(i);
			if (bfl.getTag() == "TAG_TEXTVIEW" || 
				bfl.getTag() == "TAG_NOUSEEVIEW" || 
				bfl.getTag() == "TAG_WEBVIEW") {
				bfl.setTouocheEventoProc(1);
				continue;
			}
			if (topForcuss == false) {
				mvLogUtil.i(LOG_TAG, "top Forcus: " + bfl.getTag() + "TIME: " + bfl.dbgMakeTime);
				bfl.setTouocheEventoProc(1);
				topForcuss = true;
			} else {
				bfl.setTouocheEventoProc(0);
			}
		}
	}

	/**
	 * Returns how many layouts are still tracked; a null argument returns 1 and changes nothing.
	 * The layout is also detached from whatever parent it has, which can differ from
	 * m_FrameLayout.
	 */
	public int removeArrayLayout(baseFrameLayout bfl) {
		if (bfl == null) {
			return 1;
		}
		int num = m_FrameLayout.getChildCount();
		mvLogUtil.i(LOG_TAG, "removeArrayLayout: childeC:" + num);
		m_FrameLayout.removeViewInLayout(bfl);
		m_FrameLayout.removeView(bfl);
		bfl.removeAllViews();

		ViewGroup vgp = (ViewGroup) bfl.getParent();
		if (vgp != null) {
			num = vgp.getChildCount();
			vgp.removeView(bfl);
		}

		arrayFrameLayout.remove(bfl);
		return arrayFrameLayout.size();
	}
	

	@Override
	public void dismiss() {
		mvLogUtil.i(LOG_TAG, "-----------------dismiss---------------");
		// Each tracked layout clears its views before the list is emptied and the base dismiss
		// runs.
		if (arrayFrameLayout.size() != 0) {
			for (int i = 0; i < arrayFrameLayout.size(); i++) {
				baseFrameLayout tfl = arrayFrameLayout.get(i);
			
				tfl.clearAllView();
			}
			arrayFrameLayout.clear();
		}
		super.dismiss();
	}

	private void initLocalState(Context context) {
		offsetX = offsetY = 0;
		m_ShowFlag = 0;
		// Creates the frame and default size before the list exists; touch state starts as
		// TOUCHE_OK.
		newDialog(context);
		arrayFrameLayout = new ArrayList<baseFrameLayout>();
		mi_ToucheState = dialogCenter.TOUCHE_STATE_TYPE.TOUCHE_OK.ordinal();
	}
	
	private void newFrameLayout(Context context) {
		m_FrameLayout = new baseFrameLayout(context);
	}

	void newDialog(Context context) {
		newFrameLayout(context);
		width = dialogCenter.deviceW;
		// By default the dialog is the full device width and half its height; setWH overrides
		// both.
		height = dialogCenter.deviceH / 2;
	}
	
	public void setWH(int w, int h) {
		height = h;
		width = w;
	}

	public void setOffsetXY(int x, int y) {
		offsetX = x;
		offsetY = y;
	}
	
	/**
	 * Puts a black background on the frame, adds a w × h VideoView drawn above the window's
	 * surface, and starts playback at once.
	 */
	public void setMovie(int x, int y, int w, int h, int alpha, int red, int green, int blue, Context context) {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w,h);
		this.m_FrameLayout.setBackgroundColor(0xFF000000);
		videoView = new VideoView(context);
		videoView.setZOrderOnTop(true);
		this.m_FrameLayout.addView(videoView, rlp);
		videoView.start();
		
	}
}
