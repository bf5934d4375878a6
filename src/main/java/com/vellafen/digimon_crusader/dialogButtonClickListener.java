/*
 * Turns a click on one dialog button into a state code in dialogCenter.m_DialogState, where other
 * code can read it. dialogShowRunnable creates one of these for each non-null button, keyed by
 * frame slot and button slot. A checkbox-style button also flips its own checked state on each
 * click, and every click is logged with that state.
 */
package com.vellafen.digimon_crusader;

import android.view.View;

class dialogButtonClickListener implements View.OnClickListener
{

    private final int buttonIndex;

    dialogButtonClickListener(int i, int j)
    {
        this.frameIndex = i;
        buttonIndex = j;
    }

    public void onClick(View view)
    {
        // A cleared frame slot reports DLGPUSH_TYPE_NON and returns before any button lookup.
        if(dialogCenter.ma_FrameLayout[frameIndex] == null)
        {
            mvLogUtil.e("D CENTER", "null ma_FrameLayout[index] return");
            dialogCenter.m_DialogState = dialogCenter.DLGPUSH_TYPE.DLGPUSH_TYPE_NON.ordinal();
            return;
        } else
        {
            dialogCenter.m_DialogState = dialogCenter.ma_FrameLayout[frameIndex].m_Button[buttonIndex].iButtonActionNum;
            if(dialogCenter.ma_FrameLayout[frameIndex].m_Button[buttonIndex].isCheckBox())
                dialogCenter.ma_FrameLayout[frameIndex].m_Button[buttonIndex].setChecked(!dialogCenter.ma_FrameLayout[frameIndex].m_Button[buttonIndex].isChecked());
        }
        String s;
        if(dialogCenter.ma_FrameLayout[frameIndex].m_Button[buttonIndex].isCheckBox())
            s = " : checkbox mode  status is " + dialogCenter.ma_FrameLayout[frameIndex].m_Button[buttonIndex].isChecked();
        else
            s = "";
        mvLogUtil.i("D CENTER", "onClick[" + frameIndex + "] button id = " + buttonIndex + s);
    }

    private final int frameIndex;
}
