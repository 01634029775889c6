/*
 * Names threads ActivityAcceptance-1, ActivityAcceptance-2 and so on from an atomic counter, so
 * names stay unique even when threads are created concurrently. The threads are daemons, so they
 * do not keep the JVM alive.
 */
package com.talrarex.enhydra.shark;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wątki puli akceptacji zadań.
 */
public class WfActivityAcceptanceThreadFactory implements ThreadFactory {

	private final AtomicInteger counter = new AtomicInteger();

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, "ActivityAcceptance-" + counter.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
