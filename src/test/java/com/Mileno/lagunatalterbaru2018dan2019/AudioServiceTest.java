/*
 * Drives AudioService through start intents the way the screens do, then checks its reported
 * state, playlist position and local broadcasts. setUp makes every ShadowMediaPlayer report a 1000
 * ms source that prepares with no delay, records each player shadow as it is created, creates the
 * service and registers a receiver that sorts STATE_CHANGED and ERROR broadcasts into two lists.
 * Each test first calls handOver to install a fresh screen-40 playlist with the chosen shuffle and
 * repeat modes, then sends intents through play or start. Both helpers idle the main looper so
 * posted work and broadcasts land before any assertion; timed cases use idleFor so track
 * completion fires.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * AudioService driven by the intents the screens send it, on a playlist built as the screens
 * build theirs (screen 40's four tracks: two assets, a remote file, a live stream), with
 * ShadowMediaPlayer as the player: every track lasts one second and prepares at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
	/**
	 * Every action and extra name used here is built on this prefix, so it has to equal the
	 * service's own prefix or no intent or broadcast would match.
	 */
	private static final String PREFIX = "com.example.lagunatalterbaru2018dan2019.";

	private Application application;
	private AudioService service;
	/**
	 * Holds the STATE extra of each STATE_CHANGED broadcast in arrival order, so a test can assert
	 * the whole sequence of states.
	 */
	private final List<String> states = new ArrayList<>();
	private final List<String> errors = new ArrayList<>();
	/**
	 * One entry per MediaPlayer the service creates, so its size counts players and its indices
	 * give the player used by each attempt.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp()
	{
		application = RuntimeEnvironment.getApplication();
		// A duration of 1000 and a preparation delay of 0 mean each track prepares at once and
		// completes one second into playback; the failing-prepare test replaces this with a delay
		// of -1.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
		// The listener is registered before the service exists, so every player the service
		// creates is recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		service = Robolectric.buildService(AudioService.class).create().get();
		IntentFilter filter = new IntentFilter(PREFIX + "broadcast.STATE_CHANGED");
		filter.addAction(PREFIX + "broadcast.ERROR");
		// Adding the default category lets broadcasts that carry CATEGORY_DEFAULT still match,
		// since an intent's categories must all be in the filter.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getAction().endsWith("STATE_CHANGED"))
				{
					states.add(intent.getStringExtra(PREFIX + "extra.STATE"));
				}
				else
				{
					errors.add(intent.getStringExtra(PREFIX + "extra.ERROR_MESSAGE"));
				}
			}
		}, filter);
	}

	@After
	public void tearDown()
	{
		// The create listener is static on ShadowMediaPlayer; clearing it stops later tests from
		// adding players to this instance's list.
		ShadowMediaPlayer.setCreateListener(null);
	}

	@Test
	public void nextAndPreviousStopAtTheEndsUnlessAllTracksRepeat()
	{
		// Runs every repeat mode on four tracks, 0 to 3. From 3, NEXT wraps to 0 only in
		// ALL_TRACKS; in the other modes the index stays at 3 and playback stops. From 0, PREVIOUS
		// wraps to 3 only in ALL_TRACKS; otherwise it stays at 0.
		for (Playlist.RepeatMode mode : Playlist.RepeatMode.values())
		{
			Playlist playlist = handOver(Playlist.ShuffleMode.SEQUENTIAL, mode);
			play(3);
			start(service.getNextAction());
			assertEquals(mode.name(), mode == Playlist.RepeatMode.ALL_TRACKS ? 0 : 3, playlist.getCurrentIndex());
			assertEquals(mode.name(), mode == Playlist.RepeatMode.ALL_TRACKS, service.isPlaying());

			play(0);
			start(service.getPreviousAction());
			assertEquals(mode.name(), mode == Playlist.RepeatMode.ALL_TRACKS ? 3 : 0, playlist.getCurrentIndex());
			assertEquals(mode.name(), mode == Playlist.RepeatMode.ALL_TRACKS, service.isPlaying());
			if (mode != Playlist.RepeatMode.ALL_TRACKS)
			{
				// After stopping at an end, the service reports the no_track text and a position
				// of -1.
				assertEquals(application.getString(R.string.no_track), service.getNowPlayingText());
				assertEquals(-1, service.getPosition());
			}
		}
	}

	@Test
	public void shufflePlaysEachTrackOnceThenWrapsOrStops()
	{
		for (Playlist.RepeatMode mode : new Playlist.RepeatMode[] {Playlist.RepeatMode.OFF, Playlist.RepeatMode.ALL_TRACKS})
		{
			Playlist playlist = handOver(Playlist.ShuffleMode.SHUFFLE, mode);
			// The play button with no track chosen yet sends the current index, -1.
			play(-1);
			List<Integer> played = new ArrayList<>(Arrays.asList(playlist.getCurrentIndex()));
			// size() - 1 further NEXTs must visit the three tracks not yet played; comparing sets
			// checks each index appears, whatever order shuffle chose.
			for (int i = 1; i < playlist.size(); i++)
			{
				start(service.getNextAction());
				played.add(playlist.getCurrentIndex());
			}
			assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3)), new HashSet<>(played));
			// All four tracks have now played, so one more NEXT either wraps to the first shuffled
			// track or stops and clears the current item.
			start(service.getNextAction());
			if (mode == Playlist.RepeatMode.ALL_TRACKS)
			{
				assertEquals(played.get(0).intValue(), playlist.getCurrentIndex());
				assertTrue(service.isPlaying());
			}
			else
			{
				assertTrue(service.isStopped());
				assertNull(service.getCurrentItem());
			}
		}
	}

	@Test
	public void trackEndReplaysInOneTrackModeAndMovesOnOtherwise()
	{
		Playlist playlist = handOver(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.ONE_TRACK);
		play(0);
		// 1500 ms covers exactly one 1000 ms completion. ONE_TRACK replays index 0, so a second
		// Preparing and Playing pair follows the first and the index stays at 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing"), states);

		// The mode changes during playback, and the next completion within 1000 ms now moves on to
		// index 1 and keeps playing.
		service.setRepeatMode(Playlist.RepeatMode.OFF);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
		play(3);
		// Track 3 is the last one; with OFF its completion has no next track, so the service
		// stops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(service.isStopped());
	}

	@Test
	public void pausedTrackResumesOnPlay()
	{
		handOver(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF);
		play(1);
		// Playing for 400 ms first leaves the saved position partway into the track.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		start(service.getPauseAction());
		int position = service.getPosition();
		// PLAY on the paused index resumes: one Playing state with no Preparing, still a single
		// player, and the same position as at pause.
		play(1);
		assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing"), states);
		assertEquals(1, players.size());
		assertEquals(position, service.getPosition());
		assertEquals("Track 2", service.getNowPlayingText());
	}

	@Test
	public void trackThatFailsToPrepareIsRetriedThenGivesErrorAndStopped()
	{
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, -1));
		handOver(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.ALL_TRACKS);
		play(2);
		// Runs MAX_RETRIES + 1 times, injecting an IO error on the player each attempt created, so
		// each retry must make a new player. The expected three Preparing states mean three
		// attempts, which holds for a MAX_RETRIES of 2. The last failure sends one ERROR
		// broadcast, stops the service and resets the duration to -1.
		for (int i = 0; i <= AudioService.MAX_RETRIES; i++)
		{
			players.get(i).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("Preparing", "Preparing", "Preparing", "Stopped"), states);
		assertEquals(1, errors.size());
		assertTrue(service.isStopped());
		assertEquals(-1, service.getDuration());
	}

	@Test
	public void autoplayOfAnotherPlaylistLoadsItThenPlays() throws Exception
	{
		handOver(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF);
		// Saves screen 42's playlist to a file so the load intent handed to the service has
		// something to read.
		Playlist saved = new Playlist.PlaylistExpander("Audio464642/playlist_891728_417767_464642", "Audio464642")
				.addTracks(application, R.array.Audio464642_track_files, R.array.Audio464642_track_titles,
						R.array.Audio464642_track_descriptions, R.array.Audio464642_track_types).build();
		new Playlist.PlaylistLoader(saved).save(application, "Audio464642_playlist.json");

		// Screen 42's case 11: the PLAY intent the cache service fires once the track is downloaded.
		Intent loadIntent = Audio464642_PlaylistManager.createLoadIntent(application, "Audio464642_playlist.json");
		// Asks for track 2 of the saved playlist while the service still holds screen 40's. The
		// extras carry the other playlist's id, its manager's prefix and a PendingIntent that
		// loads it.
		Intent autoPlay = new Intent(PREFIX + "audio.action.PLAY", null, application, AudioService.class)
				.putExtra(PREFIX + "extra.TRACK_INDEX", 2)
				.putExtra(PREFIX + "extra.PLAYER_TYPE", 0)
				.putExtra(PREFIX + "extra.PLAYLIST_ID", saved.id)
				.putExtra(PREFIX + "extra.PLAYLIST_MANAGER_PREFIX", Audio464642_PlaylistManager.getActionPrefix())
				.putExtra(PREFIX + "extra.TITLE", "Track 3")
				.putExtra(PREFIX + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(application, 1, loadIntent, 0));
		// With the ids differing, the service does not play; it stays stopped and starts the load
		// intent instead.
		service.onStartCommand(autoPlay, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isStopped());

		Intent sent = shadowOf(application).getNextStartedService();
		assertEquals(loadIntent.getAction(), sent.getAction());
		// Runs the manager's handler for that intent directly on the test thread. Once the looper
		// idles, the loaded playlist reaches the service, which plays index 2, a non-asset track,
		// so it reports streaming.
		Audio464642_PlaylistManager manager = Robolectric.buildService(Audio464642_PlaylistManager.class).create().get();
		Method onHandleIntent = Audio464642_PlaylistManager.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(manager, sent);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(saved.id, service.getPlaylist().id);
		assertEquals(2, service.getPlaylist().getCurrentIndex());
		assertTrue(service.isPlaying());
		assertTrue(service.isStreaming());
	}

	/** Hands the service screen 40's playlist, built as the screen builds it. */
	private Playlist handOver(Playlist.ShuffleMode shuffleMode, Playlist.RepeatMode repeatMode)
	{
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(application);
		expander.id = "Audio464640/playlist_891728_417767_464640";
		expander.shuffleMode = shuffleMode;
		expander.repeatMode = repeatMode;
		Playlist playlist = expander.addTracks(application, R.array.Audio464640_track_files, R.array.Audio464640_track_titles,
				R.array.Audio464640_track_descriptions, R.array.Audio464640_track_types).build();
		service.setPlaylist(playlist);
		// The service persists across a test's loop passes, so its retry counter is reset with
		// each new playlist.
		service.retryCount = 0;
		service.setAutoResume(false);
		return playlist;
	}

	/** The screen's playTrackAt: the PLAY intent with the track index. */
	private void play(int index)
	{
		// The action comes from service.getPlayAction(), so this helper follows whatever name the
		// service uses.
		Intent intent = new Intent(service.getPlayAction(), null, application, AudioService.class);
		intent.putExtra(PREFIX + "extra.TRACK_INDEX", index);
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen's buttons for pause, stop, previous and next. */
	private void start(String action)
	{
		service.onStartCommand(new Intent(action, null, application, AudioService.class), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
