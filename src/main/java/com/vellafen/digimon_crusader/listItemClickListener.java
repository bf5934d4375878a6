package com.vellafen.digimon_crusader;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles a tap on a list row. It stores the row position and item type IMAGE, then sets the state
 * to DLGPUSH_TYPE_LIST.
 */
class listItemClickListener implements AdapterView.OnItemClickListener {

  	    public void onItemClick(AdapterView<?> parent, View view,
  	        int position, long id) {
  	      
  	      // The position is the adapter row, counting from 0. It replaces the -1 that
  	      // listShowRunnable sets when the list is shown.
  	      dialogCenter.m_ToucheCellNum = position;
  	      dialogCenter.m_ToucheCellItemType = dialogCenter.LSTPUSH_TYPE.LSTPUSH_TYPE_IMAGE.ordinal();
  	      dialogCenter.m_DialogState = dialogCenter.DLGPUSH_TYPE.DLGPUSH_TYPE_LIST.ordinal();
  	        
  	    	mvLogUtil.i("D CENTER", "list touche :"+ position+ " Tnun:"+  dialogCenter.m_ToucheCellNum  + " STATTE:"+  dialogCenter.m_DialogState);
  	    
  	    }
}
