package com.vellafen.digimon_crusader;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;

/**
 * Dialog button: carries the action number the engine gets back, and may act as a check box
 * (checked shows md_Press).
 */
public class baseButton extends Button {
	public int iButtonActionNum;
	public Drawable md_Press = new ColorDrawable(0xFFE0A020);
	public Drawable md_Normal = new ColorDrawable(0xFF3060A0);
	private final boolean checkBox;
	private boolean checked;

	public baseButton(Context context, String text, int actionNum, boolean checkBox) {
		super(context);
		setText(text);
		setTextColor(0xFFFFFFFF);
		setFocusable(false);
		setBackgroundDrawable(md_Normal);
		iButtonActionNum = actionNum;
		this.checkBox = checkBox;
	}

	public boolean isCheckBox() {
		return checkBox;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		setBackgroundDrawable(checked ? md_Press : md_Normal);
	}
}
