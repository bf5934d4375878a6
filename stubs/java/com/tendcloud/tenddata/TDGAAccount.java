// Stand-in for TalkingData's account (com.tendcloud.tenddata): see TalkingDataGA.
package com.tendcloud.tenddata;

/**
 * Only logs and records account calls; TalkingData reports them.
 */
public class TDGAAccount {
	public enum AccountType { ANONYMOUS, TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6, TYPE7, TYPE8, TYPE9, TYPE10 }

	public final String id;

	private TDGAAccount(String id) {
		this.id = id;
	}

	public static TDGAAccount setAccount(String id) {
		TalkingDataGA.record("setAccount " + id);
		return new TDGAAccount(id);
	}

	public void setAccountType(AccountType type) {
		TalkingDataGA.record("setAccountType " + id + " " + type);
	}

	public void setLevel(int level) {
		TalkingDataGA.record("setLevel " + id + " " + level);
	}
}
