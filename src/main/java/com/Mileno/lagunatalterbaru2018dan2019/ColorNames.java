package com.Mileno.lagunatalterbaru2018dan2019;

import android.content.Context;

/**
 * Gives the app's label, which the screens share ("Listening to ...") when no track text is
 * available.
 */
public class ColorNames
{
	/**
	 * @return the string resource id of the app's label
	 */
	public static int getAppLabelId(Context context)
	{
		return context.getApplicationInfo().labelRes;
	}

	/**
	 * @param id a string resource id from getAppLabelId
	 * @return its text
	 */
	public static String getName(Context context, int id)
	{
		return context.getString(id);
	}
}
