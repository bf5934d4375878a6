/*
 * Receives data results for loads and finds the matching request by load id in the list it shares
 * with the manager. It then forwards success or failure to that request's UI handler. Progress and
 * file reports are ignored.
 */
package com.peltavel.downloader.json;

import com.peltavel.downloader.DownloadInfo;
import com.peltavel.downloader.ICallback;

import java.util.ArrayList;

public class JsonCallback implements ICallback  {
    private ArrayList<DownloadInfo> infos = null;

    public JsonCallback(ArrayList<DownloadInfo> _infos) {
        infos = _infos;
    }

    @Override
    public void process(long loadId, String url, int state, final String savePath, byte[] data, final long file_size,
               long reqDataTotalLength, long loadDataTotalLength) {

    }

	@Override
	public void processFile(final int code, final long loadId, final String filePath) {

	}

	@Override
	public void processData(final int code, final long loadId, final String url, final byte[] data, final long reqDataTotalLength){
		DownloadInfo info = DownloadInfo.getById(infos, loadId);
		if (info == null) return;

		switch (code) {
		case REL_LOAD_STATE_SUCCESS:{
			// Copies exactly reqDataTotalLength bytes into a new array, so data must hold at least
			// that many; for example, a length of 120 gives a 120-byte resultData.
			int size = (int)reqDataTotalLength;
			info.resultData = new byte[size];
			System.arraycopy(data, 0, info.resultData, 0, size);
			info.uiHandler.sendMessage(DownloadInfo.LOAD_OK, info);
            break;
        }
        case REL_LOAD_STATE_FAIL:{
    		info.uiHandler.sendMessage(DownloadInfo.LOAD_FAIL, info);
            break;
        }
        default:{
            break;
        }
        }

    }
}
