package com.Mileno.lagunatalterbaru2018dan2019;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick repeatedly on the main thread until stopped. The screens use it to flash the
 * elapsed time while playback is paused; each tick flips the time view once.
 */
public class Blinker
{
	/**
	 * Time between ticks: one on and off flash per second, the rate at which the screens refresh
	 * the elapsed time while playing (their progress runnables repeat every 1000 ms).
	 */
	private static final long PERIOD_MS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;
	private boolean running;

	private final Runnable loop = new Runnable()
	{
		@Override
		public void run()
		{
			tick.run();
			handler.postDelayed(this, PERIOD_MS);
		}
	};

	/**
	 * @param tick run on the main thread at every tick
	 */
	public Blinker(Runnable tick)
	{
		this.tick = tick;
	}

	/**
	 * Runs the first tick now and the next ones every PERIOD_MS. A second start while running
	 * changes nothing, so there is never more than one loop.
	 */
	public void start()
	{
		if (!running)
		{
			running = true;
			handler.post(loop);
		}
	}

	/**
	 * Ends the loop; the tick does not run again until the next start.
	 */
	public void stop()
	{
		running = false;
		handler.removeCallbacks(loop);
	}
}
