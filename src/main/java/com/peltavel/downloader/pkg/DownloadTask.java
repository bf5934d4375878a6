/*
 * Runs the native event loop JniHelper.nativeLoadEventHandle on the AsyncTask background thread
 * and sets done once it returns. throwTimeOutException arms a Timer that sets isTimeOut if done is
 * still false after TIME_OUT ms. onPostExecute then cancels the task when that flag is set.
 */
package com.peltavel.downloader.pkg;

import android.os.AsyncTask;

import com.peltavel.downloader.JniHelper;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadTask extends AsyncTask<String, String, String>
{
	private static final String TAG = DownloadTask.class.getSimpleName();
	private static final int TIME_OUT = 3000;// 3 seconds
	/**
	 * Written by the background thread and read by the Timer thread to decide whether the timeout
	 * has passed.
	 */
	private boolean done = false;
	private boolean isTimeOut = false;

	String orderid="";
	String productid="";
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		loadEventHandle();
		return null;
	}

	@Override
	public void onProgressUpdate(String... values) {
		
	}
	
	@Override
	protected void onPostExecute(String result) {
		cutTimerOut();
	}

	@Override
	protected void onCancelled() {
	    super.onCancelled();
	}
	    
	private void cutTimerOut() {
		if (isTimeOut) {
			cancel(true);
		}
    }


	private void loadEventHandle() {
		JniHelper.nativeLoadEventHandle();
		// Tell main thread that we're done
		done = true;
	}

	/**
	 * Marks the task as timed out if it has not finished after TIME_OUT ms.
	 */
	private void throwTimeOutException()
	{
		Timer t = new Timer();
		t.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				if (!done)
				{
					isTimeOut = true;
				}
			}
		}, TIME_OUT);
	}
}
