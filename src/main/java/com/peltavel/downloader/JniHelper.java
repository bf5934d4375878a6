/*
 * Bridges Java and native loader code. Static native methods start, feed and stop loads, and the
 * static process methods pass native results on to a registered ICallback. Registration happens in
 * the two-argument constructor, which stores the handler and callback in static fields, so every
 * instance shares them and the latest construction wins. Exit stops all loads and the timer,
 * schedules the native exit half a second later on a Timer thread, then clears both fields. After
 * Exit or stop, the relay methods do nothing.
 */
package com.peltavel.downloader;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class JniHelper {
    private static final String TAG = JniHelper.class.getSimpleName();
	private static ICallback m_pDownloadCallback=null;
	private static IHandler m_pDownloadHandler=null;

    public JniHelper()
    {
    }

    /**
     * Overwrites the static callback and handler, so building a second helper replaces the first
     * one's registration.
     */
    public JniHelper(IHandler dh, ICallback cb) {

         m_pDownloadCallback=cb;
         m_pDownloadHandler=dh;
    }

	public static void startMainTimer() {
		Log.d(TAG, "startMainTimer");
		if (m_pDownloadHandler != null) {
			m_pDownloadHandler.startLoadTimer();
        }
	}
	public static void stopMainTimer() {
		Log.d(TAG, "stopMainTimer");
		if (m_pDownloadHandler != null) {
			m_pDownloadHandler.stopLoadTimer();
        }
	}

    /**
     * Each relay checks for a null callback, so results that arrive after stop or Exit are dropped
     * instead of throwing.
     */
    public static void process(long loadId, String name, int state, String saveFile, byte[] cache, long cacheSize,
                               long curSaveDataLength, long loadDataTotalLength) {
        if (m_pDownloadCallback != null) {
            m_pDownloadCallback.process(loadId, name, state, saveFile,cache, cacheSize, curSaveDataLength, loadDataTotalLength);
        }
    }

  	public static void processFile(final int code, final long loadId, final String filename) {
        if (m_pDownloadCallback != null) {
            m_pDownloadCallback.processFile(code, loadId, filename);
        }
    }

    public static void processData(final int code, final long loadId, final String url, final byte[] data, final long length) {
        if (m_pDownloadCallback!=null) {
            m_pDownloadCallback.processData(code, loadId, url, data, length);
        }
    }
	
	public static String getUserPath() {
		return Constants.USER_PATH;
	}

	public static void Exit() {
		nativeStopAll();
		stopMainTimer();
		exitByTimer();
		m_pDownloadCallback=null;
		m_pDownloadHandler=null;
	}

    /**
     * Although this is an instance method, it clears the static fields and so unregisters them for
     * every instance.
     */
    public void stop() {
        m_pDownloadCallback = null;
        m_pDownloadHandler = null;
    }

	/**
	 * Runs nativeExit once on a new Timer thread after 500 ms, logs any exception, then cancels
	 * the timer so its thread ends.
	 */
	public static void exitByTimer() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					nativeExit();
				} catch (Exception e) {
					Log.e(TAG, "nativeExit error:" + e.getMessage());
				}
				timer.cancel();
			}
		}, 500);
	}

	public static native void nativeExit();

	public static native void nativeInit(String path); //init ; 
	public static native void nativeTimerMainHandle(); //timer handle ; 
	public static native void nativeCmdEventHandle(); // ui cmd event executed ; 

	public static native void nativeFileCat(String src, String dst);
	public static native long nativeLoadData(String url, String msg);
	public static native void nativeStopAll();
	public static native void nativeStop(long loadId);
	public static native void nativeAddHost(String domain, String host, long port);
	public static native long nativeLoadEx(String url, String post, String name, String savePath, long startPos, long datalength);
	public static native void nativeLoadEventHandle();
	public static native void nativeRegisterNotifyParam(long loadId, int statsMask);
}
