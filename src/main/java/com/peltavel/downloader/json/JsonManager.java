/*
 * Owns the loader thread, its handler, the JNI helper and the request list, and keeps the latest
 * constructed instance in a static field used by loadTask. A request is added to the list and then
 * sent to the handler thread, which starts the native load; the callback shares the same list and
 * delivers the results. stop unregisters the helper, drops queued messages, clears the static
 * instance, stops each request's UI handler, empties the list and quits the thread's looper.
 */
package com.peltavel.downloader.json;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.peltavel.downloader.DownloadInfo;
import com.peltavel.downloader.IHandler;
import com.peltavel.downloader.JniHelper;
import com.peltavel.downloader.utils.FileHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class JsonManager {
    private static final String TAG = JsonManager.class.getSimpleName();
    private ArrayList<DownloadInfo> m_reqDownloadInfoList= new ArrayList<DownloadInfo>();
    public JniHelper mJniHelper=null;
    public JsonHandler mHandler=null;
    public HandlerThread mThread=null;
    private static JsonManager mJsonManager=null;

    public JsonManager(Context context, String app_name) {
        mJsonManager=this;
        FileHelper.initPath(context, app_name);

        mThread = new HandlerThread( "Applications.rel.loader");
        mThread.start();
        mHandler = new JsonHandler(mThread);
        mJniHelper = new JniHelper(mHandler, new JsonCallback(m_reqDownloadInfoList));
    }

    public static JsonManager instance() {
        return mJsonManager;
    }

    public static void loadTask(DownloadInfo info) {
        if (mJsonManager != null) {
            mJsonManager.addLoadTask(info);
        }
    }

    /**
     * The request goes into the list before the message is sent, so it is already present when the
     * callback looks it up by the id that the handler thread assigns.
     */
    public void addLoadTask(DownloadInfo info) {
        m_reqDownloadInfoList.add(info);
        Message mm = new Message();
        mm.what = IHandler.MSG_LOAD_ADD;
        mm.obj = info;
        mHandler.sendMessage(mm);
    }

    public void clearLoadTask() {
        if (m_reqDownloadInfoList!= null && m_reqDownloadInfoList.size() > 0) {
            Iterator<DownloadInfo> it = m_reqDownloadInfoList.iterator();
            while (it.hasNext()) {
                DownloadInfo info = it.next();
                info.stop();
            }
            m_reqDownloadInfoList.clear();
        }
    }

    /**
     * After this call mHandler and mThread are null, so this instance cannot queue further loads.
     */
    public void stop() {
        mJniHelper.stop();
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mJsonManager = null;
        clearLoadTask();
        try {
            mThread.getLooper().quit();
            mThread = null;
        } catch (Exception e) {
            Log.e(TAG, "thread quit error:" + e.getMessage());
        }
        System.gc();
    }
}
