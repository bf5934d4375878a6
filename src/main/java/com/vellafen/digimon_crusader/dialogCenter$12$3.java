package com.vellafen.digimon_crusader;

import android.view.View;

/**
 * dialogCenter$12 installs this when the frame has no buttons. Any touch on the frame sets the
 * dialog state to 2.
 */
class dialogCenter$12$3 implements View.OnClickListener {

	            final dialogCenter$12 outer;

	            dialogCenter$12$3(dialogCenter$12 outer) {
	            	this.outer = outer;
	            }

	            public void onClick(View v) {

	            	mvLogUtil.i("D CENTER", "onclick");
	            	
	            	dialogCenter.m_DialogState = 2;
	            	
	            	mvLogUtil.e("D CENTER", "out of window touche dialog" );
	            	
	            }
	          }
