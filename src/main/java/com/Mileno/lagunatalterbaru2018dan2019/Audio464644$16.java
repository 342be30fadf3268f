package com.Mileno.lagunatalterbaru2018dan2019;

/**
 * Listener for one item's metadata fetch. Received metadata is forwarded to showTrackInfo.
 */
final class Audio464644$16 implements MetadataFetchTask2.DownloadListener {
	Audio464644$16(Audio464644 audio464644, AudioItem audioItem) {
		this.owner = audio464644;
		this.item = audioItem;
	}
	
	@Override
	public final void onMetadataDownloaded(StreamMetadata meta) {
		this.owner.showTrackInfo(this.item, meta);
	}
	
	@Override
	public final void onError(String html, int httpResponseCode) {
		// Only response codes -3 and -1 keep the stream URL in owner.lastBadHtml; any other code
		// discards it.
		if (httpResponseCode == -3 || httpResponseCode == -1)
			this.owner.lastBadHtml = html;
	}
	
	final Audio464644 owner;
	final AudioItem item;
}
