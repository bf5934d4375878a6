/*
 * Runs the download engine on the manager's worker thread: a timer posts a message every 10 ms
 * that pumps native load events, MSG_LOAD_ADD starts a native range load for each block of a job,
 * and MSG_CAT_ADD merges finished block files on an AsyncTask. Jobs are found through the manager
 * by the integer id in the message object.
 */
package com.peltavel.downloader.pkg;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.peltavel.downloader.DownloadInfo;
import com.peltavel.downloader.DownloadUIHandler;
import com.peltavel.downloader.IHandler;
import com.peltavel.downloader.JniHelper;
import com.peltavel.downloader.utils.FileHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadHandler extends Handler implements IHandler
{	
	private static final String TAG = DownloadHandler.class.getSimpleName();
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private DownloadManager mgr = null;

	public DownloadHandler(DownloadManager m)
	{
	    // Messages are handled on the manager's thread, so native timer handling and load starts
	    // run there.
	    super(m.mThread.getLooper());
		this.mgr = m;
	}

	public void sendMessageDelayed(int msgType, int uri, long milisec)
	{
		Message msg = new Message();
		msg.what = msgType;
		// The uri is boxed as an Integer; handleMessage reads it back through toString and
		// Integer.parseInt.
		msg.obj = uri;
		this.sendMessageDelayed(msg, milisec);
	}

	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_LOAD_EVENT_HANDLE://timer jni
			JniHelper.nativeTimerMainHandle();
			break;
		case MSG_LOAD_ADD://start block loads
			if (msg.obj != null)
			{
    			DownloadBlocks mInfo = mgr.getDownloadInfo(Integer.parseInt(msg.obj.toString()));
    			int blockCount = mInfo.Count();
    			if (blockCount > 0)
    			{
    			    ArrayList<DownloadBlock> tmpBlocks = mInfo.getBlocks();
    			    for (int i = 0; i < blockCount ; i++)
    			    {//add block load
    			        Log.i(TAG, tmpBlocks.get(i).saveFile+" : startpoint:"+tmpBlocks.get(i).startpoint + 
    			                " fileSize :" + tmpBlocks.get(i).fileSize + " endpoint :" + tmpBlocks.get(i).endpoint
    			                + " startpoint+fileSize: "+(tmpBlocks.get(i).startpoint+tmpBlocks.get(i).fileSize) );
    			        // Blocks marked checked are skipped and keep their current load id and
    			        // state.
    			        if (tmpBlocks.get(i).checked)
                        {
    			            continue;
                        }
    			        addLoadTask(mInfo, tmpBlocks.get(i));
    			    }
    			}
			}
			break;
		case MSG_CAT_ADD://merge block files
			if (msg.obj != null)
            {
                DownloadBlocks di = mgr.getDownloadInfo(Integer.parseInt(msg.obj.toString()));
                // A merge already running for this job is cancelled with interrupt before the new
                // task replaces it; m_bRunning is set inside the task, so one not yet started is
                // not cancelled here.
                if (di.m_bRunning && di.task != null && di.task.getStatus() != AsyncTask.Status.FINISHED)
                {
                    di.task.cancel(true);
                    di.task = null;
                }
                CatFileTask task = new CatFileTask();
                di.task = task;
                task.execute(di);
            }
			break;
		default:
			break;
		}
	}

	/**
	 * The returned native id is stored on the block, and callbacks map events back to the block
	 * through it. The range starts after bytes already saved: startpoint 20 MB with 5 MB saved
	 * asks from 25 MB to endpoint.
	 */
	public static boolean addLoadTask(DownloadBlocks mInfo, DownloadBlock blocklet)
	{
        //resume from the bytes already loaded in this block
        blocklet.id = JniHelper.nativeLoadEx(blocklet.saveFile, mInfo.getUrl(), null,
                blocklet.saveFile,
                blocklet.startpoint + blocklet.fileSize,
                blocklet.endpoint);

        // A non-positive id means the load did not start; job failure is reported only once every
        // block has ended, otherwise this only logs.
        if (blocklet.id <= 0)
        {
            //error
            blocklet.state = DownloadInfo.LOAD_FAIL;
            if (mInfo.isEnd())
            {
                Log.d(TAG, "add error:"+blocklet.id);
                mInfo.notifyInfoStateChange(DownloadUIHandler.LOAD_FAIL);
            }
            else
            {
                Log.d(TAG, "add BLOCK error:"+blocklet.id);
            }
            return false;
        }
        return true;
	}

	/**
	 * First run after 100 ms, then every 10 ms; scheduling the same TimerTask twice throws
	 * IllegalStateException, so stopLoadTimer must run before calling this again.
	 */
	public void startLoadTimer()
	{
		Log.d(TAG, "Repeat Timer->AsyncTask->Thread 1,2,3...");		        
        if (mTimer == null)
        {
            mTimer = new Timer();
        }
        if (mTimerTask == null)
        {
            mTimerTask = new TimerTask()
            {
                public void run()
                {
                    DownloadHandler.this.sendEmptyMessage(MSG_LOAD_EVENT_HANDLE);
                }
            };
        }
        mTimer.schedule(mTimerTask, 100, 10);
	}

	/**
	 * Both are nulled because a cancelled Timer or TimerTask cannot be reused; the next start
	 * builds new ones.
	 */
	public void stopLoadTimer()
	{
		Log.d(TAG, "stop Timer->canle AsyncTask->join Thread 1,2,3...");
	    if (mTimerTask != null)
	    {
	    	mTimerTask.cancel();
	    	mTimerTask = null;
	    }
	    if (mTimer != null)
	    {
	    	mTimer.cancel();
	    	mTimer = null;
	    }
	}

	public class CatFileTask extends AsyncTask<DownloadBlocks, String, DownloadBlocks>
	{
	    DownloadBlocks mInfo = null;
	    
	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	    }
	    
	    @Override
	    protected DownloadBlocks doInBackground(DownloadBlocks... url)
	    {
	        int catIndx = 0;
	        mInfo = url[0];
	        try
	        {
	            mInfo.m_bRunning = true;
	            int count = mInfo.Count();
	            // Block files are appended to the final file in list order with progress per
	            // block, so 4 blocks report 25, 50, 75 and 100; they are deleted only after every
	            // append returns.
	            if (count > 1)
                {
                    Log.d(TAG, "catfile start");
                    ArrayList<DownloadBlock> blocks = mInfo.getBlocks();
                    for (int i = 0; i < count; i++)
                    {
                        JniHelper.nativeFileCat(mInfo.getSaveFile(), blocks.get(i).saveFile);
                        catIndx++;
                        mInfo.notifyInfoProcessChange(catIndx*100/(count));
                    }
                    //ok clear tmp files
                    for (int i = 0 ; i < count ; i++)
                    {
                        FileHelper.deleteFile(blocks.get(i).saveFile);
                    }
                }
                else if (count == 1)
                {
                    // A single block's file becomes the final file by rename; with zero blocks
                    // neither branch runs and FILE_OK is still sent.
                    Log.d(TAG, "rename start");
                    //one block rename
                    FileHelper.renamefile(mInfo.getBlocks().get(0).saveFile, mInfo.getSaveFile());
                }
	            Log.d(TAG, "catfile/rename end");
	            mInfo.notifyInfoStateChange(DownloadUIHandler.FILE_OK);
	            mInfo.m_bRunning = false;
	        }
	        catch (Exception e)
	        {
	            // Cleanup goes through publishProgress so block files are deleted and FILE_FAIL is
	            // reported in onProgressUpdate.
	            Log.d(TAG, "CatFileTask Exception:"+e.getMessage());

                //del exist file for fail
                publishProgress("error");

                mInfo.m_bRunning = false;
	        }
	        return url[0];
	    }

	    public void onProgressUpdate(String... values)
	    {
	        Log.d(TAG, "onProgressUpdate:"+values[0]);
	        String code = values[0];
	        if (code.equals("error"))
            {
	        	//error
	        	int count = mInfo.Count();
	            for (int i = 0 ; i < count ; i++)
	            {
	                FileHelper.deleteFile(mInfo.getBlocks().get(i).saveFile);
	            }
	            
	            mInfo.notifyInfoStateChange(DownloadUIHandler.FILE_FAIL);
	        	return;
            }
	    }
	    
	    protected void onPostExecute(DownloadBlocks chapterno)
	    {
	    	Log.d(TAG, "onPostExecute");
	    }

		/**
		 * Clears the running flag for a cancelled task so a later merge request does not treat it
		 * as running.
		 */
		@Override
		protected void onCancelled()
		{
			mInfo.m_bRunning = false;
			super.onCancelled();
		}
	    
	}
}
