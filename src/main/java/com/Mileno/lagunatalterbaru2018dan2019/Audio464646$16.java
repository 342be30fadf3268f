/*
 * Receives metadata download results for one AudioItem on behalf of an Audio464646: downloaded
 * metadata goes to Audio464646.showTrackInfo, and for result codes -3 or -1 the returned string is
 * kept in the owner's lastHtml.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464646$16 implements MetadataFetchTask2.DownloadListener {
    final Audio464646 owner;
    final AudioItem item;

    Audio464646$16(Audio464646 ArtikelActivity, AudioItem audioItem) {
        owner = ArtikelActivity;
        item = audioItem;
    }

    @Override
    public final void onMetadataDownloaded(StreamMetadata streamMetadata) {
        Audio464646.showTrackInfo(owner, item, streamMetadata);
    }

    @Override
    public final void onDownloadResult(String str, int i) {
        if (i == -3 || i == -1) {
            owner.lastHtml = str;
        }
    }
}
