/*
 * Listener bound to one activity and one AudioItem: a successful fetch hands the item and its
 * StreamMetadata to an Audio464640 helper, while a failed fetch may keep the returned error text
 * on the activity's lastBadHtml field.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464640$16 implements MetadataFetchTask2.DownloadListener {
    final Audio464640 this$0;
    final AudioItem val$item;

    Audio464640$16(final Audio464640 activity, final AudioItem val$item) {
        this.this$0 = activity;
        this.val$item = val$item;
    }

    @Override
    public final void onMetadataDownloaded(final StreamMetadata streamMetadata) {
        Audio464640.access$3300(this.this$0, this.val$item, streamMetadata);
    }

    @Override
    public final void onDownloadError(final String lastBadHtml, final int n) {
        // Only these two error codes keep the returned text
        if (n == -3) {
            this.this$0.lastBadHtml = lastBadHtml;
        } else if (n == -1) {
            this.this$0.lastBadHtml = lastBadHtml;
        }
    }
}
