package com.vellafen.digimon_crusader;

import android.content.Context;
import android.widget.ToggleButton;

/**
 * One half of a toggle pair: selfIndex is its slot in baseFrameLayout.m_TButton, pereIndex its
 * partner's.
 */
public class baseToggleButton extends ToggleButton {
	public final int selfIndex;
	public final int pereIndex;

	public baseToggleButton(Context context, String text, int selfIndex, int pereIndex) {
		super(context);
		setText(text);
		setTextOn(text);
		setTextOff(text);
		this.selfIndex = selfIndex;
		this.pereIndex = pereIndex;
	}
}
