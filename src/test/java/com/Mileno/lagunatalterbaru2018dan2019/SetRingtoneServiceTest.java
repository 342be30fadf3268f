package com.Mileno.lagunatalterbaru2018dan2019;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * SetRingtoneService started with the extras a screen sends (screen 40's playlist), its
 * remote track served on 127.0.0.1:8089 as the track data names it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
	private static final String PREFIX = "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.";
	/**
	 * These bytes are served as the remote track and compared with what the stored alarm sound
	 * reads back.
	 */
	private static final byte[] REMOTE = "remote track".getBytes();

	private Application application;
	private HttpServer server;
	private Playlist playlist;
	private final List<String> replies = new ArrayList<>();

	@Before
	public void setUp() throws Exception
	{
		application = RuntimeEnvironment.getApplication();
		// A device's MimeTypeMap knows the tracks' type; Robolectric's starts empty.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("ogg", "audio/ogg");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		// Only this path is served. Once it is removed, as the error test does, the server answers
		// the service's fetch with not-found.
		server.createContext("/Audio464640/remote.ogg", exchange ->
		{
			exchange.sendResponseHeaders(200, REMOTE.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(REMOTE);
			}
		});
		server.start();

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(application);
		expander.id = "Audio464640/playlist_891728_417767_464640";
		// Built the way the screen builds it, so items 0 and 1 are asset tracks and item 2 is the
		// remote file that the server above answers for.
		playlist = expander.addTracks(application, R.array.Audio464640_track_files, R.array.Audio464640_track_titles,
				R.array.Audio464640_track_descriptions, R.array.Audio464640_track_types).build();

		IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
		filter.addAction(PREFIX + "ERROR");
		// With the default category in the filter, replies that carry it match, as well as replies
		// with no category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// For example, PREFIX + "ERROR" is recorded as "ERROR".
				replies.add(intent.getAction().substring(PREFIX.length()));
			}
		}, filter);
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	@Test
	public void eachTypeBecomesTheDefaultSound() throws Exception
	{
		// Ringtone and notification from the asset tracks, the alarm from the remote file.
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		String[] columns = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
				MediaStore.Audio.AudioColumns.IS_ALARM};
		for (int i = 0; i < types.length; i++)
		{
			run(i, types[i]);
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(application, types[i]);
			assertNotNull(columns[i], uri);
			try (InputStream in = application.getContentResolver().openInputStream(uri);
					Cursor entry = application.getContentResolver().query(uri, new String[] {columns[i]}, null, null, null))
			{
				// Indexes 0 and 1 must read back their asset's bytes, and index 2 (the alarm) the
				// served REMOTE bytes; the entry's column for the type must be 1.
				assertArrayEquals(columns[i], i < 2 ? asset(i) : REMOTE, in.readAllBytes());
				entry.moveToFirst();
				assertEquals(columns[i], 1, entry.getInt(0));
			}
		}
		// One RINGTONE_SET per call, and no ERROR.
		assertEquals(List.of("RINGTONE_SET", "RINGTONE_SET", "RINGTONE_SET"), replies);
	}

	@Test
	public void trackThatCannotBeFetchedGivesError() throws Exception
	{
		// With the context gone the download fails, so no alarm sound is set and the only reply is
		// ERROR.
		server.removeContext("/Audio464640/remote.ogg");
		run(2, RingtoneManager.TYPE_ALARM);
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(application, RingtoneManager.TYPE_ALARM));
		assertEquals(List.of("ERROR"), replies);
	}

	/** The screen's startSetRingtoneService: the track, its playlist's folder and the type. */
	private void run(int index, int type)
	{
		Intent intent = new Intent(application, SetRingtoneService.class);
		intent.putExtra(PREFIX + "AUDIO_ITEM", playlist.getItem(index));
		intent.putExtra(PREFIX + "AUDIO_FOLDER", playlist.folder);
		intent.putExtra(PREFIX + "RINGTONE_TYPE", type);
		// onHandleIntent runs on the test thread here. Idling the main looper afterwards delivers
		// the local broadcasts to the receiver before the test reads replies.
		SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
		service.onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private byte[] asset(int index) throws Exception
	{
		// Reads the asset from the screen's folder, so the comparison uses the exact bytes the
		// service had to copy.
		try (InputStream in = application.getAssets().open("Audio464640/" + playlist.getItem(index).uri))
		{
			return in.readAllBytes();
		}
	}
}
