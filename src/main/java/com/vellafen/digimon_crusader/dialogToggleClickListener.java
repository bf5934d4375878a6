/*
 * Handles a click on one option toggle: the toggle names itself and a partner by slot index,
 * checks itself, unchecks the partner, posts DLGPUSH_TYPE_OPTIONBTN and records the choice.
 */
package com.vellafen.digimon_crusader;

import android.view.View;

class dialogToggleClickListener
    implements View.OnClickListener
{

    private final int buttonIndex;

    dialogToggleClickListener(int i, int j)
    {
        this.frameIndex = i;
        buttonIndex = j;
    }

    public void onClick(View view)
    {
        int selfIndex = dialogCenter.ma_FrameLayout[frameIndex].m_TButton[buttonIndex].selfIndex;
        int pereIndex = dialogCenter.ma_FrameLayout[frameIndex].m_TButton[buttonIndex].pereIndex;
        dialogCenter.ma_FrameLayout[frameIndex].m_TButton[selfIndex].setChecked(true);
        dialogCenter.ma_FrameLayout[frameIndex].m_TButton[pereIndex].setChecked(false);
        dialogCenter.m_DialogState = dialogCenter.DLGPUSH_TYPE.DLGPUSH_TYPE_OPTIONBTN.ordinal();
        // Two slots share one entry: buttonIndex 2 or 3 writes i_ToggleState[1], as 1 when
        // selfIndex is even and 0 when it is odd.
        dialogCenter.i_ToggleState[buttonIndex / 2] = selfIndex % 2 == 0 ? 1 : 0;
    }

    private final int frameIndex;
}
