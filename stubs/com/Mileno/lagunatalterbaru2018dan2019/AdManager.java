package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service. The app has no ad service; this class loads and shows no
 * advertisement and does nothing, so that the screens' ad calls run.
 */
public class AdManager
{
	/**
	 * Does nothing; the ad service would load a content ad into the layout.
	 */
	public static void loadContentAd(Activity activity, LinearLayout adLayout)
	{
	}

	/**
	 * Does nothing; the ad service would refresh its ad state when a screen restarts.
	 */
	public static void refresh()
	{
	}
}
