/*
 * Runs every task on one shared background thread, in submission order and never two at once; the
 * executor is never shut down.
 */
package com.jaltevia.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's short jobs (such as setting a local push alarm) off the calling thread, one at
 * a time in the order they were given.
 */
public class TaskExecutor {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
