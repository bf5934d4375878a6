package com.vellafen.digimon_crusader;

import android.view.View;

/**
 * dialogShowRunnable installs this when the frame has no buttons. Any touch on the frame sets the
 * dialog state to 2.
 */
class dialogFrameClickListener implements View.OnClickListener {

	            final dialogShowRunnable outer;

	            dialogFrameClickListener(dialogShowRunnable outer) {
	            	this.outer = outer;
	            }

	            public void onClick(View v) {

	            	mvLogUtil.i("D CENTER", "onclick");
	            	
	            	dialogCenter.m_DialogState = 2;
	            	
	            	mvLogUtil.e("D CENTER", "out of window touche dialog" );
	            	
	            }
	          }
