/*
 * Gives the buttons in each dialog list row a pressed look and reports which row and which button
 * was released. listShowRunnable attaches one per button, passing the row index and the position 0
 * or 1. Returning false lets the button's own touch handling, such as clicks, still run.
 */
package com.vellafen.digimon_crusader;

import android.view.MotionEvent;
import android.view.View;

class listButtonTouchListener  implements View.OnTouchListener  {
      
  	  private final int btnIndex;
  	  private final int btnNo;

  	  listButtonTouchListener(int index, int no) {
  	    btnIndex = index;
  	    btnNo = no;
  	  }
	
  	    public boolean onTouch(View v, MotionEvent event) {
  	      // Works only on baseButton views; any other view type throws ClassCastException here.
  	      baseButton pressButton = (baseButton) v; 
  	      
  	      int action = event.getAction();
  	      switch (action) {
  	      case MotionEvent.ACTION_DOWN :
  	    	  
  	    	  // Down swaps in md_Press, while up and cancel restore md_Normal; a cancel only
  	    	  // restores the look and posts no state, and other actions such as moves are ignored.
  	    	  pressButton.setBackgroundDrawable(pressButton.md_Press);
  	    	  
  	    	  break ;
  	      case MotionEvent.ACTION_UP :
  	    	  
  	    	  // On release the handler reports the row, and the first button as BTN1, the second
  	    	  // as BTN2.
  	    	  dialogCenter.m_ToucheCellNum = btnIndex;
  	    	  dialogCenter.m_ToucheCellItemType = (btnNo == 0 ? dialogCenter.LSTPUSH_TYPE.LSTPUSH_TYPE_BTN1
  	    			  : dialogCenter.LSTPUSH_TYPE.LSTPUSH_TYPE_BTN2).ordinal();
  	    	  dialogCenter.m_DialogState = dialogCenter.DLGPUSH_TYPE.DLGPUSH_TYPE_LIST.ordinal();
  	    	  
  	    	  pressButton.setBackgroundDrawable(pressButton.md_Normal);
  	    	  
  	    	  break;
  	      case MotionEvent.ACTION_CANCEL :
  	    	  
  	    	  pressButton.setBackgroundDrawable(pressButton.md_Normal);
  	    	  
  	    	  break;
  	      }
  	       
  	      return false;
  	    }
  	  }
