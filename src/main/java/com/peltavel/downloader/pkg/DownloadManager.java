/*
 * Runs block-based file downloads and hands the transfer work to a native library. The constructor
 * starts a worker thread, builds the native helper and opens the block database. It then schedules
 * native init (message 2) after timeOut ms on mHandler. Each startDwonload variant finds or
 * registers a DownloadBlocks entry and posts message 0. That message checks the block files on
 * disk and then either reports the file as finished or asks DownloadHandler to download
 * (MSG_LOAD_ADD) or combine (MSG_CAT_ADD). Lookups go through m_reqDownloadInfoList, so an entry
 * must be registered before it is started by id.
 */
package com.peltavel.downloader.pkg;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.peltavel.downloader.DownloadInfo;
import com.peltavel.downloader.DownloadUIHandler;
import com.peltavel.downloader.IHandler;
import com.peltavel.downloader.JniHelper;
import com.peltavel.downloader.utils.FileHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadManager {
	private static final String TAG = DownloadManager.class.getSimpleName();
	static {
		// The static block runs when the class is initialised, so the library is loaded before any
		// JniHelper native call made through this class.
		System.loadLibrary("rel-downloader");
	}
	
	private JniHelper mJniHelper = null;
	
	public DownloadHandler m_pDownloadHandler = null;
	public HandlerThread mThread = null;
	/**
	 * Registry that all lookups by id scan, and the same list instance is handed to
	 * DownloadCallback. initDownloadDB gives ids 0..n-1 and the URL variant gives 10000+size.
	 */
	public ArrayList<DownloadBlocks> m_reqDownloadInfoList = new ArrayList<DownloadBlocks>();
	
	public DownloadsDB db = null;
	public String filePath = null;
	
	Handler mHandler = null;
	/**
	 * Delay in ms before native init; start requests posted before init use timeOut + 100 = 600
	 * ms, so they run after the 500 ms init message.
	 */
	public static final long timeOut = 500;
	/**
	 * Set by message 2 once native init has run; it chooses the 50 ms or 600 ms start delay and is
	 * reset by stop().
	 */
	private boolean init = false;
	
	/**
	 * Creates no thread, handlers, native helper or database, so the methods that use them need
	 * the other constructor.
	 */
	public DownloadManager() {

	}
	public DownloadManager(Context mContext,String mFilePath) {

		// The no-argument Handler binds to the Looper of the thread running this constructor, so
		// messages 0-2 are handled on that thread.
		mHandler = new MessageHandler();
		mThread = new HandlerThread("Applications.rel.loader");
		mThread.start();
		m_pDownloadHandler = new DownloadHandler(this);
		mJniHelper = new JniHelper(m_pDownloadHandler,new DownloadCallback(this,m_reqDownloadInfoList));
		db = DownloadsDB.getDB(mContext);
		filePath = mFilePath;
		// native init runs after a short delay
		mHandler.sendEmptyMessageDelayed(2,timeOut); 
	}
	
	public void AddHost(String host,String ip,long port){
		mJniHelper.nativeAddHost(host,ip,port);
	}
	
	/**
	 * Order matters: native exit first, then pending messages are dropped, each download is
	 * stopped and cleared, the thread quits and the DB closes. After this, mHandler and
	 * m_pDownloadHandler are null, so the instance cannot start new work.
	 */
	public void stop() {
		mJniHelper.Exit();
		
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;

		if (m_reqDownloadInfoList != null) {
			for (Iterator<DownloadBlocks> it = m_reqDownloadInfoList
					.iterator(); it.hasNext();) {
				DownloadBlocks down = it.next();
				down.stop();
				down.clear();
			}
			
			m_reqDownloadInfoList.clear();
		}

		m_pDownloadHandler.removeCallbacksAndMessages(null);
		m_pDownloadHandler = null;
		
		try {
			// getLooper returns null when the thread is not alive; the resulting exception is
			// logged instead of thrown.
			mThread.getLooper().quit();
			mThread = null;
		} catch (Exception ex) {
			Log.e(TAG,"thread quit error:" + ex.getMessage());
		}
		db.close();
		init = false;
		System.gc();
	}

	/**
	 * The entry is added and then looked up by id, so if an earlier entry has the same id, the
	 * earlier one is the one started.
	 */
	public void startDwonload(DownloadBlocks downInfo,DownloadUIHandler uiHandler) {

		m_reqDownloadInfoList.add(downInfo);
		startDwonload(downInfo.getId(),uiHandler);
	}

	/**
	 * Linear scan that returns the first entry with a matching id, or null.
	 */
	public DownloadBlocks getDownloadInfo(int id) {
		if (m_reqDownloadInfoList != null) {
			for (Iterator<DownloadBlocks> it = m_reqDownloadInfoList
					.iterator(); it.hasNext();) {
				DownloadBlocks down = it.next();
				if (down.getId() == id) {
					return down;
				}
			}
		}
		return null;
	}
	
	public void startDwonload(String url, String saveFile,DownloadUIHandler uiHandler) {
		if (m_reqDownloadInfoList != null) {
			// The id is 10000 plus the current count, e.g. 3 registered entries give id 10003,
			// which stays clear of the 0-based ids from initDownloadDB.
			DownloadBlocks dInfo = new DownloadBlocks(10000 + m_reqDownloadInfoList.size(), url, saveFile, uiHandler);
			if (dInfo != null) {
				if (uiHandler != null) {
					dInfo.setCallback(uiHandler);
				}
				startDwonload(dInfo,uiHandler);
			}
		}
	}
	
	public void startDwonload(int id,DownloadUIHandler uiHandler) {
		DownloadBlocks downInfo = getDownloadInfo(id);
		if (downInfo != null) {
			if (uiHandler != null) {
				downInfo.setCallback(uiHandler);
			}

			Message msg = new Message();
			msg.what = 0;
			msg.obj = downInfo;

			if (init == true) {
				mHandler.sendMessageDelayed(msg, 50);
			} else {
				// wait until the delayed native init has run
				mHandler.sendMessageDelayed(msg, timeOut + 100);
			}
		}
	}
	
	public void startCatFile(int id){
		Message msg = new Message();
		msg.what = 1;
		msg.obj = id;
		mHandler.sendMessageDelayed(msg, 100);
	}
	
	/**
	 * The three lists are parallel and the loop runs over fileSizeList, so the other two need at
	 * least as many entries. Each entry's id is its position, and its save path is filePath +
	 * name, so filePath must end with a separator. Every block is upserted into the DB.
	 */
	public void initDownloadDB(ArrayList<String> fileUrlList, ArrayList<String> fileNameList,ArrayList<Integer> fileSizeList){
		if (m_reqDownloadInfoList != null) {
			int fileListSize = fileSizeList.size();
			for(int i=0;i < fileListSize;i++){
				DownloadBlocks dInfo = new DownloadBlocks(i, fileUrlList.get(i), filePath + fileNameList.get(i),fileSizeList.get(i),DownloadBlocks.BLOCK_SIZE);
				m_reqDownloadInfoList.add(dInfo);
				// store block info in DB
				int blocks = dInfo.Count();
				if(blocks > 0){
					ArrayList<DownloadBlock> mBlocks = dInfo.getBlocks();
					for (int k = 0; k < blocks; k++ ){
						db.updateDownload(mBlocks.get(k));
					}
				}
			}
		}
	}
	
	/**
	 * Compares a block file's size on disk with its expected size. Example with blockSize 1000: a
	 * 1000-byte file is LOAD_OK and adds 1000 to the total; 400 bytes adds 400 and stays
	 * LOAD_NONE; 1200 bytes is deleted and adds 0. A blockSize of 0 never counts as complete.
	 */
	private boolean checkDownloadFileBlock(DownloadBlocks dInfo,
			DownloadBlock fInfo) {
		fInfo.fileSize = FileHelper.getFileSize(fInfo.saveFile);
		
		if (fInfo.fileSize == fInfo.blockSize) {
			if(fInfo.blockSize > 0){
				fInfo.state = DownloadInfo.LOAD_OK;
				dInfo.currTotalBlockSize += fInfo.fileSize;
				
				fInfo.checked = true;
				return true;
			}
		}

		if(fInfo.fileSize > fInfo.blockSize){
			fInfo.fileSize = 0;
			FileHelper.deleteFile(fInfo.saveFile);
		}
		
		fInfo.state = DownloadInfo.LOAD_NONE;
		dInfo.currTotalBlockSize += fInfo.fileSize;
		fInfo.checked = false;
		return false;
	}

	/**
	 * Recomputes currTotalBlockSize from zero and marks the entry checked only when every block
	 * passes; with zero blocks, 0 == 0 gives true.
	 */
	private boolean checkDownloadInfo(DownloadBlocks dInfo) {
		boolean chb = true;
		
		dInfo.setState(DownloadUIHandler.LOAD_NONE);
		dInfo.currTotalBlockSize = 0L;
		int blocks = dInfo.Count();
		int setblocks = 0;
		for (int i = 0; i < blocks; i++ ){
			DownloadBlock fInfo = dInfo.getBlocks().get(i);
			chb = checkDownloadFileBlock(dInfo, fInfo);
			if(chb) setblocks+=1;
		}

		dInfo.checked = setblocks==blocks;
		return dInfo.checked;
	}
	
	public boolean checkDownloadInfo(int uri) {
		DownloadBlocks dInfo = getDownloadInfo(uri);
		if( dInfo != null) {
			return checkDownloadInfo(dInfo);
		}
		
		return false;
	}
	
	/**
	 * The entry stays in the registry, so it can still be found and restarted by id.
	 */
	public void stopDownloadInfo(int uri) {
		DownloadBlocks dInfo = getDownloadInfo(uri);
		
		if( dInfo != null) {
			dInfo.stop();
			dInfo.clear();
		}
	}
	
	public boolean checkDownloadInfoAll() {
		return false;
	}

	public void startDownloadInfoAll() {
	}
	
	
	/**
	 * Handles message 0 (start), 1 (combine) and 2 (native init) on the thread that built the
	 * manager.
	 */
	class MessageHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				DownloadBlocks downInfo = (DownloadBlocks) msg.obj;
				if (downInfo != null) {

					downInfo.start = true;
					checkDownloadInfo(downInfo);
					
					// A combined file whose size equals the total size is reported as finished
					// (start, 100%, FILE_OK) without touching the blocks.
					if (downInfo.getTotalSize() > 0
							&& downInfo.getTotalSize() == FileHelper.getFileSize(downInfo.getSaveFile())) {
						downInfo.notifyInfoStateChange(DownloadUIHandler.LOAD_START);
						downInfo.notifyInfoProcessChange(100);
						downInfo.notifyInfoStateChange(DownloadUIHandler.FILE_OK);
					} else {
						
						// Otherwise any combined file is removed. If a block is incomplete,
						// downloading is requested; if all blocks are present, LOAD_OK is reported
						// and combining is requested.
						FileHelper.deleteFile(downInfo.getSaveFile());
						
							if( !downInfo.checked ) {
								
								Log.i(TAG,"start startDwonload");
								m_pDownloadHandler.
									sendMessageDelayed(IHandler.MSG_LOAD_ADD,
											downInfo.getId(), 100);
							} else {
								downInfo.notifyInfoStateChange(DownloadUIHandler.LOAD_START);
								downInfo.notifyInfoProcessChange(100);
								downInfo.notifyInfoStateChange(DownloadUIHandler.LOAD_OK);
								
								m_pDownloadHandler.
										sendMessageDelayed(IHandler.MSG_CAT_ADD, downInfo.getId(), 100);
							}
						}
					}
				}
				break;
			case 1: {
				Log.i(TAG, "cat or rename file");
				// obj is the boxed id from startCatFile, turned back into an int through its text
				// form.
				int id = Integer.parseInt(msg.obj.toString());
				m_pDownloadHandler.sendMessageDelayed(IHandler.MSG_CAT_ADD, id, 100);
				break;
				}
			case 2:{
				Log.i(TAG, "timer to init,wait for when app exit,thread exit has some timer");
				mJniHelper.nativeInit(filePath);
				init = true;
			}
			default:
				break;
			}
		}
		
	}
		
}
