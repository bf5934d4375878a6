/*
 * Handler that runs on the loader HandlerThread. For each add message, it starts a native data
 * load with the request's URL and post body and stores the returned id, which the callback later
 * uses to match results. The timer hooks do nothing here.
 */
package com.peltavel.downloader.json;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.peltavel.downloader.DownloadInfo;
import com.peltavel.downloader.IHandler;
import com.peltavel.downloader.JniHelper;

public class JsonHandler  extends Handler implements IHandler {
    private static final String TAG = JsonHandler.class.getSimpleName();

	public JsonHandler(HandlerThread mThread) {
		super(mThread.getLooper());
	}

	public void startLoadTimer() {
		
	}

	public void stopLoadTimer() {
		
	}

	public void handleMessage(Message msg) {
		  switch (msg.what) {
            case IHandler.MSG_LOAD_ADD: {
                DownloadInfo info = (DownloadInfo) msg.obj;
                info.id = JniHelper.nativeLoadData(info.url, info.post);
                // A non-positive id means the load did not start, so only the failure code is
                // sent, with no info object attached.
                if(info.id <= 0){
                    if (info.uiHandler != null) {
                        info.uiHandler.sendMessage(DownloadInfo.LOAD_FAIL);
                    }
                }
                break;
            }
	        default:
	            break;
	    }
	}
}
