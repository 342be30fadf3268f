package com.Mileno.lagunatalterbaru2018dan2019;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the audio screens. It sets the content through the screens' setContentView() hook,
 * uses the action bar as the toolbar (title, Up arrow to a reachable parent activity) and hands
 * the toolbar's colours to onToolbarSwatchReady once the screen is created.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView();
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			if (isToolbarEnabled())
			{
				actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			}
			else
			{
				actionBar.hide();
			}
		}
	}

	/**
	 * The toolbar's colours reach the screen after its onCreate, when its controls exist: the
	 * background is the theme's colorPrimary and the text colour is the primary text colour of
	 * the toolbar theme (R.attr.toolbar_theme); -1 stands for a colour that does not resolve.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		if (isToolbarEnabled())
		{
			TypedValue value = new TypedValue();
			int toolbarColor = getTheme().resolveAttribute(R.attr.colorPrimary, value, true) ? value.data : -1;
			int textColor = -1;

			if (getTheme().resolveAttribute(R.attr.toolbar_theme, value, true))
			{
				TypedArray colors = new ContextThemeWrapper(this, value.resourceId)
						.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
				textColor = colors.getColor(0, -1);
				colors.recycle();
			}

			onToolbarSwatchReady(toolbarColor, textColor);
		}
	}

	/**
	 * Up goes to the first parent activity that this app has.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			String parent = ParentActivityChecker.findParent(this);

			if (parent != null)
			{
				startActivity(new Intent().setClassName(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the title shown in the toolbar.
	 *
	 * @param resId string resource of the title
	 */
	protected void setToolbarTitle(int resId)
	{
		setTitle(resId);
	}

	/**
	 * Ends the screens' onCreateOptionsMenu once they have inflated their menu.
	 *
	 * @param inflater the menu inflater the screen used
	 * @param menu the options menu
	 * @param regionRestricted unused here
	 * @return true, so the menu is shown
	 */
	protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean regionRestricted)
	{
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Load advertisement after a delay. Ads are a stand-in here (stubs/), so nothing is loaded.
	 */
	public void onDelayedAdLoad()
	{
	}

	/**
	 * Sets the screen's layout.
	 */
	protected abstract void setContentView();

	/**
	 * Gets activity title used for analytics.
	 */
	protected abstract String getActivityTitleForAnalytics();

	/**
	 * Gets the type of activity for analytics.
	 */
	protected abstract String getActivityTypeForAnalytics();

	/**
	 * Whether to handle the custom window color.
	 */
	protected abstract boolean getHandleCustomWindowColor();

	/**
	 * Class names of parent activities (if any) for the Up button.
	 */
	public abstract String[] getParentClassNamesArray();

	/**
	 * Whether this is a detail activity.
	 */
	protected abstract boolean isDetailActivity();

	/**
	 * Whether any parent activities are reachable by the Up button.
	 */
	protected abstract boolean isParentReachable();

	/**
	 * Whether the toolbar should be enabled.
	 */
	protected abstract boolean isToolbarEnabled();

	/**
	 * Called when the toolbar gets its colours.
	 *
	 * @param toolbarColor primary color for toolbar, -1 for none
	 * @param toolbarTextColor primary text color, -1 for none
	 */
	protected abstract void onToolbarSwatchReady(int toolbarColor, int toolbarTextColor);

	/**
	 * Finds the parent activities that the Up button can reach.
	 */
	static class ParentActivityChecker
	{
		/**
		 * @param activity the screen asking
		 * @param style the screen's toolbar style, which does not change the answer
		 * @return whether one of the screen's parent classes is an activity of this app
		 */
		boolean isReachable(AndromoActivity activity, String style)
		{
			return findParent(activity) != null;
		}

		/**
		 * @return the first of the screen's parent class names that is an activity of this app,
		 * or null
		 */
		static String findParent(AndromoActivity activity)
		{
			String[] classNames = activity.getParentClassNamesArray();

			if (classNames != null)
			{
				for (String className : classNames)
				{
					Intent intent = new Intent().setClassName(activity, className);

					if (intent.resolveActivity(activity.getPackageManager()) != null)
					{
						return className;
					}
				}
			}

			return null;
		}
	}
}
