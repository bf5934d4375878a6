/*
 * Background service that on creation makes the save folder, builds a DownloadManager, registers
 * one package through initDownloadDB and starts it as id 0. TestDownloadProcess receives the state
 * messages and forwards a fixed text for each state to RelDownloader.sendMessage. onDestroy stops
 * the manager, which closes its thread and database.
 */
package com.peltavel.downloader.pkg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.peltavel.downloader.DownloadUIHandler;
import com.peltavel.downloader.RelDownloader;

import java.io.File;
import java.util.ArrayList;

public class DownloaderService extends Service {
	private static final String TAG = DownloaderService.class.getSimpleName();
	public static final String ACTION = "com.peltavel.downloader.pkg.DownloaderService";
	
	DownloadManager m_pDwonloadManager;
	DownloadUIHandler m_pDownloadProcess;
	
	private Activity mActivity = null;
	
	/**
	 * Parallel lists: position i of each describes the same package, and that position becomes the
	 * package's download id.
	 */
	ArrayList<String> pkgUrlList = new ArrayList<String>();
	ArrayList<String> pkgNameList = new ArrayList<String>();
	ArrayList<Integer> pkgSizeList = new ArrayList<Integer>();

	public DownloaderService() {
		//test config
		Log.d(TAG, "TimerService");

		pkgUrlList.add("http://res.downloads.example/download.php?type=android&file=chapter00");
		pkgNameList.add("chapter00.pkg");
		pkgSizeList.add(155204074);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate'd start");
		File saveFolder = new File("/sdcard/rel");
		if(!saveFolder.exists())
			saveFolder.mkdirs();
		// The path ends with "/" because the manager appends each file name to it directly.
		m_pDwonloadManager = new DownloadManager(this,"/sdcard/rel/");
		m_pDwonloadManager.initDownloadDB(pkgUrlList,pkgNameList,pkgSizeList);
		m_pDownloadProcess = new TestDownloadProcess();
		// Id 0 exists only because initDownloadDB has just registered the first list entry;
		// starting before that would find nothing.
		m_pDwonloadManager.startDwonload(0,m_pDownloadProcess);
		Log.d(TAG, "onCreate'd end");
	}

	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		Log.d(TAG, "onStart'd");

		// Asks the system to restart the service if its process is killed, without a guarantee
		// that onStartCommand is called again.
		return START_STICKY_COMPATIBILITY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "onDestroy'd");
		m_pDwonloadManager.stop();
	}
	
	/**
	 * Binding is not supported; any bind attempt throws.
	 */
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	class TestDownloadProcess extends DownloadUIHandler
	{
		public TestDownloadProcess()
		{
		}
		
		@Override
	    public void handleMessage(Message msg) 
		{
			int percent = 0;
	        switch (msg.what) 
	        {
	        case LOAD_START:
	        	RelDownloader.sendMessage("下载开始");
	            break;
			case LOAD_OK:
				RelDownloader.sendMessage("下载成功");
	            break;
			case LOAD_FAIL:
				RelDownloader.sendMessage("下载失败,has block fail");
	            break;
			case FILE_OK:
				RelDownloader.sendMessage("文件效验成功");
	            break;
			case FILE_FAIL:
				RelDownloader.sendMessage("文件效验失败");
	            break;
			case LOAD_PROCESSING:
				// For progress messages, obj carries the percentage, which is parsed from its text
				// form.
				percent = Integer.parseInt(msg.obj.toString());
				RelDownloader.sendMessage("下载进度:"+percent+"%");
	            break;
	            
	        }
		}
	}
}
