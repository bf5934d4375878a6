/*
 * Holds one byte range of a split download and finds a block in a list by its native load id.
 */
package com.peltavel.downloader.pkg;

import com.peltavel.downloader.DownloadInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadBlock extends DownloadInfo
{

    // state: start=1, ok=2, fail=3
    public int index;//index,0 to n
    public int uri;//uri, childid
    public long blockSize;//size of this block
    public boolean checked;
    public int state;
    public long fileSize;

    /**
     * Scans the list in order and returns the first block whose id equals the given one; a null or
     * empty list, or no match, gives null.
     */
    public static DownloadBlock getById(java.util.List<DownloadBlock> infos, long id)
    {
        if (infos == null || infos.size() == 0)
        {
            return null;
        }
        Iterator<DownloadBlock> it = infos.iterator();
        while (it.hasNext())
        {
            DownloadBlock info = it.next();
            if (info.id == id)
            {
                return info;
            }
        }
        return null;
    }
}
