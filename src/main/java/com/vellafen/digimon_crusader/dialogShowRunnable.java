/*
 * Wires click handling onto a dialog frame already built in dialogCenter.ma_FrameLayout, then
 * marks it shown. A frame with buttons gets one dialogButtonClickListener per plain button slot
 * and one dialogToggleClickListener per toggle slot, up to baseDialog.buttonMax. A frame with no
 * buttons gets a dialogFrameClickListener on the whole frame instead. Touch is then enabled and
 * the frame's show flag and the shared show counter are set.
 */
package com.vellafen.digimon_crusader;

class dialogShowRunnable  extends baseRunnable {

    private final int frameIndex;
	
	dialogShowRunnable(String name, int index){
		super(name); frameIndex = index;
	};
	
	public void run() { mvLogUtil.d("D CENTER", "showDialog["+frameIndex+"]:"+dialogCenter.ma_FrameLayout[frameIndex].getTag() );
	
	if(dialogCenter.ma_FrameLayout[frameIndex].iButtonNum > 0) {
		
		for(int i = 0; i<baseDialog.buttonMax; i++){
		
	        if( dialogCenter.ma_FrameLayout[frameIndex].m_Button[i] != null ) {
	        dialogCenter.ma_FrameLayout[frameIndex].setButtonOnClickListener( i, new dialogButtonClickListener(frameIndex, i));
	        
	        } // end if(<<)
	        
	        
	        if (dialogCenter.ma_FrameLayout[frameIndex].m_TButton[i]  != null ){
	        	
	        dialogCenter.ma_FrameLayout[frameIndex].setToggleButtonClickListener( i, new dialogToggleClickListener(frameIndex, i));
	        
	        } // end if(<<)
			
		}//for(>>)
		
	
	} else {
		
		dialogCenter.ma_FrameLayout[frameIndex].setCallbackListener(new dialogFrameClickListener());
		
		
	} // end if(<<)
	
	
	dialogCenter.setToucheState(dialogCenter.TOUCHE_STATE_TYPE.TOUCHE_OK.ordinal());	
		
	// Frames tagged as text views get show flag 4 and the rest get 1; both paths bump
	// m_RunDialogShowFlag once.
	if( dialogCenter.ma_FrameLayout[frameIndex].getTag() != "TAG_TEXTVIEW"){
		dialogCenter.ma_FrameLayout[frameIndex].m_ShowFlag = 1;
		
		dialogCenter.m_RunDialogShowFlag++;
	
	}else {
	    dialogCenter.ma_FrameLayout[frameIndex].m_ShowFlag = 4;
        dialogCenter.m_RunDialogShowFlag++;
	}
	
	}
};
