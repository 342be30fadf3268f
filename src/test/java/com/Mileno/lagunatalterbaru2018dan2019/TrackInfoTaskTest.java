/*
 * Runs the three lookup tasks behind the track-info dialog on their own and records every
 * callback, in arrival order, in one list that the tests read by index. AssetMetadataTask and
 * MetadataFetchTask read tags through the shadow retriever from entries registered beforehand.
 * MetadataFetchTask2 fetches a stream's status page from a local HttpServer. It reports either
 * parsed StreamMetadata or an error string followed by the empty metadata.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The lookups behind the track-info dialog: a file's tags, and a live stream's status page
 * served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest implements MetadataFetchTask2.DownloadListener, TrackInfoCallback
{
	/**
	 * Holds StreamMetadata, TrackInfo (or null) and "url code" error strings, in call order.
	 */
	private final List<Object> calls = new ArrayList<>();
	private HttpServer server;

	@Override
	public void onMetadataDownloaded(StreamMetadata metadata)
	{
		calls.add(metadata);
	}

	@Override
	public void onError(String url, int code)
	{
		calls.add(url + " " + code);
	}

	@Override
	public void onTrackInfo(TrackInfo info)
	{
		calls.add(info);
	}

	@After
	public void stopServer()
	{
		if (server != null)
		{
			server.stop(0);
		}
	}

	/** Runs the task to its end, then its callback on the main thread. */
	private void run(AsyncTask<?, ?, ?> task) throws Exception
	{
		// get waits for the background work to finish; idling the main looper then delivers the
		// result callback before the list is read.
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves the page at /7.html and returns the URL of a stream on the same server. */
	private String serveStatusPage(String page) throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back into the stream URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			byte[] body = page.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		// /live itself is never served; the task succeeds only by asking for /7.html on the same
		// host and port.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
	}

	@Test
	public void assetTagsReachTheResult() throws Exception
	{
		File file = File.createTempFile("track", ".ogg");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(new byte[64]);
		}
		AssetFileDescriptor asset = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 16, 48);
		// The 64-byte temp file is opened as an asset window that starts at byte 16 and is 48
		// bytes long. Registering tags under the same descriptor, start and length makes them
		// match the task's read.
		DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), 16, 48);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sox");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tests");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2018");

		run(new AssetMetadataTask(this).execute(asset));

		TrackInfo info = (TrackInfo) calls.get(0);
		assertEquals("Tone Sox Tests 2018", info.title + " " + info.artist + " " + info.album + " " + info.year);
	}

	@Test
	public void remoteFileTagsReachTheResultAndAnUnreadableFileGivesNone() throws Exception
	{
		// No server is started for these URLs; the shadow retriever answers from the entries
		// registered for them.
		String url = "http://127.0.0.1:1/remote.ogg";
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sox");
		String broken = "http://127.0.0.1:1/broken.ogg";
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException());

		run(new MetadataFetchTask(this).execute(url));
		run(new MetadataFetchTask(this).execute(broken));

		assertEquals("Sox", ((TrackInfo) calls.get(0)).artist);
		// The failing read produces a null result rather than an error call.
		assertNull(calls.get(1));
	}

	@Test
	public void statusPageIsParsed() throws Exception
	{
		// The page carries head markup before the body, and the song field contains a comma, which
		// must stay in the title: "Artist - Song, Live".
		String stream = serveStatusPage("<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
				+ "<body>3,1,7,100,2,128,Artist - Song, Live</body></html>");

		run(new MetadataFetchTask2(this).execute(stream));

		StreamMetadata metadata = (StreamMetadata) calls.get(0);
		// The fields in page order are current 3, status 1, peak 7, max 100, unique 2 and bitrate
		// 128, then the song.
		assertEquals("3 1 7 100 2 128 Artist - Song, Live", metadata.currentListeners + " " + metadata.status + " "
				+ metadata.peakListeners + " " + metadata.maxListeners + " " + metadata.uniqueListeners + " "
				+ metadata.bitrate + " " + metadata.getSongTitle());
	}

	@Test
	public void pageThatIsNotAStatusPageIsAnErrorTheScreensKeep() throws Exception
	{
		String stream = serveStatusPage("<html><body>Not found</body></html>");

		run(new MetadataFetchTask2(this).execute(stream));

		// A failure makes two calls: first the error with the URL and code, then the shared empty
		// metadata.
		assertEquals(stream + " " + MetadataFetchTask2.NOT_A_STATUS_PAGE, calls.get(0));
		assertSame(StreamMetadata.empty(), calls.get(1));
	}

	@Test
	public void unreachableHostOrBadUrlIsAnError() throws Exception
	{
		int port;
		// Opening and closing a socket yields a local port that was free a moment ago, so
		// connecting to it fails.
		try (ServerSocket closed = new ServerSocket(0))
		{
			port = closed.getLocalPort();
		}
		String stream = "http://127.0.0.1:" + port + "/live";

		run(new MetadataFetchTask2(this).execute(stream));
		// "no stream" is not a URL at all, so the task reports BAD_URL rather than a connection
		// failure.
		run(new MetadataFetchTask2(this).execute("no stream"));

		assertEquals(stream + " " + MetadataFetchTask2.CONNECTION_FAILED, calls.get(0));
		assertSame(StreamMetadata.empty(), calls.get(1));
		assertEquals("no stream " + MetadataFetchTask2.BAD_URL, calls.get(2));
		assertSame(StreamMetadata.empty(), calls.get(3));
	}
}
