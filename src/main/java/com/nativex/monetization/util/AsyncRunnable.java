package com.nativex.monetization.util;

/**
 * Runs task() on a new background thread.
 */
public abstract class AsyncRunnable {
	public abstract void task();

	public void start() {
		// Every start() makes a new thread, so calling it twice runs task twice.
		new Thread(new Runnable() {
			@Override
			public void run() {
				task();
			}
		}).start();
	}
}
