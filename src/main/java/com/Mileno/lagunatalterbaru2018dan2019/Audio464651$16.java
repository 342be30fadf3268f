/*
 * Receives the result of a metadata fetch for one playlist item. Metadata goes to
 * Audio464651.showTrackInfo along with that item. For error codes -3 or -1, the returned HTML is
 * stored in lastBadHtml.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464651$16 implements MetadataFetchTask2.DownloadListener {
    final Audio464651 this$0;
    final AudioItem val$playlistItem;
    
    Audio464651$16(Audio464651 _t, AudioItem playlistItem$) {
        this$0 = _t;
        val$playlistItem = playlistItem$;
    }
    
    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audio464651.showTrackInfo(this$0, val$playlistItem, metadata);
    }
    
    @Override
    public final void onError(String html, int errorCode) {
        // Other error codes are ignored, and lastBadHtml keeps its earlier value.
        if (errorCode == -3 || errorCode == -1) {
            this$0.lastBadHtml = html;
        }
    }
}
