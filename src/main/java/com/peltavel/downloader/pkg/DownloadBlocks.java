/*
 * Splits one download into byte-range blocks, each saved to its own file named saveFile plus the
 * block index. Native load events update each block's state and byte count, and the is* methods
 * combine those states into answers for the whole job. State and progress changes go to the UI
 * handler, which only the first constructor stores; the others need setCallback before anything is
 * reported.
 */
package com.peltavel.downloader.pkg;

import android.os.AsyncTask;
import android.util.Log;

import com.peltavel.downloader.DownloadInfo;
import com.peltavel.downloader.DownloadUIHandler;
import com.peltavel.downloader.JniHelper;

import java.util.ArrayList;

public class DownloadBlocks extends DownloadInfo
{
    private static final String TAG = DownloadBlocks.class.getSimpleName();

    // 20MB.
    public static final long BLOCK_SIZE = 20*1024*1024;

    private ArrayList<DownloadBlock> blocks;
    private int bid;//download id
    /**
     * While true, getById resolves load ids to blocks; clear sets it false so later native events
     * find nothing.
     */
    public boolean start = true;
    public boolean checked;
    public boolean m_bRunning = false;
    public AsyncTask task;
    private long totalSize;
    private int state;

    /**
     * Running sum of every length passed to addBlockSize, divided by totalSize to get the percent
     * shown.
     */
    public long currTotalBlockSize;//total block size that is loading

    /**
     * With blockSize 0 the end-of-load check accepts whatever length the block received, and with
     * totalSize 0 progress is reported as 0.
     */
    public DownloadBlocks(int childId, String url, String saveFile, DownloadUIHandler handler)
    {
        //init one block; the total size is not known, so blockSize stays 0
        bid = childId;
        this.url = url;
        this.saveFile = saveFile;
        this.uiHandler = handler;
        blocks = new ArrayList<DownloadBlock>();
        DownloadBlock info = new DownloadBlock();
        info.blockSize = totalSize;
        info.uri = childId;
        info.saveFile = saveFile + Integer.toString(0);
        blocks.add(info);
    }

    public DownloadBlocks(int childId, String url, String saveFile, long totalSize, long blockSize)
    {
        //init blocks with block size, total size, if blocksize > totalsize then set 1 block
        if (blockSize > totalSize)
        {
            blockSize = totalSize;
        }
        // Both sizes must be positive after the clamp: a totalSize of 0 makes blockSize 0 and this
        // modulo throws ArithmeticException. Example: 50 MB in 20 MB blocks leaves 10 MB, so count
        // is 3.
        boolean isRemainder = (totalSize % blockSize) > 0;
        int count = isRemainder ?
                (int) (totalSize / blockSize) + 1 :
                (int) (totalSize / blockSize);
        blocks = new ArrayList<DownloadBlock>();
        int i = 0;
        // Full blocks are built first and a shorter last block afterwards, so for 50 MB the loop
        // makes [0, 20MB-1] and [20MB, 40MB-1], then the tail block covers [40MB, 50MB-1] with
        // blockSize 10 MB.
        int size = isRemainder ? count - 1 : count;
        for (; i < size; i++)
        {
            DownloadBlock info = new DownloadBlock();
            info.uri = childId;
            info.saveFile = saveFile + Integer.toString(i);
            info.index = i;
            info.startpoint = (0 + i * blockSize);
            info.endpoint = (0 + (i + 1) * blockSize - 1);
            info.blockSize = blockSize;
            Log.d(TAG, "i = " + i + ";start = " + info.startpoint + ";end = " + info.endpoint);

            blocks.add(info);
        }
        if (isRemainder)
        {
            DownloadBlock info = new DownloadBlock();
            info.uri = childId;
            info.saveFile = saveFile + Integer.toString(i);
            info.index = i;
            info.startpoint = (0 + i * blockSize);
            info.endpoint = (totalSize - 1);
            info.blockSize = info.endpoint - info.startpoint + 1;
            Log.d(TAG, "i = " + i + ";start = " + info.startpoint + ";end = " + info.endpoint);

            blocks.add(info);
        }
        this.bid = childId;
        this.url = url;
        this.saveFile = saveFile;
        this.totalSize = totalSize;
    }


    public DownloadBlocks(int childId, String url, String saveFile, long totalSize)
    {
        //init one block with full size
        this.bid = childId;
        this.url = url;
        this.saveFile = saveFile;
        this.totalSize = totalSize;

        blocks = new ArrayList<DownloadBlock>();
        DownloadBlock info = new DownloadBlock();
        info.blockSize = totalSize;
        info.uri = childId;
        info.saveFile = saveFile + Integer.toString(0);
        blocks.add(info);
    }

    public DownloadBlocks(int id, int childId, long chapterSize)
    {
        
    }

    public int getState()
    {
        return this.state;
    }

    public void setCallback(DownloadUIHandler callback)
    {
        uiHandler = callback;
    }

    public static String getUrlById(int bookId)
    {
        return "";
    }

    public ArrayList<DownloadBlock> getBlocks()
    {
        return blocks;
    }

    /**
     * Returns null unless the job is started, the id is positive and a save file is set, so events
     * after clear or for an unassigned id are dropped.
     */
    public static DownloadBlock getById(DownloadBlocks info, long id)
    {
        if (info.start && id > 0 && info.getSaveFile() != null)
        {
            return DownloadBlock.getById(info.blocks, id);
        }
        return null;
    }

    /**
     * The per-block count is where addLoadTask resumes and what the exit check compares to
     * blockSize; the job total feeds the percent.
     */
    public void addBlockSize(DownloadBlock block, long len)
    {
        block.fileSize += len;
        currTotalBlockSize += len;
    }

    /**
     * Gives 0 when blocks is null, as the (id, childId, chapterSize) constructor leaves it.
     */
    public int Count()
    {
        return blocks != null? blocks.size() : 0;
    }

    @Override
    public void stop()
    {
        super.stop();
        //stop block
        int i = 0;
        int count = Count();
        for (; i < count;  i++)
        {
            JniHelper.nativeStop(blocks.get(i).id);
        }
    }

    /**
     * Drops the UI handler and cancels an unfinished merge task; native loads keep running, which
     * only stop ends.
     */
    public void clear()
    {
        start = false;
        if (uiHandler != null)
        {
            uiHandler.stop();
            uiHandler = null;
        }

        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
        {
            task.cancel(true);
            task = null;
        }
    }

    public boolean isStart()
    {
        int flg = 0;
        int i = 0;
        int count = Count();
        if (count > 0)
        {
            for (; i < count; i++)
            {
                flg += blocks.get(i).state == LOAD_START ? 1 : 0;
            }
        }

        return flg == count;
    }

    /**
     * True when every block is LOAD_OK; with no blocks both counts are 0, so this and the other
     * is* checks return true.
     */
    public boolean isOk()
    {
        int flg = 0;
        int i = 0;
        int count = Count();
        if (count > 0)
        {
            for (; i < count; i++)
            {
                flg += blocks.get(i).state == LOAD_OK ? 1 : 0;
            }
        }

        return flg == count;
    }

    /**
     * A block counts as ended once its state is above LOAD_START, whether it succeeded or failed.
     */
    public boolean isEnd()
    {
        int flg = 0;
        int i = 0;
        int count = Count();
        if (count > 0)
        {
            for (; i < count; i++)
            {
                flg += blocks.get(i).state > LOAD_START ? 1 : 0;
            }
        }

        return flg == count;
    }

    /**
     * Blocks in any other state count for neither side. Example: with 4 blocks, 2 failed, 1
     * running and 1 ok, 2 > 1 gives true.
     */
    public boolean isFailOver()
    {
        int flg = 0;
        int i = 0;
        int count = Count();

        if (count > 0)
        {
            for (; i < count; i++)
            {
                flg += blocks.get(i).state == LOAD_START ? 1 : 0;
            }
        }

        // failed blocks outnumber running blocks
        int flg2 = 0;
        i = 0;
        if (count > 0)
        {
            for (; i < count; i++)
            {
                flg2 += blocks.get(i).state == LOAD_FAIL ? 1 : 0;
            }
        }

        return flg2 > flg;
    }

    /**
     * Sends only when the state changes, so several blocks reporting the same failure make one UI
     * message; the state is stored even with no handler.
     */
    public void notifyInfoStateChange(int state)
    {
        if (this.state != state)
        {
            this.state = state;
            if (this.uiHandler != null)
            {
                this.uiHandler.sendMessage(state);
            }
        }
    }

    /**
     * Sends on every call without comparing to the last value, passing the percent as a string.
     */
    public void notifyInfoProcessChange(int process)
    {
        if (this.uiHandler != null)
        {
            this.uiHandler.sendMessage(DownloadUIHandler.LOAD_PROCESSING, process + "");
        }
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getSaveFile()
    {
        return saveFile;
    }

    public void setSaveFile(String saveFile)
    {
        this.saveFile = saveFile;
    }

    public int getId()
    {
        return bid;
    }

    public void setId(int id)
    {
        this.bid = id;
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }

    /**
     * Skips notification, so a later notify with this same value sends nothing.
     */
    public void setState(int state)
    {
        this.state = state;
    }
}
