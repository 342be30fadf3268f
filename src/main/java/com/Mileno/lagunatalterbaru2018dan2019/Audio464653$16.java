/*
 * Forwards metadata downloaded for one AudioItem to its Audio464653 owner; on a download error
 * only codes -1 and -3 store the URL in lastBadHtml, and all other codes are ignored.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464653$16 implements MetadataFetchTask2.DownloadListener
{
	final Audio464653 owner;
	final AudioItem item;

	Audio464653$16(Audio464653 audio464653, AudioItem audioitem)
	{
		owner = audio464653;
		item = audioitem;
	}

	@Override
	public final void onMetadataDownloaded(StreamMetadata streammetadata)
	{
		Audio464653.access$3300(owner, item, streammetadata);
	}

	@Override
	public final void onDownloadError(String url, int errorCode)
	{
		// Only these error codes record the failing address
		if (errorCode != -3 && errorCode != -1)
			return;

		owner.lastBadHtml = url;
	}
}
