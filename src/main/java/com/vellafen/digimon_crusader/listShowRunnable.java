/*
 * Prepares a shown list dialog for input: it clears the touched row, installs click and selection
 * listeners, sets show flag 2, bumps the show counter, enables touch, and then attaches a
 * listButtonTouchListener to each row's buttons.
 */
package com.vellafen.digimon_crusader;

class listShowRunnable extends baseRunnable {
	
	
	private final int  dialogIndex;
	
	listShowRunnable(String str, int i) {
		super(str); 
		dialogIndex = i;
	};
	
	public void run() {
		
		
	mvLogUtil.i("D CENTER", "SHOW LIST VIWE");
    // -1 means no row touched yet; the listeners overwrite it with a row index counted from 0.
    dialogCenter.m_ToucheCellNum  = -1;	
		
	dialogCenter.ma_FrameLayout[dialogIndex].getListView().setOnItemClickListener( new listItemClickListener());	
		
	dialogCenter.ma_FrameLayout[dialogIndex].getListView().setOnItemSelectedListener( new listItemSelectedListener());
	

	dialogCenter.ma_FrameLayout[dialogIndex].m_ShowFlag = 2;
	dialogCenter.m_RunDialogShowFlag++;
	
	
	dialogCenter.setToucheState(dialogCenter.TOUCHE_STATE_TYPE.TOUCHE_OK.ordinal());
	
	  for(int i= 0; i < dialogCenter.ma_FrameLayout[dialogIndex].getListView().items.size(); i++) {
		  
		  
		  baseListView.AdapterItem item = dialogCenter.ma_FrameLayout[dialogIndex].getListView().items.get(i);
		  if ( item != null )  {
			 
			  // Each row holds up to two buttons in aButton; null rows and null slots are skipped.
			  for(int j = 0; j< 2; j++) {
				   
				  baseButton obtn = item.aButton[j];
				  // Both buttons in row i share index i; j tells them apart.
				  if(obtn != null) obtn.setOnTouchListener(new listButtonTouchListener(i, j));
				  
			  } // for
				  
			 
			  
		  } // if(item != null)
		  
		  
		  
		  
	  }// for
	  
	
	}//run
};
