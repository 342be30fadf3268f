/*
 * Tests AudioCacheService by sending it the intents the screens send. Each test starts a command
 * through the ServiceController, then takes any IntentService that command started from the
 * application's queue and runs it on the test thread. Idling the main looper then delivers the
 * local replies into the broadcasts list. A local HttpServer on a free port serves a whole track,
 * a server error, an HTML page, and a slow track that stops halfway until the test lets it go on.
 * Tests check the action and extras of the last broadcast, the cached files and the CacheItem
 * states.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * AudioCacheService driven by the intents the screens send it, with the IntentServices it starts
 * run in turn, and tracks served by a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
	/**
	 * Every action, extra and broadcast name used here is this prefix plus "AudioCache.action.",
	 * "AudioCache.broadcast." or "extra." and a name.
	 */
	private static final String PREFIX = "com.example.lagunatalterbaru2018dan2019.";
	/**
	 * 100000 zero bytes; /slow.ogg sends them twice, so a cancel after the first copy lands in the
	 * middle of the download.
	 */
	private static final byte[] TRACK = new byte[100000];

	private HttpServer server;
	private Application application;
	private ServiceController<AudioCacheService> controller;
	private final List<Intent> broadcasts = new ArrayList<>();
	/**
	 * Incremented before each command, so the service sees start ids 1, 2, 3 and so on.
	 */
	private int startId;
	/**
	 * The server counts this down once the first half of /slow.ogg is flushed; the cancel test
	 * waits on it before cancelling.
	 */
	private final CountDownLatch halfSent = new CountDownLatch(1);
	/**
	 * Holds the /slow.ogg handler until the cancel has been delivered, and only then lets it write
	 * the second half.
	 */
	private final CountDownLatch cancelSent = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTask work runs at once on the calling thread, so its results are ready by the time
		// the test checks them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// Port 0 lets the system pick a free port; url() reads it back from the server's address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/track.ogg", exchange -> respond(exchange, 200, "audio/ogg", TRACK));
		server.createContext("/missing.ogg", exchange -> respond(exchange, 500, "audio/ogg", new byte[1]));
		// A 200 answer whose type is an HTML page, not audio, so a download that checks the type
		// must fail.
		server.createContext("/page.ogg", exchange -> respond(exchange, 200, "text/html; charset=utf-8", new byte[1]));
		server.createContext("/slow.ogg", exchange ->
		{
			// Announces 200000 bytes but sends only the first 100000 before waiting on cancelSent.
			exchange.sendResponseHeaders(200, 2 * TRACK.length);

			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(TRACK);
				out.flush();
				halfSent.countDown();
				cancelSent.await();
				out.write(TRACK);
			}
			catch (Exception e)
			{
				// the downloader has hung up
			}
		});
		server.start();

		application = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter();
		// A filter with no category matches only intents with no category; adding CATEGORY_DEFAULT
		// also lets replies that carry it through.
		filter.addCategory(Intent.CATEGORY_DEFAULT);

		for (String name : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "SAVED"})
		{
			filter.addAction(PREFIX + "AudioCache.broadcast." + name);
		}

		LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				broadcasts.add(intent);
			}
		}, filter);

		// Only created here; each test delivers its commands through start().
		controller = Robolectric.buildService(AudioCacheService.class).create();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	@Test
	public void downloadPutsTheTrackInTheCache() throws Exception
	{
		String url = url("/track.ogg");

		Intent downloaded = download(url, "DOWNLOADED");

		File file = new File(downloaded.getStringExtra(PREFIX + "extra.TO_PATH"));
		assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
		// The downloaded file sits at the path that getCachePath computes for the URL.
		assertEquals(new File(controller.get().getCachePath(url)), file);
		assertTrue(controller.get().isCached(url));
	}

	/**
	 * The answer needs no download, so the service leaves the foreground again.
	 */
	@Test
	public void downloadOfACachedTrackAnswersAlreadyInCache() throws Exception
	{
		String url = url("/track.ogg");
		String path = download(url, "DOWNLOADED").getStringExtra(PREFIX + "extra.TO_PATH");

		// The second request finds the entry already cached, so no downloader is queued and
		// download() skips runNextStartedService.
		Intent answer = download(url, "ALREADY_IN_CACHE");

		assertEquals(path, answer.getStringExtra(PREFIX + "extra.TO_PATH"));
		assertTrue(shadowOf(controller.get()).isForegroundStopped());
	}

	/**
	 * A server error and a page where a track was asked for both end in ERROR, with the reason
	 * and the URL, and leave no file.
	 */
	@Test
	public void failedDownloadsAnswerError() throws Exception
	{
		for (String name : new String[] {"/missing.ogg", "/page.ogg"})
		{
			String url = url(name);

			// Both URLs must end in ERROR: /missing.ogg through the 500 status, /page.ogg through
			// its text/html type.
			Intent error = download(url, "ERROR");

			assertEquals(url, error.getStringExtra(PREFIX + "extra.FILE"));
			assertTrue(error.getStringExtra(PREFIX + "extra.ERROR_MESSAGE").length() > 0);
			assertFalse(new File(controller.get().getCachePath(url)).exists());
			assertEquals(CacheItem.CacheItemState.ERROR, controller.get().getCacheItem(url).state);
		}
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception
	{
		String url = url("/track.ogg");
		File file = new File(download(url, "DOWNLOADED").getStringExtra(PREFIX + "extra.TO_PATH"));

		start(new Intent(PREFIX + "AudioCache.action.DELETE").putExtra(PREFIX + "extra.FROM_URI", url));
		// No downloader is run here; idling the main looper is what delivers DELETED.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(file.exists());
		assertEquals(PREFIX + "AudioCache.broadcast.DELETED", last().getAction());
		assertFalse(controller.get().isCached(url));
	}

	@Test
	public void savedCacheLoadsBackTheSameEntries() throws Exception
	{
		String url = url("/track.ogg");
		download(url, "DOWNLOADED");
		CacheItem saved = controller.get().getCacheItem(url);

		start(new Intent(PREFIX + "AudioCache.action.SAVE_CACHE").putExtra(PREFIX + "extra.FILENAME", "test_cache.dat"));
		// Runs the IntentService that SAVE_CACHE queued, which writes the map to test_cache.dat.
		runNextStartedService();
		assertEquals(PREFIX + "AudioCache.broadcast.SAVED", last().getAction());

		start(new Intent(PREFIX + "AudioCache.action.LOAD_CACHE").putExtra(PREFIX + "extra.FILENAME", "test_cache.dat"));
		runNextStartedService();

		AudioCacheMap loaded = AudioCacheService.getCacheMap("test_cache.dat");
		// A map distinct from the service's live one, so the matching fields below must have come
		// back from the file.
		assertNotSame(controller.get().cacheMap, loaded);
		CacheItem item = loaded.getItem(url);
		assertEquals(saved.state, item.state);
		assertEquals(saved.cached, item.cached);
		assertEquals(saved.fileName, item.fileName);
	}

	/**
	 * A cancel reaches the downloader while it is in the middle of the download, which stops
	 * there and leaves no file.
	 */
	@Test
	public void cancelStopsARunningDownload() throws Exception
	{
		String url = url("/slow.ogg");
		start(new Intent(PREFIX + "AudioCache.action.DOWNLOAD").putExtra(PREFIX + "extra.FROM_URI", url));
		// DOWNLOAD and cancelDownload each queue an intent for FileDownloader; the test takes both
		// and delivers them to one FileDownloader itself.
		Intent download = shadowOf(application).getNextStartedService();
		controller.get().cancelDownload(url);
		Intent cancel = shadowOf(application).getNextStartedService();

		ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class).create();
		downloader.withIntent(download).startCommand(0, 1);
		assertTrue(halfSent.await(10, TimeUnit.SECONDS));
		// The cancel arrives while the first half has been sent and the second is still held back.
		downloader.withIntent(cancel).startCommand(0, 2);
		cancelSent.countDown();
		// Idles the downloader's worker looper so it finishes its queued work; then the main
		// looper delivers its replies.
		shadowOf((Looper) ReflectionHelpers.getField(downloader.get(), "mServiceLooper")).idle();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(CacheItem.CacheItemState.CANCELLED, controller.get().getCacheItem(url).state);
		File file = new File(controller.get().getCachePath(url));
		// Neither the final file nor its ".part" partial copy may remain.
		assertFalse(file.exists() || new File(file.getPath() + ".part").exists());
	}

	/**
	 * Sends DOWNLOAD for the URL, runs the downloader if the service starts one, and returns the
	 * service's last broadcast, which must be the one named.
	 */
	private Intent download(String url, String answer) throws Exception
	{
		start(new Intent(PREFIX + "AudioCache.action.DOWNLOAD").putExtra(PREFIX + "extra.FROM_URI", url));

		// ALREADY_IN_CACHE queues no service, so there is nothing to run.
		if (shadowOf(application).peekNextStartedService() != null)
		{
			runNextStartedService();
		}

		shadowOf(Looper.getMainLooper()).idle();
		Intent last = last();
		assertEquals(PREFIX + "AudioCache.broadcast." + answer, last.getAction());
		// ERROR replies name the URL under extra.FILE; the other replies name it under
		// extra.FROM_URI.
		assertEquals(url, last.getStringExtra(PREFIX + "extra." + (answer.equals("ERROR") ? "FILE" : "FROM_URI")));
		return last;
	}

	private void start(Intent intent)
	{
		controller.withIntent(intent).startCommand(0, ++startId);
	}

	/**
	 * Runs the IntentService that was started last on this thread, then delivers its replies.
	 */
	private void runNextStartedService() throws Exception
	{
		Intent intent = shadowOf(application).getNextStartedService();
		// The service class is read from the component of the queued intent, so this one helper
		// serves every IntentService the cache starts.
		Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
		IntentService service = Robolectric.buildService(type, intent).create().get();
		// onHandleIntent is protected on IntentService, so it is called through reflection; the
		// work then runs on the test thread, not a worker thread.
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent last()
	{
		// Fails with an index error if no broadcast has arrived yet.
		return broadcasts.get(broadcasts.size() - 1);
	}

	private String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static void respond(com.sun.net.httpserver.HttpExchange exchange, int code, String type, byte[] body) throws java.io.IOException
	{
		exchange.getResponseHeaders().add("Content-Type", type);
		// The body length is sent as a fixed Content-Length, and the whole body is then written
		// and closed.
		exchange.sendResponseHeaders(code, body.length);

		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
