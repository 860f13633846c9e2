package com.dalvarel.licenseClient.utility;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates the stream ids of usage feeds.
 */
public class UniqueIdGenerator {

	/**
	 * Starts at the load time in milliseconds, so ids stay positive and differ from run to run.
	 */
	private static final AtomicLong lastStreamId = new AtomicLong(System.currentTimeMillis());

	/**
	 * @return a positive stream id that no other call in this process returns
	 */
	public static long getUniqueStreamId() {
		return lastStreamId.incrementAndGet();
	}
}
