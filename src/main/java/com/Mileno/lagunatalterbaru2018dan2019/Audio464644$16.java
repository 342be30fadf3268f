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
	public final void onError(String url, int code) {
		// Only BAD_URL and NOT_A_STATUS_PAGE keep the stream URL in owner.lastBadHtml; any other
		// code discards it.
		if (code == MetadataFetchTask2.BAD_URL || code == MetadataFetchTask2.NOT_A_STATUS_PAGE)
			this.owner.lastBadHtml = url;
	}
	
	final Audio464644 owner;
	final AudioItem item;
}
