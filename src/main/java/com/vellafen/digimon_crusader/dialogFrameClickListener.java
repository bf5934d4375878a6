package com.vellafen.digimon_crusader;

import android.view.View;

/**
 * dialogShowRunnable installs this when the frame has no buttons. Any touch on the frame sets the
 * dialog state to DLGPUSH_TYPE_OUTSIDE.
 */
class dialogFrameClickListener implements View.OnClickListener {

	            public void onClick(View v) {

	            	mvLogUtil.i("D CENTER", "onclick");
	            	
	            	dialogCenter.m_DialogState = dialogCenter.DLGPUSH_TYPE.DLGPUSH_TYPE_OUTSIDE.ordinal();
	            	
	            	mvLogUtil.e("D CENTER", "out of window touche dialog" );
	            	
	            }
	          }
