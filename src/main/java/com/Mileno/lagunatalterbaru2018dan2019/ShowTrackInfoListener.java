package com.Mileno.lagunatalterbaru2018dan2019;

/**
 * Listener that shows the fetched track info of an item.
 *
 */
final class ShowTrackInfoListener implements MetadataFetchTask2.DownloadListener {
    final AudioItem item;
    final Audio464650 owner;

    ShowTrackInfoListener(Audio464650 owner,
                          AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataFetched(StreamMetadata metadata) {
        owner.showTrackInfo(item, metadata);
    }

    @Override
    public final void onFetchStatus(String html,
                                    int statusCode) {
        // Only codes -3 and -1 keep their html. Any other code is ignored here.
        if ((statusCode == -3) ||
                (statusCode == -1)) {
            // Remember the html that came with one of these error codes.
            owner.lastBadHtml = html;
        }
    }
}
