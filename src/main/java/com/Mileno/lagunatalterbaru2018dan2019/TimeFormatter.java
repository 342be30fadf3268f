package com.Mileno.lagunatalterbaru2018dan2019;

import java.util.Locale;

/**
 * Formats playback times for the time views of the music controls.
 */
public class TimeFormatter
{
	/**
	 * @param milliseconds a position or duration, or a SeekBar progress, in milliseconds
	 * @return "m:ss", or "h:mm:ss" from one hour on; -1 (no position) gives "0:00"
	 */
	public static String format(int milliseconds)
	{
		int seconds = milliseconds / 1000;
		int hours = seconds / 3600;

		if (hours > 0)
		{
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}

		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
