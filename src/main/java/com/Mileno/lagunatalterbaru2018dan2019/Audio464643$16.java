/*
 * Passes the outcome of a metadata download for one AudioItem back to its Audio464643: downloaded
 * metadata goes to access$3300, and some failures leave their text in the activity.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464643$16 implements MetadataFetchTask2.DownloadListener {
    final Audio464643 this$0;
    final AudioItem val$item;

    Audio464643$16(Audio464643 audio, AudioItem audioItem) {
        this$0 = audio;
        val$item = audioItem;
    }

    @Override
    public final void onMetadataDownloaded(StreamMetadata streammetadata) {
        Audio464643.access$3300(this$0, val$item, streammetadata);
    }

    @Override
    public final void onDownloadError(String s, int i1) {
        // Only error codes -3 and -1 store the error string in lastBadHtml; other codes return at
        // once and lastBadHtml keeps its earlier value.
        if (i1 != -3 && i1 != -1)
        {
            return;
        } else
        {
            this$0.lastBadHtml = s;
            return;
        }
    }
}
