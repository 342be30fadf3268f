/*
 * Listener bound to one Audio464649 and one AudioItem: downloaded metadata goes with that item to
 * Audio464649.access$3300, and some download errors record their text on the owner.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464649$16 implements MetadataFetchTask2.DownloadListener {
    final  Audio464649 this$0;
    final  AudioItem val$a;

    Audio464649$16(final  Audio464649 this$0, final  AudioItem val$a) {
        this.this$0 = this$0;
        this.val$a = val$a;
    }

    @Override
    public final  void onDownloadError(final  String s, final  int n) {
        // Only codes -3 and -1 keep the returned text
        switch (n) {
            // Empty case -3 falls through into case -1, so both store s in lastBadHtml; any other
            // code, such as 0, leaves it unchanged.
            case -3: {}
            case -1: {
                this.this$0.lastBadHtml = s;
            }
            default: {
            }
        }
    }

    @Override
    public final  void onMetadataDownloaded(final  StreamMetadata streamMetadata) {
        Audio464649.access$3300(this.this$0, this.val$a, streamMetadata);
    }
}
