/*
 * Reacts to list selection changes, such as focus moved by keys, rather than taps. It shows a long
 * toast with the row's first text and posts DLGPUSH_TYPE_LIST with the row index, leaving
 * m_ToucheCellItemType as it was.
 */
package com.vellafen.digimon_crusader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class listItemSelectedListener implements AdapterView.OnItemSelectedListener {

  	    public void onItemSelected(AdapterView<?> parent, View view,
  	        int position, long id) {
  	      // Get the selected item text
  	      baseListView.AdapterItem item1 = (baseListView.AdapterItem) parent.getItemAtPosition(position);
  	      // The cast requires every adapter row to be a baseListView.AdapterItem.
  	      String selectedItem = String.valueOf(item1.text[0].text);

  	      Toast.makeText(dialogCenter.rootContext,
  	          selectedItem + " selected", Toast.LENGTH_LONG)
  	          .show();
  	      
  	      dialogCenter.m_ToucheCellNum = position;
  	      dialogCenter.m_DialogState = dialogCenter.DLGPUSH_TYPE.DLGPUSH_TYPE_LIST.ordinal();
  	    }//onItemSelected

  	    public void onNothingSelected(AdapterView<?> parent) {
  	      // Clearing the selection only shows a toast; the dialog state and row index stay
  	      // unchanged.
  	      Toast.makeText(dialogCenter.rootContext,
  	          "no item selected", Toast.LENGTH_LONG)
  	          .show();
  	    }
  	  }
