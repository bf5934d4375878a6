/*
 * Callbacks the game supplies to Channel for login, account-switch and payment outcomes. It
 * extends DownloadUIHandler, which provides the postDelayed that Channel uses.
 */
package com.peltavel.channel;

import com.peltavel.downloader.DownloadUIHandler;

public abstract class ChannelInterface extends DownloadUIHandler{
	public abstract void loginOk();
	public abstract void loginChangeEnd();
	/**
	 * Returning true lets Channel continue an account switch. Returning false makes Channel show
	 * the quit dialog.
	 */
	public abstract boolean loginChangeStart();
	public abstract void payOk();
	public abstract void payError();
	public abstract void payCheck();
	public abstract void payEnd();
	public abstract void payStart(String pay_id);
	
	
}
