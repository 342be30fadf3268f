/*
 * Forwards a metadata download result for one AudioItem to its owner: success shows that item's
 * track info, and only error codes -3 and -1 keep the returned content in owner.lastBadHtml.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class TrackDownloadListener
        implements MetadataFetchTask2.DownloadListener {
    final Audio464654 owner;
    final AudioItem item;

    TrackDownloadListener(Audio464654 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onDownloaded(StreamMetadata metadata) {
        owner.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String content, int errorCode) {
        // Every other error code is ignored.
        switch (errorCode) {
        case -3:
        case -1:
            owner.lastBadHtml = content;

        default:
            break;
        }
    }
}
