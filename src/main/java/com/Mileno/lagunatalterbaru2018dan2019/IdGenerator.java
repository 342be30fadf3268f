package com.Mileno.lagunatalterbaru2018dan2019;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes, so that each PendingIntent a screen makes is a distinct one.
 */
public class IdGenerator
{
	private static final AtomicInteger lastId = new AtomicInteger();

	/**
	 * @return a number not returned before in this process
	 */
	public static int next()
	{
		return lastId.incrementAndGet();
	}
}
