package com.Mileno.lagunatalterbaru2018dan2019;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Colours of the music controls, read from the themes. The screens colour their controls with
 * the text colour of the toolbar theme (R.attr.toolbar_theme) and the shuffle and repeat
 * indicators, while off, with a dimmer inactive colour.
 */
public class ThemeUtils
{
	/**
	 * @param attr a colour attribute, such as R.attr.colorPrimary
	 * @return its colour in the context's theme, 0 if the theme does not set it
	 */
	public static int resolveColor(Context context, int attr)
	{
		TypedArray values = context.obtainStyledAttributes(new int[] {attr});
		int color = values.getColor(0, 0);
		values.recycle();
		return color;
	}

	/**
	 * @param attr an attribute that refers to a resource, such as R.attr.toolbar_theme
	 * @return the resource id it refers to in the context's theme, or 0 if it does not resolve
	 */
	public static int resolveResourceId(Context context, int attr)
	{
		TypedValue value = new TypedValue();
		return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
	}

	/**
	 * @param themeRes a theme or theme overlay, such as the toolbar theme
	 * @return the context with that theme applied over its own
	 */
	public static Context getThemedContext(Context context, int themeRes)
	{
		return new ContextThemeWrapper(context, themeRes);
	}

	/**
	 * @param themedContext a context from getThemedContext
	 * @return the primary text colour of its theme
	 */
	public static int getTextColor(Context themedContext)
	{
		return resolveColor(themedContext, android.R.attr.textColorPrimary);
	}

	/**
	 * The active colour drawn the way the theme draws secondary text: with the alpha of its
	 * secondary text colour, so that it shows dimmer, blended with the background behind it.
	 * For the theme's own primary text colour this is its secondary text colour.
	 *
	 * @param themedContext a context from getThemedContext
	 * @param activeColor the colour of the controls while active
	 * @return the colour of the shuffle and repeat indicators while off
	 */
	public static int getInactiveColor(Context themedContext, int activeColor)
	{
		int alpha = Color.alpha(resolveColor(themedContext, android.R.attr.textColorSecondary));
		return Color.argb(alpha, Color.red(activeColor), Color.green(activeColor), Color.blue(activeColor));
	}
}
