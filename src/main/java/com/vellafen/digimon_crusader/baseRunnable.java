package com.vellafen.digimon_crusader;

/**
 * A Runnable that keeps the name it was made with.
 */
public abstract class baseRunnable implements Runnable {
	private final String name;

	public baseRunnable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
