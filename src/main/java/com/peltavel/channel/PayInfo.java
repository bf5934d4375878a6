package com.peltavel.channel;

import com.peltavel.downloader.DownloadInfo;

/**
 * What the channel, the trackers and the shop requests share about the player and the purchase
 * under way.
 */
public class PayInfo {
	public String account;
	public String name;
	public String userId;
	public int level;

	public boolean isPaying = false;
	public String order;
	public String productKey;
	public String price;
	public String subject;
	public String info;
	public DownloadInfo dload;
}
