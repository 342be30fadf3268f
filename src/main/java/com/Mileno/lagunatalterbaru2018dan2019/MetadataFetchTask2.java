package com.Mileno.lagunatalterbaru2018dan2019;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a live stream's SHOUTcast v1 status page, /7.html on the stream's server, and parses
 * the line in its body, "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,
 * bitrate,songtitle", into a StreamMetadata. Execute it with the stream's URL.
 */
public class MetadataFetchTask2 extends TrackInfoTask<String, StreamMetadata>
{
	/**
	 * Error code: the server answered, but not with a status page. The screens remember the URL.
	 */
	static final int NOT_A_STATUS_PAGE = -1;
	/**
	 * Error code: the server could not be reached, or the connection broke.
	 */
	static final int CONNECTION_FAILED = -2;
	/**
	 * Error code: the stream URL names no HTTP server to ask. The screens remember the URL.
	 */
	static final int BAD_URL = -3;

	private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)</body>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Receives the result on the main thread: on a failure onError first, then always
	 * onMetadataDownloaded, with StreamMetadata.empty() after a failure.
	 */
	public interface DownloadListener
	{
		void onMetadataDownloaded(StreamMetadata metadata);

		/**
		 * @param url  the stream URL the task was executed with
		 * @param code one of the negative codes of MetadataFetchTask2, or the HTTP response code
		 *             when the server answered with another one than 200
		 */
		void onError(String url, int code);
	}

	private final DownloadListener listener;
	private String url;
	/**
	 * Why doInBackground found no metadata; read only then.
	 */
	private int errorCode = NOT_A_STATUS_PAGE;

	MetadataFetchTask2(DownloadListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... urls)
	{
		url = urls[0];
		HttpURLConnection connection = null;

		try
		{
			URL statusPage = new URL(new URL(url), "/7.html");

			if (!statusPage.getProtocol().startsWith("http"))
			{
				throw new MalformedURLException(url);
			}

			connection = (HttpURLConnection) statusPage.openConnection();
			// SHOUTcast v1 servers answer the stream itself, not the page, to clients that are
			// not browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			int response = connection.getResponseCode();

			if (response != HttpURLConnection.HTTP_OK)
			{
				errorCode = response;
				return null;
			}

			StringBuilder page = new StringBuilder();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), "UTF-8"));

			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				page.append(line).append('\n');
			}

			reader.close();
			return parse(page);
		}
		catch (MalformedURLException e)
		{
			errorCode = BAD_URL;
		}
		catch (IOException e)
		{
			errorCode = CONNECTION_FAILED;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}

		return null;
	}

	/**
	 * @return the values of the page's status line, or null when the page has none
	 */
	private static StreamMetadata parse(CharSequence page)
	{
		Matcher body = BODY.matcher(page);

		if (!body.find())
		{
			return null;
		}

		String[] values = body.group(1).trim().split(",", 7);

		if (values.length < 7)
		{
			return null;
		}

		try
		{
			return new StreamMetadata(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
					Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
					Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6]);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	@Override
	protected void onPostExecute(StreamMetadata metadata)
	{
		if (metadata == null)
		{
			listener.onError(url, errorCode);
			metadata = StreamMetadata.empty();
		}

		listener.onMetadataDownloaded(metadata);
	}
}
