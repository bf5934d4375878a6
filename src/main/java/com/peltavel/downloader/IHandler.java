/*
 * Message codes and timer start and stop hooks for the loader handler.
 */
package com.peltavel.downloader;

public interface IHandler {
    int MSG_LOAD_EVENT_HANDLE       = 1;
    int MSG_LOAD_ADD                = 2;
    int MSG_CAT_ADD         = 3;

    public void startLoadTimer();
    public void stopLoadTimer();
}
