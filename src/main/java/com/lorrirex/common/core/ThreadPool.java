/*
 * Runs submitted tasks on one shared cached pool, which starts new threads as needed and reuses
 * idle ones.
 */
package com.lorrirex.common.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 公共线程池
 */
public class ThreadPool {

	private static final ExecutorService EXECUTOR = Executors
			.newCachedThreadPool();

	/**
	 * 将任务放入线程池执行
	 * 
	 * @param work 任务
	 */
	public static void queueWork(Runnable work) {
		EXECUTOR.execute(work);
	}
}
