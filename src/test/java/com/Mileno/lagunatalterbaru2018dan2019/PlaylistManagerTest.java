/*
 * Runs the same jobs against each of thirteen playlist manager classes, one parameter per class
 * number. setUp loads the class by name, listens for its five broadcasts under its own prefix and
 * empties its static playlist slot. Save and expand work on the playlist in that slot, and load
 * puts its result there, so tests call setPlaylist before a job and getPlaylist after it. handle
 * runs a job synchronously through reflection and idles the looper so its broadcasts arrive.
 * Results are checked through broadcast names, their PLAYLIST_ID and STATUS extras, and the file
 * the job writes.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs of the thirteen playlist managers, each its own code, driven as a screen drives them:
 * the playlist handed over through the manager's static slot, start intents under the common
 * prefix, results as local broadcasts.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest
{
	private static final String PREFIX = "com.example.lagunatalterbaru2018dan2019.";
	/**
	 * Suffixes of the broadcast actions; receivedBroadcasts strips the manager prefix so
	 * assertions compare these bare names.
	 */
	private static final String[] BROADCASTS = {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
			"PLAYLIST_SAVED", "ERROR"};

	@ParameterizedRobolectricTestRunner.Parameters(name = "Audio4646{0}_PlaylistManager")
	public static List<Object[]> managers()
	{
		List<Object[]> managers = new ArrayList<>();
		// Each number becomes the one constructor argument and fills {0} in the run's name, giving
		// a manager class name such as Audio464640_PlaylistManager.
		for (String number : "40 41 42 43 44 45 46 47 49 50 51 53 54".split(" "))
		{
			managers.add(new Object[] {number});
		}
		return managers;
	}

	private final String number;
	private final List<Intent> received = new ArrayList<>();
	private Application app;
	private Class<?> manager;
	/** The screen whose arrays are used; 41, 50 and 54 have none, so 44's stand in. */
	private String screen;

	public PlaylistManagerTest(String number)
	{
		this.number = number;
	}

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		manager = Class.forName(getClass().getPackage().getName() + ".Audio4646" + number + "_PlaylistManager");
		// contains works on the joined string, but with these two-digit numbers only 41, 50 and 54
		// match.
		screen = "41 50 54".contains(number) ? "44" : number;
		IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String broadcast : BROADCASTS)
		{
			filter.addAction(action("broadcast." + broadcast));
		}
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				received.add(intent);
			}
		}, filter);
		// The slot is static and outlives a test, so it is emptied first to keep one run's
		// playlist out of the next.
		setPlaylist(null);
	}

	@Test
	public void expandBuildsTheScreensPlaylistAndSavesIt_loadReadsItBack() throws Exception
	{
		Playlist.PlaylistExpander seed = new Playlist.PlaylistExpander(app);
		// The seed has only an id and an AUTOMATIC source and no tracks; the EXPAND job fills it
		// from the screen's arrays.
		seed.id = "Audio4646" + screen + "/playlist_891728_417767_4646" + screen;
		seed.source = Playlist.PlaylistSource.AUTOMATIC;
		setPlaylist(seed.build());
		handle(newManager(), expand());
		// SAVE_AFTER_EXPANDING adds the second broadcast and writes the file the LOAD below reads.
		assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), receivedBroadcasts());
		assertEquals(seed.id, received.get(0).getStringExtra(PREFIX + "PlaylistManager.extra.PLAYLIST_ID"));
		assertTrue(new File(app.getFilesDir(), "Audio4646" + screen + "_playlist.json").isFile());

		setPlaylist(null);
		received.clear();
		// The slot was emptied, so any playlist found afterwards must have come from the file.
		handle(newManager(), load("Audio4646" + screen + "_playlist.json"));
		assertEquals(Arrays.asList("PLAYLIST_LOADED"), receivedBroadcasts());
		assertEquals(seed.id, received.get(0).getStringExtra(PREFIX + "PlaylistManager.extra.PLAYLIST_ID"));
		Playlist loaded = getPlaylist();
		assertEquals(seed.id, loaded.id);
		assertEquals("Audio4646" + screen, loaded.folder);
		String[] files = app.getResources().getStringArray(app.getResources().getIdentifier("Audio4646" + screen + "_track_files", "array", app.getPackageName()));
		// The loaded copy keeps every array entry: one track per file, item 2's URI exactly as
		// written, tracks 0 and 1 as assets, 2 and 3 not, and track 3 a live stream.
		assertEquals(files.length, loaded.size());
		assertEquals(files[2], loaded.getUri(2));
		assertEquals("Track 2", loaded.getItem(1).title);
		assertEquals(Arrays.asList(true, true, false, false), Arrays.asList(loaded.getItem(0).isAsset(),
				loaded.getItem(1).isAsset(), loaded.getItem(2).isAsset(), loaded.getItem(3).isAsset()));
		assertTrue(loaded.getItem(3).type.isLiveStream());
	}

	@Test
	public void saveKeepsAScreensPlaylistWithItsOwnerShuffleOrderAndCurrentTrack() throws Exception
	{
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
		expander.id = "Audio464640/playlist_891728_417767_464640";
		expander.ownerClassName = "com.Mileno.lagunatalterbaru2018dan2019.Audio464640";
		expander.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		Playlist playlist = expander.addTracks(app, R.array.Audio464640_track_files, R.array.Audio464640_track_titles,
				R.array.Audio464640_track_descriptions, R.array.Audio464640_track_types).build();
		// Index 2 and the SHUFFLE mode are set before saving; matches is false once the track
		// order differs, so passing it shows the saved order and current track came back.
		playlist.setCurrentIndex(2);
		setPlaylist(playlist);
		handle(newManager(), intent("action.SAVE", "saved.json"));
		assertEquals(Arrays.asList("PLAYLIST_SAVED"), receivedBroadcasts());

		setPlaylist(null);
		handle(newManager(), load("saved.json"));
		Playlist loaded = getPlaylist();
		assertTrue(loaded.matches(playlist));
		assertEquals(playlist.ownerClassName, loaded.ownerClassName);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, loaded.shuffleMode);
	}

	@Test
	public void loadOfAMissingStaleOrCorruptFileIsNotLoaded() throws Exception
	{
		// The stale file has a well-formed body with a timestamp of 1, while the corrupt one does
		// not parse at all.
		write("stale.json", "{\"timestamp\":1,\"playlist\":{}}");
		write("corrupt.json", "not a playlist");
		for (String file : new String[] {"missing.json", "stale.json", "corrupt.json"})
		{
			// Each file gets a fresh manager, and the three statuses, NOT_FOUND, STALE and
			// ERROR_LOADING, follow the file order.
			handle(newManager(), load(file));
		}
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_NOT_LOADED"), receivedBroadcasts());
		assertEquals("NOT_FOUND", status(0));
		assertEquals("STALE", status(1));
		assertEquals("ERROR_LOADING", status(2));
		assertNull(getPlaylist());
	}

	@Test
	public void cancelEndsTheNextLoadAndExpandAsCancelled() throws Exception
	{
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
		expander.id = "Audio464640/playlist_891728_417767_464640";
		setPlaylist(expander.build());
		handle(newManager(), intent("action.SAVE", "saved.json"));
		setPlaylist(null);
		received.clear();

		Service service = newManager();
		// CANCEL goes through onStartCommand on the same instance that then runs both jobs; the
		// load and the expand each end with one ERROR broadcast carrying its own CANCELLED status.
		service.onStartCommand(new Intent(action("action.CANCEL"), null, app, manager), 0, 1);
		handle(service, load("saved.json"));
		assertEquals(Arrays.asList("ERROR"), receivedBroadcasts());
		assertEquals("CANCELLED_LOADING", status(0));
		// The cancelled load leaves the slot empty.
		assertNull(getPlaylist());

		setPlaylist(expander.build());
		received.clear();
		handle(service, expand());
		assertEquals(Arrays.asList("ERROR"), receivedBroadcasts());
		assertEquals("CANCELLED_EXPANDING", status(0));
	}

	private String action(String suffix)
	{
		return PREFIX + "Audio4646" + number + ".PlaylistManager." + suffix;
	}

	private Intent intent(String action, String filename)
	{
		return new Intent(action(action), null, app, manager).putExtra(PREFIX + "PlaylistManager.extra.FILENAME", filename);
	}

	/** A LOAD as the screens send it, accepting a file up to one day old. */
	private Intent load(String filename)
	{
		return intent("action.LOAD", filename).putExtra(PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	}

	/** An EXPAND as the screens send it: the screen's four arrays, saved afterwards. */
	private Intent expand()
	{
		Intent expand = intent("action.EXPAND", "Audio4646" + screen + "_playlist.json");
		for (String array : new String[] {"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"})
		{
			// Turns each extra name into the array name, for example TRACK_TYPES to "track_types",
			// then "types", giving Audio4646{screen}_track_types, and FILES to
			// Audio4646{screen}_track_files.
			String name = "Audio4646" + screen + "_track_" + array.toLowerCase().replace("track_", "");
			// getIdentifier returns 0 when no array of that name exists.
			expand.putExtra(PREFIX + "PlaylistManager.extra." + array + "_RES_ID", app.getResources().getIdentifier(name, "array", app.getPackageName()));
		}
		return expand.putExtra(PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	}

	private Service newManager()
	{
		return Robolectric.buildService(manager.asSubclass(Service.class)).create().get();
	}

	/** Runs the intent as the manager's worker thread would, then delivers the broadcasts. */
	private void handle(Service service, Intent intent) throws Exception
	{
		// onHandleIntent is called through reflection with access forced, so the job runs
		// synchronously on the test thread; idling the main looper then delivers its local
		// broadcasts.
		Method onHandleIntent = manager.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(service, intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> receivedBroadcasts()
	{
		List<String> names = new ArrayList<>();
		for (Intent intent : received)
		{
			names.add(intent.getAction().substring(action("broadcast.").length()));
		}
		return names;
	}

	private String status(int broadcast)
	{
		return received.get(broadcast).getStringExtra(PREFIX + "PlaylistManager.extra.STATUS");
	}

	private void write(String filename, String content) throws Exception
	{
		try (FileOutputStream out = app.openFileOutput(filename, Context.MODE_PRIVATE))
		{
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The manager's static playlist slot (get/setCurrentPlaylist, ...LoadedPlaylist or ...SharedPlaylist). */
	private Method slot(boolean setter)
	{
		for (Method method : manager.getDeclaredMethods())
		{
			// Accepts the first static method whose name fits the pattern and whose parameter
			// count fits, e.g. setCurrentPlaylist with one parameter or getSharedPlaylist with
			// none.
			if (Modifier.isStatic(method.getModifiers()) && method.getName().matches((setter ? "set" : "get") + "[A-Za-z]*Playlist")
					&& method.getParameterTypes().length == (setter ? 1 : 0))
			{
				method.setAccessible(true);
				return method;
			}
		}
		throw new AssertionError("no playlist slot in " + manager.getSimpleName());
	}

	private void setPlaylist(Playlist playlist) throws Exception
	{
		// The slot methods are static, so they are invoked with a null receiver.
		slot(true).invoke(null, playlist);
	}

	private Playlist getPlaylist() throws Exception
	{
		return (Playlist) slot(false).invoke(null);
	}
}
