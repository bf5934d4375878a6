/*
 * Describes one load request (URL, post body, resume range, target file and id) and carries its
 * result bytes and the handler that receives its status messages.
 */
package com.peltavel.downloader;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadInfo {
    public static final int LOAD_NONE	= 0;
    public static final int LOAD_START	= 1;
	public static final int LOAD_OK	= 2;
	public static final int LOAD_FAIL	= 3;
	
	public String post;
	public String url;
	public long startpoint;		//断点续传的起始点
	public long endpoint;   //断点续传的结束点
	public String saveFile;	//文件保存的名称
	public long id;

    public DownloadUIHandler uiHandler;
	public byte[] resultData;
	public String name;		//下载的文件名

	/**
	 * Linear scan that returns the first entry whose id equals key; a null list, an empty list or
	 * no match all give null.
	 */
	public static DownloadInfo getById(ArrayList<DownloadInfo> reqList, long key) {
		if (reqList == null || reqList.size() == 0) return null;
		Iterator<DownloadInfo> it = reqList.iterator();
		while (it.hasNext()) {
			DownloadInfo ci = it.next();
			if (ci.id == key) {
				return ci;
			}
		}
		return null;
	}

	public void stop() {
		if (uiHandler != null) {
			uiHandler.stop();
		}
	}
}
