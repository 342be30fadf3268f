package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads one URL over HTTP to the path it is given (extras FROM_URI, TO_PATH), one request
 * after another, for AudioCacheService. The request's ACCEPT_HEADER is sent as Accept, a response
 * of one of the UNACCEPTABLE_MIME_TYPES is an error, and a file already at the path is kept unless
 * OVERWRITE is set. The bytes go to a ".part" file beside the path that is renamed to it once
 * complete, so a file at the path is always whole.
 *
 * Replies are local broadcasts FileDownloader.broadcast.DOWNLOADING, PROGRESS, DOWNLOADED,
 * CANCELLED and ERROR, each with FROM_URI and the request's AUDIO_CACHE_FILENAME. The action
 * FileDownloader.action.CANCEL (extra FROM_URI) stops that URL's download, also while it runs.
 */
public class FileDownloader extends IntentService
{
	private static final String PREFIX = "com.example.lagunatalterbaru2018dan2019.";
	private static final String EXTRA = PREFIX + "extra.";
	private static final String BROADCAST = PREFIX + "FileDownloader.broadcast.";
	private static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";

	/**
	 * A PROGRESS reply is sent each time this many more bytes have arrived.
	 */
	private static final long PROGRESS_STEP = 64 * 1024;

	/**
	 * URLs whose cancel has arrived and whose download has not yet stopped. A CANCEL is marked
	 * here as soon as it is started, and unmarked when it comes to be handled in its turn, after
	 * every download requested before it.
	 */
	private final Set<String> cancelledUrls = ConcurrentHashMap.newKeySet();

	public FileDownloader()
	{
		super("FileDownloader");
	}

	/**
	 * Asks Android for this app's external cache directory, which creates it: AudioCacheMap's
	 * cache directory is that one, and from Android 11 on an app can't create it itself.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		getExternalCacheDir();
	}

	/**
	 * Marks a CANCEL at once, since the download it stops may be running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
		{
			String url = intent.getStringExtra(EXTRA + "FROM_URI");

			if (url != null)
			{
				cancelledUrls.add(url);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent request)
	{
		String url = request.getStringExtra(EXTRA + "FROM_URI");

		if (url == null)
		{
			return;
		}

		if (ACTION_CANCEL.equals(request.getAction()))
		{
			cancelledUrls.remove(url);
			return;
		}

		File file = new File(request.getStringExtra(EXTRA + "TO_PATH"));
		File part = new File(file.getPath() + ".part");

		if (cancelledUrls.remove(url))
		{
			send(reply(request, "CANCELLED"));
			return;
		}

		if (file.exists() && !request.getBooleanExtra(EXTRA + "OVERWRITE", false))
		{
			replyDownloaded(request, file);
			return;
		}

		send(reply(request, "DOWNLOADING").putExtra(EXTRA + "TO_PATH", file.getPath()));
		HttpURLConnection connection = null;

		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			String accept = request.getStringExtra(EXTRA + "ACCEPT_HEADER");

			if (accept != null)
			{
				connection.setRequestProperty("Accept", accept);
			}

			int code = connection.getResponseCode();

			if ((code < 200) || (code > 299))
			{
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			}

			String type = connection.getContentType();
			ArrayList<String> unacceptable = request.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");

			if ((type != null) && (unacceptable != null))
			{
				type = type.split(";")[0].trim().toLowerCase(Locale.ROOT);

				if (unacceptable.contains(type))
				{
					throw new IOException("Unacceptable content type " + type);
				}
			}

			if (!copy(request, connection, part))
			{
				part.delete();
				send(reply(request, "CANCELLED"));
				return;
			}

			if ((file.exists() && !file.delete()) || !part.renameTo(file))
			{
				throw new IOException("Unable to write " + file);
			}

			replyDownloaded(request, file);
		}
		catch (IOException e)
		{
			part.delete();
			send(reply(request, "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", (e.getMessage() != null) ? e.getMessage() : e.toString()));
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	/**
	 * Copies the response body to the file, replying PROGRESS as it goes.
	 *
	 * @return false when the download was cancelled before it ended
	 */
	private boolean copy(Intent request, HttpURLConnection connection, File part) throws IOException
	{
		String url = request.getStringExtra(EXTRA + "FROM_URI");
		long total = connection.getContentLength();
		long done = 0;
		long reported = 0;
		byte[] buffer = new byte[8192];

		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part))
		{
			int count;

			while ((count = in.read(buffer)) >= 0)
			{
				if (cancelledUrls.remove(url))
				{
					return false;
				}

				out.write(buffer, 0, count);
				done += count;

				if (done - reported >= PROGRESS_STEP)
				{
					reported = done;
					send(reply(request, "PROGRESS").putExtra(EXTRA + "TO_PATH", request.getStringExtra(EXTRA + "TO_PATH"))
						.putExtra(EXTRA + "PROGRESS_BYTES", done).putExtra(EXTRA + "TOTAL_BYTES", total));
				}
			}
		}

		return true;
	}

	private void replyDownloaded(Intent request, File file)
	{
		PendingIntent autoplayIntent = request.getParcelableExtra(EXTRA + "AUTOPLAY_INTENT");
		send(reply(request, "DOWNLOADED").putExtra(EXTRA + "TO_PATH", file.getPath())
			.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false))
			.putExtra(EXTRA + "AUTOPLAY_INTENT", autoplayIntent));
	}

	/**
	 * @return a reply of the given name carrying FROM_URI and AUDIO_CACHE_FILENAME of the request
	 */
	private static Intent reply(Intent request, String name)
	{
		Intent reply = new Intent(BROADCAST + name);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra(EXTRA + "FROM_URI", request.getStringExtra(EXTRA + "FROM_URI"));
		reply.putExtra(EXTRA + "AUDIO_CACHE_FILENAME", request.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME"));
		return reply;
	}

	private void send(Intent reply)
	{
		LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
	}
}
