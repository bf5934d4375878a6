/*
 * Contract through which load progress, in-memory data results and file results are reported, plus
 * integer codes for notification parameters and load states. The state codes are what receivers
 * compare against the code argument, as JsonCallback does with success and fail.
 */
package com.peltavel.downloader;

public interface ICallback {
    int REL_LOAD_PARAM_NAME     = 0;
    int REL_LOAD_PARAM_FILE     = 1;
    int REL_LOAD_PARAM_CACHE    = 2;
    int REL_LOAD_PARAM_ALL      = 3;

    int REL_LOAD_STATE_IDLE             = 0;
    int REL_LOAD_STATE_WAITING          = 1;
    int REL_LOAD_STATE_START            = 2;
    int REL_LOAD_STATE_SAVEING          = 3;
    int REL_LOAD_STATE_SUCCESS          = 4;
    int REL_LOAD_STATE_FAIL             = 5;
    int REL_LOAD_STATE_INTERRUPT_EXITING= 6;
    int REL_LOAD_STATE_ALL              = 7;

    void process(long loadId, String url, int state, final String savePath, byte[] data, final long file_size,
                 long reqDataTotalLength, long loadDataTotalLength);

    void processData(final int code, final long loadId, final String url, final byte[] data, final long reqDataTotalLength);

    void processFile(final int code, final long loadId, final String filePath);
}
