package com.Mileno.lagunatalterbaru2018dan2019;

/**
 * What a live stream's SHOUTcast v1 status page (/7.html) says: the seven values of its line
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle".
 * The track-info dialog shows them under the item's title.
 */
public class StreamMetadata
{
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	final int currentListeners;
	/**
	 * Non-zero while the stream's source is connected (the stream is online).
	 */
	final int status;
	final int peakListeners;
	final int maxListeners;
	final int uniqueListeners;
	/**
	 * In kbit/s.
	 */
	final int bitrate;
	private final String songTitle;

	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle)
	{
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * The one value that stands for "no metadata": the screens compare with it by reference.
	 */
	static StreamMetadata empty()
	{
		return EMPTY;
	}

	/**
	 * @return the song the stream plays now, "" when the page names none; never null
	 */
	String getSongTitle()
	{
		return songTitle;
	}
}
