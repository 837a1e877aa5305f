/*
 * One shared pool of three worker threads for background tasks.
 */
package com.dy.game.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
	private static final ThreadPoolManager instance = new ThreadPoolManager();
	/**
	 * Tasks beyond three wait in the queue until a thread is free.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
