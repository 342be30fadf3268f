package com.Mileno.lagunatalterbaru2018dan2019;

import android.content.Context;

/**
 * The player settings the screens read when they start.
 */
public class PodcastPreferences
{
	/**
	 * @return the player type; the app has no setting for it and one type, STREAM
	 */
	public static PlayerType getPlayerType(Context context)
	{
		return PlayerType.STREAM;
	}
}
