/*
 * Starts the app as a launcher would and checks that the intent resolves to MainActivity and that
 * its ListView rows show home_screen_titles in order. It then opens the first listed screen,
 * checks its action bar shows the Up arrow, clicks it, and expects MainActivity to be started and
 * the screen to finish.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start: the LAUNCHER activity is the home screen, which lists the audio screens by
 * title; a screen's Up arrow leads back to it. The screen is tall enough to show all ten rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeScreenTest
{
	@Test
	public void theLauncherListsTheScreensAndUpLeadsBackToIt() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ListView list = (ListView) home.findViewById(R.id.screen_list);
		List<String> shown = new ArrayList<>();
		// getChildCount counts only rows that were laid out, so this compares the full array only
		// while every row fits on the screen.
		for (int i = 0; i < list.getChildCount(); i++)
		{
			shown.add(ScreenHarness.text(list.getChildAt(i)));
		}
		assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.home_screen_titles)), shown);

		// The last two characters of the first class name pick the screen; for a name ending in
		// Audio464640 that is "40".
		String first = app.getResources().getStringArray(R.array.home_screen_classes)[0];
		ScreenHarness harness = new ScreenHarness(first.substring(first.length() - 2));
		harness.start();
		try
		{
			Activity screen = harness.open();
			ActionBar actionBar = ((AppCompatActivity) screen).getSupportActionBar();
			assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
			shadowOf(screen).clickMenuItem(android.R.id.home);
			Intent up = shadowOf(screen).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
			assertTrue(screen.isFinishing());
		}
		finally
		{
			// Stopping in finally means a failed assertion still stops the harness.
			harness.stop();
		}
	}
}
