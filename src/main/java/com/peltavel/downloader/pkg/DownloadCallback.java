package com.peltavel.downloader.pkg;

import android.util.Log;

import com.peltavel.downloader.DownloadInfo;
import com.peltavel.downloader.DownloadUIHandler;
import com.peltavel.downloader.ICallback;

import java.util.ArrayList;

public class DownloadCallback implements ICallback 
{
	private static final String TAG = DownloadCallback.class.getSimpleName();
	//save download handle info for event call back data.
	private ArrayList<DownloadBlocks> m_reqDownloadInfoList = null;
	private DownloadManager mgr = null;

	public DownloadCallback(DownloadManager m, ArrayList<DownloadBlocks> list) 
	{
		this.mgr = m;
		m_reqDownloadInfoList = list;
	}

	public void processData(int state, long loadId, String url, byte[] cache, long cacheSize)
	{
	}

	public void processFile(int code, long bid, String filename)
	{
	}

	/**
	 * Routes a native event to the block whose id matches, across all downloads. Events for
	 * unknown ids are ignored.
	 */
	public void process(long id, String url, int type, String fileOrUrl, byte[] cache, long cacheSize, long curSaveDataLength, long loadDataTotalLength)
	{
        if (m_reqDownloadInfoList == null || m_reqDownloadInfoList.size() <= 0)
        {
            return;
        }
        DownloadBlocks info = null;
        DownloadBlock block = null;
        // When a match is found, info is left pointing at the download that owns the block.
        for (DownloadBlocks duinfo : m_reqDownloadInfoList)
        {//req url exist?
            info = duinfo;
            block = DownloadBlocks.getById(info, id);
            if (block != null)
            {
                break;
            }
            block = null;
        }
        if (block == null)
        {
            return;
        }
        switch (type)
        {
        case REL_LOAD_STATE_START://started
            {
                block.state = DownloadInfo.LOAD_START;
                // Only the first started block moves the download from state 0 to 1. Later starts
                // change nothing at download level.
                if (info.getState() == 0)
                {
                    info.notifyInfoStateChange(DownloadUIHandler.LOAD_START);
                }
            }
            break;
        case REL_LOAD_STATE_SAVEING://progress
            {
                info.addBlockSize(block, cacheSize);
                if (info.getTotalSize() > 0)
                {
                    // The multiply happens in long before dividing. Example: 31457280 of 52428800
                    // bytes gives 60.
                    int percent = (int) (info.currTotalBlockSize * 100 / info.getTotalSize());
                    info.notifyInfoProcessChange(percent);
                }
                else
                {
                    info.notifyInfoProcessChange(0);
                }
            }
            break;
        case REL_LOAD_STATE_SUCCESS://block succeeded
            {
                block.state = DownloadInfo.LOAD_OK;
                // When all blocks are ok, success is reported and the merge is requested. When all
                // have ended but some failed, failure is reported.
                if (info.isOk())
                {
                    //call notify ok ui
                    info.notifyInfoStateChange(DownloadUIHandler.LOAD_OK);
                    //ok then merge the block files to one.
                    Log.d(TAG, "cat/rename file unzip file");
                    mgr.startCatFile(info.getId());
                }
                else
                {
                    if (info.isEnd())
                    {
                        Log.d(TAG, "b fail");
                        //call notify fail ui
                        info.notifyInfoStateChange(DownloadUIHandler.LOAD_FAIL);
                    }
                    else
                    {
                        Log.d(TAG, "LOAD BLOCK OK");
                    }
                }
            }
            break;
        case REL_LOAD_STATE_FAIL://block failed
            {
                block.state = DownloadInfo.LOAD_FAIL;
                // Failure is reported once every block has ended. Before that, all block loads are
                // stopped early if failures outnumber running blocks.
                if (info.isEnd())
                {
                    //all blocks ended
                    Log.d(TAG, "a fail");
                    //call notify ui
                    info.notifyInfoStateChange(DownloadUIHandler.LOAD_FAIL);
                }
                else
                {
                    Log.d(TAG, "LOAD BLOCK FAIL");
                    //block fail;
                    if (info.isFailOver())
                    {
                        //prevent call each block;
                        info.stop();
                    }
                }
            }
            break;
        case REL_LOAD_STATE_INTERRUPT_EXITING://block ended
            {
                // A block of known size is ok only when its received bytes equal that size; one of
                // unknown size (blockSize 0) is ok with what it got. After a resume, fileSize
                // includes bytes from earlier runs.
                if (block.blockSize > 0 && block.fileSize != block.blockSize)
                {
                    //size error
                    block.state = DownloadInfo.LOAD_FAIL;//fail
                }
                else
                {
                    //fileSize == blockSize
                    block.state = DownloadInfo.LOAD_OK;//end
                }
                // Same outcome rules as the success case: merge when all are ok, fail when all
                // have ended without that.
                if (info.isOk())
                {
                    //can merge files.
                    //call notify ok ui
                    info.notifyInfoStateChange(DownloadUIHandler.LOAD_OK);
                    //ok then merge the block files to one.
                    Log.d(TAG, "cat/rename file unzip file");
                    mgr.startCatFile(info.getId());
                }
                else
                {
                    if (info.isEnd())
                    {
                        Log.d(TAG, "b fail");
                        //call notify ui
                        info.notifyInfoStateChange(DownloadUIHandler.LOAD_FAIL);
                    }
                }
            }
            break;
        default:
            break;
        }
	}

}
