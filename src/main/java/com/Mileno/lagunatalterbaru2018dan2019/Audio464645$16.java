/*
 * Forwards fetched stream metadata for one audio item to the outer Audio464645, and keeps the
 * error HTML for some fetch failures.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

  final class Audio464645$16 implements MetadataFetchTask2.DownloadListener {
    final Audio464645 outer;
    final AudioItem item;

    Audio464645$16(Audio464645 outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
      Audio464645.access$3300(this.outer, this.item, metadata);
    }

    @Override
    public final void onError(String html, int errorCode) {
      // Only codes -3 and -1 store the HTML in lastBadHtml; any other code is dropped.
      if ((errorCode == -3) || (errorCode == -1))
        this.outer.lastBadHtml = html;
    }
  }
