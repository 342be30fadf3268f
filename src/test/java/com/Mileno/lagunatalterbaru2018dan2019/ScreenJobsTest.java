/*
 * Runs each audio screen, one per parameter, through ScreenHarness. Every test opens the screen
 * from the home screen, acts on it through taps, options menus and context menus, and checks both
 * the views and the state of the shared AudioService. Before each test the harness starts its
 * local server and binds AudioService, and after each test it shuts them down. Each action runs
 * the services the screen starts until none remain, so the assertions that follow see settled
 * state. The service actions logged in h.actions let a test tell a built playlist (EXPAND) from a
 * loaded one (LOAD).
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of every audio screen, each tried as a new user would, from the home screen on.
 * Each screen's data holds two asset tones (rows 0 and 1), a remote file (row 2) and a live
 * stream (row 3).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest
{
	@ParameterizedRobolectricTestRunner.Parameters(name = "Audio4646{0}")
	public static Collection<Object[]> screens()
	{
		// Each entry completes a screen's class name, resource prefix and asset folder; for
		// example, "40" gives Audio464640.
		return Arrays.asList(new Object[][] {{"40"}, {"42"}, {"43"}, {"44"}, {"45"}, {"46"}, {"47"}, {"49"}, {"51"}, {"53"}});
	}

	private final ScreenHarness h;

	public ScreenJobsTest(String number) throws Exception
	{
		h = new ScreenHarness(number);
	}

	@Before
	public void start() throws Exception
	{
		h.start();
	}

	@After
	public void stop()
	{
		h.stop();
	}

	private String prefix()
	{
		// Playlist-manager actions are this prefix plus a verb; for "40", the build action reads
		// ...Audio464640.PlaylistManager.action.EXPAND.
		return "com.example.lagunatalterbaru2018dan2019.Audio4646" + h.number + ".PlaylistManager.action.";
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity screen, int id)
	{
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void openBuildsThePlaylistThenLoadsTheSavedOne()
	{
		Activity screen = h.open();
		// On the first visit the manager builds the playlist (EXPAND), and the rows must match the
		// titles array in order. The JSON file it writes is what the second visit reads.
		assertTrue(h.actions.contains(prefix() + "EXPAND"));
		assertEquals(Arrays.asList(h.titles), h.rows(screen));
		assertTrue(new File(h.app.getFilesDir(), "Audio4646" + h.number + "_playlist.json").exists());

		h.close();
		// The log is cleared so that the second visit's actions are checked alone. LOAD without
		// EXPAND shows the saved file was read instead of a rebuild.
		h.actions.clear();
		screen = h.open();
		assertTrue(h.actions.contains(prefix() + "LOAD"));
		assertFalse(h.actions.contains(prefix() + "EXPAND"));
		assertEquals(Arrays.asList(h.titles), h.rows(screen));
	}

	@Test
	public void aScreenLeftBeforeThePlayerAnswersLetsItGo()
	{
		// The screen is created, started and stopped without the home screen and without idling
		// the main looper, so any bind answer can only arrive after the stop. Once settled, no
		// connection may still be bound.
		Robolectric.buildActivity(h.screenClass).create().start().stop();
		h.settle();
		assertTrue(shadowOf(h.app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void playingFollowsTheControls()
	{
		Activity screen = h.open();
		h.clickRow(screen, 0);
		assertEquals(AudioService.PlaybackState.Playing, h.audio.getState());
		assertTrue(shown(screen, R.id.pause));
		assertFalse(shown(screen, R.id.play));
		assertTrue(text(screen, R.id.track_title).contains(h.titles[0]));
		// The harness reports DURATION as 60000 ms, shown as minutes and seconds: 60000 / 1000 =
		// 60 s, which displays as 1:00.
		assertEquals("1:00", text(screen, R.id.time_total));

		h.click(screen.findViewById(R.id.pause));
		assertEquals(AudioService.PlaybackState.Paused, h.audio.getState());
		assertTrue(shown(screen, R.id.play));
		h.click(screen.findViewById(R.id.play));
		assertEquals(AudioService.PlaybackState.Playing, h.audio.getState());
		assertEquals(h.titles[0], h.audio.getCurrentItem().title);

		h.click(screen.findViewById(R.id.next));
		assertEquals(h.titles[1], h.audio.getCurrentItem().title);
		h.settle();
		assertTrue(text(screen, R.id.track_title).contains(h.titles[1]));
		h.click(screen.findViewById(R.id.prev));
		assertEquals(h.titles[0], h.audio.getCurrentItem().title);

		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar);
		// 30000 ms is halfway through the one-minute track; the three listener calls mimic a drag
		// from the first touch to the release.
		listener.onProgressChanged(seekBar, 30000, true);
		listener.onStopTrackingTouch(seekBar);
		h.settle();
		assertEquals(30000, h.audio.getPosition());
	}

	@Test
	public void shuffleAndRepeatAreSetKeptAppliedAndAnnounced()
	{
		Activity screen = h.open();
		h.clickRow(screen, 0);
		h.option(screen, R.id.shuffle_mode_on);
		h.option(screen, R.id.repeat_mode_all);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, h.audio.getPlaylist().shuffleMode);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, h.audio.getRepeatMode());

		h.close();
		// Reopening checks that both modes outlive the visit: the fresh menu is prepared from them
		// and shows both items checked.
		screen = h.open();
		Menu menu = h.optionsMenu(screen);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());

		// Tapping each indicator turns its mode off, and the latest toast must announce the new
		// state.
		h.click(screen.findViewById(R.id.indicator_shuffle));
		assertEquals(h.app.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
		h.click(screen.findViewById(R.id.indicator_repeat));
		assertEquals(h.app.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTrackBecomesRingtoneNotificationAndAlarmSoundButALiveStreamDoesNot()
	{
		Activity screen = h.open();
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		// Groups 1 to 3 map to types[group - 1]; for example, group 2 sets row 0 as the
		// notification sound.
		for (int group = 1; group <= 3; group++)
		{
			h.contextItem(screen, 0, group);
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(h.app, types[group - 1]));
		}

		// Row 3 is the live stream, so picking the ringtone item (group 1) must end in the
		// unable-to-set toast naming the ringtone, not in a default sound.
		h.contextItem(screen, 3, 1);
		assertEquals(h.app.getString(R.string.unable_to_set_live_stream, h.app.getString(R.string.ringtone)),
				ShadowToast.getTextOfLatestToast());
	}

	private String sharedText(Activity screen)
	{
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// The share may arrive wrapped in a chooser; its inner intent carries ACTION_SEND and the
		// text.
		if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
		{
			intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void shareSendsTheTrackTitleAndTheUrlOfARemoteTrack()
	{
		Activity screen = h.open();
		h.clickRow(screen, 2);
		h.option(screen, R.id.share);
		String text = sharedText(screen);
		// Row 2 is the remote file, whose files entry is its URL, so the shared text must hold
		// both the title and that URL.
		assertTrue(text, text.contains(h.titles[2]) && text.contains(h.files[2]));

		h.contextItem(screen, 0, 4);
		text = sharedText(screen);
		// Row 0, shared from the context menu (group 4), is an asset, so its text must carry no
		// http link.
		assertTrue(text, text.contains(h.titles[0]) && !text.contains("http"));
	}

	@Test
	public void trackInfoShowsWhatTheLookupFound() throws Exception
	{
		Activity screen = h.open();
		// The asset's start offset is the key the app's retriever will meet. The transform turns
		// any descriptor plus start into "asset@<start>", so the tags registered here match
		// whatever descriptor the app opens for the same asset.
		long offset = h.app.getAssets().openFd("Audio4646" + h.number + "/" + h.files[0]).getStartOffset();
		DataSource.setFileDescriptorTransform((fd, start) -> "asset@" + start);
		DataSource tags = DataSource.toDataSource(new FileDescriptor(), offset, 0);
		ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tag Artist");
		ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tag Album");
		ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_YEAR, "2018");

		h.contextItem(screen, 0, 6);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(h.titles[0], text(dialog, R.id.title_text));
		assertEquals("Tag Artist", text(dialog, R.id.artist_text));
		assertEquals("Tag Album", text(dialog, R.id.album_text));
		assertEquals("2018", text(dialog, R.id.year_text));
		assertEquals(h.descriptions[0], text(dialog, R.id.description_text));
		// A new visit, so that the dialog is prepared anew (Robolectric prepares a managed dialog
		// only when it creates it).
		h.close();
		screen = h.open();
		h.contextItem(screen, 3, 6);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The live row's dialog takes its title from the song field of the harness's status page.
		// Its status text comes from the other fields: online, 3 current and 2 unique listeners,
		// and bitrate 128.
		assertTrue(text(dialog, R.id.title_text).contains("Live Artist - Live Song"));
		String status = text(dialog, R.id.shoutcast_text);
		assertTrue(status, status.contains(h.app.getString(R.string.metadata_status_online))
				&& status.contains(h.app.getString(R.string.metadata_current_listeners, 3, 2))
				&& status.contains(h.app.getString(R.string.metadata_bitrate, 128)));
	}

	@Test
	public void trackInfoOfAFileThatCannotBeReadShowsTheTrackAlone()
	{
		Activity screen = h.open();
		// An exception registered for the remote URL, with an empty header map, makes the tag read
		// fail. The dialog then shows only the playlist's title and description and hides the
		// artist line.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(h.files[2], new HashMap<String, String>()),
				new IllegalArgumentException("not a media file"));
		h.contextItem(screen, 2, 6);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(h.titles[2], text(dialog, R.id.title_text));
		assertEquals(h.descriptions[2], text(dialog, R.id.description_text));
		assertFalse(dialog.findViewById(R.id.artist_text).isShown());
	}

	private static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void stopEndsPlaybackAndRefreshBuildsThePlaylistAgain()
	{
		Activity screen = h.open();
		h.clickRow(screen, 0);
		h.option(screen, R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, h.audio.getState());
		assertTrue(shown(screen, R.id.play));

		// With the log cleared, refresh must rebuild the playlist (EXPAND) rather than load it,
		// and the rows come back unchanged.
		h.actions.clear();
		h.option(screen, R.id.refresh);
		assertTrue(h.actions.contains(prefix() + "EXPAND"));
		assertEquals(Arrays.asList(h.titles), h.rows(screen));
	}
}
